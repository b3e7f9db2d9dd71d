/*
 * Settings block for how the business name prints, with a button that sends a sample header to the
 * printer. Choosing a font stores it in d and bumps eleccionLetra. imprimirPrueba builds a Ticket
 * from the current d and logo and passes it to Impresion.enviar.
 */
package com.torteza.app.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.torteza.app.Ajustes
import com.torteza.app.impresion.Impresion
import com.torteza.app.impresion.Ticket

@Composable
fun ColumnScope.PruebaLetraNombre(
        ctx: Context,
        d: MutableState<Ajustes.Datos>,
        eleccionLetra: MutableIntState,
        logo: MutableState<Bitmap?>,
) {
    Text("Letra del nombre", color = Colores.titulo, fontWeight = FontWeight.Bold)
        TextoSuave(
            "Cómo sale el nombre del negocio en las prefacturas, facturas y el cierre. " +
                "Con una letra especial se imprime como imagen."
        )
        // Incrementing the counter changes eleccionLetra on every pick, even when the same font is
        // chosen again.
        SelectorLetra(d.value) { d.value = d.value.copy(fuenteNombre = it); eleccionLetra.intValue += 1 }
        // The uppercase toggle only appears once a special font name is set.
        if (d.value.fuenteNombre.isNotBlank()) {
            FilaInterruptor(
                "Nombre en mayúsculas", "VILLA LUPE en vez de Villa Lupe",
                d.value.nombreMayusculas
            ) { d.value = d.value.copy(nombreMayusculas = it) }
        }
        BotonBorde("🖨  Imprimir prueba del encabezado") { imprimirPrueba(ctx, d, logo) }
}

/** Imprime una prueba del encabezado: logo, nombre del negocio (como imagen si
 *  tiene letra especial, si no en texto) y dirección.                           */
private fun imprimirPrueba(ctx: Context, d: MutableState<Ajustes.Datos>,
                           logo: MutableState<Bitmap?>) {
    // The ticket uses the configured column count and accent setting and opens with a line.
    val t = Ticket(d.value.columnas, d.value.tildesTicket).linea()
    logo.value?.let {
        // When a logo exists it prints first, followed by a line and a 24-unit feed.
        t.imagen(it).linea().avance(24) }
    val nombreImg = Ajustes.nombreImagen(ctx, d.value)
    // A null nombreImg means no image could be produced, so the name falls back to plain centred
    // text.
    if (nombreImg != null) {
        t.imagen(nombreImg, 1f, 400)
    } else {
        val n = d.value.negocio
        // A blank business name prints as "MI COMANDA".
        val nombre = if (n.isBlank()) "Mi Comanda" else n
        t.centrado(nombre.uppercase(), true, true)
    }
    t.centrado(d.value.direccion).linea().centrado("Prueba de la letra del nombre")
    // The finished ticket is sent to the "general" target titled "Prueba de letra".
    Impresion.enviar(ctx, "general", "Prueba de letra", t.fin())
}
