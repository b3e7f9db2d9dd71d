/*
 * Provides the app's Compose theme and its shared building blocks: cards, titles, text styles,
 * buttons, spacers, a dialog and a bottom-tray modifier. TemaTorteZa has to wrap the screens. It
 * loads the title font from assets, shrinks density on narrow screens and caps the font scale. It
 * exposes these values through CompositionLocals and then applies the light Material3 color
 * scheme. Titulo reads its font from LocalFuenteTitulos, so titles drawn outside TemaTorteZa fall
 * back to the default font. Colors come from Colores throughout, and Dialogo builds its button row
 * from BotonBorde and BotonPrincipal.
 */
package com.torteza.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Ancho de referencia en dp: en pantallas más angostas se achica la densidad
 * en la misma proporción.
 */
private const val ANCHO_MINIMO = 360
// Tope para la escala de letra del sistema.
private const val LETRA_MAXIMA = 1.1f

/**
 * Tipografía de los títulos. `TemaTorteZa` la provee cargada desde
 * `assets/fuentes/`; por defecto es la fuente del sistema.
 */
val LocalFuenteTitulos = staticCompositionLocalOf<FontFamily> {
    // This default applies only to titles drawn outside TemaTorteZa.
    FontFamily.Default
}

/**
 * The providers wrap TemaBase, so MaterialTheme and everything below it see the adjusted density
 * and the title font.
 */
@Composable
fun TemaTorteZa(contenido: @Composable () -> Unit) {
    val contextoApp = LocalContext.current
    // La fuente se carga una sola vez y se recuerda entre recomposiciones.
    val fuentePoppins = remember {
        // Only the SemiBold weight is registered, which matches the weight that Titulo asks for.
        FontFamily(
            Font("fuentes/poppins.ttf", contextoApp.assets, FontWeight.SemiBold),
        )
    }

    // The device density is read before it is overridden below, so scaling always starts from the
    // real values.
    val original = LocalDensity.current
    val anchoEnDp = LocalConfiguration.current.screenWidthDp

    // Si la pantalla es más angosta que la referencia, se achica la densidad en
    // proporción; si no, queda igual.
    val dpAjustado = if (anchoEnDp in 1 until ANCHO_MINIMO) {
        // For example, a 320 dp wide screen at density 2.0 gets 2.0 * 320 / 360 ≈ 1.78. Its 640 px
        // then measure 360 dp, so layouts sized for the reference width still fit. The Float on
        // the left keeps the division from truncating.
        original.density * anchoEnDp / ANCHO_MINIMO
    } else {
        // A width of 0 or of 360 dp and above leaves the density as it is. Starting the range at 1
        // keeps the factor from ever becoming zero.
        original.density
    }
    // A system font scale of 1.3 becomes 1.1, and smaller values pass through unchanged. Because
    // sp depends on density too, text also shrinks on narrow screens.
    val adaptada = Density(
        density = dpAjustado,
        fontScale = original.fontScale.coerceAtMost(LETRA_MAXIMA)
    )
    CompositionLocalProvider(
        LocalFuenteTitulos provides fuentePoppins,
        LocalDensity provides adaptada,
    ) {
        TemaBase(contenido)
    }
}

/**
 * Tema Material3 claro con los colores de la app.
 */
@Composable
private fun TemaBase(contenido: @Composable () -> Unit) {
    // Every surface container role and surfaceTint are set to the card color, so Material3
    // components that pick any of these roles render with the same plain card color.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Colores.principal,
            secondary = Colores.verde,
            error = Colores.rojo,
            background = Colores.fondo,
            surface = Colores.tarjeta,
            onSurface = Colores.texto,
            onBackground = Colores.texto,
            surfaceVariant = Colores.fondo,
            onSurfaceVariant = Colores.suave,
            surfaceContainerLowest = Colores.tarjeta,
            surfaceContainerLow = Colores.tarjeta,
            surfaceContainer = Colores.tarjeta,
            surfaceContainerHigh = Colores.tarjeta,
            surfaceContainerHighest = Colores.tarjeta,
            surfaceTint = Colores.tarjeta,
            primaryContainer = Colores.fondo,
            onPrimaryContainer = Colores.titulo,
            secondaryContainer = Colores.fondo,
            onSecondaryContainer = Colores.titulo,
            outline = Colores.borde,
        ),
        content = contenido,
    )
}

/**
 * Draws a full-width rounded card. It is clickable only when onClick is given, because the Card
 * overload that takes onClick always reacts to taps. Children are spaced 4 dp apart when the
 * padding is under 16 dp (for example 12 dp) and 10 dp apart otherwise, including the 16 dp
 * default.
 */
