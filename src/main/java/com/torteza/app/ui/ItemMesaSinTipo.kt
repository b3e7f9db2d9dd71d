package com.torteza.app.ui

import com.torteza.app.datos.ItemMesa

/** content-type por defecto: ninguno. */
internal object ItemMesaSinTipo : (ItemMesa) -> Any? {
    /**
     * Returning null gives every row the same content type, so rows can be reused.
     */
    override fun invoke(p1: ItemMesa): Any? = null
}
