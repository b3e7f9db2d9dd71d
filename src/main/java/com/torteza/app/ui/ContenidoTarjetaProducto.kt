/*
 * Draws the name, price, category and active fields of a product form, each writing straight into
 * the caller's state holders. Editing the name or price also clears error, so an old message goes
 * away once the input changes.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.Composable

import com.torteza.app.datos.Categoria

@Composable
internal fun ColumnScope.ContenidoTarjetaProducto(variantes: SnapshotStateList<VarianteEdicion>,
                                         nombre: MutableState<String>,
                                         error: MutableState<String?>,
                                         precio: MutableState<Long>,
                                         categorias: State<List<Categoria>>,
                                         categoriaId: MutableState<Long?>,
                                         activo: MutableState<Boolean>) {
    CampoTexto("Nombre", nombre.value, { nombre.value = it; error.value = null })
    // With variants present, this is labeled as the price without a variant; if left at 0, the
    // save step uses the cheapest variant's price instead.
    CampoPesos(etiqueta = if (variantes.isEmpty()) "Precio" else "Precio (sin variante)", valor = precio.value,
        onCambio = { precio.value = it; error.value = null })
    // categorías activas, más la que ya tiene asignada aunque esté inactiva
    val lista = categorias.value.filter { it.activa || it.id == categoriaId.value }
    SelectorCategoria(lista, categoriaId.value, { categoriaId.value = it })
    // The hint shows only when no categories exist at all, not when every one is inactive.
    if (categorias.value.isEmpty()) TextoSuave("Crea categorías en la pestaña Categorías (opcional).")
    FilaInterruptor("Activo", "Si lo desactivas no aparece para pedir.", activo.value, { activo.value = it })
}
