/*
 * Shows a round "more options" button with a dropdown menu attached to it, or nothing at all when
 * conMas is false. The open or closed state lives in the shared menuMas state: tapping the button
 * sets it to true, which expands the DropdownMenu, and dismissing the menu sets it back to false.
 * The menu entries come from PantallaMesaMenuItems, which receives the same menuMas and
 * trasladando states.
 */
package com.torteza.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa

import kotlinx.coroutines.CoroutineScope

/** Botón redondo de "más opciones" que abre el menú desplegable de la mesa. */
internal class PantallaMesaBotonMas(private val conMas: Boolean, private val menuMas: MutableState<Boolean>, private val mesa: Mesa, private val vm: AppVm, private val scope: CoroutineScope, private val caja: Caja, private val items: State<List<ItemMesa>>, private val trasladando: MutableState<Boolean>) {

    @Composable
    internal fun Content() {
        // When conMas is false nothing is emitted, so neither the button nor its menu is present.
        if (conMas) {
            // The outer Box holds both the button and the menu, so the DropdownMenu is positioned
            // against the button.
            Box {
                // Clipping to CircleShape before background and clickable makes both the fill and
                // the tap ripple circular within the 44 dp square.
                Box(
                    Modifier.size(44.dp).clip(CircleShape).background(Colores.fondo)
                        .clickable { menuMas.value = true },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Iconos.mas, contentDescription = "Más opciones", modifier = Modifier.size(24.dp),
                        tint = Colores.titulo
                    )
                }

                // The menu is shown while menuMas.value is true, and a dismiss request such as an
                // outside tap resets it.
                DropdownMenu(
                    expanded = menuMas.value,
                    onDismissRequest = { menuMas.value = false },
                    shape = RoundedCornerShape(14.dp),
                    containerColor = Colores.tarjeta,
                    shadowElevation = 14.dp,
                    border = BorderStroke(1.dp, Colores.borde)
                ) {
                    // The entries get the same menuMas and trasladando states, so they can close
                    // the menu or change the moving flag.
                    PantallaMesaMenuItems(mesa, caja, scope, vm, items, menuMas, trasladando)
                }
            }
        }
    }
}
