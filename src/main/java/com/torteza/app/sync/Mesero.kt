package com.torteza.app.sync

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.room.withTransaction
import com.torteza.app.Ajustes
import com.torteza.app.Cobrado
import com.torteza.app.Parte
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.DetalleFactura
import com.torteza.app.datos.Factura
import com.torteza.app.datos.ItemMesa
import com.torteza.app.ui.Avisos
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.collections.ArrayDeque
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Modo mesero: descubre la caja en la red local, empareja con ella y mantiene un espejo
 *  sincronizado de sus datos. */
object Mesero {

    sealed class Estado {
        data object Conectando : Estado()
        data class Conectado(val desde: Long) : Estado()
        data class SinConexion(val ultimo: Long) : Estado()
        data object Quitado : Estado()
        data object FueraDePlan : Estado()
    }

    var estado by mutableStateOf<Estado>(Estado.Conectando)
        internal set
    /** Hay datos en el espejo: el inicio puede abrir. */
    var conDatos by mutableStateOf(false); private set
    /** Cajas encontradas al buscar en la red. */
    val encontradas = mutableStateListOf<Caja>()
    internal var version: Long = 0
    private var trabajo: Job? = null
    private val alcance = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var busqueda: NsdManager.DiscoveryListener? = null
    private var candadoMulticast: WifiManager.MulticastLock? = null

    /** Cola persistida de acciones que la caja aún no recibió; cada entrada lleva su `id`
     *  y una línea legible. */
    val pendientes = mutableStateListOf<Pendiente>()

    data class Caja(val nombre: String, val host: String, val puerto: Int, val lic: String)
    class Pendiente(val o: JSONObject, val desc: String)
    class SinConexion : IOException("Sin conexión con la caja.")
    class NoAutorizado : IOException("La caja quitó este celular.")
    class FueraDePlan : IOException("Tu plan no incluye este celular. Pide al administrador que actualice el plan.")
    /** Respuesta de error de la caja: el mensaje es para el mesero. */
    internal class RechazoCaja(m: String) : IOException(m)

    internal fun prefs(ctx: Context) = ctx.getSharedPreferences("red", Context.MODE_PRIVATE)
    fun esMesero(ctx: Context) = prefs(ctx).getString("modo", "") == "mesero"
    fun caja(ctx: Context) = prefs(ctx).getString("caja_nombre", "") ?: ""
    internal fun host(ctx: Context) = prefs(ctx).getString("caja_host", "") ?: ""
    internal fun puerto(ctx: Context) = prefs(ctx).getInt("caja_puerto", Principal.PUERTO)
    internal fun token(ctx: Context) = prefs(ctx).getString("token", "") ?: ""
    internal fun lic(ctx: Context) = prefs(ctx).getString("caja_lic", "") ?: ""

    /** Empareja con la caja usando el código que ella muestra y guarda el token para operar. */
    suspend fun emparejar(ctx: Context, caja: Caja, codigo: String): String? =
        com.torteza.app.sync.emparejar(codigo, ctx, caja)

    /** Borra todo lo de este celular: la cola, el emparejamiento y el espejo. */
    suspend fun desemparejar(ctx: Context) {
        // Stopping first keeps the sync loop from running while the queue, the preferences and the
        // mirror are cleared.
        detener()
        candado.withLock {
            pendientes.clear()
            archivoPendientes(ctx).delete()
        }
        // This also erases the token, the caja address and the logo fingerprint.
        prefs(ctx).edit().clear().apply()
        val db = AppDb.get(ctx)
        db.withTransaction { borrarTodo(db) }
        conDatos = false; estado = Estado.Conectando
    }

    fun nombreCelular(): String {
        val marca = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
        // The name is capped at 40 characters.
        return "$marca ${Build.MODEL}".take(40)
    }

    fun iniciar(ctx: Context) {
        // Calling this again while the loop is active does nothing.
        if (trabajo?.isActive == true) return
        val app = ctx.applicationContext
        cargarPendientes(app)
        // Si el espejo ya tiene datos de antes, el inicio puede abrir sin esperar el primer sync.
        conDatos = conDatos || runCatching { runBlocking { AppDb.get(app).espejo().hayDatos() } }.getOrDefault(false)
        trabajo = alcance.launch { iniciarBucle(app) }
    }

    /**
     * The next start begins again from version 0.
     */
    fun detener() { trabajo?.cancel(); trabajo = null; version = 0 }

    /**
     * Many `despertar` calls before the loop reads collapse into one wake-up, and `trySend` never
     * suspends.
     */
    internal val despertador = Channel<Unit>(Channel.CONFLATED)
    fun despertar() { despertador.trySend(Unit) }

