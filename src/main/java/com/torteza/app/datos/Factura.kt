package com.torteza.app.datos

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

// Venta registrada, con el desglose de formas de pago (efectivo / transferencia).
@Entity(tableName = "facturas")
data class Factura(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val numero: Long,                 // correlativo visible F001, F002...
    val mesa: String,
    val subtotal: Long,
    val propina: Long,
    val propinaPct: Int,
    val efectivo: Long,
    val transferencia: Long,
    val medioPago: String,
    val cuentaTransferencia: String? = null,
    val pagaCon: Long = 0,            // importe con el que paga el cliente; 0 = no aplica
    val usuario: String,
    val fecha: Long = System.currentTimeMillis(),
    val anulada: Boolean = false,
    @ColumnInfo(defaultValue = "NULL") val motivoAnulacion: String? = null,
    @ColumnInfo(defaultValue = "0") val reabierta: Boolean = false
) {
    /**
     * The tip is added on top of the subtotal. For example, 10000 + 1000 gives 11000.
     */
    val total: Long get() = subtotal + propina
    /**
     * padStart only pads and never truncates. 7 becomes F007, while 1234 becomes F1234.
     */
    val codigo: String get() = "F" + numero.toString().padStart(3, '0')
}
