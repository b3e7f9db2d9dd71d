package com.torteza.app.impresion

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Construye bytes ESC/POS para impresoras térmicas. Con 48 columnas o más se
 * toma papel de 80 mm; si no, de 58 mm.
 */
class Ticket(val columnas: Int, val tildes: Tildes = Tildes.SIN_TILDES) {

    enum class Tildes(val etiqueta: String, val tabla: Int?) {
        // Tabla de códigos (ESC t n) que se envía para cada opción.
        CP437("Tabla 1 (PC437)", 0),
        CP850("Tabla 2 (PC850)", 2),
        WPC1252("Tabla 3 (Windows 1252)", 16),
        CP858("Tabla 4 (PC858)", 19),
        SIN_TILDES("Sin tildes (Café → Cafe)", null);

        companion object {
            /**
             * A null or unknown stored name falls back to SIN_TILDES.
             */
            fun de(nombre: String?): Tildes =
                entries.firstOrNull { it.name == nombre } ?: SIN_TILDES
        }
    }

    private val out = ByteArrayOutputStream()

    private fun cmd(vararg b: Int) {
        for (v in b) out.write(v)
    }

    init {
        cmd(0x1B, 0x40)       // ESC @ → inicializar
        // Turns off two-byte CJK mode so bytes 0x80 and above print as single characters.
        cmd(0x1C, 0x2E)       // FS . → cancelar modo CJK
        // SIN_TILDES selects no table. Its output is plain ASCII, which prints the same in any
        // table.
        tildes.tabla?.let { cmd(0x1B, 0x74, it) } // ESC t n → tabla de caracteres
    }

    fun alinear(pos: Alinear): Ticket {
        // The enum order must stay left, centre, right to match ESC a values 0, 1 and 2.
        cmd(0x1B, 0x61, pos.ordinal)
        return this
    }

    enum class Alinear { IZQUIERDA, CENTRO, DERECHA }

    fun negrita(on: Boolean): Ticket {
        cmd(0x1B, 0x45, if (on) 1 else 0)
        return this
    }

    fun doble(on: Boolean): Ticket {
        // GS ! replaces the whole size byte, so doble(false) also clears alto(true) and vice
        // versa.
        cmd(0x1D, 0x21, if (on) 0x11 else 0x00) // ancho y alto doble
        return this
    }

    /** Solo altura doble (legible pero que no se corta en líneas largas). */
    fun alto(on: Boolean): Ticket {
        cmd(0x1D, 0x21, if (on) 0x01 else 0x00)
        return this
    }

    /** Texto genérico con salto de línea. */
    fun linea(texto: String = ""): Ticket {
        out.write(codificar(texto, tildes))
        out.write(0x0A)
        return this
    }

    fun separador(): Ticket = linea("-".repeat(columnas))

    /**
     * Fija el interlineado en puntos (ESC 3 n, con n recortado a 0..255).
     * `null` = el interlineado estándar de la impresora (ESC 2).
     */
    fun interlineado(puntos: Int?): Ticket {
        if (puntos == null) cmd(0x1B, 0x32) // ESC 2 → interlineado estándar
        else cmd(0x1B, 0x33, puntos.coerceIn(0, 255)) // ESC 3 n
        return this
    }

    /**
     * Salto de línea con la fuente B (ESC M 1), más baja que la normal;
     * después vuelve a la fuente A.
     */
    fun aire(): Ticket {
        cmd(0x1B, 0x4D, 1)
        out.write(0x0A)
        cmd(0x1B, 0x4D, 0)
        return this
    }

    /** ESC J n → avance de papel en puntos. */
    fun avance(puntos: Int): Ticket {
        cmd(0x1B, 0x4A, puntos.coerceIn(0, 255))
        return this
    }

