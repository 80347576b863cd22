/*
 * Stores each task's state and app details in one SQLite table, one row per task id, and turns
 * rows into AdStatusInfo objects and back. Every read and write goes through open(), which builds
 * the helper lazily and rebuilds it whenever SkinManager hands out a different context, so a test
 * or a restarted host never keeps a database tied to an old context. Writes are serialized on the
 * object's lock. Reads share open() but are not themselves locked. The column list is the single
 * order that both the cursor reader and the value writer rely on.
 */
package com.wellenex.skin.opt.adtask.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.wellenex.skin.SkinManager
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.opt.state.OperateState

/**
 * The tasks stored on the device, one row per task id.
 */
object AdTaskDao {
    private const val TABLE = "ad_task"
    /**
     * The order here is the contract for toInfo's cursor indices and toValues' list: reordering or
     * adding a column means changing all three together and the CREATE TABLE text.
     */
    private val COLUMNS = arrayOf(
        "task_id", "state", "package_name", "app_name", "icon_url", "download_url", "sdk_path",
        "manual_path", "reward", "retention_reward", "retention_reward_time"
    )

    /**
     * Kept to compare by identity with the current context; a different instance closes the old
     * helper before a new one is built.
     */
    private var helperContext: Context? = null
    private var helper: SQLiteOpenHelper? = null

    @Synchronized
    private fun open(): SQLiteDatabase {
        val context = SkinManager.getContext()
        // The identity check rebuilds the helper even for an equal but distinct context object.
        if (helper == null || helperContext !== context) {
            helper?.close()
            helperContext = context
            // Version 1 with a fixed file name, so every helper built here opens the same
            // "ad_task.db" file.
            helper = object : SQLiteOpenHelper(context, "ad_task.db", null, 1) {
                override fun onCreate(db: SQLiteDatabase) {
                    db.execSQL(
                        "CREATE TABLE $TABLE (task_id TEXT PRIMARY KEY, state TEXT, package_name TEXT," +
                            " app_name TEXT, icon_url TEXT, download_url TEXT, sdk_path TEXT, manual_path TEXT," +
                            " reward TEXT, retention_reward TEXT, retention_reward_time TEXT)"
                    )
                }

                override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }
        }
        // writableDatabase creates the table on first use through onCreate above.
        return helper!!.writableDatabase
    }

    // Insert and update read the task and write it under one lock, so that of two concurrent state
    // changes the row keeps the task's latest values.
    @Synchronized
    fun insert(info: AdStatusInfo) {
        // CONFLICT_REPLACE makes a second insert with the same task_id overwrite the whole row
        // rather than fail, so insert also works as an upsert.
        open().insertWithOnConflict(TABLE, null, toValues(info), SQLiteDatabase.CONFLICT_REPLACE)
    }

    @Synchronized
    fun update(info: AdStatusInfo) {
        // Matches on task_id only; when no row has that id nothing is written and no row is added.
        open().update(TABLE, toValues(info), "task_id = ?", arrayOf(info.taskId))
    }

    /**
     * The primary key on task_id means at most one row can match, so firstOrNull returns that row
     * or null.
     */
    fun findByTaskId(taskId: String): AdStatusInfo? = query("task_id = ?", taskId).firstOrNull()

    fun queryAll(): List<AdStatusInfo> = query(null)

    /**
     * A null selection with no args reads every row; the cursor is closed by use even if toInfo
     * throws.
     */
    private fun query(selection: String?, vararg args: String): List<AdStatusInfo> =
        open().query(TABLE, COLUMNS, selection, args, null, null, null).use { c ->
            generateSequence { if (c.moveToNext()) toInfo(c) else null }.toList()
        }

    /**
     * Indices follow COLUMNS; a state code that matches no entry, or a null one, becomes NOTHING
     * through fromCode.
     */
    private fun toInfo(c: Cursor) = AdStatusInfo(
        c.getString(0), OperateState.fromCode(c.getString(1)), c.getString(2), c.getString(3),
        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
        c.getString(9), c.getString(10)
    )

    private fun toValues(info: AdStatusInfo) = ContentValues().apply {
        val values = with(info) {
            listOf(
                taskId, state.code, packageName, appName, iconUrl, downloadUrl, sdkPath, manualPath,
                reward, retentionReward, retentionRewardTime
            )
        }
        // values is built in COLUMNS order, so values[i] is the field for column i; null fields
        // are stored as NULL.
        COLUMNS.forEachIndexed { i, column -> put(column, values[i]) }
    }
}
