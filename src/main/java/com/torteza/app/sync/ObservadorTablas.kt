package com.torteza.app.sync

import androidx.room.InvalidationTracker

// Llama a subir cada vez que cambia alguna de las tablas observadas.
private class ObservadorTablas(tablas: Array<String>) : InvalidationTracker.Observer(tablas) {
    override fun onInvalidated(tables: Set<String>) {
        // The set of changed tables is not inspected; any change in the observed tables triggers
        // an upload.
        Principal.subir()
    }
}
