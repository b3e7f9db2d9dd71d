/*
 * Draws one user's closing summary inside a card column from a list of invoices: a header with the
 * invoice count and grand total, then cash, transfer, per-account transfer subtotals and tips.
 * Each figure is summed in its own pass over the list. The shared state usuarioAbierto controls
 * expansion; this class only reads it. When it equals this user, the invoices are listed, each row
 * opening its invoice through a remembered AbrirFacturaAccion. Otherwise a hint is shown instead.
 */
package com.torteza.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torteza.app.AppVm
import com.torteza.app.datos.Factura
import com.torteza.app.pesos

import java.text.SimpleDateFormat
import java.util.Date

internal class ContenidoCierreTarjeta(
    private val fs: List<Factura>,
    private val usuario: String,
    private val usuarioAbierto: MutableState<String?>,
    private val vm: AppVm,
) {

    @Composable
    operator fun invoke(tarjeta: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The singular label is used only for exactly one invoice, so an empty list reads "0
            // facturas".
            val etiqueta = if (fs.size == 1) "factura" else "facturas"

            Text(
                text = "$usuario · ${fs.size} $etiqueta",
                modifier = Modifier.weight(1.0f),
                color = Colores.titulo,
                fontWeight = FontWeight.Bold,
            )

            // Totals accumulate in Long, so an empty list yields 0.
            var totalGeneral = 0L
            for (factura in fs) {
                totalGeneral += factura.total
            }
            Text(
                text = pesos(totalGeneral),
                color = Colores.texto,
                fontWeight = FontWeight.Bold,
            )
        }

        // Cash is summed on its own; for example, efectivo values 20000 and 5000 give 25000.
        var totalEfectivo = 0L
        for (factura in fs) {
            totalEfectivo += factura.efectivo
        }
        FilaValor("💵 Efectivo (debe tener)", pesos(totalEfectivo), true)

        var totalTransferencia = 0L
        for (factura in fs) {
            totalTransferencia += factura.transferencia
        }
        FilaValor("📱 Transferencia", pesos(totalTransferencia))

        // Transfer subtotals per destination account
        val filtered = mutableListOf<Factura>()
        // Only invoices with a positive transfer and a non-blank account are kept, so a transfer
        // with no account counts toward the transfer line above but appears in no subtotal.
        for (element in fs) {
            if (element.transferencia > 0L) {
                if (!element.cuentaTransferencia.isNullOrBlank()) filtered.add(element)
            }
        }
        // LinkedHashMap lists accounts in the order they first appear in fs; the non-null
        // assertion relies on the filter having dropped null or blank accounts.
        val grouped = LinkedHashMap<String, MutableList<Factura>>()
        for (element in filtered) {
            grouped.getOrPut(element.cuentaTransferencia!!) { mutableListOf() }.add(element)
        }
        for (entry in grouped) {
            val cuenta = entry.key
            val groupList = entry.value
            // For example, account A with transfers 10000 and 5000 shows 15000 on one line.
            var totalCuenta = 0L
            for (factura in groupList) {
                totalCuenta += factura.transferencia
            }
            FilaValor("     $cuenta", pesos(totalCuenta))
        }

        var totalPropinas = 0L
        for (factura in fs) {
            totalPropinas += factura.propina
        }
        FilaValor("Propinas", pesos(totalPropinas))

        // Details expand only when the shared state names this user, so opening another user
        // collapses this one.
        if (usuarioAbierto.value == usuario) {
            // Newest first by fecha; sortedWith is stable, so equal times keep their list order.
            val sortedList = fs.sortedWith(compareByDescending { it.fecha })

            for (item in sortedList) {
                // Keyed on vm and item so the same action object is reused across recompositions
                // and rebuilt only when either changes.
                val abrir = remember(vm, item) { AbrirFacturaAccion(vm, item) }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = abrir)
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1.0f)) {
                        Text(
                            text = "${item.codigo} · ${item.mesa}",
                            color = Colores.principal,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // fecha is read as epoch milliseconds and shown as 12-hour time with an
                        // AM/PM marker in the es locale.
                        val timeLabel = SimpleDateFormat("hh:mm a", es).format(Date(item.fecha))
                        Text(
                            text = "$timeLabel · ${item.medioPago}",
                            color = Colores.suave,
                            fontSize = 13.sp,
                        )
                    }
                    Text(
                        text = pesos(item.total),
                        color = Colores.texto,
                    )
                }
            }
        } else {
            // Shown whenever this user is not the expanded one.
            TextoSuave("Toca para ver sus facturas")
        }
    }
}
