package com.torteza.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm
import com.torteza.app.sync.Mesero
import com.torteza.app.sync.Principal
import com.torteza.app.sync.ServicioConexion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The pattern is day/month with a 12-hour clock, and the Colombian Spanish locale sets the am/pm
 * marker.
 */
private val horaRed = SimpleDateFormat("dd/MM h:mm a", Locale("es", "CO"))

// ====================== MESEROS (CAJA) ======================
@Composable
fun PantallaMeseros(vm: AppVm) {
    val ctx = LocalContext.current
    var emparejados by remember { mutableStateOf(Principal.emparejados(ctx)) }
    var codigo by remember { mutableStateOf<String?>(null) }
    var segundos by remember { mutableIntStateOf(0) }
    var aQuitar by remember { mutableStateOf<String?>(null) }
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
    // paired list, the dialog state and the countdown, and it is cancelled when the screen leaves.
    LaunchedEffect(Unit) {
        while (true) {
            emparejados = Principal.emparejados(ctx)
            val actual = Principal.codigo
            // This only acts while the dialog is open. It closes the dialog when the code is used
            // up (Principal.codigo became null) or its time has passed. Setting codigo to null
            // stops this branch from running again on later ticks.
            if (codigo != null && (actual == null || System.currentTimeMillis() > Principal.codigoVence)) {
                // A used-up code with at least one paired phone is taken as a new connection. An
                // expired code closes the dialog without a notice.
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
            Note("Conecta los celulares de los meseros a esta caja. Puedes usar los datos del celular o una red WiFi local (nube escolar). Al verificar el código, enviarán sus pedidos directo acá.")

            // --- Dirección de la caja ---
            Band(P.ok.copy(alpha = 0.10f)) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    Text(
                        "📶 $dir",
                        color = P.text, fontSize = 13.sp, fontWeight = FontWeight.Black,
                    )
                    Text("Meseros conectados: ${emparejados.size} / $cupo", color = P.dim, fontSize = 10.sp)
                    if (excede.isNotEmpty()) Band(P.danger.copy(alpha = 0.10f)) {
                        Text("⚠️ Excederías el plan: ${excede.size} fuera del cupo de $cupo",
                            color = P.danger, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(9.dp))
                    }
                }
            }
            // The expiry is now plus VIGENCIA_CODIGO_MIN minutes, cut back to the start of that
            // minute. For example, at 10:07:45 with 15 minutes it becomes 10:22:00, so a code
            // lasts up to 59 s less than the full span.
            OutlinedButton(onClick = {
                val t = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MINUTE, Prefs.VIGENCIA_CODIGO_MIN); set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0) }.timeInMillis
                Principal.dar(ctx, Prefs.getDatos(ctx), t, true)
                codigo = Principal.codigo
                segundos = ((Principal.codigoVence - System.currentTimeMillis()) / 1000).toInt().coerceAtLeast(0)
            }, modifier = Modifier.fillMaxWidth()) {
                Text(if (codigo != null) "Generar otro código" else "Generar código para datos del celular",
                    color = P.gold, fontWeight = FontWeight.Bold, fontSize = 12.sp)
            }

            // --- Emparejados ---
            Text("Emparejados (${emparejados.size})", color = P.text, fontSize = 16.sp, fontWeight = FontWeight.Black)
            if (emparejados.isEmpty()) Text("Ninguno todavía.", color = P.faint, fontSize = 12.sp)
            else emparejados.forEachIndexed { i, e ->
                Band(P.card) {
                    Row(Modifier.fillMaxWidth().padding(start = 13.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
                            // A blank name falls back to the 1-based row position, so the third
                            // row shows "Mesero 3". This label can change after another phone is
                            // removed.
                            Text(e.nombre.ifBlank { "Mesero ${i + 1}" }, color = P.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text(if (e.pin) "🔐 Con PIN de seguridad" else "🔓 Sin PIN (navegación libre)", color = if (e.pin) P.okSoft else P.warn, fontSize = 10.sp)
                            // trim drops the joining space when city or distance is empty. If both
                            // are empty the result is blank and the line is hidden.
                            val sc = (e.ciudad + " " + e.distanciaM).trim()
                            if (sc.isNotBlank()) Text("📍 $sc", color = P.faint, fontSize = 10.sp)
                            if (e.ultimoVisto.isNotBlank()) Text("👁 últ. visto: ${e.ultimoVisto}", color = P.faint, fontSize = 10.sp)
                            horaRed.format(Date(e.hasta)).let { f -> Text("vence $f", color = P.faint, fontSize = 10.sp) }
                        }
                        // Only the device id is stored here. Non-null opens the confirmation
                        // dialog below.
                        TextButton(onClick = { aQuitar = e.device }) {
                            Text("Quitar", color = P.danger, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
            }

            if (codigo != null) {
                AlertDialog(
                    onDismissRequest = { codigo = null },
                    confirmButton = { Btn("Listo") { codigo = null } },
                    title = { Text("Código de vinculación", color = P.text) },
                    text = { Column {
                        Text("1) En la app del MESERO toca «Conectar a la caja de pedidos».", fontSize = 12.sp)
                        Text("2) Pulsa «Agregar caja» y elige «${Prefs.CAJA_PREFIX} ${Prefs.sedeNombre}» de la lista (se encuentra sola en la red WiFi).", fontSize = 12.sp)
                        Spacer(Modifier.height(10.dp))
                        Text("3) Solo si te lo pide, ingresa este código (página web / emergencia):", fontSize = 12.sp)
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(fmtCodigo(codigo!!), color = P.text, fontSize = 26.sp, fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace, modifier = Modifier.weight(1f))
                            TextButton(onClick = {
                                (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                                    .setPrimaryClip(ClipData.newPlainText("codigo", codigo)); Avisos.ok("Código copiado")
                            }) { Text("Copiar", color = P.gold, fontSize = 11.sp) }
                        }
                        // For example, segundos = 125 shows "2:05".
                        val m = segundos / 60; val s = segundos % 60
                        Text("Vence en %d:%02d (se renueva solo al vincular)".format(m, s), color = P.gold, fontSize = 10.sp)
                    } },
                )
            }

            if (aQuitar != null) {
                AlertDialog(
                    onDismissRequest = { aQuitar = null },
                    confirmButton = { Btn("Quitar") { Principal.quitar(ctx, aQuitar!!); emparejados = Principal.emparejados(ctx); aQuitar = null } },
                    dismissButton = { OutlinedButton(onClick = { aQuitar = null }) { Text("Cancelar") } },
                    title = { Text("Quitar mesero", color = P.text) },
                    text = { Text("Quitar a ${Principal.nombreDe(ctx, aQuitar!!)}. Tendrá que volver a emparejarse.", color = P.dim, fontSize = 13.sp) },
                )
            }
        }
    }
}

// ====================== EMPAREJAR (MESERO) ======================
@Composable
fun PantallaEmparejar(vm: AppVm) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var encontrada by remember { mutableStateOf<Mesero.Caja?>(null) }
    var codigo by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var ocupado by remember { mutableStateOf(false) }
    var manualMode by remember { mutableStateOf(false) }
    var manualInput by remember { mutableStateOf("") }

    // Meseros ya emparejados con alguna sede → ir directo a operar, sin escribir código.
    LaunchedEffect(vm.modoMesero, Mesero.conDatos) {
        // This runs on entry and again whenever either key changes, for example when waiter data
        // arrives after a pairing.
        if (vm.modoMesero && Mesero.conDatos) vm.entrarComoMesero()
    }

    // Busca cajas mientras no se esté en modo mesero.
    if (!vm.modoMesero) DisposableEffect(Unit) { Mesero.buscar(ctx); onDispose { Mesero.dejarDeBuscar(ctx) } }
    // Respaldo: si a los 5 s no apareció ninguna caja, la busca en la subred.
    if (!vm.modoMesero) LaunchedEffect(Unit) {
        // The wait is cancelled if the screen leaves before 5 s, so no subnet scan runs then.
        delay(5_000)
        if (Mesero.encontradas.isEmpty()) Mesero.agregarEncontradas(Mesero.buscarEnRed())
    }

    ConBarra(vm, if (vm.modoMesero) "Conectando con la caja" else "Conectar a la caja") {
        Formulario {
            // Empareja con la caja elegida usando el código.
            fun vincular(c: Mesero.Caja, ctx: Context, dev: String? = null) {
                // ocupado blocks further taps until emparejar returns. A null result means pairing
                // failed, and it is shown as a wrong or expired code.
                ocupado = true; error = null
                scope.launch {
                    val at = withContext(Dispatchers.IO) { Mesero.emparejar(ctx, c, dev, codigo) }
                    ocupado = false
                    if (at != null) vm.entrarComoMesero() else error = "Código incorrecto o expirado. Revisa y reintenta."
                }
            }

            Note("Conéctate a la caja de tu local para que tus pedidos lleguen directo a la app. Funciona por la misma red WiFi del local.")
            // This restarts discovery and also runs a subnet scan in parallel, adding whatever it
            // finds to the same list.
            OutlinedButton(onClick = {
                Mesero.buscar(ctx); scope.launch { Mesero.agregarEncontradas(Mesero.buscarEnRed()) }
                Avisos.aviso("Buscando…")
            }, modifier = Modifier.fillMaxWidth()) {
                Text("🔄 Actualizar (buscar cajas en la red)", fontWeight = FontWeight.Bold, fontSize = 12.sp)
            }

            if (Mesero.encontradas.isEmpty()) {
                Band(P.gold.copy(alpha = 0.08f)) {
                    Column(Modifier.padding(12.dp)) {
                        Text("🔎 Buscando…", color = P.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text("La caja debe estar encendida y conectada a la misma red WiFi (o activa tu datáfono en «Caja → Red»). Si sigue sin aparecer, pide el código al administrador y responde abajo.",
                            color = P.dim, fontSize = 11.sp)
                    }
                }
            } else {
                Caption("Cajas encontradas")
                Band(P.ok.copy(alpha = 0.08f)) {
                    Column(Modifier.padding(11.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                        Text("⚡ Con una toca te conectas — no escribes nada. Las cajas se prueban solas (la seguridad es el código del local); cuando esté la buena, entras.",
                            color = P.dim, fontSize = 10.sp)
                        Btn("⚡  Verificar mi local", Modifier.fillMaxWidth(), enabled = !ocupado) {
                            ocupado = true; error = null
                            // The result arrives through a callback, so the state changes are
                            // passed through vm.post.
                            Mesero.autoVincular(ctx) { ok ->
                                vm.post {
                                    ocupado = false
                                    if (ok) vm.entrarComoMesero()
                                    else error = "No pude vincular sola. Abre «Ingresar código manual» y pide el código al administrador."
                                }
                            }
                        }
                    }
                }
            }
            error?.let { Note(it, P.danger) }
            Spacer(Modifier.height(2.dp))
            TextButton(onClick = { manualMode = !manualMode }) {
                Text(if (manualMode) "Ocultar código manual" else "¿No aparece? Ingresar código manual", color = P.gold, fontSize = 10.sp)
            }
            if (manualMode) {
                // Only digits are kept, up to 6. For example, typing "12-34 567" stores "123456".
                Field("Código (dígitos) y toca la caja correcta", manualInput, { manualInput = it.filter { ch -> ch.isDigit() }.take(6) })
                if (Mesero.encontradas.isEmpty()) Text("(Aún no carga la lista: espera a que aparezcan las cajas)", color = P.faint, fontSize = 9.sp)
                else LazyColumn(Modifier.fillMaxWidth().heightIn(max = 180.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    itemsIndexed(Mesero.encontradas) { _, c ->
                        Card(Modifier.fillMaxWidth()) {
                            Text("${c.nombre}\n🖥️ ${c.ip}", color = P.text, fontSize = 12.sp, lineHeight = 16.sp,
                                modifier = Modifier.padding(11.dp).clickable(enabled = !ocupado && manualInput.length == 6) { vincular(c, ctx) })
                        }
                    }
                }
            }
        }
    }
}
