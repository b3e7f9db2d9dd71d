package com.torteza.app

import android.content.Context
import androidx.room.withTransaction
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.CuentaPendiente
import com.torteza.app.datos.DetalleFactura
import com.torteza.app.datos.Factura
import com.torteza.app.datos.ItemCuenta
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa
import com.torteza.app.datos.Movimiento
import com.torteza.app.datos.Producto
import com.torteza.app.datos.Usuario
import com.torteza.app.datos.Variante
import com.torteza.app.impresion.Documentos
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Operaciones de mesa, comanda y cobro.
 */
class Caja(private val ctx: Context) {
    internal val db = AppDb.get(ctx)

    /**
     * Agrega un producto a la mesa (la abre si estaba libre). Si va a cocina o
     * no sale de la configuración de su categoría.
     * `null` si la mesa ya no existe.
     */
    suspend fun agregar(
        mesaId: Long, p: Producto, v: Variante?, cantidad: Int, nota: String?,
        usuario: Usuario?,
    ): Long? = db.withTransaction {
        // A missing table aborts without writing anything, and the caller gets null.
        val mesa = db.mesas().mesaAhora(mesaId) ?: return@withTransaction null
        if (mesa.abiertaEn == null)
            db.mesas().actualizar(mesa.copy(abiertaEn = System.currentTimeMillis()))
        // A product without a category, or whose category no longer exists, goes to the kitchen by
        // default.
        val vaACocina = p.categoriaId?.let {
            db.catalogo().categoria(it)?.vaACocina
        } ?: true
        // The price comes from the variant when there is one. The quantity is at least 1, and a
        // blank note is stored as null.
        val id = db.mesas().insertar(
            ItemMesa(
                mesaId = mesaId, productoId = p.id, nombre = p.nombre,
                variante = v?.nombre, precio = v?.precio ?: p.precio,
                cantidad = cantidad.coerceAtLeast(1),
                nota = nota?.trim()?.takeIf { it.isNotBlank() },
                vaACocina = vaACocina, usuarioId = usuario?.id,
            ))
        // The log uses the same clamped quantity that was stored, so 0 or negative input is logged
        // as 1.
        anotar(
            usuario, mesa, Bitacora.AGREGO,
            p.nombre + (v?.nombre?.let { " ($it)" } ?: ""),
            "Cantidad: ${cantidad.coerceAtLeast(1)}", cantidad.coerceAtLeast(1),
        )
        id
    }

    internal suspend fun anotar(
        usuario: Usuario?, mesa: Mesa?, accion: String, producto: String?,
        detalle: String, cantidad: Int? = null,
    ) {
        db.bitacora().insertar(
            Movimiento(
                usuario = usuario?.nombre ?: "—",
                cuenta = mesa?.let { Bitacora.cuenta(it) } ?: "—",
                accion = accion, producto = producto, detalle = detalle, cantidad = cantidad,
            ))
    }

    /**
     * Edita un renglón: cantidad, nota y descuento por línea. Con cantidad 0 o
     * menos lo borra. Si la mesa queda sin productos, sale de cuenta pendiente.
     */
    suspend fun editar(
        item: ItemMesa, cantidad: Int, nota: String?, descuento: Long,
        usuario: Usuario? = null,
    ) = db.withTransaction {
        val mesa = db.mesas().mesaAhora(item.mesaId)
        val nombre = item.nombre + (item.variante?.let { " ($it)" } ?: "")
        if (cantidad > 0) {
            // The line discount is clamped between 0 and the unit price, so it never exceeds the
            // price.
            val nuevo = item.copy(
                cantidad = cantidad, nota = nota?.trim()?.takeIf { it.isNotBlank() },
                descuento = descuento.coerceIn(0, item.precio),
            )
            db.mesas().actualizar(nuevo)
            // A log entry is written only when Bitacora.cambios reports a difference.
            Bitacora.cambios(item, nuevo)?.let {
                anotar(usuario, mesa, Bitacora.MODIFICO, nombre, it, cantidad)
            }
        } else {
            db.mesas().borrar(item)
            anotar(usuario, mesa, Bitacora.ELIMINO, nombre, "Cantidad: ${item.cantidad}", item.cantidad)
        }
        // Runs after both an edit and a delete, so removing the last line frees the table and its
        // split accounts.
        liberarSiVacia(item.mesaId)
    }

