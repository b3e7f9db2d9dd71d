/*
 * Turns a terminal's whole state (users, catalogue, tables, table items, pending bills, bill
 * lines, settings and logo) into JSON text and back. aJson writes each list as an array of flat
 * objects through arr. deJson reads each list back field by field. Table items have their own
 * public converters, itemAJson and itemDeJson, so one item is encoded the same way alone or inside
 * a full snapshot.
 */
package com.torteza.app.sync

import com.torteza.app.datos.Categoria
import com.torteza.app.datos.CuentaPendiente
import com.torteza.app.datos.ItemCuenta
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa
import com.torteza.app.datos.Producto
import com.torteza.app.datos.Usuario
import com.torteza.app.datos.Variante

import org.json.JSONArray
import org.json.JSONObject

/**
 * Fotografía completa del estado de un terminal, serializable a JSON con [aJson] y
 * reconstruible con [deJson].
 */
data class Foto(
    val version: Long,
    val negocio: String,
    val usuarios: List<Usuario>,
    val categorias: List<Categoria>,
    val productos: List<Producto>,
    val variantes: List<Variante>,
    val mesas: List<Mesa>,
    val items: List<ItemMesa>,
    val cuentas: List<CuentaPendiente>,
    val itemsCuenta: List<ItemCuenta>,
    val ajustes: String = "{}",
    val logo: String = ""
) {
    /**
     * Nullable fields are written as JSONObject.NULL because org.json's put removes the key when
     * given null. With the key kept, the reader's isNull checks restore the null. For example, a
     * product with no category is written as "categoriaId": null and read back as null.
     */
    fun aJson(): String = JSONObject().apply {
        put("version", version)
        put("negocio", negocio)
        put("usuarios", arr(usuarios) { JSONObject().put("id", it.id).put("nombre", it.nombre).put("rol", it.rol).put("pin", it.pin).put("activo", it.activo) })
        put("categorias", arr(categorias) { JSONObject().put("id", it.id).put("nombre", it.nombre).put("vaACocina", it.vaACocina).put("activa", it.activa) })
        put("productos", arr(productos) { JSONObject().put("id", it.id).put("categoriaId", it.categoriaId ?: JSONObject.NULL).put("nombre", it.nombre).put("precio", it.precio).put("activo", it.activo) })
        put("variantes", arr(variantes) { JSONObject().put("id", it.id).put("productoId", it.productoId).put("nombre", it.nombre).put("precio", it.precio).put("activa", it.activa) })
        put("mesas", arr(mesas) { JSONObject().put("id", it.id).put("nombre", it.nombre).put("orden", it.orden).put("temporal", it.temporal).put("abiertaEn", it.abiertaEn ?: JSONObject.NULL).put("pedido", it.pedido) })
        put("items", arr(items) { itemAJson(it) })
        put("cuentas", arr(cuentas) { JSONObject().put("id", it.id).put("mesaId", it.mesaId).put("nombre", it.nombre).put("creada", it.creada) })
        put("itemsCuenta", arr(itemsCuenta) { JSONObject().put("cuentaId", it.cuentaId).put("itemId", it.itemId).put("cantidad", it.cantidad) })
        // The settings string is parsed and nested as an object, not as a string. Malformed
        // settings text therefore makes the whole serialization throw JSONException, while the
        // default "{}" gives an empty object.
        put("ajustes", JSONObject(ajustes))
        put("logo", logo)
    }.toString()

    companion object {
        // Elements are mapped in list order, so array order matches the source list, and an empty
        // list gives [].
        private fun <T> arr(l: List<T>, f: (T) -> JSONObject): JSONArray =
            JSONArray().apply { for (x in l) put(f(x)) }

        // These keys must stay in step with the ones itemDeJson reads. Every nullable field is
        // written as JSONObject.NULL, so each key is always present.
        fun itemAJson(item: ItemMesa): JSONObject = JSONObject()
            .put("id", item.id)
            .put("mesaId", item.mesaId)
            .put("productoId", item.productoId ?: JSONObject.NULL)
            .put("nombre", item.nombre)
            .put("variante", item.variante ?: JSONObject.NULL)
            .put("precio", item.precio)
            .put("descuento", item.descuento)
            .put("cantidad", item.cantidad)
            .put("nota", item.nota ?: JSONObject.NULL)
            .put("vaACocina", item.vaACocina)
            .put("enviadoCocina", item.enviadoCocina)
            .put("enviadoEn", item.enviadoEn ?: JSONObject.NULL)
            .put("creado", item.creado)
            .put("usuarioId", item.usuarioId ?: JSONObject.NULL)

        // Record fields are parsed strictly: getLong, getInt, getString and getBoolean throw
        // JSONException when a key is missing or has the wrong type, and version is required.
        // negocio and logo fall back to an empty string when absent.
        fun deJson(texto: String): Foto {
            val o = JSONObject(texto)
            fun lista(clave: String): List<JSONObject> {
                // A missing key, or one that is not an array, gives an empty list, so that
                // collection loads empty. An element that is not an object still throws.
                val a = o.optJSONArray(clave) ?: return emptyList()
                return (0 until a.length()).map { a.getJSONObject(it) }
            }
            // isNull is true both for an explicit null and for an absent key, so either case gives
            // null instead of an exception.
            fun JSONObject.largoONulo(clave: String) = if (isNull(clave)) null else getLong(clave)
            // Settings fall back to "{}" when the key is absent or not an object, the same as the
            // constructor default.
            return Foto(
                version = o.getLong("version"),
                negocio = o.optString("negocio"),
                usuarios = lista("usuarios").map { Usuario(it.getLong("id"), it.getString("nombre"), it.getString("rol"), it.getString("pin"), it.getBoolean("activo")) },
                categorias = lista("categorias").map { Categoria(it.getLong("id"), it.getString("nombre"), it.getBoolean("vaACocina"), it.getBoolean("activa")) },
                productos = lista("productos").map { Producto(it.getLong("id"), it.largoONulo("categoriaId"), it.getString("nombre"), it.getLong("precio"), it.getBoolean("activo")) },
                variantes = lista("variantes").map { Variante(it.getLong("id"), it.getLong("productoId"), it.getString("nombre"), it.getLong("precio"), it.getBoolean("activa")) },
                mesas = lista("mesas").map { Mesa(it.getLong("id"), it.getString("nombre"), it.getInt("orden"), it.getBoolean("temporal"), it.largoONulo("abiertaEn"), it.getBoolean("pedido")) },
                items = lista("items").map { itemDeJson(it) },
                cuentas = lista("cuentas").map { CuentaPendiente(it.getLong("id"), it.getLong("mesaId"), it.getString("nombre"), it.getLong("creada")) },
                itemsCuenta = lista("itemsCuenta").map { ItemCuenta(it.getLong("cuentaId"), it.getLong("itemId"), it.getInt("cantidad")) },
                ajustes = o.optJSONObject("ajustes")?.toString() ?: "{}",
                logo = o.optString("logo")
            )
        }

        // The arguments are positional, so their order must follow ItemMesa's constructor. The
        // three nullable longs and two nullable strings use the same isNull test as largoONulo,
        // matching what itemAJson writes.
        fun itemDeJson(it: JSONObject): ItemMesa = with(it) { ItemMesa(getLong("id"), getLong("mesaId"), if (isNull("productoId")) null else getLong("productoId"), getString("nombre"), if (isNull("variante")) null else getString("variante"), getLong("precio"), getLong("descuento"), getInt("cantidad"), if (isNull("nota")) null else getString("nota"), getBoolean("vaACocina"), getBoolean("enviadoCocina"), if (isNull("enviadoEn")) null else getLong("enviadoEn"), getLong("creado"), if (isNull("usuarioId")) null else getLong("usuarioId")) }
    }
}
