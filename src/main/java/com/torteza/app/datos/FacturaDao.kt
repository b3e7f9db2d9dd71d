package com.torteza.app.datos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface FacturaDao {
    // Último número correlativo; quien factura le suma 1. COALESCE da 0 cuando aún
    // no hay facturas.
    @Query("SELECT COALESCE(MAX(numero), 0) FROM facturas")
    suspend fun ultimoNumero(): Long

    /**
     * The returned value is the new row id, which is the facturaId that detail lines must carry.
     */
    @Insert
    suspend fun insertar(factura: Factura): Long

    @Insert
    suspend fun insertarDetalle(detalles: List<DetalleFactura>)

    @Query("SELECT * FROM facturas WHERE id = :id")
    suspend fun factura(id: Long): Factura?

    @Query("SELECT * FROM facturas WHERE id = :id")
    fun facturaFlow(id: Long): Flow<Factura?>

    /**
     * The row is matched by id, so the instance must come from a prior read or insert.
     */
    @Update
    suspend fun actualizar(factura: Factura)

    // Todas las facturas con fecha en [desde, hasta) (millis, incluye anuladas), la de número más alto primero.
    @Query("SELECT * FROM facturas WHERE fecha >= :desde AND fecha < :hasta ORDER BY numero DESC")
    fun facturasEntre(desde: Long, hasta: Long): Flow<List<Factura>>

    /**
     * Ordering by id returns the lines in the order they were inserted.
     */
    @Query("SELECT * FROM detalle_factura WHERE facturaId = :facturaId ORDER BY id")
    suspend fun detalle(facturaId: Long): List<DetalleFactura>

    // Resumen de vendidos del período: unidades y total sumados por producto−variante,
    // ordenado de más a menos. Excluye facturas anuladas.
    @Query(
        """SELECT d.nombre AS nombre, d.variante AS variante, SUM(d.cantidad) AS cantidad,
              SUM((d.precio - d.descuento) * d.cantidad) AS total
              FROM detalle_factura d JOIN facturas f ON f.id = d.facturaId
              WHERE f.anulada = 0 AND f.fecha >= :desde AND f.fecha < :hasta
              GROUP BY d.nombre, d.variante ORDER BY cantidad DESC, total DESC"""
    )
    /**
     * Price is not part of the grouping key. The same product sold at two prices appears as one row.
     */
    suspend fun vendidos(desde: Long, hasta: Long): List<Vendido>

    // Ventas agrupadas por la categoría actual del producto.
    // Excluye facturas anuladas.
    @Query(
        """SELECT COALESCE(c.nombre, 'Sin categoría') AS categoria, d.nombre AS nombre, d.variante AS variante,
              SUM(d.cantidad) AS cantidad, SUM((d.precio - d.descuento) * d.cantidad) AS total
              FROM detalle_factura d JOIN facturas f ON f.id = d.facturaId
              LEFT JOIN productos p ON p.id = d.productoId
              LEFT JOIN categorias c ON c.id = p.categoriaId
              WHERE f.anulada = 0 AND f.fecha >= :desde AND f.fecha < :hasta
              GROUP BY categoria, d.nombre, d.variante ORDER BY categoria COLLATE NOCASE, cantidad DESC"""
    )
    /**
     * LEFT JOIN keeps lines whose product or category is gone, under 'Sin categoría', so these
     * totals add up to vendidos for the same range. The category is the product's current one, not
     * the one it had at the time of sale.
     */
    suspend fun vendidosPorCategoria(desde: Long, hasta: Long): List<VendidoCategoria>
}
