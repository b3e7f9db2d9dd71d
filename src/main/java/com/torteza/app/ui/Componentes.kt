/*
 * Shared Compose building blocks for the app's screens: a full-screen layout with a top bar, a
 * digits-only money field, selectable pills and segments, a quantity counter, label/value rows,
 * action-bar buttons and a notice about the waiter phone's link to the till. ConBarra checks
 * vm.puedeVolver to decide whether there is a back action and passes it to Barra, which draws the
 * arrow only when that action is non-null. The selection components hold no state of their own.
 * They draw from the value or flag they receive and report changes through callbacks, so the
 * caller must store the new value for the screen to change.
 */
package com.torteza.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm
import com.torteza.app.pesos
import com.torteza.app.sync.Mesero
import java.util.Locale

/** Idioma y región de fechas y números de la app. */
val es: Locale = Locale("es", "CO")

/** Pantalla completa con la barra superior y el contenido debajo. */
@Composable
fun ConBarra(
    vm: AppVm,
    titulo: String,
    mostrarAtras: Boolean = true,
    acciones: @Composable () -> Unit = {},
    onAtras: (() -> Unit)? = null,
    contenido: @Composable () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize().background(Colores.fondo)) {
        // The back action is null when mostrarAtras is false or vm.puedeVolver is false; otherwise
        // the caller's onAtras wins, falling back to vm.atras(). The trailing Unit makes the
        // lambda return Unit whatever atras returns.
        val atras: (() -> Unit)? = if (mostrarAtras && vm.puedeVolver) {
            onAtras ?: { vm.atras(); Unit }
        } else null
        Barra(vm, titulo = titulo, onAtras = atras, acciones = acciones)
        // weight(1f) gives the content all height left under the bar, so the bar stays fixed at
        // the top.
        Box(modifier = Modifier.weight(1f)) { contenido() }
    }
}

/** Barra superior: flecha de volver solo si hay [onAtras], el título y las [acciones] a la derecha. */
@Composable
fun Barra(
    vm: AppVm,
    titulo: String,
    onAtras: (() -> Unit)? = null,
    acciones: @Composable () -> Unit = {}
) {
    Column(modifier = Modifier.fillMaxWidth().background(Colores.tarjeta)) {
        Row(
            modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Without a back action an 8dp spacer stands in, so the title starts 16dp from the
            // edge (8dp row padding plus 8dp).
            if (onAtras != null) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable(onClick = onAtras),
                    contentAlignment = Alignment.Center
                ) { Text("←", color = Colores.titulo, fontSize = 24.sp, fontWeight = FontWeight.Bold) }
            } else Box(Modifier.width(8.dp))
            // weight(1f) lets the title take the leftover width, which pushes acciones to the
            // right end.
            Box(modifier = Modifier.weight(1f)) { Titulo(titulo, 20) }
            acciones()
        }
        // A 1dp divider under the 56dp row separates the bar from the content.
        Box(Modifier.fillMaxWidth().height(1.dp).background(Colores.borde))
    }
}

/** Campo de monto con puntos automáticos. Siempre numérico. */
@Composable
fun CampoPesos(
    etiqueta: String,
    valor: Long,
    modifier: Modifier = Modifier.fillMaxWidth(),
    onCambio: (Long) -> Unit
) {
    // Zero or a negative amount shows an empty field so the "0" placeholder appears instead of a
    // literal 0. The text shown always comes from valor, so the field only changes if the caller
    // stores what onCambio reports.
    val texto = if (valor > 0) valor.toString() else ""
    // Each edit keeps only digits and at most the first 12. For example "1.500a" becomes 1500.
    // Twelve digits always fit in a Long, so toLongOrNull returns null only when no digit is left,
    // which reports 0. PesosVisual only changes how the digits are drawn, not the stored text.
    OutlinedTextField(
        value = texto,
        onValueChange = { t ->
            val digitos = t.filter { it.isDigit() }
            onCambio(digitos.take(12).toLongOrNull() ?: 0)
        },
        modifier = modifier,
        label = { Text(etiqueta) },
        placeholder = { Text("0") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        visualTransformation = PesosVisual,
        singleLine = true
    )
}

/** Fila de opción con interruptor. */
@Composable
fun FilaInterruptor(
    titulo: String,
    detalle: String? = null,
    marcado: Boolean,
    onCambio: (Boolean) -> Unit
) {
    // The weighted column fills the width, keeping the switch on the right edge.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(titulo, fontWeight = FontWeight.Bold, color = Colores.texto)
            if (detalle != null) TextoSuave(detalle)
        }
        Switch(checked = marcado, onCheckedChange = onCambio)
    }
}

