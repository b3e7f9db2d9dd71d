/*
 * Lists the paired waiter phones held in `lista`, marks those whose id also appears in `fuera` as
 * out of plan, and shows each one's last use. `quitar` holds the id of the phone awaiting removal
 * and is shared with `QuitarEtiqueta`, which reads it to choose its label. A confirmed removal
 * goes through `Principal.quitar` and then reloads the list from `Principal.emparejados`, so the
 * header count and rows recompose.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.torteza.app.sync.Principal
import java.util.Date

internal class CelularesConectados(
  private val lista: MutableState<List<Principal.Emparejado>>,
  private val ctx: Context,
  private val fuera: List<Principal.Emparejado>,
  private val quitar: MutableState<String?>
) {
  @Composable
  operator fun invoke(columnScope: ColumnScope) {
    Text(
      "Celulares conectados (${lista.value.size})",
      fontWeight = FontWeight.Bold,
      color = Colores.titulo
    )
    // With an empty list the header reads "(0)" and this hint replaces the rows.
    if (lista.value.isEmpty()) TextoSuave("Todavía no hay celulares de mesero.")
    for (e in lista.value) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
          Text(
            "📱 ${e.nombre}",
            fontWeight = FontWeight.SemiBold,
            color = Colores.texto
          )
          // Matches by id rather than by object, and `fuera` is fixed when the class is built, so
          // it does not change here after a removal.
          if (fuera.any { it.id == e.id }) {
            Text(
              "Fuera del plan: no recibe datos",
              fontWeight = FontWeight.SemiBold,
              color = Colores.rojo
            )
          }
          // `ultimo` is passed to `Date` as epoch milliseconds and formatted with `horaRed`.
          TextoSuave("Último uso: ${horaRed.format(Date(e.ultimo))}")
        }
        TextButton(
          onClick = {
            // First tap asks for confirmation, second tap removes
            if (quitar.value == e.id) {
              Principal.quitar(ctx, e.id)
              quitar.value = null
              // Clearing `quitar` before reloading resets the label; tapping a different phone
              // just moves the pending id, so only one phone is ever awaiting confirmation.
              lista.value = Principal.emparejados(ctx)
            } else {
              quitar.value = e.id
            }
          }
        ) {
          QuitarEtiqueta(e, quitar).invoke(this)
        }
      }
    }
  }
}
