/*
 * Keeps a local copy of tables, pending accounts, categories, products, variants, users, table
 * items and item-to-account assignments. Each table has a read, a bulk insert and a delete-all.
 * Inserts replace rows by primary key but never remove them, so calling a table's delete method
 * before inserting is what drops rows missing from the new data. hayDatos checks only usuarios.
 */
package com.torteza.app.datos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EspejoDao {
    /**
     * Rows come back in orden order, so callers can use this list as display order.
     */
    @Query("SELECT * FROM mesas ORDER BY orden")
    suspend fun mesas(): List<Mesa>

    /**
     * REPLACE deletes any row with the same primary key and inserts the new values; an empty list
     * changes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ponerMesas(mesas: List<Mesa>)

    @Query("DELETE FROM mesas")
    suspend fun borrarMesas()

    /**
     * There is no ORDER BY, so row order is unspecified.
     */
    @Query("SELECT * FROM cuentas_pendientes")
    suspend fun cuentas(): List<CuentaPendiente>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ponerCuentas(cuentas: List<CuentaPendiente>)

    @Query("DELETE FROM cuentas_pendientes")
    suspend fun borrarCuentas()

    /**
     * Categories come back in alphabetical order by name.
     */
    @Query("SELECT * FROM categorias ORDER BY nombre")
    suspend fun categorias(): List<Categoria>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ponerCategorias(categorias: List<Categoria>)

    @Query("DELETE FROM categorias")
    suspend fun borrarCategorias()

    /**
     * Products are grouped by category, then ordered by name within each category.
     */
    @Query("SELECT * FROM productos ORDER BY categoriaId, nombre")
    suspend fun productos(): List<Producto>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ponerProductos(productos: List<Producto>)

    @Query("DELETE FROM productos")
    suspend fun borrarProductos()

    @Query("SELECT * FROM variantes")
    suspend fun variantes(): List<Variante>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ponerVariantes(variantes: List<Variante>)

    @Query("DELETE FROM variantes")
    suspend fun borrarVariantes()

    @Query("SELECT * FROM usuarios")
    suspend fun usuarios(): List<Usuario>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ponerUsuarios(usuarios: List<Usuario>)

    @Query("DELETE FROM usuarios")
    suspend fun borrarUsuarios()

    /** Hay usuarios en el espejo: ya llegó al menos una foto de la caja. */
    @Query("SELECT EXISTS(SELECT 1 FROM usuarios)")
    suspend fun hayDatos(): Boolean

    /**
     * Items come back in unspecified order, with no ORDER BY.
     */
    @Query("SELECT * FROM items_mesa")
    suspend fun items(): List<ItemMesa>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ponerItems(items: List<ItemMesa>)

    /**
     * ItemCuenta declares no foreign keys, so this query leaves items_cuenta rows in place; clear
     * them with borrarItemsCuenta.
     */
    @Query("DELETE FROM items_mesa")
    suspend fun borrarItems()

    @Query("SELECT * FROM items_cuenta")
    suspend fun itemsCuenta(): List<ItemCuenta>

    /**
     * The key is (cuentaId, itemId), so a repeated pair overwrites cantidad instead of adding to
     * it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun ponerItemsCuenta(itemsCuenta: List<ItemCuenta>)

    @Query("DELETE FROM items_cuenta")
    suspend fun borrarItemsCuenta()
}
