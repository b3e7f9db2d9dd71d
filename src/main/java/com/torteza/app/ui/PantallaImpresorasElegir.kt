/*
 * Shows the paired Bluetooth devices passed in as opciones so the user can pick one as the
 * printer. Tapping a device saves its address through ConfigImpresoras.usarSolo, closes the
 * chooser by clearing eligiendo, and bumps the shared version counter so composables that read it
 * recompose. Cancel only closes the chooser.
 */
package com.torteza.app.ui

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torteza.app.impresion.ConfigImpresoras
import com.torteza.app.impresion.ImpresoraBluetooth

@Composable
internal fun ColumnScope.PantallaImpresorasElegir(
    ctx: Context,
    opciones: List<BluetoothDevice>,
    eligiendo: MutableState<Boolean>,
    version: MutableIntState,
) {
        Text("Elige la impresora", fontWeight = FontWeight.Bold, color = Colores.titulo)
        // An empty list shows only this hint, but the Cancel button below is still drawn, so the
        // user can always leave the chooser.
        if (opciones.isEmpty()) {
            TextoSuave("No hay más dispositivos emparejados. Emparéjala en los ajustes de Bluetooth y vuelve.")
        }
        opciones.forEach { d ->
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                    .clickable {
                        // The address is saved before the chooser closes, so whatever the caller
                        // shows next already sees the new printer.
                        ConfigImpresoras.usarSolo(ctx, d.address)
                        eligiendo.value = false
                        // Cancel leaves version unchanged because nothing was saved.
                        version.intValue = version.intValue + 1
                    }
            ) {
                Text(ImpresoraBluetooth.nombre(d), fontWeight = FontWeight.Bold,
                    color = Colores.texto)
                Text(d.address, fontSize = 12.sp, color = Colores.suave)
            }
        }
        TextButton(onClick = { eligiendo.value = false }) {
            Text("Cancelar", color = Colores.suave)
        }
}