    /**
     * Imprime un bitmap: lo escala a una fracción ([anchoMax]) del ancho del
     * papel en puntos, con tope de alto [altoMax], y lo pasa a blanco/negro
     * con un umbral calculado por Otsu.
     */
    fun imagen(bitmap: Bitmap, anchoMax: Float = 0.8f, altoMax: Int = 240): Ticket {
        // Puntos de impresión por fila: 576 en 80 mm, 384 en 58 mm.
        val puntos = if (columnas >= 48) 576 else 384
        var w = (puntos * anchoMax).toInt()
        // Long keeps height × width from overflowing. Example: a 1000×500 bitmap on 576 dots at
        // 0.8 gives w=460, h=230.
        var h = (bitmap.height.toLong() * w / bitmap.width).toInt()
        // Tope de altura: se reduce el ancho en proporción para que quepa.
        if (h > altoMax) {
            // Example: a 460×460 result becomes w=240, h=240.
            w = (w.toLong() * altoMax / h).toInt()
            h = altoMax
        }
        // Images narrower than 8 dots or with no rows print nothing, and the ticket is returned
        // unchanged.
        if (w < 8 || h < 1) return this
        val escalada = Bitmap.createScaledBitmap(bitmap, w, h, true)

        // 1) gris por pixel (transparente = blanco)
        val pixeles = IntArray(w * h)
        escalada.getPixels(pixeles, 0, w, 0, 0, w, h)
        val gris = ArrayList<Int>(w * h)
        for (p in pixeles) {
            // Pixels with alpha under 128 count as paper. The rest use the 0.299/0.587/0.114 luma
            // weights.
            val a = p ushr 24 and 0xFF
            gris.add(if (a < 128) 255
            else (((p shr 16 and 0xFF) * 0.299 +
                (p shr 8 and 0xFF) * 0.587 +
                (p and 0xFF) * 0.114)).toInt())
        }
        return imagenGris(gris.toIntArray(), w, h, puntos)
    }

    /** Raster en blanco/negro ya compuesto: umbral adaptativo + GS v 0. */
    internal fun imagenGris(gris: IntArray, ancho: Int, alto: Int, papel: Int): Ticket {

        // 2) umbral = Otsu + margen (tope 215): todo lo que quede debajo sale negro.
        //    ancho NO tiene que ser múltiplo de 8: la fila se empaqueta bit a
        //    bit en el ancho del papel, con la imagen centrada por el margen.
        val umbral = minOf(otsu(gris) + 18, 215)
        val bytesAncho = papel / 8
        // ancho must not exceed papel, or px/8 runs past the row buffer. Example: 384 dots on 576
        // paper gives a margin of 96.
        val margen = (papel - ancho) / 2
        // Leaves the printer at left alignment, since the margin bits already centre the image.
        alinear(Alinear.IZQUIERDA) // el margen ya centra

        // 3) GS v 0 en bandas de ≤255 filas
        var fila = 0
        while (fila < alto) {
            // Each GS v 0 block covers at most 255 rows. Example: alto 600 gives bands of 255, 255
            // and 90.
            val filasBanda = minOf(255, alto - fila)
            cmd(
                0x1D, 0x76, 0x30, 0, // GS v 0, modo normal
                bytesAncho and 0xFF, bytesAncho shr 8,
                filasBanda and 0xFF, filasBanda shr 8
            )
            val binario = ByteArray(bytesAncho)
            for (y in fila until fila + filasBanda) {
                // The row buffer is reused for every row, so it is cleared before each one.
                binario.fill(0)
                for (x in 0 until ancho) {
                    if (gris[y * ancho + x] < umbral) {
                        val px = x + margen
                        // The leftmost dot of each byte is its high bit, so x=0 with no margin
                        // sets 0x80 in byte 0.
                        binario[px / 8] = (binario[px / 8].toInt() or (0x80 shr (px % 8))).toByte()
                    }
                }
                out.write(binario)
            }
            fila += filasBanda
        }
        return this
    }

    /** Umbral de Otsu: límite entre tinta y papel. */
    private fun otsu(gris: IntArray): Int {
        val hist = IntArray(256)
        for (g in gris) hist[g.coerceIn(0, 255)]++
        val total = gris.size
        var sumTotal = 0.0
        for (t in 0..255) sumTotal += t.toDouble() * hist[t]
        var sumFondo = 0.0
        var pesoFondo = 0
        // This is what comes back when every pixel has the same gray. The loop then breaks at the
        // first occupied level without updating it.
        var mejor = 150 // valor por defecto si no hay separación
        var mejorVarianza = -1.0
        for (t in 0..255) {
            pesoFondo += hist[t]
            if (pesoFondo == 0) continue
            val pesoFrente = total - pesoFondo
            // Once every pixel is in the background, no higher threshold can split anything.
            if (pesoFrente == 0) break
            sumFondo += t.toDouble() * hist[t]
            val medFondo = sumFondo / pesoFondo
            val medFrente = (sumTotal - sumFondo) / pesoFrente
            val varianza = pesoFondo.toDouble() * pesoFrente * (medFondo - medFrente) * (medFondo - medFrente)
            if (varianza > mejorVarianza) { mejorVarianza = varianza; mejor = t }
        }
        return mejor
    }

    /** Texto centrado, en negrita o doble tamaño según pida. */
    fun centrado(texto: String, grande: Boolean = false, fuerte: Boolean = false): Ticket {
        if (texto.isBlank()) return this
        alinear(Alinear.CENTRO)
        negrita(fuerte)
        doble(grande)
        // Double width halves how many characters fit on a line.
        partir(texto, if (grande) columnas / 2 else columnas).forEach { linea(it) }
        doble(false)
        negrita(false)
        return alinear(Alinear.IZQUIERDA)
    }

