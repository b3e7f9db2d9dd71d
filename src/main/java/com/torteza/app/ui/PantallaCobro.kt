package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torteza.app.Ajustes
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.LineaParte
import com.torteza.app.Pantalla
import com.torteza.app.Parte
import com.torteza.app.Reparto
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa
import com.torteza.app.pesos
import com.torteza.app.sync.Mesero
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/** Lo que se cobra de la mesa: lo [escogido] (id de ítem → cantidad) o la cuenta guardada [cuentaId], llamada [nombre]. */
internal class Cobrando(val nombre: String?, val escogido: Map<Long, Int>, val cuentaId: Long?)

/**
 * Cobrar una mesa: toda la cuenta o, en "Cuenta dividida", lo de cada persona (cuentas con nombre
 * guardadas o lo escogido en el momento). Efectivo, transferencia o mixto, con la propina
 * sugerida y las vueltas; al cobrar se abre la factura.
 */
@Composable
fun PantallaCobro(vm: AppVm, mesaId: Long) {
    val ctx = LocalContext.current
    val db = AppDb.get(ctx)
    /**
     * Caja is remembered once and is not rebuilt when mesaId changes.
     */
    val caja = remember { Caja(ctx) }
    val scope = rememberCoroutineScope()
    /**
     * The initial null means not loaded yet. A loaded wrapper with a null mesa means the table is
     * gone, which is handled separately below.
     */
    val cargada by remember(mesaId) { flow { db.mesas().mesa(mesaId).collect(MesaCargadaCollector(this)) } }.collectAsState(initial = null)
    val items by remember(mesaId) { db.mesas().items(mesaId) }.collectAsState(initial = emptyList())
    val cuentas by remember(mesaId) { db.cuentas().cuentas(mesaId) }.collectAsState(initial = emptyList())
    val apartados by remember(mesaId) { db.cuentas().apartados(mesaId) }.collectAsState(initial = emptyList())
    // null = toda la mesa (o el panel de dividir, si está abierto).
    val cobrando = remember(mesaId) { mutableStateOf<Cobrando?>(null) }
    val renombrando = remember(mesaId) { mutableStateOf<Pair<Long, String>?>(null) }
    val eliminar = remember(mesaId) { mutableStateOf<Long?>(null) }
    val nombrando = remember(mesaId) { mutableStateOf<String?>(null) }
    val guardando = remember(mesaId) { mutableStateOf(false) }
    val error = remember(mesaId) { mutableStateOf<String?>(null) }

    val mesa = cargada?.mesa
    // El panel de dividir sigue abierto al volver de imprimir una cuenta.
    val dividir = vm.divididas[mesaId] == true
    /**
     * The title falls back to just "Cobrar " while the table loads.
     */
    ConBarra(vm, "Cobrar " + (mesa?.nombre ?: "")) {
        if (mesa == null) {
            // Nothing is drawn while loading. The message appears only once the load says the
            // table no longer exists.
            if (cargada != null) Vacio("Esta cuenta ya no existe", "Se cobró, se trasladó o se borró.")
        } else {
            // The split is recomputed on every recomposition from items, saved accounts and
            // apartados.
            val reparto = Reparto.calcular(items, cuentas, apartados)
            val c = cobrando.value
            // Lo que se cobra: la cuenta guardada, lo escogido o toda la mesa.
            val lineas = when {
                // If the saved account disappeared, lineas is empty, the subtotal is 0 and Cobrar
                // stays disabled.
                c?.cuentaId != null -> reparto.cuentas.firstOrNull { it.cuenta.id == c.cuentaId }?.lineas.orEmpty()
                c != null -> reparto.lineas(items, c.escogido)
                else -> items.map { LineaParte(it, it.cantidad) }
            }
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The toggle is hidden while a specific account or selection is being charged.
                if (c == null) Segmentado(listOf(
                    Segmento("Toda la cuenta", !dividir, Colores.principal) { vm.divididas.remove(mesaId) },
                    Segmento("Cuenta dividida", dividir, Colores.principal) { vm.divididas[mesaId] = true },
                ))
                if (c == null && dividir) {
                    // Las cuentas guardadas, cada una con su cobro, su impresión, su nombre y su borrado.
                    reparto.cuentas.forEach { rc ->
                        Tarjeta {
                            PanelDividirCuenta(
                                rc.cuenta, rc, { cobrando.value = it }, rc.lineas.associate { it.item.id to it.cantidad },
                                renombrando, scope, vm, ctx, caja, mesa, eliminar,
                            )(this)
                        }
                    }
                    PanelEscoger(vm, ctx, caja, scope, mesa, items, reparto, cobrando, nombrando, guardando, error)
                } else FormularioCobro(vm, ctx, caja, scope, mesa, c, lineas, cobrando)
            }
        }
    }
}

