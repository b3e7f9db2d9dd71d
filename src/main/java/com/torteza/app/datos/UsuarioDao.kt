package com.torteza.app.datos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface UsuarioDao {
    @Insert
    suspend fun insertar(u: Usuario): Long

    @Update
    suspend fun actualizar(u: Usuario)

    /**
     * Active users sort first, because Room stores activo as 1 or 0.
     */
    @Query("SELECT * FROM usuarios ORDER BY activo DESC, rol ASC, nombre ASC")
    fun todos(): Flow<List<Usuario>>

    @Query("SELECT COUNT(*) FROM usuarios")
    suspend fun cantidad(): Int

    @Query("SELECT COUNT(*) FROM usuarios WHERE rol = 'admin' AND activo = 1")
    suspend fun adminsActivos(): Int

    @Query("SELECT * FROM usuarios ORDER BY nombre COLLATE NOCASE")
    suspend fun lista(): List<Usuario>
}
