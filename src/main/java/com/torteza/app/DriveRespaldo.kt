package com.torteza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Tasks
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Respaldo en el propio Google Drive del dueño: una vez enlazado, la copia
 * se sube sola cada 24 horas a una carpeta que él ve en su Drive
 * ("Mi Comanda – respaldos").
 *
 * El permiso que pide es drive.file: la app solo toca los archivos que
 * ella misma creó, no el resto del Drive.
 */
object DriveRespaldo {

    private const val ALCANCE = "https://www.googleapis.com/auth/drive.file"
    private const val API = "https://www.googleapis.com/drive/v3/files"
    private const val TAREA = "respaldo-drive"

    /** Carpeta propia dentro del Drive del dueño: ahí caen las copias. */
    const val CARPETA = "Mi Comanda – respaldos"

    /** Cuántas copias se conservan en la carpeta; las más viejas se borran. */
    const val CONSERVAR = 15

    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences("drive", Context.MODE_PRIVATE)

    /**
     * Defaults when there is no data: false, null, 0 and null.
     */
    fun conectado(ctx: Context) = prefs(ctx).getBoolean("conectado", false)
    fun cuenta(ctx: Context): String? = prefs(ctx).getString("cuenta", null)
    fun ultimo(ctx: Context) = prefs(ctx).getLong("ultimo", 0L)
    fun error(ctx: Context): String? = prefs(ctx).getString("error", null)

    /** Pide permiso (alcance drive.file) con Google Identity Services. */
    fun solicitud(): AuthorizationRequest =
        AuthorizationRequest.builder().setRequestedScopes(listOf(Scope(ALCANCE))).build()

    /**
     * Saves the state first and then schedules the periodic upload. The only difference from
     * conectarSinProgramar is the scheduling step.
     */
    fun conectar(ctx: Context, cuenta: String?) {
        prefs(ctx).edit()
            .putBoolean("conectado", true)
            .putString("cuenta", cuenta)
            .remove("error")
            .apply()
        programar(ctx)
    }

    /** Conecta sin programar la subida periódica. */
    fun conectarSinProgramar(ctx: Context, cuenta: String?) {
        prefs(ctx).edit()
            .putBoolean("conectado", true)
            .putString("cuenta", cuenta)
            .remove("error")
            .apply()
    }

    fun desconectar(ctx: Context) {
        // Clears every key, including cuenta and ultimo, so conectado() reads false again.
        prefs(ctx).edit().clear().apply()
        WorkManager.getInstance(ctx).cancelUniqueWork(TAREA)
    }

    // ---------------------------------------------------------------
    // Subida programada
    // ---------------------------------------------------------------

