/*
 * Renders the body of an invoice detail inside a column: a cancellation banner when the invoice is
 * cancelled, a header with table, date and user, one row per detail line, then totals and how the
 * amount was paid. The item rows come from Documentos.lineasDeDetalle applied to what
 * pantallaVerFacturaDetalle derives from the shared detalle state, while every other value is read
 * directly from the Factura.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torteza.app.datos.DetalleFactura
import com.torteza.app.datos.Factura
import com.torteza.app.impresion.Documentos
import com.torteza.app.pesos
import java.text.SimpleDateFormat
import java.util.Date

/** Detalle de la factura: estado de anulación, cabecera, líneas y totales por forma de pago. */
internal class DetallesFacturaCuerpo(private val factura: Factura, private val detalle: MutableState<List<DetalleFactura>?>) {
    @Composable operator fun invoke(scope: ColumnScope) {
        if (factura.anulada) {
            // The reopened label is only reachable for a cancelled invoice, since reabierta is
            // checked inside the anulada branch.
            Text(if (factura.reabierta) "ANULADA · REABIERTA" else "ANULADA", color = Colores.rojo, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            factura.motivoAnulacion?.let { Text("Motivo: $it", color = Colores.texto, fontSize = 14.sp) }
        }
        // fecha is passed to Date as epoch milliseconds and shown on a 12-hour clock with an AM/PM
        // marker, formatted with the es locale.
        Text("${factura.mesa} · ${SimpleDateFormat("dd/MM/yyyy hh:mm a", es).format(Date(factura.fecha))}", color = Colores.suave)
        Text("Atendió: ${factura.usuario}", color = Colores.suave, fontSize = 13.sp)
        for (l in Documentos.lineasDeDetalle(pantallaVerFacturaDetalle(detalle))) {
            // Quantity takes a fixed 30 dp column, the name fills the remaining width through
            // weight, and the line total sits at the right edge.
            Row(verticalAlignment = Alignment.Top) {
                Text("${l.cantidad}", color = Colores.principal, fontWeight = FontWeight.Bold, modifier = Modifier.width(30.dp))
                Text(l.nombre, color = Colores.texto, modifier = Modifier.weight(1f))
                Text(pesos(l.total), color = Colores.texto)
            }
        }
        FilaValor("Subtotal", pesos(factura.subtotal))
        // The percentage is printed as stored in propinaPct, not recomputed from propina and
        // subtotal.
        if (factura.propina > 0) FilaValor("Propina ${factura.propinaPct}%", pesos(factura.propina))
        FilaValor("TOTAL", pesos(factura.total), total = true)
        // Each payment row appears only when its amount is positive, so a split payment shows both
        // cash and transfer.
        if (factura.efectivo > 0) FilaValor("Efectivo", pesos(factura.efectivo))
        // The account is appended in parentheses only when cuentaTransferencia is non-null,
        // otherwise the label is plain Transferencia.
        if (factura.transferencia > 0) FilaValor("Transferencia${factura.cuentaTransferencia?.let { " ($it)" } ?: ""}", pesos(factura.transferencia))
    }
}
