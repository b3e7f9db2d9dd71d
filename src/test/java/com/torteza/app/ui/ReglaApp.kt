package com.torteza.app.ui

import androidx.lifecycle.ViewModelProvider
import com.torteza.app.datos.AppDb
import org.junit.rules.ExternalResource

/**
 * Cada prueba de pantallas con su propia app: Robolectric guarda la fábrica de AppVm de una prueba
 * a otra (con la Application de la primera), así que se la suelta antes; después de cerrar la
 * actividad se apaga lo que la prueba encendió ([apagar]) y se cierra la base.
 */
fun reglaApp(apagar: () -> Unit = {}) = object : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }
    override fun after() { apagar(); AppDb.cerrar() }
}
