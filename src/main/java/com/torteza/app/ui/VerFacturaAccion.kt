/*
 * Callable action that asks the view model to open VerFactura, passing only the invoice's id.
 */
package com.torteza.app.ui

import com.torteza.app.AppVm
import com.torteza.app.Pantalla
import com.torteza.app.datos.Factura

class VerFacturaAccion(private val vm: AppVm, private val factura: Factura) : () -> Unit {

    override fun invoke() {
        vm.ir(Pantalla.VerFactura(factura.id))
    }
}
