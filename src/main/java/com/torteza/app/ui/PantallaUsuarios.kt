package com.torteza.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.torteza.app.AppVm
import com.torteza.app.Pantalla
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Rol
import com.torteza.app.datos.Usuario

/** Lista del personal; tocar uno lo edita y "Agregar" abre uno nuevo. */
@Composable
fun PantallaUsuarios(vm: AppVm) {
    val usuarios by vm.usuarios.collectAsState(initial = emptyList())
    ConBarra(vm, "Usuarios") {
        Formulario {
            // Id 0 tells PantallaEditarUsuario to start a new user instead of loading one.
            BotonPrincipal("＋ Agregar usuario") { vm.ir(Pantalla.EditarUsuario(0)) }
            usuarios.forEach { u ->
                Tarjeta(onClick = { vm.ir(Pantalla.EditarUsuario(u.id)) }) {
                    // Inactive users stay listed, dimmed and tagged " · inactivo", so they can
                    // still be opened and reactivated.
                    Text(u.nombre, color = if (u.activo) Colores.titulo else Colores.suave, fontWeight = FontWeight.Bold)
                    TextoSuave(Rol.etiqueta(u.rol) + if (u.activo) "" else " · inactivo")
                }
            }
        }
    }
}

/** Alta (id 0) o edición de un usuario; el formulario es EditarUsuarioTarjetaContenido. */
@Composable
fun PantallaEditarUsuario(vm: AppVm, id: Long) {
    val ctx = LocalContext.current
    val nombre = remember { mutableStateOf("") }
    val rol = remember { mutableStateOf(Rol.MESERO) }
    // The PIN is never filled from the stored user, so an edit always starts with an empty PIN
    // field.
    val pin = remember { mutableStateOf("") }
    val activo = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val ocupado = remember { mutableStateOf(false) }
    var actual by remember { mutableStateOf<Usuario?>(null) }
    // Uno nuevo está listo de una vez; uno existente espera a leerse de la base.
    var cargado by remember { mutableStateOf(id == 0L) }

    LaunchedEffect(id) {
        if (id == 0L) return@LaunchedEffect
        // If no user has this id, cargado stays false and the form is never shown.
        val u = AppDb.get(ctx).usuarios().lista().firstOrNull { it.id == id } ?: return@LaunchedEffect
        actual = u
        nombre.value = u.nombre
        rol.value = u.rol
        activo.value = u.activo
        cargado = true
    }

    ConBarra(vm, if (id == 0L) "Nuevo usuario" else "Editar usuario") {
        Formulario {
            // The form waits for cargado, so fields never appear with defaults that the load would
            // then overwrite.
            if (cargado) Tarjeta {
                EditarUsuarioTarjetaContenido(nombre, rol, pin, activo, error, ocupado, id, vm, actual)
            }
        }
    }
}
