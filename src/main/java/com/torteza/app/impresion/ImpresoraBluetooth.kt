package com.torteza.app.impresion

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Build
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Enlace SPP (RFCOMM) con impresoras Bluetooth Clásico: impresión, reutilización del socket
 * abierto entre envíos seguidos y revisión rápida de conexión para el indicador.
 */
object ImpresoraBluetooth {

    /** SPP: el UUID estándar del canal serie (RFCOMM). */
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /** Tope de cada intento de conexión al imprimir. */
    private const val LIMITE_CONEXION_MS = 8_000L

    /** Cuánto se deja un socket ABIERTO tras terminar de imprimir, esperando el siguiente envío. */
    private const val MANTENER_ABIERTA_MS = 3_000L

    /** Pausa entre una forma de socket y la siguiente; también margen de impresión tras un envío. */
    private const val PAUSA_ENTRE_FORMAS_MS = 1_500L

    /** Tope de cada intento de conexión en la revisión. */
    private const val LIMITE_REVISION_MS = 8_000L

    /** Un fallo antes de este tiempo se toma como rechazo y no como "no responde". */
    private const val RECHAZO_RAPIDO_MS = 2_500L

    /** Espera antes de volver a conectar a la misma impresora tras un corte. */
    private const val PAUSA_TRAS_CORTE_MS = 3_000L

    /** Pausa antes de repetir la primera forma de socket al final. */
    private const val PAUSA_TRAS_RECHAZO_MS = 5_000L

    /** Por MAC: hasta cuándo esperar antes de volver a conectar. */
    private val libreDesde = ConcurrentHashMap<String, Long>()

    /** Una sola revisión a la vez. */
    private val turnoRevision = Semaphore(1, true)

