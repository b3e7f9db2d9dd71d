/*
 * Shows a missing Bluetooth permission warning with two ways out. One is a runtime request through
 * the caller's launcher, whose result goes back to the caller. The other opens the system app
 * details settings page.
 */
package com.torteza.app.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun ColumnScope.PantallaImpresorasPermisoContenido(pedirPermiso: ManagedActivityResultLauncher<String, Boolean>, ctx: Context) {
    Text("⚠️ Falta el permiso de Bluetooth", fontWeight = FontWeight.Bold, color = Colores.rojo)
    TextoSuave("En Android aparece como \"Dispositivos cercanos\". Sin él no se puede imprimir.")
    // BLUETOOTH_CONNECT exists only from API level S (Android 12) onward, so on older versions
    // this tap does nothing.
    BotonPrincipal("Dar permiso", onClick = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pedirPermiso.launch(Manifest.permission.BLUETOOTH_CONNECT)
    })
    // The "package:" URI opens the settings page for this app, letting the user grant the
    // permission by hand.
    BotonBorde("Abrir permisos de la app", onClick = {
        ctx.startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${ctx.packageName}"),
            ),
        )
    })
}
