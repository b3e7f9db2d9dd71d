package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.torteza.app.DocListo
import com.torteza.app.Envio

/**
 * Cuerpo de la tarjeta de un envio: hora, unidades, categorias y un
 * resumen de los productos enviados.
 */
@Composable
internal fun ColumnScope.EnvioCuerpoTarjeta(d: DocListo, e: Envio) {
    // Cabecera: hora + nº de productos + flecha
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weight of 1f gives the time all the width left over, so the product count stays
        // pinned to the right edge however long the time text is.
        Text(
            "\uD83D\uDDA8 ${Envio.horaCorta(e.hora)}",
            color = Colores.titulo,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.weight(1f)
        )
        // Only exactly 1 takes the singular, so 0 reads "0 productos" and 1 reads "1 producto".
        Text(
            "${e.unidades} ${if (e.unidades == 1) "producto" else "productos"} ›",
            color = Colores.principal,
            fontWeight = FontWeight.SemiBold
        )
    }
    // Categorias presentes en este envio (solo si el documento tiene mas de una)
    if (d.categorias.size > 1) {
        // The check uses the document's categories, not this envio's, so an envio with one
        // category still shows it when the document has several.
        Text(
            e.categorias.joinToString(" · "),
            color = Colores.suave, fontSize = 13.sp
        )
    }
    // Resumen compacto en una linea: cantidad, nombre y variante de cada item
    Text(
        e.items.joinToString(", ") {
            "${it.cantidad} ${it.nombre}${it.variante?.let { v -> " ($v)" } ?: ""}"
        },
        color = Colores.texto, fontSize = 14.sp
    )
}