    /**
     * Si la mesa no tiene productos, sale de cuenta pendiente y se borran sus
     * cuentas repartidas.
     */
    private suspend fun liberarSiVacia(mesaId: Long) {
        // Any remaining line leaves the table and its accounts untouched.
        if (db.mesas().cantidadItems(mesaId) > 0) return
        // Las temporales conservan su hora de apertura.
        val mesa = db.mesas().mesaAhora(mesaId) ?: return
        // Temporary accounts keep abiertaEn; only fixed tables go back to free.
        if (!mesa.temporal) db.mesas().actualizar(mesa.copy(abiertaEn = null))
        db.cuentas().borrarItemsDeMesa(mesaId)
        db.cuentas().borrarCuentasDeMesa(mesaId)
    }

    /** Crea una mesa nueva. Devuelve el mensaje de error, o null si la creó. */
    suspend fun nuevaMesa(nombre: String): String? = db.withTransaction {
        // A blank name falls back to "Mesa N", where N is the same ultimoOrden + 1 used as the new
        // orden.
        nuevaMesaSinRepetir(nombre.ifBlank { siguienteMesa() })
    }

    /** Nombre sugerido para una mesa nueva: "Mesa" + el siguiente número. */
    suspend fun siguienteMesa(): String = "Mesa ${db.mesas().ultimoOrden() + 1}"

    /**
     * Crea una cuenta temporal (encuentro): siempre nueva, aunque se llame igual
     * que otra. Lleva la hora de apertura.
     */
    suspend fun nuevaCuenta(nombre: String): Long = db.mesas().insertar(
        Mesa(
            nombre = nombre.nombrePropio(), temporal = true,
            abiertaEn = System.currentTimeMillis(),
        ))

    /**
     * Crea un pedido "para llevar" (no lleva número de mesa): "Pedido 1", "Pedido 2",
     * …, que vuelve a empezar en 1 cada día. Se salta los números que ya están en
     * uso para no repetir nombre. Devuelve el id del pedido creado.
     */
    suspend fun nuevoPedido(): Long = db.withTransaction {
        val nombre = siguientePedido()
        db.mesas().insertar(
            Mesa(nombre = nombre, temporal = true, abiertaEn = System.currentTimeMillis(), pedido = true),
        )
    }

    /** El siguiente nombre "Pedido N" libre de hoy; deja anotado el número usado. */
    private suspend fun siguientePedido(): String {
        val prefs = ctx.getSharedPreferences("pedidos", Context.MODE_PRIVATE)
        val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // The counter restarts at 1 only when the stored date is not today. For example, if
        // "fecha" holds yesterday, n is 1; if it holds today with "ultimo" 3, n starts at 4.
        var n = if (prefs.getString("fecha", "") == hoy) prefs.getInt("ultimo", 0) + 1 else 1
        val usados = db.mesas().pedidosAhora().map { it.nombre }.toSet()
        // Skips any number whose name is already taken by an open pedido. If "Pedido 4" and
        // "Pedido 5" are open, n ends at 6, and 6 is what gets stored as "ultimo".
        while ("Pedido $n" in usados) n++
        prefs.edit().putString("fecha", hoy).putInt("ultimo", n).apply()
        return "Pedido $n"
    }

    /**
     * Borra los pedidos abiertos hace más de 10 minutos que siguen sin
     * productos.
     */
    suspend fun borrarPedidosVacios() = db.withTransaction {
        // 10 minutes is 600000 ms. A pedido with no abiertaEn counts as 0, so it is always old
        // enough to check.
        val limite = System.currentTimeMillis() - 10 * 60_000L
        for (p in db.mesas().pedidosAhora()) {
            // Pedidos opened within the last 10 minutes are kept even when empty.
            if ((p.abiertaEn ?: 0L) >= limite) continue
            if (db.mesas().cantidadItems(p.id) == 0) db.mesas().borrar(p)
        }
    }

