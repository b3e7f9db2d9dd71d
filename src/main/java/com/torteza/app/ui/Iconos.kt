/*
 * Builds each icon as one filled polygon on a 24 by 24 grid by passing its corner points to
 * figura, which turns the flat coordinate list into a closed vector path. As vals of an object,
 * each ImageVector is built once and then reused.
 */
package com.torteza.app.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Íconos de la app: marcadores sencillos, una figura sólida cada uno, que se
 * distinguen por la forma (Icon los tiñe).
 */
object Iconos {
    val inicio = figura("inicio", 12f, 2f, 22f, 11f, 19f, 22f, 5f, 22f, 2f, 11f)
    val mesas = figura("mesas", 3f, 3f, 21f, 3f, 21f, 21f, 3f, 21f)
    val pedido = figura("pedido", 5f, 7f, 19f, 7f, 21f, 22f, 3f, 22f)
    /**
     * Three points make a triangle: a top edge from (2,4) to (22,4) and the apex at (12,21).
     */
    val cierre = figura("cierre", 2f, 4f, 22f, 4f, 12f, 21f)
    /**
     * Four points make a rectangle 4 units wide and 20 tall, spanning x 10 to 14 and y 2 to 22.
     */
    val mas = figura("mas", 10f, 2f, 14f, 2f, 14f, 22f, 10f, 22f)
    val agregar = figura("agregar", 9f, 2f, 15f, 2f, 15f, 9f, 22f, 9f, 22f, 15f, 15f, 15f, 15f, 22f, 9f, 22f, 9f, 15f, 2f, 15f, 2f, 9f, 9f, 9f)
    val comanda = figura("comanda", 6f, 1f, 18f, 1f, 18f, 23f, 6f, 23f)
    val preliminar = figura("preliminar", 12f, 1f, 23f, 12f, 12f, 23f, 1f, 12f)
    val dinero = figura("dinero", 8f, 2f, 16f, 2f, 22f, 8f, 22f, 16f, 16f, 22f, 8f, 22f, 2f, 16f, 2f, 8f)
    val buscar = figura("buscar", 12f, 2f, 22f, 21f, 2f, 21f)
    val productos = figura("productos", 2f, 10f, 22f, 10f, 18f, 21f, 6f, 21f)
    val usuarios = figura("usuarios", 12f, 2f, 17f, 7f, 12f, 12f, 22f, 22f, 2f, 22f, 12f, 12f, 7f, 7f)
    val bitacora = figura("bitacora", 4f, 2f, 20f, 2f, 20f, 22f, 12f, 17f, 4f, 22f)
    val celulares = figura("celulares", 7f, 1f, 17f, 1f, 17f, 23f, 7f, 23f, 7f, 19f, 15f, 19f, 15f, 4f, 7f, 4f)
    val impresora = figura("impresora", 6f, 2f, 18f, 2f, 18f, 8f, 22f, 8f, 22f, 18f, 2f, 18f, 2f, 8f, 6f, 8f)
    val ajustes = figura("ajustes", 12f, 1f, 14f, 9f, 23f, 12f, 14f, 15f, 12f, 23f, 10f, 15f, 1f, 12f, 10f, 9f)
    val respaldo = figura("respaldo", 12f, 2f, 21f, 11f, 15f, 11f, 15f, 22f, 9f, 22f, 9f, 11f, 3f, 11f)
    val cuenta = figura("cuenta", 2f, 5f, 22f, 5f, 22f, 19f, 2f, 19f, 2f, 9f, 22f, 9f, 22f, 11f, 2f, 11f)
    val pin = figura("pin", 8f, 2f, 16f, 2f, 16f, 10f, 13f, 10f, 13f, 22f, 11f, 22f, 11f, 10f, 8f, 10f)
    val guia = figura("guia", 2f, 4f, 12f, 7f, 22f, 4f, 22f, 20f, 12f, 23f, 2f, 20f)
    val cerrar = figura("cerrar", 5f, 2f, 12f, 9f, 19f, 2f, 22f, 5f, 15f, 12f, 22f, 19f, 19f, 22f, 12f, 15f, 5f, 22f, 2f, 19f, 9f, 12f, 2f, 5f)

    // Un polígono relleno con los puntos (x, y) dados sobre una cuadrícula de 24.
    private fun figura(nombre: String, vararg p: Float): ImageVector =
        ImageVector.Builder(nombre, 24.dp, 24.dp, 24f, 24f).path(fill = SolidColor(Color.Black)) {
            // p needs an even count of at least two values; the first pair is the start point, and
            // an odd count makes the loop read p[i + 1] past the end.
            moveTo(p[0], p[1])
            for (i in 2 until p.size step 2) lineTo(p[i], p[i + 1])
            // close draws the edge from the last point back to the first, so the start point need
            // not be repeated.
            close()
        }.build()
}
