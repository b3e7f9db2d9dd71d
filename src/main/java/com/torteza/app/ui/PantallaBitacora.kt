/*
 * Shows one day's log of product changes from the app database as cards, filterable by account,
 * user and action, and shares the filtered entries as a CSV file. PantallaBitacora keeps the
 * selected day and three optional filters in remembered state. It observes that day's rows as a
 * flow, builds the filter choices from those rows, and draws only the rows that pass every filter.
 * Changing the day clears all three filters, because their choices come from the day's rows. The
 * share button writes the filtered list to a cache file and hands it to other apps through a
 * FileProvider content URI.
 */
package com.torteza.app.ui

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.torteza.app.AppVm
import com.torteza.app.Bitacora
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Movimiento
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats only the time of day, because every entry on the screen already belongs to the selected
 * day.
 */
private val horaBitacora = SimpleDateFormat("h:mm a", es)

/** Color de la etiqueta según el tipo de cambio. */
private fun colorAccion(accion: String): Color = when (accion) {
    // Any action that is not one of these three constants falls through to the principal color.
    Bitacora.ELIMINO -> Colores.rojo
    Bitacora.AGREGO -> Colores.verde
    Bitacora.MODIFICO -> Colores.naranja
    else -> Colores.principal
}

/**
 * Registro de cualquier cambio a los productos de una mesa, con quién y cuándo,
 * filtrable por mesa, usuario y acción.
 */
