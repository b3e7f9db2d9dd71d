package com.torteza.app

import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa
import com.torteza.app.datos.Movimiento
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Bitácora de movimientos. Arma el texto de lo que pasó con cada cuenta; no toca
 * la base ni llama las impresoras.
 */
object Bitacora {

    /** Las cinco acciones que se anotan. */
    const val AGREGO = "agrego"
    const val MODIFICO = "modifico"
    const val ELIMINO = "elimino"
    const val REABRIO = "reabrio"
    const val TRASLADO = "traslado"

    val ACCIONES = listOf(AGREGO, MODIFICO, ELIMINO, REABRIO, TRASLADO)

    /** Texto para mostrar de una acción; una que no está en la lista sale con la primera letra en mayúscula. */
    fun etiqueta(accion: String) = when (accion) {
        AGREGO -> "Agregó"
        MODIFICO -> "Modificó"
        ELIMINO -> "Eliminó"
        REABRIO -> "Reabrió factura"
        TRASLADO -> "Trasladó"
        else -> accion.replaceFirstChar { it.uppercase() }
    }

    /** Cómo se llama la cuenta a la que se le mueve algo. */
    fun cuenta(m: Mesa) = when {
        // Checked before temporal, so an order that is also temporary keeps its plain name.
        m.pedido -> m.nombre
        m.temporal -> "Cliente ${m.nombre}"
        else -> m.nombre
    }

    /**
     * Qué cambió entre lo que había y lo que quedó. Solo entran cantidad, nota y
     * descuento. Si no hubo cambio en esos campos devuelve null.
     */
    fun cambios(antes: ItemMesa, despues: ItemMesa): String? {
        val partes = listOf(
            if (antes.cantidad != despues.cantidad) "Cantidad ${antes.cantidad} → ${despues.cantidad}" else null,
            if ((antes.nota ?: "") != (despues.nota ?: "")) "Nota: ${despues.nota ?: "(sin nota)"}" else null,
            if (antes.descuento != despues.descuento) "Descuento ${pesos(antes.descuento)} → ${pesos(despues.descuento)}" else null
        )
        // With no differences the joined text is empty, and takeIf turns that into null.
        return partes.filterNotNull().joinToString(" · ").takeIf { it.isNotBlank() }
    }

    /**
     * CSV de los movimientos: separador punto y coma, BOM UTF-8 al inicio y cada
     * campo entre comillas.
     */
    fun csv(movimientos: List<Movimiento>): String {
        // The pattern is fixed and uses Locale.US, so digits and layout do not change with the
        // device locale; times use the device time zone.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        val filas = listOf(listOf("Fecha", "Usuario", "Cuenta", "Acción", "Producto", "Cantidad", "Detalle")) +
            movimientos.map { m ->
                listOf(
                    fmt.format(Date(m.fecha)), m.usuario, m.cuenta, etiqueta(m.accion),
                    m.producto, m.cantidad, m.detalle
                )
            }
        // The BOM lets spreadsheet programs detect UTF-8, so accented labels like "Acción" read
        // correctly; lines end in CRLF as CSV expects.
        return "\uFEFF" + filas.joinToString("\r\n") { fila -> fila.joinToString(";") { csvCampo(it) } }
    }

    /**
     * Inner quotes are doubled and every field is quoted, so semicolons, quotes and line breaks
     * inside a field stay in one cell; null becomes an empty field.
     */
    private fun csvCampo(o: Any?) = "\"" + (o?.toString() ?: "").replace("\"", "\"\"") + "\""
}
