package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.Pantalla
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa
import com.torteza.app.datos.ResumenMesa
import com.torteza.app.pesos
import com.torteza.app.sync.Mesero
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/** Una mesa ya leída de la base; [mesa] null = ya no existe (se cobró, se trasladó o se borró). */
internal class Cargada(val mesa: Mesa?)

/**
 * La cuenta de una mesa: sus líneas y la barra de acciones ([PantallaMesaContenido]), la hoja de
 * productos para agregar, la edición de una línea, el traslado y el menú "⋮".
 */
@Composable
fun PantallaMesa(vm: AppVm, id: Long, abrirProductos: Boolean) {
    val ctx = LocalContext.current
    val db = AppDb.get(ctx)
    val caja = remember { Caja(ctx) }
    val scope = rememberCoroutineScope()
    // null hasta la primera lectura, para no mostrar "ya no existe" antes de tiempo.
    val cargada by remember(id) { flow { db.mesas().mesa(id).collect(MesaCargadaCollector(this)) } }.collectAsState(initial = null)
    val itemsMesa = remember(id) { db.mesas().items(id) }.collectAsState(initial = emptyList())
    val cuentasPend = remember(id) { db.cuentas().cuentas(id) }.collectAsState(initial = emptyList())
    val apartados = remember(id) { db.cuentas().apartados(id) }.collectAsState(initial = emptyList())
    /**
     * These states are keyed by id, so opening another table resets the sheet, the editing, the
     * menu and the move. The sheet starts open when abrirProductos is true.
     */
    val agregando = remember(id) { mutableStateOf(abrirProductos) }
    /**
     * HojaProductos keys its search text and added list on this value. A new timestamp on each
     * opening starts the sheet empty.
     */
    val inicioAgregar = remember(id) { mutableStateOf(System.currentTimeMillis()) }
    val editando = remember(id) { mutableStateOf<ItemMesa?>(null) }
    val menuMas = remember(id) { mutableStateOf(false) }
    val trasladando = remember(id) { mutableStateOf(false) }

    /**
     * mesa is null both before the first read and after the table is gone. The when below tells
     * the two apart through cargada.
     */
    val mesa = cargada?.mesa
    ConBarra(vm, mesa?.nombre ?: "Mesa", acciones = {
        if (mesa != null) {
            // El menú solo aparece si tiene algo: trasladar (con ítems) o borrar la cuenta vacía.
            val conMas = itemsMesa.value.isNotEmpty() || (mesa.temporal && !vm.modoMesero)
            PantallaMesaBotonMas(conMas, menuMas, mesa, vm, scope, caja, itemsMesa, trasladando).Content()
        }
    }) {
        when {
            // Nothing is drawn until the first read arrives.
            cargada == null -> {}
            mesa == null -> Vacio("Esta cuenta ya no existe", "Se cobró, se trasladó o se borró.")
            else -> PantallaMesaContenido(
                vm, scope, caja, mesa, id, itemsMesa, cuentasPend, apartados, agregando, inicioAgregar, editando,
                pendientesCocina = itemsMesa.value.count { it.vaACocina && !it.enviadoCocina },
            )
        }
    }

    /**
     * The dialogs exist only while the table does. If it disappears mid-edit, they close with it.
     */
    if (mesa == null) return
    if (agregando.value) HojaProductos(vm, ctx, caja, scope, id, agregando, inicioAgregar.value)
    editando.value?.let { EditarLineaDialogo(it, vm, ctx, caja, scope, editando) }
    if (trasladando.value) TrasladarDialogo(vm, ctx, caja, scope, mesa, trasladando)
}

/** Lista de la cuenta: el aviso de cuenta vacía o una fila por línea. */
internal fun pantallaMesaItems(
    items: State<List<ItemMesa>>, mesa: Mesa, vm: AppVm, scope: CoroutineScope, caja: Caja,
    editando: MutableState<ItemMesa?>, lista: LazyListScope,
) = with(lista) {
    val l = items.value
    // The header only appears while the table is empty; once the first item is added it gives way
    // to the item list.
    if (l.isEmpty()) item { PantallaMesaCuentaVacia(mesa, vm, scope, caja).run { Content() } }
    // Rows are keyed by item id, so ids must be unique within the table or LazyColumn will throw.
    items(l.size, key = ItemMesaClave(l) { it.id }, contentType = ItemMesaTipo(l, ItemMesaSinTipo)) { i ->
        ItemMesaFila(l, editando, i)
    }
}