    /**
     * "Cancelar" al crear una cuenta: si la cuenta recién creada todavía está
     * vacía, se borra en el acto. Si ya tiene algo, no se toca.
     */
    suspend fun borrarCuentaVacia(mesa: Mesa) = db.withTransaction { borrarTemporalVacia(mesa) }

    /**
     * Traslado: mueve todos los productos de la mesa origen a la destino, con
     * sus cuentas repartidas. Devuelve "origen → destino".
     */
    suspend fun trasladar(origenId: Long, destinoId: Long, usuario: Usuario? = null): String =
        db.withTransaction { trasladarConCuentas(origenId, destinoId, usuario) }

    /**
     * La comanda es solo para cocina: los productos cuya categoría no sale ahí
     * (bar) se excluyen.
     */
    suspend fun pendientesCocina(mesaId: Long): List<ItemMesa> =
        db.mesas().itemsAhora(mesaId).filter { it.vaACocina && !it.enviadoCocina }

    /**
     * Comanda para imprimir (cocina): lo nuevo y lo ya enviado. `soloNuevo`
     * deja afuera lo ya impreso; si ya no queda nada nuevo, devuelve un aviso
     * en vez del papel.
     *
     * `categoria` la acota a una sola (solo los productos de esa categoría). Es
     * un nombre de categoría, no un id; si la mesa no tiene nada de ella, se
     * ignora.
     */
    suspend fun comanda(
        mesaId: Long, soloNuevo: Boolean, categoria: String? = null,
        datos: Ajustes.Datos = Ajustes.leer(ctx),
    ): DocListo {
        val mesa = db.mesas().mesaAhora(mesaId) ?: return DocListo(
            "Comanda", "comanda", null, aviso = "La mesa ya no existe.",
        )
        // Nombre de categoría por id de categoría, resuelto una sola vez.
        val cats = LinkedHashMap<Long?, String>()

        // Category names are cached by category id. Lines with no product, or whose product is
        // gone, share the null key and get "Otros".
        suspend fun categoriaDe(item: ItemMesa): String {
            val catId = item.productoId?.let { db.catalogo().producto(it)?.categoriaId }
            // A cached name skips the category lookup.
            cats[catId]?.let { return it }
            val nombre = if (catId == null) "Otros"
                else db.catalogo().categoria(catId)?.nombre ?: "Otros"
            cats[catId] = nombre
            return nombre
        }

        // Solo lo que va a cocina cuenta para una comanda.
        val nuestros = db.mesas().itemsAhora(mesaId).filter { it.vaACocina }
        // Resolved once per line so that grouping, filtering and printing all use the same name.
        val catDe = nuestros.associate { it.id to categoriaDe(it) }
        val categorias = nuestros
            .groupBy { catDe.getValue(it.id) }
            .toList()
            .sortedWith(CajaComandaComparator())
            .map { (nombre, lista) -> nombre to lista.filter { !it.enviadoCocina }.sumOf { it.cantidad } }
        // A category the table has no lines in becomes null, which means the whole comanda.
        val cat = categoria?.takeIf { c -> categorias.any { it.first == c } }
        // Already sent lines go to impresos and the rest to nuevos, after the category filter.
        val (impresos, nuevos) = nuestros
            .filter { cat == null || catDe[it.id] == cat }
            .partition { it.enviadoCocina }
        val titulo = "Comanda ${mesa.nombre}" + (cat?.let { " · $it" } ?: "")
        val sobrante = cat?.let { " en $it" } ?: ""
        val vacio = when {
            nuestros.isEmpty() -> "Esta mesa no tiene productos que salgan en la comanda."
            soloNuevo && nuevos.isEmpty() -> "No hay nada nuevo$sobrante. Usa \"Todo\" para reimprimir."
            else -> null
        }
        // Los envíos de la mesa, para el historial y la reimpresión.
        val envios = Envio.de(nuestros) { catDe[it.id] ?: "Otros" }
        // Even without a PDF, the counts, categories and sends are returned so the screen can
        // still show the history.
        if (vacio != null) return DocListo(
            titulo, "comanda", null, aviso = vacio,
            nuevos = nuevos.size, enviados = impresos.size,
            categorias = categorias, envios = envios,
            hayEnviado = nuestros.any { it.enviadoCocina },
        )
        val usuarios = db.usuarios().lista().associate { it.id to it.nombre }
        val pdf = Documentos.comanda(
            datos, mesa.nombre, nuevos = nuevos,
            enviados = if (soloNuevo) emptyList() else impresos,
            meseros = usuarios, categoriaDe = { catDe[it.id] ?: "Otros" },
            filtro = cat,
        )
        return DocListo(
            titulo, "comanda", pdf, marcarEnviados = nuevos.map { it.id },
            nuevos = nuevos.size, enviados = impresos.size,
            categorias = categorias, envios = envios,
            hayEnviado = nuestros.any { it.enviadoCocina },
        )
    }