/** Botón-píldora seleccionable. */
@Composable
fun Pildora(
    texto: String,
    seleccionada: Boolean,
    color: Color = Colores.titulo,
    onClick: () -> Unit
) {
    // Selected: filled with color, bordered in color, white text. Unselected: card fill, plain
    // border, normal text.
    val fondo = if (seleccionada) color else Colores.tarjeta
    // clip comes after background and border, which draw with their own shape, so it mainly bounds
    // the click ripple to the rounded shape. padding after clickable keeps the whole padded area
    // tappable.
    Box(
        modifier = Modifier
            .background(fondo, RoundedCornerShape(20.dp))
            .border(1.5.dp, if (seleccionada) color else Colores.borde, RoundedCornerShape(20.dp))
            .clip(RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        Text(
            texto,
            color = if (seleccionada) Color.White else Colores.texto,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/** Contenedor de píldoras con desborde horizontal. */
@Composable
fun FilaPildoras(contenido: @Composable () -> Unit) {
    // horizontalScroll lets the pills run past the screen width, and rememberScrollState keeps the
    // scroll position across recompositions.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        contenido()
    }
}

/** Tarjeta-botón con borde. */
@Composable
fun OpcionGrande(
    texto: String,
    seleccionada: Boolean,
    color: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // A selected option gets a 12% tint of its color as background, with border and text in the
    // full color.
    val fondo = if (seleccionada) color.copy(alpha = 0.12f) else Colores.tarjeta
    Box(
        modifier = modifier
            .background(fondo, RoundedCornerShape(12.dp))
            .border(2.dp, if (seleccionada) color else Colores.borde, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            texto,
            color = if (seleccionada) color else Colores.suave,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

/** Selector −/+ para cantidades. */
@Composable
fun Contador(valor: Int, minimo: Int = 0, onCambio: (Int) -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Minus is disabled once valor reaches minimo. With valor 0 and minimo 0 it is grey and
        // ignores taps, so this button never reports a value below minimo when valor starts at or
        // above it. Plus has no upper limit.
        BotonRedondo("−", Colores.principal, activo = valor > minimo) { onCambio(valor - 1) }
        Text(
            valor.toString(),
            color = Colores.titulo,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 6.dp)
        )
        BotonRedondo("+", Colores.verdeBoton) { onCambio(valor + 1) }
    }
}

/**
 * Square 46dp button. When activo is false it turns grey and clickable(enabled = false) ignores
 * taps.
 */
@Composable
fun BotonRedondo(texto: String, color: Color, activo: Boolean = true, onClick: () -> Unit) {
    val fondo = if (activo) color else Color(0xFFE9ECEF)
    Box(
        modifier = Modifier
            .size(46.dp)
            .background(fondo, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .clickable(enabled = activo, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(texto, color = if (activo) Color.White else Color(0xFFADB5BD), fontSize = 24.sp, fontWeight = FontWeight.Bold)
    }
}

/** Mensaje de estado vacío centrado. */
@Composable
fun Vacio(titulo: String, detalle: String) {
    // Centred title, a 4-unit gap, then softer detail text, all inside 32dp padding.
    Column(
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(titulo, color = Colores.titulo, fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Espacio(4)
        Text(detalle, color = Colores.suave, textAlign = TextAlign.Center)
    }
}

/**
 * Selector segmentado: divide una fila de ancho completo en partes iguales.
 * Cada opción se muestra en una sola línea.
 */
@Composable
fun Segmentado(partes: List<Segmento>) {
    // Each part gets weight(1f), so n parts share the width equally, with n−1 dividers of 1.5dp
    // drawn before every part but the first. clip(forma) on the row rounds the backgrounds of the
    // outer parts. Which part is active is decided only by each Segmento's activo flag.
    val forma = RoundedCornerShape(12.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(forma)
            .border(1.5.dp, Colores.borde, forma)
    ) {
        partes.forEachIndexed { i, p ->
            if (i > 0) {
                Box(
                    modifier = Modifier
                        .width(1.5.dp)
                        .fillMaxHeight()
                        .background(Colores.borde)
                )
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(if (p.activo) p.color else Colores.tarjeta)
                    .clickable(onClick = p.onClick),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    p.texto,
                    color = if (p.activo) Color.White else Colores.texto,
                    fontSize = 14.sp,
                    fontWeight = if (p.activo) FontWeight.Bold else FontWeight.SemiBold,
                    maxLines = 1
                )
            }
        }
    }
}

/** Fila de etiqueta y valor; un [total] va en negrita y más grande. */
@Composable
fun FilaValor(etiqueta: String, valor: String, total: Boolean = false) {
    // The weighted label fills the row, keeping the value right-aligned. total switches both texts
    // to the title color and bold, and the value to 17sp.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            etiqueta,
            color = if (total) Colores.titulo else Colores.texto,
            fontWeight = if (total) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.weight(1f)
        )
        Text(
            valor,
            color = if (total) Colores.titulo else Colores.texto,
            fontSize = if (total) 17.sp else 15.sp,
            fontWeight = if (total) FontWeight.Bold else FontWeight.SemiBold
        )
    }
}

/** Fila de producto vendido: cantidad, nombre y total. */
@Composable
fun FilaVendido(cantidad: Int, nombre: String, total: Long) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The quantity column has a fixed 44dp width so names line up across rows whatever the
        // count.
        Text("$cantidad×", color = Colores.titulo, fontWeight = FontWeight.Bold, modifier = Modifier.width(44.dp))
        Text(nombre, color = Colores.texto, modifier = Modifier.weight(1f))
        Text(pesos(total), color = Colores.texto, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Botón de la barra de acciones: ícono sobre el texto, con un contador ([badge]) si es
 * mayor que 0. [destacado] lo rellena con su color; deshabilitado queda en gris tenue.
 */
@Composable
fun AccesoBarra(
    icono: ImageVector,
    texto: String,
    color: Color,
    modifier: Modifier = Modifier,
    badge: Int = 0,
    habilitado: Boolean = true,
    alto: Int = 52,
    destacado: Boolean = false,
    onClick: () -> Unit
) {
    // Disabled takes priority over destacado. A destacado but disabled button gets the faint tint
    // and a transparent background, because the fill also requires habilitado.
    val tinte = when {
        !habilitado -> Colores.textoTenue
        destacado -> Color.White
        else -> color
    }
    Column(
        modifier = modifier
            .height(alto.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (destacado && habilitado) color else Color.Transparent)
            .clickable(enabled = habilitado, onClick = onClick)
            .padding(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Box {
            Icon(icono, null, tint = tinte, modifier = Modifier.size(20.dp))
            // The badge shows only for counts above 0. It is a 16dp red circle anchored at the
            // icon's top end and offset 10dp right and 4dp up so it overlaps that corner.
            if (badge > 0) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 10.dp, y = (-4).dp)
                        .size(16.dp)
                        .background(Colores.rojo, CircleShape),
                    contentAlignment = Alignment.Center
                ) { Text("$badge", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
            }
        }
        Text(texto, color = tinte, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** Aviso del celular de mesero sobre su conexión con la caja. */
@Composable
fun EstadoConCaja() {
    // Conectado and SinConexion are matched by type with is. Conectando, Quitado and FueraDePlan
    // are matched as single values. Only Conectado shows in green; the last three states use the
    // error text style.
    when (Mesero.estado) {
        is Mesero.Estado.Conectado -> Text("● Conectado con la caja", color = Colores.verde, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Mesero.Estado.Conectando -> TextoSuave("Conectando con la caja…")
        is Mesero.Estado.SinConexion -> TextoError("⚠ Sin conexión con la caja. Revisa que los dos celulares estén en el mismo wifi.")
        Mesero.Estado.Quitado -> TextoError("La caja quitó este celular. Vuelve a emparejarlo.")
        Mesero.Estado.FueraDePlan -> TextoError("Tu plan no incluye este celular. Pide al administrador que actualice el plan.")
    }
}
