package com.torteza.app.datos

import androidx.room.Entity
import androidx.room.Index

// Qué cantidad de un ítem va a cada cuenta.
@Entity(tableName = "items_cuenta", primaryKeys = ["cuentaId", "itemId"], indices = [Index("itemId")])
data class ItemCuenta(
    val cuentaId: Long,
    val itemId: Long,
    val cantidad: Int          // unidades de este ítem asignadas a esta cuenta
)
