/*
 * Turns an item-based key function into an index-based one by reading items at that index.
 */
package com.torteza.app.ui

private class ClaveEnPosicion(private val key: Function1<Any?, Any?>, private val items: List<Any?>, ) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
