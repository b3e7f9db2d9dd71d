/*
 * Shows a card confirming that an invoice was charged, adding the change owed when cash was given.
 */
package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.torteza.app.datos.Factura
import com.torteza.app.pesos
import kotlin.math.max

/** Tarjeta de factura cobrada, con las vueltas cuando se pagó en efectivo. */
internal class FacturaCobradaItem(private val factura: Factura) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        Tarjeta {
            Text("✅ Cobrada", color = Colores.verde, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // Change is pagaCon minus efectivo, floored at zero by max, so pagaCon 50000 with
            // efectivo 42000 shows 8000, and underpayment shows 0.
            if (factura.pagaCon > 0 && factura.efectivo > 0) Text("Vueltas: ${pesos(max(0L, factura.pagaCon - factura.efectivo))}", color = Colores.titulo, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
    }
}
