/*
 * Singleton ORMLite open helper for zysctk_course.db, which holds only the subject_data table.
 * SubjectData saves itself through getDao on this helper.
 */
package com.evvizo.tiku.until;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvizo.tiku.model.SubjectData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite 数据库：视频下载任务（SubjectData）
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "zysctk_course.db";
    private static final int DATABASE_VERSION = 1;
    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * synchronized, so concurrent first calls build only one helper. The application context is
     * stored so that the static instance holds no Activity.
     */
    public static synchronized DbHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs only when the database file is first created. This override cannot throw the checked
     * SQLException, so it is rethrown unchecked.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, SubjectData.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs only when DATABASE_VERSION rises. The table is dropped, ignoring errors, and rebuilt,
     * so stored download tasks are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, SubjectData.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}
