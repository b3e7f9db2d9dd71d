/*
 * Room runs this when it opens a version-4 database; IF NOT EXISTS turns each statement into a
 * no-op when that table or index already exists, so a rerun does not fail.
 */
package com.torteza.app.datos;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migración automática 4→5: crea las tablas nuevas `cuentas_pendientes` e `items_cuenta`
 * con sus índices; no toca tablas existentes.
 */
final class AppDb_AutoMigration_4_5_Impl extends Migration {
    public AppDb_AutoMigration_4_5_Impl() {
        super(4, 5);
    }

    @Override
    public void migrate(@androidx.annotation.NonNull final SupportSQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from handing out the id of a deleted row again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cuentas_pendientes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mesaId` INTEGER NOT NULL, `nombre` TEXT NOT NULL, `creada` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cuentas_pendientes_mesaId` ON `cuentas_pendientes` (`mesaId`)");
        // The composite key allows one row per (cuentaId, itemId) pair, and its index already
        // serves lookups by cuentaId, so only itemId gets its own index below.
        db.execSQL("CREATE TABLE IF NOT EXISTS `items_cuenta` (`cuentaId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `cantidad` INTEGER NOT NULL, PRIMARY KEY(`cuentaId`, `itemId`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_items_cuenta_itemId` ON `items_cuenta` (`itemId`)");
    }
}
