/*
 * Sums the valid invoices into the day total, sales, tips, cash and transfer, then splits
 * transfers by account; the annulled count is all invoices minus valid ones.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.torteza.app.datos.Factura
import com.torteza.app.pesos

/** Desglose de la tarjeta 'Total del dia'. */
@Composable
internal fun ColumnScope.PantallaCierreTotalDiaTarjeta(validas: List<Factura>, facturas: List<Factura>) {
    Text("Total del día", color = Colores.suave)
    Text(pesos(validas.sumOf { it.total }), color = Colores.verde, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
    FilaValor("Facturas", "${validas.size}")
    // Shown only when some invoices are excluded: 12 invoices with 10 valid show Anuladas 2.
    if (facturas.size > validas.size) FilaValor("Anuladas", "${facturas.size - validas.size}")
    FilaValor("Ventas", pesos(validas.sumOf { it.subtotal }))
    FilaValor("Propinas", pesos(validas.sumOf { it.propina }))
    FilaValor("💵 Efectivo", pesos(validas.sumOf { it.efectivo }))
    // Transfers with no account assigned count in this sum but get no per-account row below, so
    // those rows may add up to less.
    FilaValor("📱 Transferencia", pesos(validas.sumOf { it.transferencia }))
    // Transferencias agrupadas por cuenta (los cobros con cuenta asignada).
    validas.filter { it.transferencia > 0 && !it.cuentaTransferencia.isNullOrBlank() }
        .groupBy { it.cuentaTransferencia!! }
        .forEach { (cuenta, lista) -> FilaValor("     $cuenta", pesos(lista.sumOf { it.transferencia })) }
}
