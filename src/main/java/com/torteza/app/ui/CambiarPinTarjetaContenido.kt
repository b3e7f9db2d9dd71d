/*
 * Renders the PIN form over state owned by the caller and submits both entries to vm.cambiarPin.
 */
package com.torteza.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torteza.app.AppVm

@Composable
internal fun CambiarPinTarjeta(vm: AppVm, nuevo: MutableState<String>, error: MutableState<String?>,
                               confirmar: MutableState<String>, ocupado: MutableState<Boolean>) {
    // Editing either field clears any error that is shown.
    CampoPin("PIN nuevo (4 números)", nuevo.value) { nuevo.value = it; error.value = null }
    CampoPin("Repite el PIN", confirmar.value) { confirmar.value = it; error.value = null }
    TextoError(error.value)
    BotonPrincipal("Guardar PIN", ocupado.value) {
        // ocupado is set before the call and reset only in its callback, which also stores the
        // returned message in error.
        ocupado.value = true
        vm.cambiarPin(nuevo.value, confirmar.value) { msg -> error.value = msg; ocupado.value = false }
    }
}
