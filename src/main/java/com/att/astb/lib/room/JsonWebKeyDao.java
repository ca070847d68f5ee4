/*
 * Declares the reads and writes on the jsonwebkeyset table: list every row, look one up by kid,
 * and write a row either by replacing it or by updating it in place.
 */
package com.att.astb.lib.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Access to the cached ID-token signing keys.
 */
@Dao
public interface JsonWebKeyDao {
    @Query("SELECT * FROM jsonwebkeyset")
    List<JsonWebKeySet> getAll();

    @Query("SELECT * FROM jsonwebkeyset WHERE kid = ?")
    JsonWebKeySet findByKid(String kid);

    /**
     * REPLACE means that inserting a kid that already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(JsonWebKeySet jsonWebKeySet);

    @Update
    void update(JsonWebKeySet jsonWebKeySet);
}
