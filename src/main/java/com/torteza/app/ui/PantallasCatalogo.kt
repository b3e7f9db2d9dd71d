/*
 * Builds the catalog screens: a tabbed products/categories list, the product and category editors,
 * the table editor, a category dropdown and accent-insensitive search. Each screen gets the
 * database through AppDb.get with the current context, collects its flows as Compose state
 * starting from empty lists, and navigates with vm.ir. Editors keep their fields in remembered
 * states, load an existing record in a LaunchedEffect keyed on the id, and draw nothing until
 * loading ends; id 0 means a new record. Saving runs in a coroutine from the remembered scope
 * after ocupado is set. Product variants are edited in a dialog driven by one nullable pair state.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.torteza.app.AppVm
import com.torteza.app.Pantalla
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Categoria
import com.torteza.app.datos.Mesa
import java.text.Normalizer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PantallaCatalogo(vm: AppVm) {
    val db = AppDb.get(LocalContext.current)
    // The stored tab index is clamped before indexing entries, so a stale or negative value such
    // as -1 selects the first tab instead of throwing.
    val pestana = PestanaCatalogo.entries[vm.pestanaCatalogo.coerceIn(0, PestanaCatalogo.entries.lastIndex)]
    ConBarra(vm, "Productos") {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One pill per tab; a click stores the ordinal in the view model, and the next
                // recomposition reads it back into pestana.
                PestanaCatalogo.entries.forEach { p ->
                    Pildora(
                        texto = p.titulo,
                        seleccionada = pestana == p,
                        onClick = {
                            vm.pestanaCatalogo = p.ordinal
                        },
                    )
                }
            }
            // weight(1f) gives the selected list all the height left below the pill row.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                when (pestana) {
                    PestanaCatalogo.PRODUCTOS -> ListaProductos(vm, db)
                    PestanaCatalogo.CATEGORIAS -> ListaCategorias(vm, db)
                }
            }
        }
    }
}

@Composable
private fun ListaProductos(vm: AppVm, db: AppDb) {
    // Until each flow emits, these lists are empty, so the first frame can show the empty-catalog
    // message.
    val productos by db.catalogo().productos().collectAsState(initial = emptyList())
    val categorias by db.catalogo().categorias().collectAsState(initial = emptyList())
    // The State object itself is kept because rows receive it and read the variants on their own.
    val variantesEstado = db.catalogo().variantes().collectAsState(initial = emptyList())
    val variantes by variantesEstado
    // Passed whole to the rows as well, so they read the current search text.
    val busquedaEstado = remember { mutableStateOf("") }
    var busqueda by busquedaEstado
    // Category id to name, for rows to show a category name; if two categories shared an id,
    // associate keeps the last one.
    val porCategoria = categorias.associate { it.id to it.nombre }
    // Filtro accent/case-insensitive que matchea por nombre del producto o por nombre de alguna variante.
    val filtrados = productos.filter { p ->
        if (busqueda.isBlank()) true
        else {
            // Variant names are appended to the product name so one query can span both: "pizza
            // grande" matches product "Pizza" with a variant "Grande". Each product scans the
            // whole variant list, so cost grows as products times variants on every recomposition.
            val varsProd = variantes.filter { it.productoId == p.id }.joinToString(" ") { it.nombre }
            coincide("${p.nombre} $varsProd", busqueda)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = busqueda,
            onValueChange = { busqueda = it },
            placeholder = { Text("Buscar por nombre o por variante") },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        )
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The message depends on the full product list, not on the filtered one, so a search
            // with no hits shows an empty list with no text.
            if (productos.isEmpty()) {
                item {
                    Text("No hay productos todavía. Tocá + Agregar producto.")
                }
            }
            // Rows are keyed by product id so their state follows the product while filtering
            // reorders or hides items; ids must be unique or LazyColumn fails.
            items(filtrados.size, key = { filtrados[it].id }) { i ->
                ListaProductosItem(this, i, filtrados, vm, variantesEstado, porCategoria, busquedaEstado)
            }
        }
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            // id 0 opens the editor in creation mode.
            BotonPrincipal("＋  Agregar producto") { vm.ir(Pantalla.EditarProducto(id = 0)) }
        }
    }
}

@Composable
fun PantallaEditarProducto(vm: AppVm, id: Long) {
    val db = AppDb.get(LocalContext.current)
    val scope = rememberCoroutineScope()
    val categorias = db.catalogo().categorias().collectAsState(initial = emptyList())
    // A new product needs no load, so the form is ready at once; an existing one waits for the
    // LaunchedEffect below.
    var cargado by remember { mutableStateOf(id == 0L) }
    val nombre = remember { mutableStateOf("") }
    val precio = remember { mutableStateOf(0L) }
    val categoriaId = remember { mutableStateOf<Long?>(null) }
    val activo = remember { mutableStateOf(true) }
    // Variants are edited as VarianteEdicion values holding only name and price, and the whole
    // list is handed to GuardarProducto when saving.
    val variantes = remember { mutableStateListOf<VarianteEdicion>() }
    // <posición> = índice (0-based) de la variante editada; null = nueva.
    val editandoVarEstado = remember { mutableStateOf<Pair<Int?, VarianteEdicion>?>(null) }
    var editandoVar by editandoVarEstado
    val errorEstado = remember { mutableStateOf<String?>(null) }
    var error by errorEstado
    val ocupado = remember { mutableStateOf(false) }

    // Keyed on id, so a different id reloads the form. If the product is missing, the fields keep
    // their defaults but cargado still turns true, showing an empty form. The list is cleared
    // before addAll so a rerun does not duplicate variants.
    LaunchedEffect(id) {
        if (id != 0L) {
            val p = db.catalogo().producto(id)
            if (p != null) {
                nombre.value = p.nombre
                precio.value = p.precio
                categoriaId.value = p.categoriaId
                activo.value = p.activo
                variantes.clear()
                variantes.addAll(db.catalogo().variantesDe(id).map { VarianteEdicion(it.nombre, it.precio) })
            }
            cargado = true
        }
    }

    // Returning before ConBarra means nothing is drawn while loading, not even the bar.
    if (!cargado) return

    ConBarra(vm, if (id == 0L) "Nuevo producto" else "Editar producto") {
        Formulario {
            FormularioProducto(
                scope = scope,
                db = db,
                id = id,
                vm = vm,
                variantes = variantes,
                nombre = nombre,
                error = errorEstado,
                precio = precio,
                categorias = categorias,
                categoriaId = categoriaId,
                activo = activo,
                editandoVar = editandoVarEstado,
                ocupado = ocupado,
            )
        }
    }

    // The dialog exists only while the pair is non-null. Every keystroke replaces the pair with an
    // updated copy, so ed always holds the latest text and price, and Guardar writes that value
    // into the list at pos or appends it when pos is null.
    editandoVar?.let { (pos, ed) ->
        var errorVar by remember(pos) { mutableStateOf<String?>(null) }
        val nombreFocus = remember { FocusRequester() }
        // Autoenfoca el campo «Nombre» al abrir el diálogo para una variante nueva.
        LaunchedEffect(Unit) {
            // Runs once each time the dialog enters composition; any throwable from requestFocus
            // is ignored, so a failed focus request cannot crash the dialog.
            if (pos == null) { try { nombreFocus.requestFocus() } catch (_: Throwable) {} }
        }
        Dialogo(
            titulo = if (pos == null) "Nueva variante" else "Editar variante",
            accion = "Guardar",
            onCerrar = { editandoVar = null },
            onAccion = {
                errorVar = when {
                    // A blank name or a price of zero or less keeps the dialog open with the
                    // message; only a valid variant reaches the list.
                    ed.nombre.isBlank() -> "Escribe el nombre (ej. Grande)."
                    ed.precio <= 0L -> "Escribe el precio."
                    else -> null
                }
                if (errorVar != null) return@Dialogo
                if (pos == null) variantes.add(ed) else variantes[pos] = ed
                editandoVar = null
                error = null
            },
        ) {
            OutlinedTextField(
                value = ed.nombre,
                onValueChange = { editandoVar = pos to ed.copy(nombre = it); errorVar = null },
                label = { Text("Nombre") },
                modifier = Modifier.fillMaxWidth().focusRequester(nombreFocus),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                singleLine = true,
            )
            // Editing the price also clears the dialog error, like the name field.
            CampoPesos("Precio", ed.precio) { editandoVar = pos to ed.copy(precio = it); errorVar = null }
            TextoError(errorVar)
            // Deletion is offered only for a variant already in the list; it removes the item at
            // pos and closes the dialog without validating.
            if (pos != null) {
                TextButton(onClick = { variantes.removeAt(pos); editandoVar = null }) {
                    Text("Eliminar variante")
                }
            }
        }
    }
}

// Formulario del producto: sus datos, sus variantes y Guardar.
@Composable
private fun FormularioProducto(
    scope: CoroutineScope, db: AppDb, id: Long, vm: AppVm,
    variantes: SnapshotStateList<VarianteEdicion>, nombre: MutableState<String>, error: MutableState<String?>,
    precio: MutableState<Long>, categorias: State<List<Categoria>>, categoriaId: MutableState<Long?>,
    activo: MutableState<Boolean>, editandoVar: MutableState<Pair<Int?, VarianteEdicion>?>, ocupado: MutableState<Boolean>,
) {
    // First card holds the product fields, which share the form error state so editing can clear
    // it.
    Tarjeta { ContenidoTarjetaProducto(variantes, nombre, error, precio, categorias, categoriaId, activo) }
    Tarjeta { SeccionVariantes(variantes, editandoVar, precio) }
    TextoError(error.value)
    // The name is the only check done before saving; prices and category are passed as they are.
    BotonPrincipal("Guardar", ocupado = ocupado.value) {
        // Como en la categoría: sin nombre no se guarda.
        if (nombre.value.isBlank()) error.value = "Escribe el nombre."
        else {
            // ocupado is set before launching, so BotonPrincipal gets the busy flag on the next
            // recomposition.
            ocupado.value = true
            // The coroutine belongs to the composition's scope, so leaving the screen cancels a
            // save still in progress.
            scope.launch { GuardarProducto(db, variantes, id, vm, categoriaId, nombre, activo, precio).guardar() }
        }
    }
}

@Composable
private fun ListaCategorias(vm: AppVm, db: AppDb) {
    // Same collection pattern as the product list; categories start empty until the flow emits.
    val categorias by db.catalogo().categorias().collectAsState(initial = emptyList())
    Column(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = ListaCategoriasContenido(categorias, vm),
        )
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            BotonPrincipal("＋  Agregar categoría") { vm.ir(Pantalla.EditarCategoria(id = 0)) }
        }
    }
}

// Contenido de la lista de categorías.
internal fun listaCategoriasItems(categorias: List<Categoria>, vm: AppVm, lista: LazyListScope) = with(lista) {
    // The message is shown only when the collected list is empty, before the keyed rows.
    if (categorias.isEmpty()) item { Text("No hay categorías todavía.") }
    // Items are addressed by index; the key and content type are built from the same list, so they
    // stay in step with the rows.
    items(categorias.size, key = ListaCategoriasClave({ it.id }, categorias),
        contentType = ListaCategoriasTipo(ListaCategoriasSinTipo, categorias)) { i -> ListaCategoriasFila(categorias, vm)(this, i) }
}

@Composable
fun PantallaEditarCategoria(vm: AppVm, id: Long) {
    val db = AppDb.get(LocalContext.current)
    val scope = rememberCoroutineScope()
    var cargado by remember { mutableStateOf(id == 0L) }
    val nombre = remember { mutableStateOf("") }
    val vaACocina = remember { mutableStateOf(true) }
    val activa = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val ocupado = remember { mutableStateOf(false) }

    // If the category is not found, the fields keep their defaults: empty name, going to the
    // kitchen and active.
    LaunchedEffect(id) {
        if (id != 0L) {
            db.catalogo().categoria(id)?.let {
                nombre.value = it.nombre; vaACocina.value = it.vaACocina; activa.value = it.activa
            }
            cargado = true
        } else cargado = true
    }
    if (!cargado) return

    ConBarra(vm, if (id == 0L) "Nueva categoría" else "Editar categoría") {
        Formulario {
            PantallaEditarCategoriaContenido(scope, id, db, vm, nombre, error, vaACocina, activa, ocupado)
        }
    }
}

// ── Editar mesas ───────────────────────
@Composable
fun PantallaMesasLocal(vm: AppVm) {
    val db = AppDb.get(LocalContext.current)
    ConBarra(vm, "Editar mesas") {
        ListaMesas(db)
    }
}

@Composable
private fun ListaMesas(db: AppDb) {
    val scope = rememberCoroutineScope()
    // Tables and their summaries come from two separate flows and are combined only here.
    val mesas by db.mesas().mesas().collectAsState(initial = emptyList())
    val resumenes by db.mesas().resumenes().collectAsState(initial = emptyList())
    // Set of table ids whose summary has lines; rows use it to tell which tables are in use.
    val mesasActivas = resumenes.filter { it.productos > 0 }.map { it.mesaId }.toSet()
    val mesaEditable = remember { mutableStateOf<Mesa?>(null) }
    val nombreMesa = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    // Las mesas temporales no se listan.
    val mesasVisibles = mesas.filter { !it.temporal }
    // Layout matches the other lists: a weighted LazyColumn above a fixed add button.
    Column(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = ListaMesasContenido(error, mesasVisibles, nombreMesa, mesaEditable, scope, db, mesasActivas),
        )
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            // The new table is inserted off the main thread; the list refreshes when the tables
            // flow emits again.
            BotonPrincipal("＋  Agregar mesa") { scope.launch { nuevaMesa(db) } }
        }
    }
}

// Contenido de la lista de mesas: el aviso y una tarjeta por mesa.
internal fun listaMesasItems(
    aviso: MutableState<String?>, mesas: List<Mesa>, nombre: MutableState<String>, editando: MutableState<Mesa?>,
    scope: CoroutineScope, db: AppDb, ocupadas: Set<Long>, lista: LazyListScope,
) = with(lista) {
    // A header and the notice come first as fixed items, then one card per visible table keyed by
    // table id.
    item { Text("Mesas") }
    item { ListaMesasAviso(aviso)(this) }
    items(mesas, key = { it.id }) { mesa ->
        Tarjeta { MesaTarjeta(mesa, editando, nombre, scope, db, ocupadas, aviso) }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SelectorCategoria(categorias: List<Categoria>, categoriaId: Long?, onCambio: (Long?) -> Unit) {
    var abierto by remember { mutableStateOf(false) }
    // A null id, or one not found among the categories, shows "Sin categoría"; the menu lists only
    // real categories, so it offers no item for going back to null.
    val actual = categorias.firstOrNull { it.id == categoriaId }?.nombre ?: "Sin categoría"
    ExposedDropdownMenuBox(expanded = abierto, onExpandedChange = { abierto = it }) {
        // Read-only text field used as the menu anchor; menuAnchor lets the dropdown position
        // itself under it.
        OutlinedTextField(value = actual, onValueChange = {}, readOnly = true,
            label = { Text("Categoría") }, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = abierto) },
            modifier = Modifier.fillMaxWidth().menuAnchor())
        ExposedDropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }) {
            categorias.forEach { c ->
                DropdownMenuItem(text = { Text(c.nombre) }, onClick = { onCambio(c.id); abierto = false })
            }
        }
    }
}

// ── Búsqueda insensible a tildes y mayúsculas ──────────
// «reina aurora» matchea «Reina de Aurora»; tokens separados por espacio, todos deben aparecer.
fun coincide(texto: String, buscar: String): Boolean {
    // Lowercases, then NFD splits accented letters into a base letter plus a combining mark, and
    // the \p{M} regex removes the marks: "Canción" becomes "cancion".
    fun limpio(s: String) = s.lowercase().let { Normalizer.normalize(it, Normalizer.Form.NFD).replace("\\p{M}".toRegex(), "") }
    val n = limpio(texto)
    // Splits the query on whitespace, drops empty pieces, and requires every token to be a
    // substring of the cleaned text. A blank query leaves no tokens, so all() returns true.
    // Matching is by substring, so "ina" also matches "Reina".
    return limpio(buscar).split("\\s+".toRegex()).filter { it.isNotBlank() }.all { n.contains(it) }
}