    fun programar(ctx: Context) {
        // Runs every 24 hours, and only when there is a network connection.
        val trabajo = PeriodicWorkRequestBuilder<RespaldoDriveWorker>(24, TimeUnit.HOURS)
            .setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            )
            .build()
        // KEEP leaves an already scheduled task untouched, so calling programar again does not
        // restart the 24-hour count.
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
            TAREA, ExistingPeriodicWorkPolicy.KEEP, trabajo
        )
    }

    // ---------------------------------------------------------------
    // Subida
    // ---------------------------------------------------------------

    /**
     * Permiso + token. `hasResolution()` significa que falta autorizar:
     * ahí no hay token y se devuelve null.
     */
    private suspend fun token(ctx: Context): String? = withContext(Dispatchers.IO) {
        val resultado = Tasks.await(Identity.getAuthorizationClient(ctx).authorize(solicitud()))
        // With a pending resolution there is no token yet; the caller treats null as "reconnect".
        if (resultado.hasResolution()) null else resultado.accessToken
    }

    /**
     * Sube un respaldo ahora y borra las copias sobrantes de la nube.
     * Si algo falla, devuelve el motivo y lo deja guardado; si sale
     * bien, devuelve null.
     */
    suspend fun respaldarAhora(ctx: Context): String? = withContext(Dispatchers.IO) {
        try {
            // Returning here skips the `.also` block below, so the error has to be saved
            // explicitly before leaving.
            val acceso = token(ctx) ?: run {
                guardarError(ctx, "Vuelve a conectar Google Drive.")
                return@withContext "Vuelve a conectar Google Drive."
            }
            val carpeta = carpeta(acceso)
            subir(acceso, carpeta, Respaldo.nombreArchivo(), Respaldo.crear(ctx))
            // The list comes newest first, so dropping the first CONSERVAR keeps the newest 15.
            // With 18 copies, the 3 oldest are deleted. This runs after the upload, so the new
            // copy counts toward the 15. Only the first 100 results of the list are considered.
            sobrantes(lista(acceso, carpeta)).forEach { borrar(acceso, it.id) }
            null
        } catch (e: UnknownHostException) {
            "Sin internet: se intenta de nuevo más tarde."
        } catch (e: Exception) {
            e.message ?: "No se pudo subir a Drive"
        }.also {
            if (it == null) {
                prefs(ctx).edit().putLong("ultimo", System.currentTimeMillis()).remove("error").apply()
                Respaldo.marcarExterno(ctx)
            } else guardarError(ctx, it)
        }
    }

    private fun guardarError(ctx: Context, e: String) {
        prefs(ctx).edit().putString("error", e).apply()
    }

    // ---------------------------------------------------------------
    // Lo que ya hay en la nube (para restaurar)
    // ---------------------------------------------------------------

    /**
     * Copias que ya están en la carpeta del dueño, más nuevas primero.
     * Solo ve los archivos que esta app creó (drive.file).
     */
    suspend fun listar(ctx: Context): List<Archivo> = withContext(Dispatchers.IO) {
        // Unlike respaldarAhora, this throws instead of returning a message, and nothing is saved
        // to prefs.
        val acceso = token(ctx) ?: throw IOException("Vuelve a conectar Google Drive.")
        lista(acceso, carpeta(acceso))
    }

    /** Baja los bytes crudos de una copia concreta. */
    suspend fun descargar(ctx: Context, id: String): ByteArray = withContext(Dispatchers.IO) {
        val acceso = token(ctx) ?: throw IOException("Vuelve a conectar Google Drive.")
        pedir("GET", "$API/$id?alt=media", acceso)
    }

    /** Una copia que ya está en la carpeta: id para borrarla o bajarla. */
    class Archivo(val id: String, val nombre: String, val creado: String)

    /**
     * Qué copias sobran de una lista ya buscada en la nube: las de
     * [CONSERVAR] en adelante. Función pura, sin red.
     */
    fun sobrantes(lista: List<Archivo>): List<Archivo> = lista.drop(CONSERVAR)

    // ---------------------------------------------------------------
    // La carpeta de la app en el Drive del dueño
    // ---------------------------------------------------------------

    /** Busca la carpeta de la app o la crea. Devuelve su id. */
    private fun carpeta(accessToken: String): String {
        val buscar = pedir(
            "GET",
            "$API?q=${
                cod(
                    "name = '$CARPETA' and " +
                        "mimeType = 'application/vnd.google-apps.folder' and " +
                        "trashed = false"
                )
            }&fields=files(id)",
            accessToken
        )
        val existentes = JSONObject(String(buscar)).optJSONArray("files")
        /**
         * If several folders have the same name, the first one returned is used.
         */
        if (existentes != null && existentes.length() > 0)
            return existentes.getJSONObject(0).getString("id")

        val crear = JSONObject()
            .put("name", CARPETA)
            .put("mimeType", "application/vnd.google-apps.folder")
            .toString().toByteArray()
        val creada = pedir(
            "POST", "$API?fields=id", accessToken, crear, "application/json"
        )
        /**
         * Reached only when no folder was found, so each search either reuses a folder or creates
         * exactly one.
         */
        return JSONObject(String(creada)).getString("id")
    }

    /** Sube los bytes como archivo nuevo dentro de la carpeta (multipart). */
    private fun subir(accessToken: String, carpeta: String, nombre: String, datos: ByteArray) {
        // The same boundary goes in the body and in the Content-Type header. Both must match or
        // Drive cannot split the parts.
        val limite = "torteza${System.nanoTime()}"
        val cuerpo = cuerpoMultipart(nombre, carpeta, datos, limite)
        pedir(
            "POST",
            "https://www.googleapis.com/upload/drive/v3/files?uploadType=multipart&fields=id",
            accessToken,
            cuerpo,
            "multipart/related; boundary=$limite"
        )
    }

    /** Los respaldos de la carpeta, los más nuevos primero. */
    private fun lista(accessToken: String, carpeta: String): List<Archivo> {
        val q = "'$carpeta' in parents and trashed = false"
        val respuesta = pedir(
            "GET",
            "$API?q=${cod(q)}&orderBy=createdTime%20desc&pageSize=100" +
                "&fields=files(id,name,createdTime)",
            accessToken
        )
        // A response without "files" yields an empty list.
        val archivos = JSONObject(String(respuesta)).optJSONArray("files")
            ?: return emptyList()
        return (0 until archivos.length()).map {
            val o = archivos.getJSONObject(it)
            // createdTime is read with optString, so an entry without it gets an empty string
            // instead of failing.
            Archivo(o.getString("id"), o.getString("name"), o.optString("createdTime"))
        }
    }

    private fun borrar(accessToken: String, id: String) {
        pedir("DELETE", "$API/$id", accessToken)
    }

    /**
     * El cuerpo multipart de una subida: metadatos (qué nombre y en qué
     * carpeta) seguidos de los bytes crudos. Función pura, sin red.
     */
    fun cuerpoMultipart(nombre: String, carpeta: String, datos: ByteArray, limite: String): ByteArray {
        // Double quotes are removed from the name so it cannot end the JSON string early.
        val metadatos = "{\"name\":\"${nombre.replace("\"", "")}\"," +
            "\"parents\":[\"$carpeta\"]}"
        val salida = ByteArrayOutputStream()
        fun linea(s: String) = salida.write(s.toByteArray())

        linea("--$limite\r\n")
        linea("Content-Type: application/json; charset=UTF-8\r\n\r\n")
        linea(metadatos)
        linea("\r\n--$limite\r\n")
        linea("Content-Type: application/octet-stream\r\n\r\n")
        salida.write(datos)
        // The closing boundary carries a trailing "--" that marks the end of the last part.
        linea("\r\n--$limite--\r\n")
        return salida.toByteArray()
    }

    // ---------------------------------------------------------------
    // HTTP mínimo
    // ---------------------------------------------------------------

    /** Codifica solo el VALOR de una `q` de Drive. */
    private fun cod(texto: String) =
        URLEncoder.encode(texto, "UTF-8").replace("+", "%20")

    private fun pedir(
        metodo: String,
        url: String,
        accessToken: String,
        cuerpo: ByteArray? = null,
        tipo: String? = null
    ): ByteArray {
        // Los espacios de las q de Drive viajan como %20: URL lo prefiere
        // ya escapado antes de construirla.
        val conexion = (URL(url.replace(" ", "%20")).openConnection() as HttpURLConnection).apply {
            requestMethod = metodo
            connectTimeout = 20_000
            readTimeout = 60_000
            setRequestProperty("Authorization", "Bearer $accessToken")
            if (cuerpo != null) {
                doOutput = true
                setRequestProperty("Content-Type", tipo ?: "application/octet-stream")
            }
        }
        return try {
            if (cuerpo != null) {
                conexion.outputStream.use { it.write(cuerpo) }
            }
            val codigo = conexion.responseCode
            // Any code outside 2xx becomes an IOException. respaldarAhora turns it into the saved
            // message.
            if (codigo !in 200..299) {
                // The error body can be absent. When present, it is cut to 200 characters so the
                // saved message stays short.
                val motivo = conexion.errorStream?.use { it.readBytes().toString(Charsets.UTF_8).take(200) }
                throw IOException("Drive respondió $codigo. ${motivo.orEmpty()}")
            }
            conexion.inputStream.use { it.readBytes() }
        } finally {
            conexion.disconnect()
        }
    }
}
