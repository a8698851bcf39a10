package com.example.viewmodel

/**
 * Screens of the freight marketplace's inner back stack.
 */
enum class FreightScreen {
    MAIN_LIST,
    SEARCH,
    SEARCH_RESULTS,
    FULL_DETAIL,
    POST_FORM,
    REVIEW_CONFIRM,
    PUBLISH_SUCCESS,
    MY_ADS,
    EXPORT_PREVIEW
}
