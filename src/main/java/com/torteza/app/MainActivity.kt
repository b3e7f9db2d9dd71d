package com.torteza.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import com.torteza.app.sync.Mesero
import com.torteza.app.ui.Avisos
import com.torteza.app.ui.BarraNavegacion
import com.torteza.app.ui.Colores
import com.torteza.app.ui.ContenedorAvisos
import com.torteza.app.ui.PantallaBitacora
import com.torteza.app.ui.PantallaCierre
import com.torteza.app.ui.PantallaCambiarPin
import com.torteza.app.ui.PantallaCatalogo
import com.torteza.app.ui.PantallaCobro
import com.torteza.app.ui.PantallaDocumento
import com.torteza.app.ui.PantallaEditarCategoria
import com.torteza.app.ui.PantallaEditarProducto
import com.torteza.app.ui.PantallaEditarUsuario
import com.torteza.app.ui.PantallaEmparejar
import com.torteza.app.ui.PantallaGuia
import com.torteza.app.ui.PantallaImpresoras
import com.torteza.app.ui.PantallaAjustes
import com.torteza.app.ui.PantallaInicio
import com.torteza.app.ui.PantallaMesa
import com.torteza.app.ui.PantallaMesas
import com.torteza.app.ui.PantallaMesasLocal
import com.torteza.app.ui.PantallaMeseros
import com.torteza.app.ui.PantallaPedidos
import com.torteza.app.ui.PantallaPin
import com.torteza.app.ui.PantallaPrimerUso
import com.torteza.app.ui.PantallaRecuperarPin
import com.torteza.app.ui.PantallaRespaldo
import com.torteza.app.ui.PantallaUsuarios
import com.torteza.app.ui.PantallaVerFactura
import com.torteza.app.ui.PantallaActivacion
import com.torteza.app.ui.Centro
import com.torteza.app.ui.TemaTorteZa
import com.torteza.app.ui.tecladoAbierto

class MainActivity : ComponentActivity() {

