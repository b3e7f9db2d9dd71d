package com.torteza.app

import com.torteza.app.datos.ItemMesa

/** Una línea de la mesa con la cantidad que le toca a una cuenta o a un cobro. */
class LineaParte(val item: ItemMesa, val cantidad: Int) {
    /** Precio por unidad, ya con descuento, por la cantidad de esta parte. */
    val subtotal: Long get() = item.unitario * cantidad
}
