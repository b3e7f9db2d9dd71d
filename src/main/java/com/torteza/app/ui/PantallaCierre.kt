/*
 * Loads one day's closing figures from one of two sources and shows them in four tabs, with a
 * button that turns them into a printable document. The day offset `dia` keys a LaunchedEffect
 * that fills four shared state holders (facturas, vendidos, porCategoria, pendientes). In waiter
 * mode it fills them from a single Mesero.cierre call. Otherwise it collects the day's invoice
 * flow from the local database and re-queries sold items and pending tables on each emission. Tab
 * bodies and the print coroutine read those same holders, so what is printed is whatever was last
 * loaded.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import com.torteza.app.Ajustes
import com.torteza.app.AppVm
import com.torteza.app.Doc
import com.torteza.app.Pantalla
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Factura
import com.torteza.app.datos.Pendiente
import com.torteza.app.datos.Vendido
import com.torteza.app.datos.VendidoCategoria
import com.torteza.app.impresion.Documentos
import com.torteza.app.pesos
import com.torteza.app.sync.Mesero
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The index in this list is the `pestana` value that the `when` below matches: 0 General, 1
 * Usuarios, 2 Productos, and any other value Facturas. Index 1 also switches the print button to
 * the per-user report.
 */
private val PESTANAS_CIERRE = listOf("General", "Usuarios", "Productos", "Facturas")

/**
 * Cierre de un día: totales y lo que queda por cobrar, el cuadre de cada usuario, lo vendido
 * (también por categoría) y las facturas. Se imprime el cierre o el cuadre por usuario. En el
 * celular de mesero los números los calcula la caja.
 */
