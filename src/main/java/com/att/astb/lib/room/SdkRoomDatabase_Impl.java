/*
 * Supplies the concrete database. It creates the jsonwebkeyset table, drops it, and checks it
 * against the expected schema. It also tracks changes to that table, clears its rows, and hands
 * out a single DAO. createOpenHelper wraps a RoomOpenHelper delegate in an SQLite open helper, and
 * the delegate's callbacks run as the file is created, migrated and opened.
 */
package com.att.astb.lib.room;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("all")
public final class SdkRoomDatabase_Impl extends SdkRoomDatabase {
  /**
   * Set by jsonWebKeyDao() and volatile, so a DAO published by one thread is seen fully built by
   * other threads.
   */
  public volatile JsonWebKeyDaoImpl _jsonWebKeyDao;

  @Override
  protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openHelperCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // kid is the NOT NULL primary key, so findByKid can return at most one row and INSERT OR
        // REPLACE overwrites by kid. The other eight columns allow NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `jsonwebkeyset` (`kid` TEXT NOT NULL, `key_use` TEXT, `key_algorithm` TEXT, `family_algorithm` TEXT, `modulus` TEXT, `exponent` TEXT, `key_cert` TEXT, `cert_thumbprint` TEXT, `cert_s256` TEXT, PRIMARY KEY(`kid`))");
        // room_master_table holds a single row with id 42 that stores the schema's identity hash.
        // That hash is compared with the two passed to RoomOpenHelper below when the file is
        // opened.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '631f2b2866ede9a2dad19f80c84c2f1b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used when the file is rebuilt instead of migrated, and registered callbacks are told
        // that a destructive migration happened.
        db.execSQL("DROP TABLE IF EXISTS `jsonwebkeyset`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stores the connection for the base class and starts change tracking on it before any
        // user callback runs.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Builds the expected table from the column list and compares it with what SQLite reports. A
      // mismatch fails with a message showing both, and the database does not open.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsJsonwebkeyset = new HashMap<String, TableInfo.Column>(9);
        // The arguments are the name, the type, NOT NULL, the position in the primary key (0 means
        // not part of it), no default value, and the column's origin.
        _columnsJsonwebkeyset.put("kid", new TableInfo.Column("kid", "TEXT", true, 1, null, 1));
        _columnsJsonwebkeyset.put("key_use", new TableInfo.Column("key_use", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("key_algorithm", new TableInfo.Column("key_algorithm", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("family_algorithm", new TableInfo.Column("family_algorithm", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("modulus", new TableInfo.Column("modulus", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("exponent", new TableInfo.Column("exponent", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("key_cert", new TableInfo.Column("key_cert", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("cert_thumbprint", new TableInfo.Column("cert_thumbprint", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("cert_s256", new TableInfo.Column("cert_s256", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysJsonwebkeyset = new HashSet<>(0);
        final HashSet _indicesJsonwebkeyset = new HashSet<>(0);
        final TableInfo _infoJsonwebkeyset = new TableInfo("jsonwebkeyset", _columnsJsonwebkeyset, _foreignKeysJsonwebkeyset, _indicesJsonwebkeyset);
        final TableInfo _existingJsonwebkeyset = TableInfo.read(db, "jsonwebkeyset");
        if (!_infoJsonwebkeyset.equals(_existingJsonwebkeyset)) {
          return new RoomOpenHelper.ValidationResult(false, "jsonwebkeyset(com.att.astb.lib.room.JsonWebKeySet).\n"
                  + " Expected:\n" + _infoJsonwebkeyset + "\n"
                  + " Found:\n" + _existingJsonwebkeyset);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, 
    "631f2b2866ede9a2dad19f80c84c2f1b", "6ba764258a2ee43ab675aa0defe1f9c0");
    final Context _context = config.context;
    final String _name = config.name;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(_name)
        .callback(_openHelperCallback)
        .build();
    // The configuration's factory picks the SQLite implementation, and the callback above creates
    // or validates the table.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected final InvalidationTracker createInvalidationTracker() {
    final HashMap _shadowTablesMap = new HashMap<>(0);
    final HashMap _viewTables = new HashMap<>(0);
    // Observers of jsonwebkeyset are notified when writes change it. There are no views or shadow
    // tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "jsonwebkeyset");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because deleting, checkpointing and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `jsonwebkeyset`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint moves the changes into the main file and
      // VACUUM shrinks it. VACUUM is skipped while an outer transaction is open, because SQLite
      // rejects it inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final JsonWebKeyDao jsonWebKeyDao() {
    // Returns the existing DAO without locking. The null check is repeated under the lock so that
    // two first callers do not build two instances.
    if (_jsonWebKeyDao != null) {
      return _jsonWebKeyDao;
    } else {
      synchronized(this) {
        if(_jsonWebKeyDao == null) {
          _jsonWebKeyDao = new JsonWebKeyDaoImpl(this);
        }
        return _jsonWebKeyDao;
      }
    }
  }
}