    /** Cuántos syncs se aplicaron. */
    var vistas by mutableStateOf(0)
        private set

    internal suspend fun aplicar(ctx: Context, f: Foto) {
        val db = AppDb.get(ctx)
        db.withTransaction { AplicarFoto(db, f, ctx)() }
        guardarDatosNegocio(ctx, f)
        conDatos = true
        // Cada sync aplicado cuenta como vista nueva.
        vistas++
    }

    /** Copia los datos del negocio y el logo que manda la caja. */
    private fun guardarDatosNegocio(ctx: Context, f: Foto) {
        runCatching {
            val ax = JSONObject(f.ajustes)
            // An empty settings object saves just the business name. A `Foto.ajustes` string that
            // is not valid JSON is swallowed, and the logo step still runs.
            if (ax.length() > 0) {
                val a = Ajustes.leer(ctx)
                // Missing keys reset `nit`, `direccion`, `telefono` and `fuenteNombre` to "". Only
                // `negocio` keeps its local value.
                Ajustes.guardar(ctx, a.copy(
                    negocio = ax.optString("negocio", a.negocio),
                    nit = ax.optString("nit"),
                    direccion = ax.optString("direccion"),
                    telefono = ax.optString("telefono"),
                    propinaActiva = ax.optBoolean("propinaActiva", true),
                    propinaPct = ax.optInt("propinaPct", 10),
                    cuentas = ax.optJSONArray("cuentas")?.let { arr -> (0 until arr.length()).map { arr.getString(it) } } ?: emptyList(),
                    fuenteNombre = ax.optString("fuenteNombre"),
                    nombreMayusculas = ax.optBoolean("nombreMayusculas", true)))
            } else if (f.negocio.isNotBlank()) {
                Ajustes.guardarNegocio(ctx, f.negocio)
            }
        }
        // When the stored fingerprint matches, the logo is skipped. A null fingerprint after
        // unpairing never equals a logo, so the first sync always applies it, even a blank one.
        if (f.logo == prefs(ctx).getString("logo_huella", null)) return
        runCatching {
            if (f.logo.isBlank()) {
                Ajustes.quitarLogo(ctx) // la caja quitó el logo: el celular también
            } else {
                val c = URL("${base(ctx)}/logo").openConnection() as HttpURLConnection
                c.connectTimeout = 4000
                c.readTimeout = 15000
                c.setRequestProperty("X-TorteZa", token(ctx))
                try {
                    if (c.responseCode == 200) {
                        Ajustes.archivoLogo(ctx).writeBytes(c.inputStream.use { it.readBytes() })
                    } else return // la huella no avanza y se reintenta
                } finally { c.disconnect() }
            }
            prefs(ctx).edit().putString("logo_huella", f.logo).apply()
        }
    }

    /** Vacía el espejo. */
    internal suspend fun borrarTodo(db: AppDb) {
        db.espejo().apply {
            borrarItemsCuenta(); borrarCuentas(); borrarItems(); borrarMesas()
            borrarVariantes(); borrarProductos(); borrarCategorias(); borrarUsuarios()
        }
    }

    // --- descubrimiento en red (NSD) ---

    fun buscar(ctx: Context) {
        dejarDeBuscar(ctx)
        encontradas.clear()
        val app = ctx.applicationContext
        val nsd = app.getSystemService(Context.NSD_SERVICE) as NsdManager
        // El lock deja pasar los paquetes multicast del descubrimiento.
        val mc = (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).createMulticastLock("torteza")
        // Without reference counting, one `release` in `dejarDeBuscar` frees it however many times
        // `buscar` ran.
        mc.setReferenceCounted(false); mc.acquire(); candadoMulticast = mc
        // This local queue shadows the `pendientes` property. It only holds services found during
        // this search.
        val pendientes = ArrayDeque<NsdServiceInfo>()
        val resolviendo = Ref.BooleanRef()
        fun siguiente() = resolverSiguiente(resolviendo, pendientes, nsd)
        val listener = object : NsdManager.DiscoveryListener {
            override fun onStartDiscoveryFailed(id: String?, code: Int) {}
            override fun onStopDiscoveryFailed(id: String?, code: Int) {}
            override fun onDiscoveryStarted(id: String?) {}
            override fun onDiscoveryStopped(id: String?) {}
            override fun onServiceFound(s: NsdServiceInfo) {
                synchronized(pendientes) { pendientes.add(s) }; siguiente()
            }
            override fun onServiceLost(s: NsdServiceInfo?) {}
        }
        busqueda = listener
        try { nsd.discoverServices("_torteza._tcp.", NsdManager.PROTOCOL_DNS_SD, listener) } catch (_: Exception) {}
    }

