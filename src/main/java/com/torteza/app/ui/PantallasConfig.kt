package com.torteza.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torteza.app.Ajustes
import com.torteza.app.AppVm
import com.torteza.app.impresion.Fuentes
import com.torteza.app.impresion.Impresion
import com.torteza.app.impresion.ImpresoraBluetooth
import com.torteza.app.impresion.NombreImagen

/**
 * Keeps the screen's state and hands it all to PantallaImpresorasContenido. The version counter
 * exists only to force the permission check to run again.
 */
@Composable
fun PantallaImpresoras(vm: AppVm) {
    val ctx = LocalContext.current
    // Used only as a remember key and bumped by the permission callback, so each increment makes
    // sinPermiso call Impresion.faltaPermiso again.
    val version = remember { mutableIntStateOf(0) }
    val eligiendo = remember { mutableStateOf(false) }
    val verTildes = remember { mutableStateOf(false) }
    // The callback ignores whether permission was granted. It just bumps version, and the next
    // recomposition rereads the real permission state.
    val pedirPermiso = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        version.intValue++
    }

    // Se vuelven a leer cuando cambia version, p. ej. al volver del permiso.
    val sinPermiso = remember(version.intValue) { Impresion.faltaPermiso(ctx) }
    // Not wrapped in remember, so the adapter is fetched again on every recomposition.
    val adaptador = ImpresoraBluetooth.adapter(ctx)

    ConBarra(vm, "Impresora") {
        Formulario {
            PantallaImpresorasContenido(sinPermiso, adaptador, ctx, vm, version, pedirPermiso, verTildes, eligiendo)
        }
    }
}

/** Envía una prueba solo a esta impresora, en segundo plano, y avisa del resultado. */
internal fun enviarSoloA(ctx: Context, mac: String, bytes: ByteArray) {
    // The worker thread keeps the application context, not the screen's context passed in.
    val app = ctx.applicationContext
    Thread {
        // Any Exception thrown while printing turns into a warning text carrying its message, so
        // the thread never ends with an uncaught error.
        val res = try {
            ImpresoraBluetooth.imprimir(app, mac, bytes)
            "\u2705 Prueba enviada"
        } catch (e: Exception) { "\u26A0\uFE0F ${e.message}" }
        // Posting to the main looper makes Avisos.mostrar run on the main thread rather than on
        // the worker thread.
        Handler(Looper.getMainLooper()).post { Avisos.mostrar(res) }
    }.start()
}

