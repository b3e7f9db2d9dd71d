package com.torteza.app.impresion

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * Dibuja el nombre del local como imagen para entregárselo a la impresora,
 * con la fuente elegida.
 */
object NombreImagen {

    /** Tamaño máximo del texto en una línea. */
    private const val ALTO_MAX = 110f

    /**
     * Si el nombre en una línea queda por debajo de este tamaño, se parte en
     * dos líneas (cuando tiene espacios).
     */
    private const val ALTO_MIN_UNA_LINEA = 52f

    /**
     * @param mayusculas escribe en mayúsculas y con más separación entre letras.
     */
    fun crear(
        ctx: Context,
        nombre: String,
        fuente: Fuentes.Fuente,
        anchoPapelMm: Int,
        mayusculas: Boolean = false,
    ): Bitmap {
        // 576 dots for 80 mm paper and 384 for anything narrower; a 58 mm roll gets 384.
        val ancho = if (anchoPapelMm >= 80) 576 else 384
        // The text uses 92% of the width: 576 × 0.92 ≈ 530 dots.
        val margen = 0.92f

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Fuentes.typeface(ctx, fuente)
            color = Color.BLACK
            textAlign = Paint.Align.CENTER
            if (mayusculas) letterSpacing = 0.08f
        }

        // A blank name falls back to "Mi Comanda" so the bitmap is never empty.
        val texto = nombre.trim().ifBlank { "Mi Comanda" }
            .let { if (mayusculas) it.uppercase() else it }
        var lineas = listOf(texto)
        var tamano = tamanoQueCabe(paint, lineas, ancho * margen, ALTO_MAX)

        // Si en una línea no cabe a un tamaño legible, dos líneas lo dejan
        // más grande. Solo si el texto tiene con qué partirse.
        if (tamano < ALTO_MIN_UNA_LINEA && texto.contains(' ')) {
            lineas = enDosLineas(paint, texto)
            tamano = tamanoQueCabe(paint, lineas, ancho * margen, ALTO_MAX * 0.8f)
        }

        paint.textSize = tamano
        val fm = paint.fontMetrics
        val altoLinea = fm.descent - fm.ascent
        // 15% of the text size is padding above and below, e.g. 16 at size 110.
        val relleno = (tamano * 0.15f).toInt()
        val alto = (altoLinea * lineas.size).toInt() + relleno * 2

        val bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        lineas.forEachIndexed { i, linea ->
            val y = relleno - fm.ascent + altoLinea * i
            canvas.drawText(linea, ancho / 2f, y, paint)
        }
        return bitmap
    }

    /** El tamaño mayor (hasta [maximo]) que hace que la línea más larga entre justa. */
    private fun tamanoQueCabe(paint: Paint, lineas: List<String>, ancho: Float, maximo: Float): Float {
        // Width is measured at size 100 and scaled linearly: a line 800 wide at 100 gets 530 × 100
        // / 800 ≈ 66.
        paint.textSize = 100f
        // The floor of 1 avoids dividing by zero on an empty line.
        val anchoMax = lineas.maxOf { paint.measureText(it) }.coerceAtLeast(1f)
        return (ancho * 100f / anchoMax).coerceAtMost(maximo)
    }

    /** Parte el nombre por el espacio que deja la línea más ancha lo más corta posible. */
    private fun enDosLineas(paint: Paint, texto: String): List<String> {
        val palabras = texto.split(Regex("\\s+"))
        paint.textSize = 100f
        // Every split point between words is tried, and the one with the narrower wider half is
        // kept.
        return (1 until palabras.size)
            .map { i -> listOf(palabras.take(i).joinToString(" "), palabras.drop(i).joinToString(" ")) }
            .minBy { l -> maxOf(paint.measureText(l[0]), paint.measureText(l[1])) }
    }
}
