/*
 * Adds the table options menu entries, each shown only when its condition holds against the
 * current item list; both entries close the menu through menuMas before acting.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Ítems del menú de opciones de la mesa: trasladar ítems (si hay) y borrar la cuenta vacía
 *  (mesa temporal sin ítems, fuera del modo mesero). */
@Composable
internal fun ColumnScope.PantallaMesaMenuItems(
    mesa: Mesa,
    caja: Caja,
    scope: CoroutineScope,
    vm: AppVm,
    items: State<List<ItemMesa>>,
    menuMas: MutableState<Boolean>,
    trasladando: MutableState<Boolean>,
) {
    // Transfer is offered only when there are items; the click just flips the two flags, leaving
    // the transfer screen to whatever observes trasladando.
    if (items.value.isNotEmpty()) {
        DropdownMenuItem(
            text = { Text("Trasladar ítems") },
            onClick = {
                menuMas.value = false
                trasladando.value = true
            },
            contentPadding = PaddingValues(18.dp, 6.dp),
        )
    }
    // Built on every recomposition even when hidden; the launched coroutine calls vm.atras only
    // after borrarCuentaVacia returns, so leaving the screen waits for the deletion.
    val borrar = { menuMas.value = false; scope.launch { caja.borrarCuentaVacia(mesa); vm.atras() } }
    if (items.value.isEmpty() && mesa.temporal && !vm.modoMesero) {
        DropdownMenuItem(
            text = { Text("Borrar cuenta") },
            onClick = { borrar() },
            contentPadding = PaddingValues(18.dp, 6.dp),
        )
    }
}
