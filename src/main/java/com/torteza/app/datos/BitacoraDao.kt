/*
 * Stores movements in the bitacora table and reads those in a time range; entre returns a Flow, so
 * Room re-emits it after each insertar.
 */
package com.torteza.app.datos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BitacoraDao {
    /**
     * With REPLACE, a movement whose id already exists overwrites the stored row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertar(m: Movimiento)

    // Movimientos con fecha en [desde, hasta), el más reciente primero.
    @Query("SELECT * FROM bitacora WHERE fecha >= :desde AND fecha < :hasta ORDER BY fecha DESC, id DESC")
    fun entre(desde: Long, hasta: Long): Flow<List<Movimiento>>
}
