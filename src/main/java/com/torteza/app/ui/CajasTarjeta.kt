/*
 * Shows the card where the phone chooses a register: registers already found in
 * Mesero.encontradas, a button to search the whole network, and a hand-typed address that can be
 * tested. The card keeps no state of its own. The five holders passed in are shared with the
 * caller, and picking a register or editing the address clears error.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.torteza.app.sync.Mesero

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Las cajas encontradas en este wifi, la búsqueda por toda la red y, como última
 *  salida, la dirección escrita a mano.
 */
internal class CajasTarjeta(
    private val scope: CoroutineScope,
    private val elegida: MutableState<Mesero.Caja?>,
    private val error: MutableState<String?>,
    private val aMano: MutableState<Boolean>,
    private val direccion: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        Text("Cajas en este wifi", color = Colores.titulo, fontWeight = FontWeight.Bold)
        // With nothing found yet, the hint changes depending on whether the network-wide search is
        // running.
        if (Mesero.encontradas.isEmpty()) {
            TextoSuave(
                if (Mesero.buscandoEnRed) "Buscando en toda la red del wifi\u2026"
                else "Buscando\u2026 (la app debe estar abierta en la caja)"
            )
        }
        for (caja in Mesero.encontradas) {
            // Matching by host keeps a register marked as chosen even when it is a different Caja
            // object with the same host.
            val esLaElegida = elegida.value?.host == caja.host
            BotonBorde(
                (if (esLaElegida) "\u2713 " else "\ud83d\udda5 ") + caja.nombre,
                if (esLaElegida) Colores.verde else Colores.principal,
            ) {
                elegida.value = caja
                error.value = null
            }
        }
        // While a network search runs the button is hidden, so this card cannot start a second
        // one.
        if (!Mesero.buscandoEnRed) {
            TextButton(onClick = { scope.launch { buscarCajasEnRed() } }) {
                Text("Buscar en toda la red")
            }
        }
        // Nothing in this card sets aMano back to false, so once opened the manual entry stays
        // open.
        if (!aMano.value) {
            TextButton(onClick = { aMano.value = true }) {
                Text("Escribir la dirección a mano")
            }
        } else {
            TextoSuave("En la caja, en \"Celulares de mesero\", sale la direcci\u00f3n (ej. 192.168.1.20).")
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(
                    value = direccion.value,
                    onValueChange = {
                        direccion.value = it
                        error.value = null
                    },
                    modifier = Modifier.weight(1f),
                    label = { Text("Dirección") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                    singleLine = true,
                )
                // Weights 1 and 0.6 give the field 1/1.6, about 62%, of the row and the button
                // about 38%.
                Box(Modifier.weight(0.6f)) {
                    BotonBorde("Probar") {
                        // The state holders themselves are passed, so the probe can write the
                        // result into the chosen register and the error.
                        scope.launch { probarDireccionEmparejar(direccion, error, elegida) }
                    }
                }
            }
        }
    }
}
