/*
 * Builds a preview of an ESC/POS byte stream. leer walks the bytes once, tracking alignment, bold,
 * size multipliers and line spacing, and turns them into rows: text lines made of styled spans,
 * raster images, and blank feed. dibujar sums the row heights, adds a 16-point margin above and
 * below, and cuts the total into bitmap pages at most ALTO_PAGINA points tall, each scaled by
 * escala. For every page it walks all rows with a running y and passes the rows that overlap the
 * page to pintar. decodificador turns bytes from 0x80 up into characters through the Ticket code
 * page tables.
 */
package com.torteza.app.impresion

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

/**
 * Vista previa del ticket: interpreta los bytes ESC/POS y los dibuja
 * en bitmaps.
 */
object VistaTicket {

    /**
     * These sizes are in points before escala is applied. A size-1 line advances INTERLINEA points
     * by default.
     */
    private const val LETRA_ANCHO = 12 // px por columna a escala 1
    private const val LETRA_ALTO = 24
    private const val INTERLINEA = 30
    /** Los bitmaps se parten en páginas de, como mucho, este alto. */
    private const val ALTO_PAGINA = 1600

    /**
     * alto is the height in points that the row takes on paper. dibujar adds these heights to get
     * the page height, and pintar receives the row's top y. For Imagen, one raster row is one
     * point.
     */
    private sealed class Fila(val alto: Int) {
        class Texto(val tramos: List<Tramo>, val alineacion: Int, alto: Int) : Fila(alto)
        class Imagen(val bytesFila: Int, val filas: Int, val datos: ByteArray) : Fila(filas)
        class Aire(puntos: Int) : Fila(puntos)
    }

    /**
     * ancho and alto are the GS ! multipliers, from 1 to 16.
     */
    private class Tramo(val texto: String, val negrita: Boolean, val ancho: Int, val alto: Int)

    /** Devuelve el ticket ya renderizado, partido en páginas. */
    fun dibujar(
        bytes: ByteArray,
        columnas: Int,
        tildes: Ticket.Tildes,
        escala: Int = 2,
    ): List<Bitmap> {
        /**
         * At 12 points per column, 576 fits 48 columns and 384 fits 32.
         */
        val papel = if (columnas >= 48) 576 else 384
        val filas = leer(bytes, tildes)
        /**
         * A 16-point margin is also added on each side horizontally. For example, papel 384 at
         * escala 2 gives a bitmap 832 px wide.
         */
        val altoTotal = 16 + filas.sumOf { it.alto } + 16
        val anchoBitmap = (papel + 32) * escala

        val letra = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.MONOSPACE
            color = Color.BLACK
            textSize = LETRA_ALTO * 0.92f
            // Stretches the monospace font so an "M" measures exactly LETRA_ANCHO. This keeps the
            // glyphs in line with the widths that pintar computes from the character count.
            textScaleX = LETRA_ANCHO / measureText("M")
        }
        val tinta = Paint()

