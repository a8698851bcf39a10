package com.example.ui.screens

private class VehicleMyAdsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Resolves the item first, so contentType receives items, not indices.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
