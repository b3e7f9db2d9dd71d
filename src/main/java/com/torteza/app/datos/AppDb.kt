package com.torteza.app.datos

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        Categoria::class, Producto::class, Variante::class,
        Mesa::class,
        CuentaPendiente::class, ItemCuenta::class, ItemMesa::class,
        Factura::class, Movimiento::class,
        DetalleFactura::class, Usuario::class,
    ],
    version = 7,
)
abstract class AppDb : RoomDatabase() {
    abstract fun catalogo(): CatalogoDao
    abstract fun mesas(): MesaDao
    abstract fun cuentas(): CuentaDao
    abstract fun facturas(): FacturaDao
    abstract fun bitacora(): BitacoraDao
    abstract fun espejo(): EspejoDao
    abstract fun usuarios(): UsuarioDao

    companion object {
        /**
         * File name on disk; changing it opens a new, empty database.
         */
        const val ARCHIVO = "torteza.db"

        @Volatile private var instancia: AppDb? = null

        /**
         * Double-checked locking: the volatile read avoids the lock once built, and the second
         * check inside stops two threads building two instances.
         */
        fun get(ctx: Context): AppDb = instancia ?: synchronized(this) {
            // The application context is used so the singleton does not hold on to an activity.
            instancia ?: Room.databaseBuilder(ctx.applicationContext, AppDb::class.java, ARCHIVO)
                // Una base en la versión 1 se recrea en vez de migrarse.
                .fallbackToDestructiveMigrationFrom(1)
                // De la 2 a la 7, las migraciones en el orden de las versiones.
                .addMigrations(
                    AppDb_AutoMigration_2_3_Impl(), AppDb_AutoMigration_3_4_Impl(), AppDb_AutoMigration_4_5_Impl(),
                    AppDb_AutoMigration_5_6_Impl(), AppDb_AutoMigration_6_7_Impl(),
                )
                .build().also { instancia = it }
        }

        /** Cierra la base abierta, si la hay, y suelta la instancia. */
        fun cerrar() = synchronized(this) { instancia?.close(); instancia = null }
    }
}
