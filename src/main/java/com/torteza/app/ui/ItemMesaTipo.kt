/*
 * Maps a list index to the content type of the item at that position.
 */
package com.torteza.app.ui

import com.torteza.app.datos.ItemMesa

internal class ItemMesaTipo(
    private val items: List<ItemMesa>,
    private val contentType: (ItemMesa) -> Any?,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
