/*
 * Renders the pairing screen body from state held by the caller. In waiter mode it shows the
 * PantallaEmparejarTarjeta card and a button to leave that mode. Otherwise it shows instructions,
 * the CajasTarjeta picker and, once a caja is chosen, a code field with a connect button. The
 * error, the chosen caja and the busy flag are MutableState objects shared with CajasTarjeta and
 * ConectarCaja, so the single TextoError at the end can show an error set by any of them.
 */
package com.torteza.app.ui

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType

import com.torteza.app.AppVm
import com.torteza.app.sync.Mesero

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Contenido de PantallaEmparejar.
internal class PantallaEmparejarContenido(
    private val vm: AppVm,
    private val ctx: Context,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val elegida: MutableState<Mesero.Caja?>,
    private val error: MutableState<String?>,
    private val aMano: MutableState<Boolean>,
    private val direccion: MutableState<String>,
    private val codigo: MutableState<String>,
    private val ocupado: MutableState<Boolean>,
) {
    @Composable operator fun invoke() {
        // === Modo MESERO: ver la caja y dejar de ser mesero ===
        if (vm.modoMesero) {
            Tarjeta { PantallaEmparejarTarjeta(ctx) }
            BotonBorde("Dejar de ser mesero", Colores.rojo) { vm.dejarDeSerMesero() }
            // Returning here keeps the picker and the code field off screen while in waiter mode.
            return
        }

        // === Sin emparejar: elegir una caja e ingresar su código ===
        Tarjeta { ContenidoInstrucciones() }
        Tarjeta { with(CajasTarjeta(scope, elegida, error, aMano, direccion)) { Content() } }
        // The code card appears only while elegida holds a caja, and that caja's nombre labels the
        // field.
        elegida.value?.let { caja ->
            Tarjeta {
                Text("Código de ${caja.nombre}", color = Colores.titulo, fontWeight = FontWeight.Bold)
                // Each edit keeps only digits, capped at six, and clears any shown error, so
                // typing 12a3456789 leaves 123456.
                OutlinedTextField(
                    codigo.value,
                    { codigo.value = it.filter { c -> c.isDigit() }.take(6); error.value = null },
                    label = {}, modifier = Modifier.fillMaxWidth(), singleLine = true,
                    readOnly = false,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                // Connect is enabled only when the code has exactly six digits. ocupado is set to
                // true before the coroutine starts and is also handed to ConectarCaja along with
                // codigo and error.
                BotonPrincipal("Conectar", ocupado.value, codigo.value.length == 6) {
                    ocupado.value = true
                    scope.launch { ConectarCaja(ctx, caja, vm, codigo, error, ocupado)(this) }
                }
            }
        }
        TextoError(error.value)
    }
}

// Cómo emparejar: el código sale en la caja, en "Celulares de mesero".
@Composable
private fun ColumnScope.ContenidoInstrucciones() {
    Text("Soy el celular de un mesero", color = Colores.titulo, fontWeight = FontWeight.Bold)
    TextoSuave("En la caja, abre \"Celulares de mesero\" y toca \"Agregar celular\". Aquí elige esa caja y escribe el código de 6 números que sale allá.")
}
