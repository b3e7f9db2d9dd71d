/*
 * Room table of priced variants per product: the foreign key ties productoId to a Producto id and
 * deletes a product's variants along with it, and the index speeds that lookup.
 */
package com.torteza.app.datos

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Variante/tamaño de un producto, con su propio precio.
 */
@Entity(
    tableName = "variantes",
    foreignKeys = [ForeignKey(
        entity = Producto::class,
        parentColumns = ["id"],
        childColumns = ["productoId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("productoId")]
)
data class Variante(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val productoId: Long,
    val nombre: String,
    val precio: Long,
    val activa: Boolean = true
)
