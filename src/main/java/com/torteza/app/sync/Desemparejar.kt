package com.torteza.app.sync

import com.torteza.app.datos.AppDb

// —— Desemparejar: borra todo lo local del celular.
suspend fun desemparejar(db: AppDb) {
    // Everything is delegated to Mesero.borrarTodo on the caller's dispatcher.
    Mesero.borrarTodo(db)
}
