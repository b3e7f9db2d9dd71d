/*
 * Draws one table order item as a clickable card in a lazy list. The card has a top row with
 * quantity, name and subtotal, a detail row with a status badge, and an optional note. Clicking
 * runs the handler that PantallaMesaEditarItem builds from the item and the shared editando state.
 */
package com.torteza.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torteza.app.Envio
import com.torteza.app.datos.ItemMesa
import com.torteza.app.pesos

@Composable
internal fun LazyItemScope.ItemMesaFila(
    items: List<ItemMesa>,
    editando: MutableState<ItemMesa?>,
    i: Int,
) {
    // items[i] throws when i is out of range, so i must index the same list the caller iterates.
    val x = items[i]
    Tarjeta(onClick = PantallaMesaEditarItem(x, editando), relleno = 12.dp) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The 30.dp width matches the 30.dp start padding of the lower rows, so details and
            // note line up under the name.
            Text("${x.cantidad}", color = Colores.principal, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(30.dp))
            // The variant is added only when non-null, e.g. "Taco" with variant "pastor" shows
            // "Taco (pastor)".
            Text(x.nombre + (x.variante?.let { " ($it)" } ?: ""), color = Colores.titulo, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text(pesos(x.subtotal), color = Colores.texto, fontWeight = FontWeight.Bold)
        }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = 30.dp)) {
            // Hora, cantidad × unitario y descuento en una sola línea,
            // separados por " · "; las partes que no aplican se omiten.
            val partes = listOfNotNull(
                "🕒 ${Envio.horaCorta(x.creado)}",
                x.cantidad.takeIf { it > 1 }?.let { "$it × ${pesos(x.unitario)}" },
                x.descuento.takeIf { it > 0 }?.let { "desc. ${pesos(it)} c/u" },
            )
            // One line with weight(1f) lets the details take the leftover width and keeps the
            // badge visible.
            Text(partes.joinToString(" · "), color = Colores.suave, fontSize = 12.sp, maxLines = 1, modifier = Modifier.weight(1f))
            // Order matters: a negative id shows "Por enviar" even when vaACocina or enviadoCocina
            // is true.
            when {
                x.id < 0 -> Text("⏳ Por enviar", color = Colores.suave, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .background(Colores.suave.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 7.dp, vertical = 1.dp))
                !x.vaACocina -> {}
                // The check mark shows for items already sent to the kitchen, and the else branch
                // is unsent kitchen items.
                x.enviadoCocina -> Text("✓", color = Colores.suave, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                else -> Text("● Nuevo", color = Colores.naranja, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .background(Colores.naranja.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 7.dp, vertical = 1.dp))
            }
        }
        x.nota?.let { Text("💬 $it", color = Colores.texto, fontSize = 13.sp, modifier = Modifier.padding(start = 30.dp)) }
    }
}
