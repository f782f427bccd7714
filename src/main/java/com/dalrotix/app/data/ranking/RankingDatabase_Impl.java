/*
 * Builds Room's open helper for a version-1 SQLite schema. It creates the three tables when the
 * file is first created and writes the identity hash that Room compares on every later open.
 * onOpen hands the opened database to the base class and starts the invalidation tracker, which
 * watches the same three tables. clearAllTables empties them in one transaction, and rankingDao
 * creates a single DAO per database instance on first use.
 */
package com.dalrotix.app.data.ranking;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Kept by hand like RankingDao_Impl, whose SQL it serves: it creates exactly the three tables that
 * RankingDao_Impl reads and writes (local_source_stats, global_ranking_cache, telemetry_outbox),
 * with the columns in the order of its insert statements. Room.databaseBuilder finds it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RankingDatabase_Impl extends RankingDatabase {
  /**
   * Stored in room_master_table; a file written by another schema fails Room's open check.
   */
  private static final String IDENTITY_HASH = "dalrotix_ranking_v1";

  // Volatile so that the unlocked first check in rankingDao sees a DAO that was fully constructed
  // on another thread.
  private volatile RankingDao _rankingDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 passed to the Delegate is the schema version that Room stores and compares with an
    // existing file's version.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // One stats row per source and engine, the key of getLocalStat and of the memory caches.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_source_stats` (`sourceKey` TEXT NOT NULL, `playerEngine` TEXT NOT NULL, `providerKey` TEXT NOT NULL, `isShareable` INTEGER NOT NULL, `attemptsTotal` INTEGER NOT NULL, `openSuccessTotal` INTEGER NOT NULL, `failInitTotal` INTEGER NOT NULL, `failMidTotal` INTEGER NOT NULL, `emaRecentScore` REAL NOT NULL, `emaLongScore` REAL NOT NULL, `nEff` REAL NOT NULL, `computedScore` REAL NOT NULL, `confidence` REAL NOT NULL, `lastAttemptAtMs` INTEGER NOT NULL, `lastUpdatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`sourceKey`, `playerEngine`))");
        // Uses the same (sourceKey, playerEngine) key as local_source_stats, so each source and
        // engine pair has at most one cached global score.
        db.execSQL("CREATE TABLE IF NOT EXISTS `global_ranking_cache` (`sourceKey` TEXT NOT NULL, `playerEngine` TEXT NOT NULL, `providerKey` TEXT NOT NULL, `globalScore` REAL NOT NULL, `confidence` REAL NOT NULL, `attemptsTotal` INTEGER NOT NULL, `fetchedAtMs` INTEGER NOT NULL, PRIMARY KEY(`sourceKey`, `playerEngine`))");
        // eventId is the unique key that makes enqueueOutbox's INSERT OR IGNORE drop a repeat.
        db.execSQL("CREATE TABLE IF NOT EXISTS `telemetry_outbox` (`eventId` TEXT NOT NULL, `sourceKey` TEXT NOT NULL, `providerKey` TEXT NOT NULL, `platform` TEXT NOT NULL, `playerEngine` TEXT NOT NULL, `deviceClass` TEXT NOT NULL, `outcome` TEXT NOT NULL, `startupMs` INTEGER NOT NULL, `effectiveWatchSec` INTEGER NOT NULL, `bufferingCount` INTEGER NOT NULL, `bufferingTotalMs` INTEGER NOT NULL, `manualQuickSwitch` INTEGER NOT NULL, `createdAtMs` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, PRIMARY KEY(`eventId`))");
        // Room reads the identity hash back from this table. The fixed id 42 together with INSERT
        // OR REPLACE keeps it to a single row.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // room_master_table is not dropped; createAllTables rewrites its one row afterwards.
        db.execSQL("DROP TABLE IF EXISTS `local_source_stats`");
        db.execSQL("DROP TABLE IF EXISTS `global_ranking_cache`");
        db.execSQL("DROP TABLE IF EXISTS `telemetry_outbox`");
      }

      // Nothing to do here, because createAllTables already builds the whole schema.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker starts, because the tracker works on this open
        // database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // The empty maps mean no shadow tables and no views. The table names must match the ones
    // created above for change notifications to fire.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0),
        "local_source_stats", "global_ranking_cache", "telemetry_outbox");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes run in one transaction, so either all tables are emptied or, on failure,
      // none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `local_source_stats`");
      _db.execSQL("DELETE FROM `global_ranking_cache`");
      _db.execSQL("DELETE FROM `telemetry_outbox`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public RankingDao rankingDao() {
    // Once the DAO exists, calls return it without taking the lock.
    if (_rankingDao != null) {
      return _rankingDao;
    }
    synchronized (this) {
      // Checked again inside the lock so that two threads racing past the first check still create
      // only one RankingDao_Impl.
      if (_rankingDao == null) {
        _rankingDao = new RankingDao_Impl(this);
      }
      return _rankingDao;
    }
  }
}