    /** Línea con alineación izquierda + derecha (el monto siempre se ve). */
    fun fila(izq: String, der: String): Ticket {
        val espacioIzq = columnas - der.length - 1
        // The name always gets at least 8 columns. If the amount is wider, padEnd adds nothing and
        // the line exceeds columnas.
        val partes = partir(izq, maxOf(espacioIzq, 8))
        // Primera parte, con el monto pegado a la derecha.
        val cabeza = partes[0].padEnd(columnas - der.length, ' ')
        linea(cabeza + der)
        // Resto (descripciones MUY largas) en líneas siguientes, alineadas a la izq.
        partes.drop(1).forEach { linea(it) }
        return this
    }

    /**
     * Línea de producto: cantidad, descripción (de ancho completo, ajustada)
     * y precio total alineado a la derecha.
     *
     * ```
     * 2  MILANESA DE POLLO    $ 14.000,00
     *    Adicion: Ensalada · con gaseosa
     * ```
     */
    fun producto(cantidad: Int, nombre: String, valor: String, detalle: String? = null): Ticket {
        // Quantities of 100 or more make the prefix longer than 3, because padEnd never truncates.
        val prefijo = cantidad.toString().padEnd(3, ' ')
        // Ancho para el nombre = total − prefijo − monto − 1 espacio.
        val anchoNombre = columnas - prefijo.length - valor.length - 1
        val partes = partir(nombre, maxOf(anchoNombre, 8))
        linea(prefijo + partes[0].padEnd(columnas - prefijo.length - valor.length, ' ') + valor)
        partes.drop(1).forEach { linea(" ".repeat(prefijo.length) + it) }
        if (detalle != null) linea(" ".repeat(prefijo.length + 2) + detalle)
        return this
    }

    /** Bloque alineado a la derecha: "etiqueta monto" apilados (subtotal, total…). */
    fun resumen(filas: List<Pair<String, String>>): Ticket {
        if (filas.isEmpty()) return this
        // Los montos se rellenan al ancho del más largo para que queden en columna.
        val anchoMonto = filas.maxOf { it.second.length }
        alinear(Alinear.DERECHA)
        for ((etiqueta, monto) in filas) {
            linea("$etiqueta  ${monto.padStart(anchoMonto, ' ')}")
        }
        return alinear(Alinear.IZQUIERDA)
    }

    /** Total grande y alineado a la derecha. Acepta varias lineas si el valor es largo. */
    fun total(texto: String): Ticket {
        alinear(Alinear.DERECHA)
        negrita(true)
        doble(true)
        partir(texto, columnas / 2).forEach { linea(it) }
        doble(false)
        negrita(false)
        return alinear(Alinear.IZQUIERDA)
    }

    /**
     * Cuadro con borde centrado en el ticket
     * (+ y -, válidos en cualquier tabla de caracteres).
     */
    fun sello(texto: String): Ticket {
        // Example: "PAGADO" gives a width of 12, and with 32 columns the box is capped at 28.
        val ancho = minOf(columnas - 4, texto.length + 6)
        alinear(Alinear.CENTRO)
        negrita(true)
        val tope = "+" + "-".repeat(ancho - 2) + "+"
        linea(tope)
        // Left padding of (inner width + text length)/2 centres the text, with any odd space going
        // to the right.
        linea("|" + texto.padStart((ancho - 2 + texto.length) / 2).padEnd(ancho - 2) + "|")
        linea("+" + "-".repeat(ancho - 2) + "+")
        negrita(false)
        return alinear(Alinear.IZQUIERDA)
    }

    /** Avance extra para que el corte salga después del último renglón. */
    fun fin(): ByteArray {
        repeat(5) { linea("") }
        return out.toByteArray()
    }

