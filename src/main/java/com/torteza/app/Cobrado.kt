package com.torteza.app

import org.json.JSONObject

/** Resultado de un cobro. */
class Cobrado(val facturaId: Long, val quedan: Boolean) {
    companion object {
        /** La respuesta de la caja a un cobro remoto. */
        fun de(o: JSONObject): Cobrado = Cobrado(o.getLong("factura"), o.getBoolean("quedan"))
    }
}
