package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torteza.app.Ajustes

// Papel de la impresora: 58 u 80 mm.
internal class PantallasConfigPapelImpresora(
    private val ctx: Context,
    private val version: MutableIntState,
) {
    @Composable
    fun ColumnScope.invoke() {
        val conf = Ajustes.leer(ctx)
        Text("Papel de esta impresora", color = Colores.titulo, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            listOf(58 to "58 mm\n(pequeña)", 80 to "80 mm\n(grande)").forEach { (mm, lbl) ->
                val sel = conf.anchoPapel == mm
                OpcionGrande(lbl, sel, Colores.principal, Modifier.weight(1f)) {
                    // Settings are read again before copying so other fields saved meanwhile
                    // are kept. Bumping version forces a recomposition, since conf is not
                    // observable state.
                    Ajustes.guardar(ctx, Ajustes.leer(ctx).copy(anchoPapel = mm)); version.intValue = version.intValue + 1 }
            }
        }
    }
}