    /** Cierra los sockets que pasan su tope de conexión y los abiertos que nadie reutilizó. */
    private val vigilante: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "bt-limite-conexion").apply { isDaemon = true }
    }

    /** Misma impresora, un socket a la vez: un semáforo por MAC. */
    private val candados = ConcurrentHashMap<String, Semaphore>()

    /** Sockets que quedaron ABIERTOS tras imprimir, esperando el siguiente envío a la misma impresora.
     *  Cada uno lleva su cierre programado: si nadie lo reutiliza, se cierra solo. */
    private val abiertas = ConcurrentHashMap<String, Abierta>()

    /** Impresiones en curso: mientras haya alguna, la revisión no conecta. */
    private val impresionesEnCurso = AtomicInteger(0)

    /** Envíos principales en curso: los reintentos esperan su turno detrás de ellos. */
    private val principales = AtomicInteger(0)

    /** Socket del reintento que está conectando, por MAC, para poder cortarlo. */
    private val reintentoEnCurso = ConcurrentHashMap<String, BluetoothSocket>()
    private val reintentoCortado: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Socket de la revisión que está conectando, por MAC, para poder cortarla. */
    private val enRevision = ConcurrentHashMap<String, BluetoothSocket>()
    private val revisionCortada: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Un reintento cortado para dejar paso a otra impresión. */
    class ReintentoCortado : Exception("Cedió el turno a otra impresión")

    /** Espera en pasos de 100 ms hasta [hasta] o hasta que [seguir] diga que no. */
    private fun esperarHasta(hasta: Long, seguir: () -> Boolean) {
        while (System.currentTimeMillis() < hasta && seguir()) Thread.sleep(100)
    }

    /** Marca una impresión en curso y corta las revisiones que estén conectando. */
    fun empiezaImpresion() {
        impresionesEnCurso.incrementAndGet()
        // The keys are copied first so the map can change during the loop. remove() decides which
        // caller closes each socket.
        for (mac in enRevision.keys.toList()) {
            enRevision.remove(mac)?.let {
                revisionCortada.add(mac)
                try { it.close() } catch (_: Exception) {}
            }
        }
    }

    fun terminaImpresion() {
        impresionesEnCurso.decrementAndGet()
    }

    /** Marca un envío principal en curso y corta los reintentos que estén conectando. */
    fun empiezaEnvioPrincipal() {
        principales.incrementAndGet()
        // Same pattern as for revisions: whichever caller removes the socket closes it and marks
        // the cut.
        for (mac in reintentoEnCurso.keys.toList()) {
            reintentoEnCurso.remove(mac)?.let {
                reintentoCortado.add(mac)
                try { it.close() } catch (_: Exception) {}
            }
        }
    }

    fun terminaEnvioPrincipal() {
        principales.decrementAndGet()
    }

    /** Corta el reintento que esté conectando a esta impresora. */
    fun cortarReintento(mac: String) {
        reintentoEnCurso.remove(mac)?.let {
            reintentoCortado.add(mac)
            try { it.close() } catch (_: Exception) {}
        }
    }

    /** Espera (hasta 60 s) a que no quede ningún envío principal en curso. */
    fun esperarTurnoReintento() {
        val hasta = System.currentTimeMillis() + 60_000
        while (principales.get() > 0 && System.currentTimeMillis() < hasta) Thread.sleep(100)
    }

    // ====================================================================
    //  ENLACE PRINCIPAL (imprimir)
    // ====================================================================

    fun adapter(ctx: Context): BluetoothAdapter? =
        (ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /** Impresoras vinculadas, ordenadas por nombre. */
    fun emparejadas(ctx: Context): List<BluetoothDevice> =
        adapter(ctx)?.bondedDevices?.sortedBy { nombre(it) } ?: emptyList()

    /** ¿Parece una impresora? Por la clase del dispositivo (imagen) o por su nombre. */
    fun pareceImpresora(device: BluetoothDevice): Boolean {
        // bluetoothClass can throw without the Bluetooth permission, in which case only the name
        // decides.
        val major = try { device.bluetoothClass?.majorDeviceClass } catch (e: Exception) { null }
        if (major == BluetoothClass.Device.Major.IMAGING) return true
        val n = nombre(device).lowercase()
        // These are plain substring checks on the lowercased name, so any name containing one of
        // them counts.
        return listOf("print", "impres", "pos", "pt-", "pt2", "mtp", "rpp", "xp-", "thermal").any { n.contains(it) }
    }

    /** Nombre legible: el alias (Android 11+) si no está en blanco, si no el nombre del
     *  dispositivo y, a falta de éste, la MAC. */
    fun nombre(device: BluetoothDevice): String {
        val alias = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try { device.alias } catch (e: Exception) { null }
        } else null
        if (!alias.isNullOrBlank()) return alias
        return device.name ?: device.address
    }

    fun nombre(ctx: Context, mac: String): String? =
        try { emparejadas(ctx).firstOrNull { it.address == mac }?.let { nombre(it) } } catch (e: Exception) { null }

    /**
     * Envía los bytes a la impresora, reutilizando el socket que quedó abierto si lo hay, y lo
     * deja abierto para el siguiente envío. Devuelve una línea de diagnóstico
     * ("espera 0.0 s · conexión 1.2 s · envío 0.4 s") con lo que tardó cada parte.
     */
    fun imprimir(ctx: Context, mac: String, datos: ByteArray, reintento: Boolean = false): String {
        val adapter = adapter(ctx) ?: throw IllegalStateException("Este teléfono no tiene Bluetooth")
        if (!adapter.isEnabled) throw IllegalStateException("El Bluetooth está apagado")
        try { adapter.cancelDiscovery() } catch (se: SecurityException) {}

        // Corta la revisión que esté conectando a esta impresora.
        enRevision.remove(mac)?.let {
            revisionCortada.add(mac)
            try { it.close() } catch (_: Exception) {}
        }

        val t0 = System.currentTimeMillis()
        // Waits up to 30 s for this printer's lock and carries on even if it was not obtained. The
        // finally block releases only when the lock was actually taken.
        val conCandado = candado(mac).tryAcquire(30L, TimeUnit.SECONDS)
        val tCandado = System.currentTimeMillis()

        try {
            val espera = tCandado - t0
            var conexion = "reusada"
            var envio = 0L

            // 1) ¿Quedó abierto el socket anterior? Se reutiliza; si falla, se cierra y se
            //    conecta de nuevo abajo.
            val previa = tomarAbierta(mac)
            var reusado: BluetoothSocket? = null
            // A failed write on the kept socket is not an error. It is closed and the code falls
            // through to a fresh connection below.
            if (previa != null) {
                try {
                    val tEnvio = System.currentTimeMillis()
                    enviar(previa.socket, datos)
                    envio = System.currentTimeMillis() - tEnvio
                    reusado = previa.socket
                } catch (e: Exception) {
                    envio = 0L
                    try { previa.socket.close() } catch (_: Exception) {}
                }
            }

            // 2) Conexión fresca. En un reintento se registra su socket para poder cortarlo.
            val sock = reusado ?: run {
                val tConex = System.currentTimeMillis()
                if (reintento) {
                    // Clears a cut mark left by an earlier retry so it does not stop this new
                    // connection immediately.
                    reintentoCortado.remove(mac)
                }
                val nuevo = try {
                    conectar(
                        adapter.getRemoteDevice(mac),
                        alCrear = { if (reintento) reintentoEnCurso[mac] = it },
                        seguir = { !reintento || mac !in reintentoCortado }
                    )
                } finally {
                    if (reintento) {
                        reintentoEnCurso.remove(mac)
                    }
                }
                conexion = seg(System.currentTimeMillis() - tConex)
                val tEnvio = System.currentTimeMillis()
                try {
                    enviar(nuevo, datos)
                } catch (e: Exception) {
                    try { nuevo.close() } catch (_: Exception) {}
                    throw e
                }
                envio = System.currentTimeMillis() - tEnvio
                nuevo
            }

            // 3) Dejarlo abierto y programar su cierre.
            dejarAbierta(mac, sock, maxOf(System.currentTimeMillis(), previa?.imprimeHasta ?: 0L) + PAUSA_ENTRE_FORMAS_MS + datos.size / 10)
            ConfigImpresoras.marcarFallo(ctx, mac, false)
            return "espera ${seg(espera)} · conexión $conexion · envío ${seg(envio)}"
        } catch (e: Exception) {
            // A retry that was cut is reported as ReintentoCortado and is not marked as a printer
            // failure.
            if (reintento && reintentoCortado.remove(mac)) {
                throw ReintentoCortado()
            }
            ConfigImpresoras.marcarFallo(ctx, mac, true)
            throw e
        } finally {
            if (conCandado) candado(mac).release()
        }
    }

    /** Envía en trozos de 512 bytes, con una pausa breve entre cada uno. */
    private fun enviar(sock: BluetoothSocket, datos: ByteArray) {
        val out = sock.outputStream
        var inicio = 0
        while (inicio < datos.size) {
            // Example: 1 300 bytes are sent as 512, 512 and 276, each flushed and followed by a 20
            // ms pause.
            val fin = minOf(inicio + 512, datos.size)
            out.write(datos, inicio, fin - inicio)
            out.flush()
            Thread.sleep(20)
            inicio = fin
        }
    }

    private fun candado(mac: String): Semaphore = candados.getOrPut(mac) { Semaphore(1) }

    /** Reclama para usar un socket abierto de esta impresora (lo saca del mapa y cancela su
     *  cierre programado). null si no había ninguno. */
    private fun tomarAbierta(mac: String): Abierta? {
        val ab = abiertas.remove(mac) ?: return null
        // Cancel without interrupting: if the close is already running, the remove(mac, ab) inside
        // it fails because the entry is gone, so the socket is not closed under the new user.
        ab.cierre?.cancel(false)
        return ab
    }

    /** Deja el socket abierto y programa su cierre [MANTENER_ABIERTA_MS] después de [imprimeHasta]. */
    private fun dejarAbierta(mac: String, sock: BluetoothSocket, imprimeHasta: Long) {
        val ab = Abierta(sock, imprimeHasta)
        abiertas[mac] = ab
        // imprimeHasta is always at least now plus PAUSA_ENTRE_FORMAS_MS when called from
        // imprimir, so the delay is positive.
        val demora = (imprimeHasta + MANTENER_ABIERTA_MS) - System.currentTimeMillis()
        ab.cierre = vigilante.schedule({
            // The conditional remove closes the socket only if this same Abierta is still the
            // entry. One that was taken for reuse or replaced is left alone.
            if (abiertas.remove(mac, ab)) {
                try { sock.close() } catch (_: Exception) {}
            }
        }, demora, TimeUnit.MILLISECONDS)
    }

    /** Espera a que no quede ningún socket abierto (o a que pasen [maxMs]). */
    fun esperarCierres(maxMs: Long = 90_000) {
        val hasta = System.currentTimeMillis() + maxMs
        while (abiertas.isNotEmpty() && System.currentTimeMillis() < hasta) Thread.sleep(200)
    }

    /**
     * Example: 1 234 ms gives "1.2 s", with the decimal separator of the default locale.
     */
    private fun seg(ms: Long): String = String.format(Locale.getDefault(), "%.1f s", ms / 1000.0)

    // ====================================================================
    //  REVISIÓN DE CONEXIÓN
    // ====================================================================

    /** Una conexión abierta y ociosa esperando el próximo envío. Lleva su propio cierre
     *  programado para que no quede clavada para siempre. */
    private class Abierta(val socket: BluetoothSocket, val imprimeHasta: Long) {
        @Volatile var cierre: ScheduledFuture<*>? = null
    }

    enum class Revision {
        /** Conectó, está imprimiendo o tiene un socket abierto. */
        LISTA,
        /** No respondió, o el Bluetooth no está disponible. */
        NO_RESPONDE,
        /** Rechazó la conexión. */
        OCUPADA,
        /** No se revisó ahora (hay una impresión en curso o la revisión fue cortada). */
        SIN_DATO
    }

    /**
     * Revisión rápida para el indicador: conecta y cierra, sin imprimir. Si el primer intento
     * falla, espera un segundo y lo repite una vez. Registra el resultado salvo [Revision.SIN_DATO].
     */
    fun revisar(ctx: Context, mac: String): Revision {
        val adapter = adapter(ctx) ?: return Revision.NO_RESPONDE
        if (!adapter.isEnabled) return Revision.NO_RESPONDE
        // While anything is printing, the revision does not connect, so it cannot take the printer
        // from a job.
        if (impresionesEnCurso.get() > 0) return Revision.SIN_DATO
        // A kept-open socket means the printer answered recently, so no connection is attempted.
        if (abiertas.containsKey(mac)) return Revision.LISTA
        val nombre = nombre(ctx, mac) ?: mac

        var (res, tirada) = intentoRevision(ctx, adapter, mac)

        // A single retry after one second. An impression that starts during that second cancels
        // it.
        if (res == Revision.NO_RESPONDE || res == Revision.OCUPADA) {
            Thread.sleep(1_000)
            if (impresionesEnCurso.get() > 0) return Revision.SIN_DATO
            val (resReintento, tiradaReintento) = intentoRevision(ctx, adapter, mac)
            res = resReintento; tirada = tiradaReintento
        }

        if (res != Revision.SIN_DATO) {
            ConfigImpresoras.registrar(ctx, "REVISIÓN $nombre: $tirada")
        }
        return res
    }

    /** Un intento de revisión, con su clasificación y el texto para el registro. */
    private fun intentoRevision(ctx: Context, adapter: BluetoothAdapter, mac: String): Pair<Revision, String> {
        // The fair semaphore lets revisions run one at a time, in order of arrival, across all
        // printers.
        turnoRevision.acquire()
        try {
            // Checked again after waiting for the turn, because a print may have started
            // meanwhile.
            if (impresionesEnCurso.get() > 0) return Revision.SIN_DATO to ""
            // No wait: if the lock is held, a print owns the printer, which already shows it is
            // reachable.
            val conCandado = candado(mac).tryAcquire()
            if (!conCandado) {
                // Otro tiene la impresora tomada: está imprimiendo.
                return Revision.LISTA to "lista (imprimiendo)"
            }
            // Clears a cut mark left by an earlier revision before this one registers its socket.
            revisionCortada.remove(mac)
            try { adapter.cancelDiscovery() } catch (se: SecurityException) {}
            val tRev = System.currentTimeMillis()
            fun segRev() = seg(System.currentTimeMillis() - tRev)
            try {
                val sock = conectar(
                    adapter.getRemoteDevice(mac),
                    limiteMs = LIMITE_REVISION_MS,
                    alCrear = { enRevision[mac] = it },
                    seguir = { mac !in revisionCortada },
                    otraVezSiRechaza = false
                )
                try { sock.close() } catch (_: Exception) {}
                ConfigImpresoras.marcarFallo(ctx, mac, false)
                return Revision.LISTA to "lista (${segRev()})"
            } catch (e: Exception) {
                // Cortada por una impresión: no hay dato.
                if (revisionCortada.remove(mac)) {
                    return Revision.SIN_DATO to ""
                }
                if (e is ImpresoraRechaza) {
                    return Revision.OCUPADA to "rechazó la conexión (${segRev()})"
                }
                // A quick failure that is not a timeout is read as a refusal. Slower failures
                // count as not responding.
                if (e !is ImpresoraNoResponde && System.currentTimeMillis() - tRev < RECHAZO_RAPIDO_MS) {
                    return Revision.OCUPADA to "rechazó la conexión (${segRev()}): ${e.message}"
                }
                ConfigImpresoras.marcarFallo(ctx, mac, true)
                return Revision.NO_RESPONDE to "no responde (${segRev()})"
            } finally {
                enRevision.remove(mac)
                // Reached only after the lock was obtained, because the refused case returned
                // earlier.
                candado(mac).release()
            }
        } finally {
            turnoRevision.release()
        }
    }

    /**
     * Conecta probando varias formas de socket, cada una con un tope de [limiteMs] que hace
     * cumplir el [vigilante]. Si [otraVezSiRechaza], repite la primera al final tras una pausa
     * más larga. [alCrear] recibe cada socket recién creado y [seguir] permite cortar la espera.
     */
    private fun conectar(
        device: BluetoothDevice,
        limiteMs: Long = LIMITE_CONEXION_MS,
        alCrear: (BluetoothSocket) -> Unit = {},
        seguir: () -> Boolean = { true },
        otraVezSiRechaza: Boolean = true
    ): BluetoothSocket {
        val mac = device.address
        val formas = listOf<() -> BluetoothSocket>(
            { device.createRfcommSocketToServiceRecord(SPP_UUID) },             // SDP, cifrado
            { device.createInsecureRfcommSocketToServiceRecord(SPP_UUID) },     // SDP, sin cifrar
            { device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                .invoke(device, 1) as BluetoothSocket }                         // canal RFCOMM 1 directo
        )
        // With otraVezSiRechaza the list has four attempts: the three forms, then the first form
        // again at the end.
        val intentos = if (otraVezSiRechaza) formas + formas.first() else formas
        // Honors the pause left by an earlier timeout to this same MAC before the first attempt.
        // An absent entry means no wait.
        esperarHasta(libreDesde[mac] ?: 0L, seguir)
        var ultima: Exception? = null
        intentos.forEachIndexed { n, crear ->
            if (n > 0) {
                // Only the repeated first form (n equal to formas.size) waits
                // PAUSA_TRAS_RECHAZO_MS; the forms in between wait PAUSA_ENTRE_FORMAS_MS. The wait
                // ends early when seguir says no.
                esperarHasta(System.currentTimeMillis() + if (n >= formas.size) PAUSA_TRAS_RECHAZO_MS else PAUSA_ENTRE_FORMAS_MS, seguir)
                // A cut during the pause rethrows the last real failure if there was one, so the
                // caller sees why the previous form failed.
                if (!seguir()) throw ultima ?: IllegalStateException("Cortado")
            }
            val cayo = AtomicBoolean(false)
            var sock: BluetoothSocket? = null
            try {
                val s = crear()
                sock = s
                // The socket is registered before connect() so that a print or a main send can
                // close it while it blocks.
                alCrear(s)
                // connect() has no timeout of its own here. The vigilante closes the socket after
                // limiteMs, which unblocks connect() with an exception, and cayo records that the
                // close came from the timeout.
                val corte = vigilante.schedule({
                    cayo.set(true)
                    try { s.close() } catch (_: Exception) {}
                }, limiteMs, TimeUnit.MILLISECONDS)
                try {
                    s.connect()
                } catch (e: Throwable) {
                    corte.cancel(false)
                    throw e
                }
                corte.cancel(false)
                // If the timer fired just as connect() returned, the socket is already closed, so
                // it counts as not responding rather than as a usable connection.
                if (cayo.get()) throw ImpresoraNoResponde("No responde")
                libreDesde.remove(mac)
                return s
            } catch (e: Exception) {
                ultima = e
                try { sock?.close() } catch (_: Exception) {}
                // Tras un corte, la próxima conexión a esta impresora espera un poco.
                if (cayo.get() || !seguir()) libreDesde[mac] = System.currentTimeMillis() + PAUSA_TRAS_CORTE_MS
                // A timeout ends the whole attempt. Other forms are not tried, because a printer
                // that does not answer will not answer a different socket either.
                if (cayo.get() || e is ImpresoraNoResponde)
                    throw ImpresoraNoResponde("No responde en ${limiteMs / 1000} s (¿está apagada o lejos?)")
                if (!seguir()) throw e
            }
        }
        // Reached only when every form failed quickly without a timeout or a cut, which is taken
        // as the printer refusing.
        throw ImpresoraRechaza(nombre(device))
    }
}