/** Lo que todavía no es de ninguna cuenta: escoger lo que paga una persona y cobrarlo o guardarlo con su nombre. */
@Composable
private fun PanelEscoger(
    vm: AppVm, ctx: Context, caja: Caja, scope: CoroutineScope, mesa: Mesa, items: List<ItemMesa>, reparto: Reparto,
    cobrando: MutableState<Cobrando?>, nombrando: MutableState<String?>, guardando: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // La selección vive en vm.escogidos; aquí solo se lee y cada cambio la vuelve a escribir.
    val escogido = vm.escogidos[mesa.id].orEmpty().toMutableMap()
    // Items with no entry in disponible count as 0 and are hidden.
    val libres = items.filter { (reparto.disponible[it.id] ?: 0) > 0 }
    if (libres.isEmpty()) {
        TextoSuave("Todo está repartido en cuentas.")
        return
    }
    Tarjeta {
        Text("¿Qué paga esta persona?", color = Colores.titulo, fontWeight = FontWeight.Bold)
        // getValue would throw on a missing key, but libres holds only items present in disponible
        // with a positive count.
        libres.forEach { PanelDividirLinea(mesa, escogido, it, reparto.disponible.getValue(it.id), escogido[it.id] ?: 0, vm) }
        val subtotal = reparto.lineas(items, escogido).sumOf { it.subtotal }
        FilaValor("Escogido", pesos(subtotal), total = true)
        val nombre = nombrando.value
        if (nombre != null) {
            CampoTexto("Nombre de la cuenta (opcional)", nombre) { nombrando.value = it }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.weight(1f)) { BotonBorde("Cancelar", Colores.suave) { nombrando.value = null } }
                Box(Modifier.weight(1f)) {
                    // guardando is set before launching so the button shows busy at once.
                    BotonPrincipal("Guardar cuenta", ocupado = guardando.value) {
                        guardando.value = true
                        scope.launch { guardarCuentaDividir(vm, ctx, mesa, nombre, escogido, caja, error, guardando, nombrando) }
                    }
                }
            }
        } else Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Opening the name editor clears the last error and starts with an empty name, which
            // is allowed.
            Box(Modifier.weight(1f)) { BotonBorde("Guardar cuenta") { error.value = null; nombrando.value = "" } }
            Box(Modifier.weight(1f)) {
                // toMap takes a snapshot, so later edits to the selection do not change what is
                // being charged.
                BotonPrincipal("Cobrar esto", habilitado = subtotal > 0) { cobrando.value = Cobrando(null, escogido.toMap(), null) }
            }
        }
        TextoError(error.value)
    }
}

/** Pone [n] unidades del ítem en lo escogido (0 lo quita) y lo guarda en [AppVm.escogidos]. */
internal fun panelDividirPoner(vm: AppVm, mesa: Mesa, escogido: MutableMap<Long, Int>, itemId: Long, n: Int) {
    // A zero or negative n removes the key, so the stored map holds only positive counts.
    if (n > 0) escogido[itemId] = n else escogido.remove(itemId)
    vm.escogidos[mesa.id] = escogido.toMap()
}

/**
 * El cobro de [lineas]: propina (la sugerida de Ajustes, que se puede cambiar o quitar), efectivo,
 * transferencia o mixto, con cuánto paga y las vueltas. En el celular de mesero cobra la caja.
 */