    /**
     * La misma comanda de entonces, desde el historial: solo el envío que se
     * eligió. No cambia el estado de enviado de los productos.
     */
    suspend fun reimpresion(
        mesaId: Long, hora: Long, datos: Ajustes.Datos = Ajustes.leer(ctx),
    ): DocListo {
        // Built with soloNuevo false so the send list covers every line on the table.
        val todas = comanda(mesaId, soloNuevo = false)
        val envio = todas.envios.firstOrNull { it.hora == hora } ?: return DocListo(
            "Comanda", "comanda", null, aviso = "Esa comanda ya no está en la mesa.",
            envios = todas.envios,
        )
        // If the table vanished between the two reads, the full comanda result is returned as is.
        val mesa = db.mesas().mesaAhora(mesaId) ?: return todas
        // Mismo papel que en vivo, solo con los productos de ese envío; la
        // categoría se marca si la mesa tiene varias.
        val usuarios = db.usuarios().lista().associate { it.id to it.nombre }
        // The category is shown only when this send has exactly one category and the table has
        // more than one.
        val unaAhora = envio.categorias.singleOrNull()?.takeIf { todas.categorias.size > 1 }
        val pdf = Documentos.comanda(
            datos, mesa.nombre, nuevos = envio.items, enviados = emptyList(),
            meseros = usuarios, categoriaDe = { envio.categoriaDe[it.id] ?: "Otros" },
            filtro = unaAhora, reimpresion = hora,
        )
        return DocListo(
            "Comanda ${mesa.nombre} · ${Envio.horaCorta(hora)}", "comanda", pdf,
            categorias = todas.categorias, envios = todas.envios,
            hayEnviado = todas.hayEnviado,
        )
    }

    /**
     * "Preliminar" para mostrarle el total a la persona, sin cobrar ni marcar
     * nada como pagado.
     */
    suspend fun prefactura(mesaId: Long, datos: Ajustes.Datos = Ajustes.leer(ctx)): DocListo {
        val mesa = db.mesas().mesaAhora(mesaId) ?: return DocListo(
            "Preliminar", "prefactura", null, aviso = "La mesa ya no existe.",
        )
        val items = db.mesas().itemsAhora(mesaId)
        val titulo = "Preliminar ${mesa.nombre}"
        if (items.isEmpty()) return DocListo(titulo, "prefactura", null, aviso = "La cuenta está vacía.")
        val pdf = Documentos.prefactura(
            datos,
            mesa.nombre, items, Ajustes.logo(ctx), nombreImagen = Ajustes.nombreImagen(ctx),
        )
        return DocListo(titulo, "prefactura", pdf)
    }

    /** Reimpresión de una factura ya guardada. */
    suspend fun factura(facturaId: Long, datos: Ajustes.Datos = Ajustes.leer(ctx)): DocListo {
        val f = db.facturas().factura(facturaId) ?: return DocListo(
            "Factura", "factura", null, aviso = "La factura no existe.",
        )
        val titulo = "Factura ${f.codigo}"
        val lineas = db.facturas().detalle(f.id)
        val pdf = Documentos.factura(datos, f, lineas, Ajustes.logo(ctx), Ajustes.nombreImagen(ctx))
        return DocListo(titulo, "factura", pdf)
    }

