package com.torteza.app.impresion

import android.graphics.Bitmap
import com.torteza.app.Ajustes
import com.torteza.app.datos.DetalleFactura
import com.torteza.app.datos.Factura
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Pendiente
import com.torteza.app.datos.Vendido
import com.torteza.app.datos.VendidoCategoria
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Armado de los documentos de impresión de Mi Comanda: reciben los datos ya
 * cargados y devuelven los bytes del ticket.
 *
 *   comanda    : comanda de mesa, con categoría por fila y nota.
 *   prefactura : cuenta de la mesa pendiente de pago.
 *   factura    : comprobante de venta.
 *   cierre     : reporte de cierre del día.
 *   porUsuario : cuadre del día por usuario.
 */
object Documentos {

    /**
     * Formats with Colombian thousands separators, e.g. 1234567 -> "1.234.567".
     */
    private fun miles(v: Long): String = NumberFormat.getIntegerInstance(Locale("es", "CO")).format(v)
    private fun fecha(ms: Long): String =
        SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.US).format(Date(ms))
    private fun hora(ms: Long): String =
        SimpleDateFormat("h:mm a", Locale.US).format(Date(ms))

    /** Línea agrupada para la prefactura y la factura. */
    data class Linea(val nombre: String, val cantidad: Int, val unitario: Long) {
        // Quantity times unit price, e.g. 3 x 4.500 = 13.500. The multiplication is done in Long.
        val total: Long get() = unitario * cantidad
    }

    /** Agrupa pedidos de la mesa por (nombre, variante, precio unitario). */
    fun lineasDe(items: List<ItemMesa>): List<Linea> =
        items.groupBy { Triple(it.nombre, it.variante, it.unitario) }
            .map { (k, v) ->
                Linea((if (k.second == null) k.first else "${k.first} (${k.second})"),
                    v.sumOf { it.cantidad }, k.third)
            }

    /** Agrupa los ítems de una factura por su precio unitario efectivo. */
    fun lineasDeDetalle(detalle: List<DetalleFactura>): List<Linea> =
        detalle.groupBy { Triple(it.nombre, it.variante, it.precio - it.descuento) }
            .map { (k, v) ->
                Linea((if (k.second == null) k.first else "${k.first} (${k.second})"),
                    v.sumOf { it.cantidad }, k.third)
            }

    // ===== Bloques compartidos =====

    /** Encabezado del negocio: logo en imagen, luego el nombre en grande y
     *  los datos centrados (dirección, NIT y teléfono si los hay). */
    private fun encabezado(ticket: Ticket, a: Ajustes.Datos, logo: Bitmap?, nombreImagen: Bitmap? = null) {
        ticket.linea()
        if (logo != null) {
            ticket.imagen(logo)
            ticket.linea()
            // Aire para que el nombre no quede pegado a la imagen del logo.
            ticket.avance(24)
        }
        // El nombre del negocio va en grande y centrado. Si viene ya como
        // imagen (texto renderizado), se imprime como imagen.
        if (nombreImagen != null) {
            // Full paper width, with a height cap of 400 dots.
            ticket.imagen(nombreImagen, anchoMax = 1.0f, altoMax = 400)
        } else {
            // With no business name set, a default name is printed so the header is never empty.
            val nombre = a.negocio.ifBlank { "Mi Comanda" }.uppercase()
            ticket.centrado(nombre, grande = true, fuerte = true)
        }
        ticket.centrado(a.direccion)
        if (a.nit.isNotBlank()) ticket.centrado("NIT ${a.nit}")
        if (a.telefono.isNotBlank()) ticket.centrado("Tel. ${a.telefono}")
    }

    /** Nombre que ve el cliente en el ticket, si se configuró. */
    private fun alias(ticket: Ticket, a: Ajustes.Datos) {
        if (a.alias.isNotBlank()) ticket.centrado(a.alias)
    }

    /** Nombre de la mesa en grande. */
    private fun mesa(ticket: Ticket, nombre: String) {
        ticket.alinear(Ticket.Alinear.CENTRO)
        ticket.alto(true)
        // The table name is wrapped to the ticket width so a long name does not overflow in tall
        // print.
        Ticket.partir(nombre, ticket.columnas).forEach { ticket.linea(it) }
        ticket.alto(false)
        // Restores left alignment and normal height so the following blocks are not affected.
        ticket.alinear(Ticket.Alinear.IZQUIERDA)
    }

    /** Tabla de productos: encabezado en negrita ("CT PRODUCTO" / "VALOR") y
     *  una fila por producto, con aire ENTRE productos (no al final). */
    private fun productos(ticket: Ticket, lineas: List<Linea>) {
        ticket.negrita(true)
        ticket.fila("CT PRODUCTO", "VALOR")
        ticket.negrita(false)
        ticket.separador()
        lineas.forEachIndexed { i, l ->
            if (i > 0) ticket.aire()
            ticket.producto(l.cantidad, l.nombre, miles(l.total),
                if (l.cantidad > 1) "${l.cantidad} x ${miles(l.unitario)}" else null)
        }
        ticket.separador()
    }

    // ===== Comanda de mesa =====

    /** Clave de orden: cocina primero, luego bebidas, luego el resto. */
    fun ordenCategoria(nombre: String): Pair<Int, String> {
        val n = nombre.lowercase()
        val g = when {
            n.contains("cocina") -> 0
            n.contains("bebida") -> 1
            else -> 2
        }
        return g to n
    }

    /**
     * Comanda de un pedido: los platos separados en lo nuevo y lo que ya se
     * había enviado, agrupados por categoría, y el total de platos al final.
     */
    fun comanda(
        a: Ajustes.Datos,
        mesa: String,
        nuevos: List<ItemMesa>,
        enviados: List<ItemMesa>,
        /** usuarioId → nombre del mesero. */
        meseros: Map<Long, String>,
        ahora: Long = System.currentTimeMillis(),
        /** nombre de categoría por producto (para ordenar por categoría). */
        categoriaDe: (ItemMesa) -> String = { "" },
        /** Filtro que se muestra en el encabezado; null si no hay. */
        filtro: String? = null,
        /** Momento en que se ENVIÓ a cocina cuando se está reimprimiendo (no
         *  el momento de la reimpresión). Null = comanda recién enviada. */
        reimpresion: Long? = null,
    ): ByteArray {
        val todos = nuevos + enviados
        // Waiters with no name in the map or a blank name are dropped before counting, so an
        // unknown user never forces per-dish waiter lines on its own.
        val nombresMeseros = todos.map { meseros[it.usuarioId].orEmpty() }
            .filter { it.isNotBlank() }.distinct()
        val varios = nombresMeseros.size > 1
        // Counts distinct category names over new and sent items together, so category headers
        // appear in both sections or in neither, even if one section has a single category.
        val varias = todos.map { categoriaDe(it) }.distinct().size > 1

        val t = Ticket(a.columnas, a.tildesTicket)

        // --- Encabezado ---
        // "COMANDA" en grande y el nombre de la mesa también en grande.
        t.linea()
        t.centrado("COMANDA", grande = true, fuerte = true)
        t.centrado(mesa.uppercase(), grande = true, fuerte = true)
        // Filtro y aviso de reimpresión.
        if (filtro != null) t.centrado("-- ${filtro.uppercase()} --", grande = true)
        if (reimpresion != null) {
            t.centrado("** REIMPRESIÓN **", grande = true)
            t.centrado("Enviada: ${fecha(reimpresion)}")
        }
        // Con un solo mesero va en el encabezado; con varios, en cada plato.
        if (nombresMeseros.size == 1) t.centrado("Mesero: ${nombresMeseros.first()}")
        // Con reimpresión la fecha que cuenta es la del envío, ya impresa arriba.
        if (reimpresion == null) t.centrado("Fecha: ${fecha(ahora)}")
        alias(t, a)
        t.linea()
        t.negrita(true)
        t.linea("Ud Producto")
        t.negrita(false)

        listOf("NUEVO" to nuevos, "YA ENVIADO" to enviados).forEach { (etiqueta, lista) ->
            if (lista.isEmpty()) return@forEach
            t.linea()
            t.centrado("-- $etiqueta --", grande = true, fuerte = true)
            // Un poco de aire antes de los platos.
            t.avance(16)
            lista.groupBy { categoriaDe(it) }
                .toList().sortedBy { ordenCategoria(it.first).let { c -> "${c.first}${c.second}" } }
                .forEach { (cat, platos) ->
                // Encabezado de categoría si hay más de una; si no, se omite.
                if (varias) { t.centrado("== ${cat.uppercase()} ==", grande = true); t.avance(8) }
                platos.forEachIndexed { i, it ->
                    if (i > 0) t.linea("-".repeat(a.columnas))
                    // With several waiters each dish carries its own; with one waiter it is
                    // already in the header, so null is passed here.
                    platoDeComanda(t, a, it, if (varios) meseros[it.usuarioId] else null)
                }
                t.avance(12) // aire entre categorías
            }
        }

        // --- Pie: total de platos ---
        t.separador()
        t.centrado("${todos.sumOf { it.cantidad }} platos en total")
        return t.fin()
    }

    /**
     * Un plato de la comanda: cantidad a la izquierda y el nombre en grande,
     * con la hora debajo y la nota.
     */
    private fun platoDeComanda(t: Ticket, a: Ajustes.Datos, item: ItemMesa, mesero: String?) {
        // Nombre largo: se parte para quedar bajo la columna del nombre, no
        // volver a la izquierda y chocar con la cantidad.
        val cant = item.cantidad.toString().padEnd(3)
        // The name column is half the paper width because the dish is printed in double size.
        // Example: 32 columns and quantity "2  " gives 32 / 2 - 3 = 13 characters per line. Never
        // below 6, so very narrow paper still fits a few letters.
        val anchoNombre = (a.columnas / 2 - cant.length).coerceAtLeast(6)
        val lineas = Ticket.partir(item.nombre + if (item.variante == null) "" else " (${item.variante})", anchoNombre)

        t.negrita(true).doble(true)
        t.linea(cant + lineas[0])
        // Continuation lines are indented by the quantity's width so the name stays in its own
        // column.
        lineas.drop(1).forEach { t.linea(" ".repeat(cant.length) + it) }
        t.doble(false).negrita(false)

        // La hora y, en la misma línea, quién lo tomó. Si no cabe, el mesero
        // baja a otra línea con indentación.
        val cabecera = "    Hora: ${hora(item.creado)}"
        if (!mesero.isNullOrBlank()) {
            // The 3 counts the " - " separator placed between the time and the waiter.
            if (cabecera.length + 3 + mesero.length <= a.columnas) {
                t.linea("$cabecera - $mesero")
            } else {
                t.linea(cabecera)
                Ticket.partir("Mesero: $mesero", a.columnas - 4).forEach { t.linea("    $it") }
            }
        } else t.linea(cabecera)
        item.nota?.takeIf { it.isNotBlank() }?.let { nota ->
            t.negrita(true)
            // The note is indented 3 spaces, so it is wrapped to columns - 3 to fit the paper
            // width.
            Ticket.partir("* $nota", a.columnas - 3).forEach { t.linea("   $it") }
            t.negrita(false)
        }
    }

    // ===== Prefactura (cuenta de mesa) =====

    /**
     * Prefactura: la cuenta de la mesa con la propina sugerida calculada sobre
     * el subtotal, sellada como pendiente de pago.
     */
    fun prefactura(
        a: Ajustes.Datos,
        mesa: String,
        items: List<ItemMesa>,
        logo: Bitmap? = null,
        ahora: Long = System.currentTimeMillis(),
        /** Nombre del negocio ya renderizado como imagen. */
        nombreImagen: Bitmap? = null,
        /** Etiqueta opcional bajo la mesa. Null = sin etiqueta. */
        etiqueta: String? = null,
    ): ByteArray {
        val subtotal = items.sumOf { it.subtotal }
        // The suggested tip is computed on the subtotal only, and the total is subtotal plus tip.
        val propina = a.propinaSugerida(subtotal)
        val total = subtotal + propina

        val t = Ticket(a.columnas, a.tildesTicket)
        encabezado(t, a, logo, nombreImagen)
        t.centrado("Fecha: ${fecha(ahora)}")
        alias(t, a)
        t.linea()
        mesa(t, mesa)
        if (etiqueta != null) t.centrado(etiqueta, grande = true)
        t.linea()
        productos(t, lineasDe(items))
        val resumen = mutableListOf<Pair<String, String>>()
        resumen += "Subtotal:" to miles(subtotal)
        // A zero tip leaves out the tip line entirely rather than printing a zero.
        if (propina > 0) resumen += "Propina ${a.propinaPct}%:" to miles(propina)
        t.resumen(resumen)
        t.separador()
        t.total("TOTAL: ${miles(total)}")
        t.linea()
        t.sello("PENDIENTE DE PAGO")
        return t.fin()
    }

    // ===== Factura =====

    /** Comprobante de venta. Si la factura está anulada lo marca como tal. */
    fun factura(
        a: Ajustes.Datos,
        f: Factura,
        detalle: List<DetalleFactura>,
        logo: Bitmap? = null,
        /** Nombre del negocio ya renderizado como imagen. */
        nombreImagen: Bitmap? = null,
    ): ByteArray {
        val t = Ticket(a.columnas, a.tildesTicket)
        // The void notice goes above the header so it is the first thing read on the ticket.
        if (f.anulada) {
            t.linea()
            t.centrado("*** FACTURA ANULADA ***", grande = true)
        }
        // Encabezado, fecha y número de factura con etiqueta.
        encabezado(t, a, logo, nombreImagen)
        t.centrado("Fecha: ${fecha(f.fecha)}")
        alias(t, a)
        t.linea()
        mesa(t, f.mesa)
        t.alinear(Ticket.Alinear.CENTRO).alto(true)
            .linea("Factura: ${f.codigo}").alto(false).alinear(Ticket.Alinear.IZQUIERDA)
        t.linea()
        productos(t, lineasDeDetalle(detalle))

        val resumen = mutableListOf<Pair<String, String>>()
        resumen += "Subtotal:" to miles(f.subtotal)
        if (f.propina > 0) resumen += "Propina ${f.propinaPct}%:" to miles(f.propina)
        t.resumen(resumen)
        t.separador()
        t.total("TOTAL: ${miles(f.total)}")
        t.separador()
        // Pago combinado: se desglosa el efectivo y la transferencia. Si se
        // pagó por transferencia, se indica la cuenta destino más abajo.
        if (f.efectivo > 0 && f.transferencia > 0) {
            t.resumen(listOf("Efectivo:" to miles(f.efectivo),
                "Transferencia:" to miles(f.transferencia)))
        } else {
            t.centrado("Pago: ${f.medioPago}", grande = true)
        }
        // The destination account is only printed if some amount was actually paid by transfer.
        f.cuentaTransferencia?.takeIf { it.isNotBlank() && f.transferencia > 0 }?.let { t.centrado(it) }
        // Paga-con y vueltas: solo si hubo pago en efectivo.
        if (f.pagaCon > 0 && f.efectivo > 0) t.resumen(listOf(
            "Paga con:" to miles(f.pagaCon),
            "Vueltas:" to miles((f.pagaCon - f.efectivo).coerceAtLeast(0))))
        // A voided invoice does not get the "PAGADO" stamp.
        if (!f.anulada) {
            t.linea()
            t.sello("PAGADO")
        }
        return t.fin()
    }

    // ===== Reporte de cierre =====

    /** Reporte de cierre del día, con secciones delimitadas y resumen. Si se
     *  pasan las cuentas pendientes, se agrega la sección "POR COBRAR". */
    fun cierre(
        a: Ajustes.Datos,
        dia: String,
        facturas: List<Factura>,
        vendidos: List<Vendido>,
        porCategoria: List<VendidoCategoria>,
        pendientes: List<Pendiente>?,
        logo: Bitmap? = null,
        /** Nombre del negocio ya renderizado como imagen. */
        nombreImagen: Bitmap? = null,
        ahora: Long = System.currentTimeMillis(),
    ): ByteArray {
        // Voided invoices are excluded from every total in the report, and the rest are listed by
        // invoice number.
        val vigentes = facturas.filter { !it.anulada }.sortedBy { it.numero }
        val t = Ticket(a.columnas, a.tildesTicket)

        encabezado(t, a, logo, nombreImagen)
        t.linea()
        t.centrado("REPORTE DEL DÍA", grande = true)
        t.centrado(dia)
        t.separador()

        // --- Facturas ---
        seccion(t, "FACTURAS")
        if (vigentes.isEmpty()) {
            t.centrado("Sin facturas")
        } else {
            t.negrita(true)
            t.fila("Fact. Mesa", "Total")
            t.negrita(false)
            vigentes.forEachIndexed { i, f ->
                if (i > 0) t.aire()
                t.fila("${f.codigo} ${f.mesa}", miles(f.total))
            }
        }
        t.separador()
        filaNegrita(t, "Facturas:", vigentes.size.toString())
        filaNegrita(t, "Efectivo:", "$ ${miles(vigentes.sumOf { it.efectivo })}")
        filaNegrita(t, "Transferencia:", "$ ${miles(vigentes.sumOf { it.transferencia })}")
        // Desglose por cuenta de las transferencias con cuenta registrada.
        vigentes.filter { it.transferencia > 0 && !it.cuentaTransferencia.isNullOrBlank() }
            .groupBy { it.cuentaTransferencia!! }
            .forEach { (cuenta, delGrupo) ->
                t.fila("- $cuenta", "$ ${miles(delGrupo.sumOf { it.transferencia })}")
            }
        filaNegrita(t, "Propinas:", "$ ${miles(vigentes.sumOf { it.propina })}")
        filaNegrita(t, "TOTAL VENTAS:", "$ ${miles(vigentes.sumOf { it.total })}")

        // --- Productos vendidos ---
        t.separador()
        seccion(t, "PRODUCTOS")
        if (vendidos.isEmpty()) {
            t.centrado("Sin productos vendidos")
        } else {
            t.negrita(true)
            t.fila("Ud Producto", "Total")
            t.negrita(false)
            vendidos.forEachIndexed { i, v ->
                if (i > 0) t.aire()
                t.producto(v.cantidad, v.nombre + (if (v.variante == null) "" else " (${v.variante})"), miles(v.total))
            }
            t.separador()
            filaNegrita(t, "Total Uds:", vendidos.sumOf { it.cantidad }.toString())
            filaNegrita(t, "TOTAL:", "$ ${miles(vendidos.sumOf { it.total })}")
        }

        // --- Todos los productos, agrupados por categoría ---
        if (porCategoria.isNotEmpty()) {
            t.separador()
            seccion(t, "POR CATEGORÍA")
            porCategoria.groupBy { it.categoria }.forEach { (cat, productos) ->
                t.linea()
                t.negrita(true); t.linea(cat.uppercase()); t.negrita(false)
                productos.forEachIndexed { i, v ->
                    if (i > 0) t.aire()
                    t.producto(v.cantidad, v.nombre + (if (v.variante == null) "" else " (${v.variante})"), miles(v.total))
                }
                t.separador()
                filaNegrita(t, "Total Uds:", productos.sumOf { it.cantidad }.toString())
                filaNegrita(t, "SUBTOTAL:", "$ ${miles(productos.sumOf { it.total })}")
            }
        }

        // --- Cuentas por cobrar (opcional) ---
        if (pendientes != null) {
            t.separador()
            seccion(t, "POR COBRAR")
            // An empty list still prints the section with a total of 0; null leaves the section
            // out entirely.
            if (pendientes.isEmpty()) t.centrado("Sin cuentas pendientes")
            pendientes.forEach { p -> t.fila(p.nombre, miles(p.total)) }
            t.separador()
            filaNegrita(t, "TOTAL PENDIENTE:", "$ ${miles(pendientes.sumOf { it.total })}")
        }

        t.separador()
        t.centrado("Impreso: ${fecha(ahora)}")
        return t.fin()
    }

    // ===== Cuadre por usuario =====

    /**
     * Cuadre por usuario: por cada usuario, sus facturas (una por fila) y su
     * resumen de cobro.
     */
    fun porUsuario(
        a: Ajustes.Datos,
        dia: String,
        facturas: List<Factura>,
        logo: Bitmap? = null,
        nombreImagen: Bitmap? = null,
        ahora: Long = System.currentTimeMillis(),
    ): ByteArray {
        val t = Ticket(a.columnas, a.tildesTicket)
        encabezado(t, a, logo, nombreImagen)
        t.linea()
        t.centrado("CUADRE POR USUARIO", grande = true)
        t.centrado(dia)

        val porUsuario = facturas.filter { !it.anulada }
            .groupBy { it.usuario }.toSortedMap()
        if (porUsuario.isEmpty()) { t.separador(); t.centrado("Sin facturas") }

        porUsuario.forEach { (usuario, facs) ->
            t.separador()
            seccion(t, usuario.uppercase())
            facs.sortedBy { it.numero }.forEachIndexed { i, f ->
                if (i > 0) t.aire()
                t.fila("${f.codigo} ${f.mesa}", miles(f.total))
            }
            t.separador()
            filaNegrita(t, "Facturas:", facs.size.toString())
            filaNegrita(t, "Efectivo:", "$ ${miles(facs.sumOf { it.efectivo })}")
            filaNegrita(t, "Transferencia:", "$ ${miles(facs.sumOf { it.transferencia })}")
            // Same per-account transfer breakdown as in the closing report, limited to this user's
            // invoices.
            facs.filter { it.transferencia > 0 && !it.cuentaTransferencia.isNullOrBlank() }
                .groupBy { it.cuentaTransferencia!! }
                .forEach { (cuenta, delGrupo) ->
                    t.fila("- $cuenta", "$ ${miles(delGrupo.sumOf { it.transferencia })}")
                }
            filaNegrita(t, "Propinas:", "$ ${miles(facs.sumOf { it.propina })}")
            filaNegrita(t, "TOTAL:", "$ ${miles(facs.sumOf { it.total })}")
        }

        t.separador()
        t.centrado("Impreso: ${fecha(ahora)}")
        return t.fin()
    }

    private fun filaNegrita(t: Ticket, etiqueta: String, valor: String) {
        t.negrita(true); t.fila(etiqueta, valor); t.negrita(false)
    }

    private fun seccion(t: Ticket, titulo: String) {
        t.linea()
        t.centrado("** $titulo **", grande = true)
    }
}