@Composable
fun PantallaCierre(vm: AppVm) {
    val ctx = LocalContext.current
    val db = AppDb.get(ctx)
    val scope = rememberCoroutineScope()
    // Offset handed to inicioDia to get the day's bounds; 0 is the current day, the only one that
    // includes pending tables.
    var dia by remember { mutableStateOf(0) }
    // Not reset when the day changes, so the same tab stays open while moving between days.
    var pestana by remember { mutableStateOf(0) }
    // Kept as MutableState objects rather than delegated vars so they can be passed whole to child
    // items and read by the print coroutine at click time.
    val facturas = remember { mutableStateOf(emptyList<Factura>()) }
    val vendidos = remember { mutableStateOf(emptyList<Vendido>()) }
    val porCategoria = remember { mutableStateOf(emptyList<VendidoCategoria>()) }
    val pendientes = remember { mutableStateOf(emptyList<Pendiente>()) }
    // Name of the user whose card is expanded, or null when none is; the day selector clears it so
    // an open card does not carry over to another day.
    val usuarioAbierto = remember { mutableStateOf<String?>(null) }
    // Only the waiter-mode branch sets it. While it is non-null it replaces every tab's content
    // and disables printing.
    var error by remember { mutableStateOf<String?>(null) }
    // Del inicio del día al inicio del siguiente (este no entra).
    val desde = inicioDia(dia)
    val hasta = inicioDia(dia + 1)
    // Lo que queda por cobrar es de ahora: solo entra en el cierre de hoy.
    val conPendientes = dia == 0
    // Keyed on `dia` only, so a day change cancels the running effect, including a never-ending
    // collect, and restarts it with the new bounds.
    LaunchedEffect(dia) {
        error = null
        // The `else` further down belongs to this `if`, not to the `try`. In waiter mode this is a
        // single fetch, so the figures do not refresh until the day changes again.
        if (vm.modoMesero) try {
            val c = Mesero.cierre(ctx, desde, hasta, conPendientes)
            vendidos.value = c.vendidos
            porCategoria.value = c.porCategoria
            pendientes.value = c.pendientes
            facturas.value = c.facturas
        } catch (e: Exception) {
            // On failure the lists keep their previous values; the error item hides them.
            error = e.message ?: "Sin conexión con la caja"
        } else db.facturas().facturasEntre(desde, hasta).collect { fs ->
            // Cada cobro o anulación vuelve a leer lo vendido y lo pendiente.
            vendidos.value = db.facturas().vendidos(desde, hasta)
            // Each invoice emission triggers fresh queries over the same bounds, so sold
            // quantities follow new charges and voids.
            porCategoria.value = db.facturas().vendidosPorCategoria(desde, hasta)
            // Outside the current day the list is emptied rather than queried.
            pendientes.value = if (conPendientes) db.mesas().pendientes() else emptyList()
            facturas.value = fs
        }
    }
    // Voided invoices are dropped here for totals and per-user cards. The Facturas tab and
    // printing still get the full list. Example: three invoices with one voided gives two here and
    // three rows in Facturas.
    val validas = facturas.value.filter { !it.anulada }

    ConBarra(vm, "Cierre") {
        Column(Modifier.fillMaxSize()) {
            SelectorDia(dia) { nuevo ->
                dia = nuevo
                usuarioAbierto.value = null
            }
            Box(Modifier.padding(horizontal = 16.dp)) {
                Segmentado(PESTANAS_CIERRE.mapIndexed { i, t -> Segmento(t, pestana == i, Colores.principal) { pestana = i } })
            }
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Copied to a local because a delegated `var` cannot be smart-cast to non-null.
                val e = error
                if (e != null) item { Vacio("No se pudo traer el cierre", e) }
                else when (pestana) {
                    0 -> {
                        item { PantallaCierreTotalDiaItem(validas, facturas.value) }
                        if (conPendientes) item { with(PendientesItem(pendientes)) { Contenido() } }
                    }
                    1 -> {
                        // toSortedMap orders the users by name in natural String order. Each user
                        // keeps their invoices in the order they have in `validas`.
                        val porUsuario = validas.groupBy { it.usuario }.toSortedMap()
                        if (porUsuario.isEmpty()) item { Vacio("Sin facturas", "Este día no hubo cobros.") }
                        // Una tarjeta por usuario; al tocarla muestra sus facturas.
                        porUsuario.forEach { (usuario, fs) ->
                            item(key = "usuario $usuario") {
                                Tarjeta(onClick = AlternarUsuarioAbierto(usuario, usuarioAbierto)) {
                                    ContenidoCierreTarjeta(fs, usuario, usuarioAbierto, vm)(this)
                                }
                            }
                        }
                    }
                    2 -> {
                        item { PantallaCierreVendidosItem(vendidos) }
                        if (porCategoria.value.isNotEmpty()) item { PantallaCierrePorCategoriaItem(porCategoria) }
                    }
                    else -> {
                        val fs = facturas.value.sortedWith(FacturaPorFechaDesc())
                        if (fs.isEmpty()) item { Vacio("Sin facturas", "Este día no hubo cobros.") }
                        // Row keys come from each invoice id, so rows keep their identity when the
                        // list is re-sorted or updated.
                        items(
                            fs.size,
                            key = PantallaCierreClave({ (it as Factura).id }, fs),
                            contentType = PantallaCierreTipo(PantallaCierreSinTipo, fs),
                        ) { i -> PantallaCierreFila(fs, vm)(this, i) }
                    }
                }
            }
            Box(Modifier.bandeja().padding(16.dp)) {
                // El cuadre por usuario se imprime aparte del cierre.
                val cuadre = pestana == 1
                // The label and the document built depend only on whether tab 1 is open when the
                // button is pressed.
                BotonPrincipal(if (cuadre) "🖨 Imprimir cuadre" else "🖨 Imprimir cierre", habilitado = error == null) {
                    scope.launch {
                        val datos = Ajustes.leer(ctx)
                        // The long day name is formatted from the day's start, `desde`, not from
                        // the moment of printing.
                        val nombreDia = SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy", es).format(Date(desde))
                        // Building the document bytes runs on Dispatchers.Default to keep work off
                        // the main thread. Pending tables reach the closing report only for the
                        // current day; otherwise takeIf passes null.
                        val bytes = withContext(Dispatchers.Default) {
                            if (cuadre) Documentos.porUsuario(datos, nombreDia, facturas.value, Ajustes.logo(ctx), Ajustes.nombreImagen(ctx, datos))
                            else Documentos.cierre(
                                datos, nombreDia, facturas.value, vendidos.value, porCategoria.value,
                                pendientes.value.takeIf { conPendientes }, Ajustes.logo(ctx), Ajustes.nombreImagen(ctx, datos),
                            )
                        }
                        val titulo = if (cuadre) "Cuadre por usuario" else "Cierre del día"
                        // Locale.US keeps the year-month-day digits in the file name independent
                        // of the device locale.
                        val archivo = "$titulo ${SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(desde))}"
                        vm.ir(Pantalla.Documento(Doc.Listo(titulo, "general", bytes, archivo)))
                    }
                }
            }
        }
    }
}

/** Una factura en la lista del cierre: código, mesa, hora, forma de pago y total; las anuladas en rojo. */
@Composable
internal fun ColumnScope.PantallaCierreContenido(f: Factura) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("${f.codigo} · ${f.mesa}", color = Colores.titulo, fontWeight = FontWeight.Bold)
            // The "hh:mm a" pattern gives a 12-hour clock followed by the am/pm marker.
            Text(
                "${SimpleDateFormat("hh:mm a", es).format(Date(f.fecha))} · ${f.medioPago} · ${f.usuario}",
                color = Colores.suave, fontSize = 13.sp,
            )
        }
        // Voided invoices still show their amount, only in the dimmed color.
        Text(pesos(f.total), color = if (f.anulada) Colores.suave else Colores.texto, fontWeight = FontWeight.Bold)
    }
    // The void reason is appended after " · " only when one was recorded.
    if (f.anulada) Text("ANULADA" + (f.motivoAnulacion?.let { " · $it" } ?: ""), color = Colores.rojo, fontSize = 13.sp)
}

/**
 * These three helpers read or write the holder's current value at call time. A write through
 * escribirUsuarioAbierto recomposes whatever reads that state.
 */
internal fun leerPendientes(pendientes: MutableState<List<Pendiente>>): List<Pendiente> = pendientes.value

internal fun leerUsuarioAbierto(s: MutableState<String?>): String? = s.value

internal fun escribirUsuarioAbierto(s: MutableState<String?>, v: String?) {
    s.value = v
}