    /** Marca como enviados a cocina los ítems indicados. */
    suspend fun marcarEnviados(ids: List<Long>) {
        if (ids.isNotEmpty()) db.mesas().marcarEnviados(ids)
    }

    /**
     * Cobra la cuenta (o una parte de ella): guarda la factura, descuenta lo
     * cobrado y cierra la mesa si no quedó nada. `parte` decide qué se cobra:
     * `null` cobra todo lo que tiene la mesa; una cuenta repartida cobra lo
     * que le tocó a esa persona; una selección manual cobra lo que indiquen.
     */
    suspend fun cobrar(
        mesaId: Long, propina: Long, propinaPct: Int, efectivo: Long,
        transferencia: Long, cuenta: String?, pagaCon: Long, usuario: Usuario?,
        parte: Parte? = null,
    ): Cobrado = db.withTransaction {
        // Mesa y productos se leen dentro de la transacción.
        val mesa = db.mesas().mesaAhora(mesaId) ?: error("La mesa ya no existe")
        val todos = db.mesas().itemsAhora(mesaId)
        // Charging an empty table is refused before any split is computed.
        if (todos.isEmpty()) throw IllegalArgumentException("La mesa no tiene productos")

        val grupo: List<LineaParte> = if (parte == null) {
            todos.map { LineaParte(it, it.cantidad) } // cobra todo
        } else {
            // El reparto se calcula con lo que hay ahora en la base.
            val reparto = repartoAhora(mesaId, todos)
            // An unknown account id gives an empty group, which the empty check below rejects.
            if (parte.cuentaId != null) {
                reparto.cuentas.firstOrNull { it.cuenta.id == parte.cuentaId }?.lineas
                    ?: emptyList()
            } else {
                // A manual selection is resolved against the current split, so the quantities come
                // from the current split and not from the caller's numbers.
                reparto.lineas(todos, parte.escogido)
            }
        }
        if (grupo.isEmpty()) throw IllegalArgumentException("No hay productos escogidos para cobrar")

        val subtotal = grupo.sumOf { it.subtotal }
        // The payment must match the tip plus the subtotal exactly, with no change computed here.
        // For example, subtotal 30000 and tip 3000 need cash plus transfer to sum to 33000, say
        // 20000 and 13000.
        if (efectivo + transferencia != propina + subtotal)
            throw IllegalArgumentException("El pago no cuadra con el total")

        // Both amounts above zero means "Mixto". A zero transfer, including a zero cash amount
        // with a zero transfer, counts as "Efectivo".
        val tipo = when {
            efectivo > 0 && transferencia > 0 -> "Mixto"
            transferencia > 0 -> "Transferencia"
            else -> "Efectivo"
        }
        // The invoice number is the last one plus 1. It is read inside the same transaction as the
        // insert.
        val codigo = db.facturas().ultimoNumero() + 1
        val facturaId = db.facturas().insertar(
            Factura(
                numero = codigo, mesa = mesa.nombre, subtotal = subtotal,
                propina = propina, propinaPct = propinaPct,
                efectivo = efectivo, transferencia = transferencia,
                medioPago = tipo,
                cuentaTransferencia = cuenta?.takeIf { transferencia > 0 },
                pagaCon = if (efectivo > 0) pagaCon else 0,
                usuario = usuario?.nombre ?: "",
            ))
        // El detalle guarda nombre, variante, precio y descuento de cada línea cobrada.
        db.facturas().insertarDetalle(grupo.map { l ->
            DetalleFactura(
                facturaId = facturaId, productoId = l.item.productoId, nombre = l.item.nombre,
                variante = l.item.variante, precio = l.item.precio,
                descuento = l.item.descuento, cantidad = l.cantidad,
            )
        })

        // Descuenta lo cobrado: lo que se pagó por completo se borra, el resto
        // queda con la cantidad que falta.
        for (l in grupo) {
            val it = l.item
            // A line charged in full is deleted. Otherwise it keeps the difference: 5 on the table
            // with 2 charged leaves 3.
            if (l.cantidad >= it.cantidad) db.mesas().borrar(it)
            else db.mesas().actualizar(it.copy(cantidad = it.cantidad - l.cantidad))
        }
        // The charged split account is removed before the remaining accounts are reconciled, so it
        // is not rebuilt from leftovers.
        parte?.cuentaId?.let { borrarCuenta(it) }

        // Read after the deductions above, so it reflects what is still owed.
        val conSaldo = db.mesas().cantidadItems(mesaId) > 0
        if (conSaldo) {
            // La mesa sigue con productos: las cuentas se ajustan a lo que queda.
            limpiarCuentasAhora(mesaId)
        } else {
            // No queda nada: se borran las cuentas. Una temporal desaparece; una
            // mesa fija vuelve a estar libre.
            db.cuentas().borrarItemsDeMesa(mesaId)
            db.cuentas().borrarCuentasDeMesa(mesaId)
            // A temporary account or pedido disappears once fully paid, while a fixed table only
            // loses its opening time.
            if (mesa.temporal) db.mesas().borrar(mesa)
            else db.mesas().actualizar(mesa.copy(abiertaEn = null))
        }
        Cobrado(facturaId, conSaldo)
    }

