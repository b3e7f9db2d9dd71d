/*
 * Forwards a line edit to editarLinea, passing vm, context and caja first and then the item's
 * quantity, note and discount.
 */
package com.torteza.app.ui

import android.content.Context
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.ItemMesa

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun EditarLinea(
    item: ItemMesa,
    cantidad: Int,
    nota: String,
    descuento: Long,
    vm: AppVm,
    context: Context,
    caja: Caja
) {
    editarLinea(vm, context, caja, item, cantidad, nota, descuento)
}
