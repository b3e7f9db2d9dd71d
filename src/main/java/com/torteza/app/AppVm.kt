package com.torteza.app

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Usuario
import com.torteza.app.sync.Mesero
import com.torteza.app.sync.Principal
import com.torteza.app.sync.ServicioConexion
import com.torteza.app.ui.Avisos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Días de prueba que se piden con "Empezar prueba"; la prueba llega como código firmado.
const val DIAS_PRUEBA = 15

// Estado compartido.
class AppVm(app: Application) : AndroidViewModel(app) {

    internal val ctx: Context get() = getApplication()
    // Modo mesero: este celular está emparejado a un principal.
    var modoMesero by mutableStateOf(Mesero.esMesero(ctx)); private set
    private val db = AppDb.get(ctx)
    val usuarios: Flow<List<Usuario>> = db.usuarios().todos()

    // Arranca con la pantalla de carga hasta que decidirInicio() elige la primera pantalla.
    private var pila by mutableStateOf(listOf<Pantalla>(Pantalla.Cargando))
    var pestanaCatalogo by mutableStateOf(0) // persiste entre vistas
    var usuario by mutableStateOf<Usuario?>(null); private set

    // Código que identifica a este celular para la licencia.
    val codigoCelular = Licencia.codigoCelular(ctx)

    // Código de activación recibido por link o pegado a mano, todavía no aplicado.
    var codigoRecibido by mutableStateOf("")

    // Versión publicada más nueva que la instalada, si la hay.
    var nuevaVersion by mutableStateOf<VersionPublicada?>(null); private set

    // Descarga del APK en segundo plano: progreso (-1 = sin descarga) y mensaje de falla.
    var progresoDescarga by mutableStateOf(-1); internal set
    var problemaActualizacion by mutableStateOf<String?>(null); internal set
    var buscandoVersion by mutableStateOf(false); private set

    // Versión instalada (número y nombre).
    val versionInstalada = Actualizaciones.instalada(ctx)


    // Estado de la licencia; se actualiza en revisarLicencia().
    var licencia by mutableStateOf<Licencia.Estado>(Licencia.Estado.SinActivar); private set

    // La licencia de este celular fue desactivada.
    var desactivada by mutableStateOf(false); private set

    // Código PIN recibido por link o pegado, todavía no aplicado. Es otro canal
    // distinto a [codigoRecibido] (activación), aunque comparten el mismo recibidor.
    var codigoPinRecibido by mutableStateOf("")

    // Momento de la última consulta remota de la licencia; se limita a una cada diez minutos.
    private var ultimaConsulta = 0L

    // Estado compartido entre pantallas, por id.
    val divididas = mutableStateMapOf<Long, Boolean>()
    val escogidos = mutableStateMapOf<Long, Map<Long, Int>>()
    // Cuenta a la que van los productos al dividir (null = ninguna).
    var dividirDestino by mutableStateOf<Long?>(null)

