/*
 * Deletes a pending account from the split panel, through caja outside waiter mode and otherwise
 * through Mesero with the current user's id, then clears the shared eliminar state.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.CuentaPendiente
import com.torteza.app.sync.Mesero

suspend fun eliminarCuentaDividir(
    vm: AppVm,
    ctxDividir: Context,
    c: CuentaPendiente,
    caja: Caja,
    eliminar: MutableState<Long?>,
) {
    if (!vm.modoMesero) {
        caja.eliminarCuenta(c.id)
    } else {
        // Any non-null result is shown through Avisos.error, and eliminar is still cleared
        // afterwards.
        Mesero.eliminarCuenta(ctxDividir, c.id, vm.usuario?.id)?.let { Avisos.error(it) }
    }
    eliminar.value = null
}
