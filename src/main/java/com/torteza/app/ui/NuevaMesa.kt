/*
 * Inserts a table one past the last stored order, e.g. last 4 gives "Mesa 5".
 */
package com.torteza.app.ui

import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Mesa

internal suspend fun nuevaMesa(db: AppDb) {
    val orden = db.mesas().ultimoOrden() + 1
    db.mesas().insertar(Mesa(nombre = "Mesa $orden", orden = orden))
}