        val paginas = mutableListOf<Bitmap>()
        var y0 = 0
        while (y0 < altoTotal) {
            // The last page takes the remainder. For example, an altoTotal of 3500 gives pages of
            // 1600, 1600 and 300.
            val altoPagina = minOf(ALTO_PAGINA, altoTotal - y0)
            val pagina = Bitmap.createBitmap(anchoBitmap, altoPagina * escala, Bitmap.Config.RGB_565)
            val c = Canvas(pagina)
            c.drawColor(Color.WHITE)
            c.scale(escala.toFloat(), escala.toFloat())
            // Row coordinates start at 0. Shifting by 16 - y0 places them below the top margin and
            // moves earlier pages' content above the bitmap.
            c.translate(16f, (16 - y0).toFloat())

            var y = 0
            for (f in filas) {
                // A row that crosses a page boundary is painted on each page it touches, and the
                // canvas clips the part outside.
                if (y + f.alto >= y0 - 16 && y <= y0 + altoPagina) {
                    pintar(c, f, y, papel, letra, tinta)
                }
                y += f.alto
            }
            paginas.add(pagina)
            y0 += altoPagina
        }
        return paginas
    }

    private fun pintar(c: Canvas, f: Fila, y: Int, papel: Int, letra: Paint, tinta: Paint) {
        when (f) {
            is Fila.Aire -> {}
            is Fila.Texto -> {
                var anchoLinea = 0
                // The width in points is characters × 12 × the width multiplier. For example, 10
                // characters at double width give 240.
                for (t in f.tramos) anchoLinea += t.texto.length * LETRA_ANCHO * t.ancho
                // Alignment 1 centres the line and 2 right-aligns it. A line wider than the paper
                // is clamped to start at 0. For example, 240 points centred on 384 gives x0 = 72.
                val x0 = when (f.alineacion) {
                    1 -> (papel - anchoLinea) / 2
                    2 -> papel - anchoLinea
                    else -> 0
                }.coerceAtLeast(0)
                var x = x0.toFloat()
                for (t in f.tramos) {
                    letra.isFakeBoldText = t.negrita
                    // The span's box is placed so its bottom sits 3 points above the row's bottom,
                    // so taller text grows upward. Inside the scaled box, the baseline is drawn at
                    // 19.
                    val arriba = y + f.alto - 3f - LETRA_ALTO * t.alto
                    c.save()
                    c.translate(x, arriba)
                    c.scale(t.ancho.toFloat(), t.alto.toFloat())
                    c.drawText(t.texto, 0f, 19f, letra)
                    c.restore()
                    x += t.texto.length * LETRA_ANCHO * t.ancho
                }
            }
            is Fila.Imagen -> {
                val anchoBits = f.bytesFila * 8
                val pixeles = IntArray(anchoBits * f.filas)
                for (py in 0 until f.filas) {
                    for (bx in 0 until anchoBits) {
                        // Bit 7 of each byte is the leftmost pixel, and a set bit is black. For
                        // example, 0x80 blackens only the first of its 8 pixels.
                        val byte = f.datos[py * f.bytesFila + bx / 8].toInt()
                        val negro = (byte shr (7 - (bx % 8))) and 1 == 1
                        pixeles[py * anchoBits + bx] = if (negro) Color.BLACK else Color.WHITE
                    }
                }
                val img = Bitmap.createBitmap(pixeles, anchoBits, f.filas, Bitmap.Config.ARGB_8888)
                c.drawBitmap(img, 0f, y.toFloat(), tinta)
                // Each image row gets a new temporary bitmap, which is released as soon as it has
                // been drawn.
                img.recycle()
            }
        }
    }

    // ---------- Intérprete ESC/POS ----------

    private fun leer(bytes: ByteArray, tildes: Ticket.Tildes): List<Fila> {
        val filas = mutableListOf<Fila>()
        val decodificar = decodificador(tildes)

        var i = 0
        var alineacion = 0
        // La alineación de cada línea es la vigente al llegar su primer carácter.
        var alineacionLinea = -1
        var negrita = false
        var ancho = 1
        var alto = 1
        val tramos = mutableListOf<Tramo>()
        val linea = StringBuilder()
        // This spacing, set by ESC 3 or ESC 2, becomes the height of a size-1 line.
        var altoLinea = INTERLINEA
        // Con el bit bajo de ESC M activo, las líneas vacías se dibujan como aire de 20 puntos.
        var tragandoSobrante = false

        // Reads bytes as unsigned and returns 0 past the end, so a command cut off at the end of
        // the input gets 0 for its missing arguments instead of failing.
        fun valorEn(p: Int) = if (p < bytes.size) bytes[p].toInt() and 0xFF else 0

        fun cerrarTramo() {
            if (linea.isNotEmpty()) {
                tramos.add(Tramo(linea.toString(), negrita, ancho, alto))
                linea.clear()
            }
        }

        while (i < bytes.size) {
            val b = valorEn(i)
            when {
                b == 0x1B && valorEn(i + 1) == '@'.code -> {
                    // reinicio de la impresora; lo ya escrito conserva su estilo
                    cerrarTramo(); alineacion = 0; negrita = false; ancho = 1; alto = 1; altoLinea = INTERLINEA
                    i += 2
                }
                // The spacing is kept at least LETRA_ALTO. For example, n = 10 gives 24.
                b == 0x1B && valorEn(i + 1) == '3'.code -> { altoLinea = maxOf(valorEn(i + 2), LETRA_ALTO); i += 3 }
                b == 0x1B && valorEn(i + 1) == '2'.code -> { altoLinea = INTERLINEA; i += 2 }
                // Only the low bit of the argument is used.
                b == 0x1B && valorEn(i + 1) == 'M'.code -> { tragandoSobrante = (valorEn(i + 2) and 1) == 1; i += 3 }
                b == 0x1C && valorEn(i + 1) == '.'.code -> i += 2 // cancelar modo kanji: se ignora
                b == 0x1B && valorEn(i + 1) == 't'.code -> i += 3 // tabla de caracteres
                // The modulo folds any argument into 0 to 2. Both 1 and the ASCII '1' (49) give 1,
                // which centres the line.
                b == 0x1B && valorEn(i + 1) == 'a'.code -> { alineacion = valorEn(i + 2) % 3; i += 3 }
                b == 0x1B && valorEn(i + 1) == 'E'.code -> {
                    // The pending text is closed before bold changes, so it keeps its old style.
                    cerrarTramo(); negrita = valorEn(i + 2) != 0; i += 3
                }
                b == 0x1D && valorEn(i + 1) == '!'.code -> {
                    cerrarTramo()
                    // The high nibble is the width and the low nibble the height, each plus one.
                    // For example, 0x11 doubles both, and 0x01 doubles only the height.
                    ancho = (valorEn(i + 2) shr 4) + 1
                    alto = (valorEn(i + 2) and 0x0F) + 1
                    i += 3
                }
                b == 0x1B && valorEn(i + 1) == 'J'.code -> {
                    val puntos = valorEn(i + 2)
                    filas.add(Fila.Aire(puntos))
                    i += 3
                }
                b == 0x1D && valorEn(i + 1) == 'v'.code && valorEn(i + 2) == '0'.code -> {
                    // The width in bytes and the row count are little-endian pairs. The byte at i
                    // + 3 is not read.
                    val bytesFila = valorEn(i + 4) or (valorEn(i + 5) shl 8)
                    val filasImagen = valorEn(i + 6) or (valorEn(i + 7) shl 8)
                    // A truncated raster is padded with zero bytes up to bytesFila * filasImagen, so
                    // pintar never reads past datos. Because datos.size is always the full length,
                    // i may jump past the end of the input, which ends the loop.
                    val datos = bytes.copyOfRange(i + 8, minOf(bytes.size, i + 8 + bytesFila * filasImagen))
                        .copyOf(bytesFila * filasImagen)
                    filas.add(Fila.Imagen(bytesFila, filasImagen, datos))
                    i += 8 + datos.size
                }
                b == '\n'.code && tragandoSobrante && linea.isEmpty() && tramos.isEmpty() -> {
                    filas.add(Fila.Aire(20))
                    i += 1
                }
                b == '\n'.code -> {
                    cerrarTramo()
                    // The line is as tall as its tallest span, or the current size when the line
                    // is empty. For example, altoLinea 30 with a span of alto 2 gives 24 + 30 =
                    // 54.
                    val altoLineaReal = tramos.maxOfOrNull { it.alto } ?: alto
                    filas.add(
                        Fila.Texto(
                            tramos.toList(),
                            if (alineacionLinea >= 0) alineacionLinea else alineacion,
                            LETRA_ALTO * (altoLineaReal - 1) + altoLinea,
                        ),
                    )
                    tramos.clear()
                    // Resetting to -1 lets the next line pick up the alignment in effect at its
                    // first character.
                    alineacionLinea = -1
                    i += 1
                }
                // Any other ESC, GS or FS command is skipped as two bytes.
                b == 0x1B || b == 0x1D || b == 0x1C -> i += 2
                else -> {
                    if (alineacionLinea < 0) alineacionLinea = alineacion
                    linea.append(decodificar(b))
                    i += 1
                }
            }
        }
        cerrarTramo()
        if (tramos.isNotEmpty()) {
            // Text left without a final newline still becomes a row, with height altoLinea.
            filas.add(Fila.Texto(tramos.toList(), if (alineacionLinea >= 0) alineacionLinea else alineacion, altoLinea))
        }
        // Quitar las líneas vacías finales.
        while (filas.lastOrNull().let { it is Fila.Texto && it.tramos.all { t -> t.texto.isBlank() } }) {
            filas.removeAt(filas.size - 1)
        }
        return filas
    }

    /**
     * Inverts the Ticket table into a byte-to-character map. CP858 uses the CP850 table, and any
     * other setting leaves mapa null.
     */
    private fun decodificador(tildes: Ticket.Tildes): (Int) -> Char {
        val mapa = when (tildes) {
            Ticket.Tildes.CP437 -> Ticket.CP437.entries.associate { it.value.toInt() to it.key }
            Ticket.Tildes.CP850, Ticket.Tildes.CP858 ->
                Ticket.CP850.entries.associate { it.value.toInt() to it.key }
            else -> null
        }
        return { b ->
            when {
                b < 0x80 -> b.toChar()
                // Bytes that are missing from the CP437 or CP850 table are shown as '?', while other code
                // pages pass the byte through unchanged as a char.
                mapa != null -> mapa[b] ?: '?'
                else -> b.toChar()
            }
        }
    }
}
