package com.torteza.app

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import org.json.JSONObject

/**
 * Licencia de la app. Los códigos van firmados (ECDSA) y ligados a la huella
 * del celular; la verificación usa la llave PÚBLICA.
 *
 * Un código puede traer fecha de vencimiento (prueba); sin ella es definitivo.
 * El reloj es anti-trampa: se guarda el último día visto y nunca retrocede.
 */
object Licencia {

    private const val PREFS     = "licencia"
    private const val KEY_CODIGO = "codigo"
    private const val KEY_ULTIMO_DIA = "ultimo_dia"

    // Dos formatos:
    //  - MCA1|licencia|huella|AAAAMMDD[|VENCE]        → sin VENCE es definitiva
    //  - MCA2|licencia|huella|AAAAMMDD|VENCE|MESEROS  → VENCE vacío = no vence;
    //                                                   MESEROS = cupo (mínimo 0)
    private const val PREFIJO        = "MCA1"
    private const val PREFIJO_MESEROS = "MCA2"

    // Prefijo del CÓDIGO DE DESTRABE, firmado como
    //   MCP1|huella|solicitud|PIN
    // Ligado al celular Y a la solicitud guardada.
    private const val PREFIJO_PIN     = "MCP1"
    private const val KEY_SOLICITUD   = "solicitud_pin"
    private const val ALFABETO        = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ"

    data class Activacion(
        val licencia: String,
        val dispositivo: String,
        val fecha: String,     // AAAAMMDD
        val vence: String? = null, // AAAAMMDD; null = nunca vence (definitiva)
        val meseros: Int = 0   // 0 = sin meseros (mostrador), n = máx
    ) {
        val esPrueba get() = vence != null
    }

    sealed class Estado {
        data class Definitiva(val a: Activacion) : Estado()
        data class Prueba(val a: Activacion, val diasRestantes: Int, val hasta: String) : Estado()
        data class Vencida(val a: Activacion, val hasta: String) : Estado()
        data object SinActivar : Estado()
    }

    // ---------------- tiempo anti-trampa ----------------

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun aFecha(aaaammdd: String): LocalDate =
        LocalDate.parse(aaaammdd, DateTimeFormatter.BASIC_ISO_DATE)

    private fun legible(aaaammdd: String): String =
        aFecha(aaaammdd).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    /** Hoy, sin dejar retroceder el reloj (guarda el último día visto). */
    private fun hoy(ctx: Context): LocalDate {
        val ahora = LocalDate.now()
        val p = prefs(ctx)
        // An unparseable stored day is treated as absent and gets overwritten with today.
        val guardado = p.getString(KEY_ULTIMO_DIA, null)?.let { runCatching { aFecha(it) }.getOrNull() }
        // A clock set back (or not yet past midnight) returns the stored day, so a trial never
        // gains days; only a later date is saved.
        if (guardado != null && !ahora.isAfter(guardado)) return guardado // el reloj no avanzó → vale el último visto
        p.edit().putString(KEY_ULTIMO_DIA, ahora.format(DateTimeFormatter.BASIC_ISO_DATE)).apply()
        return ahora
    }

    /** Evalúa el estado en una fecha dada (función pura → testeable sin Android). */
    fun estadoEn(a: Activacion?, dia: LocalDate): Estado {
        if (a == null) return Estado.SinActivar
        val vence = a.vence ?: return Estado.Definitiva(a)
        // An unreadable expiry date counts as expired, and the raw text is shown since it cannot
        // be formatted.
        val fin = runCatching { aFecha(vence) }.getOrElse { return Estado.Vencida(a, vence) }
        // Days left to the expiry date: on the last day diff is 0 and the trial still counts; the
        // day after it is -1 and expired.
        val diff = ChronoUnit.DAYS.between(dia, fin).toInt()
        return if (diff < 0) Estado.Vencida(a, legible(vence))
        else Estado.Prueba(a, diasRestantes = diff, hasta = legible(vence))
    }

    /** Estado actual (anti-trampa). Una definitiva queda Definitiva para siempre. */
    fun estado(ctx: Context): Estado = estadoEn(activada(ctx), hoy(ctx))

    /** Huella de este celular, la que se usa para firmarle el código. */
    fun codigoCelular(ctx: Context): String {
        val androidId = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
            ?: "sin-id"
        return codigoDesde(androidId)
    }

