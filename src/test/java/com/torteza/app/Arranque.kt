package com.torteza.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torteza.app.ui.reglaApp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Arranque de la app en Robolectric: crea la MainActivity de verdad, la deja asentarse y guarda
 * su pantalla en target/arranque.png. Sin licencia, la primera pantalla es la activación con el
 * código de este celular.
 *
 *   mvn -B test -Dtest=Arranque
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Arranque {
    @get:Rule(order = 0) val cierre = reglaApp()
    @get:Rule(order = 1) val regla = createAndroidComposeRule<MainActivity>()

    @Test fun arrancar() {
        val vm = ViewModelProvider(regla.activity)[AppVm::class.java]
        regla.waitUntil(20_000) { vm.pantalla != Pantalla.Cargando }
        regla.waitForIdle()
        assertEquals(Pantalla.Activacion, vm.pantalla)
        regla.onNodeWithText("Código de este celular: ${vm.codigoCelular}").assertExists()

        val foto = File("target/arranque.png")
        regla.runOnUiThread {
            val v = regla.activity.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            foto.parentFile?.mkdirs()
            foto.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Pantalla de arranque: ${foto.absolutePath}")
    }
}