/**
 * Settings are read once into datos when the screen first composes. The accounts are edited as one
 * text, one per line, so ["Caja", "Banco"] becomes "Caja\nBanco".
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PantallaAjustes(vm: AppVm) {
    val ctx = LocalContext.current
    val datos = remember { mutableStateOf(Ajustes.leer(ctx)) }
    val cuentas = remember { mutableStateOf(datos.value.cuentas.joinToString("\n")) }
    val logo = remember { mutableStateOf(Ajustes.logo(ctx)) }

    // para traer el selector de letra a la vista tras elegir una
    val vistaLetra = remember { BringIntoViewRequester() }
    // Counter passed to PantallaAjustesContenido together with vistaLetra.
    val eleccionLetra = remember { mutableIntStateOf(0) }

    // A null uri means the picker was closed without a choice, and nothing changes. On a
    // successful save the bitmap is reloaded through Ajustes.logo; on failure only a notice is
    // shown.
    val elegirLogo = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            if (Ajustes.guardarLogo(ctx, uri)) logo.value = Ajustes.logo(ctx)
            else Avisos.mostrar("No se pudo leer esa imagen")
        }
    }

    ConBarra(vm, "Ajustes") {
        Formulario {
            PantallaAjustesContenido(vistaLetra, ctx, vm, logo, elegirLogo, datos, eleccionLetra, cuentas)
        }
    }
}

/** Logo del negocio: sale arriba en los tickets. */
@Composable
internal fun ColumnScope.LogoContenido(
    logo: MutableState<Bitmap?>,
    elegirLogo: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    ctx: Context,
) {
    Text("Logo (sale arriba en los tickets)", color = Colores.titulo, fontWeight = FontWeight.Bold)
        // The preview appears only while a bitmap is loaded and is capped at 80 dp high.
        logo.value?.let {
            Image(bitmap = it.asImageBitmap(), contentDescription = "Logo", modifier = Modifier.heightIn(max = 80.dp))
        }
        BotonBorde("Elegir logo") {
            // The picker is limited to images, so videos cannot be chosen.
            elegirLogo.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        // Quitarlo borra el archivo; los tickets salen entonces sin logo.
        if (logo.value != null) BotonBorde("Quitar logo", Colores.rojo) {
            // Clearing the state after deleting hides both the preview and this button on the next
            // recomposition.
            Ajustes.quitarLogo(ctx); logo.value = null
        }
}

/**
 * Elige la letra con la que se dibuja el nombre del negocio en el ticket:
 * la letra propia de la impresora o una de las de Fuentes.LISTA, cada una
 * con una muestra del nombre dibujado con ella.
 */
@Composable
internal fun SelectorLetra(datos: Ajustes.Datos, alCambiar: (fuente: String) -> Unit) {
    val ctx = LocalContext.current
    // A blank business name falls back to "Mi Comanda", so the samples always have text to draw.
    val nombre = datos.negocio.ifBlank { "Mi Comanda" }
    // las muestras solo se vuelven a dibujar si cambia el nombre o las mayúsculas
    val muestras = remember(nombre, datos.nombreMayusculas) {
        Fuentes.LISTA.associate {
            it.clave to NombreImagen.crear(ctx, nombre, it, 58, datos.nombreMayusculas).asImageBitmap()
        }
    }
    // la lista completa de letras solo se muestra al abrirla
    var verLista by remember { mutableStateOf(false) }

    // Stands in for the printer's own letter: the name in bold monospace, always uppercased
    // whatever datos.nombreMayusculas says.
    val impresora: @Composable () -> Unit = {
        Text(nombre.uppercase(), color = Color.Black, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = FontFamily.Monospace, maxLines = 1)
    }

    // When porClave gives null, the closed view treats the choice as the printer's own letter.
    val elegida = Fuentes.porClave(datos.fuenteNombre)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!verLista) {
            // Cerrado: solo la letra elegida, con su nombre y su muestra.
            val etiqueta = elegida?.nombre ?: "Letra de la impresora"
            OpcionLetra(etiqueta, sel = true, alPulsar = { verLista = true }) {
                if (elegida == null) impresora()
                else muestras[elegida.clave]?.let {
                    Image(bitmap = it, contentDescription = elegida.nombre, modifier = Modifier.heightIn(max = 60.dp))
                }
            }
            BotonBorde("Ver todas las letras \u25BE") { verLista = true }
        } else {
            // Abierto: todas las letras, cada una con su nombre y su
            // muestra, y un botón para cerrar la lista.
            OpcionLetra("Letra de la impresora", datos.fuenteNombre.isBlank(),
                { alCambiar(""); verLista = false }) { impresora() }
            // An option counts as selected only on an exact clave match. Choosing any option
            // reports it and closes the list.
            Fuentes.LISTA.forEach { f ->
                val coge = datos.fuenteNombre == f.clave
                OpcionLetra(f.nombre, coge, { alCambiar(f.clave); verLista = false }) {
                    muestras[f.clave]?.let {
                        Image(bitmap = it, contentDescription = f.nombre, modifier = Modifier.heightIn(max = 60.dp))
                    }
                }
            }
            BotonBorde("Cerrar lista \u25B4", Colores.suave) { verLista = false }
        }
    }
}

/**
 * A clickable card. The selected one gets the fondo colour, a 2.5 dp principal border and a check
 * mark before its name.
 */
@Composable
private fun OpcionLetra(
    nombre: String, sel: Boolean, alPulsar: () -> Unit, contenido: @Composable () -> Unit
) {
    // Clip comes before clickable, so the touch ripple stays inside the rounded corners. Padding
    // comes after clickable, so the whole card, padding included, responds to taps.
    Column(modifier = Modifier.fillMaxWidth()
        .background(if (sel) Colores.fondo else Colores.tarjeta, RoundedCornerShape(12.dp))
        .border(if (sel) 2.5.dp else 1.dp,
            if (sel) Colores.principal else Colores.borde, RoundedCornerShape(12.dp))
        .clip(RoundedCornerShape(12.dp))
        .clickable(onClick = alPulsar)
        .padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text((if (sel) "\u2713 " else "") + nombre,
            fontSize = 12.sp, color = if (sel) Colores.principal else Colores.suave,
            fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth())
        // Samples always sit on a white box, whatever colour the card has.
        Box(modifier = Modifier.background(Color.White).padding(vertical = 4.dp),
            contentAlignment = Alignment.TopStart) { contenido() }
    }
}