    fun codigoDesde(id: String): String {
        val md = MessageDigest.getInstance("SHA-256")
            .digest("torteza-app|$id".toByteArray())
        var n = 0L
        // The first 5 digest bytes give 40 bits, read big-endian; 8 groups of 5 bits each index
        // the 32-symbol alphabet, so the result is always 8 characters shown as XXXX-XXXX.
        for (i in 0 until 5) n = (n shl 8) or (md[i].toLong() and 0xFF)
        val sb = StringBuilder()
        for (i in 7 downTo 0) sb.append(ALFABETO[((n shr (i * 5)) and 0x1F).toInt()])
        val s = sb.toString()
        return "${s.substring(0, 4)}-${s.substring(4)}"
    }

    // ---------------- firma (anti-fraude, sin internet) ----------------

    fun verificar(
        codigo: String,
        dispositivo: String,
        llave: String = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEqLUsN9uVCimn85VybWiDSHVmEvyltCXU4VdBdB1dDxp8pY09KVnY29JKOaKnJSlAmamU7y6n4IlFxUaRnJbPHg=="
    ): Activacion? {
        return try {
            // acepta el texto suelto O un link con ?c=..., ignorando
            // espacios/saltos de línea.
            val raw = codigo.substringAfter("c=").substringBefore("&").filterNot { it.isWhitespace() }
            val partes = raw.split(".")
            if (partes.size != 2) return null
            val payload = Base64.getUrlDecoder().decode(partes[0])
            val firma = Base64.getUrlDecoder().decode(partes[1])

            val kf = KeyFactory.getInstance("EC")
            val pub = kf.generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(llave)))
            val sig = Signature.getInstance("SHA256withECDSA")
            sig.initVerify(pub)
            sig.update(payload)

            // The fields are split only after verify has been fed the exact signed bytes; the
            // device check below compares field 2 to this phone's fingerprint.
            val cuerpo = String(payload)
            val campos = cuerpo.split("|")
            // A bad signature and a code for another phone both give null, so the caller cannot
            // tell them apart.
            if (!sig.verify(firma) || campos.getOrNull(2) != dispositivo) return null // firma mala u otro celular