    /** El reparto de las cuentas guardadas de la mesa sobre los productos dados. */
    private suspend fun repartoAhora(mesaId: Long, items: List<ItemMesa>): Reparto =
        Reparto.calcular(items, db.cuentas().cuentasAhora(mesaId), db.cuentas().apartadosAhora(mesaId))

    /**
     * Reajusta las cuentas con lo que queda después de un cobro, sin pedir
     * nada: lo que se vendió se descuenta solo.
     */
    suspend fun limpiarCuentas(mesaId: Long) = db.withTransaction { limpiarCuentasAhora(mesaId) }

    private suspend fun limpiarCuentasAhora(mesaId: Long) {
        // The split is recomputed from the current lines, so charged quantities drop out.
        val reparto = repartoAhora(mesaId, db.mesas().itemsAhora(mesaId))
        // Cada cuenta guardada se rehace con las líneas que le tocan; la que
        // quedó sin nada se borra.
        val nuevo = reparto.cuentas.associateBy { it.cuenta.id }
        for (vieja in db.cuentas().cuentasAhora(mesaId)) {
            // The old lines are always cleared first; surviving accounts get their recomputed
            // lines reinserted.
            db.cuentas().borrarItems(vieja.id)
            val cuenta = nuevo[vieja.id]
            if (cuenta == null) db.cuentas().borrarCuenta(vieja.id)
            else db.cuentas().insertarItems(
                cuenta.lineas.map { ItemCuenta(vieja.id, it.item.id, it.cantidad) },
            )
        }
    }

    /**
     * Guarda una cuenta con lo escogido, sin cobrar ni tocar la mesa.
     * Si queda vacía no se guarda y el mensaje lo dice.
     */
    suspend fun guardarCuenta(
        mesaId: Long, nombre: String, escogido: Map<Long, Int>,
    ): String? = db.withTransaction {
        val todos = db.mesas().itemsAhora(mesaId)
        val lineas = repartoAhora(mesaId, todos).lineas(todos, escogido)
        if (lineas.isEmpty()) return@withTransaction "Escoge al menos un producto."
        val existentes = db.cuentas().cuentasAhora(mesaId)
        val usados = existentes.map { it.nombre.lowercase() }.toSet()
        // Sin nombre, toma el primer "Cuenta N" libre.
        var titulo = nombre.trim().take(40).nombrePropio()
        if (titulo.isBlank()) {
            // Numbering starts at the number of existing accounts plus 1, compared
            // case-insensitively. With "Cuenta 1" and "Cuenta 2" it tries "Cuenta 3" first.
            titulo = generateSequence(usados.size + 1) { it + 1 }
                .map { "Cuenta $it" }.first { it.lowercase() !in usados }
        }
        val id = db.cuentas().insertar(CuentaPendiente(mesaId = mesaId, nombre = titulo))
        db.cuentas().insertarItems(lineas.map { ItemCuenta(id, it.item.id, it.cantidad) })
        null
    }