/** Hoja de productos: buscar y tocar para agregar (una unidad por toque). */
@Composable
private fun HojaProductos(
    vm: AppVm, ctx: Context, caja: Caja, scope: CoroutineScope, mesaId: Long,
    agregando: MutableState<Boolean>, inicio: Long,
) {
    val db = AppDb.get(ctx)
    val productos by remember { db.catalogo().productos() }.collectAsState(initial = emptyList())
    val variantes by remember { db.catalogo().variantes() }.collectAsState(initial = emptyList())
    val categorias by remember { db.catalogo().categorias() }.collectAsState(initial = emptyList())
    // Cada vez que se abre la hoja empieza de cero.
    val buscar = remember(inicio) { mutableStateOf("") }
    // agregados only feeds the subtitle. The adding itself happens in onSelect on each tap.
    val agregados = remember(inicio) { mutableStateListOf<Opcion>() }
    val feedback = LocalHapticFeedback.current

    // Lo inactivo no aparece para pedir: ni el producto, ni su categoría, ni la variante.
    val nombreCat = categorias.associate { it.id to it.nombre }
    // Products with no category keep showing, since a null categoriaId is never in inactivas.
    val inactivas = categorias.filter { !it.activa }.map { it.id }.toSet()
    // Each product gives one option per active variant, or one option for itself when it has no
    // active variant. For example, a product with 3 active variants gives 3 options.
    val opciones = productos.filter { it.activo && it.categoriaId !in inactivas }.flatMap { p ->
        val cat = p.categoriaId?.let { nombreCat[it] }
        val vs = variantes.filter { it.productoId == p.id && it.activa }
        // Con variantes se elige una; sin variantes, el producto solo.
        if (vs.isEmpty()) listOf(Opcion(p, null, cat)) else vs.map { Opcion(p, it, cat) }
    }.filter { coincide("${it.nombre} ${it.categoria ?: ""}", buscar.value) }
    // Every tap launches its own add of one unit, so three quick taps make three separate adds.
    val onSelect: (Opcion) -> Unit = { o ->
        scope.launch { agregarProductoMesa(ctx, vm, caja, mesaId, o.producto, o.variante, 1, "") }
    }

    // Closing and "Listo" do the same thing. The products were already added tap by tap.
    Dialogo(
        titulo = "Agregar",
        subtitulo = if (agregados.isEmpty()) "Toca un producto para agregarlo." else "Agregado: " + agregados.joinToString(", ") { it.nombre },
        accion = "Listo",
        onCerrar = { agregando.value = false },
        onAccion = { agregando.value = false },
    ) {
        OutlinedTextField(
            value = buscar.value, onValueChange = { buscar.value = it },
            placeholder = { Text("Buscar producto") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            trailingIcon = if (buscar.value.isNotEmpty()) { { BotonLimpiarBusqueda(buscar) } } else null,
        )
        // This hint appears only when the catalog has no products at all. A search that matches
        // nothing just leaves the list empty.
        if (productos.isEmpty()) TextoSuave("No hay productos todavía: agrégalos en Inicio → Productos.")
        LazyColumn(Modifier.heightIn(max = 360.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(opciones) { o ->
                Tarjeta(onClick = SeleccionarOpcionAccion(feedback, onSelect, o, agregados), relleno = 12.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(o.nombre, color = Colores.titulo, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        Text(pesos(o.precio), color = Colores.texto, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/** Toque en una opción de la hoja: vibra, la anota en lo agregado y la agrega. */
internal fun seleccionarOpcion(feedback: HapticFeedback, onSelect: (Opcion) -> Unit, opcion: Opcion, list: SnapshotStateList<Opcion>) {
    // The tap is recorded for the subtitle before the add starts. The add itself may finish later.
    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
    list.add(opcion)
    onSelect(opcion)
}

/** Edición de una línea: cantidad, nota y descuento por unidad; o quitarla. */
@Composable
private fun EditarLineaDialogo(
    item: ItemMesa, vm: AppVm, ctx: Context, caja: Caja, scope: CoroutineScope, editando: MutableState<ItemMesa?>,
) {
    // Keyed by item.id, so opening a different line reloads its values instead of keeping the last
    // one's.
    var cantidad by remember(item.id) { mutableStateOf(item.cantidad) }
    var nota by remember(item.id) { mutableStateOf(item.nota ?: "") }
    var descuento by remember(item.id) { mutableStateOf(item.descuento) }
    val confirmando = remember(item.id) { mutableStateOf<String?>(null) }
    Dialogo(
        titulo = item.nombre + (item.variante?.let { " ($it)" } ?: ""),
        subtitulo = pesos(item.precio) + " c/u",
        accion = "Guardar",
        onCerrar = { editando.value = null },
        onAccion = GuardarEdicionAccion(scope, editando) { EditarLinea(item, cantidad, nota, descuento, vm, ctx, caja) },
    ) {
        // The counter stops at 1. Removing a line goes through the Quitar button, which sends 0.
        Contador(cantidad, minimo = 1) { cantidad = it }
        CampoTexto("Nota", nota) { nota = it }
        CampoPesos("Descuento por unidad", descuento) { descuento = it }
        TextButton(onClick = QuitarLineaAccion("Toca otra vez para quitarlo", scope, editando, caja, vm, ctx, confirmando)) {
            Text(confirmando.value ?: "Quitar de la cuenta", color = Colores.rojo, fontWeight = FontWeight.Bold)
        }
    }
}

/** Cierra la edición y guarda en segundo plano. */
internal fun ejecutarAccion(scope: CoroutineScope, editando: MutableState<ItemMesa?>, accion: suspend () -> Unit) {
    // The dialog closes first, without waiting for the save to finish.
    editando.value = null
    scope.launch { accion() }
}

/** "Quitar" en dos toques: el primero pide confirmar con [texto]; el segundo quita la línea en edición. */
internal fun confirmarAccion(
    texto: String, scope: CoroutineScope, vm: AppVm, editando: MutableState<ItemMesa?>, caja: Caja,
    context: Context, confirmando: MutableState<String?>,
) {
    // The first tap only swaps the button text to texto. A second tap while that text shows does
    // the removal. confirmando is keyed by item.id, so reopening a line starts unarmed again.
    if (confirmando.value != texto) { confirmando.value = texto; return }
    val item = editando.value ?: return
    editando.value = null
    // A quantity of 0 removes the line. The note and discount are sent unchanged.
    scope.launch { editarLinea(vm, context, caja, item, 0, item.nota, item.descuento) }
}

/**
 * Guarda una línea: [cantidad] (0 = quitarla), nota y descuento. En la caja va a [Caja.editar]; en
 * el celular de mesero, por [Mesero] y se muestra su respuesta.
 */
internal suspend fun editarLinea(
    vm: AppVm, ctx: Context, caja: Caja, item: ItemMesa, cantidad: Int, nota: String?, descuento: Long,
) {
    // On the cashier the change is written through caja. On a waiter phone it goes to the cashier
    // through Mesero, and its reply is shown.
    if (!vm.modoMesero) caja.editar(item, cantidad, nota, descuento, vm.usuario)
    else Mesero.mostrar(Mesero.editar(ctx, item, cantidad, nota, descuento, vm.usuario?.id))
}

/** Traslado: todos los ítems de esta mesa pasan a otra, libre u ocupada; luego se abre la destino. */
@Composable
private fun TrasladarDialogo(
    vm: AppVm, ctx: Context, caja: Caja, scope: CoroutineScope, mesa: Mesa, trasladando: MutableState<Boolean>,
) {
    val db = AppDb.get(ctx)
    val mesas by remember { db.mesas().mesas() }.collectAsState(initial = emptyList())
    val resumenes by remember { db.mesas().resumenes() }.collectAsState(initial = emptyList())
    // false = destinos libres; true = ocupados (se unen las cuentas).
    val abiertas = remember { mutableStateOf(false) }
    val seleccion = remember { mutableStateOf<Long?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val guardando = remember { mutableStateOf(false) }
    // The current table and pedido entries are never offered as destinations.
    val destinos = mesas.filter { it.id != mesa.id && !it.pedido }
    Dialogo(
        titulo = "Trasladar ítems",
        subtitulo = "De ${mesa.nombre} a…",
        accion = "Trasladar",
        ocupado = guardando.value,
        onCerrar = { trasladando.value = false },
        onAccion = {
            val destino = seleccion.value
            if (destino == null) error.value = "Escoge la mesa."
            else {
                // guardando turns true before the launch, so the dialog shows as busy right away.
                guardando.value = true
                scope.launch {
                    trasladarMesa({ d ->
                        val texto = if (!vm.modoMesero) caja.trasladar(mesa.id, d, vm.usuario)
                        else Mesero.trasladar(ctx, mesa.id, d, vm.usuario?.id).let { (t, e) -> if (e != null) error(e); t }
                        Avisos.ok("Trasladado: $texto")
                        trasladando.value = false
                        // The destination screen replaces this table's screen.
                        vm.reemplazar(Pantalla.Mesa(d))
                    }, destino, error, guardando)
                }
            }
        },
    ) {
        FilaPildoras {
            Pildora("Libres", !abiertas.value, onClick = FiltroTrasladoAccion(false, abiertas))
            Pildora("Ocupadas", abiertas.value, onClick = FiltroTrasladoAccion(true, abiertas))
        }
        // The summaries are indexed by mesaId so each destination can look up its total.
        LazyColumn(Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = DestinosTrasladoLista(destinos, seleccion, abiertas, resumenes.associateBy { it.mesaId }))
        TextoError(error.value)
    }
}

/** Cada píldora del traslado lleva a su lista: libres o abiertas. */
internal fun alternarEstado(destinoAbierta: Boolean, state: MutableState<Boolean>) {
    state.value = destinoAbierta
}

/** Los destinos posibles del traslado según el filtro, con lo que lleva cada uno; tocar uno lo elige. */
internal fun construirLista(
    lista: LazyListScope, mesas: List<Mesa>, items: Map<Long, ResumenMesa>, filtro: State<Boolean>,
    seleccion: MutableState<Long?>,
) {
    // abiertaEn set means occupied. The "Ocupadas" filter (true) shows those, and "Libres" shows
    // the rest.
    val visibles = mesas.filter { (it.abiertaEn != null) == filtro.value }
    if (visibles.isEmpty()) lista.item { TextoSuave(if (filtro.value) "No hay otras mesas ocupadas." else "No hay mesas libres.") }
    lista.items(visibles, key = { it.id }) { m ->
        val total = items[m.id]?.takeIf { it.productos > 0 }?.let { " · ${pesos(it.total)}" } ?: ""
        OpcionGrande(m.nombre + total, seleccion.value == m.id, Colores.principal, Modifier.fillMaxWidth()) { seleccion.value = m.id }
    }
}
