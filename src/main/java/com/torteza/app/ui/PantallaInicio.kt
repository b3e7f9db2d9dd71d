/*
 * Builds the home screen: shortcut cards filtered by vm.puedeIr and by whether the device is the
 * till or a waiter phone, plus cards that appear only under conditions. Those cards cover a new
 * version with download progress, an overdue backup, and battery optimization that can cut the
 * live connection. The battery card opens system settings through an activity-result launcher. Its
 * callback bumps a counter that keys the battery check, so the warning is re-evaluated on return.
 * Shortcuts go two per row at equal height, and admins also see the installed version and a manual
 * update check.
 */
package com.torteza.app.ui

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm
import com.torteza.app.Pantalla
import com.torteza.app.sync.ServicioConexion

/**
 * Inicio: aviso de versión nueva, recordatorio de respaldo y un acceso por cada sección que
 * el usuario puede abrir. Desde aquí se cierra la sesión.
 */
@Composable
fun PantallaInicio(vm: AppVm) {
    // Un acceso solo aparece si vm.puedeIr lo deja abrir.
    fun acceso(p: Pantalla, icono: ImageVector, titulo: String, detalle: String) =
        Acceso(icono, titulo, detalle) { vm.ir(p) }.takeIf { vm.puedeIr(p) }
    // Lo que vive solo en la caja (catálogo, mesas, usuarios, respaldo…) no sale en un celular de mesero.
    val caja = !vm.modoMesero
    // listOfNotNull drops both the till-only entries on a waiter phone and any shortcut puedeIr
    // rejects, keeping this order on screen. Example: an admin on the till with everything allowed
    // gets 14 shortcuts in 7 rows. A waiter phone with everything allowed gets 6 shortcuts in 3
    // rows.
    val accesos = listOfNotNull(
        acceso(Pantalla.Mesas, Iconos.mesas, "Mesas", "Atender las mesas"),
        acceso(Pantalla.Pedidos, Iconos.pedido, "Pedidos rápidos", "Para llevar o en mostrador"),
        acceso(Pantalla.Cierre, Iconos.cierre, "Cierre", "Ventas y facturas del día"),
        if (caja) acceso(Pantalla.Catalogo, Iconos.productos, "Productos", "Productos y categorías") else null,
        if (caja) acceso(Pantalla.MesasLocal, Iconos.mesas, "Editar mesas", "Agregar o renombrar mesas") else null,
        if (caja) acceso(Pantalla.Usuarios, Iconos.usuarios, "Usuarios", "Quién entra y con qué PIN") else null,
        if (caja) acceso(Pantalla.Bitacora, Iconos.bitacora, "Bitácora", "Qué cambió en cada cuenta") else null,
        if (caja) acceso(Pantalla.Meseros, Iconos.celulares, "Celulares de mesero", "Conectar por wifi") else null,
        acceso(Pantalla.Impresoras, Iconos.impresora, "Impresora", "Bluetooth, papel y tildes"),
        if (caja) acceso(Pantalla.Ajustes, Iconos.ajustes, "Ajustes", "Negocio, logo y propina") else null,
        if (caja) acceso(Pantalla.Respaldo, Iconos.respaldo, "Respaldo", "Copia de tus datos") else null,
        if (caja && vm.esAdmin()) acceso(Pantalla.Activacion, Iconos.cuenta, "Mi cuenta", "Tu plan y la activación") else null,
        acceso(Pantalla.CambiarPin(false), Iconos.pin, "Cambiar mi PIN", "Tu número de entrada"),
        acceso(Pantalla.Guia, Iconos.guia, "Guía", "Cómo se usa la app"),
    )

    val ctx = LocalContext.current
    // Its value means nothing by itself; it only serves as the key that forces the battery check
    // to run again.
    val bateriaRevisada = remember { mutableIntStateOf(0) }
    // The activity result is ignored: any return from the settings screen counts as a new check.
    val abrirBateria = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        bateriaRevisada.intValue++
    }
    // Se vuelve a leer al volver de los ajustes de batería.
    val cortaBateria = remember(bateriaRevisada.intValue) {
        // The warning needs both conditions: the connection service is needed and the app is still
        // under battery restrictions. Both are read only when the counter changes or the screen
        // enters composition again.
        ServicioConexion.haceFalta(ctx) && !ServicioConexion.sinRestriccionBateria(ctx)
    }

    // A blank business name falls back to "Inicio"; there is no back arrow on this screen.
    ConBarra(vm, vm.nombreNegocio.ifBlank { "Inicio" }, mostrarAtras = false, acciones = {
        TextButton(onClick = { vm.salir() }) { Text("Salir", color = Colores.rojo, fontWeight = FontWeight.Bold) }
    }) {
        Formulario {
            vm.usuario?.let { TextoSuave("Hola, ${it.nombre}") }

            // Versión nueva: se descarga e instala desde aquí, con su progreso.
            vm.nuevaVersion?.let { v ->
                Tarjeta {
                    Text("🆕 Hay una versión nueva: ${v.versionName}", color = Colores.titulo, fontWeight = FontWeight.Bold)
                    if (v.notas.isNotBlank()) TextoSuave(v.notas)
                    // A negative progress value means no download is running and shows the button
                    // instead. Example: 45 draws the bar at 0.45 with the text "45%".
                    if (vm.progresoDescarga >= 0) {
                        LinearProgressIndicator(progress = { vm.progresoDescarga / 100f }, modifier = Modifier.fillMaxWidth())
                        TextoSuave("Descargando… ${vm.progresoDescarga}%")
                    } else {
                        BotonPrincipal("Actualizar") { vm.actualizar() }
                    }
                    TextoError(vm.problemaActualizacion)
                }
            }

            // Recordatorio de respaldo externo.
            if (vm.faltaRespaldo()) {
                Tarjeta(onClick = { vm.ir(Pantalla.Respaldo) }) {
                    Text("⚠ Guarda un respaldo fuera del celular", color = Colores.naranja, fontWeight = FontWeight.Bold)
                    TextoSuave("Hace más de una semana que tus datos no salen de este celular. Toca para hacerlo.")
                }
            }

            // Con la conexión en vivo (mesero o caja con meseros), el ahorro de batería puede cortarla.
            if (cortaBateria) {
                // This intent opens the system's general battery-optimization list, where the user
                // picks the app, rather than asking for this app directly.
                Tarjeta(onClick = { abrirBateria.launch(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) }) {
                    Text("🔋 Quita el ahorro de batería", color = Colores.naranja, fontWeight = FontWeight.Bold)
                    TextoSuave("Con la pantalla bloqueada, el ahorro de batería puede cortar la conexión con los otros celulares. Toca para quitarlo.")
                }
            }

            // Accesos de a dos por fila, de la misma altura.
            accesos.chunked(2).forEach { fila ->
                Row(
                    Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // In a row of IntrinsicSize.Min height, fillMaxHeight stretches both cards to
                    // the taller one's height.
                    fila.forEach { a -> TarjetaAcceso(a, Modifier.weight(1f).fillMaxHeight()) }
                    // On an odd last row the empty weighted Box keeps the lone card at half width
                    // instead of spanning the row.
                    if (fila.size == 1) Box(Modifier.weight(1f))
                }
            }

            if (vm.esAdmin()) {
                Espacio()
                // Shows the second element of versionInstalada.
                TextoSuave("Versión ${vm.versionInstalada.second}")
                BotonBorde(if (vm.buscandoVersion) "Buscando…" else "Buscar actualización", Colores.suave) {
                    // forzar = true makes the check run on request; whatever it reports back goes
                    // to Avisos.mostrar.
                    vm.buscarActualizacion(forzar = true) { Avisos.mostrar(it) }
                }
            }
        }
    }
}

/**
 * Draws one shortcut: tinted icon, bold title and soft detail in a card whose whole surface runs
 * the shortcut's onClick.
 */
@Composable
private fun TarjetaAcceso(a: Acceso, modifier: Modifier) {
    Tarjeta(modifier, onClick = a.onClick, relleno = 14.dp) {
        Icon(a.icono, null, tint = Colores.principal, modifier = Modifier.size(26.dp))
        Text(a.titulo, color = Colores.titulo, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        TextoSuave(a.detalle)
    }
}
