/*
 * Stores and reads sales records (`facturas` rows with amounts, tip, payment split and void/reopen
 * flags) and their line items (`detalle_factura` rows) in a Room database. The constructor builds
 * three statement adapters: one for inserting a record, one for inserting line items and one for
 * updating a record. The write methods run those adapters inside a transaction on a coroutine. The
 * one-shot reads bind their arguments into a pooled `RoomSQLiteQuery`, run it through
 * `CoroutinesRoom.execute` with a cancellation signal, and map cursor rows into `Factura`,
 * `DetalleFactura`, `Vendido` or `VendidoCategoria`. Two reads instead return a `Flow` that
 * re-runs the query whenever the `facturas` table changes. All methods share only `__db` and the
 * adapters; each query statement belongs to a single call.
 */
package com.torteza.app.datos;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Methods taking a trailing `Continuation` and returning `Object` are the Java form of Kotlin
 * suspend functions. `CoroutinesRoom.execute` either delivers the value or suspends the caller
 * until the database work finishes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FacturaDao_Impl implements FacturaDao {
  // Every adapter and query below runs against this database, and every transaction is opened and
  // closed on it, so writes from different methods are serialized by the database's transaction
  // handling.
  private final RoomDatabase __db;

  // Inserts one `Factura` per call. The first placeholder is wrapped in `nullif(?, 0)`, so an id
  // of 0 is stored as NULL while any other id is written as given.
  private final EntityInsertionAdapter<Factura> __insertionAdapterOfFactura;

  // Inserts `DetalleFactura` rows with the same `nullif(?, 0)` treatment of the id.
  private final EntityInsertionAdapter<DetalleFactura> __insertionAdapterOfDetalleFactura;

  // Rewrites every column of the `facturas` row whose `id` equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<Factura> __updateAdapterOfFactura;

  // Only stores the database and creates the adapters. Each adapter builds its SQL from
  // `createQuery` and binds values in `bind` when it is used, so nothing touches the database
  // here.
  public FacturaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFactura = new EntityInsertionAdapter<Factura>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR ABORT, a constraint violation stops the statement with an exception. Inside
        // `insertar`, that exception skips `setTransactionSuccessful`, so the transaction is
        // rolled back.
        return "INSERT OR ABORT INTO `facturas` (`id`,`numero`,`mesa`,`subtotal`,`propina`,`propinaPct`,`efectivo`,`transferencia`,`medioPago`,`cuentaTransferencia`,`pagaCon`,`usuario`,`fecha`,`anulada`,`motivoAnulacion`,`reabierta`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Factura entity) {
        // Index 1 feeds `nullif(?, 0)`. For example, id 0 becomes NULL, while id 7 is stored as 7.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getNumero());
        // Only indexes 10 and 15 are checked for null. `mesa`, `medioPago` and `usuario` go
        // straight to `bindString`, so these getters must return non-null strings.
        statement.bindString(3, entity.getMesa());
        statement.bindLong(4, entity.getSubtotal());
        statement.bindLong(5, entity.getPropina());
        statement.bindLong(6, entity.getPropinaPct());
        statement.bindLong(7, entity.getEfectivo());
        statement.bindLong(8, entity.getTransferencia());
        statement.bindString(9, entity.getMedioPago());
        // A null optional string is stored as SQL NULL. The reads below turn it back into a Java
        // null via `isNull`.
        if (entity.getCuentaTransferencia() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCuentaTransferencia());
        }
        statement.bindLong(11, entity.getPagaCon());
        statement.bindString(12, entity.getUsuario());
        statement.bindLong(13, entity.getFecha());
        // Booleans are stored as 1 or 0. The reads treat any nonzero value as true.
        final int _tmp = entity.getAnulada() ? 1 : 0;
        statement.bindLong(14, _tmp);
        if (entity.getMotivoAnulacion() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getMotivoAnulacion());
        }
        final int _tmp_1 = entity.getReabierta() ? 1 : 0;
        statement.bindLong(16, _tmp_1);
      }
    };
    this.__insertionAdapterOfDetalleFactura = new EntityInsertionAdapter<DetalleFactura>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Column order here must match the `bind` indexes below. Index 1 is the id, which passes
        // through `nullif`.
        return "INSERT OR ABORT INTO `detalle_factura` (`id`,`facturaId`,`productoId`,`nombre`,`variante`,`precio`,`descuento`,`cantidad`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DetalleFactura entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getFacturaId());
        // `productoId` is a nullable `Long`, so a missing product is stored as NULL.
        // `vendidosPorCategoria` then files that line under its fallback category through its LEFT
        // JOINs.
        if (entity.getProductoId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getProductoId());
        }
        statement.bindString(4, entity.getNombre());
        if (entity.getVariante() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVariante());
        }
        // Price, discount and quantity are stored as integers. The sales reports compute `(precio
        // - descuento) * cantidad` from these columns.
        statement.bindLong(6, entity.getPrecio());
        statement.bindLong(7, entity.getDescuento());
        statement.bindLong(8, entity.getCantidad());
      }
    };
    this.__updateAdapterOfFactura = new EntityDeletionOrUpdateAdapter<Factura>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Placeholders 1 and 17 both receive the entity's id. The row keeps its key while every
        // other column is overwritten from the entity.
        return "UPDATE OR ABORT `facturas` SET `id` = ?,`numero` = ?,`mesa` = ?,`subtotal` = ?,`propina` = ?,`propinaPct` = ?,`efectivo` = ?,`transferencia` = ?,`medioPago` = ?,`cuentaTransferencia` = ?,`pagaCon` = ?,`usuario` = ?,`fecha` = ?,`anulada` = ?,`motivoAnulacion` = ?,`reabierta` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Factura entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getNumero());
        statement.bindString(3, entity.getMesa());
        statement.bindLong(4, entity.getSubtotal());
        statement.bindLong(5, entity.getPropina());
        statement.bindLong(6, entity.getPropinaPct());
        statement.bindLong(7, entity.getEfectivo());
        statement.bindLong(8, entity.getTransferencia());
        statement.bindString(9, entity.getMedioPago());
        if (entity.getCuentaTransferencia() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCuentaTransferencia());
        }
        statement.bindLong(11, entity.getPagaCon());
        statement.bindString(12, entity.getUsuario());
        statement.bindLong(13, entity.getFecha());
        final int _tmp = entity.getAnulada() ? 1 : 0;
        statement.bindLong(14, _tmp);
        if (entity.getMotivoAnulacion() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getMotivoAnulacion());
        }
        final int _tmp_1 = entity.getReabierta() ? 1 : 0;
        statement.bindLong(16, _tmp_1);
        // Index 17 is the WHERE key. If no row has this id, the update changes nothing.
        statement.bindLong(17, entity.getId());
      }
    };
  }

  // Returns the row id that `insertAndReturnId` reports for the new record. If the insert aborts,
  // the exception propagates to the caller and nothing is committed.
  @Override
  public Object insertar(final Factura factura, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // Begin, work, mark successful, and end in `finally`. If the work throws,
        // `setTransactionSuccessful` is skipped, and `endTransaction` rolls back instead of
        // committing.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfFactura.insertAndReturnId(factura);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts the whole list in one transaction, so either every line is written or none is. An
  // empty list writes nothing and commits an empty transaction.
  @Override
  public Object insertarDetalle(final List<DetalleFactura> detalles,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter binds and executes its statement once per element in list order. A failure
          // on any element aborts the transaction.
          __insertionAdapterOfDetalleFactura.insert(detalles);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites the stored record with the given entity's values. The count of affected rows that
  // `handle` returns is discarded, so an id with no row completes silently.
  @Override
  public Object actualizar(final Factura factura, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfFactura.handle(factura);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the highest `numero` in `facturas`, or 0 when the table is empty. For example, with
  // numbers 1 to 41 stored it yields 41. Voided records are not excluded.
  @Override
  public Object ultimoNumero(final Continuation<? super Long> $completion) {
    final String _sql = "SELECT COALESCE(MAX(numero), 0) FROM facturas";
    // Zero bind arguments. The statement is taken from Room's pool and must be released exactly
    // once, which the `finally` below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancellation of the calling coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // `false` means the query is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // An aggregate without GROUP BY yields exactly one row, so the 0L branch runs only if
          // the cursor comes back empty.
          if (_cursor.moveToFirst()) {
            final long _tmp;
            _tmp = _cursor.getLong(0);
            _result = _tmp;
          } else {
            _result = 0L;
          }
          return _result;
        } finally {
          _cursor.close();
          // Closes the cursor before returning the statement to the pool. The statement must not
          // be used after release.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one record by id. It returns null when no row matches, so callers must handle a null
  // result.
  @Override
  public Object factura(final long id, final Continuation<? super Factura> $completion) {
    final String _sql = "SELECT * FROM facturas WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Factura>() {
      @Override
      @Nullable
      public Factura call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name, so the column order of `SELECT *` does not
          // matter. A missing column makes `getColumnIndexOrThrow` throw
          // `IllegalArgumentException`.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "numero");
          final int _cursorIndexOfMesa = CursorUtil.getColumnIndexOrThrow(_cursor, "mesa");
          final int _cursorIndexOfSubtotal = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotal");
          final int _cursorIndexOfPropina = CursorUtil.getColumnIndexOrThrow(_cursor, "propina");
          final int _cursorIndexOfPropinaPct = CursorUtil.getColumnIndexOrThrow(_cursor, "propinaPct");
          final int _cursorIndexOfEfectivo = CursorUtil.getColumnIndexOrThrow(_cursor, "efectivo");
          final int _cursorIndexOfTransferencia = CursorUtil.getColumnIndexOrThrow(_cursor, "transferencia");
          final int _cursorIndexOfMedioPago = CursorUtil.getColumnIndexOrThrow(_cursor, "medioPago");
          final int _cursorIndexOfCuentaTransferencia = CursorUtil.getColumnIndexOrThrow(_cursor, "cuentaTransferencia");
          final int _cursorIndexOfPagaCon = CursorUtil.getColumnIndexOrThrow(_cursor, "pagaCon");
          final int _cursorIndexOfUsuario = CursorUtil.getColumnIndexOrThrow(_cursor, "usuario");
          final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
          final int _cursorIndexOfAnulada = CursorUtil.getColumnIndexOrThrow(_cursor, "anulada");
          final int _cursorIndexOfMotivoAnulacion = CursorUtil.getColumnIndexOrThrow(_cursor, "motivoAnulacion");
          final int _cursorIndexOfReabierta = CursorUtil.getColumnIndexOrThrow(_cursor, "reabierta");
          final Factura _result;
          // Only the first row is read. When the cursor is empty, the result is null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNumero;
            _tmpNumero = _cursor.getLong(_cursorIndexOfNumero);
            final String _tmpMesa;
            _tmpMesa = _cursor.getString(_cursorIndexOfMesa);
            final long _tmpSubtotal;
            _tmpSubtotal = _cursor.getLong(_cursorIndexOfSubtotal);
            final long _tmpPropina;
            _tmpPropina = _cursor.getLong(_cursorIndexOfPropina);
            final int _tmpPropinaPct;
            _tmpPropinaPct = _cursor.getInt(_cursorIndexOfPropinaPct);
            final long _tmpEfectivo;
            _tmpEfectivo = _cursor.getLong(_cursorIndexOfEfectivo);
            final long _tmpTransferencia;
            _tmpTransferencia = _cursor.getLong(_cursorIndexOfTransferencia);
            final String _tmpMedioPago;
            _tmpMedioPago = _cursor.getString(_cursorIndexOfMedioPago);
            final String _tmpCuentaTransferencia;
            // Nullable text columns are checked with `isNull` first. The non-nullable ones are
            // read directly.
            if (_cursor.isNull(_cursorIndexOfCuentaTransferencia)) {
              _tmpCuentaTransferencia = null;
            } else {
              _tmpCuentaTransferencia = _cursor.getString(_cursorIndexOfCuentaTransferencia);
            }
            final long _tmpPagaCon;
            _tmpPagaCon = _cursor.getLong(_cursorIndexOfPagaCon);
            final String _tmpUsuario;
            _tmpUsuario = _cursor.getString(_cursorIndexOfUsuario);
            final long _tmpFecha;
            _tmpFecha = _cursor.getLong(_cursorIndexOfFecha);
            final boolean _tmpAnulada;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAnulada);
            // Restores the boolean stored by the adapters. For example, 1 becomes true and 0
            // becomes false.
            _tmpAnulada = _tmp != 0;
            final String _tmpMotivoAnulacion;
            if (_cursor.isNull(_cursorIndexOfMotivoAnulacion)) {
              _tmpMotivoAnulacion = null;
            } else {
              _tmpMotivoAnulacion = _cursor.getString(_cursorIndexOfMotivoAnulacion);
            }
            final boolean _tmpReabierta;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfReabierta);
            _tmpReabierta = _tmp_1 != 0;
            // The arguments follow the `Factura` constructor's parameter order, which matches the
            // column order of the insert adapter.
            _result = new Factura(_tmpId,_tmpNumero,_tmpMesa,_tmpSubtotal,_tmpPropina,_tmpPropinaPct,_tmpEfectivo,_tmpTransferencia,_tmpMedioPago,_tmpCuentaTransferencia,_tmpPagaCon,_tmpUsuario,_tmpFecha,_tmpAnulada,_tmpMotivoAnulacion,_tmpReabierta);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the record with this id, re-querying each time `facturas` is modified. It emits null
  // while no such row exists. The bound statement is reused for every emission, so it is not
  // released after each run.
  @Override
  public Flow<Factura> facturaFlow(final long id) {
    final String _sql = "SELECT * FROM facturas WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Only changes to `facturas` trigger a re-query. Writes to `detalle_factura` do not cause a
    // new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"facturas"}, new Callable<Factura>() {
      @Override
      @Nullable
      public Factura call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "numero");
          final int _cursorIndexOfMesa = CursorUtil.getColumnIndexOrThrow(_cursor, "mesa");
          final int _cursorIndexOfSubtotal = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotal");
          final int _cursorIndexOfPropina = CursorUtil.getColumnIndexOrThrow(_cursor, "propina");
          final int _cursorIndexOfPropinaPct = CursorUtil.getColumnIndexOrThrow(_cursor, "propinaPct");
          final int _cursorIndexOfEfectivo = CursorUtil.getColumnIndexOrThrow(_cursor, "efectivo");
          final int _cursorIndexOfTransferencia = CursorUtil.getColumnIndexOrThrow(_cursor, "transferencia");
          final int _cursorIndexOfMedioPago = CursorUtil.getColumnIndexOrThrow(_cursor, "medioPago");
          final int _cursorIndexOfCuentaTransferencia = CursorUtil.getColumnIndexOrThrow(_cursor, "cuentaTransferencia");
          final int _cursorIndexOfPagaCon = CursorUtil.getColumnIndexOrThrow(_cursor, "pagaCon");
          final int _cursorIndexOfUsuario = CursorUtil.getColumnIndexOrThrow(_cursor, "usuario");
          final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
          final int _cursorIndexOfAnulada = CursorUtil.getColumnIndexOrThrow(_cursor, "anulada");
          final int _cursorIndexOfMotivoAnulacion = CursorUtil.getColumnIndexOrThrow(_cursor, "motivoAnulacion");
          final int _cursorIndexOfReabierta = CursorUtil.getColumnIndexOrThrow(_cursor, "reabierta");
          final Factura _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNumero;
            _tmpNumero = _cursor.getLong(_cursorIndexOfNumero);
            final String _tmpMesa;
            _tmpMesa = _cursor.getString(_cursorIndexOfMesa);
            final long _tmpSubtotal;
            _tmpSubtotal = _cursor.getLong(_cursorIndexOfSubtotal);
            final long _tmpPropina;
            _tmpPropina = _cursor.getLong(_cursorIndexOfPropina);
            final int _tmpPropinaPct;
            _tmpPropinaPct = _cursor.getInt(_cursorIndexOfPropinaPct);
            final long _tmpEfectivo;
            _tmpEfectivo = _cursor.getLong(_cursorIndexOfEfectivo);
            final long _tmpTransferencia;
            _tmpTransferencia = _cursor.getLong(_cursorIndexOfTransferencia);
            final String _tmpMedioPago;
            _tmpMedioPago = _cursor.getString(_cursorIndexOfMedioPago);
            final String _tmpCuentaTransferencia;
            if (_cursor.isNull(_cursorIndexOfCuentaTransferencia)) {
              _tmpCuentaTransferencia = null;
            } else {
              _tmpCuentaTransferencia = _cursor.getString(_cursorIndexOfCuentaTransferencia);
            }
            final long _tmpPagaCon;
            _tmpPagaCon = _cursor.getLong(_cursorIndexOfPagaCon);
            final String _tmpUsuario;
            _tmpUsuario = _cursor.getString(_cursorIndexOfUsuario);
            final long _tmpFecha;
            _tmpFecha = _cursor.getLong(_cursorIndexOfFecha);
            final boolean _tmpAnulada;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAnulada);
            _tmpAnulada = _tmp != 0;
            final String _tmpMotivoAnulacion;
            if (_cursor.isNull(_cursorIndexOfMotivoAnulacion)) {
              _tmpMotivoAnulacion = null;
            } else {
              _tmpMotivoAnulacion = _cursor.getString(_cursorIndexOfMotivoAnulacion);
            }
            final boolean _tmpReabierta;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfReabierta);
            _tmpReabierta = _tmp_1 != 0;
            _result = new Factura(_tmpId,_tmpNumero,_tmpMesa,_tmpSubtotal,_tmpPropina,_tmpPropinaPct,_tmpEfectivo,_tmpTransferencia,_tmpMedioPago,_tmpCuentaTransferencia,_tmpPagaCon,_tmpUsuario,_tmpFecha,_tmpAnulada,_tmpMotivoAnulacion,_tmpReabierta);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Each emission closes its own cursor. The shared statement stays alive for the next
          // re-query.
          _cursor.close();
        }
      }

      // The pooled statement is returned only when this callable is finalized, because every
      // re-run of the flow needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns all line items of one record ordered by `id`. It returns an empty list when the record
  // has none or does not exist.
  @Override
  public Object detalle(final long facturaId, final Continuation<? super List<DetalleFactura>> $completion) {
    final String _sql = "SELECT * FROM detalle_factura WHERE facturaId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, facturaId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DetalleFactura>>() {
      @Override
      @NonNull
      public List<DetalleFactura> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFacturaId = CursorUtil.getColumnIndexOrThrow(_cursor, "facturaId");
          final int _cursorIndexOfProductoId = CursorUtil.getColumnIndexOrThrow(_cursor, "productoId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfVariante = CursorUtil.getColumnIndexOrThrow(_cursor, "variante");
          final int _cursorIndexOfPrecio = CursorUtil.getColumnIndexOrThrow(_cursor, "precio");
          final int _cursorIndexOfDescuento = CursorUtil.getColumnIndexOrThrow(_cursor, "descuento");
          final int _cursorIndexOfCantidad = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidad");
          // Presizes the list to the row count. The loop then reads every row starting before the
          // first.
          final List<DetalleFactura> _result = new ArrayList<DetalleFactura>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DetalleFactura _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpFacturaId;
            _tmpFacturaId = _cursor.getLong(_cursorIndexOfFacturaId);
            // A NULL `productoId` is kept as a Java null rather than read as 0, so a line without
            // a product stays distinguishable.
            final Long _tmpProductoId;
            if (_cursor.isNull(_cursorIndexOfProductoId)) {
              _tmpProductoId = null;
            } else {
              _tmpProductoId = _cursor.getLong(_cursorIndexOfProductoId);
            }
            final String _tmpNombre;
            _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            final String _tmpVariante;
            if (_cursor.isNull(_cursorIndexOfVariante)) {
              _tmpVariante = null;
            } else {
              _tmpVariante = _cursor.getString(_cursorIndexOfVariante);
            }
            final long _tmpPrecio;
            _tmpPrecio = _cursor.getLong(_cursorIndexOfPrecio);
            final long _tmpDescuento;
            _tmpDescuento = _cursor.getLong(_cursorIndexOfDescuento);
            final int _tmpCantidad;
            _tmpCantidad = _cursor.getInt(_cursorIndexOfCantidad);
            // The argument order matches the `DetalleFactura` constructor used by the insert
            // adapter's column order.
            _item = new DetalleFactura(_tmpId,_tmpFacturaId,_tmpProductoId,_tmpNombre,_tmpVariante,_tmpPrecio,_tmpDescuento,_tmpCantidad);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the records whose `fecha` is in the half-open range [`desde`, `hasta`), highest `numero`
  // first. For example, with desde 1000 and hasta 2000, values 1000 and 1999 are included and 2000
  // is not. Voided records are included, and a new list is emitted after every change to
  // `facturas`.
  @Override
  public Flow<List<Factura>> facturasEntre(final long desde, final long hasta) {
    final String _sql = "SELECT * FROM facturas WHERE fecha >= ? AND fecha < ? ORDER BY numero DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, desde);
    _argIndex = 2;
    // Placeholder 1 is the inclusive lower bound and placeholder 2 is the exclusive upper bound.
    _statement.bindLong(_argIndex, hasta);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"facturas"}, new Callable<List<Factura>>() {
      @Override
      @NonNull
      public List<Factura> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "numero");
          final int _cursorIndexOfMesa = CursorUtil.getColumnIndexOrThrow(_cursor, "mesa");
          final int _cursorIndexOfSubtotal = CursorUtil.getColumnIndexOrThrow(_cursor, "subtotal");
          final int _cursorIndexOfPropina = CursorUtil.getColumnIndexOrThrow(_cursor, "propina");
          final int _cursorIndexOfPropinaPct = CursorUtil.getColumnIndexOrThrow(_cursor, "propinaPct");
          final int _cursorIndexOfEfectivo = CursorUtil.getColumnIndexOrThrow(_cursor, "efectivo");
          final int _cursorIndexOfTransferencia = CursorUtil.getColumnIndexOrThrow(_cursor, "transferencia");
          final int _cursorIndexOfMedioPago = CursorUtil.getColumnIndexOrThrow(_cursor, "medioPago");
          final int _cursorIndexOfCuentaTransferencia = CursorUtil.getColumnIndexOrThrow(_cursor, "cuentaTransferencia");
          final int _cursorIndexOfPagaCon = CursorUtil.getColumnIndexOrThrow(_cursor, "pagaCon");
          final int _cursorIndexOfUsuario = CursorUtil.getColumnIndexOrThrow(_cursor, "usuario");
          final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
          final int _cursorIndexOfAnulada = CursorUtil.getColumnIndexOrThrow(_cursor, "anulada");
          final int _cursorIndexOfMotivoAnulacion = CursorUtil.getColumnIndexOrThrow(_cursor, "motivoAnulacion");
          final int _cursorIndexOfReabierta = CursorUtil.getColumnIndexOrThrow(_cursor, "reabierta");
          // An empty range produces an empty list rather than null.
          final List<Factura> _result = new ArrayList<Factura>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Factura _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpNumero;
            _tmpNumero = _cursor.getLong(_cursorIndexOfNumero);
            final String _tmpMesa;
            _tmpMesa = _cursor.getString(_cursorIndexOfMesa);
            final long _tmpSubtotal;
            _tmpSubtotal = _cursor.getLong(_cursorIndexOfSubtotal);
            final long _tmpPropina;
            _tmpPropina = _cursor.getLong(_cursorIndexOfPropina);
            final int _tmpPropinaPct;
            _tmpPropinaPct = _cursor.getInt(_cursorIndexOfPropinaPct);
            final long _tmpEfectivo;
            _tmpEfectivo = _cursor.getLong(_cursorIndexOfEfectivo);
            final long _tmpTransferencia;
            _tmpTransferencia = _cursor.getLong(_cursorIndexOfTransferencia);
            final String _tmpMedioPago;
            _tmpMedioPago = _cursor.getString(_cursorIndexOfMedioPago);
            final String _tmpCuentaTransferencia;
            if (_cursor.isNull(_cursorIndexOfCuentaTransferencia)) {
              _tmpCuentaTransferencia = null;
            } else {
              _tmpCuentaTransferencia = _cursor.getString(_cursorIndexOfCuentaTransferencia);
            }
            final long _tmpPagaCon;
            _tmpPagaCon = _cursor.getLong(_cursorIndexOfPagaCon);
            final String _tmpUsuario;
            _tmpUsuario = _cursor.getString(_cursorIndexOfUsuario);
            final long _tmpFecha;
            _tmpFecha = _cursor.getLong(_cursorIndexOfFecha);
            final boolean _tmpAnulada;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAnulada);
            _tmpAnulada = _tmp != 0;
            final String _tmpMotivoAnulacion;
            if (_cursor.isNull(_cursorIndexOfMotivoAnulacion)) {
              _tmpMotivoAnulacion = null;
            } else {
              _tmpMotivoAnulacion = _cursor.getString(_cursorIndexOfMotivoAnulacion);
            }
            final boolean _tmpReabierta;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfReabierta);
            _tmpReabierta = _tmp_1 != 0;
            _item = new Factura(_tmpId,_tmpNumero,_tmpMesa,_tmpSubtotal,_tmpPropina,_tmpPropinaPct,_tmpEfectivo,_tmpTransferencia,_tmpMedioPago,_tmpCuentaTransferencia,_tmpPagaCon,_tmpUsuario,_tmpFecha,_tmpAnulada,_tmpMotivoAnulacion,_tmpReabierta);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the statement only when this callable is finalized, since every re-query of the
      // flow reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Totals sold units and revenue per (`nombre`, `variante`) over non-voided records dated in
  // [`desde`, `hasta`). Revenue per line is `(precio - descuento) * cantidad`. For example, lines
  // (500, 50, 3) and (500, 0, 2) with the same name and variant give cantidad 5 and total 1350 +
  // 1000 = 2350. Results are ordered by quantity, then total, both descending.
  @Override
  public Object vendidos(final long desde, final long hasta,
      final Continuation<? super List<Vendido>> $completion) {
    // The inner join drops line items whose `facturaId` matches no record. GROUP BY puts all NULL
    // variants of one name into a single group.
    final String _sql = "SELECT d.nombre AS nombre, d.variante AS variante, SUM(d.cantidad) AS cantidad,\n              SUM((d.precio - d.descuento) * d.cantidad) AS total\n              FROM detalle_factura d JOIN facturas f ON f.id = d.facturaId\n              WHERE f.anulada = 0 AND f.fecha >= ? AND f.fecha < ?\n              GROUP BY d.nombre, d.variante ORDER BY cantidad DESC, total DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, desde);
    _argIndex = 2;
    _statement.bindLong(_argIndex, hasta);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Vendido>>() {
      @Override
      @NonNull
      public List<Vendido> call() throws Exception {
        // Columns are read by position: 0 nombre, 1 variante, 2 cantidad and 3 total. Reordering
        // the SELECT list means changing these indexes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Vendido> _result = new ArrayList<Vendido>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Vendido _item;
            final String _tmpNombre;
            _tmpNombre = _cursor.getString(0);
            final String _tmpVariante;
            // `variante` may be NULL for items without a variant. It is passed on as null.
            if (_cursor.isNull(1)) {
              _tmpVariante = null;
            } else {
              _tmpVariante = _cursor.getString(1);
            }
            final int _tmpCantidad;
            _tmpCantidad = _cursor.getInt(2);
            final long _tmpTotal;
            _tmpTotal = _cursor.getLong(3);
            _item = new Vendido(_tmpNombre,_tmpVariante,_tmpCantidad,_tmpTotal);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same totals as `vendidos`, broken down by category. The LEFT JOINs keep lines whose
  // `productoId` is NULL, whose product no longer exists, or whose product has no category.
  // COALESCE places those lines under the fallback category name. Rows are sorted by category
  // case-insensitively, then by quantity descending.
  @Override
  public Object vendidosPorCategoria(final long desde, final long hasta,
      final Continuation<? super List<VendidoCategoria>> $completion) {
    // GROUP BY uses the `categoria` alias, so lines are grouped by the coalesced name. All
    // uncategorized lines therefore fall into one bucket per name and variant.
    final String _sql = "SELECT COALESCE(c.nombre, 'Sin categoría') AS categoria, d.nombre AS nombre, d.variante AS variante,\n              SUM(d.cantidad) AS cantidad, SUM((d.precio - d.descuento) * d.cantidad) AS total\n              FROM detalle_factura d JOIN facturas f ON f.id = d.facturaId\n              LEFT JOIN productos p ON p.id = d.productoId\n              LEFT JOIN categorias c ON c.id = p.categoriaId\n              WHERE f.anulada = 0 AND f.fecha >= ? AND f.fecha < ?\n              GROUP BY categoria, d.nombre, d.variante ORDER BY categoria COLLATE NOCASE, cantidad DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, desde);
    _argIndex = 2;
    _statement.bindLong(_argIndex, hasta);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VendidoCategoria>>() {
      @Override
      @NonNull
      public List<VendidoCategoria> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<VendidoCategoria> _result = new ArrayList<VendidoCategoria>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final VendidoCategoria _item;
            final String _tmpCategoria;
            // Never null, because the query coalesces missing categories to a fixed name. Column
            // order is categoria, nombre, variante, cantidad, total.
            _tmpCategoria = _cursor.getString(0);
            final String _tmpNombre;
            _tmpNombre = _cursor.getString(1);
            final String _tmpVariante;
            if (_cursor.isNull(2)) {
              _tmpVariante = null;
            } else {
              _tmpVariante = _cursor.getString(2);
            }
            final int _tmpCantidad;
            _tmpCantidad = _cursor.getInt(3);
            final long _tmpTotal;
            _tmpTotal = _cursor.getLong(4);
            _item = new VendidoCategoria(_tmpCategoria,_tmpNombre,_tmpVariante,_tmpCantidad,_tmpTotal);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // This DAO needs no type converters, so the list is empty.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
