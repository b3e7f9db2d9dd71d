/*
 * Draws a bottom navigation bar and reports whether the soft keyboard is showing. BarraNavegacion
 * reads the current section from the view model and builds the list of destinations, adding Cierre
 * only when vm.puedeCobrar() is true. It renders each entry through Destino, and a tap calls
 * vm.irASeccion. tecladoAbierto attaches a layout listener to the hosting view and exposes
 * keyboard visibility as Compose state.
 */
package com.torteza.app.ui

import android.view.ViewTreeObserver
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.torteza.app.AppVm
import com.torteza.app.Seccion

@Composable
fun BarraNavegacion(vm: AppVm) {
    // A destination is highlighted only when it equals this value; if the current section is not
    // in the list (for example CIERRE when cobrar is not allowed), nothing is highlighted.
    val sec = vm.seccionActual()
    Column(
        Modifier.fillMaxWidth().background(Colores.tarjeta),
    ) {
        // Draws a 1dp divider across the top edge of the bar.
        Box(Modifier.fillMaxWidth().height(1.dp).background(Colores.borde))
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Cierre sólo aparece para quien puede cobrar
            listOfNotNull(
                Triple(Seccion.INICIO, Iconos.inicio, "Inicio"),
                Triple(Seccion.MESAS, Iconos.mesas, "Mesas"),
                Triple(Seccion.PEDIDOS, Iconos.pedido, "Pedidos"),
                if (vm.puedeCobrar()) Triple(Seccion.CIERRE, Iconos.cierre, "Cierre") else null,
            ).forEach { (s, ic, tx) ->
                val on = sec == s
                // weight(1f) gives each entry an equal share of the row: thirds with three
                // destinations, quarters with four.
                Destino(
                    ic, tx, on, modifier = Modifier.weight(1f),
                    onClick = { vm.irASeccion(s) }
                )
            }
        }
    }
}

@Composable
private fun Destino(
    icono: ImageVector,
    texto: String,
    seleccionado: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The icon and the label share one tint, so both change together on selection.
    val color = if (seleccionado) Colores.principal else Colores.suave
    Column(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The indicator pill is 26dp tall with a 13dp corner radius (half its height), so its ends
        // are fully round; it is transparent when not selected.
        Box(
            Modifier
                .width(52.dp)
                .height(26.dp)
                .background(if (seleccionado) Colores.principal.copy(alpha = 0.12f) else Color.Transparent, RoundedCornerShape(13.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The label text is also used as the icon's accessibility description.
            Icon(icono, texto, tint = color, modifier = Modifier.size(20.dp))
        }
        Text(
            texto, color = color, fontSize = 11.sp,
            fontWeight = if (seleccionado) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

// Indica si el teclado (IME) está visible según los insets de la ventana raíz,
// reevaluado en cada cambio de layout de la vista.
@Composable
fun tecladoAbierto(): Boolean {
    val view = LocalView.current
    // remember keeps the flag across recompositions; it stays false until the first layout pass
    // runs the listener.
    val abierto = remember { mutableStateOf(false) }
    // Keyed on the view, so if the view changes the old listener is removed and a new one is
    // attached.
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // If the root insets are null, the comparison with true gives false, so the keyboard
            // counts as closed.
            abierto.value = ViewCompat.getRootWindowInsets(view)
                ?.isVisible(WindowInsetsCompat.Type.ime()) == true
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // The listener is removed on dispose so it does not keep running after this composable
        // leaves the composition.
        onDispose { view.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }
    return abierto.value
}
