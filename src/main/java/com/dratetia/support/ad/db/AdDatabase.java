/*
 * Keeps advertised-app records in a local SQLite table with one row per bundle, through a single
 * shared instance. Each insert, update and query first goes through open(), which makes or remakes
 * the helper when AdStorage's context has changed. open() then deletes rows older than the
 * retention interval, so reads never return expired records. Rows are written from AdInfo by
 * toValues and read back by query. Both rely on COLUMNS for column order, so COLUMNS, the values
 * array in toValues and the AdInfo constructor must list the fields in the same order.
 */
package com.dratetia.support.ad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratetia.support.ad.AdStorage;
import com.dratetia.support.ad.model.AdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded ads, one row per app (bundle). A record lives for the interval in seconds; older
 * ones are dropped before every read or write.
 */
public final class AdDatabase {
    public static final AdDatabase INSTANCE = new AdDatabase();

    private static final String TABLE = "ad_info";
    private static final String[] COLUMNS = {"company", "name", "bundle", "icon", "version",
            "description", "download_url", "type", "source_type", "save_path", "time", "ad_id"};

    /**
     * Retention in seconds, one day by default; a new value from updateInterval takes effect at
     * the next open().
     */
    private long intervalSeconds = 24 * 60 * 60;
    private Context helperContext;
    private SQLiteOpenHelper helper;

    private AdDatabase() {
    }

    public void updateInterval(long interval) {
        intervalSeconds = interval;
    }

    private synchronized SQLiteDatabase open() {
        Context context = AdStorage.INSTANCE.getContext();
        // The helper is bound to the context it was made with; when AdStorage returns a different
        // context object, the old helper is closed and a new one built.
        if (helper == null || helperContext != context) {
            if (helper != null) helper.close();
            helperContext = context;
            helper = new SQLiteOpenHelper(context, "ad_record.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // bundle is the primary key, so a second row for the same app can't exist;
                    // time is text that open() and query compare as an integer.
                    db.execSQL("CREATE TABLE " + TABLE + " (company TEXT, name TEXT, bundle TEXT PRIMARY KEY,"
                            + " icon TEXT, version TEXT, description TEXT, download_url TEXT, type TEXT,"
                            + " source_type TEXT, save_path TEXT, time TEXT, ad_id TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // With the default 86400 seconds, oldest is now minus 86,400,000 ms, so a row stamped 25
        // hours ago is deleted before the caller's read or write runs.
        long oldest = System.currentTimeMillis() - intervalSeconds * 1000;
        db.delete(TABLE, "CAST(time AS INTEGER) < ?", new String[]{String.valueOf(oldest)});
        return db;
    }

    public void insert(AdInfo info) {
        // CONFLICT_REPLACE makes an insert for a bundle already stored replace that whole row,
        // including its time.
        open().insertWithOnConflict(TABLE, null, toValues(info), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(AdInfo info) {
        // Only the row with this bundle changes; if there is none, nothing is written.
        open().update(TABLE, toValues(info), "bundle = ?", new String[]{info.getAdBundle()});
    }

    public AdInfo findByBundle(String bundle) {
        List<AdInfo> found = query("bundle = ?", bundle);
        // Bundles are unique, so at most one row matches; null when none is stored or it has
        // expired.
        return found.isEmpty() ? null : found.get(0);
    }

    public boolean hasBundle(String bundle) {
        return findByBundle(bundle) != null;
    }

    public boolean hasSourceType(String sourceType) {
        return !query("source_type = ?", sourceType).isEmpty();
    }

    /** Newest first. */
    public List<AdInfo> getAll() {
        // A null selection applies no filter, so every unexpired row is returned.
        return query(null);
    }

    private List<AdInfo> query(String selection, String... args) {
        List<AdInfo> result = new ArrayList<>();
        // Ordered by time read as an integer, newest first; try-with-resources closes the cursor
        // even if building an AdInfo throws.
        try (Cursor c = open().query(TABLE, COLUMNS, selection, args, null, null,
                "CAST(time AS INTEGER) DESC")) {
            while (c.moveToNext()) {
                // Column indexes follow COLUMNS, so the AdInfo constructor's parameter order must
                // match it.
                result.add(new AdInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
                        c.getString(9), c.getString(10), c.getString(11)));
            }
        }
        return result;
    }

    private static ContentValues toValues(AdInfo info) {
        String[] values = {info.getAdCompany(), info.getAdName(), info.getAdBundle(), info.getAdIcon(),
                info.getAdVersion(), info.getAdDesc(), info.getAdDownloadUrl(), info.getAdType(),
                info.getAdSourceType(), info.getSavePath(), info.getTime(), info.getAdId()};
        ContentValues cv = new ContentValues();
        // values is built in COLUMNS order, so each name pairs with its value by index; a null
        // value is stored as NULL.
        for (int i = 0; i < COLUMNS.length; i++) {
            cv.put(COLUMNS[i], values[i]);
        }
        return cv;
    }
}