    private val vm: AppVm by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh launch reads the link; after a rotation or process restore the intent is
        // the same one already handled, and reading it again would hand the code to the ViewModel
        // a second time.
        if (savedInstanceState == null) recibirLink(intent)
        // Mantener la pantalla encendida mientras la app está al frente.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContent {
            TemaTorteZa {
                // Botón Atrás: volver a la pantalla anterior en vez de cerrar la app. Solo se engancha cuando
                // hay a dónde volver.
                BackHandler(enabled = vm.puedeVolver) {
                    // The branches below decide where Atrás goes for screens that carry their own
                    // origin; every other screen falls back to the ViewModel's plain back step.
                    when (val p = vm.pantalla) {
                        is Pantalla.VerFactura ->
                            if (p.volverAMesa != null) {
                                // Vino de una mesa: volver a esa mesa.
                                vm.volverA(Pantalla.Mesa(p.volverAMesa))
                            } else {
                                // Desde el cobro se vuelve a la lista; si no, atrás normal.
                                if (p.desdeCobro) vm.volverALista() else vm.atras()
                            }
                        // Cambio de PIN obligatorio → Atrás no permite salir.
                        is Pantalla.CambiarPin -> if (!p.obligatorio) vm.atras()
                        // Desde un documento se vuelve a la pantalla de donde vino.
                        is Pantalla.Documento -> vm.volverDeDocumento(p.doc)
                        else -> vm.atras()
                    }
                }
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Colores.fondo)
                        // Cualquier toque nuevo cierra los avisos abiertos. Se observa en la pasada inicial y
                        // sin consumir el evento, así que el toque sigue llegando a lo que esté debajo.
                        .pointerInput(Unit) {
                            awaitPointerEventScope {
                                // The loop only ends when the pointerInput coroutine is cancelled;
                                // keyed on Unit, that happens only when this Box leaves
                                // composition.
                                while (true) {
                                    // The Initial pass runs parent-first, so this Box sees every
                                    // press before any child can consume it, and nothing here
                                    // consumes it in turn.
                                    val e = awaitPointerEvent(PointerEventPass.Initial)
                                    // Solo el toque inicial del dedo; los movimientos y la suelta no cuentan aparte.
                                    val tocado = e.changes.any { it.pressed && !it.previousPressed }
                                    if (tocado) Avisos.cerrarTodo()
                                }
                            }
                        }
                ) {
                    Column(Modifier.fillMaxSize()) {
                        // The screen takes the space left after the navigation bar, so the bar
                        // stays at the bottom and the screen shrinks to fit it.
                        Box(Modifier.weight(1f)) {
                            // Every screen is listed here; a new Pantalla type must be added both
                            // here and, if Atrás needs special handling, in the back handler
                            // above.
                            when (val p = vm.pantalla) {
                                Pantalla.Cargando -> Centro { CircularProgressIndicator() }
                                Pantalla.Activacion -> PantallaActivacion(vm)
                                Pantalla.PrimerUso -> PantallaPrimerUso(vm)
                                Pantalla.Pin -> PantallaPin(vm)
                                Pantalla.Inicio -> PantallaInicio(vm)
                                Pantalla.Usuarios -> PantallaUsuarios(vm)
                                is Pantalla.EditarUsuario -> PantallaEditarUsuario(vm, p.id)
                                Pantalla.Catalogo -> PantallaCatalogo(vm)
                                Pantalla.MesasLocal -> PantallaMesasLocal(vm)
                                is Pantalla.EditarProducto -> PantallaEditarProducto(vm, p.id)
                                is Pantalla.EditarCategoria -> PantallaEditarCategoria(vm, p.id)
                                Pantalla.Mesas -> PantallaMesas(vm)
                                Pantalla.Pedidos -> PantallaPedidos(vm)
                                is Pantalla.Mesa -> PantallaMesa(vm, p.id, p.abrirProductos)
                                is Pantalla.Cobro -> PantallaCobro(vm, p.mesaId)
                                is Pantalla.VerFactura -> PantallaVerFactura(vm, p.id, p.desdeCobro, p.volverAMesa)
                                Pantalla.Cierre -> PantallaCierre(vm)
                                Pantalla.Bitacora -> PantallaBitacora(vm)
                                Pantalla.Meseros -> PantallaMeseros(vm)
                                Pantalla.Emparejar -> PantallaEmparejar(vm)
                                is Pantalla.Documento -> PantallaDocumento(vm, p.doc)
                                Pantalla.Impresoras -> PantallaImpresoras(vm)
                                Pantalla.Ajustes -> PantallaAjustes(vm)
                                Pantalla.Respaldo -> PantallaRespaldo(vm)
                                Pantalla.Guia -> PantallaGuia(vm)
                                Pantalla.RecuperarPin -> PantallaRecuperarPin(vm)
                                is Pantalla.CambiarPin -> PantallaCambiarPin(p.obligatorio, vm)
                            }
                        }
                        // La barra se esconde mientras el teclado está abierto y cuando la pantalla actual no
                        // la muestra.
                        if (vm.mostrarNavegacion && !tecladoAbierto()) BarraNavegacion(vm)
                    }
                    // Los avisos van por encima de todo lo demás.
                    ContenedorAvisos()
                }
            }
        }
    }

    /**
     * Runs on every return to the foreground, not only the first launch.
     */
    override fun onResume() {
        super.onResume()
        // Al volver a la app se despierta el mesero.
        Mesero.despertar()
    }

    /**
     * Si la app se abre con un link micomandaapp://…?c=…, se extrae el código y se entrega al ViewModel.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An already running activity gets later links here instead of through onCreate, so each
        // new link is read as it arrives.
        recibirLink(intent)
    }

    private fun recibirLink(intent: Intent?) {
        // A missing intent, a missing URI, another scheme or a missing "c" parameter each end the
        // method silently; the ViewModel only ever receives a non-null code.
        val uri = intent?.data ?: return
        // Only the scheme is checked; host and path are ignored, so any URI with this scheme and a
        // "c" parameter is accepted.
        if (uri.scheme != "micomandaapp") return
        val codigo = uri.getQueryParameter("c") ?: return
        vm.recibirCodigo(codigo)
    }
}
