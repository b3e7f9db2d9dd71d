/*
 * Draws one row of the category list from its index as a card; tapping it sends the view model to
 * that category's edit screen. Inactive categories get the softer title colour and an extra tag.
 */
package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm
import com.torteza.app.Pantalla
import com.torteza.app.datos.Categoria

// Fila de la lista de categorías: una tarjeta que abre la edición de la categoría.
class ListaCategoriasFila(
    private val items: List<Categoria>,
    private val vm: AppVm
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val categoria = items[index]
        Tarjeta(
            onClick = { vm.ir(Pantalla.EditarCategoria(categoria.id)) }
        ) {
            Text(
                text = categoria.nombre,
                color = if (categoria.activa) {
                    Colores.titulo
                } else {
                    Colores.suave
                },
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // listOfNotNull drops the null tag for active categories. An active kitchen category
            // reads "Sale en la comanda", while an inactive non-kitchen one reads "No sale en la
            // comanda · Inactiva".
            val detalle = listOfNotNull(
                if (categoria.vaACocina) "Sale en la comanda" else "No sale en la comanda",
                if (!categoria.activa) "Inactiva" else null
            ).joinToString(separator = " \u00b7 ")
            Text(
                text = detalle,
                color = Colores.suave,
                fontSize = 13.sp
            )
        }
    }
}
