package com.torteza.app.ui

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Avisos en pantalla de la app: uno visible a la vez, guardado en un estado de Compose.
 */
object Avisos {

    enum class Tipo { OK, ERROR, INFO }

    /** Un aviso en pantalla. Cambia de identidad en cada mostrar, así repetir el mismo mensaje vuelve a verse. */
    data class Aviso(val texto: String, val tipo: Tipo, val id: Long = System.nanoTime())

    var actual: Aviso? by mutableStateOf(null)
        private set

    private val principal = Handler(Looper.getMainLooper())

    /**
     * Muestra un aviso. `tipo` es opcional: si se omite se deduce por el texto empezado en
     * ✅ (OK), ⚠ o por palabras de falla (ERROR); el resto es INFO.
     */
    fun mostrar(texto: String, tipo: Tipo? = null) {
        // Blank text is ignored and leaves the current notice in place.
        if (texto.isBlank()) return
        val aviso = Aviso(texto, tipo ?: deducir(texto))
        // Posted to the main looper so Compose state is written from the main thread whatever
        // thread calls this.
        principal.post { actual = aviso }
    }

    fun ok(texto: String) = mostrar(texto, Tipo.OK)

    fun error(texto: String) = mostrar(texto, Tipo.ERROR)

    /**
     * Esconde el aviso, pero solo si todavía es [id]: así no se cierra uno más nuevo.
     */
    fun cerrar(id: Long) {
        // Compares ids, so a timer closing an old notice can't hide one shown after it.
        if (actual?.id == id) actual = null
    }

    /** Saca el aviso actual, sea cual sea. */
    fun cerrarTodo() {
        if (actual != null) actual = null
    }

    private fun deducir(t: String): Tipo {
        // Matching uses the lowercased text, so "Error" and "ERROR" count; the emoji prefixes are
        // checked on the original.
        val min = t.lowercase()
        return when {
            // The ✅ prefix is checked first, so text starting with it is OK even if it also
            // contains an error word.
            t.startsWith("✅") -> Tipo.OK
            t.startsWith("⚠") ||
                min.contains("no se pudo") ||
                min.contains("no salió") ||
                min.contains("falta") ||
                min.contains("no hay impresora") ||
                min.contains("no es válido") ||
                min.contains("error") -> Tipo.ERROR
            else -> Tipo.INFO
        }
    }
}

/**
 * Muestra [Avisos.actual] encima de la pantalla, con el color de su tipo, y lo cierra solo
 * después de un rato (los errores duran más). Tocarlo también lo cierra.
 */
@Composable
fun ContenedorAvisos() {
    val aviso = Avisos.actual ?: return
    // Keyed on the id, so a new notice restarts the wait and the old timer can't close it.
    LaunchedEffect(aviso.id) {
        delay(if (aviso.tipo == Avisos.Tipo.ERROR) 5_000L else 3_000L)
        Avisos.cerrar(aviso.id)
    }
    val color = when (aviso.tipo) {
        Avisos.Tipo.OK -> Colores.verde
        Avisos.Tipo.ERROR -> Colores.rojo
        Avisos.Tipo.INFO -> Colores.principal
    }
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopCenter) {
        Box(
            Modifier
                .fillMaxWidth()
                .shadow(8.dp, RoundedCornerShape(14.dp))
                .background(color, RoundedCornerShape(14.dp))
                .clickable { Avisos.cerrar(aviso.id) }
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) { Text(aviso.texto, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
    }
}
