/*
 * Sends one operation as a POST to /op and returns the parsed reply. Refusals from the server pass
 * through unchanged, and auth and plan errors also update estado. Any other failure is rethrown as
 * SinConexion.
 */
package com.torteza.app.sync

import android.content.Context

import com.torteza.app.sync.Mesero.Estado
import com.torteza.app.sync.Mesero.FueraDePlan
import com.torteza.app.sync.Mesero.NoAutorizado
import com.torteza.app.sync.Mesero.RechazoCaja
import com.torteza.app.sync.Mesero.SinConexion
import com.torteza.app.sync.Mesero.base
import com.torteza.app.sync.Mesero.estado
import com.torteza.app.sync.Mesero.pedir
import com.torteza.app.sync.Mesero.token

import java.util.UUID

import org.json.JSONObject

internal fun operarPedido(pedido: JSONObject, ctx: Context): JSONObject {
    // The id is written into the caller's object, so resending the same object reuses the id.
    if (!pedido.has("id")) pedido.put("id", UUID.randomUUID().toString())
    return try {
        JSONObject(pedir("POST", "${base(ctx)}/op", token(ctx), pedido.toString()))
    } catch (e: RechazoCaja) {
        throw e
    } catch (e: NoAutorizado) {
        estado = Estado.Quitado
        throw e
    } catch (e: FueraDePlan) {
        estado = Estado.FueraDePlan
        throw e
    } catch (e: Exception) {
        throw SinConexion()
    }
}
