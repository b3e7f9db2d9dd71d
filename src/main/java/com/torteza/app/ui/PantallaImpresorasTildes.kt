/*
 * Lets the user pick which Ticket.Tildes option tickets use for accented letters and ñ. The user
 * first sends a test ticket to the printer at mac, then chooses the option whose line number
 * printed correctly. verTildes switches between a collapsed summary of the current choice and the
 * full radio list. Choosing an option saves it with Ajustes.guardarTildes, collapses the list,
 * bumps version and shows a confirmation.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torteza.app.Ajustes
import com.torteza.app.impresion.Ticket

@Composable
internal fun ColumnScope.PantallaImpresorasTildes(
    ctx: Context,
    mac: String,
    verTildes: MutableState<Boolean>,
    version: MutableIntState,
) {
        // The stored option is read on every composition. After a choice, clearing verTildes (read
        // below) makes this composable recompose and read the new value.
        val tildesTicket = Ajustes.leer(ctx).tildesTicket
        Text("Tildes y ñ", fontWeight = FontWeight.Bold, color = Colores.titulo)
        TextoSuave("Si \"Café\" o \"piña\" salen con letras raras: imprime la prueba y elige el número de la línea que salga bien.")
        // The test goes only to the printer at mac.
        BotonBorde("🖨  Probar tildes", onClick = {
            Avisos.mostrar("Enviando prueba de tildes…")
            enviarSoloA(ctx, mac, Ticket.pruebaTildes())
        })
        if (!verTildes.value) {
            // The 1-based position in Ticket.Tildes.entries matches the "${i + 1})" labels in the
            // expanded list. For example, the third entry has index 2 and is shown as "3)".
            val num = Ticket.Tildes.entries.indexOf(tildesTicket) + 1
            Text("Usando: $num) ${tildesTicket.etiqueta}",
                fontWeight = FontWeight.Bold, color = Colores.texto)
            BotonBorde("Ver opciones ▾", Colores.suave) { verTildes.value = true }
        } else {
            // The same 1-based numbering is used here, so the user can match a list entry to the
            // line number on the test print.
            Ticket.Tildes.entries.forEachIndexed { i, t ->
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable {
                        Ajustes.guardarTildes(ctx, t)
                        verTildes.value = false
                        // The counter is incremented only after the choice is saved, so
                        // composables reading version see the stored option.
                        version.intValue = version.intValue + 1
                        Avisos.ok("Tildes: ${t.etiqueta}")
                    }.padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With onClick null the radio button only displays the selection. The whole
                    // row takes the tap.
                    RadioButton(selected = t == tildesTicket, onClick = null)
                    Text(
                        "${i + 1}) ${t.etiqueta}",
                        fontWeight = if (t == tildesTicket) FontWeight.Bold
                            else FontWeight.Normal,
                        color = Colores.texto,
                    )
                }
            }
        }
}
