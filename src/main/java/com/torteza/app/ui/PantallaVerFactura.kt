package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.Pantalla
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.DetalleFactura
import com.torteza.app.datos.Factura
import com.torteza.app.sync.Mesero
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Una factura: el aviso de cobrada si se acaba de cobrar, su detalle, anular o reabrir
 * (administrador) y ver e imprimir. En el celular de mesero la trae la caja.
 */
@Composable
fun PantallaVerFactura(vm: AppVm, id: Long, desdeCobro: Boolean, volverAMesa: Long?) {
    val ctx = LocalContext.current
    val caja = remember { Caja(ctx) }
    val scope = rememberCoroutineScope()
    // Keyed on id, so opening another invoice starts with fresh state instead of showing the
    // previous one.
    var factura by remember(id) { mutableStateOf<Factura?>(null) }
    var error by remember(id) { mutableStateOf<String?>(null) }
    val detalle = remember(id) { mutableStateOf<List<DetalleFactura>?>(null) }
    val confirmarAnular = remember(id) { mutableStateOf(false) }
    // En la caja la factura se observa, así una anulación se ve al instante; el mesero la vuelve
    // a pedir cada vez que se cierra el panel de anular.
    LaunchedEffect(id, confirmarAnular.value) {
        // This collect does not end by itself; the effect is cancelled and restarted when id or
        // confirmarAnular changes.
        if (!vm.modoMesero) AppDb.get(ctx).facturas().facturaFlow(id).collect {
            factura = it
            // A null emission also clears factura, so the when below falls through to the error
            // message.
            if (it == null) error = "La factura ya no existe."
        } else try {
            val (f, d) = Mesero.factura(ctx, id)
            // El detalle va primero: con la factura ya se pinta la tarjeta que lo muestra.
            detalle.value = d
            factura = f
        } catch (e: Exception) {
            // The error is not cleared by a later success, but the when below checks f first, so a
            // loaded invoice hides it.
            error = e.message ?: "No se pudo traer la factura."
        }
    }
    val f = factura
    // La flecha hace lo mismo que el botón Atrás del celular (MainActivity).
    ConBarra(vm, f?.let { "Factura ${it.codigo}" } ?: "Factura", onAtras = {
        if (volverAMesa != null) vm.volverA(Pantalla.Mesa(volverAMesa))
        else if (desdeCobro) vm.volverALista() else vm.atras()
    }) {
        // With neither an invoice nor an error, nothing is drawn while loading.
        when {
            f != null -> PantallaVerFacturaContenido(desdeCobro, f, vm, scope, ctx, caja, detalle, confirmarAnular, volverAMesa).Content()
            // error is a delegated var and cannot be smart-cast, hence the fallback to "".
            error != null -> Vacio("No se pudo abrir la factura", error ?: "")
        }
    }
}

/** Las tarjetas de la factura: recién cobrada (con las vueltas), el detalle y, para el administrador, anular o reabrir. */
internal fun pantallaVerFacturaItems(
    desdeCobro: Boolean, vm: AppVm, f: Factura, confirmarAnular: MutableState<Boolean>, scope: CoroutineScope,
    ctx: Context, caja: Caja, detalle: MutableState<List<DetalleFactura>?>, lista: LazyListScope,
) = with(lista) {
    // The banner item appears only right after checkout.
    if (desdeCobro) item { FacturaCobradaItem(f)(this) }
    item { DetallesFacturaItem(f, detalle) }
    // Una factura anulada ya no se vuelve a anular.
    if (vm.esAdmin() && !f.anulada) item { AccionesFacturaItem(f, scope, vm, ctx, caja, confirmarAnular) }
}

/** Las líneas de la factura; vacío mientras no se han leído. */
internal fun pantallaVerFacturaDetalle(detalle: MutableState<List<DetalleFactura>?>): List<DetalleFactura> =
    detalle.value.orEmpty()

/** El detalle de la factura; si todavía no está, lo lee de la base (en el mesero llega con la factura). */
@Composable
internal fun ColumnScope.DetallesFacturaContenido(f: Factura, detalle: MutableState<List<DetalleFactura>?>) {
    val ctx = LocalContext.current
    LaunchedEffect(f.id) {
        // Read only when still null; in waiter mode detalle is set before factura, so this read is
        // skipped there.
        if (detalle.value == null) detalle.value = AppDb.get(ctx).facturas().detalle(f.id)
    }
    DetallesFacturaCuerpo(f, detalle)(this)
}

/**
 * Anular la factura con su motivo. "Anular y reabrir" devuelve los productos a su mesa; si la
 * mesa ya tiene otra cuenta abierta, pregunta si se unen o se abre una cuenta aparte.
 */
@Composable
internal fun PanelAnular(
    codigo: String,
    onCerrar: () -> Unit,
    onAnular: (String) -> Unit,
    estaOcupada: suspend () -> Boolean,
    onReabrir: (String, Boolean?, (String) -> Unit) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val motivo = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    // Once true, the plain Anular buttons give way to the join-or-separate choice for the rest of
    // this panel's life.
    val preguntarUnir = remember { mutableStateOf(false) }
    Tarjeta {
        Text("Anular la factura $codigo", color = Colores.rojo, fontWeight = FontWeight.Bold)
        CampoTexto("Motivo", motivo.value) { motivo.value = it }
        TextoError(error.value)
        if (preguntarUnir.value) {
            TextoSuave("La mesa ya tiene otra cuenta abierta. ¿Qué se hace con los productos?")
            // true joins the products to the open account, false opens a separate one.
            BotonPrincipal("Unirlos a esa cuenta") { onReabrir(motivo.value, true) { error.value = it } }
            BotonBorde("Abrir una cuenta aparte") { onReabrir(motivo.value, false) { error.value = it } }
        } else {
            // Anular stays disabled until a non-blank reason is typed.
            BotonPrincipal("Anular", habilitado = motivo.value.isNotBlank(), color = Colores.rojo) { onAnular(motivo.value) }
            BotonBorde("Anular y reabrir la mesa") {
                // Clears any previous message before asking again.
                error.value = ""
                scope.launch {
                    // Sin conexión con la caja (mesero) la pregunta falla: se avisa aquí.
                    try {
                        panelAnularReabrir(estaOcupada, onReabrir, preguntarUnir, motivo, error)
                    } catch (e: Exception) {
                        error.value = e.message ?: "No se pudo reabrir"
                    }
                }
            }
        }
        // Cancelar shows in both states, so the choice can be dropped without reopening.
        BotonBorde("Cancelar", Colores.suave, onCerrar)
    }
}
