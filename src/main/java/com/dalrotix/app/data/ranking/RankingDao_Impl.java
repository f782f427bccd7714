/*
 * Stores ranking data in three SQLite tables through Room: per-source local statistics, a cache of
 * global rankings, and a telemetry outbox. Every write wraps one insert or delete in an explicit
 * transaction and hands it to CoroutinesRoom.execute, so the Kotlin caller suspends until it
 * finishes. Every read binds its arguments into a pooled RoomSQLiteQuery, walks a cursor, maps
 * columns by name into entity constructors, and releases the cursor and the query in a finally
 * block. The database handle, the three insertion adapters and the four reusable delete statements
 * are built once in the constructor and shared by all calls. The outbox calls split on the same
 * cutoff: getPendingOutbox keeps rows at or after it and pruneExpiredOutbox deletes rows before
 * it, so passing one cutoff to both covers every row exactly once.
 */
package com.dalrotix.app.data.ranking;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements RankingDao for Kotlin suspend functions: each method takes a Continuation and returns
 * Object, which is either the finished result or the coroutine suspension marker that
 * CoroutinesRoom.execute hands back.
 */
@SuppressWarnings("unchecked")
public final class RankingDao_Impl implements RankingDao {
  /**
   * The single database that every adapter, shared statement and query in this class is bound to,
   * and whose transactions every write opens and closes.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a row that clashes with an existing row's key is removed and the
   * new row is written whole; columns are overwritten, never merged.
   */
  private final EntityInsertionAdapter<LocalSourceStatEntity> __insertionAdapterOfLocalSourceStatEntity;

  /**
   * Uses the same REPLACE conflict rule as the local adapter, so a refetched global row overwrites
   * the cached row wholesale, including fetchedAtMs.
   */
  private final EntityInsertionAdapter<GlobalRankingCacheEntity> __insertionAdapterOfGlobalRankingCacheEntity;

  /**
   * Uses INSERT OR IGNORE, so an event that clashes with a row already queued is dropped silently
   * and the queued row, with its createdAtMs and retryCount, is left as it was.
   */
  private final EntityInsertionAdapter<TelemetryOutboxEntity> __insertionAdapterOfTelemetryOutboxEntity;

