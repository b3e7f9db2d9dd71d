/*
 * Shows the plan's phone quota against the phones in use, warns which phones are out of plan, and
 * drives the pairing-code flow. Three branches come from `codigo` and `Principal.sinCupo`. With no
 * code and a blocking message, it shows only that message. With no code and no block, it explains
 * the steps and offers a button that stores `Principal.nuevoCodigo()` in `codigo`. Once a code
 * exists, it displays the code, a countdown read from `segundos`, and a cancel button. `segundos`
 * is only read here.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.torteza.app.sync.Principal

internal class CupoPlanContenido(
  private val cupo: Int,
  private val fuera: List<Principal.Emparejado>,
  private val ctx: Context,
  private val lista: MutableState<List<Principal.Emparejado>>,
  private val codigo: MutableState<String?>,
  private val segundos: MutableIntState
) {
  @Composable
  operator fun invoke(columnScope: ColumnScope) {
    Text(
      "Agregar un celular",
      fontWeight = FontWeight.Bold,
      color = Colores.titulo
    )
    Text(
      "Tu plan: $cupo ${if (cupo == 1) "celular" else "celulares"} de mesero · usados ${lista.value.size}",
      fontWeight = FontWeight.SemiBold,
      color = Colores.texto
    )
    if (fuera.isNotEmpty()) {
      // Names are joined with ", ", and the verb agrees with `fuera.size`, for example one name
      // gives "ya no recibe".
      TextoError(
        "Tu plan ahora es de $cupo y hay ${lista.value.size} conectados: ${fuera.joinToString { it.nombre }}" +
          (if (fuera.size == 1) " ya no recibe" else " ya no reciben") +
          " datos. Quita uno o actualiza el plan en Mi cuenta."
      )
    }
    val cod = codigo.value
    // Re-read on every recomposition. It only hides the add button while no code is showing, so a
    // code already issued stays visible.
    val bloqueo = Principal.sinCupo(ctx)
    if (cod == null && bloqueo != null) {
      TextoSuave(bloqueo)
    } else if (cod == null) {
      TextoSuave("En el celular del mesero: instala Mi Comanda, toca \"Soy el celular de un mesero\" y escoge esta caja. Te pedirá este código.")
      BotonPrincipal("Agregar celular", onClick = { codigo.value = Principal.nuevoCodigo() })
    } else {
      TextoSuave("Escribe este código en el celular del mesero:")
      Text(
        text = cod.chunked(3).joinToString(" "),
        fontSize = 40.sp,
        fontFamily = FontFamily.Monospace,
        fontWeight = FontWeight.ExtraBold,
        color = Colores.principal,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth()
      )
      TextoSuave(
        "Vence en ${segundos.intValue / 60}:${"%02d".format(segundos.intValue % 60)} · sirve una sola vez"
      )
      BotonBorde(
        "Cancelar",
        Colores.suave,
        onClick = {
          Principal.cancelarCodigo()
          codigo.value = null
        }
      )
    }
  }
}
