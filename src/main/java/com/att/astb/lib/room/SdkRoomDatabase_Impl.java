package com.att.astb.lib.room;

import android.content.Context;

import androidx.room.h;
import androidx.room.j;
import androidx.room.util.c;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("all")
public final class SdkRoomDatabase_Impl extends SdkRoomDatabase {
  public volatile JsonWebKeyDaoImpl _jsonWebKeyDao;

  @Override
  public final androidx.sqlite.db.b e(androidx.room.a config) {
    final j _openHelper = new j(config, new j.a(1) {
      @Override
      public void a(final androidx.sqlite.db.framework.a db) {
        // Only kid is NOT NULL and it is the primary key, so every stored key needs a kid, and
        // each kid has at most one row.
        db.e("CREATE TABLE IF NOT EXISTS `jsonwebkeyset` (`kid` TEXT NOT NULL, `key_use` TEXT, `key_algorithm` TEXT, `family_algorithm` TEXT, `modulus` TEXT, `exponent` TEXT, `key_cert` TEXT, `cert_thumbprint` TEXT, `cert_s256` TEXT, PRIMARY KEY(`kid`))");
        db.e("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.e("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '631f2b2866ede9a2dad19f80c84c2f1b')");
      }

      @Override
      public void b(final androidx.sqlite.db.framework.a db) {
        // Every stored key is discarded here; nothing is copied out of the table before it is
        // dropped.
        db.e("DROP TABLE IF EXISTS `jsonwebkeyset`");
        if (SdkRoomDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = SdkRoomDatabase_Impl.this.g.size(); _i < _size; _i++) {
            SdkRoomDatabase_Impl.this.g.get(_i).getClass();
          }
        }
      }

      @Override
      public void c() {
        if (SdkRoomDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = SdkRoomDatabase_Impl.this.g.size(); _i < _size; _i++) {
            SdkRoomDatabase_Impl.this.g.get(_i).getClass();
          }
        }
      }

      @Override
      public void d(final androidx.sqlite.db.framework.a db) {
        SdkRoomDatabase_Impl.this.a_4 = db;
        SdkRoomDatabase_Impl.this.g(db);
        if (SdkRoomDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = SdkRoomDatabase_Impl.this.g.size(); _i < _size; _i++) {
            SdkRoomDatabase_Impl.this.g.get(_i).a(db);
          }
        }
      }

      @Override
      public void e() {
      }

      @Override
      public void f(final androidx.sqlite.db.framework.a db) {
        androidx.room.util.b.a(db);
      }

      @Override
      public j.b g(final androidx.sqlite.db.framework.a db) {
        // These nine entries mirror the nine columns of the CREATE TABLE above, and only kid's
        // entry differs from the rest. Changing one side without the other makes the comparison
        // below fail.
        final HashMap<String, c.a> _columnsJsonwebkeyset = new HashMap<String, c.a>(9);
        _columnsJsonwebkeyset.put("kid", new c.a("kid", "TEXT", true, 1, null, 1));
        _columnsJsonwebkeyset.put("key_use", new c.a("key_use", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("key_algorithm", new c.a("key_algorithm", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("family_algorithm", new c.a("family_algorithm", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("modulus", new c.a("modulus", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("exponent", new c.a("exponent", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("key_cert", new c.a("key_cert", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("cert_thumbprint", new c.a("cert_thumbprint", "TEXT", false, 0, null, 1));
        _columnsJsonwebkeyset.put("cert_s256", new c.a("cert_s256", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysJsonwebkeyset = new HashSet<>(0);
        final HashSet _indicesJsonwebkeyset = new HashSet<>(0);
        final c _infoJsonwebkeyset = new c("jsonwebkeyset", _columnsJsonwebkeyset, _foreignKeysJsonwebkeyset, _indicesJsonwebkeyset);
        final c _existingJsonwebkeyset = c.a(db, "jsonwebkeyset");
        // A mismatch returns a false result whose message shows both the expected and the found
        // layout, rather than throwing at this point.
        if (!_infoJsonwebkeyset.equals(_existingJsonwebkeyset)) {
          return new j.b(false, "jsonwebkeyset(com.att.astb.lib.room.JsonWebKeySet).\n"
                  + " Expected:\n" + _infoJsonwebkeyset + "\n"
                  + " Found:\n" + _existingJsonwebkeyset);
        }
        return new j.b(true, null);
      }
    }, 
    "631f2b2866ede9a2dad19f80c84c2f1b", "6ba764258a2ee43ab675aa0defe1f9c0");
    final Context _context = config.b;
    final String _name = config.c;
    // A missing context is rejected with a clear message rather than being passed on into the
    // SQLite configuration.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final androidx.sqlite.db.b.b_2 _sqliteConfig = new androidx.sqlite.db.b.b_2(_context, _name, _openHelper, false);
    final androidx.sqlite.db.b _db = config.a.a(_sqliteConfig);
    return _db;
  }

  @Override
  public final h d() {
    // There are no shadow tables or views, and jsonwebkeyset is the only table listed.
    final HashMap _shadowTablesMap = new HashMap<>(0);
    final HashMap _viewTables = new HashMap<>(0);
    return new h(this, _shadowTablesMap, _viewTables, "jsonwebkeyset");
  }

  @Override
  public final JsonWebKeyDao jsonWebKeyDao() {
    // The DAO is created once per database. The volatile field and the second null check under the
    // lock stop racing callers from creating two.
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
