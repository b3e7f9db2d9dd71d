/*
 * Label for a phone's remove button. It turns into a question while this phone's id is the pending
 * value in `quitar`, which the button's click handler in `CelularesConectados` sets and clears.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.torteza.app.sync.Principal

internal class QuitarEtiqueta(
  private val e: Principal.Emparejado,
  private val quitar: MutableState<String?>
) {
  @Composable
  operator fun invoke(rowScope: RowScope) {
    Text(
      text = if (quitar.value == e.id) "¿Quitar?" else "Quitar",
      color = Colores.rojo,
      fontWeight = FontWeight.SemiBold
    )
  }
}
