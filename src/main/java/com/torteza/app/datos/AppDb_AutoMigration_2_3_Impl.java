/*
 * Room runs this when it opens a version-2 database, adding both columns in place so existing
 * invoice rows keep their data.
 */
package com.torteza.app.datos;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migración automática 2→3: añade motivoAnulacion TEXT y reabierta INTEGER a `facturas`.
 */
final class AppDb_AutoMigration_2_3_Impl extends Migration {
    public AppDb_AutoMigration_2_3_Impl() {
        super(2, 3);
    }

    @Override
    public void migrate(@androidx.annotation.NonNull final SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE `facturas` ADD COLUMN `motivoAnulacion` TEXT DEFAULT NULL");
        // SQLite adds a NOT NULL column only with a non-null default, so existing rows read 0
        // here.
        db.execSQL("ALTER TABLE `facturas` ADD COLUMN `reabierta` INTEGER NOT NULL DEFAULT 0");
    }
}