    /** Resuelve el siguiente servicio hallado; de a uno a la vez. */
    internal fun resolverSiguiente(resolviendo: Ref.BooleanRef, pendientes: ArrayDeque<NsdServiceInfo>, nsd: NsdManager) {
        // One resolve at a time, because older `NsdManager` versions fail a resolve while another
        // is active.
        if (resolviendo.element) return
        val next = synchronized(pendientes) { pendientes.removeFirstOrNull() } ?: return
        resolviendo.element = true
        nsd.resolveService(next, object : NsdManager.ResolveListener {
            override fun onResolveFailed(s: NsdServiceInfo, code: Int) { resolviendo.element = false; resolverSiguiente(resolviendo, pendientes, nsd) }
            override fun onServiceResolved(s: NsdServiceInfo) {
                // Solo direcciones IPv4
                val h = s.host?.hostAddress?.takeIf { it.contains('.') }
                if (h != null) {
                    val lic = s.attributes["lic"]?.toString(Charsets.UTF_8) ?: ""
                    val caja = Caja(s.serviceName, h, s.port, lic)
                    // `encontradas` is Compose state, and it is changed only on the main thread.
                    Handler(Looper.getMainLooper()).post {
                        encontradas.removeAll { it.host == caja.host }   // una entrada por dirección
                        encontradas += caja
                    }
                }
                resolviendo.element = false; resolverSiguiente(resolviendo, pendientes, nsd)
            }
        })
    }

    fun dejarDeBuscar(ctx: Context) {
        val app = ctx.applicationContext
        val nsd = app.getSystemService(Context.NSD_SERVICE) as NsdManager
        busqueda?.let { try { nsd.stopServiceDiscovery(it) } catch (_: Exception) {} }; busqueda = null
        candadoMulticast?.let { if (it.isHeld) it.release() }; candadoMulticast = null
    }

    /** La IP de la caja puede cambiar con el Wi-Fi: se rebusca su licencia en la red y se
     *  actualiza la dirección. */
    internal suspend fun redescubrir(ctx: Context) {
        withContext(Dispatchers.Main) { buscar(ctx) }
        // Discovery gets 6 s to gather answers before the results are read.
        delay(6000)
        // The license must be non-blank, or an empty announced value would match an empty stored
        // one.
        var hallada = withContext(Dispatchers.Main) { encontradas.firstOrNull { it.lic.isNotBlank() && it.lic == lic(ctx) } }
        withContext(Dispatchers.Main) { dejarDeBuscar(ctx) }
        if (hallada == null) hallada = buscarEnRed().firstOrNull { it.lic.isNotBlank() && it.lic == lic(ctx) }
        hallada?.let {
            prefs(ctx).edit().putString("caja_host", it.host).putInt("caja_puerto", it.puerto).apply()
        }
    }

    /** Se está barriendo la subred buscando la caja. */
    var buscandoEnRed by mutableStateOf(false); internal set

