/*
 * Lays out the screen for one invoice: a scrolling list of cards built by PantallaVerFacturaLista
 * sits above a fixed row of buttons. The constructor values are passed straight to that list,
 * including the caller's detalle and confirmarAnular states. desdeCobro picks the button row: a
 * way back plus printing, or printing alone.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.Doc
import com.torteza.app.Pantalla
import com.torteza.app.datos.DetalleFactura
import com.torteza.app.datos.Factura
import kotlinx.coroutines.CoroutineScope

internal class PantallaVerFacturaContenido(
    private val desdeCobro: Boolean,
    private val factura: Factura,
    private val vm: AppVm,
    private val scope: CoroutineScope,
    private val context: Context,
    private val caja: Caja,
    private val detalle: MutableState<List<DetalleFactura>?>,
    private val confirmarAnular: MutableState<Boolean>,
    private val volverAMesa: Long?,
) {
    /**
     * volverAMesa is read only when desdeCobro is true; a non-null id sends the back button to
     * that table.
     */
    @Composable
    fun Content() {
    // The list has weight 1f, so it takes all height the button row leaves and the buttons stay
    // pinned at the bottom.
    Column(Modifier.fillMaxSize()) {
        // Las tarjetas: la de recién cobrada, el detalle y las acciones del administrador.
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp),
            content = PantallaVerFacturaLista(desdeCobro, vm, factura, confirmarAnular, scope, context, caja, detalle))
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (desdeCobro) {
                Box(Modifier.weight(1f)) {
                    // When volverAMesa is null, the label still depends on vm.enPedidos(), but
                    // both labels call vm.volverALista().
                    if (volverAMesa != null) BotonBorde("Volver a la mesa") { vm.volverA(Pantalla.Mesa(volverAMesa)) }
                    else BotonBorde(if (vm.enPedidos()) "Volver a pedidos" else "Volver a mesas") { vm.volverALista() }
                }
                // Weights 1 and 1.3 give the print button 1.3/2.3, about 57% of the row width.
                Box(Modifier.weight(1.3f)) {
                    BotonPrincipal("🖨 Ver e imprimir", color = Colores.principal) { vm.ir(Pantalla.Documento(Doc.Factura(factura.id))) }
                }
            } else {
                // As the only weighted child, this box fills the whole row.
                Box(Modifier.weight(1f)) {
                    BotonBorde("🖨 Ver e imprimir factura") { vm.ir(Pantalla.Documento(Doc.Factura(factura.id))) }
                }
            }
        }
    }
    }
}
