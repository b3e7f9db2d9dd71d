package com.torteza.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torteza.app.datos.AppDb
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.system.exitProcess

/**
 * Respaldo manual de los datos de la app: base de datos + configuración + logo.
 * Se guarda/lee como archivo cifrado .mcr.
 * Al restaurar se reemplazan los datos actuales y la app se reinicia sola.
 */
object Respaldo {

    // v2 (MCR2) va cifrado con un secreto fijo de la app. v1 (MCR1) se cifraba con
    // la licencia del dueño y solo se acepta para restaurar respaldos viejos.
    private const val MAGIA = "MCR2"
    private const val MAGIA_LICENCIA = "MCR1"
    // Secreto fijo de la app para el cifrado v2 (no atado a la licencia).
    private const val SECRETO_APP = "torteza-respaldo-v2"

    class RespaldoInvalido(msg: String) : Exception(msg)

    /** Respaldos automaticos que se guardan en el celular */
    private const val DIAS_AUTOMATICOS = 7
    private const val PREFS_RESPALDO = "respaldo"

    private val PREFS = listOf("config", "impresoras")

    fun nombreArchivo(): String =
        "torteza-respaldo-" + SimpleDateFormat("yyyy-MM-dd-HHmm", Locale.US).format(Date()) + ".mcr"