    /** Renombra una cuenta guardada. Ignora el vacío. */
    suspend fun renombrarCuenta(cuentaId: Long, nombre: String) {
        if (nombre.isBlank()) return
        // Same 40-character limit as when the account was saved.
        db.cuentas().renombrar(cuentaId, nombre.trim().take(40).nombrePropio())
    }

    /** Disuelve una cuenta: sus productos vuelven a la lista pendiente. */
    suspend fun eliminarCuenta(cuentaId: Long) = db.withTransaction { borrarCuenta(cuentaId) }

    private suspend fun borrarCuenta(cuentaId: Long) {
        db.cuentas().borrarItems(cuentaId)
        db.cuentas().borrarCuenta(cuentaId)
    }

    /**
     * Cuenta parcial para imprimir: solo lo escogido, hasta la cantidad que
     * tiene la mesa.
     */
    suspend fun parcial(
        mesaId: Long, escogido: Map<Long, Int>, nombre: String?,
        datos: Ajustes.Datos = Ajustes.leer(ctx),
    ): DocListo {
        val mesa = db.mesas().mesaAhora(mesaId) ?: return DocListo(
            "Preliminar", "prefactura", null, aviso = "La mesa ya no existe.",
        )
        val items = db.mesas().itemsAhora(mesaId).mapNotNull { línea ->
            val tomada = minOf(escogido[línea.id] ?: 0, línea.cantidad)
            if (tomada > 0) línea.copy(cantidad = tomada) else null
        }
        val titulo = "Preliminar ${nombre ?: "parcial"} · ${mesa.nombre}"
        if (items.isEmpty()) return DocListo(titulo, "prefactura", null, aviso = "No hay productos escogidos.")
        val pdf = Documentos.prefactura(
            datos,
            mesa.nombre, items, Ajustes.logo(ctx), nombreImagen = Ajustes.nombreImagen(ctx),
            etiqueta = nombre?.let { "CUENTA DE ${it.uppercase()}" } ?: "CUENTA PARCIAL",
        )
        return DocListo(titulo, "prefactura", pdf)
    }

    /** Anula una factura: queda para saber, pero deja de contar. */
    suspend fun anular(facturaId: Long, motivo: String?) {
        val f = db.facturas().factura(facturaId) ?: return
        db.facturas().actualizar(f.copy(anulada = true, motivoAnulacion = motivo?.trim()?.takeIf { it.isNotBlank() }))
    }

    /**
     * true si la mesa de la factura existe y todavía tiene productos. Un pedido
     * nunca cuenta como ocupado.
     */
    suspend fun mesaOcupadaParaReabrir(facturaId: Long): Boolean {
        val f = db.facturas().factura(facturaId) ?: return false
        // Pedidos are never asked about, since reopening one always creates a new pedido.
        if (esPedido(f.mesa)) return false
        // The lookup is by name, so a table renamed after the charge counts as not existing.
        val mesa = db.mesas().porNombre(f.mesa) ?: return false
        return db.mesas().cantidadItems(mesa.id) > 0
    }

