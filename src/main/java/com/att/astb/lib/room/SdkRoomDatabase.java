/*
 * Declares a version 1 database that holds only the JsonWebKeySet table. getDatabase builds one
 * shared instance on its first call and returns that instance afterwards.
 */
package com.att.astb.lib.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {JsonWebKeySet.class}, version = 1, exportSchema = false)
public abstract class SdkRoomDatabase extends RoomDatabase {

    public abstract JsonWebKeyDao jsonWebKeyDao();

    public static volatile SdkRoomDatabase INSTANCE;

    // A static pool of two worker threads, shared by every caller of this class.
    public static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(2);

    public static SdkRoomDatabase getDatabase(final Context context) {

        // Double-checked locking. The volatile field lets later calls skip the lock, and the
        // second check stops two threads that both saw null from each building a database.
        if (INSTANCE == null) {
            synchronized (SdkRoomDatabase.class) {
                if (INSTANCE == null) {

                    INSTANCE = Room.databaseBuilder(context,
                            SdkRoomDatabase.class, "haloc_sdk_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
