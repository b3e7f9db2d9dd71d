package com.torteza.app.datos;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migración automática 6→7: añade la columna anulable `enviadoEn` a `items_mesa`;
 * no toca columnas ni datos existentes.
 */
final class AppDb_AutoMigration_6_7_Impl extends Migration {
    public AppDb_AutoMigration_6_7_Impl() {
        super(6, 7);
    }

    @Override
    public void migrate(@androidx.annotation.NonNull final SupportSQLiteDatabase db) {
        // Existing rows keep enviadoEn NULL, so nothing already stored is rewritten by this
        // migration.
        db.execSQL("ALTER TABLE `items_mesa` ADD COLUMN `enviadoEn` INTEGER DEFAULT NULL");
    }
}
