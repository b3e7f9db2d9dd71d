/*
 * Compares invoices by fecha with the arguments swapped, reversing the natural order.
 */
package com.torteza.app.ui

import com.torteza.app.datos.Factura

// Newest invoices first.
class FacturaPorFechaDesc : Comparator<Factura> {

    override fun compare(a: Factura, b: Factura): Int {
        return compareValues(b.fecha, a.fecha)
    }
}