    companion object {
        /** Partir texto en líneas que caben (por palabras; las más largas que el ancho se cortan). */
        fun partir(texto: String, ancho: Int): List<String> {
            val resultado = mutableListOf<String>()
            val palabras = texto.trim().split("\\s+".toRegex())
            var actual = ""
            for (palabra in palabras) {
                // Palabra más larga que el ancho → se parte a lo bruto.
                var resto = palabra
                // ancho must be at least 1. With 0, take/drop never shorten resto.
                while (resto.length > ancho) {
                    if (actual.isNotEmpty()) {
                        resultado += actual
                        actual = ""
                    }
                    resultado += resto.take(ancho)
                    resto = resto.drop(ancho)
                }
                actual = when {
                    actual.isEmpty() -> resto
                    actual.length + 1 + resto.length <= ancho -> "$actual $resto"
                    else -> {
                        resultado += actual
                        resto
                    }
                }
            }
            // An empty or blank input still yields one empty string, so callers can always read
            // partes[0].
            if (actual.isNotEmpty() || resultado.isEmpty()) resultado += actual
            return resultado
        }

        /**
         * Ticket de prueba para el config de impresora: una línea por cada
         * tabla de caracteres, cada una con su tabla activa, para elegir la
         * que salga con tildes.
         */
        fun pruebaTildes(): ByteArray {
            val out = java.io.ByteArrayOutputStream()
            fun b(vararg v: Int) { for (x in v) out.write(x) }
            b(0x1B, 0x40, 0x1C, 0x2E)
            out.write("PRUEBA DE TILDES\nElige la linea que salga bien:\n\n".toByteArray())
            var i = 0
            for (t in Tildes.entries) {
                i++
                t.tabla?.let { b(0x1B, 0x74, it) }
                // Each numbered line first selects its own table, so later lines print under a
                // different table.
                out.write(codificar("$i) Café jamón piña ¿Qué? Ñ\n", t))
            }
            // Text "5" assumes SIN_TILDES is the fifth entry, and reordering Tildes changes that.
            out.write("\nSi ninguna sale bien, deja la 5: sin tildes.\n".toByteArray())
            repeat(5) { out.write(0x0A) }
            return out.toByteArray()
        }

        // Posición en CP437 (code page clásica) de los caracteres con tilde
        // del español. NO son compartidas con latin1: la á va en 0xA0; la
        // ¿ en 0xA8.
        internal val CP437 = mapOf(
            'á' to 0xA0, 'é' to 0x82, 'í' to 0xA1, 'ó' to 0xA2, 'ú' to 0xA3,
            'ñ' to 0xA4, 'Ñ' to 0xA5, 'ü' to 0x81, 'Ü' to 0x9A,
            '¿' to 0xA8, '¡' to 0xAD, '°' to 0xF8, 'É' to 0x90, '·' to 0xFA,
        )

        // CP850 y CP858: las de CP437 más las mayúsculas con tilde que CP437 no tiene.
        internal val CP850 = CP437 + mapOf('Á' to 0xB5, 'Í' to 0xD6, 'Ó' to 0xE0, 'Ú' to 0xE9)

        // Equivalencias seguras para no perder significado sin mostrar rarezas.
        private val REEMPLAZOS = mapOf(
            '\u00A0' to " ", '\u202F' to " ", '\u2009' to " ",
            '—' to "-", '–' to "-", '…' to "...",
            '“' to "\"", '”' to "\"", '‘' to "'", '’' to "'",
        )

        /**
         * Codifica según la tabla elegida. CP437 usa el mapa de CP437; CP850 y
         * CP858, el de CP850. WPC1252: los caracteres latin1 van directo.
         * SIN_TILDES: se quitan tildes; la á como a, y la Ñ → N.
         */
        fun codificar(texto: String, tildes: Tildes): ByteArray = when (tildes) {
            Tildes.CP437 -> cp437(texto)
            Tildes.CP850, Tildes.CP858 -> cp437(texto, CP850)
            Tildes.WPC1252 -> texto
                .map { REEMPLAZOS[it] ?: it.toString() }
                .joinToString("")
                .map { if (it.code < 256) it.code else sinTilde(it) }
                .map { it.toByte() }.toByteArray()
            Tildes.SIN_TILDES -> texto
                .map { REEMPLAZOS[it] ?: it.toString() }
                .joinToString("")
                .replace("¿", "").replace("¡", "") // signos de apertura fuera
                .replace('·', '-') // punto medio como guion
                .map { sinTilde(it).toByte() }.toByteArray()
        }

        private fun sinTilde(ch: Char): Int =
            if (ch.code < 128) ch.code
            else java.text.Normalizer.normalize(ch.toString(), java.text.Normalizer.Form.NFD)[0]
                .code.let { if (it < 128) it else '?'.code }

        fun cp437(texto: String, mapa: Map<Char, Int> = CP437): ByteArray =
            texto
                .map { REEMPLAZOS[it] ?: it.toString() }
                .joinToString("")
                .map { ch ->
                    when {
                        ch.code < 128 -> ch.code
                        ch in mapa -> mapa[ch]!!
                        else -> java.text.Normalizer.normalize(ch.toString(), java.text.Normalizer.Form.NFD)[0]
                            .code.let { if (it < 128) it else '?'.code }
                    }
                }
                .map { it.toByte() }
                .toByteArray()
    }
}
