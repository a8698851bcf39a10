package com.example.ui.screens

/**
 * Returns null for every item, whatever is passed in.
 */
object FreightSearchItemKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