    /**
     * Reabre una factura cobrada: los productos vuelven a una mesa, marcados
     * como ya enviados a cocina, y la factura queda anulada. Devuelve el id de
     * la mesa donde quedaron.
     *
     * Según la mesa del cobro:
     * - no existe: se abre una cuenta temporal con su nombre.
     * - libre: se reabren los productos en esa misma mesa.
     * - ocupada: [unir] decide — true los une a la otra cuenta, false abre una
     *   temporal ("Reapertura <código>") para no mezclar. null = todavía no se
     *   sabe: lanza IllegalStateException para que la pantalla pregunte.
     *
     * Un "Pedido" no toca mesa ni pide pregunta: su reapertura crea siempre un
     * "Pedido N" nuevo.
     */
    suspend fun reabrir(facturaId: Long, motivo: String?, unir: Boolean?, usuario: Usuario? = null): Long =
        db.withTransaction {
            val f = db.facturas().factura(facturaId) ?: error("La factura ya no existe")
            // An invoice can be reopened only once, because reopening marks it as void.
            if (f.anulada) throw IllegalArgumentException("Esta factura ya está anulada")

            val existente = db.mesas().porNombre(f.mesa)
            val ocupada = existente != null && db.mesas().cantidadItems(existente.id) > 0
            val mesa: Mesa = when {
                esPedido(f.mesa) -> {
                    // Número fresco siempre: nunca se revive el anterior.
                    val nombre = siguientePedido()
                    val id = db.mesas().insertar(
                        Mesa(nombre = nombre, temporal = true, pedido = true),
                    )
                    // The row was just inserted in this transaction.
                    db.mesas().mesaAhora(id)!!
                }
                // The destination is computed from the same inputs in both branches. PREGUNTAR
                // falls through to the exception, which rolls back the transaction before anything
                // is written.
                destinoReapertura(existente != null, ocupada, unir) == Destino.MESA -> existente!!
                destinoReapertura(existente != null, ocupada, unir) == Destino.NUEVA_CUENTA -> {
                    // Sin mesa con ese nombre, la cuenta nueva lo toma; si la
                    // mesa está ocupada, se llama "Reapertura <código>".
                    val nombre = if (existente != null) "Reapertura ${f.codigo}" else f.mesa
                    val id = db.mesas().insertar(Mesa(nombre = nombre, temporal = true))
                    db.mesas().mesaAhora(id)!!
                }
                else -> throw IllegalStateException("La mesa ya tiene una cuenta abierta: elige unir o crear una temporal")
            }

            val ahora = System.currentTimeMillis()
            if (mesa.abiertaEn == null) db.mesas().actualizar(mesa.copy(abiertaEn = ahora))

            // Los productos vuelven como ya enviados a cocina.
            for (l in db.facturas().detalle(f.id)) {
                // Kitchen routing uses the same default as agregar: no product or category means
                // it goes to the kitchen.
                val enCocina = l.productoId
                    ?.let { db.catalogo().producto(it)?.categoriaId }
                    ?.let { db.catalogo().categoria(it)?.vaACocina } ?: true
                // Lines come back already marked as sent, so they do not appear as new on the next
                // comanda.
                db.mesas().insertar(
                    ItemMesa(
                        mesaId = mesa.id, productoId = l.productoId, nombre = l.nombre,
                        variante = l.variante, precio = l.precio,
                        descuento = l.descuento, cantidad = l.cantidad,
                        vaACocina = enCocina, enviadoCocina = true, enviadoEn = ahora,
                    ),
                )
            }
            val razon = motivo?.trim()?.takeIf { it.isNotBlank() }
                ?: "Factura reabierta: productos cargados a la mesa"
            // Marked as reopened as well as void, so it can be told apart from a plain
            // cancellation.
            db.facturas().actualizar(f.copy(anulada = true, motivoAnulacion = razon, reabierta = true))
            // The detail is read again only for the log line, which sums all the returned
            // quantities.
            db.facturas().detalle(f.id).let { lineas ->
                anotar(
                    usuario, mesa, Bitacora.REABRIO, null,
                    "${f.codigo} → ${mesa.nombre}: " +
                        lineas.joinToString(", ") { "${it.cantidad} ${it.nombre}" },
                    lineas.sumOf { it.cantidad },
                )
            }
            mesa.id
        }

    companion object {
        private val fondo = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /** Una cuenta "Pedido N" (para llevar) sin mesa de verdad. */
        fun esPedido(nombre: String): Boolean = nombre.matches(Regex("Pedido \\d+"))

        /**
         * Dónde quedan los productos al deshacer un cobro. Una mesa libre o una
         * que no existe resuelven solas; de ocupada, [unir] (la elección de la
         * pantalla) decide.
         */
        fun destinoReapertura(mesaExiste: Boolean, ocupada: Boolean, unir: Boolean?): Destino =
            when {
                // A table that does not exist never triggers the question.
                !mesaExiste -> Destino.NUEVA_CUENTA
                !ocupada -> Destino.MESA
                unir == true -> Destino.MESA
                unir == false -> Destino.NUEVA_CUENTA
                else -> Destino.PREGUNTAR
            }
    }

    /** Destino de una reapertura, resuelto solo o pendiente de la pregunta. */
    enum class Destino { MESA, NUEVA_CUENTA, PREGUNTAR }
}
