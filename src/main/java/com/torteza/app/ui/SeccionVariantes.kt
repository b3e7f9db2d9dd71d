/*
 * Shows the product's variants as tappable rows with dividers between them, plus a button to add
 * one. Neither action changes the list; both only set editandoVar to a pair of index and variant,
 * where a null index means a new variant.
 */
package com.torteza.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torteza.app.pesos

@Composable
internal fun ColumnScope.SeccionVariantes(variantes: SnapshotStateList<VarianteEdicion>,
                                 editandoVar: MutableState<Pair<Int?, VarianteEdicion>?>,
                                 precio: MutableState<Long>) {
    Text("Variantes", color = Colores.texto, fontWeight = FontWeight.Bold)
    TextoSuave("Tamaños o sabores con su propio precio (Grande, Pollo…). Al pedir, se elige una.")
    variantes.forEachIndexed { i, vr ->
        if (i > 0) HorizontalDivider(color = Colores.borde)
        Row(Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable { editandoVar.value = i to vr }
            .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the name take the spare width, pushing price and arrow to the right
            // edge.
            Text(vr.nombre, Modifier.weight(1f), color = Colores.titulo,
                fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(pesos(vr.precio), color = Colores.texto,
                fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("  ›", color = Colores.suave, fontSize = 20.sp)
        }
    }
    BotonBorde("＋  Agregar variante", onClick = {
        editandoVar.value = null to VarianteEdicion("", precio.value)
    })
}
