/*
 * Renames account c to ren.second, through caja outside waiter mode and otherwise through Mesero
 * with the current user's id, then clears renombrando.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.CuentaPendiente
import com.torteza.app.sync.Mesero

suspend fun renombrarCuentaDividir(
    vm: AppVm,
    ctxDividir: Context,
    c: CuentaPendiente,
    ren: Pair<Long, String>,
    caja: Caja,
    renombrando: MutableState<Pair<Long, String>?>,
) {
    if (!vm.modoMesero) {
        caja.renombrarCuenta(c.id, ren.second)
    } else {
        // Any non-null result is shown through Avisos.error, and renombrando is still cleared
        // afterwards.
        Mesero.renombrarCuenta(ctxDividir, c.id, ren.second, vm.usuario?.id)?.let { Avisos.error(it) }
    }
    renombrando.value = null
}
