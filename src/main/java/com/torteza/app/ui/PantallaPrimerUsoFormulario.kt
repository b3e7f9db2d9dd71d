/*
 * Fills the first-use card from state holders the caller owns, so every edit writes straight into
 * shared MutableState. Editing any field clears the error; the button marks the form busy and
 * passes all four values to vm.crearAdministrador, whose callback stores its argument as the error
 * and clears busy.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torteza.app.AppVm

// Card content of the first-use screen: business and admin data, PIN and its confirmation.
internal class PantallaPrimerUsoFormulario(
    private val vm: AppVm,
    private val negocio: MutableState<String>,
    private val error: MutableState<String?>,
    private val nombre: MutableState<String>,
    private val pin: MutableState<String>,
    private val confirmar: MutableState<String>,
    private val ocupado: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Each field clears error on change, so a shown message goes away as soon as the user
        // edits any input.
        CampoTexto(etiqueta = "Nombre del negocio", valor = negocio.value) { negocio.value = it; error.value = null }
        CampoTexto(etiqueta = "Tu nombre", valor = nombre.value) { nombre.value = it; error.value = null }
        CampoPin(etiqueta = "PIN (4 números)", valor = pin.value) { pin.value = it; error.value = null }
        CampoPin(etiqueta = "Repite el PIN", valor = confirmar.value) { confirmar.value = it; error.value = null }
        TextoError(error.value)
        BotonPrincipal("Empezar", ocupado.value) {
            ocupado.value = true
            // ocupado stays true from the press until this callback runs, and whatever the
            // callback passes replaces the current error text.
            vm.crearAdministrador(negocio.value, nombre.value, pin.value, confirmar.value) {
                error.value = it
                ocupado.value = false
            }
        }
    }
}