    init {
        decidirInicio()
        // Mientras el proceso viva, no solo al abrir la app.
        viewModelScope.launch {
            // Each pass resets ultimaConsulta after the six-hour wait, so the ten-minute limit in
            // verificarRemoto() never skips the periodic check. A call from entrar() in the
            // meantime can still be throttled.
            while (true) { verificarRemoto(); kotlinx.coroutines.delay(6 * 60 * 60 * 1000L); ultimaConsulta = 0L }
        }
        nuevaVersion = Actualizaciones.disponible(ctx)
        // La falla que deja InstalacionReceiver llega a la pantalla.
        viewModelScope.launch {
            snapshotFlow { Actualizaciones.problema }.collect { p ->
                if (p != null) { problemaActualizacion = p; Actualizaciones.problema = null }
            }
        }
        buscarActualizacion()
        // Respaldo automático, si ya toca.
        if (!modoMesero) viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try { Respaldo.automaticoSiToca(ctx) } catch (e: Exception) {}
        }
        // Con Drive conectado, programa el envío del respaldo.
        if (!modoMesero && DriveRespaldo.conectado(ctx)) try { DriveRespaldo.programar(ctx) } catch (e: Exception) {}
        // Un principal con meseros emparejados enciende su servidor y el servicio de conexión.
        if (!modoMesero && Principal.emparejados(ctx).isNotEmpty()) {
            Principal.encender(ctx)
            ServicioConexion.iniciar(ctx)
        }
    }

    // El principal vinculó un mesero: este celular pasa a modo mesero.
    fun alEmparejar() { modoMesero = true; Mesero.iniciar(ctx); ServicioConexion.iniciar(ctx) }

    // Con el vínculo guardado, el mesero pasa directo a la pantalla de PIN.
    fun entrarComoMesero() {
        if (modoMesero && Mesero.conDatos) pila = listOf(Pantalla.Pin)
    }

    // Borra el vínculo con el principal y vuelve a decidir la pantalla inicial.
    fun dejarDeSerMesero() {
        viewModelScope.launch {
            ServicioConexion.detener(ctx)
            Mesero.desemparejar(ctx)
            modoMesero = false
            usuario = null
            decidirInicio()
        }
    }

    // ¿`pin` es de un administrador activo?
    suspend fun esPinAdmin(pin: String): Boolean =
        db.usuarios().lista().filter { it.activo && it.esAdmin }
            .let { admins -> withContext(Dispatchers.Default) { admins.any { Pin.coincide(pin, it.pin) } } }

    val pantalla: Pantalla get() = pila.last()
    val puedeVolver: Boolean get() = pila.size > 1

    val nombreNegocio get() = Ajustes.negocio(ctx)
    fun esAdmin() = usuario?.esAdmin == true
    // ¿El usuario actual puede cobrar y ver documentos?
    fun puedeCobrar() = usuario?.puedeCobrar == true

    // Aviso para el administrador: hay respaldos automáticos pero ninguno externo en la última semana.
    fun faltaRespaldo(): Boolean =
        esAdmin() && System.currentTimeMillis() - Respaldo.ultimoExterno(ctx) > 7L * 24 * 60 * 60 * 1000 && Respaldo.automaticos(ctx).isNotEmpty()

    // Busca si hay una versión nueva; `forzar` se pasa a la consulta. Devuelve en
    // `alTerminar` qué pasó, para que la pantalla pueda avisarlo.
    fun buscarActualizacion(forzar: Boolean = false, alTerminar: (String) -> Unit = {}) {
        if (buscandoVersion) return
        buscandoVersion = true
        viewModelScope.launch {
            val (publicada, error) = withContext(Dispatchers.IO) { Actualizaciones.consultar(ctx, forzar) }
            buscandoVersion = false
            if (error == null) nuevaVersion = publicada
            alTerminar(when {
                error != null -> "No se pudo revisar (¿hay internet?)"
                publicada != null -> "Hay una versión nueva (${publicada.versionName})"
                else -> "Ya tienes la última versión"
            })
        }
    }

    // Descarga el APK de la versión nueva y abre el instalador.
    fun actualizar() {
        val v = nuevaVersion ?: return
        if (progresoDescarga >= 0) return
        problemaActualizacion = null
        progresoDescarga = 0
        viewModelScope.launch {
            withContext(Dispatchers.IO) { actualizarDescarga(v) }
            progresoDescarga = -1
        }
    }

    // ¿La app tiene permiso para instalar la actualización?
    fun puedeInstalar() = Actualizaciones.puedeInstalar(ctx)

    private fun revisarLicencia() {
        licencia = Licencia.estado(ctx)
        desactivada = Licencia.fueDesactivada(ctx)
    }

    // En segundo plano: consulta si la licencia sigue activa. Solo actúa ante una respuesta
    // clara del servidor; sin respuesta sigue como estaba.
    fun verificarRemoto() {
        if (modoMesero) return
        // Allows at most one remote check every ten minutes, counted from the start of the last
        // check and not from its reply. ultimaConsulta is set before launching, so two calls close
        // together start only one query.
        if (System.currentTimeMillis() - ultimaConsulta < 10 * 60 * 1000L) return
        ultimaConsulta = System.currentTimeMillis()
        viewModelScope.launch {
            // A null result (no answer or no network) leaves the licence as it was. Only an
            // explicit false deactivates it locally, closes the session and leaves Activacion as
            // the only screen.
            val activa = withContext(Dispatchers.IO) { Licencia.consultarRemoto(ctx) } ?: return@launch
            if (!activa) {
                Licencia.desactivarLocal(ctx)
                usuario = null
                revisarLicencia()
                pila = listOf(Pantalla.Activacion)
            }
        }
    }

    /**
     * A waiter phone never asks for an activation code, whatever the local licence state says.
     * Only SinActivar and Vencida send the user to activation.
     */
    private fun pideCodigo() = !modoMesero && (licencia is Licencia.Estado.SinActivar || licencia is Licencia.Estado.Vencida)

    // Al arrancar:
    // - modo mesero                        -> PIN si ya tiene datos, si no emparejar.
    // - falta licencia                     -> activación.
    // - app recién instalada (0 usuarios) -> crear al administrador.
    // - hay usuarios                       -> pantalla de PIN, con el código recibido encima si lo hay.
    private fun decidirInicio() {
        // The licence is read synchronously before the coroutine starts, so pideCodigo() inside it
        // sees the current state.
        revisarLicencia()
        viewModelScope.launch {
            if (modoMesero) {
                Mesero.iniciar(ctx)
                ServicioConexion.iniciar(ctx)
                pila = listOf(if (Mesero.conDatos) Pantalla.Pin else Pantalla.Emparejar)
                return@launch
            }
            if (pideCodigo()) {
                pila = listOf(Pantalla.Activacion)
                return@launch
            }
            pila = when {
                // The user count is checked before any received code, so a fresh install creates
                // its administrator before it can activate or recover a PIN.
                db.usuarios().cantidad() == 0 -> listOf(Pantalla.PrimerUso)
                // Pin stays underneath the code screen, so going back from activation or recovery
                // lands on the PIN screen and not on an empty stack.
                codigoRecibido.isNotBlank() -> listOf(Pantalla.Pin, Pantalla.Activacion)
                codigoPinRecibido.isNotBlank() -> listOf(Pantalla.Pin, Pantalla.RecuperarPin)
                else -> listOf(Pantalla.Pin)
            }
        }
    }

    // ¿Hay una activación guardada en este celular?
    fun estaActivada(): Boolean = Licencia.activada(ctx) != null

    // Aplica el código. Devuelve un mensaje de error o null si quedó bien.
    fun activar(codigo: String): String? {
        if (codigo.isBlank()) return "Pega el código de activación."
        val enUso = Licencia.activada(ctx)
        // If an activation is already stored, the code updates the plan. Otherwise it is a first
        // activation. Any error is returned before the pending code is cleared.
        val err = if (enUso != null) Licencia.actualizarPlan(ctx, codigo) else Licencia.activar(ctx, codigo)
        if (err != null) return err
        codigoRecibido = ""
        revisarLicencia()
        if (enUso != null) {
            val cupoMeseros = Licencia.cupoMeseros(ctx)
            Avisos.ok(if (cupoMeseros == 0) "Plan actualizado"
                else "Tu plan ahora permite $cupoMeseros ${if (cupoMeseros == 1) "celular" else "celulares"} de mesero")
        }
        // Con sesión abierta vuelve a donde se estaba; si no, decide la pantalla inicial.
        if (usuario != null && puedeVolver) atras() else decidirInicio()
        return null
    }

    // Mensaje listo para pedir el código de activación a quien vendió la app.
    fun mensajeParaActivar(): String =
        "Hola, quiero activar Mi Comanda en mi celular. Mi código de celular es $codigoCelular."

    // No hay prueba local: copia el mensaje para pedir un código de prueba, que se activa
    // como cualquier otro código.
    fun empezarPrueba() {
        ctx.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("Código",
            "Hola, quiero probar Mi Comanda $DIAS_PRUEBA días. Mi código de celular es $codigoCelular."))
        Avisos.ok("Mensaje copiado: pégalo en el chat de quien te vendió la app y activa con el código que te envíe.")
    }

    // Llega un código por link o pegado. Uno de PIN se abre en la pantalla de recuperación;
    // el resto es código de activación/mejora.
    fun recibirCodigo(codigo: String) {
        // PIN codes and activation codes arrive through the same receiver. Only esCodigoPin
        // decides which one is kept.
        if (Licencia.esCodigoPin(codigo)) {
            codigoPinRecibido = codigo
            // Sobre la pantalla del PIN: abre la recuperación.
            if (pantalla == Pantalla.Pin) ir(Pantalla.RecuperarPin)
        } else {
            codigoRecibido = codigo
            // En otra pantalla (salvo la de carga) nos lleva a activación/mejora con el código ya pegado.
            if (pantalla != Pantalla.Activacion && pantalla != Pantalla.Cargando) ir(Pantalla.Activacion)
        }
    }

    // Solicitud que se manda para pedir el código de recuperación del PIN.
    val solicitudPin get() = Licencia.solicitudPin(ctx)

    // Preferencias de sesión: guarda a qué usuario le toca cambiar el PIN temporal.
    private fun pinTemporal(): SharedPreferences =
        ctx.getSharedPreferences("sesion", Context.MODE_PRIVATE)

    fun recuperarPin(codigo: String, alTerminar: (mensaje: String, ok: Boolean) -> Unit) {
        viewModelScope.launch {
            // The recovery PIN always goes to the active administrator with the lowest id. With no
            // active administrator nothing is changed.
            val admin = db.usuarios().lista().filter { it.activo && it.esAdmin }.minByOrNull { it.id }
            if (admin == null) { alTerminar("No hay un administrador activo en este celular.", false); return@launch }
            val pin = Licencia.usarCodigoPin(ctx, codigo)
                ?: return@launch alTerminar("Ese código no sirve: debe ser el que te enviaron para el código de recuperación de esta pantalla.", false)
            // El hash del PIN se calcula fuera del hilo principal.
            db.usuarios().actualizar(admin.copy(pin = withContext(Dispatchers.Default) { Pin.proteger(pin) }))
            // Stores the administrator's id so that entrar() forces a PIN change. cambiarPin()
            // deletes it once that administrator's change is saved.
            pinTemporal().edit().putLong("usuario_pin_temporal", admin.id).apply()
            codigoPinRecibido = ""
            alTerminar("Listo, ${admin.nombre}: entra con el PIN $pin. Te pediremos cambiarlo.", true)
        }
    }

    // Cambia el PIN del usuario con sesión, sea el cambio obligatorio tras recuperar el PIN
    // o uno voluntario.
    fun cambiarPin(nuevo: String, confirmar: String, alTerminar: (mensaje: String?) -> Unit) {
        val actual = usuario ?: return alTerminar("Vuelve a entrar.")
        viewModelScope.launch {
            // The duplicate check compares against every user except the current one, including
            // inactive users.
            val otros = db.usuarios().lista().filter { it.id != actual.id }
            val problema = when {
                !Pin.valido(nuevo) -> "El PIN son 4 números."
                nuevo != confirmar -> "Los dos PIN no coinciden."
                Pin.coincide(nuevo, actual.pin) -> "Elige un PIN distinto al actual."
                // Dos personas no pueden compartir PIN.
                withContext(Dispatchers.Default) { otros.any { Pin.coincide(nuevo, it.pin) } } ->
                    "Ese PIN ya lo usa otra persona. Elige otro."
                else -> null
            }
            if (problema != null) return@launch alTerminar(problema)
            val guardado = actual.copy(pin = withContext(Dispatchers.Default) { Pin.proteger(nuevo) })
            db.usuarios().actualizar(guardado)
            usuario = guardado
            // Solo el cambio de quien tiene el PIN temporal lo da por reemplazado.
            if (pinTemporal().getLong("usuario_pin_temporal", -1L) == guardado.id)
                pinTemporal().edit().remove("usuario_pin_temporal").apply()
            // The stack is reset to Inicio, which also removes a mandatory CambiarPin screen left
            // by a recovery.
            pila = listOf(Pantalla.Inicio)
            alTerminar(null)
        }
    }

    // Primer uso: crea al administrador. Si falla la validación no guarda nada.
    fun crearAdministrador(negocio: String, nombre: String, pin: String, confirmar: String, alTerminar: (mensaje: String?) -> Unit) {
        val problema = when {
            negocio.isBlank() -> "Escribe el nombre del negocio."
            nombre.isBlank() -> "Escribe tu nombre."
            !Pin.valido(pin) -> "El PIN son 4 números."
            pin != confirmar -> "Los dos PIN no coinciden."
            else -> null
        }
        // Validation runs before any coroutine starts, so a rejected form saves neither the
        // business name nor the user.
        if (problema != null) return alTerminar(problema)
        viewModelScope.launch {
            Ajustes.guardarNegocio(ctx, negocio.trim())
            // El hash del PIN se calcula fuera del hilo principal (ver [Pin]).
            val protegido = withContext(Dispatchers.Default) { Pin.proteger(pin) }
            val id = db.usuarios().insertar(Usuario(nombre = nombre.trim(), rol = "admin", pin = protegido))
            // Entra directo, sin pedirle que vuelva a escribir el mismo PIN.
            usuario = db.usuarios().lista().first { it.id == id }
            pila = listOf(Pantalla.Inicio)
            alTerminar(null)
        }
    }

    // Busca al usuario activo con ese PIN y abre su sesión. Devuelve si entró, para que la
    // pantalla limpie el PIN y avise del intento fallido.
    fun entrar(pin: String, alTerminar: (Boolean) -> Unit) {
        viewModelScope.launch {
            // Users are tried in list order, and the first active user whose PIN matches opens the
            // session. Inactive users can never sign in.
            val encontrado = db.usuarios().lista().filter { it.activo }
                .let { candidatos -> withContext(Dispatchers.Default) { candidatos.firstOrNull { Pin.coincide(pin, it.pin) } } }
                ?: return@launch alTerminar(false)
            usuario = encontrado
            ServicioConexion.iniciar(ctx)
            revisarLicencia()
            // Refresca en segundo plano por si la licencia se canceló.
            verificarRemoto()
            pila = when {
                // The licence check comes before the temporary-PIN check. With an expired licence
                // the user sees activation before the mandatory change.
                pideCodigo() -> listOf(Pantalla.Activacion)
                // Entró con el PIN temporal de recuperación: pasa directo al cambio obligatorio.
                pinTemporal().getLong("usuario_pin_temporal", -1L) == encontrado.id ->
                    listOf(Pantalla.Inicio, Pantalla.CambiarPin(obligatorio = true))
                else -> listOf(Pantalla.Inicio)
            }
            alTerminar(true)
        }
    }

    // Cierra la sesión: apaga el servicio de conexión y vuelve a la pantalla de PIN.
    fun salir() {
        ServicioConexion.detener(ctx)
        usuario = null
        pila = listOf(Pantalla.Pin)
    }

    // Apila la pantalla si el usuario puede ir a ella; si no, no hace nada.
    fun ir(p: Pantalla) {
        if (!puedeIr(p)) return
        pila = pila + p
    }

    fun puedeIr(p: Pantalla): Boolean {
        // El mesero puede abrir Impresoras aunque sea una pantalla de administrador.
        if (p.soloAdmin && !esAdmin() && !(modoMesero && p is Pantalla.Impresoras)) return false
        // Without puedeCobrar, Cobro, Cierre and VerFactura are refused, even for an admin who
        // lacks that permission.
        return puedeCobrar() || (p !is Pantalla.Cobro && p !is Pantalla.Cierre && p !is Pantalla.VerFactura)
    }

    // Reemplaza la vista actual (p. ej. Comanda -> Cobro, para que atrás salte la comanda).
    fun reemplazar(p: Pantalla) {
        // This only blocks Cobro. Other screens can replace the top one without the checks in
        // puedeIr().
        if (!puedeCobrar() && p is Pantalla.Cobro) return
        // On a stack of one the only screen is swapped, so the stack never ends up empty.
        pila = pila.dropLast(1) + p
    }


    // Cierra hasta la última ocurrencia de la vista; si no estaba, la apila encima de Inicio.
    fun volverA(p: Pantalla) {
        val i = pila.indexOfLast { it == p }
        // Cuts back to the last occurrence, dropping everything above it. When p is absent the
        // stack becomes Inicio plus p, with no permission check.
        pila = if (i >= 0) pila.take(i + 1) else listOf(Pantalla.Inicio, p)
    }

    // Hay sesión y no estamos en una pantalla de bienvenida (login, setup o activación).
    val mostrarNavegacion get() =
        usuario != null && pantalla != Pantalla.Cargando && pantalla != Pantalla.Activacion
            && pantalla != Pantalla.PrimerUso && pantalla != Pantalla.Pin
            && pantalla != Pantalla.RecuperarPin && !((pantalla as? Pantalla.CambiarPin)?.obligatorio == true)

    // La pestaña activa se deriva del contenido de la pila.
    fun seccionActual() = Seccion.de(pila)

    // Las secciones de la barra de abajo: reemplaza la pila en su raíz en vez de apilar, para que
    // usar las pestañas no vaya llenando la historia de "atrás".
    fun irASeccion(s: Seccion) { Seccion.pila(s).let { if (pila != it) pila = it } }

    // ¿El usuario pasó por Pedidos? Decide si [volverALista] vuelve a Pedidos o a Mesas.
    fun enPedidos() = pila.any { it == Pantalla.Pedidos }

    // Volver desde un documento: a la mesa indicada, a la lista si vino de cobrar, o atrás
    // en el resto de los casos.
    fun volverDeDocumento(doc: Doc) {
        val mesaId = (doc as? Doc.Factura)?.volverAMesa
        when {
            mesaId != null -> volverA(Pantalla.Mesa(mesaId))
            // A table to return to wins over desdeCobro, and any other document goes back one
            // screen.
            doc is Doc.Factura && doc.desdeCobro -> volverALista()
            else -> atras()
        }
    }

    // Vuelve a Pedidos si está en la pila, a Mesas de lo contrario.
    fun volverALista() = volverA(if (enPedidos()) Pantalla.Pedidos else Pantalla.Mesas)

    fun atras(): Boolean {
        // The root screen is never removed. false tells the caller there was nothing to go back
        // to.
        if (pila.size > 1) { pila = pila.dropLast(1); return true }
        return false
    }

    // Guarda un usuario (alta o edición). Siempre debe quedar un administrador activo.
    // En una edición, `pin` en blanco = conservar el PIN actual. Devuelve un
    // mensaje de error o null al guardar.
    fun guardarUsuario(id: Long, nombre: String, rol: String, pin: String, activo: Boolean, alTerminar: (String?) -> Unit) {
        viewModelScope.launch {
            val lista = db.usuarios().lista()
            val antes = lista.firstOrNull { it.id == id }
            // A new user (id 0) always needs a PIN. In an edit an empty PIN means keep the current
            // one, but a blank non-empty PIN fails validation.
            val usaPin = id == 0L || pin.isNotEmpty()
            // Dos usuarios no pueden compartir PIN.
            val repetido = usaPin && Pin.valido(pin) && withContext(Dispatchers.Default) { lista.any { it.id != id && Pin.coincide(pin, it.pin) } }
            val error = when {
                nombre.isBlank() -> "Escribe el nombre."
                usaPin && !Pin.valido(pin) -> "El PIN son 4 números."
                repetido -> "Ese PIN ya lo usa otra persona. Elige otro."
                // No se puede dejar al negocio sin nadie que lo administre.
                antes?.esAdmin == true && antes.activo && (rol != "admin" || !activo) &&
                    db.usuarios().adminsActivos() <= 1 -> "Debe quedar al menos un administrador activo."
                else -> null
            }
            if (error != null) return@launch alTerminar(error)
            // El hash del PIN se calcula fuera del hilo principal (ver [Pin]).
            val protegido = if (usaPin) withContext(Dispatchers.Default) { Pin.proteger(pin) } else null
            if (antes == null) {
                // Cannot be null here because a new user always sets usaPin and passed validation.
                db.usuarios().insertar(Usuario(nombre = nombre.trim(), rol = rol, pin = protegido!!, activo = activo))
            } else {
                val despues = antes.copy(nombre = nombre.trim(), rol = rol, pin = protegido ?: antes.pin, activo = activo)
                db.usuarios().actualizar(despues)
                // Se editó al propio usuario con sesión abierta: si dejó de ser un admin
                // activo, su sesión se cierra aquí.
                if (usuario?.id == despues.id) {
                    // salir() already resets the stack to Pin, so atras() is skipped to avoid
                    // popping a screen that no longer exists.
                    if (!despues.activo || !despues.esAdmin) { salir(); return@launch alTerminar(null) }
                    usuario = despues
                }
            }
            atras()
            alTerminar(null)
        }
    }

}
