/*
 * Turns the date picker's selection into a whole-day offset from hoyUtc, passes it to onCambio,
 * and closes the calendar by clearing the shared calendario flag.
 */
package com.torteza.app.ui

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlin.ranges.coerceAtMost

// Botón de confirmación del selector de día: convierte la fecha elegida en
// días respecto a hoy (nunca en el futuro) y cierra el calendario.
@OptIn(ExperimentalMaterial3Api::class)
internal class SelectorDiaBotonListo(
    private val estado: DatePickerState,
    private val onCambio: (Int) -> Unit,
    private val hoyUtc: Long,
    private val calendario: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The click lambda is rebuilt only when estado, onCambio or hoyUtc change.
        val onClick = androidx.compose.runtime.remember(estado, onCambio, hoyUtc) {
            {
                val seleccion = estado.selectedDateMillis
                if (seleccion != null) {
                    // Milliseconds divided by 86_400_000 give days, truncated toward zero: two
                    // days before hoyUtc gives -2, and 1.5 days before gives -1.
                    val diffDias = ((seleccion - hoyUtc) / 86_400_000L).toInt()
                    // A future date gives a positive offset, which is capped at 0.
                    onCambio(diffDias.coerceAtMost(0))
                }
                // Runs even when nothing is selected, so the calendar always closes.
                calendario.value = false
            }
        }
        TextButton(
            onClick = onClick,
            content = { Text("Listo") },
        )
    }
}
