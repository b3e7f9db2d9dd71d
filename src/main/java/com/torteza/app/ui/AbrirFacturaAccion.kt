/*
 * Wraps a view model and an invoice as a no-argument function that, when invoked, navigates to
 * that invoice's detail screen.
 */
package com.torteza.app.ui

import com.torteza.app.AppVm
import com.torteza.app.Pantalla
import com.torteza.app.datos.Factura

internal class AbrirFacturaAccion(
    private val vm: AppVm,
    private val f: Factura,
) : () -> Unit {

    override fun invoke() {
        vm.ir(Pantalla.VerFactura(f.id))
    }
}
