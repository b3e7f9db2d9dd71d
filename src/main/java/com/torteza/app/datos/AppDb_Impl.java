package com.torteza.app.datos;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDb_Impl extends AppDb {
  private volatile CatalogoDao _catalogoDao;

  private volatile MesaDao _mesaDao;

  private volatile CuentaDao _cuentaDao;

  private volatile FacturaDao _facturaDao;

  private volatile BitacoraDao _bitacoraDao;

  private volatile EspejoDao _espejoDao;

  private volatile UsuarioDao _usuarioDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `categorias` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `vaACocina` INTEGER NOT NULL, `activa` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `productos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoriaId` INTEGER, `nombre` TEXT NOT NULL, `precio` INTEGER NOT NULL, `activo` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `variantes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `productoId` INTEGER NOT NULL, `nombre` TEXT NOT NULL, `precio` INTEGER NOT NULL, `activa` INTEGER NOT NULL, FOREIGN KEY(`productoId`) REFERENCES `productos`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_variantes_productoId` ON `variantes` (`productoId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `mesas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `orden` INTEGER NOT NULL, `temporal` INTEGER NOT NULL, `abiertaEn` INTEGER, `pedido` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cuentas_pendientes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mesaId` INTEGER NOT NULL, `nombre` TEXT NOT NULL, `creada` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cuentas_pendientes_mesaId` ON `cuentas_pendientes` (`mesaId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `items_cuenta` (`cuentaId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `cantidad` INTEGER NOT NULL, PRIMARY KEY(`cuentaId`, `itemId`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_items_cuenta_itemId` ON `items_cuenta` (`itemId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `items_mesa` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mesaId` INTEGER NOT NULL, `productoId` INTEGER, `nombre` TEXT NOT NULL, `variante` TEXT, `precio` INTEGER NOT NULL, `descuento` INTEGER NOT NULL, `cantidad` INTEGER NOT NULL, `nota` TEXT, `vaACocina` INTEGER NOT NULL, `enviadoCocina` INTEGER NOT NULL, `enviadoEn` INTEGER DEFAULT NULL, `creado` INTEGER NOT NULL, `usuarioId` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_items_mesa_mesaId` ON `items_mesa` (`mesaId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `facturas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `numero` INTEGER NOT NULL, `mesa` TEXT NOT NULL, `subtotal` INTEGER NOT NULL, `propina` INTEGER NOT NULL, `propinaPct` INTEGER NOT NULL, `efectivo` INTEGER NOT NULL, `transferencia` INTEGER NOT NULL, `medioPago` TEXT NOT NULL, `cuentaTransferencia` TEXT, `pagaCon` INTEGER NOT NULL, `usuario` TEXT NOT NULL, `fecha` INTEGER NOT NULL, `anulada` INTEGER NOT NULL, `motivoAnulacion` TEXT DEFAULT NULL, `reabierta` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `bitacora` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fecha` INTEGER NOT NULL, `usuario` TEXT NOT NULL, `cuenta` TEXT NOT NULL, `accion` TEXT NOT NULL, `producto` TEXT, `detalle` TEXT, `cantidad` INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_bitacora_fecha` ON `bitacora` (`fecha`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `detalle_factura` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `facturaId` INTEGER NOT NULL, `productoId` INTEGER, `nombre` TEXT NOT NULL, `variante` TEXT, `precio` INTEGER NOT NULL, `descuento` INTEGER NOT NULL, `cantidad` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `usuarios` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `rol` TEXT NOT NULL, `pin` TEXT NOT NULL, `activo` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8fe7517fe4c8f6534c2c383b65be9ba8')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `categorias`");
        db.execSQL("DROP TABLE IF EXISTS `productos`");
        db.execSQL("DROP TABLE IF EXISTS `variantes`");
        db.execSQL("DROP TABLE IF EXISTS `mesas`");
        db.execSQL("DROP TABLE IF EXISTS `cuentas_pendientes`");
        db.execSQL("DROP TABLE IF EXISTS `items_cuenta`");
        db.execSQL("DROP TABLE IF EXISTS `items_mesa`");
        db.execSQL("DROP TABLE IF EXISTS `facturas`");
        db.execSQL("DROP TABLE IF EXISTS `bitacora`");
        db.execSQL("DROP TABLE IF EXISTS `detalle_factura`");
        db.execSQL("DROP TABLE IF EXISTS `usuarios`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsCategorias = new HashMap<String, TableInfo.Column>(4);
        _columnsCategorias.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategorias.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategorias.put("vaACocina", new TableInfo.Column("vaACocina", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategorias.put("activa", new TableInfo.Column("activa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategorias = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategorias = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategorias = new TableInfo("categorias", _columnsCategorias, _foreignKeysCategorias, _indicesCategorias);
        final TableInfo _existingCategorias = TableInfo.read(db, "categorias");
        if (!_infoCategorias.equals(_existingCategorias)) {
          return new RoomOpenHelper.ValidationResult(false, "categorias(com.torteza.app.datos.Categoria).\n"
                  + " Expected:\n" + _infoCategorias + "\n"
                  + " Found:\n" + _existingCategorias);
        }
        final HashMap<String, TableInfo.Column> _columnsProductos = new HashMap<String, TableInfo.Column>(5);
        _columnsProductos.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductos.put("categoriaId", new TableInfo.Column("categoriaId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductos.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductos.put("precio", new TableInfo.Column("precio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductos.put("activo", new TableInfo.Column("activo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductos = new TableInfo("productos", _columnsProductos, _foreignKeysProductos, _indicesProductos);
        final TableInfo _existingProductos = TableInfo.read(db, "productos");
        if (!_infoProductos.equals(_existingProductos)) {
          return new RoomOpenHelper.ValidationResult(false, "productos(com.torteza.app.datos.Producto).\n"
                  + " Expected:\n" + _infoProductos + "\n"
                  + " Found:\n" + _existingProductos);
        }
        final HashMap<String, TableInfo.Column> _columnsVariantes = new HashMap<String, TableInfo.Column>(5);
        _columnsVariantes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantes.put("productoId", new TableInfo.Column("productoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantes.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantes.put("precio", new TableInfo.Column("precio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVariantes.put("activa", new TableInfo.Column("activa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVariantes = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysVariantes.add(new TableInfo.ForeignKey("productos", "CASCADE", "NO ACTION", Arrays.asList("productoId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesVariantes = new HashSet<TableInfo.Index>(1);
        _indicesVariantes.add(new TableInfo.Index("index_variantes_productoId", false, Arrays.asList("productoId"), Arrays.asList("ASC")));
        final TableInfo _infoVariantes = new TableInfo("variantes", _columnsVariantes, _foreignKeysVariantes, _indicesVariantes);
        final TableInfo _existingVariantes = TableInfo.read(db, "variantes");
        if (!_infoVariantes.equals(_existingVariantes)) {
          return new RoomOpenHelper.ValidationResult(false, "variantes(com.torteza.app.datos.Variante).\n"
                  + " Expected:\n" + _infoVariantes + "\n"
                  + " Found:\n" + _existingVariantes);
        }
        final HashMap<String, TableInfo.Column> _columnsMesas = new HashMap<String, TableInfo.Column>(6);
        _columnsMesas.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMesas.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMesas.put("orden", new TableInfo.Column("orden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMesas.put("temporal", new TableInfo.Column("temporal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMesas.put("abiertaEn", new TableInfo.Column("abiertaEn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMesas.put("pedido", new TableInfo.Column("pedido", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMesas = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMesas = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMesas = new TableInfo("mesas", _columnsMesas, _foreignKeysMesas, _indicesMesas);
        final TableInfo _existingMesas = TableInfo.read(db, "mesas");
        if (!_infoMesas.equals(_existingMesas)) {
          return new RoomOpenHelper.ValidationResult(false, "mesas(com.torteza.app.datos.Mesa).\n"
                  + " Expected:\n" + _infoMesas + "\n"
                  + " Found:\n" + _existingMesas);
        }
        final HashMap<String, TableInfo.Column> _columnsCuentasPendientes = new HashMap<String, TableInfo.Column>(4);
        _columnsCuentasPendientes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCuentasPendientes.put("mesaId", new TableInfo.Column("mesaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCuentasPendientes.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCuentasPendientes.put("creada", new TableInfo.Column("creada", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCuentasPendientes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCuentasPendientes = new HashSet<TableInfo.Index>(1);
        _indicesCuentasPendientes.add(new TableInfo.Index("index_cuentas_pendientes_mesaId", false, Arrays.asList("mesaId"), Arrays.asList("ASC")));
        final TableInfo _infoCuentasPendientes = new TableInfo("cuentas_pendientes", _columnsCuentasPendientes, _foreignKeysCuentasPendientes, _indicesCuentasPendientes);
        final TableInfo _existingCuentasPendientes = TableInfo.read(db, "cuentas_pendientes");
        if (!_infoCuentasPendientes.equals(_existingCuentasPendientes)) {
          return new RoomOpenHelper.ValidationResult(false, "cuentas_pendientes(com.torteza.app.datos.CuentaPendiente).\n"
                  + " Expected:\n" + _infoCuentasPendientes + "\n"
                  + " Found:\n" + _existingCuentasPendientes);
        }
        final HashMap<String, TableInfo.Column> _columnsItemsCuenta = new HashMap<String, TableInfo.Column>(3);
        _columnsItemsCuenta.put("cuentaId", new TableInfo.Column("cuentaId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsCuenta.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsCuenta.put("cantidad", new TableInfo.Column("cantidad", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemsCuenta = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemsCuenta = new HashSet<TableInfo.Index>(1);
        _indicesItemsCuenta.add(new TableInfo.Index("index_items_cuenta_itemId", false, Arrays.asList("itemId"), Arrays.asList("ASC")));
        final TableInfo _infoItemsCuenta = new TableInfo("items_cuenta", _columnsItemsCuenta, _foreignKeysItemsCuenta, _indicesItemsCuenta);
        final TableInfo _existingItemsCuenta = TableInfo.read(db, "items_cuenta");
        if (!_infoItemsCuenta.equals(_existingItemsCuenta)) {
          return new RoomOpenHelper.ValidationResult(false, "items_cuenta(com.torteza.app.datos.ItemCuenta).\n"
                  + " Expected:\n" + _infoItemsCuenta + "\n"
                  + " Found:\n" + _existingItemsCuenta);
        }
        final HashMap<String, TableInfo.Column> _columnsItemsMesa = new HashMap<String, TableInfo.Column>(14);
        _columnsItemsMesa.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("mesaId", new TableInfo.Column("mesaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("productoId", new TableInfo.Column("productoId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("variante", new TableInfo.Column("variante", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("precio", new TableInfo.Column("precio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("descuento", new TableInfo.Column("descuento", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("cantidad", new TableInfo.Column("cantidad", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("nota", new TableInfo.Column("nota", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("vaACocina", new TableInfo.Column("vaACocina", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("enviadoCocina", new TableInfo.Column("enviadoCocina", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("enviadoEn", new TableInfo.Column("enviadoEn", "INTEGER", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("creado", new TableInfo.Column("creado", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemsMesa.put("usuarioId", new TableInfo.Column("usuarioId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemsMesa = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemsMesa = new HashSet<TableInfo.Index>(1);
        _indicesItemsMesa.add(new TableInfo.Index("index_items_mesa_mesaId", false, Arrays.asList("mesaId"), Arrays.asList("ASC")));
        final TableInfo _infoItemsMesa = new TableInfo("items_mesa", _columnsItemsMesa, _foreignKeysItemsMesa, _indicesItemsMesa);
        final TableInfo _existingItemsMesa = TableInfo.read(db, "items_mesa");
        if (!_infoItemsMesa.equals(_existingItemsMesa)) {
          return new RoomOpenHelper.ValidationResult(false, "items_mesa(com.torteza.app.datos.ItemMesa).\n"
                  + " Expected:\n" + _infoItemsMesa + "\n"
                  + " Found:\n" + _existingItemsMesa);
        }
        final HashMap<String, TableInfo.Column> _columnsFacturas = new HashMap<String, TableInfo.Column>(16);
        _columnsFacturas.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("numero", new TableInfo.Column("numero", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("mesa", new TableInfo.Column("mesa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("subtotal", new TableInfo.Column("subtotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("propina", new TableInfo.Column("propina", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("propinaPct", new TableInfo.Column("propinaPct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("efectivo", new TableInfo.Column("efectivo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("transferencia", new TableInfo.Column("transferencia", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("medioPago", new TableInfo.Column("medioPago", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("cuentaTransferencia", new TableInfo.Column("cuentaTransferencia", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("pagaCon", new TableInfo.Column("pagaCon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("usuario", new TableInfo.Column("usuario", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("fecha", new TableInfo.Column("fecha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("anulada", new TableInfo.Column("anulada", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("motivoAnulacion", new TableInfo.Column("motivoAnulacion", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsFacturas.put("reabierta", new TableInfo.Column("reabierta", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFacturas = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFacturas = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFacturas = new TableInfo("facturas", _columnsFacturas, _foreignKeysFacturas, _indicesFacturas);
        final TableInfo _existingFacturas = TableInfo.read(db, "facturas");
        if (!_infoFacturas.equals(_existingFacturas)) {
          return new RoomOpenHelper.ValidationResult(false, "facturas(com.torteza.app.datos.Factura).\n"
                  + " Expected:\n" + _infoFacturas + "\n"
                  + " Found:\n" + _existingFacturas);
        }
        final HashMap<String, TableInfo.Column> _columnsBitacora = new HashMap<String, TableInfo.Column>(8);
        _columnsBitacora.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBitacora.put("fecha", new TableInfo.Column("fecha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBitacora.put("usuario", new TableInfo.Column("usuario", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBitacora.put("cuenta", new TableInfo.Column("cuenta", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBitacora.put("accion", new TableInfo.Column("accion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBitacora.put("producto", new TableInfo.Column("producto", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBitacora.put("detalle", new TableInfo.Column("detalle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBitacora.put("cantidad", new TableInfo.Column("cantidad", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBitacora = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBitacora = new HashSet<TableInfo.Index>(1);
        _indicesBitacora.add(new TableInfo.Index("index_bitacora_fecha", false, Arrays.asList("fecha"), Arrays.asList("ASC")));
        final TableInfo _infoBitacora = new TableInfo("bitacora", _columnsBitacora, _foreignKeysBitacora, _indicesBitacora);
        final TableInfo _existingBitacora = TableInfo.read(db, "bitacora");
        if (!_infoBitacora.equals(_existingBitacora)) {
          return new RoomOpenHelper.ValidationResult(false, "bitacora(com.torteza.app.datos.Movimiento).\n"
                  + " Expected:\n" + _infoBitacora + "\n"
                  + " Found:\n" + _existingBitacora);
        }
        final HashMap<String, TableInfo.Column> _columnsDetalleFactura = new HashMap<String, TableInfo.Column>(8);
        _columnsDetalleFactura.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetalleFactura.put("facturaId", new TableInfo.Column("facturaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetalleFactura.put("productoId", new TableInfo.Column("productoId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetalleFactura.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetalleFactura.put("variante", new TableInfo.Column("variante", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetalleFactura.put("precio", new TableInfo.Column("precio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetalleFactura.put("descuento", new TableInfo.Column("descuento", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDetalleFactura.put("cantidad", new TableInfo.Column("cantidad", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDetalleFactura = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDetalleFactura = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDetalleFactura = new TableInfo("detalle_factura", _columnsDetalleFactura, _foreignKeysDetalleFactura, _indicesDetalleFactura);
        final TableInfo _existingDetalleFactura = TableInfo.read(db, "detalle_factura");
        if (!_infoDetalleFactura.equals(_existingDetalleFactura)) {
          return new RoomOpenHelper.ValidationResult(false, "detalle_factura(com.torteza.app.datos.DetalleFactura).\n"
                  + " Expected:\n" + _infoDetalleFactura + "\n"
                  + " Found:\n" + _existingDetalleFactura);
        }
        final HashMap<String, TableInfo.Column> _columnsUsuarios = new HashMap<String, TableInfo.Column>(5);
        _columnsUsuarios.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsuarios.put("nombre", new TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsuarios.put("rol", new TableInfo.Column("rol", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsuarios.put("pin", new TableInfo.Column("pin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsuarios.put("activo", new TableInfo.Column("activo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsuarios = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsuarios = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsuarios = new TableInfo("usuarios", _columnsUsuarios, _foreignKeysUsuarios, _indicesUsuarios);
        final TableInfo _existingUsuarios = TableInfo.read(db, "usuarios");
        if (!_infoUsuarios.equals(_existingUsuarios)) {
          return new RoomOpenHelper.ValidationResult(false, "usuarios(com.torteza.app.datos.Usuario).\n"
                  + " Expected:\n" + _infoUsuarios + "\n"
                  + " Found:\n" + _existingUsuarios);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8fe7517fe4c8f6534c2c383b65be9ba8", "ea65bacadd555af23b70373cd6534243");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "categorias","productos","variantes","mesas","cuentas_pendientes","items_cuenta","items_mesa","facturas","bitacora","detalle_factura","usuarios");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `categorias`");
      _db.execSQL("DELETE FROM `productos`");
      _db.execSQL("DELETE FROM `variantes`");
      _db.execSQL("DELETE FROM `mesas`");
      _db.execSQL("DELETE FROM `cuentas_pendientes`");
      _db.execSQL("DELETE FROM `items_cuenta`");
      _db.execSQL("DELETE FROM `items_mesa`");
      _db.execSQL("DELETE FROM `facturas`");
      _db.execSQL("DELETE FROM `bitacora`");
      _db.execSQL("DELETE FROM `detalle_factura`");
      _db.execSQL("DELETE FROM `usuarios`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CatalogoDao.class, CatalogoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MesaDao.class, MesaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CuentaDao.class, CuentaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FacturaDao.class, FacturaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BitacoraDao.class, BitacoraDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EspejoDao.class, EspejoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UsuarioDao.class, UsuarioDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public CatalogoDao catalogo() {
    if (_catalogoDao != null) {
      return _catalogoDao;
    } else {
      synchronized(this) {
        if(_catalogoDao == null) {
          _catalogoDao = new CatalogoDao_Impl(this);
        }
        return _catalogoDao;
      }
    }
  }

  @Override
  public MesaDao mesas() {
    if (_mesaDao != null) {
      return _mesaDao;
    } else {
      synchronized(this) {
        if(_mesaDao == null) {
          _mesaDao = new MesaDao_Impl(this);
        }
        return _mesaDao;
      }
    }
  }

  @Override
  public CuentaDao cuentas() {
    if (_cuentaDao != null) {
      return _cuentaDao;
    } else {
      synchronized(this) {
        if(_cuentaDao == null) {
          _cuentaDao = new CuentaDao_Impl(this);
        }
        return _cuentaDao;
      }
    }
  }

  @Override
  public FacturaDao facturas() {
    if (_facturaDao != null) {
      return _facturaDao;
    } else {
      synchronized(this) {
        if(_facturaDao == null) {
          _facturaDao = new FacturaDao_Impl(this);
        }
        return _facturaDao;
      }
    }
  }

  @Override
  public BitacoraDao bitacora() {
    if (_bitacoraDao != null) {
      return _bitacoraDao;
    } else {
      synchronized(this) {
        if(_bitacoraDao == null) {
          _bitacoraDao = new BitacoraDao_Impl(this);
        }
        return _bitacoraDao;
      }
    }
  }

  @Override
  public EspejoDao espejo() {
    if (_espejoDao != null) {
      return _espejoDao;
    } else {
      synchronized(this) {
        if(_espejoDao == null) {
          _espejoDao = new EspejoDao_Impl(this);
        }
        return _espejoDao;
      }
    }
  }

  @Override
  public UsuarioDao usuarios() {
    if (_usuarioDao != null) {
      return _usuarioDao;
    } else {
      synchronized(this) {
        if(_usuarioDao == null) {
          _usuarioDao = new UsuarioDao_Impl(this);
        }
        return _usuarioDao;
      }
    }
  }
}
