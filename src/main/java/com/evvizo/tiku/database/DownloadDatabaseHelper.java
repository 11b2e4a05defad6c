/*
 * Stores download records in a SQLite table named after the helper, one row per id with start and
 * end offsets, time, filename, status and user name. Each public method increments a shared
 * counter, opens the writable database, runs one insert, query, delete or update, then decrements
 * the counter and closes the database only when it reaches zero, so a call that finishes while
 * another is still in progress leaves the connection open. New rows start at status 300, and the
 * finished and unfinished queries split rows at status 400. Insert, delete and the two-argument
 * update report their outcome through a CompletionCallback.
 */
package com.evvizo.tiku.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.callback.CompletionCallback;
import com.evvizo.tiku.model.Download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载视频数据库操作类
 */

public class DownloadDatabaseHelper  extends SQLiteOpenHelper{

    // 数据库版本号
    private static final int DATABASE_VERSION = 1;
    // 表名
    private String tableName = "";

    /**
     * Tracks how many calls are currently using the database: every public method increments it
     * before getWritableDatabase and closes the database only when its own decrement returns 0.
     */
    private AtomicInteger referenceCount = new AtomicInteger();

    public DownloadDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                  int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public DownloadDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                  int version) {
        super(context, name, factory, version);
    }

    /**
     * The name is used twice, with ".db" appended as the file name and bare as the table name, so
     * "video" gives file video.db holding table video. tableName is assigned after super()
     * returns, but onCreate runs only on the first getWritableDatabase call, by which time the
     * name is set.
     */
    public DownloadDatabaseHelper(Context context, String name) {
        this(context, name + ".db", null, DATABASE_VERSION);
        this.tableName = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql(tableName));
    }

    /**
     * 获取建表sql
     */
    private String createTableSql(String tableName) {
        // The id column has no primary key or unique constraint, so rows with the same id can
        // coexist; the queries and updates below act on every matching row.
        return "create table " + tableName
                + "(id varchar,start integer,end integer,time integer,filename varchar,vediostatus integer,username varchar)";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so all stored downloads are lost
        // rather than migrated.
        String sql = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(sql);
        onCreate(db);
    }

    public void insertDownload (String id,Long time,String filename, CompletionCallback completion) {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        // Each call compiles its own statement and closes it when done.
        SQLiteStatement insertStatement = db.compileStatement("insert into " + tableName
                + "(id,start,end,time,filename,vediostatus,username) values (?,?,?,?,?,?,?)");
        // The transaction wraps this single insert so that a failure leaves no partial row.
        db.beginTransaction();
        try {
            insertStatement.bindString(1, id);
            insertStatement.bindLong(2,0);
            insertStatement.bindLong(3,0);
            insertStatement.bindLong(4,time);
            insertStatement.bindString(5,filename);
            // Fresh rows get status 300 with start and end at 0; being below 400, they show up in
            // queryUnfinishedDownloads until an update sets a higher status.
            insertStatement.bindLong(6,300);
            // The owner is whatever Constant.USERNAME holds at insert time; later changes to it do
            // not touch existing rows.
            insertStatement.bindString(7, Constant.USERNAME);
            insertStatement.executeInsert();
            insertStatement.close();
            // The transaction is marked successful and ended before the counter is released, so
            // the database is never closed with the transaction still open; onSuccess runs only
            // after that cleanup.
            db.setTransactionSuccessful();
            db.endTransaction();
            if (referenceCount.decrementAndGet() == 0) {
                db.close();
            }
            completion.onSuccess();
        } catch (SQLException e) {
            e.printStackTrace();
            insertStatement.close();
            db.endTransaction();
            if (referenceCount.decrementAndGet() == 0) {
                db.close();
            }
            completion.onFailure("数据库错误");
        }
    }


    /**
     * 查
     */
    public Download queryDownload(String id) {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select id,start,end,time,filename,vediostatus,username from " + tableName
                        + " where id=?", new String[]{id});
        // A Download is returned even when no row matches, with its fields left at their defaults,
        // so callers cannot rely on null to detect a missing id. If several rows share the id,
        // each overwrites the same object and the last row read wins.
        Download download = new Download();
        while (cursor.moveToNext()) {
            download.setId(cursor.getString(0));
            download.setStart(cursor.getLong(1));
            download.setEnd(cursor.getLong(2));
            download.setTime(cursor.getLong(3));
            download.setFilename(cursor.getString(4));
            download.setVediostatus(cursor.getInt(5));
            download.setUsername(cursor.getString(6));
        }
        cursor.close();
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
        return download;
    }

    /**
     * 查询所有下载(按time排序)
     */
    public List<Download> queryAllDownloads() {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        // Rows come back in ascending time order; an empty table yields an empty list, not null.
        Cursor cursor = db.rawQuery("select id,start,end ,time,filename,vediostatus,username from " + tableName+" order by time", null);
        List<Download> downloads = new ArrayList<Download>();
        while (cursor.moveToNext()) {
            Download download = new Download();
            download.setId(cursor.getString(0));
            download.setStart(cursor.getLong(1));
            download.setEnd(cursor.getLong(2));
            download.setTime(cursor.getLong(3));
            download.setFilename(cursor.getString(4));
            download.setVediostatus(cursor.getInt(5));
            download.setUsername(cursor.getString(6));
            downloads.add(download);
        }
        cursor.close();
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
        return downloads;
    }

    /**
     * 查询没有下载完的下载
     */
    public List<Download> queryUnfinishedDownloads() {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        // Any status below 400 counts as unfinished, including the 300 set on insert.
        Cursor cursor = db.rawQuery("select id,start,end ,time,filename,vediostatus,username from " + tableName+" where vediostatus < 400", null);
        List<Download> downloads = new ArrayList<Download>();
        while (cursor.moveToNext()) {
            Download download = new Download();
            download.setId(cursor.getString(0));
            download.setStart(cursor.getLong(1));
            download.setEnd(cursor.getLong(2));
            download.setTime(cursor.getLong(3));
            download.setFilename(cursor.getString(4));
            download.setVediostatus(cursor.getInt(5));
            download.setUsername(cursor.getString(6));
            downloads.add(download);
        }
        cursor.close();
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
        return downloads;
    }

    /**
     * 查询下载完的下载
     */
    public List<Download> queryFinishedDownloads() {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        // Only status exactly 400 counts as finished, so a row with a status above 400 appears in
        // neither this list nor the unfinished one.
        Cursor cursor = db.rawQuery("select id,start,end ,time,filename,vediostatus,username from " + tableName+" where vediostatus=400", null);
        List<Download> downloads = new ArrayList<Download>();
        while (cursor.moveToNext()) {
            Download download = new Download();
            download.setId(cursor.getString(0));
            download.setStart(cursor.getLong(1));
            download.setEnd(cursor.getLong(2));
            download.setTime(cursor.getLong(3));
            download.setFilename(cursor.getString(4));
            download.setVediostatus(cursor.getInt(5));
            download.setUsername(cursor.getString(6));
            downloads.add(download);
        }
        cursor.close();
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
        return downloads;
    }


    /**
     * 删
     */
    public void deleteDownload(String id, CompletionCallback completion) {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {id};
        // Removes every row with this id; onSuccess is called even when no row matched.
        db.delete(tableName, "id=?", args);
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
        completion.onSuccess();
    }

    /**
     * 改
     */
    public void updateDownload(Download download) {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id",download.getId());
        contentValues.put("start",download.getStart());
        contentValues.put("end",download.getEnd());
        contentValues.put("time",download.getTime());
        contentValues.put("filename",download.getFilename());
        contentValues.put("vediostatus",download.getVediostatus());
        contentValues.put("username",download.getUsername());
        String[] args = {download.getId()};
        // Rewrites every column of each row whose id matches the record's own id, including id
        // itself with the same value. When no row matches, nothing is inserted.
        db.update(tableName,contentValues,"id=?",args);
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
    }

    /**
     * Same update as the one-argument version, followed by onSuccess whether or not any row
     * matched.
     */
    public void updateDownload(Download download, CompletionCallback completionCallback) {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id",download.getId());
        contentValues.put("start",download.getStart());
        contentValues.put("end",download.getEnd());
        contentValues.put("time",download.getTime());
        contentValues.put("filename",download.getFilename());
        contentValues.put("vediostatus",download.getVediostatus());
        contentValues.put("username",download.getUsername());
        String[] args = {download.getId()};
        db.update(tableName,contentValues,"id=?",args);
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
        completionCallback.onSuccess();
    }
}
