package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Contenido de PantallaMeseros (caja).
internal class PantallaMeserosContenido(private val direccion: String?) {
    @Composable operator fun ColumnScope.invoke() {
        Text("Esta es la caja (celular principal)", color = Colores.titulo, fontWeight = FontWeight.Bold)
        TextoSuave("Los celulares de mesero se conectan a este por el wifi del local (no hace falta internet) y ven las mismas mesas en vivo.")
        // With no address, the text asks the user to join a wifi network, because waiters reach
        // this phone over the local network only.
        Text(
            if (direccion != null) "\uD83D\uDCF6 En el wifi: $direccion"
            else "\u26A0 Conecta este celular a un wifi (el del local o la zona wifi de este mismo celular).",
            color = if (direccion != null) Colores.verde else Colores.naranja, fontWeight = FontWeight.SemiBold,
        )
    }
}
