/*
 * Wraps the invoice view's list content as a (LazyListScope) -> Unit function, so it can be handed
 * to a lazy list builder in place of a lambda while keeping all the screen's state captured.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.DetalleFactura
import com.torteza.app.datos.Factura
import kotlinx.coroutines.CoroutineScope

/** Arma el contenido de la lista de PantallaVerFactura con pantallaVerFacturaItems. */
class PantallaVerFacturaLista(private val desdeCobro: Boolean, private val vm: AppVm, private val factura: Factura, private val confirmarAnular: MutableState<Boolean>, private val scope: CoroutineScope, private val ctx: Context, private val caja: Caja, private val detalle: MutableState<List<DetalleFactura>?>) : (LazyListScope) -> Unit {
    /**
     * Every captured value is forwarded unchanged, with the receiving list scope last, so the
     * shared MutableState objects are the same instances the screen holds.
     */
    override fun invoke(lista: LazyListScope) { pantallaVerFacturaItems(desdeCobro, vm, factura, confirmarAnular, scope, ctx, caja, detalle, lista) }
}
