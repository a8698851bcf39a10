package com.example.viewmodel

import com.example.model.City
import com.example.model.FreightDetailAccessResult
import com.example.model.FreightExportBlockReason
import com.example.model.FreightExportPayload
import com.example.model.FreightFormValidationResult
import com.example.model.FreightFullDetail
import com.example.model.FreightMarketplaceRules
import com.example.model.FreightPostDraft
import com.example.model.FreightPublicAd

/**
 * 전체 UI 상태를 단일 스냅샷으로 묶습니다.
 */
data class FreightMarketplaceUiState(
    // 내부 네비게이션 백 스택
    val screenStack: List<FreightScreen> = listOf(FreightScreen.MAIN_LIST),

    // 메인 최신 목록. 공개 목록 카드 데이터를 들고 있습니다.
    val mainListAds: List<FreightPublicAd> = emptyList(),
    val isMainListLoading: Boolean = false,          // 최초 또는 새로고침 로딩
    val isMainListLoadingMore: Boolean = false,      // 무한 스크롤 추가 로딩
    val mainListHasMore: Boolean = false,            // 추가 페이지 존재 여부
    val mainListLastPostedAtMillis: Long? = null,    // 다음 페이지 커서(마지막 항목 postedAt)
    // 다음 페이지 커서 토큰
    val mainListCursorToken: String? = null,
    val mainListError: String? = null,
    val mainListInitialized: Boolean = false,        // 최초 1회 로딩 시작 여부

    // 화물정보 검색
    // 출발/도착 선택 결과
    val searchOriginCity: City? = null,
    val searchDestinationCity: City? = null,
    val searchInputError: String? = null,
    val isSearching: Boolean = false,
    val searchError: String? = null,
    val searchMatchingCount: Int = 0,                // 일치 건수
    val searchAllResults: List<FreightPublicAd> = emptyList(), // 검색 결과 전체
    val visibleSearchLimit: Int = FreightMarketplaceRules.SEARCH_RESULTS_PAGE_SIZE,
    val searchWindowStartMillis: Long = 0L,          // 검색 유효 범위 시작 시각
    val searchWindowEndMillis: Long = 0L,            // 검색 유효 범위 종료 시각

    // 상세
    val selectedAdId: String? = null,
    val isDetailLoading: Boolean = false,
    val detailAccessResult: FreightDetailAccessResult? = null,
    val detailOriginTab: FreightBottomTab = FreightBottomTab.HOME, // 상세 화면에서 강조할 출처 탭

    // 화물 등록
    val draft: FreightPostDraft = FreightPostDraft(FreightMarketplaceRules.newSubmissionId()),
    val validationResult: FreightFormValidationResult = FreightFormValidationResult(),
    val showValidationErrors: Boolean = false,       // 검증 에러 노출 여부
    val validationScrollTrigger: Int = 0,            // 스크롤 트리거
    val isPublishing: Boolean = false,
    val publishError: String? = null,
    val publishedAd: FreightFullDetail? = null,      // 등록 완료된 화물

    // 내 화물
    val myAds: List<FreightFullDetail> = emptyList(),
    val isMyAdsLoading: Boolean = false,
    val myAdsError: String? = null,
    // 다중 삭제 편집 모드와 선택된 ID
    val isMyAdsSelectionMode: Boolean = false,
    val myAdsSelectedIds: Set<String> = emptySet(),
    val isDeletingAds: Boolean = false,
    val myAdsDeleteError: String? = null,

    // 상세 화면 삭제 오류
    val detailDeleteError: String? = null,

    // 화물 전문 출력 대기 상태와 출처 탭
    val pendingExportPayload: FreightExportPayload? = null,
    val pendingExportBlockReason: FreightExportBlockReason? = null,
    val exportOriginTab: FreightBottomTab = FreightBottomTab.HOME
) {
    // An empty stack falls back to MAIN_LIST, so the main list still shows even if every entry was
    // popped. Because canPopInnerBackStack needs more than one entry, the root screen is never
    // popped through it.
    val currentScreen: FreightScreen
        get() = screenStack.lastOrNull() ?: FreightScreen.MAIN_LIST

    // 내부 백 스택에서 뒤로 갈 화면이 있는지 여부
    val canPopInnerBackStack: Boolean
        get() = screenStack.size > 1

    // 현재 화면 기준으로 강조할 하단 탭
    val activeBottomTab: FreightBottomTab
        get() = when (currentScreen) {
            // This when has no else branch, so a new FreightScreen value will not compile until it
            // is given a tab here.
            FreightScreen.MAIN_LIST -> FreightBottomTab.HOME
            FreightScreen.SEARCH, FreightScreen.SEARCH_RESULTS -> FreightBottomTab.SEARCH
            // The review and success steps keep POST highlighted for the whole posting flow.
            FreightScreen.POST_FORM, FreightScreen.REVIEW_CONFIRM, FreightScreen.PUBLISH_SUCCESS -> FreightBottomTab.POST
            FreightScreen.MY_ADS -> FreightBottomTab.MY_ADS
            // The detail screen has no tab of its own, so it highlights the tab that opened it,
            // which is HOME unless detailOriginTab was set.
            FreightScreen.FULL_DETAIL -> detailOriginTab
            // Export preview likewise borrows its tab from exportOriginTab instead of having a
            // fixed one.
            FreightScreen.EXPORT_PREVIEW -> exportOriginTab
        }
}
