/*
 * Pairs the phone with a chosen register using the entered code, then reports success or leaves an
 * error.
 */
package com.torteza.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torteza.app.AppVm
import com.torteza.app.sync.Mesero

import kotlinx.coroutines.CoroutineScope

internal class ConectarCaja(
    private val ctx: Context,
    private val caja: Mesero.Caja,
    private val vm: AppVm,
    private val codigo: MutableState<String>,
    private val error: MutableState<String?>,
    private val ocupado: MutableState<Boolean>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // A null result from emparejar means success. Otherwise it is the message to show.
        error.value = Mesero.emparejar(ctx, caja, codigo.value)
        // Busy is cleared after every attempt, whether or not it failed.
        ocupado.value = false
        if (error.value == null) {
            Avisos.ok("Conectado a ${caja.nombre}")
            vm.alEmparejar()
        }
    }
}
