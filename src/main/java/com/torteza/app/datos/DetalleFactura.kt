package com.torteza.app.datos

import androidx.room.Entity
import androidx.room.PrimaryKey

// Línea de una factura. Guarda su propio nombre, variante y precio.
@Entity(tableName = "detalle_factura")
data class DetalleFactura(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val facturaId: Long,
    val productoId: Long?,
    val nombre: String,
    val variante: String?,
    val precio: Long,
    val descuento: Long,
    val cantidad: Int
) {
    /**
     * The discount is applied per unit before multiplying. For example, precio 1000, descuento 200
     * and cantidad 3 give 2400.
     */
    val subtotal: Long get() = (precio - descuento) * cantidad
}
