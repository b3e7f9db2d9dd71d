/*
 * Turns a print request received over the network as JSON into a ready document, choosing the kind
 * by the "tipo" field. Most kinds hand off to the matching Caja method with the table id and the
 * settings. The "cierre" kind instead queries the database for invoices, sold items and
 * per-category totals between "desde" and "hasta", then renders them with Documentos.cierre. A
 * missing or unknown "tipo" reads as an empty string and falls to the pre-invoice for the table.
 */
package com.torteza.app.sync

import com.torteza.app.Ajustes
import com.torteza.app.Caja
import com.torteza.app.DocListo
import com.torteza.app.datos.AppDb
import com.torteza.app.impresion.Documentos

import kotlinx.coroutines.flow.first

import org.json.JSONObject

// Una impresión pedida por la red; el campo "tipo" elige el documento.
internal suspend fun documentoPedido(o: JSONObject, caja: Caja, mesa: Long, a: Ajustes.Datos, servidor: Principal.Servidor): DocListo =
    when (o.optString("tipo")) {
        "factura" -> caja.factura(o.getLong("factura"), a)
        "parcial" -> {
            val partes = servidor.mapa(o.optJSONObject("escogido"))
            // isNull is true both when "nombre" is absent and when it holds JSON null, so either
            // case passes null.
            caja.parcial(mesa, partes, if (o.isNull("nombre")) null else o.getString("nombre"), a)
        }
        "comanda" -> {
            // A present "envio" reprints that earlier send; otherwise a new comanda is built,
            // printing only new items unless "soloNuevo" is false, optionally limited to one
            // category.
            if (!o.isNull("envio")) caja.reimpresion(mesa, o.getLong("envio"), a)
            else caja.comanda(mesa, o.optBoolean("soloNuevo", true), if (o.isNull("categoria")) null else o.getString("categoria"), a)
        }
        "cierre" -> {
            val ctx = servidor.ctx
            val db = AppDb.get(ctx)
            val desde = o.getLong("desde")
            val hasta = o.getLong("hasta")
            val dia = o.getString("dia")
            // first() takes only the current emission of the invoice flow, so later changes are
            // not waited for.
            val facturas = db.facturas().facturasEntre(desde, hasta).first()
            val vendidos = db.facturas().vendidos(desde, hasta)
            val cats = db.facturas().vendidosPorCategoria(desde, hasta)
            // Las mesas pendientes solo se anexan si se piden.
            val pendientes = if (o.optBoolean("conPendientes")) db.mesas().pendientes() else null
            val bs = Documentos.cierre(
                a, dia, facturas, vendidos, cats, pendientes,
                Ajustes.logo(ctx), Ajustes.nombreImagen(ctx),
            )
            DocListo("Cierre del día", "general", bs)
        }
        else -> caja.prefactura(mesa, a)
    }
