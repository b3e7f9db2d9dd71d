package com.torteza.app.impresion

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Configuración del parque de impresoras. Es POR DISPOSITIVO: se guarda en las
 * SharedPreferences de este teléfono.
 *
 * Cada impresora agregada tiene su propia lista de tipos de documento, pero por
 * ahora todo se imprime por la primera impresora agregada.
 */
object ConfigImpresoras {
    private const val PREFS = "impresoras"
    private const val KEY_AGREGADAS = "agregadas"
    private const val PREFIJO_TIPOS = "tipos_"

    /** Tipos de documento que se configuran, en el orden en que se listan. */
    val TIPOS = linkedMapOf(
        GENERAL to "General",
        COMANDA to "Comandas (cocina)",
        PREFACTURA to "Prefacturas",
        FACTURA to "Facturas",
    )

    const val GENERAL = "general"
    const val COMANDA = "comanda"
    const val PREFACTURA = "prefactura"
    const val FACTURA = "factura"

    /** MACs de las impresoras agregadas en este teléfono. */
    fun agregadas(ctx: Context): List<String> {
        // Migrate first, so that a legacy "pred_mac" becomes a "tipos_" key before the list is
        // derived from those keys below.
        migrarPredeterminadaAntigua(ctx)
        val p = prefs(ctx)
        // Compatibilidad: instalaciones que guardaron sus asignaciones antes de que
        // hubiera una lista explícita de agregadas la derivan de las asignaciones.
        if (!p.contains(KEY_AGREGADAS)) {
            val derivadas = p.all.keys
                .filter { it.startsWith(PREFIJO_TIPOS) }
                .map { it.removePrefix(PREFIJO_TIPOS) }
            // The result is saved even when empty, so this derivation runs at most once per
            // install.
            p.edit().putString(KEY_AGREGADAS, derivadas.joinToString(",")).apply()
        }
        // An empty stored string splits to a single blank item, which the filter drops, giving an
        // empty list.
        return p.getString(KEY_AGREGADAS, "").orEmpty().split(",").filter { it.isNotBlank() }
    }

    /** Agrega una impresora al parque. */
    fun agregar(ctx: Context, mac: String) {
        val lista = agregadas(ctx)
        // Adding a MAC already in the list changes nothing, and its assignments are kept.
        if (mac in lista) return
        prefs(ctx).edit().putString(KEY_AGREGADAS, (lista + mac).joinToString(",")).apply()
        // La primera impresora agregada queda asignada a «general».
        if (lista.isEmpty()) marcarTipo(ctx, mac, GENERAL, true)
    }

    /** Quita una impresora del parque y borra todas sus asignaciones. */
    fun quitar(ctx: Context, mac: String) {
        prefs(ctx).edit()
            .putString(KEY_AGREGADAS, (agregadas(ctx) - mac).joinToString(","))
            .remove(PREFIJO_TIPOS + mac)
            .apply()
    }

    /** Tipos que tiene asignados [mac]. */
    fun tipos(ctx: Context, mac: String): Set<String> {
        migrarPredeterminadaAntigua(ctx)
        return prefs(ctx).getString(PREFIJO_TIPOS + mac, "").orEmpty()
            .split(",").filter { it.isNotBlank() }.toSet()
    }

    /** Activa o desactiva un tipo para [mac], sin tocar las demás impresoras. */
    fun marcarTipo(ctx: Context, mac: String, tipo: String, activo: Boolean) {
        fun guardar(m: String, s: Set<String>) =
            prefs(ctx).edit().putString(PREFIJO_TIPOS + m, s.joinToString(",")).apply()
        guardar(mac, if (activo) tipos(ctx, mac) + tipo else tipos(ctx, mac) - tipo)
    }

    /**
     * Impresora para un tipo de documento. Por ahora es siempre la primera
     * agregada, sea cual sea el tipo.
     */
    fun impresorasPara(ctx: Context, tipo: String?): List<String> =
        agregadas(ctx).take(1)

    /** Primera de las agregadas (requisito para imprimir alguna cosa). */
    fun impresora(ctx: Context): String? = agregadas(ctx).firstOrNull()

    /**
     * Reduce el parque a [mac] sola: quita del parque —y borra esas
     * asignaciones— a las restantes y agrega [mac].
     */
    fun usarSolo(ctx: Context, mac: String) {
        // The others are removed first. If [mac] was not in the list, it is then added as the
        // first one and gets GENERAL. If it was already there, it keeps its own types.
        agregadas(ctx).filter { it != mac }.forEach { quitar(ctx, it) }
        agregar(ctx, mac)
    }

    /**
     * ¿Hay con qué imprimir? Sí si hay alguna impresora para cualquier tipo o
     * para alguno de los tipos de [TIPOS].
     */
    fun hayAlguna(ctx: Context): Boolean =
        impresorasPara(ctx, null).isNotEmpty() || TIPOS.keys.any { impresorasPara(ctx, it).isNotEmpty() }

    /** Nombre amistoso de una impresora (el que tenga en Android). */
    fun nombre(ctx: Context, mac: String): String = ImpresoraBluetooth.nombre(ctx, mac) ?: mac

    // ── Compatibilidad con la versión de una sola impresora predeterminada ──
    private const val KEY_HISTORIAL = "historial"

    /** Migra la antigua "pred_mac" única asignándola a [GENERAL]. */
    private fun migrarPredeterminadaAntigua(ctx: Context) {
        val p = prefs(ctx)
        // The key is removed once it is migrated, so later calls return here. The migrated MAC
        // ends up with GENERAL as its only type.
        val mac = p.getString("pred_mac", null) ?: return
        p.edit().putString(PREFIJO_TIPOS + mac, GENERAL)
            .remove("pred_mac").remove("pred_nombre").apply()
    }

    // ── Impresoras en fallo (para alertar y poder reintentar) ──
    fun fallo(ctx: Context, mac: String): Boolean = mac in fallaron(ctx)

    /**
     * Read-modify-write under this object's lock. An unchanged state skips the write.
     */
    @Synchronized fun marcarFallo(ctx: Context, mac: String, fallo: Boolean) {
        val s = fallaron(ctx)
        if ((mac in s) == fallo) return
        val nuevo = if (fallo) s + mac else s - mac
        prefs(ctx).edit().putString(KEY_FALLARON, nuevo.joinToString(",")).apply()
    }

    private fun fallaron(ctx: Context): Set<String> =
        prefs(ctx).getString(KEY_FALLARON, "").orEmpty().split(",").filter { it.isNotBlank() }.toSet()

    // ── Historial de impresiones (para rastrear fallos) ──
    fun historial(ctx: Context): List<String> =
        (prefs(ctx).getString(KEY_HISTORIAL, "") ?: "").split("\n").filter { it.isNotBlank() }

    fun registrar(ctx: Context, linea: String) {
        // Time of day only, with no date.
        val marca = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            .format(Date())
        // Newest entry first, keeping only the last 15.
        val nuevo = (listOf("$marca  $linea") + historial(ctx)).take(15)
        prefs(ctx).edit().putString(KEY_HISTORIAL, nuevo.joinToString("\n")).apply()
    }

    private const val KEY_FALLARON = "fallaron"
    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
