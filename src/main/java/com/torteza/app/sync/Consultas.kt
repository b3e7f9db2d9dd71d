/*
 * Converts invoices, invoice line items and the closing summary to and from org.json objects and
 * JSON text, in both directions. The single-record functions factura and detalle are the building
 * blocks: cierreAJson and facturaConDetalleAJson call them and wrap the results in a top-level
 * object, and the matching readers parse the text and call them back. The readers look for the
 * same key names the writers use, so a key renamed on one side must be renamed on the other.
 * Nullable fields are written as JSONObject.NULL, and the readers turn that back into null.
 */
package com.torteza.app.sync

import com.torteza.app.datos.DetalleFactura
import com.torteza.app.datos.Factura
import com.torteza.app.datos.Pendiente
import com.torteza.app.datos.Vendido
import com.torteza.app.datos.VendidoCategoria
import org.json.JSONArray
import org.json.JSONObject

/**
 * Codifica y decodifica, a JSON, las consultas: facturas, el detalle de una
 * factura y el cierre.
 */
object Consultas {

    /**
     * isNull is true both for a key holding JSONObject.NULL and for a missing key, so either case
     * reads as null instead of throwing.
     */
    private fun JSONObject.textoONulo(k: String): String? =
        if (isNull(k)) null else getString(k)

    /**
     * A missing or non-array key yields an empty list, so optional sections never throw. Each
     * element must be an object, or getJSONObject throws JSONException.
     */
    private fun JSONObject.lista(k: String): List<JSONObject> {
        val a = optJSONArray(k) ?: return emptyList()
        return (0 until a.length()).map { a.getJSONObject(it) }
    }

    /**
     * Keeps list order: element i of l becomes index i of the array.
     */
    private fun <T> arr(l: List<T>, f: (T) -> JSONObject): JSONArray {
        val a = JSONArray()
        l.forEach { a.put(f(it)) }
        return a
    }

    // ─── Factura y detalle, por separado ───

    fun factura(f: Factura): JSONObject = JSONObject()
        .put("id", f.id).put("numero", f.numero).put("mesa", f.mesa)
        .put("subtotal", f.subtotal).put("propina", f.propina)
        .put("propinaPct", f.propinaPct)
        .put("efectivo", f.efectivo).put("transferencia", f.transferencia)
        .put("medioPago", f.medioPago)
        .put("cuentaTransferencia", f.cuentaTransferencia ?: JSONObject.NULL)
        .put("pagaCon", f.pagaCon).put("usuario", f.usuario).put("fecha", f.fecha)
        .put("anulada", f.anulada)
        .put("motivoAnulacion", f.motivoAnulacion ?: JSONObject.NULL)
        .put("reabierta", f.reabierta)

    /**
     * Every non-nullable field is required, and a missing or mistyped key throws JSONException.
     * Only cuentaTransferencia and motivoAnulacion may be absent or null.
     */
    fun factura(o: JSONObject): Factura = Factura(
        id = o.getLong("id"),
        numero = o.getLong("numero"),
        mesa = o.getString("mesa"),
        subtotal = o.getLong("subtotal"),
        propina = o.getLong("propina"),
        propinaPct = o.getInt("propinaPct"),
        efectivo = o.getLong("efectivo"),
        transferencia = o.getLong("transferencia"),
        medioPago = o.getString("medioPago"),
        cuentaTransferencia = o.textoONulo("cuentaTransferencia"),
        pagaCon = o.getLong("pagaCon"),
        usuario = o.getString("usuario"),
        fecha = o.getLong("fecha"),
        anulada = o.getBoolean("anulada"),
        motivoAnulacion = o.textoONulo("motivoAnulacion"),
        reabierta = o.getBoolean("reabierta"),
    )

    /**
     * Null values are stored as JSONObject.NULL rather than Kotlin null, because org.json's put
     * with a null value removes the key instead of writing it.
     */
    fun detalle(d: DetalleFactura): JSONObject = JSONObject()
        .put("id", d.id).put("facturaId", d.facturaId)
        .put("productoId", d.productoId ?: JSONObject.NULL)
        .put("nombre", d.nombre)
        .put("variante", d.variante ?: JSONObject.NULL)
        .put("precio", d.precio).put("descuento", d.descuento)
        .put("cantidad", d.cantidad)

