package com.torteza.app.datos;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Boolean;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class EspejoDao_Impl implements EspejoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Mesa> __insertionAdapterOfMesa;

  private final EntityInsertionAdapter<CuentaPendiente> __insertionAdapterOfCuentaPendiente;

  private final EntityInsertionAdapter<Categoria> __insertionAdapterOfCategoria;

  private final EntityInsertionAdapter<Producto> __insertionAdapterOfProducto;

  private final EntityInsertionAdapter<Variante> __insertionAdapterOfVariante;

  private final EntityInsertionAdapter<Usuario> __insertionAdapterOfUsuario;

  private final EntityInsertionAdapter<ItemMesa> __insertionAdapterOfItemMesa;

  private final EntityInsertionAdapter<ItemCuenta> __insertionAdapterOfItemCuenta;

  private final SharedSQLiteStatement __preparedStmtOfBorrarMesas;

  private final SharedSQLiteStatement __preparedStmtOfBorrarCuentas;

  private final SharedSQLiteStatement __preparedStmtOfBorrarCategorias;

  private final SharedSQLiteStatement __preparedStmtOfBorrarProductos;

  private final SharedSQLiteStatement __preparedStmtOfBorrarVariantes;

  private final SharedSQLiteStatement __preparedStmtOfBorrarUsuarios;

  private final SharedSQLiteStatement __preparedStmtOfBorrarItems;

  private final SharedSQLiteStatement __preparedStmtOfBorrarItemsCuenta;

  public EspejoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMesa = new EntityInsertionAdapter<Mesa>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `mesas` (`id`,`nombre`,`orden`,`temporal`,`abiertaEn`,`pedido`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Mesa entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getNombre() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getNombre());
        }
        statement.bindLong(3, entity.getOrden());
        final int _tmp = entity.getTemporal() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getAbiertaEn() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getAbiertaEn());
        }
        final int _tmp_1 = entity.getPedido() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
      }
    };
    this.__insertionAdapterOfCuentaPendiente = new EntityInsertionAdapter<CuentaPendiente>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `cuentas_pendientes` (`id`,`mesaId`,`nombre`,`creada`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CuentaPendiente entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMesaId());
        if (entity.getNombre() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNombre());
        }
        statement.bindLong(4, entity.getCreada());
      }
    };
    this.__insertionAdapterOfCategoria = new EntityInsertionAdapter<Categoria>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `categorias` (`id`,`nombre`,`vaACocina`,`activa`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Categoria entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getNombre() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getNombre());
        }
        final int _tmp = entity.getVaACocina() ? 1 : 0;
        statement.bindLong(3, _tmp);
        final int _tmp_1 = entity.getActiva() ? 1 : 0;
        statement.bindLong(4, _tmp_1);
      }
    };
    this.__insertionAdapterOfProducto = new EntityInsertionAdapter<Producto>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `productos` (`id`,`categoriaId`,`nombre`,`precio`,`activo`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Producto entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getCategoriaId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getCategoriaId());
        }
        if (entity.getNombre() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNombre());
        }
        statement.bindLong(4, entity.getPrecio());
        final int _tmp = entity.getActivo() ? 1 : 0;
        statement.bindLong(5, _tmp);
      }
    };
    this.__insertionAdapterOfVariante = new EntityInsertionAdapter<Variante>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `variantes` (`id`,`productoId`,`nombre`,`precio`,`activa`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Variante entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getProductoId());
        if (entity.getNombre() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNombre());
        }
        statement.bindLong(4, entity.getPrecio());
        final int _tmp = entity.getActiva() ? 1 : 0;
        statement.bindLong(5, _tmp);
      }
    };
    this.__insertionAdapterOfUsuario = new EntityInsertionAdapter<Usuario>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `usuarios` (`id`,`nombre`,`rol`,`pin`,`activo`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Usuario entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getNombre() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getNombre());
        }
        if (entity.getRol() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRol());
        }
        if (entity.getPin() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPin());
        }
        final int _tmp = entity.getActivo() ? 1 : 0;
        statement.bindLong(5, _tmp);
      }
    };
    this.__insertionAdapterOfItemMesa = new EntityInsertionAdapter<ItemMesa>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `items_mesa` (`id`,`mesaId`,`productoId`,`nombre`,`variante`,`precio`,`descuento`,`cantidad`,`nota`,`vaACocina`,`enviadoCocina`,`enviadoEn`,`creado`,`usuarioId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ItemMesa entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMesaId());
        if (entity.getProductoId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getProductoId());
        }
        if (entity.getNombre() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getNombre());
        }
        if (entity.getVariante() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVariante());
        }
        statement.bindLong(6, entity.getPrecio());
        statement.bindLong(7, entity.getDescuento());
        statement.bindLong(8, entity.getCantidad());
        if (entity.getNota() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getNota());
        }
        final int _tmp = entity.getVaACocina() ? 1 : 0;
        statement.bindLong(10, _tmp);
        final int _tmp_1 = entity.getEnviadoCocina() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        if (entity.getEnviadoEn() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getEnviadoEn());
        }
        statement.bindLong(13, entity.getCreado());
        if (entity.getUsuarioId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getUsuarioId());
        }
      }
    };
    this.__insertionAdapterOfItemCuenta = new EntityInsertionAdapter<ItemCuenta>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `items_cuenta` (`cuentaId`,`itemId`,`cantidad`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ItemCuenta entity) {
        statement.bindLong(1, entity.getCuentaId());
        statement.bindLong(2, entity.getItemId());
        statement.bindLong(3, entity.getCantidad());
      }
    };
    this.__preparedStmtOfBorrarMesas = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM mesas";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarCuentas = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cuentas_pendientes";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarCategorias = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM categorias";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarProductos = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM productos";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarVariantes = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM variantes";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarUsuarios = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM usuarios";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarItems = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM items_mesa";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarItemsCuenta = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM items_cuenta";
        return _query;
      }
    };
  }

  @Override
  public Object ponerMesas(final List<Mesa> mesas, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfMesa.insert(mesas);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object ponerCuentas(final List<CuentaPendiente> cuentas,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCuentaPendiente.insert(cuentas);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object ponerCategorias(final List<Categoria> categorias,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCategoria.insert(categorias);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object ponerProductos(final List<Producto> productos,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfProducto.insert(productos);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object ponerVariantes(final List<Variante> variantes,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfVariante.insert(variantes);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object ponerUsuarios(final List<Usuario> usuarios,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUsuario.insert(usuarios);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object ponerItems(final List<ItemMesa> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfItemMesa.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object ponerItemsCuenta(final List<ItemCuenta> itemsCuenta,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfItemCuenta.insert(itemsCuenta);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarMesas(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarMesas.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarMesas.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarCuentas(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarCuentas.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarCuentas.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarCategorias(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarCategorias.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarCategorias.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarProductos(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarProductos.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarProductos.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarVariantes(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarVariantes.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarVariantes.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarUsuarios(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarUsuarios.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarUsuarios.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarItems(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarItems.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarItems.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarItemsCuenta(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarItemsCuenta.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarItemsCuenta.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object mesas(final Continuation<? super List<Mesa>> $completion) {
    final String _sql = "SELECT * FROM mesas ORDER BY orden";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Mesa>>() {
      @Override
      @NonNull
      public List<Mesa> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfOrden = CursorUtil.getColumnIndexOrThrow(_cursor, "orden");
          final int _cursorIndexOfTemporal = CursorUtil.getColumnIndexOrThrow(_cursor, "temporal");
          final int _cursorIndexOfAbiertaEn = CursorUtil.getColumnIndexOrThrow(_cursor, "abiertaEn");
          final int _cursorIndexOfPedido = CursorUtil.getColumnIndexOrThrow(_cursor, "pedido");
          final List<Mesa> _result = new ArrayList<Mesa>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Mesa _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final boolean _tmpTemporal;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTemporal);
            _tmpTemporal = _tmp != 0;
            final Long _tmpAbiertaEn;
            if (_cursor.isNull(_cursorIndexOfAbiertaEn)) {
              _tmpAbiertaEn = null;
            } else {
              _tmpAbiertaEn = _cursor.getLong(_cursorIndexOfAbiertaEn);
            }
            final boolean _tmpPedido;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPedido);
            _tmpPedido = _tmp_1 != 0;
            _item = new Mesa(_tmpId,_tmpNombre,_tmpOrden,_tmpTemporal,_tmpAbiertaEn,_tmpPedido);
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

  @Override
  public Object cuentas(final Continuation<? super List<CuentaPendiente>> $completion) {
    final String _sql = "SELECT * FROM cuentas_pendientes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CuentaPendiente>>() {
      @Override
      @NonNull
      public List<CuentaPendiente> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMesaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mesaId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfCreada = CursorUtil.getColumnIndexOrThrow(_cursor, "creada");
          final List<CuentaPendiente> _result = new ArrayList<CuentaPendiente>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CuentaPendiente _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMesaId;
            _tmpMesaId = _cursor.getLong(_cursorIndexOfMesaId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final long _tmpCreada;
            _tmpCreada = _cursor.getLong(_cursorIndexOfCreada);
            _item = new CuentaPendiente(_tmpId,_tmpMesaId,_tmpNombre,_tmpCreada);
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

  @Override
  public Object categorias(final Continuation<? super List<Categoria>> $completion) {
    final String _sql = "SELECT * FROM categorias ORDER BY nombre";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Categoria>>() {
      @Override
      @NonNull
      public List<Categoria> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfVaACocina = CursorUtil.getColumnIndexOrThrow(_cursor, "vaACocina");
          final int _cursorIndexOfActiva = CursorUtil.getColumnIndexOrThrow(_cursor, "activa");
          final List<Categoria> _result = new ArrayList<Categoria>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Categoria _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final boolean _tmpVaACocina;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVaACocina);
            _tmpVaACocina = _tmp != 0;
            final boolean _tmpActiva;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActiva);
            _tmpActiva = _tmp_1 != 0;
            _item = new Categoria(_tmpId,_tmpNombre,_tmpVaACocina,_tmpActiva);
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

  @Override
  public Object productos(final Continuation<? super List<Producto>> $completion) {
    final String _sql = "SELECT * FROM productos ORDER BY categoriaId, nombre";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Producto>>() {
      @Override
      @NonNull
      public List<Producto> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategoriaId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoriaId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfPrecio = CursorUtil.getColumnIndexOrThrow(_cursor, "precio");
          final int _cursorIndexOfActivo = CursorUtil.getColumnIndexOrThrow(_cursor, "activo");
          final List<Producto> _result = new ArrayList<Producto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Producto _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpCategoriaId;
            if (_cursor.isNull(_cursorIndexOfCategoriaId)) {
              _tmpCategoriaId = null;
            } else {
              _tmpCategoriaId = _cursor.getLong(_cursorIndexOfCategoriaId);
            }
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final long _tmpPrecio;
            _tmpPrecio = _cursor.getLong(_cursorIndexOfPrecio);
            final boolean _tmpActivo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActivo);
            _tmpActivo = _tmp != 0;
            _item = new Producto(_tmpId,_tmpCategoriaId,_tmpNombre,_tmpPrecio,_tmpActivo);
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

  @Override
  public Object variantes(final Continuation<? super List<Variante>> $completion) {
    final String _sql = "SELECT * FROM variantes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Variante>>() {
      @Override
      @NonNull
      public List<Variante> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProductoId = CursorUtil.getColumnIndexOrThrow(_cursor, "productoId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfPrecio = CursorUtil.getColumnIndexOrThrow(_cursor, "precio");
          final int _cursorIndexOfActiva = CursorUtil.getColumnIndexOrThrow(_cursor, "activa");
          final List<Variante> _result = new ArrayList<Variante>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Variante _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpProductoId;
            _tmpProductoId = _cursor.getLong(_cursorIndexOfProductoId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final long _tmpPrecio;
            _tmpPrecio = _cursor.getLong(_cursorIndexOfPrecio);
            final boolean _tmpActiva;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActiva);
            _tmpActiva = _tmp != 0;
            _item = new Variante(_tmpId,_tmpProductoId,_tmpNombre,_tmpPrecio,_tmpActiva);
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

  @Override
  public Object usuarios(final Continuation<? super List<Usuario>> $completion) {
    final String _sql = "SELECT * FROM usuarios";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Usuario>>() {
      @Override
      @NonNull
      public List<Usuario> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfRol = CursorUtil.getColumnIndexOrThrow(_cursor, "rol");
          final int _cursorIndexOfPin = CursorUtil.getColumnIndexOrThrow(_cursor, "pin");
          final int _cursorIndexOfActivo = CursorUtil.getColumnIndexOrThrow(_cursor, "activo");
          final List<Usuario> _result = new ArrayList<Usuario>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Usuario _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final String _tmpRol;
            if (_cursor.isNull(_cursorIndexOfRol)) {
              _tmpRol = null;
            } else {
              _tmpRol = _cursor.getString(_cursorIndexOfRol);
            }
            final String _tmpPin;
            if (_cursor.isNull(_cursorIndexOfPin)) {
              _tmpPin = null;
            } else {
              _tmpPin = _cursor.getString(_cursorIndexOfPin);
            }
            final boolean _tmpActivo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActivo);
            _tmpActivo = _tmp != 0;
            _item = new Usuario(_tmpId,_tmpNombre,_tmpRol,_tmpPin,_tmpActivo);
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

  @Override
  public Object hayDatos(final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM usuarios)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp == null ? null : _tmp != 0;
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

  @Override
  public Object items(final Continuation<? super List<ItemMesa>> $completion) {
    final String _sql = "SELECT * FROM items_mesa";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ItemMesa>>() {
      @Override
      @NonNull
      public List<ItemMesa> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMesaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mesaId");
          final int _cursorIndexOfProductoId = CursorUtil.getColumnIndexOrThrow(_cursor, "productoId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfVariante = CursorUtil.getColumnIndexOrThrow(_cursor, "variante");
          final int _cursorIndexOfPrecio = CursorUtil.getColumnIndexOrThrow(_cursor, "precio");
          final int _cursorIndexOfDescuento = CursorUtil.getColumnIndexOrThrow(_cursor, "descuento");
          final int _cursorIndexOfCantidad = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidad");
          final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
          final int _cursorIndexOfVaACocina = CursorUtil.getColumnIndexOrThrow(_cursor, "vaACocina");
          final int _cursorIndexOfEnviadoCocina = CursorUtil.getColumnIndexOrThrow(_cursor, "enviadoCocina");
          final int _cursorIndexOfEnviadoEn = CursorUtil.getColumnIndexOrThrow(_cursor, "enviadoEn");
          final int _cursorIndexOfCreado = CursorUtil.getColumnIndexOrThrow(_cursor, "creado");
          final int _cursorIndexOfUsuarioId = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final List<ItemMesa> _result = new ArrayList<ItemMesa>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemMesa _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMesaId;
            _tmpMesaId = _cursor.getLong(_cursorIndexOfMesaId);
            final Long _tmpProductoId;
            if (_cursor.isNull(_cursorIndexOfProductoId)) {
              _tmpProductoId = null;
            } else {
              _tmpProductoId = _cursor.getLong(_cursorIndexOfProductoId);
            }
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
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
            final String _tmpNota;
            if (_cursor.isNull(_cursorIndexOfNota)) {
              _tmpNota = null;
            } else {
              _tmpNota = _cursor.getString(_cursorIndexOfNota);
            }
            final boolean _tmpVaACocina;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVaACocina);
            _tmpVaACocina = _tmp != 0;
            final boolean _tmpEnviadoCocina;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEnviadoCocina);
            _tmpEnviadoCocina = _tmp_1 != 0;
            final Long _tmpEnviadoEn;
            if (_cursor.isNull(_cursorIndexOfEnviadoEn)) {
              _tmpEnviadoEn = null;
            } else {
              _tmpEnviadoEn = _cursor.getLong(_cursorIndexOfEnviadoEn);
            }
            final long _tmpCreado;
            _tmpCreado = _cursor.getLong(_cursorIndexOfCreado);
            final Long _tmpUsuarioId;
            if (_cursor.isNull(_cursorIndexOfUsuarioId)) {
              _tmpUsuarioId = null;
            } else {
              _tmpUsuarioId = _cursor.getLong(_cursorIndexOfUsuarioId);
            }
            _item = new ItemMesa(_tmpId,_tmpMesaId,_tmpProductoId,_tmpNombre,_tmpVariante,_tmpPrecio,_tmpDescuento,_tmpCantidad,_tmpNota,_tmpVaACocina,_tmpEnviadoCocina,_tmpEnviadoEn,_tmpCreado,_tmpUsuarioId);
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

  @Override
  public Object itemsCuenta(final Continuation<? super List<ItemCuenta>> $completion) {
    final String _sql = "SELECT * FROM items_cuenta";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ItemCuenta>>() {
      @Override
      @NonNull
      public List<ItemCuenta> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCuentaId = CursorUtil.getColumnIndexOrThrow(_cursor, "cuentaId");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
          final int _cursorIndexOfCantidad = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidad");
          final List<ItemCuenta> _result = new ArrayList<ItemCuenta>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemCuenta _item;
            final long _tmpCuentaId;
            _tmpCuentaId = _cursor.getLong(_cursorIndexOfCuentaId);
            final long _tmpItemId;
            _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            final int _tmpCantidad;
            _tmpCantidad = _cursor.getInt(_cursorIndexOfCantidad);
            _item = new ItemCuenta(_tmpCuentaId,_tmpItemId,_tmpCantidad);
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