    /** Empaqueta base, preferencias, logo e info en un zip y lo cifra en formato v2. */
    fun crear(ctx: Context): ByteArray {
        // An unactivated app still makes a backup, recorded in info.txt as "sin activar"; the v2
        // key does not depend on the licence.
        val serial = Licencia.activada(ctx)?.licencia ?: "sin activar"
        // Meter en la base todo lo del WAL para que el archivo de la db quede completo
        AppDb.get(ctx).openHelper.writableDatabase.query("PRAGMA wal_checkpoint(TRUNCATE)").use { it.moveToFirst() }

        val zipBytes = java.io.ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("base.db"))
                // This read comes after the WAL checkpoint, so the main file alone holds every
                // committed change.
                zip.write(ctx.getDatabasePath("torteza.db").readBytes())
                zip.closeEntry()
                for (p in PREFS) {
                    val f = archivoPrefs(ctx, p)
                    if (f.exists()) {
                        zip.putNextEntry(ZipEntry("prefs/$p.xml"))
                        zip.write(f.readBytes()); zip.closeEntry()
                    }
                }
                Ajustes.archivoLogo(ctx).takeIf { it.exists() }?.let { f ->
                    zip.putNextEntry(ZipEntry("logo.png")); zip.write(f.readBytes()); zip.closeEntry()
                }
                zip.putNextEntry(ZipEntry("info.txt"))
                // Only a human-readable label; restaurar never reads info.txt.
                zip.write("Mi Comanda App · licencia $serial · ${Date()} · versión ${Actualizaciones.instalada(ctx).second}".toByteArray())
                zip.closeEntry()
            }
        }.toByteArray()
        return cifrar(zipBytes)
    }

    /** Restaura un respaldo (.mcr) y reinicia la app. Lanza RespaldoInvalido si algo falla. */
    fun restaurar(ctx: Context, datos: ByteArray) {
        // RespaldoInvalido passes through so its own message survives. Any other failure, such as
        // a GCM tag mismatch from a wrong key or damaged bytes, is reported by the magic header.
        val zipBytes = try {
            descifrar(datos, Licencia.activada(ctx)?.licencia)
        } catch (e: RespaldoInvalido) { throw e } catch (e: Exception) {
            // MCR1 = formato viejo (clave ligada a licencia)
            val magia = datos.copyOfRange(0, minOf(4, datos.size)).toString(Charsets.UTF_8)
            val motivo = if (magia == MAGIA_LICENCIA)
                "Este respaldo es de la versión anterior y se hizo con otra licencia. Haz un respaldo nuevo en el celular de antes, si aún funciona."
            else "El archivo de respaldo está dañado o incompleto."
            throw RespaldoInvalido(motivo)
        }

        val entradas = mutableMapOf<String, ByteArray>()
        ZipInputStream(zipBytes.inputStream()).use { zip ->
            var e = zip.nextEntry
            // If an entry name repeats, the last one wins. Entries with unknown names are kept but
            // never used.
            while (e != null) { entradas[e.name] = zip.readBytes(); e = zip.nextEntry }
        }
        val db = entradas["base.db"] ?: throw RespaldoInvalido("El respaldo no trae la base de datos.")

        // Soltar la base y reemplazar archivos
        AppDb.cerrar()
        val dbFile = ctx.getDatabasePath("torteza.db")
        // Delete stale WAL/SHM/journal files before writing, or SQLite could replay old pages over
        // the restored file.
        listOf("-wal", "-shm", "-journal").forEach { File(dbFile.path + it).delete() }
        dbFile.writeBytes(db)
        for (p in PREFS) entradas["prefs/$p.xml"]?.let { archivoPrefs(ctx, p).writeBytes(it) }
        // A backup without a logo removes the current one, so the old logo does not survive the
        // restore.
        entradas["logo.png"]?.let { Ajustes.archivoLogo(ctx).writeBytes(it) } ?: Ajustes.quitarLogo(ctx)

        // Reiniciar
        val i = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        ctx.startActivity(i)
        // Kill the process so cached state, such as in-memory preferences or the database
        // instance, cannot write over the restored files.
        exitProcess(0)
    }

    /** Lee los bytes de un archivo .mcr elegido por el usuario */
    fun leerUri(ctx: Context, uri: Uri): ByteArray =
        ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw RespaldoInvalido("No se pudo leer el archivo.")

    /** Guarda el respaldo cifrado en un archivo elegido por el usuario */
    fun escribirUri(ctx: Context, uri: Uri, datos: ByteArray) {
        ctx.contentResolver.openOutputStream(uri)?.use { it.write(datos) }
            ?: throw RespaldoInvalido("No se pudo guardar el archivo.")
        marcarExterno(ctx)
    }

    /** Deja el respaldo en un archivo (caché) listo para compartir por mensaje */
    fun archivoParaCompartir(ctx: Context, datos: ByteArray): File {
        val dir = File(ctx.cacheDir, "respaldos").apply { mkdirs() }
        // Empty the folder first so the cache only ever holds the latest shared file.
        dir.listFiles()?.forEach { it.delete() }
        return File(dir, nombreArchivo()).apply { writeBytes(datos) }
    }

    // ---------- Ultimo respaldo guardado fuera del celular ----------
    // Se marca cuando el usuario guarda el archivo en otro lado.

    fun marcarExterno(ctx: Context) {
        prefs(ctx).edit().putLong("externo", System.currentTimeMillis()).apply()
    }

    /**
     * 0 means no external backup has been saved yet.
     */
    fun ultimoExterno(ctx: Context): Long = prefs(ctx).getLong("externo", 0)

    // ---------- Respaldo automatico local (1 vez al dia, ultimos 7) ----------

    /** Si llevan mas de un dia sin respaldo automatico y ya esta activada, guarda uno
     *  con v2 en el celular. Solo mantiene los ultimos [DIAS_AUTOMATICOS]. */
    fun automaticoSiToca(ctx: Context) {
        val p = prefs(ctx)
        // 24 * 3600 * 1000 = 86,400,000 ms, which fits in an Int. With no stored value (0), the
        // first call always runs.
        if (System.currentTimeMillis() - p.getLong("automatico", 0) < 24 * 3600 * 1000) return
        val sinActivar = (Licencia.activada(ctx) == null)
        if (sinActivar) return
        val dir = File(ctx.filesDir, "respaldos").apply { mkdirs() }
        File(dir, nombreArchivo()).writeBytes(crear(ctx))
        // The yyyy-MM-dd-HHmm names sort in date order, so this keeps the 7 newest files.
        dir.listFiles()?.sortedByDescending { it.name }?.drop(DIAS_AUTOMATICOS)?.forEach { it.delete() }
        // The timestamp is stored only after a successful write, so a failed crear is retried on
        // the next call.
        p.edit().putLong("automatico", System.currentTimeMillis()).apply()
    }

    fun automaticos(ctx: Context): List<File> =
        File(ctx.filesDir, "respaldos").listFiles()?.sortedByDescending { it.name }.orEmpty()

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS_RESPALDO, Context.MODE_PRIVATE)

    private fun archivoPrefs(ctx: Context, p: String) =
        File(File(ctx.applicationInfo.dataDir, "shared_prefs"), "$p.xml")

    private fun clave(secreto: String, sal: ByteArray): SecretKeySpec {
        // 20000 iterations with a 256-bit output give an AES-256 key.
        val f = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        val material = f.generateSecret(
            javax.crypto.spec.PBEKeySpec(secreto.toCharArray(), sal, 20000, 256)
        ).encoded
        return SecretKeySpec(material, "AES")
    }

    /** Cifra un .mcr en formato v2 con el secreto fijo de la app:
     *  MAGIA + sal + iv + datos cifrados. */
    internal fun cifrar(zipBytes: ByteArray): ByteArray {
        // A fresh salt gives a fresh key each time, and the 12-byte IV is the GCM standard size.
        val sal = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val c = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, clave(SECRETO_APP, sal), GCMParameterSpec(128, iv))
        }
        // Layout: bytes 0–3 are the magic, 4–19 the salt, 20–31 the IV, then the ciphertext
        // followed by the 16-byte tag.
        return MAGIA.toByteArray() + sal + iv + c.doFinal(zipBytes)
    }

    /** Abre un .mcr: v2 (secreto fijo de la app) o v1 (viejo, llave ligada a la licencia). */
    internal fun descifrar(datos: ByteArray, licencia: String?): ByteArray {
        // 32 is the header size (4 + 16 + 12). Shorter input gets an empty magic and is rejected
        // as unknown.
        val magia = if (datos.size >= 32) datos.copyOfRange(0, 4).toString(Charsets.UTF_8) else ""
        val secreto = when (magia) {
            MAGIA -> SECRETO_APP
            MAGIA_LICENCIA -> {
                if (licencia == null) throw RespaldoInvalido("Primero activa la app.")
                "torteza-respaldo|$licencia"
            }
            else -> throw RespaldoInvalido("Ese archivo no es un respaldo de Mi Comanda.")
        }
        val sal = datos.copyOfRange(4, 20)
        val iv = datos.copyOfRange(20, 32)
        val c = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.DECRYPT_MODE, clave(secreto, sal), GCMParameterSpec(128, iv))
        }
        return c.doFinal(datos, 32, datos.size - 32)
    }
}