@Composable
private fun FormularioCobro(
    vm: AppVm, ctx: Context, caja: Caja, scope: CoroutineScope, mesa: Mesa, c: Cobrando?, lineas: List<LineaParte>,
    cobrando: MutableState<Cobrando?>,
) {
    val datos = remember { Ajustes.leer(ctx) }
    val subtotal = lineas.sumOf { it.subtotal }
    val sugerida = datos.propinaSugerida(subtotal)
    // La propina vuelve a la sugerida si cambia lo que se cobra.
    var propina by remember(subtotal) { mutableStateOf(sugerida) }
    var medio by remember { mutableStateOf("Efectivo") }
    var enEfectivo by remember { mutableStateOf(0L) }
    var pagaCon by remember { mutableStateOf(0L) }
    var cuenta by remember { mutableStateOf<String?>(null) }
    var ocupado by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val total = subtotal + propina
    // Lo que no va en efectivo va por transferencia, así el pago siempre cuadra con el total.
    val efectivo = when (medio) {
        "Efectivo" -> total
        "Transferencia" -> 0L
        else -> enEfectivo.coerceAtMost(total)
    }
    // Example: total 50,000 in Mixto with 20,000 in cash gives a 30,000 transfer. Cash above the
    // total is capped, so the transfer is never negative.
    val transferencia = total - efectivo

    Tarjeta {
        // A saved name comes first, then "Toda la cuenta" for the whole table, else "Lo escogido".
        Text(c?.nombre ?: if (c == null) "Toda la cuenta" else "Lo escogido", color = Colores.titulo, fontWeight = FontWeight.Bold)
        lineas.forEach { l -> FilaVendido(l.cantidad, l.item.nombre + (l.item.variante?.let { " ($it)" } ?: ""), l.subtotal) }
        FilaValor("Subtotal", pesos(subtotal))
        CampoPesos(if (datos.propinaActiva) "Propina (sugerida ${datos.propinaPct}%)" else "Propina", propina) { propina = it }
        FilaValor("TOTAL", pesos(total), total = true)
    }
    Tarjeta {
        Text("Forma de pago", color = Colores.titulo, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("Efectivo" to "💵 Efectivo", "Transferencia" to "📱 Transferencia", "Mixto" to "Mixto").forEach { (m, texto) ->
                OpcionGrande(texto, medio == m, Colores.principal, Modifier.weight(1f)) { medio = m }
            }
        }
        if (medio == "Mixto") {
            CampoPesos("En efectivo", enEfectivo) { enEfectivo = it }
            FilaValor("📱 Transferencia", pesos(transferencia))
        }
        // The account picker shows only for transfer or mixed payments with configured accounts.
        // Otherwise cuenta stays null.
        if (medio != "Efectivo" && datos.cuentas.isNotEmpty()) {
            TextoSuave("¿A qué cuenta llegó la transferencia?")
            FilaPildoras { datos.cuentas.forEach { Pildora(it, cuenta == it, onClick = { cuenta = it }) } }
        }
        if (medio != "Transferencia") {
            // A pagaCon of 0 means nothing was entered. Example: cash 45,000 and pays with 50,000
            // gives 5,000 in change.
            CampoPesos("Paga con", pagaCon) { pagaCon = it }
            // Las vueltas salen de la parte en efectivo.
            if (pagaCon >= efectivo && pagaCon > 0) FilaValor("Vueltas", pesos(pagaCon - efectivo), total = true)
            else if (pagaCon > 0) TextoError("Faltan ${pesos(efectivo - pagaCon)}")
        }
    }
    TextoError(error)
    // Mixto needs cash strictly between 0 and the total, so both parts are positive. A pagaCon of
    // 0 is allowed, but a smaller nonzero amount blocks charging.
    val listo = subtotal > 0 && (medio != "Mixto" || efectivo in 1 until total) && (pagaCon == 0L || pagaCon >= efectivo)
    BotonPrincipal("Cobrar ${pesos(total)}", ocupado, habilitado = listo) {
        ocupado = true
        error = null
        // El porcentaje que sale en la factura: el de Ajustes si se dejó la sugerida.
        val pct = when {
            propina == 0L || subtotal == 0L -> 0
            propina == sugerida -> datos.propinaPct
            else -> Math.round(propina * 100.0 / subtotal).toInt()
        }
        // parte is null when the whole table is charged.
        val parte = c?.let { Parte(it.escogido, it.cuentaId) }
        scope.launch {
            // The waiter path returns the result pair directly. The local path turns any exception
            // into an error message.
            val (cobrado, falla) = if (vm.modoMesero) {
                Mesero.cobrar(ctx, mesa.id, propina, pct, efectivo, transferencia, cuenta, pagaCon, vm.usuario?.id, parte)
            } else try {
                caja.cobrar(mesa.id, propina, pct, efectivo, transferencia, cuenta, pagaCon, vm.usuario, parte) to null
            } catch (e: Exception) {
                null to (e.message ?: "No se pudo cobrar")
            }
            // ocupado is cleared before checking the result, so a failure re-enables the button.
            ocupado = false
            if (cobrado == null) {
                error = falla
                return@launch
            }
            // Lo escogido ya se cobró; sin saldo, la mesa ya no tiene nada que dividir.
            if (c != null && c.cuentaId == null) vm.escogidos.remove(mesa.id)
            if (!cobrado.quedan) vm.divididas.remove(mesa.id)
            // The charge screen is replaced by the invoice. It returns to the table only when
            // items remain to charge.
            vm.reemplazar(Pantalla.VerFactura(cobrado.facturaId, desdeCobro = true, volverAMesa = mesa.id.takeIf { cobrado.quedan }))
        }
    }
    // Going back clears only cobrando. The selection in vm.escogidos is kept.
    if (c != null) BotonBorde("Volver a dividir", Colores.suave) { cobrando.value = null }
}
