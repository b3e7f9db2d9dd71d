/*
 * Runs this device as the local-network server that paired phones talk to. A phone pairs by
 * sending the six-digit code from nuevoCodigo to /emparejar. It gets back a random token, which is
 * stored with its entry in a JSON list in SharedPreferences. Later requests send that token in the
 * x-torteza header, and permitido checks it against the list and the plan quota. encender adds a
 * Room observer that bumps version so /cambios long-polls wake up, starts NanoHTTPD and registers
 * the NSD service. Registry writes and the server lifecycle share the lock on Principal; version
 * uses its own lock, candado.
 */
package com.torteza.app.sync

import android.content.Context
import android.content.SharedPreferences
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import androidx.room.InvalidationTracker
import com.torteza.app.Ajustes
import com.torteza.app.Caja
import com.torteza.app.Licencia
import com.torteza.app.Parte
import com.torteza.app.datos.AppDb
import fi.iki.elonen.NanoHTTPD
import java.io.FileInputStream
import java.net.Inet4Address
import java.net.NetworkInterface
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * Servidor de la caja en la red local: el código de emparejado, el registro de
 * celulares emparejados (SharedPreferences) y el servidor HTTP (NanoHTTPD), que
 * se anuncia en la WiFi con NSD.
 */
object Principal {

    /**
     * Used both for the NanoHTTPD socket and for the NSD announcement, so the advertised port
     * always matches the one the server listens on.
     */
    const val PUERTO = 8735
    /**
     * DNS-SD service type passed to registerService in anunciar; phones must browse for this same
     * type.
     */
    const val TIPO = "_torteza._tcp."

    /**
     * One paired phone. token is the secret the phone sends in x-torteza, creado decides who falls
     * outside the plan, and ultimo is refreshed at most once a minute by marcarUso.
     */
    data class Emparejado(
        val id: String, val nombre: String, val token: String,
        val creado: Long, val ultimo: Long,
    )

    /** Código vigente (6 dígitos) y su vencimiento. */
    @Volatile var codigo: String? = null
        /**
         * Cleared by cancelarCodigo after a successful pairing, so each code pairs only one phone.
         */
        private set
    /**
     * Expiry in epoch milliseconds; emparejar rejects the code once the clock passes it.
     */
    @Volatile var codigoVence: Long = 0
        private set
    /**
     * Shared source for both the pairing codes and the tokens.
     */
    private val azar = SecureRandom()

    // --- Versión del estado compartido -------------------------------------
    // Cada cambio en la BD la sube. Los celulares esperan en /cambios con una
    // petición larga hasta que cambie.
    private val candado = Object()
    /**
     * Starts from the clock rather than zero, so a version a phone remembers from an earlier run
     * differs from the new one and its first /cambios returns at once.
     */
    @Volatile internal var version: Long = System.currentTimeMillis()

    /**
     * Called from Room's observer thread. The increment is inside the lock because ++ on a
     * volatile is not atomic, and notifyAll wakes every /cambios request waiting in esperarCambio.
     */
    internal fun subir() = synchronized(candado) { version++; candado.notifyAll() }

    /** Espera hasta [ms] o hasta que la versión pase de [desde]; devuelve la
     *  versión actual (igual a la recibida si venció el tiempo sin cambios). */
    fun esperarCambio(desde: Long, ms: Long): Long = synchronized(candado) {
        // The deadline is fixed once, so each wake-up without a change waits only for the time
        // left. Example: desde=100, ms=25000; a subir at 10 s returns 101, and with no change it
        // returns 100 after 25 s.
        val fin = System.currentTimeMillis() + ms
        // A loop rather than a single wait, because wait can return early or on a notification
        // that left version unchanged.
        while (version == desde) {
            val falta = fin - System.currentTimeMillis()
            if (falta <= 0) break
            candado.wait(falta)
        }
        return version
    }

    fun nuevoCodigo(): String {
        // Zero-padded to six digits over 000000–999999; for example, 4217 becomes "004217".
        val c = "%06d".format(azar.nextInt(1_000_000))
        codigo = c
        // Valid for two minutes from now.
        codigoVence = System.currentTimeMillis() + 2 * 60 * 1000
        return c
    }
    fun cancelarCodigo() { codigo = null }

