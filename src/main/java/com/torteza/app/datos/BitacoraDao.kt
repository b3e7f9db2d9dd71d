package com.torteza.app.datos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BitacoraDao {
    /**
     * An id of 0 gets a new id; inserting a movement with an existing id fails instead of
     * overwriting it.
     */
    @Insert
    suspend fun insertar(m: Movimiento)

    // Movimientos con fecha en [desde, hasta), el más reciente primero.
    @Query("SELECT * FROM bitacora WHERE fecha >= :desde AND fecha < :hasta ORDER BY fecha DESC, id DESC")
    fun entre(desde: Long, hasta: Long): Flow<List<Movimiento>>
}
