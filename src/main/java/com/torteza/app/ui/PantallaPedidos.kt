package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.Pantalla
import com.torteza.app.pesos
import com.torteza.app.datos.AppDb
import com.torteza.app.sync.Mesero
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

// Pedidos rápidos: cuentas sin mesa (para llevar o en mostrador), en su propia lista.

@Composable
fun PantallaPedidos(vm: AppVm) {
    val ctx = LocalContext.current
    val db = AppDb.get(ctx)
    val caja = remember { Caja(ctx) }
    val scope = rememberCoroutineScope()

    // Starts as null rather than an empty list so the empty-state message does not flash before
    // the first load.
    val pedidos by db.mesas().pedidos().collectAsState(initial = null)
    val resumenes by db.mesas().resumenes().collectAsState(initial = emptyList())
    // Keyed by mesaId, so a pedido is matched to its summary through its own id; the summary query
    // lists every pedido, and one whose summary counts no items is hidden.
    val porPedido = resumenes.associateBy { it.mesaId }

    var creando by remember { mutableStateOf(false) }

    // Limpieza de los pedidos abiertos sin consumo; solo fuera del modo mesero.
    LaunchedEffect(Unit) { if (!vm.modoMesero) caja.borrarPedidosVacios() }

    ConBarra(vm, "Pedidos rápidos") {
        Column(Modifier.fillMaxSize()) {
            Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 0.dp)) {
                // Aviso al mesero cuando no está conectado a la caja.
                if (vm.modoMesero && Mesero.estado !is Mesero.Estado.Conectado) {
                    EstadoConCaja()
                }
                // Passing creando disables the button while a creation runs, so double taps cannot
                // start two pedidos; crearPedido reports back through the callback to re-enable
                // it.
                BotonPrincipal("＋  Nuevo pedido", creando) {
                    creando = true
                    scope.launch { crearPedido(vm, ctx, caja) { creando = it } }
                }
            }

            val lista = pedidos
            // Until the first emission of the pedidos flow the value is null, so nothing below the
            // header is drawn; an empty list instead shows the empty-state message.
            if (lista == null) return@Column
            // Solo los que ya tienen ítems en su resumen.
            val abiertos = lista.filter { (porPedido[it.id]?.productos ?: 0) > 0 }

            if (abiertos.isEmpty()) {
                Vacio(
                    "No hay pedidos abiertos",
                    "Toca \"Nuevo pedido\" para vender sin mesa: para llevar o en mostrador.",
                )
            }

            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Using the id as key keeps each card's state attached to its pedido when the list
                // reorders or shrinks.
                items(abiertos, key = { it.id }) { p ->
                    val r = porPedido[p.id] ?: return@items
                    Card(
                        colors = CardDefaults.cardColors(containerColor = Colores.tarjeta),
                        modifier = Modifier.fillMaxWidth().clickable { vm.ir(Pantalla.Mesa(p.id)) },
                    ) {
                        Row(
                            Modifier.padding(14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // El número de orden va grande.
                            Text(
                                p.nombre,
                                color = Colores.titulo,
                                fontWeight = FontWeight.Bold,
                                fontSize = 17.sp,
                                modifier = Modifier.weight(1f),
                            )
                            Text(
                                "${r.productos} ítem(s) · ${horaPedido.format(Date(p.abiertaEn ?: 0L))}",
                                color = Colores.suave,
                                fontSize = 13.sp,
                                modifier = Modifier.padding(end = 8.dp),
                            )
                            Text(pesos(r.total), color = Colores.naranja, fontWeight = FontWeight.Bold, fontSize = 17.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared across recompositions and only used on the main thread, since SimpleDateFormat is not
 * thread-safe; a creation time of 14:05 renders as "2:05" plus the locale's AM/PM marker.
 */
private val horaPedido = SimpleDateFormat("h:mm a", Locale("es", "CO"))

/**
 * Crea un pedido nuevo (en la caja, o por [Mesero] en el celular de mesero) y lo abre con la lista
 * de productos; [listo] recibe false al terminar, haya salido bien o no.
 */
private suspend fun crearPedido(vm: AppVm, ctx: Context, caja: Caja, listo: (Boolean) -> Unit) {
    val id = if (!vm.modoMesero) caja.nuevoPedido()
    else Mesero.nuevoPedido(ctx).let { (id, error) -> error?.let { Avisos.error(it) }; id }
    listo(false)
    if (id != null) vm.ir(Pantalla.Mesa(id, abrirProductos = true))
}
