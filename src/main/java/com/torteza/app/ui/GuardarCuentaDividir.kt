package com.torteza.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState

import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.Mesa
import com.torteza.app.sync.Mesero

/** Guarda la cuenta con lo escogido (vía Mesero en modo mesero, si no en la caja) y limpia la selección si salió bien. */
internal suspend fun guardarCuentaDividir(
    vm: AppVm, ctxDividir: Context, mesa: Mesa, nom: String,
    escogido: MutableMap<Long, Int>, caja: Caja, error: MutableState<String?>,
    guardando: MutableState<Boolean>, nombrando: MutableState<String?>
) {
    // A null result means success. Any non-null string is the message to show.
    error.value = if (vm.modoMesero) Mesero.guardarCuenta(ctxDividir, mesa.id, nom, escogido, vm.usuario?.id)
    else caja.guardarCuenta(mesa.id, nom, escogido)
    // Cleared before the check so the saving state ends whether the save worked or failed.
    guardando.value = false
    if (error.value == null) {
        // The choices are dropped only on success, so a failed save keeps them for a retry.
        vm.escogidos.remove(mesa.id)
        // nombrando is cleared only after a successful save, which ends the naming step.
        nombrando.value = null
        // The success notice is shown only here. Failures show through error instead.
        Avisos.ok("Cuenta guardada")
    }
}