    /**
     * productoId needs its own isNull check because getLong cannot return null. An absent key also
     * becomes null here.
     */
    fun detalle(o: JSONObject): DetalleFactura = DetalleFactura(
        id = o.getLong("id"),
        facturaId = o.getLong("facturaId"),
        productoId = if (o.isNull("productoId")) null else o.getLong("productoId"),
        nombre = o.getString("nombre"),
        variante = o.textoONulo("variante"),
        precio = o.getLong("precio"),
        descuento = o.getLong("descuento"),
        cantidad = o.getInt("cantidad"),
    )

    // ─── El cierre ───

    data class Cierre(
        val facturas: List<Factura>,
        val vendidos: List<Vendido>,
        val porCategoria: List<VendidoCategoria>,
        val pendientes: List<Pendiente>,
    )

    /**
     * Each sold item becomes an object with nombre, variante, cantidad and total. A null variante
     * is written as JSON null so that textoONulo reads it back as null.
     */
    fun cierreAJson(c: Cierre): String {
        val vendidos = JSONArray()
        c.vendidos.forEach { v ->
            vendidos.put(
                JSONObject()
                    .put("nombre", v.nombre)
                    .put("variante", v.variante ?: JSONObject.NULL)
                    .put("cantidad", v.cantidad)
                    .put("total", v.total)
            )
        }
        // Same shape as vendidos plus a categoria key, which cierreDeJson reads as required.
        val porCategoria = JSONArray()
        c.porCategoria.forEach { v ->
            porCategoria.put(
                JSONObject()
                    .put("categoria", v.categoria)
                    .put("nombre", v.nombre)
                    .put("variante", v.variante ?: JSONObject.NULL)
                    .put("cantidad", v.cantidad)
                    .put("total", v.total)
            )
        }
        // Pending entries carry only nombre and total.
        val pendientes = JSONArray()
        c.pendientes.forEach { p ->
            pendientes.put(
                JSONObject().put("nombre", p.nombre).put("total", p.total)
            )
        }
        // The four top-level keys must match those read in cierreDeJson. An empty list is written
        // as an empty array [].
        return JSONObject()
            .put("facturas", arr(c.facturas) { factura(it) })
            .put("vendidos", vendidos)
            .put("porCategoria", porCategoria)
            .put("pendientes", pendientes)
            .toString()
    }

    /**
     * Invalid JSON text throws in the JSONObject constructor. Any of the four sections may be
     * missing, so "{}" yields a Cierre whose four lists are all empty.
     */
    fun cierreDeJson(texto: String): Cierre {
        val o = JSONObject(texto)
        val facturas = o.lista("facturas").map { factura(it) }
        val vendidos = o.lista("vendidos").map {
            Vendido(
                nombre = it.getString("nombre"),
                variante = it.textoONulo("variante"),
                cantidad = it.getInt("cantidad"),
                total = it.getLong("total"),
            )
        }
        val porCategoria = o.lista("porCategoria").map {
            VendidoCategoria(
                categoria = it.getString("categoria"),
                nombre = it.getString("nombre"),
                variante = it.textoONulo("variante"),
                cantidad = it.getInt("cantidad"),
                total = it.getLong("total"),
            )
        }
        val pendientes = o.lista("pendientes").map {
            Pendiente(nombre = it.getString("nombre"), total = it.getLong("total"))
        }
        return Cierre(facturas, vendidos, porCategoria, pendientes)
    }

    // ─── Una factura con su detalle ───

    fun facturaConDetalleAJson(f: Factura, d: List<DetalleFactura>): String {
        // Produces text such as {"factura":{...},"detalle":[...]}. An empty d gives "detalle":[].
        return JSONObject()
            .put("factura", factura(f))
            .put("detalle", arr(d) { detalle(it) })
            .toString()
    }

    fun facturaConDetalleDeJson(texto: String): Pair<Factura, List<DetalleFactura>> {
        val o = JSONObject(texto)
        // "factura" is required, since getJSONObject throws if it is absent, while a missing
        // "detalle" yields an empty list.
        return factura(o.getJSONObject("factura")) to o.lista("detalle").map { detalle(it) }
    }
}