            when {
                // el VENCE al final es opcional
                campos[0] == PREFIJO && campos.size in 4..5 ->
                    Activacion(campos[1], campos[2], campos[3], campos.getOrNull(4))
                // ..., VENCE (vacío = no vence), MESEROS
                campos[0] == PREFIJO_MESEROS && campos.size == 6 ->
                    Activacion(campos[1], campos[2], campos[3], campos[4].ifEmpty { null },
                        meseros = campos[5].toIntOrNull()?.coerceAtLeast(0) ?: 0)
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Cuántos meseros incluye el plan vigente: 0 = mostrador, n = máx. */
    fun cupoMeseros(ctx: Context): Int = activada(ctx)?.meseros ?: 0

    /**
     * CAMBIO DE PLAN: como [activar], pero si el celular ya tiene una licencia
     * activa, el código nuevo tiene que ser de ESA misma licencia.
     */
    fun actualizarPlan(ctx: Context, codigo: String): String? {
        val nuevo = verificar(codigo, codigoCelular(ctx))
            ?: return "Ese código no es válido para este celular (${codigoCelular(ctx)})."
        val actual = activada(ctx)
        // With nothing activated yet any valid code is accepted; otherwise the license field has
        // to match.
        if (actual != null && actual.licencia != nuevo.licencia) {
            return "Ese código es de otra licencia."
        }
        return activar(ctx, codigo)
    }

    // ---------------- activación local ----------------

    fun activada(ctx: Context): Activacion? {
        val cod = prefs(ctx).getString(KEY_CODIGO, null) ?: return null
        // The stored code is verified again on every read, so a copied preferences file does not
        // work on another phone.
        return verificar(cod, codigoCelular(ctx))
    }

    /** Null si activó; mensaje de error si el código no es para este celular. */
    fun activar(ctx: Context, codigo: String): String? {
        val a = verificar(codigo, codigoCelular(ctx))
            ?: return "Ese código no es válido para este celular (${codigoCelular(ctx)})."
        // An expired trial is rejected here, but a code that is still valid is saved even if it
        // expires later.
        if (estadoEn(a, hoy(ctx)) is Estado.Vencida)
            return "Ese código era de una prueba que ya terminó. Pide uno nuevo."
        // Guarda el texto limpio (sin link ni espacios) y borra la marca de
        // desactivación remota.
        prefs(ctx).edit()
            .putString(KEY_CODIGO, limpiar(codigo))
            .remove(KEY_DESACTIVADA)
            .apply()
        return null
    }

    // ---------------- desactivación remota ----------------

    private const val KEY_DESACTIVADA = "desactivada_remota"

    /**
     * true  = sigue activada en el servidor.
     * false = la desactivaron → el llamador debe volcar la app.
     * null  = no hay activación guardada, o no se pudo preguntar.
     */
    fun consultarRemoto(ctx: Context): Boolean? {
        val a = activada(ctx) ?: return null
        return try {
            val url = URL(
                "https://licencias.example/api/licencia-app/estado?l=${a.licencia}&d=${a.dispositivo}")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                // Timeouts in milliseconds; the check never blocks for more than about 8 s per
                // stage.
                connectTimeout = 8000; readTimeout = 8000
            }
            try {
                // Any non-200 answer counts as "could not ask" (null), not as deactivated.
                if (conn.responseCode != 200) return null
                val cuerpo = conn.inputStream.bufferedReader().use { it.readText() }
                // A reply without the "activa" field counts as still active; only an explicit
                // false deactivates.
                JSONObject(cuerpo).optBoolean("activa", true)
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Borra el código guardado y deja MARCADO que fue una desactivación remota. */
    fun desactivarLocal(ctx: Context) {
        // The mark stays after the code is removed, so fueDesactivada can tell this apart from a
        // phone that was never activated.
        prefs(ctx).edit().remove(KEY_CODIGO).putBoolean(KEY_DESACTIVADA, true).apply()
    }

    fun fueDesactivada(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_DESACTIVADA, false)

    /** Quita el link (?c=...&...) y los espacios del código pegado. */
    private fun limpiar(codigo: String): String =
        codigo.substringAfter("c=").substringBefore("&").filterNot { it.isWhitespace() }

    /** ¿El texto es un código de destrabe (MCP1), válido o no? */
    fun esCodigoPin(codigo: String): Boolean = runCatching {
        val payload = Base64.getUrlDecoder().decode(limpiar(codigo).substringBefore("."))
        // This only looks at the prefix of the unsigned payload; it does not check the signature.
        String(payload).startsWith("$PREFIJO_PIN|")
    }.getOrDefault(false)

    /**
     * Solicitud para pedir el destrabe: 6 caracteres al azar, sin espacios
     * ni guiones. Se guarda hasta que se use.
     */
    fun solicitudPin(ctx: Context): String {
        val p = prefs(ctx)
        // The request is reused until a PIN is spent, so the code requested earlier still matches.
        p.getString(KEY_SOLICITUD, null)?.let { return it }
        val rnd = SecureRandom()
        // Same 32-symbol alphabet as the fingerprint; 6 characters give 32^6 combinations.
        val sol = (1..6).map { ALFABETO[rnd.nextInt(ALFABETO.length)] }.joinToString("")
        p.edit().putString(KEY_SOLICITUD, sol).apply()
        return sol
    }

    /**
     * Valida el código de destrabe MCP1|huella|solicitud|PIN.
     * Ligado al celular Y a la solicitud. Devuelve el PIN (4 dígitos) o nulo.
     */
    fun verificarPin(
        codigo: String,
        dispositivo: String,
        solicitud: String,
        llave: String = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEqLUsN9uVCimn85VybWiDSHVmEvyltCXU4VdBdB1dDxp8pY09KVnY29JKOaKnJSlAmamU7y6n4IlFxUaRnJbPHg=="
    ): String? {
        return try {
            val raw = limpiar(codigo)
            val partes = raw.split(".")
            if (partes.size != 2) return null
            val payload = Base64.getUrlDecoder().decode(partes[0])
            val kf = KeyFactory.getInstance("EC")
            val pub = kf.generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(llave)))
            val sig = Signature.getInstance("SHA256withECDSA")
            sig.initVerify(pub); sig.update(payload)
            val c = String(payload).split("|")
            // The fields are checked only after the signature holds; a 4-field payload for another
            // phone or request still gives null.
            if (!sig.verify(Base64.getUrlDecoder().decode(partes[1]))) return null
            val esCel = c.size == 4 && c[0] == PREFIJO_PIN && c[1] == dispositivo &&
                c[2] == solicitud && c[3].length == 4 && c[3].all { it.isDigit() }
            if (esCel) c[3] else null
        } catch (e: Exception) { null }
    }

    /** Valida un código MCP1 con ESTE celular; si vale, gasta la solicitud y devuelve el PIN. */
    fun usarCodigoPin(ctx: Context, codigo: String): String? {
        // solicitudPin creates and stores a request if none exists, so a first call with no
        // pending request cannot match.
        val pin = verificarPin(codigo, codigoCelular(ctx), solicitudPin(ctx)) ?: return null
        // The request is removed only after a valid PIN, so the same destrabe code cannot be used
        // twice.
        prefs(ctx).edit().remove(KEY_SOLICITUD).apply()
        return pin
    }
}
