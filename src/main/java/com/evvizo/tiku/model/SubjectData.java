/*
 * A row of the subject_data table, stored through DbHelper's ORMLite DAO. The public constructor
 * saves the new object to the database as a side effect.
 */
package com.evvizo.tiku.model;

import android.util.Log;

import com.evvizo.tiku.until.DbHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * 一个视频下载任务，按下载地址(course_url)查重；创建时写入 DbHelper 的数据库
 */
@DatabaseTable(tableName = "subject_data")
public class SubjectData {

    /**
     * Primary key: createOrUpdate matches rows on id, so building a second SubjectData with the
     * same id replaces the stored row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(columnName = "course_url")
    private String courseUrl;
    @DatabaseField(columnName = "file_path")
    private String filePath;
    @DatabaseField
    private String name;

    /**
     * ORMLite uses this no-argument constructor to build objects for rows it reads, then sets the
     * fields itself.
     */
    SubjectData() {
    }

    public SubjectData(String id, String courseUrl, String filePath, String name, DbHelper helper) {
        this.id = id;
        this.courseUrl = courseUrl;
        this.filePath = filePath;
        this.name = name;
        // A failed save is only logged. The object is still returned, but no row exists for it.
        try {
            helper.getDao(SubjectData.class).createOrUpdate(this);
        } catch (SQLException e) {
            Log.e("SubjectData", String.valueOf(e));
        }
    }

    public String getCourseUrl() {
        return courseUrl;
    }

    public String getName() {
        return name;
    }
}
