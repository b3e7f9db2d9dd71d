package com.torteza.app

import kotlin.ranges.coerceIn

/** Formato de pesos con puntos de mil mientras se escribe ($ 15.000), sin
 *  decimales. Esto solo maneja el texto y mantiene el cursor al teclear en
 *  medio.
 *
 *  Las funciones de mapeo de cursor son puras (sin Compose). */
internal object FormatoPesos {

    /** "" o "$ 15.000". */
    fun formatear(digitos: String): String {
        if (digitos.isEmpty()) return ""
        val out = StringBuilder("$ ")
        // Puts a dot before each digit that starts a group of three from the right, e.g. "1234567"
        // becomes "$ 1.234.567".
        for ((i, c) in digitos.withIndex()) {
            val restantes = digitos.length - i
            if (i > 0 && restantes % 3 == 0) out.append('.')
            out.append(c)
        }
        return out.toString()
    }

    /** Posición de cursor en dígitos -> posición en el texto formateado. */
    fun aFormato(largo: Int, pos: Int): Int {
        if (largo == 0) return 0
        // Positions outside 0..largo are clamped, so the cursor can never land past the text.
        val p = pos.coerceIn(0, largo)
        // un punto delante de cada bloque de 3 que sigue al principio
        val puntos = (1 until p).count { (largo - it) % 3 == 0 }
        // Example: largo 5 and pos 5 give 5 + 2 + 1 = 8, the end of "$ 15.000".
        return p + 2 + puntos // "$ " ocupa 2 caracteres
    }

    /** Posición de cursor en el texto formateado -> posición en dígitos. */
    fun aDigitos(largo: Int, pos: Int): Int {
        if (largo == 0) return 0
        var i = 0
        // Returns the last digit position whose formatted offset is at or before pos, so a cursor
        // on a dot or on the "$ " maps to the digit before it.
        while (i < largo && aFormato(largo, i + 1) <= pos) i++
        return i
    }
}
