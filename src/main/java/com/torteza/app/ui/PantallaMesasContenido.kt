/*
 * Draws the tables screen from lists and state the caller has already worked out. It reads the
 * full, visible, occupied and free table lists and a per-table summary map. It writes back only to
 * the search text, the filter and the new-client state. The search field and filter pills appear
 * only when tables exist. The empty-state messages wait until the tables state is non-null, which
 * means it has loaded. The grid shows the visible tables, and the floating button opens the
 * new-client flow by setting its state.
 */
package com.torteza.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torteza.app.AppVm
import com.torteza.app.datos.Mesa
import com.torteza.app.datos.ResumenMesa

/** Contenido de la pantalla de mesas: cabecera con buscador y filtros, cuadrícula de mesas y botón de nuevo cliente. */
@Composable
internal fun PantallaMesasContenido(
    todas: List<Mesa>,
    vm: AppVm,
    visibles: List<Mesa>,
    porMesa: Map<Long, ResumenMesa>,
    buscar: MutableState<String>,
    ocupadas: List<Mesa>,
    libres: List<Mesa>,
    filtro: MutableState<FiltroMesas>,
    mesas: State<List<Mesa>?>,
    nuevoCliente: MutableState<String?>,
) {
        // The outer Box lets the floating button overlay the bottom-right corner on top of the
        // whole column.
        Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // Cabecera fija con altura natural (sin weight).
            Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 0.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Estado de caja arriba, solo en modo mesero.
                if (vm.modoMesero) {
                    // The cash-register status appears only in waiter mode, above the search
                    // field.
                    EstadoConCaja()
                }
                // Buscador + filtros. Solo aparecen cuando hay mesas.
                if (todas.isNotEmpty()) {
                    // The trailing clear icon is passed only while the search text is non-empty,
                    // so an empty field shows no clear button.
                    OutlinedTextField(
                        value = buscar.value, onValueChange = { buscar.value = it },
                        modifier = Modifier.fillMaxWidth().shadow(2.dp, RoundedCornerShape(14.dp)),
                        placeholder = { Text("Buscar mesa o cliente") },
                        leadingIcon = { Icon(Iconos.buscar, null) },
                        trailingIcon = if (buscar.value.isNotEmpty()) {
                            { LimpiarBuscarIcono(buscar) }
                        } else null,
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = Colores.tarjeta, unfocusedContainerColor = Colores.tarjeta,
                            focusedBorderColor = Colores.principal, unfocusedBorderColor = Colores.borde
                        ),
                    )
                    // The filter pills get all three lists and share the same filter state that
                    // the caller uses to compute the visible list.
                    FilaPildoras { FiltrosMesas(todas, ocupadas, libres, filtro) }
                }
            }

            // While mesas.value is null nothing has loaded, so neither message shows. Once loaded
            // with zero tables, the first message appears, with an admin-specific hint. With
            // tables loaded but none matching the search or filter, the second one appears.
            if (mesas.value != null && todas.isEmpty()) {
                Vacio("Aún no hay mesas", if (vm.esAdmin()) "Agrégalas en Inicio → Editar mesas, o crea un cliente." else "Pídele al administrador que las agregue, o crea un cliente.")
            } else if (mesas.value != null && visibles.isEmpty()) {
                Vacio("No hay mesas que coincidan", "Cambia el filtro o la búsqueda.")
            }
            // weight(1f) gives the grid the height left below the header. The 88dp bottom padding
            // keeps the last cards clear of the floating button. Adaptive 150dp on a 360dp-wide
            // screen leaves 328dp after padding, and (328+10)/(150+10) gives 2 columns.
            LazyVerticalGrid(columns = GridCells.Adaptive(150.dp), modifier = Modifier.weight(1f), contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 88.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keying by id keeps each card's state tied to its table as filtering reorders the
                // list. The summary is null for tables missing from porMesa.
                items(visibles, key = { it.id }) { mesa -> MesaCard(mesa, porMesa[mesa.id], vm) }
            }
        }
        // The button switches nuevoCliente to an empty, non-null string rather than leaving it
        // null.
        ExtendedFloatingActionButton(onClick = { nuevoCliente.value = "" }, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp), shape = RoundedCornerShape(16.dp), containerColor = Colores.verdeBoton, contentColor = Color.White) {
            Icon(Iconos.agregar, null)
            Text("Nuevo cliente")
        }
    }
}

@Composable
private fun LimpiarBuscarIcono(buscar: MutableState<String>) {
    Icon(
        Iconos.cerrar,
        null,
        tint = Colores.textoTenue,
        modifier = Modifier.clickable { buscar.value = "" },
    )
}
