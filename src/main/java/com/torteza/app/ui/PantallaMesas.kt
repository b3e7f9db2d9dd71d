package com.torteza.app.ui

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.Pantalla
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Mesa
import com.torteza.app.datos.ResumenMesa
import com.torteza.app.pesos
import com.torteza.app.sync.Mesero
import kotlinx.coroutines.launch

/** Las mesas y cuentas del salón (los pedidos van en su propia lista), con buscador, filtros y "Nuevo cliente". */
@Composable
fun PantallaMesas(vm: AppVm) {
    val ctx = LocalContext.current
    val db = AppDb.get(ctx)
    val caja = remember { Caja(ctx) }
    val scope = rememberCoroutineScope()
    // The initial null separates "not loaded yet" from "loaded and empty", and
    // PantallaMesasContenido relies on that to hold back the empty messages.
    val mesas = remember { db.mesas().mesas() }.collectAsState(initial = null)
    // Summaries start empty, so occupied cards show 0 items and zero pesos until they load.
    val resumenes by remember { db.mesas().resumenes() }.collectAsState(initial = emptyList())
    val buscar = remember { mutableStateOf("") }
    val filtro = remember { mutableStateOf(FiltroMesas.TODAS) }
    val nuevoCliente = remember { mutableStateOf<String?>(null) }
    var creando by remember { mutableStateOf(false) }

    // If two summaries share a mesaId, associateBy keeps the last one.
    val porMesa = resumenes.associateBy { it.mesaId }
    // Entries flagged as pedido are dropped here, so every count, filter and search below covers
    // only tables and client accounts.
    val todas = mesas.value.orEmpty().filter { !it.pedido }
    // Ocupada = abierta (con hora de apertura).
    val ocupadas = todas.filter { it.abiertaEn != null }
    val libres = todas.filter { it.abiertaEn == null }
    val visibles = when (filtro.value) {
        FiltroMesas.TODAS -> todas
        FiltroMesas.OCUPADAS -> ocupadas
        FiltroMesas.LIBRES -> libres
    }.filter { coincide(it.nombre, buscar.value) }

    ConBarra(vm, "Mesas") {
        PantallaMesasContenido(todas, vm, visibles, porMesa, buscar, ocupadas, libres, filtro, mesas, nuevoCliente)
    }

    // The dialog is composed only while nuevoCliente is non-null; the floating button sets it to
    // "" to open it.
    val nombre = nuevoCliente.value ?: return
    Dialogo(
        titulo = "Nuevo cliente",
        subtitulo = "Una cuenta con su nombre, sin mesa.",
        accion = "Abrir cuenta",
        ocupado = creando,
        onCerrar = { nuevoCliente.value = null },
        onAccion = {
            if (nombre.isNotBlank()) {
                // Set before launching, so the dialog shows busy for the whole request.
                creando = true
                scope.launch {
                    val id = nuevaCuentaCliente(vm, ctx, caja, nombre)
                    creando = false
                    // On failure (null id) the dialog stays open with the typed name, so it can be
                    // retried.
                    if (id != null) { nuevoCliente.value = null; vm.ir(Pantalla.Mesa(id, abrirProductos = true)) }
                }
            }
        },
    ) {
        CampoTexto("Nombre", nombre) { nuevoCliente.value = it }
    }
}

/** Abre la cuenta del cliente: en la caja, o por [Mesero] en el celular de mesero. Devuelve su id, o null si falló (ya avisado). */
private suspend fun nuevaCuentaCliente(vm: AppVm, ctx: Context, caja: Caja, nombre: String): Long? {
    // On the register the account is created locally; in waiter mode the error is shown here and
    // the id may be null.
    if (!vm.modoMesero) return caja.nuevaCuenta(nombre)
    val (id, error) = Mesero.nuevaCuenta(ctx, nombre)
    error?.let { Avisos.error(it) }
    return id
}

/** Tarjeta de una mesa en la cuadrícula: nombre y, si está ocupada, lo que lleva; tocarla la abre. */
@Composable
internal fun MesaCard(mesa: Mesa, r: ResumenMesa?, vm: AppVm) {
    Tarjeta(onClick = AbrirMesa(vm, mesa), relleno = 12.dp) {
        Text(mesa.nombre, color = Colores.titulo, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        if (mesa.abiertaEn == null) Text("Libre", color = Colores.verde, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        else {
            // A missing summary (r == null) shows "0 ítem(s)" and pesos(0) rather than hiding the
            // lines.
            Text("${r?.productos ?: 0} ítem(s)", color = Colores.suave, fontSize = 13.sp)
            Text(pesos(r?.total ?: 0), color = Colores.texto, fontWeight = FontWeight.Bold)
        }
    }
}
