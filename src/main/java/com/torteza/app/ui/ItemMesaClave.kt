package com.torteza.app.ui

import com.torteza.app.datos.ItemMesa

/** Devuelve la key del elemento de [items] en el índice dado. */
internal class ItemMesaClave(
    private val items: List<ItemMesa>,
    private val key: (ItemMesa) -> Any,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when i is outside the items list.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
