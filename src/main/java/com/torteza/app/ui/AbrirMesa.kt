/*
 * A no-argument callback that, when invoked, sends the view model to the screen for this table's
 * id.
 */
package com.torteza.app.ui

import com.torteza.app.AppVm
import com.torteza.app.Pantalla
import com.torteza.app.datos.Mesa

internal class AbrirMesa(private val vm: AppVm, private val mesa: Mesa) : Function0<Unit> {
    override fun invoke() {
        vm.ir(Pantalla.Mesa(mesa.id))
    }
}
