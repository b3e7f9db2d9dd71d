/*
 * Shows a preview of a printable document (comanda, prefactura, factura, partial bill or a ready
 * print job) and prints it. A LaunchedEffect keyed on the view state (reload counter, new-only
 * flag, category, printed view, chosen sheet) builds a DocListo. In waiter mode it asks the till
 * through Mesero for the four table documents and falls back to the local Caja when offline;
 * otherwise it uses Caja directly. The effect then renders the bytes into page bitmaps at the
 * current paper width. Printing goes through Impresion.enviar, and only after a successful print
 * are the items marked as sent and the comanda reloaded or moved to the next pending category.
 */
package com.torteza.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torteza.app.Ajustes
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.Doc
import com.torteza.app.DocListo
import com.torteza.app.Pantalla
import com.torteza.app.impresion.Impresion
import com.torteza.app.sync.Mesero

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Vista previa e impresión de un documento: comanda, prefactura, factura, parcial o listo (cola de
 * impresión). En modo mesero la caja arma el documento; si no, lo arma el propio teléfono. La
 * comanda ya impresa se puede reimprimir por hoja enviada.
 */
@Composable
fun PantallaDocumento(vm: AppVm, doc: Doc) {
    // Caja and the settings are remembered, so they are created and read once per entry into the
    // composition rather than on every recomposition.
    val ctx = LocalContext.current
    val caja = remember { Caja(ctx) }
    val scope = rememberCoroutineScope()
    val ajustes = remember { Ajustes.leer(ctx) }

    // Sube tras imprimir para volver a pedir el documento.
    var recargar by remember { mutableIntStateOf(0) }
    // null = aún sin decidir (se elige según haya algo nuevo); true = solo lo nuevo; false = todo.
    val soloNuevoEstado = remember { mutableStateOf<Boolean?>(null) }
    // The new-only flag starts null, and the first comanda load decides it from whether anything
    // unsent exists.
    var soloNuevo by soloNuevoEstado
    // The category, printed-view, result, paper and menu flags are kept as MutableState holders,
    // not only delegates, because helpers such as validarCategoria, FiltrosCategoria,
    // resetSoloNuevo and MenuCompartirItem receive and write them.
    val categoriaEstado = remember { mutableStateOf<String?>(null) }
    var categoria by categoriaEstado
    val impresasEstado = remember { mutableStateOf(false) }
    var impresas by impresasEstado
    var envioElegido by remember { mutableStateOf<Long?>(null) } // == hora del grupo enviado

    // "Atrás" con una hoja elegida vuelve a la lista de hojas.
    if (envioElegido != null) BackHandler { envioElegido = null }

    // Holds the last built document; it stays null while loading, which shows "Preparando…".
    val listoEstado = remember { mutableStateOf<DocListo?>(null) }
    var listo by listoEstado
    // Rendered pages of the current document, replaced on each load and empty when the document
    // has no bytes.
    var paginas by remember { mutableStateOf<List<ImageBitmap>>(emptyList()) }
    // Guards against a second print while the first callback has not returned; it also drives the
    // button label.
    var imprimiendo by remember { mutableStateOf(false) }

    // Only comanda, prefactura, factura and partial bills come from the till in waiter mode; a
    // Doc.Listo is always handled locally because remoto is false for it.
    val remoto = vm.modoMesero && (doc is Doc.Comanda || doc is Doc.Prefactura || doc is Doc.Factura || doc is Doc.Parcial)
    // Ancho del papel y tildes con que se pinta la vista previa.
    val papelEstado = remember { mutableStateOf(ajustes.columnas to ajustes.tildesTicket) }
    // Paper columns and accent setting used by Impresion.paginas; desdeCaja and the remote
    // branches overwrite it so the preview matches whichever side built the bytes.
    var papel by papelEstado

    /** Obtiene la hoja armada por la caja y toma su ancho/tildes para la vista previa. Sin conexión,
     *  la arma el celular con sus propios ajustes. */
    suspend fun desdeCaja(
        tipo: String, id: Long, soloNuevo: Boolean = true, categoria: String? = null, envioGrupo: Long? = null
    ): DocListo =
        try {
            // On success, the till's own paper width and accents replace the phone's, because the
            // bytes were laid out for the till's settings.
            val d = Mesero.documento(ctx, tipo, id, soloNuevo, categoria, envioGrupo)
            papel = d.columnas to d.tildes
            d.doc
        } catch (e: Mesero.SinConexion) {
            papel = ajustes.columnas to ajustes.tildesTicket
            when (tipo) {
                "prefactura" -> caja.prefactura(id)
                // Con un grupo elegido se rearma exactamente esa hoja.
                else -> if (envioGrupo != null) caja.reimpresion(id, envioGrupo) else caja.comanda(id, soloNuevo, categoria)
            }
        } catch (e: CancellationException) { throw e
        } catch (e: Exception) { DocListo(if (tipo == "comanda") "Comanda" else "Prefactura", "", null, e.message ?: "No se pudo armar.") }

    // Changing any of these keys cancels the running load and starts a new one, so tapping a
    // segment, category or sheet reloads the document.
    LaunchedEffect(recargar, soloNuevo, categoria, impresas, envioElegido) {
        val r = if (remoto) when (doc) {
            // La caja arma la hoja y el celular la imprime.
            is Doc.Comanda -> if (impresas) {
                // With a sheet chosen, only that sent group is fetched; otherwise the full comanda
                // is fetched just for its metadata and copied with null bytes, so the sheet list
                // is shown and the print button stays disabled.
                envioElegido?.let { desdeCaja("comanda", doc.mesaId, envioGrupo = it) }
                    ?: desdeCaja("comanda", doc.mesaId, false).let {
                        DocListo(it.titulo, it.tipo, null, nuevos = it.nuevos, categorias = it.categorias, envios = it.envios, hayEnviado = it.hayEnviado)
                    }
            } else {
                // First load only: a probe in new-only mode sets the flag, for example nuevos = 3
                // gives true and nuevos = 0 gives false (whole comanda); because soloNuevo is a
                // key, the assignment also restarts the effect with the decided value.
                if (soloNuevo == null) soloNuevo = desdeCaja("comanda", doc.mesaId, true).nuevos > 0
                // The null fallback keeps the new-only default if the flag is still unset.
                desdeCaja("comanda", doc.mesaId, soloNuevo ?: true, categoria)
            }
            is Doc.Prefactura -> desdeCaja("prefactura", doc.mesaId)
            is Doc.Factura -> try {
                // Invoices are requested as {"tipo":"factura","factura":id} and have no local
                // fallback, so being offline becomes a notice instead of a preview.
                Mesero.documentoDe(ctx, JSONObject().put("tipo", "factura").put("factura", doc.id))
                    .let { papel = it.columnas to it.tildes; it.doc }
            } catch (e: CancellationException) { throw e
            } catch (e: Exception) {
                // A DocListo with null bytes makes the body show the message and disables
                // printing.
                DocListo("Factura", "", null, if (e is Mesero.SinConexion) "Sin conexión con la caja" else e.message)
            }
            is Doc.Parcial -> try {
                // The chosen quantities are sent as an object keyed by item id as a string; a
                // missing name is sent as JSON null so the key is always present.
                Mesero.documentoDe(
                    ctx,
                    JSONObject().put("tipo", "parcial").put("mesa", doc.mesaId)
                        .put("escogido", JSONObject().apply { for ((id, n) in doc.escogido) put(id.toString(), n) })
                        .put("nombre", doc.nombre ?: JSONObject.NULL)
                ).let { papel = it.columnas to it.tildes; it.doc }
            } catch (e: Mesero.SinConexion) {
                // Offline, the partial bill is built locally from the same selection.
                caja.parcial(doc.mesaId, doc.escogido, doc.nombre)
            } catch (e: CancellationException) { throw e
            } catch (e: Exception) {
                // Any other answer from the till is shown as a notice, as for invoices.
                DocListo("Preliminar", "", null, e.message)
            }
            else -> DocListo("Documento", "", null, "No disponible en el celular de mesero.")
        } else when (doc) {
            is Doc.Comanda -> if (impresas) {
                // Local mirror of the remote comanda logic: a chosen sheet is rebuilt, otherwise
                // the full comanda is copied without bytes to list the sheets.
                envioElegido?.let { caja.reimpresion(doc.mesaId, it) }
                    ?: caja.comanda(doc.mesaId, false).let {
                        DocListo(it.titulo, it.tipo, null, nuevos = it.nuevos, categorias = it.categorias, envios = it.envios, hayEnviado = it.hayEnviado)
                    }
            } else {
                // Same first-load probe as the remote branch, using the local Caja.
                if (soloNuevo == null) soloNuevo = caja.comanda(doc.mesaId, true).nuevos > 0
                caja.comanda(doc.mesaId, soloNuevo ?: true, categoria)
            }
            is Doc.Prefactura -> caja.prefactura(doc.mesaId)
            is Doc.Factura -> caja.factura(doc.id)
            is Doc.Parcial -> caja.parcial(doc.mesaId, doc.escogido, doc.nombre)
            is Doc.Listo -> DocListo(doc.titulo, doc.tipo, doc.bytes)
        }
        // Rendering runs on Dispatchers.Default with the paper just set by the branch above, and a
        // null result from paginas becomes no pages.
        val b = r.bytes
        // Pages are assigned before the result so the preview never appears with the previous
        // document's pages.
        paginas = if (b == null) emptyList() else withContext(Dispatchers.Default) { Impresion.paginas(b, papel) }.orEmpty()
        listo = r
    }

    // Local copy so the nullable state can be smart-cast in the layout below.
    val d = listo
    // Nombre del archivo para mostrarlo en el menú "⋮"; sin archivo no hay menú.
    val archivoPdf = (doc as? Doc.Listo)?.archivoPdf
        ?: listo?.takeIf { it.bytes != null }?.titulo?.let { "$it ${SimpleDateFormat("yyyy-MM-dd HHmm", Locale.US).format(Date())}" }
    // Passed to MenuCompartirItem so a menu entry can close the menu.
    val menuMasEstado = remember { mutableStateOf(false) }
    var menuMas by menuMasEstado

    // The title falls back to "Documento" while loading; back navigation is delegated to the view
    // model with the original document.
    ConBarra(vm, d?.titulo ?: "Documento", acciones = {
        if (archivoPdf != null) {
            // The outer Box anchors the dropdown to the round button.
            Box {
                Box(
                    Modifier.size(44.dp).clip(CircleShape).background(Colores.fondo).clickable { menuMas = true },
                    contentAlignment = Alignment.Center
                ) { Icon(Iconos.mas, "Más opciones", Modifier.size(24.dp), tint = Colores.titulo) }
                DropdownMenu(
                    expanded = menuMas, onDismissRequest = { menuMas = false },
                    shape = RoundedCornerShape(14.dp), containerColor = Colores.tarjeta, shadowElevation = 14.dp,
                    border = BorderStroke(1.dp, Colores.borde),
                ) { with(MenuCompartirItem(ctx, archivoPdf, menuMasEstado, listoEstado, papelEstado)) { invoke() } }
            }
        }
    }, onAtras = { vm.volverDeDocumento(doc) }) {
        Column(Modifier.fillMaxSize().background(Color(0xFFE9ECEF))) {
            // Pending count is the sum of per-category counts; either that or nuevos > 0 means
            // there is something new to print.
            val total = d?.categorias?.sumOf { it.second } ?: 0
            val hayNuevo = total > 0 || (d?.nuevos ?: 0) > 0
            // Runs when the new state or the loaded document changes, letting resetSoloNuevo
            // switch views once nothing new remains.
            LaunchedEffect(hayNuevo, d) {
                // Sin nada nuevo por imprimir, la comanda pasa a mostrarse completa.
                resetSoloNuevo(d, doc, hayNuevo, impresasEstado, soloNuevoEstado)
            }
            if (doc is Doc.Comanda && d != null) {
                val todo = d.hayEnviado && (hayNuevo || d.envios.isNotEmpty())
                val sinImpresas = d.envios.isEmpty()
                val variasVistas = listOf(hayNuevo, todo, !sinImpresas).count { it } > 1
                // In new-only mode only categories with pending items are offered, for example
                // [(Cocina,2),(Bar,0)] leaves just Cocina.
                val cats = if (!impresas && soloNuevo == true) d.categorias.filter { it.second > 0 } else d.categorias
                // Category pills are hidden in the printed view and when a single category
                // remains.
                val conCategorias = !impresas && cats.size > 1
                // Revalidates the chosen category whenever the offered list changes.
                LaunchedEffect(cats) {
                    validarCategoria(cats, categoriaEstado)
                }
                if (variasVistas || conCategorias) {
                    Column(
                        Modifier.fillMaxWidth().background(Colores.tarjeta).padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        if (variasVistas) Segmentado(buildList {
                            if (hayNuevo) add(Segmento(
                                "Nuevo" + (if (d.nuevos > 0) " (${d.nuevos})" else ""),
                                !impresas && soloNuevo == true, Colores.naranja
                            ) { impresas = false; soloNuevo = true })
                            if (todo) add(Segmento("Todo", !impresas && soloNuevo == false, Colores.principal) {
                                impresas = false; soloNuevo = false
                            })
                            // Opening the printed view clears any chosen sheet so the list of
                            // sheets shows first.
                            if (!sinImpresas) add(Segmento("Impresas ${d.envios.size}", impresas, Color(0xFF8E44AD)) {
                                impresas = true; envioElegido = null
                            })
                        })
                        if (conCategorias) FilaPildoras { FiltrosCategoria(cats, categoriaEstado)() }
                    }
                }
            }

            Box(Modifier.weight(1f).fillMaxWidth()) {
                when {
                    // The first matching case wins: loading, sheet list, notice, then preview.
                    d == null -> Box(Modifier.align(Alignment.Center)) { TextoSuave("Preparando…") }
                    // Reimprimir por hoja: el mesero elige qué hoja volver a imprimir.
                    doc is Doc.Comanda && impresas && envioElegido == null -> Column(
                        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Each card sets the chosen sheet by its send time, which is an effect
                        // key, so tapping it loads that exact sheet.
                        if (d.envios.isEmpty()) TextoSuave("Aún no se ha impreso ninguna comanda de lo que está en esta mesa.")
                        else TextoSuave("Si una hoja se dañó o se acabó el papel, toca esa comanda para verla y reimprimirla.")
                        for (envio in d.envios) Tarjeta(onClick = { envioElegido = envio.hora }) { EnvioCuerpoTarjeta(d, envio) }
                    }
                    // No bytes means either a notice from a failed or unavailable load, or an
                    // empty string.
                    d.bytes == null -> Text(d.aviso ?: "", color = Colores.suave,
                        modifier = Modifier.align(Alignment.Center).padding(32.dp), textAlign = TextAlign.Center)
                    else -> Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Con una hoja elegida, permite volver a la lista de hojas.
                        if (impresas && envioElegido != null) {
                            // Clearing the chosen sheet returns to the sheet list and reloads
                            // through the effect.
                            TextButton(onClick = { envioElegido = null }) { Text("Reimprimir otra vez") }
                        }
                        // Vista previa del ticket, centrada y angosta como en el papel.
                        Column(Modifier.fillMaxWidth(0.8f).widthIn(max = 340.dp).shadow(3.dp).background(Color.White)) {
                            // Each rendered page is stretched to the preview width, so long
                            // tickets appear as stacked images.
                            for (p in paginas) Image(p, contentDescription = null, modifier = Modifier.fillMaxWidth(),
                                contentScale = ContentScale.FillWidth, filterQuality = FilterQuality.Medium)
                        }
                    }
                }
            }

            // Acciones fijas abajo: imprimir y, en la prefactura, cobrar si se puede.
            Row(Modifier.bandeja().padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.weight(1f)) {
                    // The label reflects printing first, then the printed view; the button is
                    // enabled only when there are bytes.
                    BotonPrincipal(when {
                        imprimiendo -> "Imprimiendo…"
                        impresas -> "🖨 Reimprimir"
                        else -> "🖨 Imprimir"
                    }, imprimiendo, d?.bytes != null, Colores.principal) {
                        // Tras marcar lo impreso: recarga, pasa a la categoría que falta o muestra todo.
                        suspend fun trasImprimirComanda(pendientes: List<Pair<String, Int>>) {
                            // After marking: outside new-only mode it reloads; with a category
                            // chosen and others still pending it jumps to the first pending one,
                            // for example Cocina with [(Bar,2)] moves to Bar and shows a notice;
                            // with pending items and no category it reloads; with nothing pending
                            // it switches to the whole comanda.
                            if (soloNuevo != true) recargar++
                            else if (categoria != null && pendientes.isNotEmpty()) {
                                categoria = pendientes.first().first
                                Avisos.mostrar("Falta la comanda de ${pendientes.first().first}")
                            } else if (pendientes.isNotEmpty()) recargar++
                            else soloNuevo = false
                        }
                        // The checks repeat the enabled state, because a tap can arrive with stale
                        // state.
                        if (d == null) return@BotonPrincipal
                        val bytes = d.bytes ?: return@BotonPrincipal
                        if (imprimiendo) return@BotonPrincipal
                        // Set before sending and cleared in the print callback whatever the
                        // outcome.
                        imprimiendo = true
                        if (remoto) {
                            // A non-comanda document has no table here, so 0L is used.
                            val mesaId = (doc as? Doc.Comanda)?.mesaId ?: 0L
                            Impresion.enviar(ctx, d.tipo, d.titulo, bytes) { ok ->
                                imprimiendo = false
                                // Solo si se imprimió bien se marcan las hojas como enviadas.
                                if (ok && d.marcarEnviados.isNotEmpty()) scope.launch {
                                    // Sent items are marked on the till, and the comanda is then
                                    // refetched in new-only mode to learn which categories still
                                    // have pending items.
                                    Mesero.marcarEnviados(ctx, d.marcarEnviados)
                                    trasImprimirComanda(desdeCaja("comanda", mesaId).categorias.filter { it.second > 0 })
                                }
                            }
                        } else Impresion.enviar(ctx, d.tipo, d.titulo, bytes) { ok ->
                            imprimiendo = false
                            // Local path: a failed print leaves items unmarked, so they are still
                            // offered as new.
                            if (ok && d.marcarEnviados.isNotEmpty()) scope.launch {
                                caja.marcarEnviados(d.marcarEnviados)
                                // Only a comanda continues to the next pending step; other
                                // documents just finish after marking.
                                if (doc is Doc.Comanda) trasImprimirComanda(caja.comanda(doc.mesaId, true).categorias.filter { it.second > 0 })
                            }
                        }
                    }
                }
                // Collecting is offered only on the prefactura and only when the view model allows
                // it; it replaces this screen with the payment screen for the same table.
                if (doc is Doc.Prefactura && vm.puedeCobrar()) Box(Modifier.weight(1f)) {
                    BotonPrincipal("Cobrar") { vm.reemplazar(Pantalla.Cobro(doc.mesaId)) }
                }
            }
        }
    }
}

// Píldora pequeña; la elegida va resaltada.
@Composable
internal fun PildoraChica(s: String, elegida: Boolean, click: () -> Unit) {
    // The same shape is used for the clip and the background so the click ripple and the fill
    // share rounded corners.
    val forma = RoundedCornerShape(16.dp)
    Box(
        Modifier.clip(forma)
            .background(if (elegida) Colores.titulo else Colores.fondo, forma)
            .clickable(onClick = click)
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) { Text(s, color = if (elegida) Color.White else Colores.texto, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
}