  /**
   * Holds one compiled delete with one parameter, the cutoff. acquire hands out the compiled
   * statement and release must always follow so the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfPruneExpiredOutbox;

  /**
   * Deletes every row of local_source_stats; it has no parameters, so acquiring it needs no
   * binding step.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearLocalStats;

  /**
   * Deletes every row of global_ranking_cache and follows the same acquire and release pairing as
   * the other shared statements.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearGlobalCache;

  /**
   * Deletes every row of telemetry_outbox, pending or not; use pruneExpiredOutbox or
   * deleteOutboxByIds for a partial delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearOutbox;

  /**
   * Only builds the adapters and statement holders; the SQL in each createQuery is compiled on
   * first use, so constructing this object does not touch the database.
   */
  public RankingDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalSourceStatEntity = new EntityInsertionAdapter<LocalSourceStatEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The fifteen column names here must stay in the same order as the bind indices 1 to 15
        // below; adding a column means adding a placeholder and a bind at the matching index.
        return "INSERT OR REPLACE INTO `local_source_stats` (`sourceKey`,`playerEngine`,`providerKey`,`isShareable`,`attemptsTotal`,`openSuccessTotal`,`failInitTotal`,`failMidTotal`,`emaRecentScore`,`emaLongScore`,`nEff`,`computedScore`,`confidence`,`lastAttemptAtMs`,`lastUpdatedAtMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LocalSourceStatEntity entity) {
        // The three key strings go through bindString with no null branch, so these columns are
        // written as non-null text.
        statement.bindString(1, entity.getSourceKey());
        statement.bindString(2, entity.getPlayerEngine());
        statement.bindString(3, entity.getProviderKey());
        // SQLite has no boolean type, so the flag is stored as INTEGER 1 or 0; readers turn any
        // nonzero value back into true.
        final int _tmp = entity.isShareable() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, entity.getAttemptsTotal());
        statement.bindLong(6, entity.getOpenSuccessTotal());
        statement.bindLong(7, entity.getFailInitTotal());
        statement.bindLong(8, entity.getFailMidTotal());
        // The five score fields are bound as REAL; the three count fields before them and the two
        // timestamps after them are bound as INTEGER.
        statement.bindDouble(9, entity.getEmaRecentScore());
        statement.bindDouble(10, entity.getEmaLongScore());
        statement.bindDouble(11, entity.getNEff());
        statement.bindDouble(12, entity.getComputedScore());
        statement.bindDouble(13, entity.getConfidence());
        statement.bindLong(14, entity.getLastAttemptAtMs());
        statement.bindLong(15, entity.getLastUpdatedAtMs());
      }
    };
    this.__insertionAdapterOfGlobalRankingCacheEntity = new EntityInsertionAdapter<GlobalRankingCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The seven placeholders match bind indices 1 to 7 in bind below, in the same column
        // order.
        return "INSERT OR REPLACE INTO `global_ranking_cache` (`sourceKey`,`playerEngine`,`providerKey`,`globalScore`,`confidence`,`attemptsTotal`,`fetchedAtMs`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GlobalRankingCacheEntity entity) {
        statement.bindString(1, entity.getSourceKey());
        statement.bindString(2, entity.getPlayerEngine());
        statement.bindString(3, entity.getProviderKey());
        statement.bindDouble(4, entity.getGlobalScore());
        statement.bindDouble(5, entity.getConfidence());
        statement.bindLong(6, entity.getAttemptsTotal());
        statement.bindLong(7, entity.getFetchedAtMs());
      }
    };
    this.__insertionAdapterOfTelemetryOutboxEntity = new EntityInsertionAdapter<TelemetryOutboxEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The fourteen placeholders match bind indices 1 to 14 below; eventId comes first and
        // createdAtMs is index 13, the column the outbox cutoff queries filter on.
        return "INSERT OR IGNORE INTO `telemetry_outbox` (`eventId`,`sourceKey`,`providerKey`,`platform`,`playerEngine`,`deviceClass`,`outcome`,`startupMs`,`effectiveWatchSec`,`bufferingCount`,`bufferingTotalMs`,`manualQuickSwitch`,`createdAtMs`,`retryCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TelemetryOutboxEntity entity) {
        statement.bindString(1, entity.getEventId());
        statement.bindString(2, entity.getSourceKey());
        statement.bindString(3, entity.getProviderKey());
        statement.bindString(4, entity.getPlatform());
        statement.bindString(5, entity.getPlayerEngine());
        statement.bindString(6, entity.getDeviceClass());
        statement.bindString(7, entity.getOutcome());
        statement.bindLong(8, entity.getStartupMs());
        statement.bindLong(9, entity.getEffectiveWatchSec());
        statement.bindLong(10, entity.getBufferingCount());
        statement.bindLong(11, entity.getBufferingTotalMs());
        // The quick-switch flag is stored as 1 or 0, the same encoding getPendingOutbox decodes
        // with a nonzero test.
        final int _tmp = entity.getManualQuickSwitch() ? 1 : 0;
        statement.bindLong(12, _tmp);
        statement.bindLong(13, entity.getCreatedAtMs());
        statement.bindLong(14, entity.getRetryCount());
      }
    };
    this.__preparedStmtOfPruneExpiredOutbox = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The test is strictly less than: with a cutoff of 1000, a row created at 999 is deleted
        // and a row created at 1000 is kept, and the kept row still matches getPendingOutbox's
        // greater-or-equal filter.
        final String _query = "DELETE FROM telemetry_outbox WHERE createdAtMs < ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearLocalStats = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has no WHERE clause, so it empties the table in a single statement.
        final String _query = "DELETE FROM local_source_stats";
        return _query;
      }
    };
    this.__preparedStmtOfClearGlobalCache = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM global_ranking_cache";
        return _query;
      }
    };
    this.__preparedStmtOfClearOutbox = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM telemetry_outbox";
        return _query;
      }
    };
  }

  /**
   * Passing true to CoroutinesRoom.execute marks the block as a write that needs a transaction.
   * The explicit begin and end pair means an insert that throws skips setTransactionSuccessful,
   * and endTransaction rolls the change back.
   */
  @Override
  public Object upsertLocalStat(final LocalSourceStatEntity stat,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfLocalSourceStatEntity.insert(stat);
          // This is reached only when the insert returned normally; it is what makes
          // endTransaction commit instead of rolling back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Inserts the whole list inside one transaction, so a failure on any element rolls back every
   * element of this call; an empty list commits a transaction that changes nothing.
   */
  @Override
  public Object upsertGlobalStats(final List<GlobalRankingCacheEntity> stats,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The Iterable overload binds and runs the same compiled statement once per entity, in
          // list order; with REPLACE, a later duplicate in the list overwrites an earlier one.
          __insertionAdapterOfGlobalRankingCacheEntity.insert(stats);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Queues one event under the IGNORE rule, so enqueueing the same event twice leaves a single row
   * and the second call still completes normally.
   */
  @Override
  public Object enqueueOutbox(final TelemetryOutboxEntity event,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTelemetryOutboxEntity.insert(event);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Drops outbox rows whose createdAtMs is below cutoffMs. The row count from the delete is
   * discarded, so callers cannot tell how many rows went.
   */
  @Override
  public Object pruneExpiredOutbox(final long cutoffMs,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction begins. The outer finally
        // releases it even if beginTransaction or the delete throws, so the shared statement is
        // never left checked out.
        final SupportSQLiteStatement _stmt = __preparedStmtOfPruneExpiredOutbox.acquire();
        int _argIndex = 1;
        // There is only one placeholder, so index 1 is the cutoff; for example, 5000 deletes rows
        // created at 4999 or earlier.
        _stmt.bindLong(_argIndex, cutoffMs);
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
          __preparedStmtOfPruneExpiredOutbox.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Empties local_source_stats in a write transaction, using the same acquire, transaction and
   * release nesting as pruneExpiredOutbox but with nothing to bind.
   */
  @Override
  public Object clearLocalStats(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Release happens in the outer finally below, after endTransaction, so the statement is
        // returned whether the delete commits or fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearLocalStats.acquire();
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
          __preparedStmtOfClearLocalStats.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Empties global_ranking_cache; rows written later by upsertGlobalStats start from an empty
   * table.
   */
  @Override
  public Object clearGlobalCache(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearGlobalCache.acquire();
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
          __preparedStmtOfClearGlobalCache.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Empties telemetry_outbox completely, including rows that getPendingOutbox would still return.
   */
  @Override
  public Object clearOutbox(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearOutbox.acquire();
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
          __preparedStmtOfClearOutbox.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Passes false as the transaction flag because this is a read, and creates a cancellation signal
   * for CoroutinesRoom.execute. The query is acquired here outside the Callable and released in
   * the Callable's finally block.
   */
  @Override
  public Object getAllLocalStats(final Continuation<? super List<LocalSourceStatEntity>> $completion) {
    final String _sql = "SELECT * FROM local_source_stats";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocalSourceStatEntity>>() {
      @Override
      @NonNull
      public List<LocalSourceStatEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column position is looked up once by name before the loop, so the mapping does
          // not depend on the column order of SELECT *; a missing column makes
          // getColumnIndexOrThrow throw before any row is read.
          final int _cursorIndexOfSourceKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceKey");
          final int _cursorIndexOfPlayerEngine = CursorUtil.getColumnIndexOrThrow(_cursor, "playerEngine");
          final int _cursorIndexOfProviderKey = CursorUtil.getColumnIndexOrThrow(_cursor, "providerKey");
          final int _cursorIndexOfIsShareable = CursorUtil.getColumnIndexOrThrow(_cursor, "isShareable");
          final int _cursorIndexOfAttemptsTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptsTotal");
          final int _cursorIndexOfOpenSuccessTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "openSuccessTotal");
          final int _cursorIndexOfFailInitTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "failInitTotal");
          final int _cursorIndexOfFailMidTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "failMidTotal");
          final int _cursorIndexOfEmaRecentScore = CursorUtil.getColumnIndexOrThrow(_cursor, "emaRecentScore");
          final int _cursorIndexOfEmaLongScore = CursorUtil.getColumnIndexOrThrow(_cursor, "emaLongScore");
          final int _cursorIndexOfNEff = CursorUtil.getColumnIndexOrThrow(_cursor, "nEff");
          final int _cursorIndexOfComputedScore = CursorUtil.getColumnIndexOrThrow(_cursor, "computedScore");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfLastAttemptAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptAtMs");
          final int _cursorIndexOfLastUpdatedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedAtMs");
          // The list is presized to the cursor's row count; an empty table yields an empty list,
          // never null.
          final List<LocalSourceStatEntity> _result = new ArrayList<LocalSourceStatEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LocalSourceStatEntity _item;
            final String _tmpSourceKey;
            _tmpSourceKey = _cursor.getString(_cursorIndexOfSourceKey);
            final String _tmpPlayerEngine;
            _tmpPlayerEngine = _cursor.getString(_cursorIndexOfPlayerEngine);
            final String _tmpProviderKey;
            _tmpProviderKey = _cursor.getString(_cursorIndexOfProviderKey);
            final boolean _tmpIsShareable;
            final int _tmp;
            // The stored integer is decoded as true for any nonzero value and false only for 0.
            _tmp = _cursor.getInt(_cursorIndexOfIsShareable);
            _tmpIsShareable = _tmp != 0;
            final int _tmpAttemptsTotal;
            _tmpAttemptsTotal = _cursor.getInt(_cursorIndexOfAttemptsTotal);
            final int _tmpOpenSuccessTotal;
            _tmpOpenSuccessTotal = _cursor.getInt(_cursorIndexOfOpenSuccessTotal);
            final int _tmpFailInitTotal;
            _tmpFailInitTotal = _cursor.getInt(_cursorIndexOfFailInitTotal);
            final int _tmpFailMidTotal;
            _tmpFailMidTotal = _cursor.getInt(_cursorIndexOfFailMidTotal);
            final double _tmpEmaRecentScore;
            _tmpEmaRecentScore = _cursor.getDouble(_cursorIndexOfEmaRecentScore);
            final double _tmpEmaLongScore;
            _tmpEmaLongScore = _cursor.getDouble(_cursorIndexOfEmaLongScore);
            final double _tmpNEff;
            _tmpNEff = _cursor.getDouble(_cursorIndexOfNEff);
            final double _tmpComputedScore;
            _tmpComputedScore = _cursor.getDouble(_cursorIndexOfComputedScore);
            final double _tmpConfidence;
            _tmpConfidence = _cursor.getDouble(_cursorIndexOfConfidence);
            final long _tmpLastAttemptAtMs;
            _tmpLastAttemptAtMs = _cursor.getLong(_cursorIndexOfLastAttemptAtMs);
            final long _tmpLastUpdatedAtMs;
            _tmpLastUpdatedAtMs = _cursor.getLong(_cursorIndexOfLastUpdatedAtMs);
            // The arguments must follow the entity constructor's parameter order exactly, which is
            // the same column order that the insert adapter binds.
            _item = new LocalSourceStatEntity(_tmpSourceKey,_tmpPlayerEngine,_tmpProviderKey,_tmpIsShareable,_tmpAttemptsTotal,_tmpOpenSuccessTotal,_tmpFailInitTotal,_tmpFailMidTotal,_tmpEmaRecentScore,_tmpEmaLongScore,_tmpNEff,_tmpComputedScore,_tmpConfidence,_tmpLastAttemptAtMs,_tmpLastUpdatedAtMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query happen in finally, so both run even
          // when mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Looks up one local statistic by sourceKey and playerEngine together and resolves to null when
   * no row matches; the returned row's providerKey and other fields come from whatever was last
   * upserted.
   */
  @Override
  public Object getLocalStat(final String sourceKey, final String playerEngine,
      final Continuation<? super LocalSourceStatEntity> $completion) {
    final String _sql = "SELECT * FROM local_source_stats WHERE sourceKey = ? AND playerEngine = ? LIMIT 1";
    // Acquires a pooled query with room for two arguments, filled as 1 for sourceKey and 2 for
    // playerEngine to match the order of the placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sourceKey);
    _argIndex = 2;
    _statement.bindString(_argIndex, playerEngine);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LocalSourceStatEntity>() {
      @Override
      @Nullable
      public LocalSourceStatEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSourceKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceKey");
          final int _cursorIndexOfPlayerEngine = CursorUtil.getColumnIndexOrThrow(_cursor, "playerEngine");
          final int _cursorIndexOfProviderKey = CursorUtil.getColumnIndexOrThrow(_cursor, "providerKey");
          final int _cursorIndexOfIsShareable = CursorUtil.getColumnIndexOrThrow(_cursor, "isShareable");
          final int _cursorIndexOfAttemptsTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptsTotal");
          final int _cursorIndexOfOpenSuccessTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "openSuccessTotal");
          final int _cursorIndexOfFailInitTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "failInitTotal");
          final int _cursorIndexOfFailMidTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "failMidTotal");
          final int _cursorIndexOfEmaRecentScore = CursorUtil.getColumnIndexOrThrow(_cursor, "emaRecentScore");
          final int _cursorIndexOfEmaLongScore = CursorUtil.getColumnIndexOrThrow(_cursor, "emaLongScore");
          final int _cursorIndexOfNEff = CursorUtil.getColumnIndexOrThrow(_cursor, "nEff");
          final int _cursorIndexOfComputedScore = CursorUtil.getColumnIndexOrThrow(_cursor, "computedScore");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfLastAttemptAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttemptAtMs");
          final int _cursorIndexOfLastUpdatedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedAtMs");
          final LocalSourceStatEntity _result;
          // The SQL has LIMIT 1, so at most one row exists; moveToFirst returns false on an empty
          // result, which takes the null branch.
          if (_cursor.moveToFirst()) {
            final String _tmpSourceKey;
            _tmpSourceKey = _cursor.getString(_cursorIndexOfSourceKey);
            final String _tmpPlayerEngine;
            _tmpPlayerEngine = _cursor.getString(_cursorIndexOfPlayerEngine);
            final String _tmpProviderKey;
            _tmpProviderKey = _cursor.getString(_cursorIndexOfProviderKey);
            final boolean _tmpIsShareable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsShareable);
            _tmpIsShareable = _tmp != 0;
            final int _tmpAttemptsTotal;
            _tmpAttemptsTotal = _cursor.getInt(_cursorIndexOfAttemptsTotal);
            final int _tmpOpenSuccessTotal;
            _tmpOpenSuccessTotal = _cursor.getInt(_cursorIndexOfOpenSuccessTotal);
            final int _tmpFailInitTotal;
            _tmpFailInitTotal = _cursor.getInt(_cursorIndexOfFailInitTotal);
            final int _tmpFailMidTotal;
            _tmpFailMidTotal = _cursor.getInt(_cursorIndexOfFailMidTotal);
            final double _tmpEmaRecentScore;
            _tmpEmaRecentScore = _cursor.getDouble(_cursorIndexOfEmaRecentScore);
            final double _tmpEmaLongScore;
            _tmpEmaLongScore = _cursor.getDouble(_cursorIndexOfEmaLongScore);
            final double _tmpNEff;
            _tmpNEff = _cursor.getDouble(_cursorIndexOfNEff);
            final double _tmpComputedScore;
            _tmpComputedScore = _cursor.getDouble(_cursorIndexOfComputedScore);
            final double _tmpConfidence;
            _tmpConfidence = _cursor.getDouble(_cursorIndexOfConfidence);
            final long _tmpLastAttemptAtMs;
            _tmpLastAttemptAtMs = _cursor.getLong(_cursorIndexOfLastAttemptAtMs);
            final long _tmpLastUpdatedAtMs;
            _tmpLastUpdatedAtMs = _cursor.getLong(_cursorIndexOfLastUpdatedAtMs);
            _result = new LocalSourceStatEntity(_tmpSourceKey,_tmpPlayerEngine,_tmpProviderKey,_tmpIsShareable,_tmpAttemptsTotal,_tmpOpenSuccessTotal,_tmpFailInitTotal,_tmpFailMidTotal,_tmpEmaRecentScore,_tmpEmaLongScore,_tmpNEff,_tmpComputedScore,_tmpConfidence,_tmpLastAttemptAtMs,_tmpLastUpdatedAtMs);
          } else {
            _result = null;
          }
          // This is null when no row matched, and otherwise a fully built entity; there is no
          // partially filled result.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Reads the entire global cache with no filter and no ORDER BY, so the list order is whatever
   * SQLite returns and should not be relied on.
   */
  @Override
  public Object getAllGlobalStats(
      final Continuation<? super List<GlobalRankingCacheEntity>> $completion) {
    final String _sql = "SELECT * FROM global_ranking_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GlobalRankingCacheEntity>>() {
      @Override
      @NonNull
      public List<GlobalRankingCacheEntity> call() throws Exception {
        // The column mapping below follows the same name-based lookup as the local-stats reads,
        // covering the seven cache columns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSourceKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceKey");
          final int _cursorIndexOfPlayerEngine = CursorUtil.getColumnIndexOrThrow(_cursor, "playerEngine");
          final int _cursorIndexOfProviderKey = CursorUtil.getColumnIndexOrThrow(_cursor, "providerKey");
          final int _cursorIndexOfGlobalScore = CursorUtil.getColumnIndexOrThrow(_cursor, "globalScore");
          final int _cursorIndexOfConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "confidence");
          final int _cursorIndexOfAttemptsTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptsTotal");
          final int _cursorIndexOfFetchedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchedAtMs");
          final List<GlobalRankingCacheEntity> _result = new ArrayList<GlobalRankingCacheEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GlobalRankingCacheEntity _item;
            final String _tmpSourceKey;
            _tmpSourceKey = _cursor.getString(_cursorIndexOfSourceKey);
            final String _tmpPlayerEngine;
            _tmpPlayerEngine = _cursor.getString(_cursorIndexOfPlayerEngine);
            final String _tmpProviderKey;
            _tmpProviderKey = _cursor.getString(_cursorIndexOfProviderKey);
            final double _tmpGlobalScore;
            _tmpGlobalScore = _cursor.getDouble(_cursorIndexOfGlobalScore);
            final double _tmpConfidence;
            _tmpConfidence = _cursor.getDouble(_cursorIndexOfConfidence);
            final int _tmpAttemptsTotal;
            _tmpAttemptsTotal = _cursor.getInt(_cursorIndexOfAttemptsTotal);
            final long _tmpFetchedAtMs;
            _tmpFetchedAtMs = _cursor.getLong(_cursorIndexOfFetchedAtMs);
            // The arguments follow the same column order that the global cache insert adapter
            // binds.
            _item = new GlobalRankingCacheEntity(_tmpSourceKey,_tmpPlayerEngine,_tmpProviderKey,_tmpGlobalScore,_tmpConfidence,_tmpAttemptsTotal,_tmpFetchedAtMs);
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

  /**
   * Returns the oldest queued events first, starting at cutoffMs inclusive, and at most limit of
   * them. For example, with rows created at 900, 1000, 1500 and 2000, a cutoff of 1000 and a limit
   * of 2 return the rows at 1000 and 1500. A limit of 0 returns nothing, and in SQLite a negative
   * LIMIT means no limit.
   */
  @Override
  public Object getPendingOutbox(final long cutoffMs, final int limit,
      final Continuation<? super List<TelemetryOutboxEntity>> $completion) {
    final String _sql = "SELECT * FROM telemetry_outbox WHERE createdAtMs >= ? ORDER BY createdAtMs ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cutoffMs);
    _argIndex = 2;
    // Binding the int limit through bindLong widens it; the LIMIT placeholder accepts any integer
    // value.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TelemetryOutboxEntity>>() {
      @Override
      @NonNull
      public List<TelemetryOutboxEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfSourceKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceKey");
          final int _cursorIndexOfProviderKey = CursorUtil.getColumnIndexOrThrow(_cursor, "providerKey");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfPlayerEngine = CursorUtil.getColumnIndexOrThrow(_cursor, "playerEngine");
          final int _cursorIndexOfDeviceClass = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceClass");
          final int _cursorIndexOfOutcome = CursorUtil.getColumnIndexOrThrow(_cursor, "outcome");
          final int _cursorIndexOfStartupMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startupMs");
          final int _cursorIndexOfEffectiveWatchSec = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveWatchSec");
          final int _cursorIndexOfBufferingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bufferingCount");
          final int _cursorIndexOfBufferingTotalMs = CursorUtil.getColumnIndexOrThrow(_cursor, "bufferingTotalMs");
          final int _cursorIndexOfManualQuickSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "manualQuickSwitch");
          final int _cursorIndexOfCreatedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMs");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          // Rows arrive already sorted by createdAtMs and capped by LIMIT, so this loop only maps
          // them and does not filter them.
          final List<TelemetryOutboxEntity> _result = new ArrayList<TelemetryOutboxEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TelemetryOutboxEntity _item;
            final String _tmpEventId;
            _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
            final String _tmpSourceKey;
            _tmpSourceKey = _cursor.getString(_cursorIndexOfSourceKey);
            final String _tmpProviderKey;
            _tmpProviderKey = _cursor.getString(_cursorIndexOfProviderKey);
            final String _tmpPlatform;
            _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            final String _tmpPlayerEngine;
            _tmpPlayerEngine = _cursor.getString(_cursorIndexOfPlayerEngine);
            final String _tmpDeviceClass;
            _tmpDeviceClass = _cursor.getString(_cursorIndexOfDeviceClass);
            final String _tmpOutcome;
            _tmpOutcome = _cursor.getString(_cursorIndexOfOutcome);
            final int _tmpStartupMs;
            // The startup, watch-time and buffering columns, like retryCount, are read with
            // getInt, matching the int parameters of the entity constructor.
            _tmpStartupMs = _cursor.getInt(_cursorIndexOfStartupMs);
            final int _tmpEffectiveWatchSec;
            _tmpEffectiveWatchSec = _cursor.getInt(_cursorIndexOfEffectiveWatchSec);
            final int _tmpBufferingCount;
            _tmpBufferingCount = _cursor.getInt(_cursorIndexOfBufferingCount);
            final int _tmpBufferingTotalMs;
            _tmpBufferingTotalMs = _cursor.getInt(_cursorIndexOfBufferingTotalMs);
            final boolean _tmpManualQuickSwitch;
            final int _tmp;
            // This decodes the flag that enqueueOutbox stored as 1 or 0.
            _tmp = _cursor.getInt(_cursorIndexOfManualQuickSwitch);
            _tmpManualQuickSwitch = _tmp != 0;
            final long _tmpCreatedAtMs;
            _tmpCreatedAtMs = _cursor.getLong(_cursorIndexOfCreatedAtMs);
            final int _tmpRetryCount;
            _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
            // The argument order must match both the TelemetryOutboxEntity constructor and the
            // fourteen-column order used by the insert adapter.
            _item = new TelemetryOutboxEntity(_tmpEventId,_tmpSourceKey,_tmpProviderKey,_tmpPlatform,_tmpPlayerEngine,_tmpDeviceClass,_tmpOutcome,_tmpStartupMs,_tmpEffectiveWatchSec,_tmpBufferingCount,_tmpBufferingTotalMs,_tmpManualQuickSwitch,_tmpCreatedAtMs,_tmpRetryCount);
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

  /**
   * Deletes exactly the outbox rows whose eventId is in the list; ids that match no row are
   * skipped without error. Because the number of ids changes per call, the SQL is built and
   * compiled fresh each time instead of using a shared statement.
   */
  @Override
  public Object deleteOutboxByIds(final List<String> eventIds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement text is assembled inside the Callable, so it is built on the database
        // executor when the call runs, not on the caller's thread.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM telemetry_outbox WHERE eventId IN (");
        final int _inputSize = eventIds.size();
        // Appends one comma-separated placeholder per id; for three ids the finished SQL ends with
        // IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Binding follows list iteration order from index 1, so each placeholder gets the id at
        // the same position; a repeated id binds twice and deletes its row once.
        for (String _item : eventIds) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        // The transaction begins only after compiling and binding, so an error in either step
        // leaves no transaction open.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns an empty list because every column this DAO reads or writes is a string or a
   * primitive, so no type converter classes are required.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
