/*
 * Turns a DocListo, with the column width and accent setting it was built with, into a JSON string
 * and back. aJson writes each DocListo field plus columnas and tildes, and deJson reads the same
 * keys into a new DocRemoto, so both methods must keep the same key names for a round trip to
 * work. Bytes travel as Base64 text, and envio items pass through Foto's item converters.
 */
package com.torteza.app.sync

import com.torteza.app.DocListo
import com.torteza.app.Envio
import com.torteza.app.impresion.Ticket
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

/**
 * Documento armado por la caja para un celular de mesero (respuesta de /doc), con el
 * ancho en columnas y las tildes con que se armó.
 */
class DocRemoto internal constructor(internal val doc: DocListo, val columnas: Int, val tildes: Ticket.Tildes) {

    /**
     * The nullable bytes and aviso are written as JSONObject.NULL so their keys are always
     * present; deJson reads NULL and a missing key alike through isNull.
     */
    fun aJson(): String = JSONObject()
        .put("titulo", doc.titulo).put("tipo", doc.tipo)
        .put("bytes", doc.bytes?.let { Base64.getEncoder().encodeToString(it) } ?: JSONObject.NULL)
        .put("aviso", doc.aviso ?: JSONObject.NULL)
        .put("marcarEnviados", JSONArray(doc.marcarEnviados))
        .put("nuevos", doc.nuevos).put("enviados", doc.enviados)
        .put("categorias", JSONArray().apply { doc.categorias.forEach { (c, n) -> put(JSONObject().put("nombre", c).put("cantidad", n)) } })
        .put("envios", JSONArray().apply {
            // JSON object keys must be strings, so each categoriaDe Long id is written with
            // toString (42 becomes "42") and parsed back with toLong.
            doc.envios.forEach { e ->
                put(JSONObject().put("hora", e.hora)
                    .put("items", JSONArray().apply { e.items.forEach { put(Foto.itemAJson(it)) } })
                    .put("categoriaDe", JSONObject().apply { e.categoriaDe.forEach { (id, c) -> put(id.toString(), c) } }))
            }
        })
        .put("hayEnviado", doc.hayEnviado)
        .put("columnas", columnas).put("tildes", tildes.name)
        .toString()

    companion object {
        // Returns the array under k as objects, or an empty list when the key is missing; an
        // element that is not an object throws.
        private fun JSONObject.lista(k: String): List<JSONObject> {
            val a = optJSONArray(k) ?: return emptyList()
            return (0 until a.length()).map { a.getJSONObject(it) }
        }

        fun deJson(texto: String): DocRemoto {
            val o = JSONObject(texto)
            val ids = o.optJSONArray("marcarEnviados") ?: JSONArray()
            // A missing nuevos, enviados or hayEnviado falls back to 0 or false, but titulo, tipo
            // and columnas are required and throw JSONException when absent.
            val doc = DocListo(
                o.getString("titulo"), o.getString("tipo"),
                if (o.isNull("bytes")) null else Base64.getDecoder().decode(o.getString("bytes")),
                aviso = if (o.isNull("aviso")) null else o.getString("aviso"),
                marcarEnviados = (0 until ids.length()).map { ids.getLong(it) },
                nuevos = o.optInt("nuevos"), enviados = o.optInt("enviados"),
                categorias = o.lista("categorias").map { it.getString("nombre") to it.getInt("cantidad") },
                envios = o.lista("envios").map { e ->
                    val cats = e.getJSONObject("categoriaDe")
                    Envio(e.getLong("hora"), e.lista("items").map { Foto.itemDeJson(it) },
                        cats.keys().asSequence().associate { it.toLong() to cats.getString(it) })
                },
                hayEnviado = o.optBoolean("hayEnviado"),
            )
            return DocRemoto(doc, o.getInt("columnas"), Ticket.Tildes.de(o.optString("tildes")))
        }
    }
}
