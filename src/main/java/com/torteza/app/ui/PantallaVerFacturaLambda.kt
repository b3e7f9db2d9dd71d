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
class PantallaVerFacturaLambda(private val enabled: Boolean, private val vm: AppVm, private val factura: Factura, private val estoy: MutableState<Boolean>, private val s: CoroutineScope, private val ctx: Context, private val caja: Caja, private val detalle: MutableState<List<DetalleFactura>?>) : (LazyListScope) -> Unit {
    /**
     * The scope goes last, after the captured values. The order must match the parameters of
     * pantallaVerFacturaItems.
     */
    override fun invoke(p1: LazyListScope) { pantallaVerFacturaItems(enabled, vm, factura, estoy, s, ctx, caja, detalle, p1) }
}
