/*
 * Shows a table's item list above a bottom action bar whose buttons add items or open the kitchen
 * order, pre-invoice or payment screens for mesaId. The caller owns the add-dialog flags and the
 * item, pending-account and set-aside lists, and passes them in as Compose state. Reading them
 * here recomposes the bar when they change. Waiter mode and normal mode draw the same four-button
 * row. Waiter mode puts a warning above it when there is no link to the register, and normal mode
 * puts a pending-accounts line there.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.Doc
import com.torteza.app.Pantalla
import com.torteza.app.Reparto
import com.torteza.app.datos.CuentaPendiente
import com.torteza.app.datos.ItemCuenta
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa
import com.torteza.app.sync.Mesero

import kotlinx.coroutines.CoroutineScope

/** Contenido de la mesa: detalle + barra de acciones (agregar, comanda, prefactura, cobrar); en modo mesero, además, el estado de la conexión con la caja. */
@Composable
internal fun PantallaMesaContenido(
    vm: AppVm, scope: CoroutineScope, caja: Caja, mesa: Mesa, mesaId: Long,
    itemsMesa: State<List<ItemMesa>>,
    cuentasPend: State<List<CuentaPendiente>>,
    apartados: State<List<ItemCuenta>>,
    agregando: MutableState<Boolean>, inicioAgregar: MutableState<Long>, editando: MutableState<ItemMesa?>,
    pendientesCocina: Int,
) {
    // The list takes weight 1f, so it fills whatever height the action bar leaves and the bar
    // stays pinned at the bottom.
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        // ── Detalle (con hueco abajo para la barra) ────────────────────
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            content = PantallaMesaLista(itemsMesa, mesa, vm, scope, caja, editando))

        // The two branches differ only in the line above the buttons and in the spacing between
        // the buttons: the waiter Row has no spacedBy.
        if (vm.modoMesero) {
            // ── Mesero: aviso si no hay conexión con la caja y las acciones de la mesa ──
            Column(Modifier.bandeja().padding(horizontal = 12.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // This is read on each recomposition. Any state other than Conectado shows the
                // warning, not just an explicit disconnect.
                if (Mesero.estado !is Mesero.Estado.Conectado) {
                    EstadoConCaja()
                }
                // An empty table disables Comanda, Prefactura and Cobrar. Agregar stays enabled so
                // the first item can be added.
                val vacia = itemsMesa.value.isEmpty()
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    AccesoBarra(Iconos.agregar, "Agregar", Colores.principal, Modifier.weight(1f), alto = 40) {
                        // The start time is stored before the flag is raised, so both are set by
                        // the same click.
                        inicioAgregar.value = System.currentTimeMillis(); agregando.value = true
                    }
                    // The badge shows the kitchen-pending count, and the button turns orange only
                    // when that count is above zero.
                    AccesoBarra(Iconos.comanda, "Comanda",
                        if (pendientesCocina > 0) Colores.naranja else Colores.suave, Modifier.weight(1f),
                        badge = pendientesCocina, habilitado = !vacia, alto = 40) {
                        // A non-empty table can still have nothing for the kitchen. For example,
                        // if no item has vaACocina set, the button stays enabled but only shows a
                        // notice and does not navigate.
                        if (itemsMesa.value.none { it.vaACocina }) {
                            Avisos.mostrar("Esta mesa no tiene productos que salgan en la comanda.")
                        } else vm.ir(Pantalla.Documento(Doc.Comanda(mesaId)))
                    }
                    AccesoBarra(Iconos.preliminar, "Prefactura", Colores.principal, Modifier.weight(1f),
                        habilitado = !vacia, alto = 40) {
                        vm.ir(Pantalla.Documento(Doc.Prefactura(mesaId)))
                    }
                    // When the user cannot charge, Cobrar is not drawn at all, and the three
                    // remaining weighted buttons share the full width.
                    if (vm.puedeCobrar()) AccesoBarra(Iconos.dinero, "Cobrar", Colores.verdeBoton, Modifier.weight(1f),
                        habilitado = !vacia, alto = 40, destacado = true) { vm.ir(Pantalla.Cobro(mesaId)) }
                }
            }
        } else {
            // ── Acciones: Agregar · Comanda · Prefactura · Cobrar ──────────
            Column(Modifier.bandeja().padding(horizontal = 12.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The split is recomputed from all three lists on every recomposition, and only
                // the number of resulting accounts is used here.
                val reparto = Reparto.calcular(itemsMesa.value, cuentasPend.value, apartados.value)
                val pend = reparto.cuentas.size
                // For example, 1 account gives "1 cuenta pendiente" and 3 give "3 cuentas
                // pendientes". The pointer to split payment is appended only for users who can
                // charge, and maxLines = 1 keeps the line from growing the bar.
                if (pend > 0) Text("👥 " + (if (pend == 1) "1 cuenta pendiente" else "$pend cuentas pendientes") +
                    (if (vm.puedeCobrar()) " · en Cobrar → Cuenta dividida" else ""),
                    color = Colores.principal, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                val vacia = itemsMesa.value.isEmpty()
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    AccesoBarra(Iconos.agregar, "Agregar", Colores.principal, Modifier.weight(1f), alto = 40) {
                        inicioAgregar.value = System.currentTimeMillis(); agregando.value = true
                    }
                    AccesoBarra(Iconos.comanda, "Comanda",
                        if (pendientesCocina > 0) Colores.naranja else Colores.suave, Modifier.weight(1f),
                        badge = pendientesCocina, habilitado = !vacia, alto = 40) {
                        // This is the same kitchen guard as in waiter mode, so a change to one
                        // branch should be mirrored in the other.
                        if (itemsMesa.value.none { it.vaACocina }) {
                            Avisos.mostrar("Esta mesa no tiene productos que salgan en la comanda.")
                        } else vm.ir(Pantalla.Documento(Doc.Comanda(mesaId)))
                    }
                    AccesoBarra(Iconos.preliminar, "Prefactura", Colores.principal, Modifier.weight(1f),
                        habilitado = !vacia, alto = 40) {
                        vm.ir(Pantalla.Documento(Doc.Prefactura(mesaId)))
                    }
                    // Like the waiter branch, this passes mesaId to the payment screen and relies
                    // on the empty-table check to keep Cobrar disabled until items exist.
                    if (vm.puedeCobrar()) AccesoBarra(Iconos.dinero, "Cobrar", Colores.verdeBoton, Modifier.weight(1f),
                        habilitado = !vacia, alto = 40, destacado = true) { vm.ir(Pantalla.Cobro(mesaId)) }
                }
            }
        }
    }
}
