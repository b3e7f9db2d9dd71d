/*
 * Toggle for the suggested tip plus its percentage field. Both edit d by assigning a modified copy
 * of Ajustes.Datos. The percentage field is only composed while propinaActiva is true.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.torteza.app.Ajustes

@Composable
fun ColumnScope.PropinaPorcentaje(d: MutableState<Ajustes.Datos>) {
    FilaInterruptor("Propina sugerida", "Se sugiere al cobrar; se puede cambiar o quitar.",
            d.value.propinaActiva) { d.value = d.value.copy(propinaActiva = it) }
        if (d.value.propinaActiva) {
            OutlinedTextField(
                value = d.value.propinaPct.toString(),
                onValueChange = { d.value = d.value.copy(propinaPct = it.filter { c -> c.isDigit() }.take(2).toIntOrNull() ?: 0) },
                label = { Text("Porcentaje (%)") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
        }
}
