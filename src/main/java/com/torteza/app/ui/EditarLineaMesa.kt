/*
 * Starts editing one table line by delegating to editarLinea, prefilled with that item's current
 * note and discount.
 */
package com.torteza.app.ui

import android.content.Context

import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.ItemMesa

/** Editar detalle de una línea (nota/descuento). */
internal suspend fun editarLineaMesa(
    m: ItemMesa,
    caja: Caja,
    ctx: Context,
    vm: AppVm,
) {
    editarLinea(vm, ctx, caja, m, 0,
        nota = m.nota, descuento = m.descuento)
}
