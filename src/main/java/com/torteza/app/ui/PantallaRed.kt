package com.torteza.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.torteza.app.AppVm
import com.torteza.app.sync.Mesero
import com.torteza.app.sync.Principal
import com.torteza.app.sync.ServicioConexion
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The pattern is day/month with a 12-hour clock, and the Colombian Spanish locale sets the am/pm
 * marker.
 */
internal val horaRed = SimpleDateFormat("dd/MM h:mm a", Locale("es", "CO"))

// ====================== MESEROS (CAJA) ======================
@Composable
fun PantallaMeseros(vm: AppVm) {
    val ctx = LocalContext.current
    // The cards read and write these holders; the delegates below keep the poll readable.
    val lista = remember { mutableStateOf(Principal.emparejados(ctx)) }
    val codigoActivo = remember { mutableStateOf<String?>(null) }
    val restantes = remember { mutableIntStateOf(0) }
    val quitar = remember { mutableStateOf<String?>(null) }
    var emparejados by lista
    var codigo by codigoActivo
    var segundos by restantes
    val dir = remember { Principal.direccion() }
    val cupo = remember { Principal.cupo(ctx) }
    // This is keyed on the list, so it is recomputed only when the polled list differs from the
    // previous one.
    val excede = remember(emparejados) { Principal.fueraDePlan(ctx) }

    // With a Unit key this runs once each time the screen enters composition.
    LaunchedEffect(Unit) { Principal.encender(ctx) }
    // Con algún celular emparejado, inicia el servicio de conexión de la caja.
    LaunchedEffect(emparejados.size) { if (emparejados.isNotEmpty()) ServicioConexion.iniciar(ctx) }

    // This runs as a one-second poll for as long as the screen is in composition. It refreshes the
    // paired list, the code on screen and the countdown, and it is cancelled when the screen leaves.
    LaunchedEffect(Unit) {
        while (true) {
            emparejados = Principal.emparejados(ctx)
            val actual = Principal.codigo
            // This only acts while a code is shown. It hides the code when it is used up
            // (Principal.codigo became null) or its time has passed. Setting codigo to null
            // stops this branch from running again on later ticks.
            if (codigo != null && (actual == null || System.currentTimeMillis() > Principal.codigoVence)) {
                // A used-up code with at least one paired phone is taken as a new connection. An
                // expired code is hidden without a notice.
                if (actual == null && Principal.emparejados(ctx).size > 0) Avisos.ok("Celular conectado")
                codigo = null
            }
            // This is the whole seconds left, clamped so an expired code shows 0 instead of a
            // negative value. For example, 90 500 ms left gives 90.
            segundos = ((Principal.codigoVence - System.currentTimeMillis()) / 1000).toInt().coerceAtLeast(0)
            delay(1000)
        }
    }

    ConBarra(vm, "Celulares de mesero") {
        Formulario {
            PantallaMeserosContenido(dir, cupo, excede, ctx, lista, codigoActivo, restantes, quitar)()
        }
    }
}

// ====================== EMPAREJAR (MESERO) ======================
@Composable
fun PantallaEmparejar(vm: AppVm) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val elegida = remember { mutableStateOf<Mesero.Caja?>(null) }
    val codigo = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val ocupado = remember { mutableStateOf(false) }
    val aMano = remember { mutableStateOf(false) }
    val direccion = remember { mutableStateOf("") }

    // Meseros ya emparejados con alguna sede → ir directo a operar, sin escribir código.
    LaunchedEffect(vm.modoMesero, Mesero.conDatos) {
        // This runs on entry and again whenever either key changes, for example when waiter data
        // arrives after a pairing.
        if (vm.modoMesero && Mesero.conDatos) vm.entrarComoMesero()
    }

    // Busca cajas mientras no se esté en modo mesero.
    if (!vm.modoMesero) DisposableEffect(Unit) { Mesero.buscar(ctx); DejarDeBuscarAlSalir(ctx) }
    // Respaldo: si a los 5 s no apareció ninguna caja, la busca en la subred.
    if (!vm.modoMesero) LaunchedEffect(Unit) {
        // The wait is cancelled if the screen leaves before 5 s, so no subnet scan runs then.
        delay(5_000)
        if (Mesero.encontradas.isEmpty()) buscarCajasEnRed()
    }

    ConBarra(vm, if (vm.modoMesero) "Conectando con la caja" else "Conectar a la caja") {
        Formulario {
            PantallaEmparejarContenido(vm, ctx, scope, elegida, error, aMano, direccion, codigo, ocupado)()
        }
    }
}
