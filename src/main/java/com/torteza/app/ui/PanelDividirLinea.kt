/*
 * Draws one row of the split-bill panel for a table item: the name with its optional variant, the
 * units available times the unit price, and a stepper for how many units go to the new bill. The
 * row keeps no state of its own and redraws from the total and disp it is given. Each click
 * handler passes the new target count to panelDividirPoner, along with vm, mesa and the shared
 * escogido map.
 */
package com.torteza.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torteza.app.AppVm
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa
import com.torteza.app.pesos

/** Una línea del panel de división: nombre, precio y el selector de cantidad a llevarse. */
@Composable
internal fun PanelDividirLinea(
    mesa: Mesa, escogido: MutableMap<Long, Int>, item: ItemMesa,
    disp: Int, total: Int, vm: AppVm
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) makes this column fill the free width, so the stepper stays at the right
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.nombre + (if (item.variante == null) "" else " (${item.variante})"),
                color = Colores.titulo, fontWeight = FontWeight.Bold
            )
            // Shows disp, the units available to split, rather than a fixed quantity.
            Text(
                "$disp x ${pesos(item.unitario)}", color = Colores.suave,
                fontSize = 13.sp
            )
            // Atajo "todo / quitar" (selecciona todo lo disponible o lo deselecciona)
            Text(
                if (total == disp) "Quitar" else "Todo ($disp)",
                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                    .clickable { panelDividirPoner(vm, mesa, escogido, item.id, if (total == disp) 0 else disp) }
                    .padding(horizontal = 0.dp, vertical = 4.dp),
                color = Colores.principal, fontSize = 14.sp, fontWeight = FontWeight.SemiBold
            )
        }
        // Disabled at total 0, so it never requests -1; total 2 requests 1.
        BotonRedondo("−", Colores.principal, activo = total > 0) {
            panelDividirPoner(vm, mesa, escogido, item.id, total - 1)
        }
        Text(
            "$total", modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp),
            color = Colores.titulo, fontSize = 20.sp, fontWeight = FontWeight.Bold
        )
        // Disabled once total reaches disp, so the request never exceeds what is available; with
        // disp 3 and total 2 it requests 3, and then it turns off.
        BotonRedondo("+", Colores.verdeBoton, activo = total < disp) {
            panelDividirPoner(vm, mesa, escogido, item.id, total + 1)
        }
    }
}