    suspend fun buscarEnRed(): List<Caja> = withContext(Dispatchers.IO) {
        buscandoEnRed = true
        var base: String? = null
        try {
            val ip = java.net.NetworkInterface.getNetworkInterfaces().toList()
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is java.net.Inet4Address && !it.isLoopbackAddress && it.isSiteLocalAddress }
                ?: return@withContext emptyList()
            base = ip.hostAddress.substringBeforeLast('.') + "."
            // 254 probes on 24 threads make about 11 rounds. Each probe takes at most 0.6 s to
            // connect plus 1.5 s to read.
            val pool = java.util.concurrent.Executors.newFixedThreadPool(24)
            val hallados = java.util.Collections.synchronizedList(mutableListOf<Caja>())
            try {
                for (i in 1..254) pool.execute {
                    hola("$base$i")?.let { hallados += it }
                }
            } finally {
                pool.shutdown()
                // Hosts still being probed after 8 s are left out of the result.
                pool.awaitTermination(8, java.util.concurrent.TimeUnit.SECONDS)
            }
            hallados.sortedBy { it.host }
        } catch (e: Exception) {
            android.util.Log.e("Mesero", "barrido ${base ?: "?"} falló: ${e.message}", e)
            emptyList()
        } finally {
            buscandoEnRed = false
        }
    }

    internal fun hola(host: String): Caja? = try {
        val c = URL("http://$host:${Principal.PUERTO}/hola").openConnection() as HttpURLConnection
        c.connectTimeout = 600; c.readTimeout = 1500
        try {
            if (c.responseCode != 200) null
            else JSONObject(c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }).let {
                // The port is always `Principal.PUERTO`, whatever the caja has stored.
                Caja(it.optString("negocio").ifBlank { "Mi Comanda" }, host, Principal.PUERTO, it.optString("lic"))
            }
        } finally { c.disconnect() }
    } catch (_: Exception) { null }

    /** Agrega o reemplaza, por host, las cajas halladas en el barrido. */
    fun agregarEncontradas(cajas: List<Caja>) {
        for (c in cajas) {
            encontradas.removeAll { it.host == c.host }
            encontradas += c
        }
    }

    /** Prueba una IP que se ingresó a mano. */
    suspend fun probarDireccion(direccion: String): Caja? = withContext(Dispatchers.IO) {
        hola(direccion.trim().removePrefix("http://").substringBefore(":").substringBefore("/"))
    }
    /**
     * JSON keys are text: {12=2} becomes {"12":2}.
     */
    internal fun mapaJson(m: Map<Long, Int>): JSONObject = JSONObject().apply { m.forEach { (k, v) -> put(k.toString(), v) } }

    /*
     * Escrituras contra la caja. Filosofía offline: si no hay conexión, la acción se guarda
     * y se envía al volver; aviso de vuelta: "⏳ Guardado, se envía al volver la caja";
     * error real del servidor (cantidad 0, etc.) se muestra tal cual.
     */
    const val EN_COLA = "⏳"
    private const val HACE_FALTA = "Necesita conexión con la caja"
    private const val GUARDADO = "$EN_COLA Guardado, se envía al volver la caja"

    internal fun base(ctx: Context) = "http://${host(ctx)}:${puerto(ctx)}"

    internal suspend fun operar(ctx: Context, o: JSONObject): JSONObject =
        withContext(Dispatchers.IO) { operarPedido(o, ctx) }

    /**
     * Decided only from `estado`; no request is made. Callers treat the exception as "queue it".
     */
    internal fun siEnLinea() { if (estado !is Estado.Conectado) throw SinConexion() }

    /** Pinta el resultado: `EN_COLA` → aviso de vuelta; cualquier otro texto no vacío → error. */
    fun mostrar(r: String?) {
        r ?: return
        if (r.startsWith(EN_COLA)) Avisos.mostrar(r) else Avisos.error(r)
    }

    /** Devuelve null (ok), un texto que empieza con [EN_COLA] (guardado para luego) o el mensaje de error a mostrar. */
    suspend fun agregar(ctx: Context, mesa: Long, producto: Long, variante: Long?, cantidad: Int, nota: String?, usuario: Long?): String? {
        val o = JSONObject().put("tipo", "agregar").put("mesa", mesa).put("producto", producto)
            .put("variante", variante ?: JSONObject.NULL).put("cantidad", cantidad)
            .put("nota", nota ?: JSONObject.NULL).put("usuario", usuario ?: JSONObject.NULL)
        // `SinConexion` is an `IOException`, so its catch must come before the general one. Only
        // that case falls through to the offline path. Any other failure returns its message and
        // nothing is queued.
        try { siEnLinea(); operar(ctx, o); return null } catch (_: SinConexion) { } catch (e: Exception) { return e.message ?: "No se pudo" }
        // Desconectado: se pinta YA, en el espejo, y se encola para la misma vía de reintento.
        o.put("local", -System.currentTimeMillis() * 1000 - Math.abs(System.nanoTime() % 1000)) // id local negativo, único aunque entren 2 a la vez
            .put("creado", System.currentTimeMillis())
        // The `local` id put above is negative, so it never collides with a caja id. With 5000 ms
        // and nanoTime ending in 123, it is -5,000,123. If the product is missing from the mirror
        // catalog, nothing is drawn or queued.
        val item = itemLocal(ctx, o) ?: return "Sin conexión con la caja."
        AppDb.get(ctx).withTransaction { ponerLocal(ctx, item) }
        encolar(ctx, o, "${cantidad} × ${item.nombre}${item.variante?.let { " ($it)" } ?: ""}")
        return GUARDADO
    }

    /** null = ok; [EN_COLA] = guardado para cuando vuelva la caja; otro texto = error de la caja. */
    suspend fun editar(ctx: Context, item: ItemMesa, cantidad: Int, nota: String?, descuento: Long, usuario: Long?): String? {
        val db = AppDb.get(ctx)
        // --- Ítem local NO enviado: todavía existe SOLO en este celular (el servidor no lo
        // conoce, no tiene id real). Se corrige en su pendiente y en el espejo, sin cola.
        // cantidad 0 = "se quitó": el ítem desaparece de la orden.
        if (item.id < 0) {
            candado.withLock {
                pendientes.find { it.o.optLong("local") == item.id }?.let { p ->
                    if (cantidad <= 0) pendientes.remove(p)
                    else p.o.put("cantidad", cantidad).put("nota", nota?.trim()?.takeIf { it.isNotBlank() } ?: JSONObject.NULL)
                    guardarPendientes(ctx)
                }
            }
            if (cantidad <= 0) db.mesas().borrar(item)
            else db.mesas().actualizar(item.copy(cantidad = cantidad, nota = nota?.trim()?.takeIf { it.isNotBlank() }))
            return null
        }
        val o = JSONObject().put("tipo", "editar").put("item", item.id).put("cantidad", cantidad)
            .put("nota", nota ?: JSONObject.NULL).put("descuento", descuento).put("usuario", usuario ?: JSONObject.NULL)
        try { siEnLinea(); operar(ctx, o); return null } catch (_: SinConexion) { } catch (e: Exception) { return e.message ?: "No se pudo" }
        // Desconectado: el cambio se pinta YA, en el espejo, y se encola para la misma vía de reintento.
        db.withTransaction { editarLocal(db, o) }
        encolar(ctx, o, (if (cantidad <= 0) "Quitar " else "Cambio en ") + item.nombre)
        return GUARDADO
    }

    /** Marca la tanda como enviada a cocina. */
    suspend fun marcarEnviados(ctx: Context, ids: List<Long>): String? {
        // Optimista, igual que agregar/editar: se pinta YA (en el espejo y en los pendientes
        // por confirmar) aunque la caja aún no responda.
        val db = AppDb.get(ctx)
        val ahora = System.currentTimeMillis()
        // Los ids LOCALES (ítems agregados sin conexión) no existen en la caja: su estado vive
        // solo en el pendiente que los creó.
        val (locales, reales) = ids.partition { it < 0 }
        // The `enviado` flag is stored in the `agregar` entry, so `itemLocal` draws the item as
        // sent when it is replayed or sent later.
        if (locales.isNotEmpty()) candado.withLock {
            pendientes.filter { locales.contains(it.o.optLong("local")) }
                .forEach { it.o.put("enviado", true).put("enviadoEn", ahora) }
            guardarPendientes(ctx)
        }
        // The mirror marks every id, local and real, with the same timestamp.
        db.mesas().marcarEnviados(ids, ahora)
        if (reales.isEmpty()) return null
        val o = JSONObject().put("tipo", "marcarEnviados").put("ids", JSONArray(reales))
        try { siEnLinea(); operar(ctx, o); return null } catch (_: SinConexion) { } catch (e: Exception) { return e.message ?: "No se pudo" }
        encolar(ctx, o, "Comanda enviada (${reales.size})")
        // Queued real ids still return null, unlike `agregar`/`editar`, so no "saved for later"
        // notice is shown.
        return null
    }

    /** Abre en la caja una cuenta con nombre; devuelve el id de su mesa o el error. */
    suspend fun nuevaCuenta(ctx: Context, nombre: String): Pair<Long?, String?> {
        val o = JSONObject().put("tipo", "nuevaCuenta").put("nombre", nombre)
        return crear(ctx, o)
    }

    /** Abre un pedido nuevo en la caja; devuelve el id de la mesa creada o el error. */
    suspend fun nuevoPedido(ctx: Context): Pair<Long?, String?> =
        crear(ctx, JSONObject().put("tipo", "nuevoPedido"))

    /**
     * Creating is never queued; offline returns `HACE_FALTA`.
     */
    private suspend fun crear(ctx: Context, o: JSONObject): Pair<Long?, String?> = try {
        val id = operar(ctx, o).getLong("mesa")
        esperarMesa(ctx, id)
        id to null
    } catch (_: SinConexion) { null to HACE_FALTA } catch (e: Exception) { null to (e.message ?: "No se pudo crear") }

    /** Espera hasta 5 s a que el sync traiga la mesa nueva al espejo. */
    internal suspend fun esperarMesa(ctx: Context, id: Long) {
        // 50 × 100 ms = 5 s. On timeout it returns silently, and the caller still gets the id.
        repeat(50) {
            if (AppDb.get(ctx).mesas().mesaAhora(id) != null) return
            delay(100)
        }
    }

    /** Documento remoto: la caja lo arma con sus datos y devuelve el texto para imprimir aquí. */
    suspend fun documento(ctx: Context, tipo: String, mesa: Long, soloNuevo: Boolean = true,
                          categoria: String? = null, envio: Long? = null): DocRemoto =
        com.torteza.app.sync.documento(ctx, tipo, mesa, soloNuevo, categoria, envio)

    private suspend fun <T> conCaja(bloque: suspend () -> T): Pair<T?, String?> = try {
        bloque() to null
    } catch (_: SinConexion) { null to HACE_FALTA } catch (e: Exception) { null to (e.message ?: "No se pudo") }

    /** Cobra en la caja; antes intenta vaciar la cola y no cobra si quedan pendientes. */
    suspend fun cobrar(ctx: Context, mesa: Long, propina: Long, propinaPct: Int, efectivo: Long, transferencia: Long,
                       cuenta: String?, pagaCon: Long, usuario: Long?, parte: Parte?): Pair<Cobrado?, String?> {
        // A failed flush leaves entries in the queue, for example after 401/402. Charging then
        // stays blocked until the queue is empty.
        if (pendientes.isNotEmpty()) enviarPendientes(ctx)
        if (pendientes.isNotEmpty()) return null to "Faltan ${pendientes.size} por enviar; cobra al volver la caja"
        return conCaja {
            Cobrado.de(operar(ctx, JSONObject()
                .put("tipo", "cobrar").put("mesa", mesa).put("propina", propina)
                .put("propinaPct", propinaPct).put("efectivo", efectivo)
                .put("transferencia", transferencia).put("cuenta", cuenta ?: JSONObject.NULL)
                .put("pagaCon", pagaCon).put("usuario", usuario ?: JSONObject.NULL)
                .put("parte", parte?.let { JSONObject().put("escogido", mapaJson(it.escogido))
                    .put("cuenta", it.cuentaId ?: JSONObject.NULL) } ?: JSONObject.NULL)))
        }
    }

    suspend fun guardarCuenta(ctx: Context, mesa: Long, nombre: String, escogido: Map<Long, Int>, usuario: Long?): String? =
        conCaja { operar(ctx, JSONObject().put("tipo", "guardarCuenta").put("mesa", mesa).put("nombre", nombre)
            .put("escogido", mapaJson(escogido)).put("usuario", usuario ?: JSONObject.NULL)) }.second

    suspend fun renombrarCuenta(ctx: Context, cuenta: Long, nombre: String, usuario: Long?): String? =
        conCaja { operar(ctx, JSONObject().put("tipo", "renombrarCuenta").put("cuenta", cuenta).put("nombre", nombre)
            .put("usuario", usuario ?: JSONObject.NULL)) }.second

    suspend fun eliminarCuenta(ctx: Context, cuenta: Long, usuario: Long?): String? =
        conCaja { operar(ctx, JSONObject().put("tipo", "eliminarCuenta").put("cuenta", cuenta).put("usuario", usuario ?: JSONObject.NULL)) }.second

    suspend fun trasladar(ctx: Context, origen: Long, destino: Long, usuario: Long?): Pair<String?, String?> {
        // Primero se intenta vaciar la cola para que la caja tenga los ítems al día.
        if (pendientes.isNotEmpty()) enviarPendientes(ctx)
        return conCaja {
            operar(ctx, JSONObject().put("tipo", "trasladar").put("origen", origen).put("destino", destino)
                .put("usuario", usuario ?: JSONObject.NULL)).optString("aviso")
        }
    }

    suspend fun anular(ctx: Context, factura: Long, motivo: String, usuario: Long?): String? =
        conCaja { operar(ctx, JSONObject().put("tipo", "anular").put("factura", factura).put("motivo", motivo)
            .put("usuario", usuario ?: JSONObject.NULL)) }.second

    /** ¿La mesa de la factura ya está ocupada de nuevo? Lo responde la caja. */
    suspend fun ocupadaParaReabrir(ctx: Context, factura: Long, usuario: Long?): Boolean {
        val o = JSONObject().put("tipo", "ocupadaParaReabrir").put("factura", factura).put("usuario", usuario ?: JSONObject.NULL)
        // Errors propagate to the caller, and a missing key means false.
        return operar(ctx, o).optBoolean("ocupada")
    }

    /** Devuelve el id de la mesa a la que regresaron los ítems (para navegar ahí). */
    suspend fun reabrir(ctx: Context, factura: Long, motivo: String?, unir: Boolean?, usuario: Long?): Long {
        val o = try {
            operar(ctx, JSONObject().put("tipo", "reabrir").put("factura", factura)
                .put("motivo", motivo ?: JSONObject.NULL).put("unir", unir ?: JSONObject.NULL)
                .put("usuario", usuario ?: JSONObject.NULL))
        } catch (_: SinConexion) { throw IOException(HACE_FALTA) }
        val mesa = o.getLong("mesa")
        esperarMesa(ctx, mesa)   // hasta 5 s antes de navegar
        return mesa
    }

    /** Cierre remoto: lo calcula la caja. */
    suspend fun cierre(ctx: Context, desde: Long, hasta: Long, conPendientes: Boolean): Consultas.Cierre =
        com.torteza.app.sync.cierre(desde, hasta, conPendientes, ctx)

    /** Detalle de una factura para la vista de solo lectura del mesero: encabezado + ítems. */
    suspend fun factura(ctx: Context, id: Long): Pair<Factura, List<DetalleFactura>> =
        withContext(Dispatchers.IO) { consultarFactura(id, ctx) }

    suspend fun documentoDe(ctx: Context, o: JSONObject): DocRemoto =
        com.torteza.app.sync.documentoDe(ctx, o)

    // --- Cola de reintentos: acciones guardadas mientras la caja no estaba al alcance.

    private fun archivoPendientes(ctx: Context) = java.io.File(ctx.filesDir, "pendientes_mesero.json")

    private fun cargarPendientes(ctx: Context) {
        // The queue is loaded only when empty, so restarting after `detener` does not duplicate
        // entries.
        if (pendientes.isNotEmpty()) return
        val f = archivoPendientes(ctx)
        if (!f.exists()) return
        // Failure at an entry stops loading there; entries read before it stay in the queue.
        runCatching {
            val arr = JSONArray(f.readText())
            (0 until arr.length()).map { arr.getJSONObject(it) }
                .forEach { pendientes.add(Pendiente(it.getJSONObject("o"), it.optString("desc"))) }
        }   // archivo corrupto: se pierden, pero no se cae
    }

    private fun guardarPendientes(ctx: Context) {
        val arr = JSONArray()
        pendientes.forEach { arr.put(JSONObject().put("o", it.o).put("desc", it.desc)) }
        // The whole file is rewritten on every change.
        archivoPendientes(ctx).writeText(arr.toString())
    }

    /** Guarda la acción en la cola persistida; si se creía conectado, pasa a sin conexión. */
    private suspend fun encolar(ctx: Context, o: JSONObject, desc: String) {
        // The `id` is set once, when the action is first queued. Every resend of the same entry
        // carries the same `id`.
        if (!o.has("id")) o.put("id", java.util.UUID.randomUUID().toString())
        candado.withLock { pendientes.add(Pendiente(o, desc)); guardarPendientes(ctx) }
        // Queuing an action shows the device as offline, even if the failure came from `siEnLinea`
        // alone.
        if (estado is Estado.Conectado) estado = Estado.SinConexion(System.currentTimeMillis())
    }

    /** Manda la cola a la caja en orden, uno por uno; se detiene al primer fallo de conexión
     *  o de autorización. */
    private val candadoEnvio = Mutex()

    /**
     * Only one flush runs at a time. Without this lock, the loop, `cobrar` and `trasladar` could
     * all read the same head entry and send it twice.
     */
    internal suspend fun enviarPendientes(ctx: Context): Unit = candadoEnvio.withLock {
        var enviados = 0
        val fallos = mutableListOf<String>()
        while (true) {
            // The head is read under `candado`, but the lock is released while it is sent. Local
            // edits can still reach the queue during the network call.
            val p = candado.withLock { pendientes.firstOrNull() } ?: break
            try { operar(ctx, p.o); enviados++ }
            catch (_: SinConexion) { break }                     // se reintentará con el bucle
            catch (e: Exception) {
                when (e) {
                    is NoAutorizado, is FueraDePlan -> break     // quedan en la cola
                    else -> fallos += "${p.desc}: ${e.message}"  // rechazo de la caja: se descarta
                }
            }
            // Both a delivered entry and one the caja rejected leave the queue here; only the
            // `break` paths keep the head for a later try. `remove` matches by identity, because
            // `Pendiente` is a plain class. If `editar` already dropped the entry, this does
            // nothing.
            candado.withLock { pendientes.remove(p); guardarPendientes(ctx) }
        }
        if (enviados == 0 && fallos.isEmpty()) return
        withContext(Dispatchers.Main) {
            if (enviados > 0) Avisos.mostrar("$EN_COLA Se enviaron $enviados pendientes")
            if (fallos.isNotEmpty()) {
                val msg = if (fallos.size == 1) fallos[0] else "Faltaron ${fallos.size} cambios:\n${fallos.joinToString("\n")}"
                Avisos.error(msg)
            }
        }
    }

    /** Protege `pendientes` y su archivo; no es reentrante. */
    private val candado = Mutex()

    private suspend fun itemLocal(ctx: Context, o: JSONObject): ItemMesa? {
        val db = AppDb.get(ctx)
        val prod = db.catalogo().producto(o.getLong("producto")) ?: return null
        // An unknown variant id gives null, and the price falls back to the product price.
        val variante = if (o.isNull("variante")) null
            else db.catalogo().variantesDe(prod.id).find { it.id == o.getLong("variante") }
        // A product with no category, or whose category is missing, counts as going to the
        // kitchen.
        val vaACocina = prod.categoriaId?.let { db.catalogo().categoria(it)?.vaACocina } ?: true
        val enviado = o.optBoolean("enviado")
        return ItemMesa(id = o.getLong("local"), mesaId = o.getLong("mesa"),
            productoId = prod.id, nombre = prod.nombre, variante = variante?.nombre,
            precio = variante?.precio ?: prod.precio, cantidad = o.getInt("cantidad"),
            nota = if (o.isNull("nota")) null else o.getString("nota"), vaACocina = vaACocina,
            enviadoCocina = enviado, enviadoEn = if (enviado) o.optLong("enviadoEn") else null,
            creado = o.optLong("creado", System.currentTimeMillis()),
            usuarioId = if (o.isNull("usuario")) null else o.getLong("usuario"))
    }

    /** Pinta un ítem local en el espejo y marca la mesa como abierta si no lo estaba. */
    internal suspend fun ponerLocal(ctx: Context, item: ItemMesa) {
        val db = AppDb.get(ctx)
        // If the table is not in the mirror, the item is not drawn, but its queue entry stays.
        val mesa = db.mesas().mesaAhora(item.mesaId) ?: return
        // A closed table is opened at the item's creation time.
        if (mesa.abiertaEn == null) db.mesas().actualizar(mesa.copy(abiertaEn = item.creado))
        db.mesas().insertar(item)
    }

    /** Corrige el espejo offline igual que la caja: cantidad 0 borra el ítem, cualquier
     *  otra cantidad pinta el cambio en vivo (nota y descuento nuevos). */
    internal suspend fun editarLocal(db: AppDb, o: JSONObject) {
        // If the item is not in the mirror, nothing changes.
        val item = db.espejo().items().find { it.id == o.getLong("item") } ?: return
        if (o.getInt("cantidad") <= 0) { db.mesas().borrar(item); return }
        db.mesas().actualizar(item.copy(
            cantidad = o.getInt("cantidad"),
            nota = if (o.isNull("nota")) null else o.getString("nota"),
            descuento = o.optLong("descuento")))
    }

    /** Vuelve a pintar en el espejo las acciones que la caja aún no confirmó. */
    internal suspend fun reaplicarPendientes(ctx: Context) {
        val db = AppDb.get(ctx)
        val cola = candado.withLock { pendientes.toList() }
        // Actions are replayed in queue order. Unknown `tipo` values are ignored.
        for (p in cola) when (p.o.optString("tipo")) {
            "marcarEnviados" -> db.mesas().marcarEnviados(
                p.o.getJSONArray("ids").let { arr -> (0 until arr.length()).map(arr::getLong) },
                p.o.optLong("enviadoEn", System.currentTimeMillis()))
            "editar" -> editarLocal(db, p.o)
            "agregar" -> itemLocal(ctx, p.o)?.let { ponerLocal(ctx, it) }
        }
    }

    internal fun cuerpoDoc(ctx: Context, tipo: String, mesa: Long, soloNuevo: Boolean, categoria: String?, envio: Long?): String {
        val a = Ajustes.leer(ctx)
        return JSONObject().put("tipo", tipo).put("mesa", mesa).put("soloNuevo", soloNuevo)
            .put("categoria", categoria ?: JSONObject.NULL).put("envio", envio ?: JSONObject.NULL)
            .put("papel", a.anchoPapel).put("tildes", a.tildes).toString()
    }

    /** Petición HTTP a la caja; 401 = quitado, 402 = fuera del plan, otro error = rechazo con su mensaje. */
    internal fun pedir(metodo: String, url: String, token: String?, cuerpo: String? = null, leer: Int = 10000): String {
        val c = URL(url).openConnection() as HttpURLConnection
        c.requestMethod = metodo
        c.connectTimeout = 4000
        c.readTimeout = leer
        // Without a token, no header is sent.
        if (token != null) c.setRequestProperty("X-TorteZa", token)
        if (cuerpo != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
        try {
            // The body must be written before `responseCode` is read.
            if (cuerpo != null) c.outputStream.use { it.write(cuerpo.toByteArray(Charsets.UTF_8)) }
            val codigo = c.responseCode
            if (codigo == 401) throw NoAutorizado()
            if (codigo == 402) throw FueraDePlan()
            if (codigo !in 200..299) {
                // If there is no error body, or it is not JSON, the fallback becomes, for example,
                // "La caja respondió 500".
                val error = c.errorStream?.use { it.readBytes().toString(Charsets.UTF_8) }
                    ?.let { runCatching { JSONObject(it).optString("error") }.getOrNull() }
                throw RechazoCaja(error?.takeIf { it.isNotBlank() } ?: "La caja respondió $codigo")
            }
            return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            c.disconnect()
        }
    }
}
