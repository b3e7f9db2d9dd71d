package com.torteza.app.sync

import com.torteza.app.datos.AppDb

import org.json.JSONObject

// Pedido ya mandado → editarlo en local.
suspend fun editar(db: AppDb, o: JSONObject) {
    // There is no dispatcher switch here, so this runs wherever the caller runs.
    Mesero.editarLocal(db, o)
}
