package com.torteza.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.Doc
import com.torteza.app.Pantalla
import com.torteza.app.datos.DetalleFactura
import com.torteza.app.datos.Factura
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders a single invoice. desdeCobro is true right after checkout and adds the confirmation
 * banner and the back-navigation buttons. detalle and confirmarAnular are state held by the
 * caller.
 */
internal class PantallaVerFacturaContent(
    private val desdeCobro: Boolean,
    private val factura: Factura,
    private val vm: AppVm,
    private val scope: CoroutineScope,
    private val context: Context,
    private val caja: Caja?,
    private val detalle: MutableState<List<DetalleFactura>>,
    private val confirmarAnular: MutableState<Boolean>,
    private val volverAMesa: Long?,
) {
    @Composable
    fun Content() {
    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (desdeCobro) item {
                Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFE6F5EC))) {
                    Column(Modifier.fillMaxWidth().padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("✅ ¡Factura generada!", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Colores.principal)
                        Text(factura.numero, color = Colores.nav, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                        Text("Caja ${factura.codigoSRI} · ${factura.ambiente}", color = Colores.borde, fontSize = 12.sp)
                    }
                }
            }
            item {
                Card {
                    Column(Modifier.fillMaxWidth().padding(14.dp)) {
                        Linea("Cliente", factura.cliente)
                        Linea("Identificación", factura.identificacion)
                        HorizontalDivider(Modifier.padding(vertical = 8.dp))
                        // Amounts are formatted with two decimals using the default locale, so the
                        // separator can be a comma, for example 3.5 shows as "$3,50" in a Spanish
                        // locale.
                        detalle.value.forEach { d -> Linea("${d.cantidad} x ${d.nombre}", "$${"%.2f".format(d.total)}") }
                        HorizontalDivider(Modifier.padding(vertical = 8.dp))
                        Linea("Subtotal", "$${"%.2f".format(factura.subtotal)}")
                        Linea("IVA", "$${"%.2f".format(factura.iva)}")
                        Text("$${"%.2f".format(factura.total)}", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Colores.principal, modifier = Modifier.padding(top = 4.dp))
                    }
                }
            }
            // Admin actions are hidden once the invoice is voided, so voided invoices cannot be
            // voided again or edited here.
            if (vm.esAdmin() && !factura.anulada) item {
                Card {
                    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Admin", fontWeight = FontWeight.Bold)
                        // Documentos electrónicos del SRI (de esta factura).
                        Boton("📄 Ver factura (PDF)", Colores.nav, {
                            // Both PDF buttons need a cash register to resolve the document; with
                            // none selected a message is shown instead of calling verPdfSri.
                            if (caja == null) vm.mensaje("No hay caja seleccionada para abrir el PDF.") else vm.verPdfSri(caja, factura.secuencial)
                        }, Modifier.fillMaxWidth())
                        Boton("📄 Ver NC (PDF)", Colores.nav, {
                            // This uses secuencialNC rather than secuencial, so it opens the
                            // credit note of this invoice, not the invoice itself.
                            if (caja == null) vm.mensaje("No hay caja seleccionada para abrir el PDF.") else vm.verPdfSri(caja, factura.secuencialNC)
                        }, Modifier.fillMaxWidth())
                        Boton("📧 Reenviar por correo", Colores.cafe, {
                            vm.enviarPorCorreo(Doc.Factura(factura.id)) { ok, msg ->
                                scope.launch { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
                            }
                        }, Modifier.fillMaxWidth())
                        // These remember blocks sit inside a conditional item, so the state resets
                        // whenever the admin card leaves composition, e.g. after the invoice is
                        // voided or the user is no longer admin.
                        var editar by remember { mutableStateOf(false) }
                        // The initial value is read once per composition entry; if the invoice's
                        // environment changes while this card stays on screen, valAmb keeps the
                        // old value.
                        var valAmb by remember { mutableStateOf(factura.ambiente) }
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                listOf("PRUEBAS", "PRODUCCION").forEach { a ->
                                    val sel = valAmb == a
                                    // Selecting the invoice's current environment hides Guardar
                                    // again, so saving is offered only for an actual change.
                                    Boton(if (a == "PRODUCCION") "PRODUCCIÓN" else a, if (sel) Colores.cafe else Colores.gris, { valAmb = a; editar = a != factura.ambiente }, Modifier.weight(1f))
                                }
                                if (editar) Boton("Guardar", Colores.principal, {
                                    // The callback result is shown through scope.launch, which
                                    // keeps the Toast on the scope's dispatcher even if the
                                    // callback arrives from another thread.
                                    vm.corregirAmbienteFactura(factura.id, valAmb) { ok, msg -> scope.launch { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() } }
                                }, Modifier.weight(0.6f))
                            }
                            Text("Corrige el ambiente y recontabiliza esta factura.", fontSize = 11.sp, color = Colores.borde)
                        }
                        Boton("Corregir RUC del cliente", Colores.cafe, { vm.ir(Pantalla.CorregirRuc(factura.id)) }, Modifier.fillMaxWidth())
                        // Voiding takes two taps: the first only flips confirmarAnular, and the
                        // second calls vm.anular. The flag is owned by the caller, so it survives
                        // recomposition of this content.
                        if (confirmarAnular.value) {
                            Boton("¿Confirmar anulación?", Colores.rojo, { vm.anular(factura.id) }, Modifier.fillMaxWidth())
                            Boton("No anular", Colores.gris, { confirmarAnular.value = false }, Modifier.fillMaxWidth())
                        } else Boton("Anular factura (devuelve el stock)", Colores.rojo, { confirmarAnular.value = true }, Modifier.fillMaxWidth())
                    }
                }
            }
        }
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (desdeCobro) {
                Box(Modifier.weight(1f)) {
                    // After a checkout started from a table, going back returns to that table;
                    // otherwise it returns to the list the user came from.
                    if (volverAMesa != null) BotonBorde("Volver a la mesa") { vm.volverA(Pantalla.Mesa(volverAMesa)) }
                    else BotonBorde(if (vm.enPedidos()) "Volver a pedidos" else "Volver a mesas") { vm.volverALista() }
                }
                Box(Modifier.weight(1.3f)) {
                    BotonPrincipal("🖨 Ver e imprimir", color = Colores.principal) { vm.ir(Pantalla.Documento(Doc.Factura(factura.id))) }
                }
            } else {
                Box(Modifier.weight(1f)) {
                    BotonBorde("🖨 Ver e imprimir factura") { vm.ir(Pantalla.Documento(Doc.Factura(factura.id))) }
                }
            }
        }
    }
    }
}
