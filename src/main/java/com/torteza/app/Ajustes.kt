package com.torteza.app

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.torteza.app.impresion.Fuentes
import com.torteza.app.impresion.NombreImagen
import com.torteza.app.impresion.Ticket
import java.io.File
import java.io.FileOutputStream

/**
 * Datos del negocio que salen en los tickets y el ajuste de impresora,
 * guardados en las preferencias del celular.
 */
object Ajustes {

    data class Datos(
        val negocio: String = "",
        val alias: String = "",
        val nit: String = "",
        val direccion: String = "",
        val telefono: String = "",
        val propinaActiva: Boolean = true,
        val propinaPct: Int = 10,
        val anchoPapel: Int = 58,          // 58 o 80 (mm)
        val cuentas: List<String> = emptyList(), // se guardan una por línea
        val fuenteNombre: String = "",     // clave de la fuente para el nombre del negocio
        val nombreMayusculas: Boolean = true, // nombre del negocio en MAYÚSCULAS o en oración
        val tildes: String = "SIN_TILDES" // codificación de tildes que usa la impresora
    ) {
        /** Codificación de tildes que se le manda a la impresora. */
        val tildesTicket: Ticket.Tildes
            get() = Ticket.Tildes.de(tildes)

        /** Columnas por línea según el papel. */
        val columnas: Int get() = if (anchoPapel >= 80) 48 else 32

        /** Propina sugerida redondeada a miles. */
        fun propinaSugerida(subtotal: Long): Long {
            // A tip that is turned off or has a percent of zero or less always yields 0.
            if (!propinaActiva || propinaPct <= 0) return 0
            // Integer division truncates toward zero, so this floors to the thousand rather than
            // rounding. For example, 123456 at 10% gives 12345, then 12, then 12000.
            return (subtotal * propinaPct / 100 / 1000) * 1000
        }
    }

    private const val PREFS = "config"
    private const val ANCHO_LOGO = 576 // ancho máximo del logo en puntos

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun leer(ctx: Context): Datos = prefs(ctx).let { p ->
        Datos(
            negocio = p.getString("negocio", "") ?: "",
            alias = p.getString("alias", "") ?: "",
            nit = p.getString("nit", "") ?: "",
            direccion = p.getString("direccion", "") ?: "",
            telefono = p.getString("telefono", "") ?: "",
            propinaActiva = p.getBoolean("propina_activa", true),
            propinaPct = p.getInt("propina_pct", 10),
            anchoPapel = p.getInt("ancho_papel", 58),
            cuentas = (p.getString("cuentas", "") ?: "").split("\n").map { it.trim() }.filter { it.isNotEmpty() },
            fuenteNombre = p.getString("fuente_nombre", "") ?: "",
            nombreMayusculas = p.getBoolean("nombre_mayusculas", true),
            tildes = p.getString("tabla_tildes", "SIN_TILDES")
                ?: "SIN_TILDES"
        )
    }

    fun guardar(ctx: Context, d: Datos) {
        // `apply` writes asynchronously, so a `leer` right after sees the in-memory values, not
        // necessarily the disk.
        prefs(ctx).edit()
            .putString("negocio", d.negocio.trim())
            .putString("alias", d.alias.trim())
            .putString("nit", d.nit.trim())
            .putString("direccion", d.direccion.trim())
            .putString("telefono", d.telefono.trim())
            .putBoolean("propina_activa", d.propinaActiva)
            .putInt("propina_pct", d.propinaPct.coerceIn(0, 100))
            .putInt("ancho_papel", if (d.anchoPapel >= 80) 80 else 58)
            .putString("cuentas", d.cuentas.joinToString("\n"))
            .putString("fuente_nombre", d.fuenteNombre)
            .putBoolean("nombre_mayusculas", d.nombreMayusculas)
            .putString("tabla_tildes", d.tildes)
            .apply()
    }

    /** Archivo donde se guarda el logo del negocio. */
    fun archivoLogo(ctx: Context): File = File(ctx.filesDir, "logo.png")

    /** El logo del negocio ya optimizado para imprimir, o null si no hay. */
    fun logo(ctx: Context): Bitmap? {
        val f = archivoLogo(ctx)
        // `decodeFile` returns null for a corrupt file as well as for a missing one.
        return if (f.exists()) BitmapFactory.decodeFile(f.path) else null
    }

    /**
     * Copia la imagen elegida a la app y la achica al ancho de un ticket
     * (576 puntos).
     */
    fun guardarLogo(ctx: Context, uri: Uri): Boolean {
        val tamaño = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        ctx.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, tamaño)
        }
        // If the stream can't be opened or decoded, outWidth keeps its negative default and this
        // returns false.
        if (tamaño.outWidth <= 0) return false               // la imagen no se pudo leer

        // Decodificación rápida sin gastar memoria: salta píxeles de paso.
        var paso = 1
        // The sample step stays a power of two and leaves the decoded width at least 576. For
        // example, 3000 wide gives step 4 and a width of 750.
        while (tamaño.outWidth / (paso * 2) >= ANCHO_LOGO) paso *= 2

        val arriba = ctx.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = paso })
        } ?: return false
        val bmp = if (arriba.width > ANCHO_LOGO) {
            // The height scales with the width to keep the aspect ratio, so 750x500 becomes
            // 576x384.
            val alto = arriba.height * ANCHO_LOGO / arriba.width
            Bitmap.createScaledBitmap(arriba, ANCHO_LOGO, alto, true)
        } else arriba

        // This overwrites any earlier logo in the same file.
        FileOutputStream(archivoLogo(ctx)).use { out ->
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        return true
    }

    /**
     * Returns false when there was no logo to delete.
     */
    fun quitarLogo(ctx: Context): Boolean = archivoLogo(ctx).delete()

    /**
     * El nombre del negocio dibujado con la fuente elegida, con el ancho del
     * papel según el ajuste. null si la fuente no existe.
     */
    fun nombreImagen(ctx: Context, d: Datos = leer(ctx)): Bitmap? =
        Fuentes.porClave(d.fuenteNombre)?.let {
            NombreImagen.crear(ctx, d.negocio, it, d.anchoPapel, d.nombreMayusculas)
        }

    /** Guarda la codificación de tildes elegida. */
    fun guardarTildes(ctx: Context, t: Ticket.Tildes) {
        // The enum name is stored so that `Ticket.Tildes.de` can read it back.
        prefs(ctx).edit().putString("tabla_tildes", t.name).apply()
    }

    /** Nombre del negocio guardado. */
    fun negocio(ctx: Context): String = prefs(ctx).getString("negocio", "") ?: ""

    /** Guarda solo el nombre del negocio. */
    fun guardarNegocio(ctx: Context, nombre: String) {
        // Unlike `guardar`, the name is saved without trimming.
        prefs(ctx).edit().putString("negocio", nombre).apply()
    }
}