@Composable
fun PantallaBitacora(vm: AppVm) {
    val contexto = LocalContext.current
    val db = AppDb.get(contexto)

    // The day offset is passed to inicioDia and SelectorDia. Each of the three filters below is
    // null while it shows everything.
    var dia by remember { mutableStateOf(0) }
    var usuario by remember { mutableStateOf<String?>(null) }
    var accion by remember { mutableStateOf<String?>(null) }
    var cuenta by remember { mutableStateOf<String?>(null) }

    // Se vuelve a observar al cambiar de día.
    val desde = inicioDia(dia)
    // The query covers the start of the selected day up to the start of the next one. Keying
    // remember on desde builds a new flow only when that start changes, not on every
    // recomposition.
    val delDia by remember(desde) {
        db.bitacora().entre(desde, inicioDia(dia + 1))
    }.collectAsState(initial = emptyList())

    // Each user appears once, in alphabetical order. Only users who have rows that day are
    // offered.
    val usuarios = delDia.map { it.usuario }.distinct().sorted()
    // Solo las cuentas con movimiento ese día (no todas las mesas/clientes del sistema).
    // Mesas primero, luego Cliente, luego Pedido; dentro de cada grupo por número.
    val cuentas = delDia.map { it.cuenta }.distinct().sortedWith(
        compareBy(
            { if (it.startsWith("Cliente ")) 1 else if (it.startsWith("Pedido ")) 2 else 0 },
            { "\\d+".toRegex().find(it)?.value?.toIntOrNull() ?: 0 },
            { it },
        ),
    )
    // A null filter matches every row, and a row must match all non-null filters. For example,
    // with usuario set and accion and cuenta null, only that user's rows remain, whatever their
    // action or account.
    val filtrados = delDia.filter {
        (usuario == null || it.usuario == usuario) &&
            (accion == null || it.accion == accion) &&
            (cuenta == null || it.cuenta == cuenta)
    }

    ConBarra(vm, "Bitácora de productos") {
        Column(Modifier.fillMaxSize()) {
            // This callback runs when the user picks another day.
            SelectorDia(dia) { nuevo ->
                dia = nuevo
                usuario = null // otro día = otro universo de datos; se limpian los filtros
                accion = null
                cuenta = null
            }

            // Filtros: Mesa primero, luego Usuario, abajo Acción; cada uno en su fila.
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The three filter rows are hidden entirely while the day has no entries, so empty
                // pill rows never appear.
                if (delDia.isNotEmpty()) {
                    TituloFiltro("Mesa o cliente")
                    FilaPildoras {
                        Pildora("Todas", cuenta == null, onClick = { cuenta = null })
                        cuentas.forEach { Pildora(it, cuenta == it, onClick = { cuenta = it }) }
                    }
                    TituloFiltro("Usuario")
                    FilaPildoras {
                        Pildora("Todos", usuario == null, onClick = { usuario = null })
                        usuarios.forEach { Pildora(it, usuario == it, onClick = { usuario = it }) }
                    }
                    TituloFiltro("Acción")
                    FilaPildoras {
                        Pildora("Todo", accion == null, onClick = { accion = null })
                        // Only actions that occur that day get a pill. The pills keep the order of
                        // Bitacora.ACCIONES rather than the order in which the actions were
                        // logged.
                        Bitacora.ACCIONES.filter { a -> delDia.any { it.accion == a } }.forEach { a ->
                            Pildora(
                                Bitacora.etiqueta(a), accion == a, color = colorAccion(a),
                                onClick = { accion = a },
                            )
                        }
                    }
                }
            }

            // La lista scrollea; el botón queda fijo abajo.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The message depends on whether the day had no rows at all or whether the filters
                // hid all of them.
                if (filtrados.isEmpty()) {
                    item {
                        Vacio(
                            "Sin movimientos",
                            if (delDia.isEmpty()) {
                                "Aquí verás lo que se agrega, modifica o elimina en las mesas ese día."
                            } else {
                                "Cambia el filtro para ver más."
                            },
                        )
                    }
                }
                // Keying items by id keeps each card's identity stable when the filters add or
                // remove rows around it.
                items(filtrados, key = { it.id }) { m ->
                    Tarjeta {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Text(
                                Bitacora.etiqueta(m.accion),
                                modifier = Modifier
                                    .background(colorAccion(m.accion), RoundedCornerShape(8.dp))
                                    .padding(horizontal = 8.dp, vertical = 2.dp),
                                color = Color.White,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            // The account name takes the remaining width, which pushes the time to
                            // the right edge of the row.
                            Text(
                                m.cuenta,
                                modifier = Modifier.weight(1f),
                                color = Colores.titulo,
                                fontWeight = FontWeight.Bold,
                            )
                            // m.fecha is read as epoch milliseconds by Date.
                            Text(horaBitacora.format(Date(m.fecha)), color = Colores.suave, fontSize = 13.sp)
                        }
                        // The product line and the detail line appear only when those fields are
                        // non-null.
                        m.producto?.let {
                            Text(
                                it,
                                color = Colores.texto,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        m.detalle?.let { Text(it, color = Colores.texto, fontSize = 14.sp) }
                        Text(
                            "👤 ${m.usuario}",
                            color = Colores.suave,
                            fontSize = 13.sp,
                        )
                    }
                }
            }

            // Compartir va en la parte baja, separado, no junto al día.
            if (filtrados.isNotEmpty()) {
                // The share button appears only when there are rows to export. It sits outside the
                // LazyColumn, so it stays in place while the list scrolls.
                Box(Modifier.bandeja().padding(16.dp)) {
                    // The file name uses the selected day's start in yyyy-MM-dd with Locale.US, so
                    // the digits do not depend on the device language. Sharing the same day again
                    // overwrites the file in the respaldos cache folder. The FileProvider
                    // authority must match the package name plus ".archivos", otherwise
                    // getUriForFile throws. The read-permission flag lets the receiving app open
                    // the URI.
                    BotonBorde(
                        "📤 Compartir (CSV)",
                        onClick = {
                            val carpeta = File(contexto.cacheDir, "respaldos").apply { mkdirs() }
                            val nombre = "bitacora-" +
                                SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(desde)) + ".csv"
                            val archivo = File(carpeta, nombre).apply { writeText(Bitacora.csv(filtrados)) }
                            val uri = FileProvider.getUriForFile(contexto, "${contexto.packageName}.archivos", archivo)
                            contexto.startActivity(
                                Intent.createChooser(
                                    Intent(Intent.ACTION_SEND).setType("text/csv")
                                        .putExtra(Intent.EXTRA_STREAM, uri)
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                                    "Compartir bitácora",
                                ),
                            )
                        },
                    )
                }
            }
        }
    }
}

/** Título pequeño sobre cada fila de los filtros (Mesa / Usuario / Acción). */
@Composable
private fun TituloFiltro(texto: String) {
    // Uses the same muted color as the card times, in small semibold text above each pill row.
    Text(
        texto,
        color = Colores.suave,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
