/*
 * Shows a warning line and a main button that, when tapped, starts the phone's Bluetooth settings
 * screen through the held context.
 */
package com.torteza.app.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Aviso naranja con botón que abre los ajustes de Bluetooth del celular.
internal class PantallasConfigBluetoothApagado(private val ctx: Context) {
    /**
     * Extension on ColumnScope, so the text and button stack inside the caller's Column.
     */
    @Composable
    fun ColumnScope.invoke() {
        Text("\u26A0\uFE0F El Bluetooth est\u00e1 apagado", color = Colores.naranja, fontWeight = FontWeight.Bold)
        BotonPrincipal("Prender Bluetooth") {
            ctx.startActivity(Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS))
        }
    }
}
