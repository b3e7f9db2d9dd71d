package com.torteza.app.impresion

import android.content.Context
import android.graphics.Typeface

/**
 * Fuentes disponibles, guardadas en assets/fuentes. Las tipografías variables
 * se usan con un peso fijo (p. ej. Montserrat 800).
 */
object Fuentes {

    data class Fuente(val clave: String, val nombre: String, val archivo: String, val peso: Int? = null)

    val LISTA = listOf(
        Fuente("montserrat", "Montserrat", "montserrat.ttf", 800),
        Fuente("poppins", "Poppins", "poppins.ttf"),
        Fuente("raleway", "Raleway", "raleway.ttf", 700),
        Fuente("josefin", "Josefin Sans", "josefin_sans.ttf", 700),
        Fuente("archivo", "Archivo Black", "archivo_black.ttf"),
        Fuente("oswald", "Oswald", "oswald.ttf", 600),
        Fuente("cormorant", "Cormorant Garamond", "cormorant_garamond.ttf", 700),
        Fuente("baskerville", "Libre Baskerville", "libre_baskerville.ttf", 700),
        Fuente("lora", "Lora", "lora.ttf", 700),
        Fuente("dmserif", "DM Serif Display", "dm_serif_display.ttf"),
        Fuente("marcellus", "Marcellus", "marcellus.ttf"),
        Fuente("cinzel", "Cinzel", "cinzel.ttf", 700),
    )

    /**
     * A null or unknown key gives null, since every entry has a non-null key.
     */
    fun porClave(clave: String?): Fuente? = LISTA.find { it.clave == clave }

    /** Tipografía de la fuente; con peso cuando la fuente lo define. */
    fun typeface(ctx: Context, f: Fuente): Typeface {
        // The path is relative to the assets root.
        val b = Typeface.Builder(ctx.assets, "fuentes/${f.archivo}")
        // "wght" is the standard OpenType weight axis. With no weight set, the font's default
        // instance is used.
        f.peso?.let { b.setFontVariationSettings("'wght' $it") }
        return b.build()
    }
}