    // --- Registro de celulares emparejados (SharedPreferences) --------------
    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("red", Context.MODE_PRIVATE)

    fun emparejados(ctx: Context): List<Emparejado> {
        // The whole list lives as one JSON array string under "emparejados"; the default "[]"
        // gives an empty list, and a missing "ultimo" reads as 0.
        val arr = JSONArray(prefs(ctx).getString("emparejados", "[]"))
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            Emparejado(o.getString("id"), o.getString("nombre"), o.getString("token"),
                o.getLong("creado"), o.optLong("ultimo"))
        }
    }

    /**
     * Overwrites the entire list. Callers hold the lock on Principal so their read-modify-write
     * cycles do not drop each other's entries. apply() updates the in-memory prefs at once, so the
     * next emparejados sees the change.
     */
    private fun guardar(ctx: Context, lista: List<Emparejado>) {
        val arr = JSONArray()
        lista.forEach { e ->
            arr.put(JSONObject().put("id", e.id).put("nombre", e.nombre)
                .put("token", e.token).put("creado", e.creado).put("ultimo", e.ultimo))
        }
        prefs(ctx).edit().putString("emparejados", arr.toString()).apply()
    }

    fun quitar(ctx: Context, id: String) {
        // Same monitor as marcarUso and the synchronized(Principal) in emparejar.
        synchronized(this) { guardar(ctx, emparejados(ctx).filterNot { it.id == id }) }
    }

    // --- Plan de celulares de mesero --------------------------------------
    fun cupo(ctx: Context): Int = Licencia.cupoMeseros(ctx)

    /** Emparejados que exceden el cupo actual: los más recientes son los
     *  sobrantes. */
    fun fueraDePlan(ctx: Context): List<Emparejado> {
        // Oldest first, keeping the first cupo entries. Example: cupo 2 with phones created at
        // t1<t2<t3 leaves only the t3 phone out of plan, and cupo 0 leaves every phone out.
        val lista = emparejados(ctx)
        return lista.sortedBy { it.creado }.drop(cupo(ctx))
    }

    /** Motivo legible para no emparejar más, o null si cabe. No cuenta al
     *  emparejado con id [sinContar]. */
    fun sinCupo(ctx: Context, sinContar: String? = null): String? {
        // A cupo of 0 always refuses, whatever is registered.
        val c = cupo(ctx)
        // Leaving out sinContar lets a phone re-pair under its own id. Example: cupo 2 with phones
        // A and B; A re-pairing counts 1 used, so sinCupo returns null.
        val usados = emparejados(ctx).count { it.id != sinContar }
        return when {
            c == 0 -> "Tu plan no incluye celulares de mesero. Pídelos a tu " +
                "proveedor."
            usados >= c -> "Llegaste al límite de $c ${if (c == 1) "celular" else "celulares"}" +
                " de mesero. Pide más a tu proveedor."
            else -> null
        }
    }

    private fun porToken(ctx: Context, token: String?): Emparejado? {
        // A missing or blank header never matches, even an entry with an empty token.
        if (token.isNullOrBlank()) return null
        return emparejados(ctx).firstOrNull { it.token == token }
    }

    private fun marcarUso(ctx: Context, e: Emparejado) {
        synchronized(this) {
            // Solo se escribe si pasó al menos un minuto desde el último uso.
            val ahora = System.currentTimeMillis()
            // Skips the write when the entry's stored ultimo is under a minute old, so most
            // requests do not rewrite SharedPreferences.
            if (ahora - e.ultimo < 60_000) return
            guardar(ctx, emparejados(ctx).map {
                if (it.id == e.id) it.copy(ultimo = ahora) else it
            })
        }
    }

    // --- Servidor web -------------------------------------------------------

    val encendido: Boolean get() = servidor?.isAlive == true

    fun encender(ctx: Context) {
        synchronized(this) {
            val app = ctx.applicationContext
            // The observer is added only once per process. It keeps bumping version after apagar,
            // and a later encender does not add a second one.
            if (!observando) {
                observando = true
                // A change to any of these tables wakes the waiting phones, which then fetch
                // /datos again.
                AppDb.get(app).invalidationTracker.addObserver(object : InvalidationTracker.Observer(
                    arrayOf("usuarios", "categorias", "productos", "variantes",
                        "mesas", "items_mesa", "cuentas_pendientes", "items_cuenta",
                        "facturas")
                ) {
                    override fun onInvalidated(tables: Set<String>) {
                        subir()
                    }
                })
            }
            // A call while the server is alive only makes sure the observer exists.
            if (encendido) return
            // If start or the announcement throws, servidor is reset to null, so encendido reads
            // false and a later call tries again.
            try {
                servidor = Servidor(app)
                servidor?.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
                anunciar(app)
            } catch (_: Exception) { servidor = null }
        }
    }

    fun apagar() {
        synchronized(this) {
            // Unregistering needs the same listener object that was registered; any error is
            // ignored so the server still stops.
            try { anuncio?.let { nsd?.unregisterService(it) } } catch (_: Exception) {}
            anuncio = null
            servidor?.stop()
            servidor = null
        }
    }

    /**
     * These fields are only changed while holding the lock on Principal, in encender and apagar.
     */
    private var observando = false
    private var servidor: Servidor? = null
    private var nsd: NsdManager? = null
    private var anuncio: NsdManager.RegistrationListener? = null

    private fun anunciar(ctx: Context) {
        val mgr = ctx.getSystemService(Context.NSD_SERVICE) as NsdManager
        nsd = mgr
        val info = NsdServiceInfo().apply {
            // The business name, or the default when it is blank, cut to at most 40 characters.
            serviceName = Ajustes.negocio(ctx).ifBlank { "Mi Comanda" }.take(40)
            serviceType = TIPO
            port = PUERTO
            // La licencia viaja en el anuncio.
            setAttribute("lic", Licencia.activada(ctx)?.licencia ?: "")
        }
        // The callbacks do nothing, so a failed registration goes unnoticed; the object is kept
        // only so apagar can unregister.
        val escuchador = object : NsdManager.RegistrationListener {
            override fun onServiceRegistered(i: NsdServiceInfo) {}
            override fun onRegistrationFailed(i: NsdServiceInfo, e: Int) {}
            override fun onServiceUnregistered(i: NsdServiceInfo) {}
            override fun onUnregistrationFailed(i: NsdServiceInfo, e: Int) {}
        }
        anuncio = escuchador
        try { mgr.registerService(info, NsdManager.PROTOCOL_DNS_SD, escuchador) }
        catch (_: Exception) {}
    }

    /** La IP del celular en la red local. */
    fun direccion(): String? = try {
        // Returns the first IPv4 address, on an interface that is up and not loopback, whose text
        // starts with one of the listed prefixes. It gives null when none matches or the lookup
        // throws.
        NetworkInterface.getNetworkInterfaces().toList()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .filterIsInstance<Inet4Address>()
            .map { it.hostAddress }
            .firstOrNull { it.startsWith("192.168.") || it.startsWith("10.") || it.startsWith("172.") }
    } catch (_: Exception) { null }

    /** La foto completa del estado compartido. */
    fun foto(ctx: Context): Foto = runBlocking { fotoDatos(ctx) }

    /** Huella (MD5) del logo del local: el celular solo re-descarga la imagen
     *  cuando cambia. */
    internal fun huellaLogo(ctx: Context): String {
        // Gives "" when there is no logo file.
        val f = Ajustes.archivoLogo(ctx)
        if (!f.exists()) return ""
        // Reads the whole file into memory and returns it as 32 lowercase hex characters.
        val md = MessageDigest.getInstance("MD5").digest(f.readBytes())
        return md.joinToString("") { "%02x".format(it) }
    }

    /** El servidor en sí: ruteo de peticiones. */
    internal class Servidor(val ctx: Context) : NanoHTTPD(PUERTO) {

        // Respuestas de operaciones ya aplicadas, por id: una operación repetida
        // se aplica una sola vez.
        private val hechas = LinkedHashMap<String, String>()

        // Estado de respuesta para un celular que quedó fuera del plan.
        private val fueraDePlan = object : Response.IStatus {
            // Answers phones that are outside the plan with 402, so they can tell this apart from
            // the 401 sent to unpaired phones.
            override fun getDescription(): String = "402 Payment Required"
            override fun getRequestStatus(): Int = 402
        }

        /**
         * /hola and /emparejar need no token, /logo and the data routes need a valid x-torteza,
         * and anything else is 404. Any exception becomes a 500 whose JSON carries the message.
         */
        override fun serve(s: IHTTPSession): Response = try {
            when (s.uri) {
                "/hola" -> json(JSONObject().put("negocio", Ajustes.negocio(ctx))
                    .put("lic", Licencia.activada(ctx)?.licencia ?: ""))
                "/emparejar" -> emparejar(s)
                "/logo" -> {
                    val f = Ajustes.archivoLogo(ctx)
                    // A non-null corte is the refusal from permitido, sent back unchanged.
                    val (_, corte) = permitido(s.headers["x-torteza"])
                    corte ?: if (!f.exists()) error(Response.Status.NOT_FOUND, "Sin logo.")
                    else newFixedLengthResponse(Response.Status.OK, "image/png",
                        FileInputStream(f), f.length())
                }
                "/datos", "/op", "/cambios", "/doc", "/consulta" -> {
                    val (_, corte) = permitido(s.headers["x-torteza"])
                    corte ?: when (s.uri) {
                        "/cambios" -> {
                            // A missing or non-numeric desde becomes 0, which differs from any
                            // live version, so the call returns at once.
                            val desde = s.parameters["desde"]?.firstOrNull()?.toLongOrNull() ?: 0L
                            // Holds the request for up to 25 seconds on NanoHTTPD's thread for
                            // that connection.
                            json(JSONObject().put("version", esperarCambio(desde, 25_000)))
                        }
                        "/datos" -> newFixedLengthResponse(Response.Status.OK, "application/json",
                            foto(ctx).aJson())
                        "/op" -> {
                            val cuerpo = HashMap<String, String>()
                            // parseBody puts the raw POST body under "postData"; a missing body is
                            // read as "{}".
                            s.parseBody(cuerpo)
                            operacion(JSONObject(cuerpo["postData"] ?: "{}"))
                        }
                        "/doc" -> {
                            val cuerpo = HashMap<String, String>()
                            s.parseBody(cuerpo)
                            documento(JSONObject(cuerpo["postData"] ?: "{}"))
                        }
                        else -> {  // /consulta
                            val cuerpo = HashMap<String, String>()
                            s.parseBody(cuerpo)
                            consulta(JSONObject(cuerpo["postData"] ?: "{}"))
                        }
                    }
                }
                else -> error(Response.Status.NOT_FOUND, "No existe.")
            }
        } catch (e: Exception) {
            error(Response.Status.INTERNAL_ERROR, e.message ?: "Error")
        }

        /** Emparejado = celular con token y dentro del plan. Fuera del plan se le
         *  corta: no recibe datos ni hace escrituras, pero no se borra. */
        private fun permitido(token: String?): Pair<Principal.Emparejado?, Response?> {
            // An unknown token gets 401.
            val e = porToken(ctx, token) ?: return null to error(Response.Status.UNAUTHORIZED,
                "Este celular ya no está emparejado.")
            // A phone outside the plan is refused but kept in the list, so raising the quota
            // brings it back without pairing again.
            if (Principal.fueraDePlan(ctx).any { it.id == e.id }) return null to error(fueraDePlan,
                "Tu plan no incluye este celular. Pide al administrador que actualice el plan.")
            // Only accepted requests refresh ultimo.
            marcarUso(ctx, e)
            return e to null
        }

        /** Un celular nuevo se registra con el código vigente de la caja,
         *  siempre que haya cupo. */
        private fun emparejar(s: IHTTPSession): Response {
            val cuerpo = HashMap<String, String>()
            s.parseBody(cuerpo)
            // A body that is not JSON falls back to a codigo query parameter.
            val pedido = try { JSONObject(cuerpo["postData"] ?: "") }
                catch (_: Throwable) { JSONObject().put("codigo", s.parameters["codigo"]?.firstOrNull() ?: "") }
            val c = codigo
            // The checks run in order: expiry, then match, then quota. An expired code is reported
            // as expired even when it is also wrong.
            if (c == null || System.currentTimeMillis() > codigoVence)
                return error(Response.Status.FORBIDDEN, "El código venció. Pide uno nuevo en la caja.")
            if (pedido.optString("codigo") != c)
                return error(Response.Status.FORBIDDEN, "El código no es correcto.")
            // The id the phone sends is excluded from the count, so re-pairing a known phone does
            // not need a free slot.
            Principal.sinCupo(ctx, pedido.optString("id").takeIf { it.isNotBlank() })
                ?.let { return error(Response.Status.FORBIDDEN, it) }
            // The code is used up before the token exists, so a second phone sending the same code
            // is told it expired.
            Principal.cancelarCodigo()
            // 24 random bytes rendered as 48 hex characters.
            val token = ByteArray(24).also(azar::nextBytes).joinToString("") { "%02x".format(it) }
            // Without an id from the phone, the id is the first 8 characters of its token.
            val nuevo = Emparejado(
                id = pedido.optString("id").ifBlank { token.take(8) },
                nombre = pedido.optString("nombre").ifBlank { "Celular de mesero" },
                token = token, creado = System.currentTimeMillis(),
                ultimo = System.currentTimeMillis()
            )
            synchronized(Principal) {
                // Replaces any entry with the same id and appends the new one at the end; the old
                // token for that id stops working.
                guardar(ctx, emparejados(ctx).filterNot { it.id == nuevo.id } + nuevo)
            }
            return json(JSONObject().put("token", token).put("negocio", Ajustes.negocio(ctx))
                .put("lic", Licencia.activada(ctx)?.licencia ?: ""))
        }

        /** Aplica una operación, idempotente por id: el celular puede mandarla
         *  dos veces. */
        private fun operacion(o: JSONObject): Response {
            val clave = o.optString("id")
            // De a una operación a la vez: un reintento que llega mientras corre la primera la
            // espera y recibe su respuesta.
            val res = synchronized(hechas) {
                val previa = hechas[clave]
                // The operation runs inside the lock, so all operations are applied one at a time.
                // A repeated id gets the stored JSON back without running again.
                val res = if (previa != null) JSONObject(previa) else try { runBlocking { resolverOperacion(o) } }
                    catch (e: Exception) { JSONObject().put("error", e.message ?: "No se pudo") }
                // Failed results are stored too, so a retry of a failed operation gets the same
                // error back.
                if (previa == null) {
                    hechas[clave] = res.toString()
                    // LinkedHashMap keeps insertion order, so the oldest ids are dropped first
                    // once there are more than 300.
                    while (hechas.size > 300) hechas.remove(hechas.keys.first())
                }
                res
            }
            // Any result carrying "error" is sent as 409 with that message.
            return if (res.has("error")) error(Response.Status.CONFLICT, res.getString("error"))
                else json(res)
        }

        private suspend fun resolverOperacion(o: JSONObject): JSONObject {
                    // A missing or null "usuario", or an id that matches no user, leaves quien
                    // null and applies the waiter restrictions below.
                    val db = AppDb.get(ctx)
                    val mic = Caja(ctx)
                    val quien = if (o.isNull("usuario")) null
                        else db.usuarios().lista().firstOrNull { it.id == o.optLong("usuario") }
                    // El mesero no cobra, no anula ni reabre; sin un usuario de la caja tampoco.
                    if ((quien == null || quien.rol == "mesero") && o.optString("tipo") in setOf(
                            "cobrar", "guardarCuenta", "renombrarCuenta", "eliminarCuenta",
                            "anular", "ocupadaParaReabrir", "reabrir"))
                        // Types outside this set are allowed for everyone, waiters included.
                        return JSONObject().put("error", "Tu usuario no puede cobrar")
                    return when (o.optString("tipo")) {
                        "agregar" -> {
                            // A product that is gone returns an error result; it is not thrown.
                            val prod = db.catalogo().producto(o.getLong("producto"))
                                ?: return JSONObject().put("error", "Ese producto ya no existe.")
                            // An unknown variant id yields null, the same as sending no variant.
                            val vari = if (o.isNull("variante")) null
                                else db.catalogo().variantesDe(prod.id)
                                    .firstOrNull { it.id == o.getLong("variante") }
                            val mesa = o.getLong("mesa")
                            // Checks the table is open before adding. agregar can still return
                            // null, which gives the same message.
                            db.mesas().mesaAhora(mesa)
                                ?: return JSONObject().put("error", "Esa mesa ya no está abierta.")
                            val item = mic.agregar(mesa, prod, vari,
                                o.getInt("cantidad"),
                                if (o.isNull("nota")) null else o.getString("nota"),
                                quien)
                                ?: return JSONObject().put("error", "Esa mesa ya no está abierta.")
                            // With "enviado" set, the new item is marked as sent as soon as it is
                            // created.
                            if (o.optBoolean("enviado")) mic.marcarEnviados(listOf(item))
                            JSONObject().put("ok", true).put("item", item)
                        }
                        "editar" -> {
                            // Looks the item up by id in espejo().items().
                            val item = db.espejo().items().firstOrNull { it.id == o.getLong("item") }
                                ?: return JSONObject().put("error", "Ese producto ya no está en la cuenta.")
                            mic.editar(item, o.getInt("cantidad"),
                                if (o.isNull("nota")) null else o.getString("nota"),
                                o.optLong("descuento"), quien)
                            JSONObject().put("ok", true)
                        }
                        "marcarEnviados" -> {
                            val ids = o.getJSONArray("ids")
                            mic.marcarEnviados((0 until ids.length()).map { ids.getLong(it) })
                            JSONObject().put("ok", true)
                        }
                        "anular" -> {
                            mic.anular(o.getLong("factura"),
                                if (o.isNull("motivo")) null else o.getString("motivo"))
                            JSONObject().put("ok", true)
                        }
                        "cobrar" -> {
                            // Optional split payment; its "escogido" goes through mapa, so a
                            // missing object gives an empty map.
                            val parte = if (o.isNull("parte")) null else o.getJSONObject("parte").let { p ->
                                Parte(mapa(p.optJSONObject("escogido")),
                                    if (p.isNull("cuenta")) null else p.getLong("cuenta"))
                            }
                            // A missing pagaCon is read as 0, while the other amounts are required
                            // and throw if absent.
                            val res = mic.cobrar(o.getLong("mesa"),
                                o.getLong("propina"), o.getInt("propinaPct"),
                                o.getLong("efectivo"), o.getLong("transferencia"),
                                if (o.isNull("cuenta")) null else o.getString("cuenta"),
                                o.optLong("pagaCon"),
                                quien, parte)
                            JSONObject().put("ok", true)
                                .put("factura", res.facturaId)
                                .put("quedan", res.quedan)
                        }
                        "reabrir" -> {
                            // unir is passed as null when absent, which is not the same as false.
                            val mesa = mic.reabrir(o.getLong("factura"),
                                if (o.isNull("motivo")) null else o.getString("motivo"),
                                if (o.isNull("unir")) null else o.getBoolean("unir"), quien)
                            JSONObject().put("ok", true).put("mesa", mesa)
                        }
                        "nuevaCuenta" -> JSONObject().put("ok", true)
                            .put("mesa", mic.nuevaCuenta(o.getString("nombre")))
                        "eliminarCuenta" -> {
                            mic.eliminarCuenta(o.getLong("cuenta"))
                            JSONObject().put("ok", true)
                        }
                        "nuevoPedido" -> JSONObject().put("ok", true).put("mesa", mic.nuevoPedido())
                        "trasladar" -> {
                            val aviso = mic.trasladar(o.getLong("origen"), o.getLong("destino"), quien)
                            JSONObject().put("ok", true).put("aviso", aviso)
                        }
                        "renombrarCuenta" -> {
                            mic.renombrarCuenta(o.getLong("cuenta"), o.getString("nombre"))
                            JSONObject().put("ok", true)
                        }
                        "guardarCuenta" -> mic.guardarCuenta(o.getLong("mesa"),
                            o.optString("nombre"), mapa(o.optJSONObject("escogido")))
                            ?.let { JSONObject().put("error", it) } ?: JSONObject().put("ok", true)
                        "ocupadaParaReabrir" -> JSONObject().put("ok", true)
                            .put("ocupada", mic.mesaOcupadaParaReabrir(o.getLong("factura")))
                        else -> JSONObject().put("error", "No se reconoce lo que se pidió.")
                    }
        }

        /** Arma un documento para imprimir en el celular, con su papel y sus
         *  tildes si los manda. */
        private fun documento(o: JSONObject): Response {
            // Settings are read fresh on each request. The paper width is overridden only for 58
            // or 80; any other value keeps the stored width.
            var datos = Ajustes.leer(ctx)
            val papel = o.optInt("papel")
            if (papel == 58 || papel == 80) datos = datos.copy(anchoPapel = papel)
            // Las tildes que manda el celular se aplican al formatear.
            o.optString("tildes").takeIf { it.isNotBlank() }?.let { datos = datos.copy(tildes = it) }
            val mic = Caja(ctx)
            val mesa = o.optLong("mesa")
            // Documento listo, con las columnas y tildes usadas.
            val doc = runBlocking { documentoPedido(o, mic, mesa, datos, this@Servidor) }
            // The reply carries the columns and accent setting of the settings after the
            // overrides, so the phone formats the text the same way.
            return newFixedLengthResponse(Response.Status.OK, "application/json",
                DocRemoto(doc, datos.columnas, datos.tildesTicket).aJson())
        }

        /** Consultas grandes (cierre entre fechas, detalle de una factura),
         *  resueltas en el servidor. */
        private fun consulta(o: JSONObject): Response = runBlocking {
            val db = AppDb.get(ctx)
            when (o.optString("tipo")) {
                "cierre" -> {
                    val desde = o.getLong("desde")
                    val hasta = o.getLong("hasta")
                    // first() takes the flow's current value once instead of collecting it.
                    val facturas = db.facturas().facturasEntre(desde, hasta).first()
                    val vendidos = db.facturas().vendidos(desde, hasta)
                    val porCat = db.facturas().vendidosPorCategoria(desde, hasta)
                    // Pending accounts are loaded only when "conPendientes" is true.
                    val pend = if (o.optBoolean("conPendientes")) db.mesas().pendientes()
                        else emptyList()
                    val res = Consultas.Cierre(facturas, vendidos, porCat, pend)
                    newFixedLengthResponse(Response.Status.OK, "application/json",
                        Consultas.cierreAJson(res))
                }
                "factura" -> {
                    // A missing factura ends the runBlocking block early with 404.
                    val f = db.facturas().factura(o.getLong("id"))
                        ?: return@runBlocking error(Response.Status.NOT_FOUND, "La factura no existe.")
                    val items = db.facturas().detalle(f.id)
                    newFixedLengthResponse(Response.Status.OK, "application/json",
                        Consultas.facturaConDetalleAJson(f, items))
                }
                else -> error(Response.Status.NOT_FOUND, "No existe.")
            }
        }

        /**
         * Turns a JSON object into a map with Long keys and Int values; {"12":2} gives {12L=2} and
         * null gives an empty map. A non-numeric key throws, and serve turns that into a 500.
         */
        internal fun mapa(o: JSONObject?): Map<Long, Int> {
            val m = mutableMapOf<Long, Int>()
            o?.keys()?.forEach { k -> m[k.toLong()] = o.getInt(k) }
            return m
        }

        private fun json(o: JSONObject): Response =
            newFixedLengthResponse(Response.Status.OK, "application/json", o.toString())
        /**
         * Every error, whatever its status, is a JSON body {"error": message}.
         */
        private fun error(status: Response.IStatus, m: String): Response =
            newFixedLengthResponse(status, "application/json",
                JSONObject().put("error", m).toString())
    }
}
