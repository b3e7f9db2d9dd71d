package com.torteza.app.datos

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Línea de la cuenta de una mesa. */
@Entity(tableName = "items_mesa")
data class ItemMesa(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    /** Mesa a la que pertenece. */
    @ColumnInfo(index = true) val mesaId: Long,
    /** Producto del catálogo, o null si no hay. */
    val productoId: Long?,
    val nombre: String,
    val variante: String? = null,
    /** Precio base por unidad. */
    val precio: Long,
    /** Descuento por unidad. */
    val descuento: Long = 0,
    val cantidad: Int,
    val nota: String? = null,
    /** ¿Esta línea sale a la comanda de cocina? */
    val vaACocina: Boolean = true,
    val enviadoCocina: Boolean = false,
    @ColumnInfo(defaultValue = "NULL") val enviadoEn: Long? = null,
    val creado: Long = System.currentTimeMillis(),
    /** Usuario que cargó esta línea. */
    val usuarioId: Long? = null
) {
    /**
     * Unit price after the per-unit discount; with precio 1000 and descuento 150 it is 850. A
     * descuento above precio gives a negative value.
     */
    val unitario: Long get() = precio - descuento
    /**
     * Line total; 850 × cantidad 3 gives 2550. The summary queries repeat this same formula in
     * SQL, so both must change together.
     */
    val subtotal: Long get() = unitario * cantidad
}