@Composable
fun Tarjeta(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    relleno: Dp = 16.dp,
    contenido: @Composable ColumnScope.() -> Unit
) {
    val forma = RoundedCornerShape(14.dp)
    val colores = CardDefaults.cardColors(containerColor = Colores.tarjeta)
    val sombra = CardDefaults.cardElevation(defaultElevation = 1.dp)
    // Both branches share this one content block, so clickable and plain cards lay out their
    // children identically.
    val interior: @Composable ColumnScope.() -> Unit = {
        Column(Modifier.padding(relleno), verticalArrangement = Arrangement.spacedBy(if (relleno < 16.dp) 4.dp else 10.dp)) { contenido() }
    }
    if (onClick != null) {
        Card(
            onClick = onClick, modifier = modifier.fillMaxWidth(),
            shape = forma,
            colors = colores,
            elevation = sombra,
            content = interior
        )
    } else {
        Card(
            modifier = modifier.fillMaxWidth(),
            shape = forma,
            colors = colores,
            elevation = sombra,
            content = interior
        )
    }
}

/**
 * The size is taken as a whole number and applied in sp. The font comes from the theme's local
 * instead of a fixed family.
 */
@Composable
fun Titulo(texto: String, tamano: Int = 22) {
    Text(
        text = texto,
        color = Colores.titulo,
        fontSize = tamano.sp,
        fontWeight = FontWeight.SemiBold,
        // Los títulos usan la fuente provista por el tema.
        fontFamily = LocalFuenteTitulos.current,
    )
}

@Composable
fun TextoSuave(texto: String) {
    Text(text = texto, color = Colores.suave, fontSize = 14.sp)
}

@Composable
fun TextoError(texto: String?) {
    // Null or blank text draws nothing, so callers can pass their current error state without
    // checking it first.
    if (!texto.isNullOrBlank()) {
        Text(text = texto, color = Colores.rojo, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun BotonPrincipal(
    texto: String,
    ocupado: Boolean = false,
    habilitado: Boolean = true,
    color: Color = Colores.verdeBoton,
    onClick: () -> Unit
) {
    // While ocupado is true the button is disabled, so repeated taps cannot fire onClick again,
    // and its label changes to "Un momento…". Text stays on one line to keep the fixed 52 dp
    // height.
    Button(
        onClick = onClick,
        enabled = habilitado && !ocupado,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color),
        contentPadding = PaddingValues(horizontal = 8.dp)
    ) { Text(text = if (ocupado) "Un momento…" else texto, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, softWrap = false) }
}

@Composable
fun BotonBorde(
    texto: String,
    color: Color = Colores.principal,
    onClick: () -> Unit
) {
    // Same size and shape as BotonPrincipal. The border uses the content color at 60% alpha.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = color),
        border = BorderStroke(1.5.dp, color.copy(alpha = 0.6f)),
        contentPadding = PaddingValues(horizontal = 8.dp)
    ) { Text(text = texto, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, softWrap = false) }
}

@Composable
fun Espacio(altura: Int = 8) {
    Spacer(Modifier.height(altura.dp))
}

/**
 * Diálogo propio con título, subtítulo opcional, el contenido que pasa cada
 * pantalla y una fila con "Cancelar" y el botón de acción del mismo ancho.
 */
@Composable
fun Dialogo(
    titulo: String,
    subtitulo: String? = null,
    accion: String,
    colorAccion: Color = Colores.verdeBoton,
    ocupado: Boolean = false,
    onCerrar: () -> Unit,
    onAccion: () -> Unit,
    contenido: @Composable ColumnScope.() -> Unit
) {
    // Turning off the platform default width lets the column below take 92% of the window width. A
    // dismiss request calls onCerrar, just as Cancelar does.
    Dialog(
        onDismissRequest = onCerrar,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .background(Colores.tarjeta, RoundedCornerShape(18.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Column {
                Text(titulo, color = Colores.titulo, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                if (subtitulo != null) Text(subtitulo, color = Colores.suave, fontSize = 15.sp)
            }
            contenido()
            // Each button sits in a box with weight 1, so both share the row width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.weight(1f)) { BotonBorde("Cancelar", Colores.suave, onCerrar) }
                // The ocupado flag reaches only the action button, so Cancelar stays enabled while
                // the action is running.
                Box(Modifier.weight(1f)) { BotonPrincipal(accion, ocupado, color = colorAccion, onClick = onAccion) }
            }
        }
    }
}

/**
 * Bandeja inferior: ancho completo, esquinas superiores redondeadas, sombra y
 * fondo de tarjeta.
 */
fun Modifier.bandeja(): Modifier {
    // Only the top corners are rounded. The bottom edge is square, as it sits against the bottom
    // of the screen.
    val forma = RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp)
    // The shadow comes before the background and uses the same shape. Its default clipping then
    // trims the background to the rounded top corners as well.
    return fillMaxWidth()
        .shadow(elevation = 14.dp, shape = forma)
        .background(Colores.tarjeta, forma)
}
