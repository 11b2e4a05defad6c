/*
 * Keeps a list of directory records in one SQLite table, inside a database file of the same name,
 * along with two progress columns per row: num and ised. Records go in through batch or single
 * inserts and through a sync that removes, updates and inserts rows in one transaction. Reads load
 * all rows, load rows by id prefix, or sum totals over them. Each method that touches the table
 * counts itself in activeOperations and closes the shared database only when no other counted
 * operation remains. The sync reads and writes the global Constant.isUpdate flag and may ask the
 * user in a dialog before it writes anything.
 */
package com.evvizo.tiku.database;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.evvizo.tiku.callback.CompletionCallback;
import com.evvizo.tiku.callback.CountCallback;
import com.evvizo.tiku.callback.SubdirectoryCallback;
import com.evvizo.tiku.callback.TotalsCallback;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.Directory;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DirectoryDatabase extends SQLiteOpenHelper {
    /**
     * It is used both as the database file name (plus ".db") and as the table name, and it is
     * pasted into SQL unquoted, so it must be a plain SQL identifier.
     */
    private String tableName = "";//数据表的名称
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared by the insert paths: each call compiles a fresh statement into this field and closes
     * it before returning.
     */
    private SQLiteStatement insertStatement;
    /**
     * Read by the dialog's button listeners so they can dismiss the dialog; it is assigned before
     * show().
     */
    private Dialog updateDialog;
    /**
     * Counts operations that currently hold the helper's cached database; the last one to finish
     * closes it, so one operation does not close the handle under another.
     */
    private AtomicInteger activeOperations = new AtomicInteger();

    public DirectoryDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DirectoryDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }


    //使用构造方法，将表名传过来
    public DirectoryDatabase(Context context, String tableName) {
        // 指定数据库的名称和版本号
        this(context, tableName + ".db", null, DATABASE_VERSION);
        // This is safe after the this(...) call because SQLiteOpenHelper opens the database
        // lazily, so onCreate runs only at the first getWritableDatabase and by then sees the real
        // table name.
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs once, when the database file is first created, and builds the single table this
        // helper uses.
        sqLiteDatabase.execSQL(getTableSql());
    }

    //创建表的sql
    private String getTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(tableName);
        sb.append("(");
        // The identifier is bound explicitly on every insert, so rows keep the server's identifier
        // rather than an autoincrement number; inserting the same identifier twice violates the
        // primary key.
        sb.append("identifier integer primary key autoincrement,");
        sb.append("id integer,");
        sb.append("abbreviate varchar,");
        sb.append("name varchar,");
        // The column is declared as text, but sumTotals and sumTotalsByPrefix parse it with
        // Long.parseLong, so it must hold a decimal number.
        sb.append("subdirlen varchar,");
        sb.append("update_date integer,");
        sb.append("num integer,");
        sb.append("ised integer)");
        return sb.toString();
    }

    //重建表
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dropping the table discards every row, including the num and ised progress, so raising
        // DATABASE_VERSION wipes local progress before onCreate rebuilds an empty table.
        String sql = "DROP TABLE IF EXISTS " + tableName;
        sqLiteDatabase.execSQL(sql);
        onCreate(sqLiteDatabase);
    }

    //批量插入目录
    public void insertDirectories(List<Directory> list, CompletionCallback callback) {
        // All rows go in inside one transaction. If any insert throws, for example on a duplicate
        // identifier (SQLiteConstraintException is an SQLException), the transaction ends unmarked
        // and the whole batch is rolled back before onFailure runs.
        activeOperations.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        String sql = "insert into " + tableName + "(identifier,id,abbreviate,name,subdirlen,update_date,num,ised) values(?,?,?,?,?,?,?,?)";
        insertStatement = database.compileStatement(sql);
        //打开事务
        database.beginTransaction();
        try {
            for (Directory directory : list) {
                // Bind order matches the column list: identifier, id, abbreviate, name, subdirlen,
                // update_date, num, ised.
                insertStatement.bindLong(1, directory.getIdentifier());
                // id and update_date arrive as strings and must be decimal; Long.parseLong throws
                // NumberFormatException, which the SQLException catch below does not handle.
                insertStatement.bindLong(2, Long.parseLong(directory.getId()));
                insertStatement.bindString(3, directory.getAbbreviate());
                insertStatement.bindString(4, directory.getName());
                insertStatement.bindString(5, directory.getSubdirlen());
                insertStatement.bindLong(6, Long.parseLong(directory.getUpdate_date()));
                // New rows always start with num = 0 and ised = 0, so progress starts fresh for
                // each inserted directory.
                insertStatement.bindLong(7, 0);
                insertStatement.bindLong(8, 0);
                insertStatement.executeInsert();
            }
            database.setTransactionSuccessful(); //不调用该方法代表事务失败，事务结束时会回滚
            database.endTransaction();
            insertStatement.close();
            // 没有其他操作在使用时关闭数据库
            if (activeOperations.decrementAndGet() == 0) {
                database.close();
            }
            //调用该方法，告诉用户：insert成功了
            callback.onSuccess();

        } catch (SQLException e) {
            e.printStackTrace();
            // The transaction is ended without setTransactionSuccessful, so the rows inserted so
            // far are discarded.
            database.endTransaction();
            insertStatement.close();
            // 没有其他操作在使用时关闭数据库
            if (activeOperations.decrementAndGet() == 0) {
                database.close();
            }
            //调用该方法，告诉用户：insert失败了
            callback.onFailure("数据库错误");
        }
    }

    //插入一条目录
    public void insertDirectory(Directory directory, CompletionCallback callback) {
        // Works the same as insertDirectories but for one record, with the same bindings, zeroed
        // progress columns and rollback on SQLException.
        activeOperations.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        String sql = "insert into " + tableName + "(identifier,id,abbreviate,name,subdirlen,update_date,num,ised) values(?,?,?,?,?,?,?,?)";
        insertStatement = database.compileStatement(sql);
        //打开事务
        database.beginTransaction();
        try {
            insertStatement.bindLong(1, directory.getIdentifier());
            insertStatement.bindLong(2, Long.parseLong(directory.getId()));
            insertStatement.bindString(3, directory.getAbbreviate());
            insertStatement.bindString(4, directory.getName());
            insertStatement.bindString(5, directory.getSubdirlen());
            insertStatement.bindLong(6, Long.parseLong(directory.getUpdate_date()));
            insertStatement.bindLong(7, 0);
            insertStatement.bindLong(8, 0);
            insertStatement.executeInsert();
            database.setTransactionSuccessful(); //不调用该方法代表事务失败，事务结束时会回滚
            database.endTransaction();
            insertStatement.close();
            // 没有其他操作在使用时关闭数据库
            if (activeOperations.decrementAndGet() == 0) {
                database.close();
            }
            //调用该方法，告诉用户：insert成功了
            callback.onSuccess();
        } catch (SQLException e) {
            e.printStackTrace();
            database.endTransaction();
            insertStatement.close();
            // 没有其他操作在使用时关闭数据库
            if (activeOperations.decrementAndGet() == 0) {
                database.close();
            }
            //调用该方法，告诉用户：insert失败了
            callback.onFailure("数据库错误");
        }
    }

    //删除目录，根据identifier
    public void deleteDirectory(String key, CompletionCallback callback) {
        // The callback always reports success, even when no row matched the key and nothing was
        // deleted.
        activeOperations.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        String[] args = {key};
        // The key is bound as text; SQLite applies the integer column's affinity to the
        // comparison, so "5" matches identifier 5.
        database.delete(tableName, "identifier=?", args);
        // 没有其他操作在使用时关闭数据库
        if (activeOperations.decrementAndGet() == 0) {
            database.close();
        }
        callback.onSuccess();
    }

    //更新是否看过
    public void updateIsed(String key, long ised) {
        // Changes only the ised column of the row whose identifier equals key; num and the other
        // columns stay as they are.
        activeOperations.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ised", ised);
        String[] args = {key};
        database.update(tableName, contentValues, "identifier=?", args);
        // 没有其他操作在使用时关闭数据库
        if (activeOperations.decrementAndGet() == 0) {
            database.close();
        }
    }

    //根据abbreviate更新ised和num
    public void updateIsedAndNum(String abbreviate, long ised, long num) {
        // Matches rows by abbreviate rather than by identifier, so every row sharing that
        // abbreviate gets the same ised and num.
        activeOperations.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ised", ised);
        contentValues.put("num", num);
        String[] args = {abbreviate};
        // If no row has this abbreviate the update changes nothing and no error is raised.
        database.update(tableName, contentValues, "abbreviate=?", args);
        // 没有其他操作在使用时关闭数据库
        if (activeOperations.decrementAndGet() == 0) {
            database.close();
        }
    }

    //查询abbreviate对应目录的ised和num
    public long queryIsedSum(String abbreviate, CountCallback countCallback) {
        // Adds up column 0 (ised) over every row with this abbreviate; num is selected but not
        // added. With no matching rows the result is 0.
        activeOperations.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select ised,num from " + tableName + " where abbreviate = ?", new String[]{abbreviate});
        long ised = 0;
        while (cursor.moveToNext()) {
            ised += cursor.getLong(0);
        }
        cursor.close();
        // 没有其他操作在使用时关闭数据库
        if (activeOperations.decrementAndGet() == 0) {
            database.close();
        }
        countCallback.onResult(ised);
        // The same sum goes both to countCallback and to the caller as the return value.
        return ised;
    }

    //更新已完成题目数量
    public void updateNum(String key, long num) {
        // Overwrites num for one identifier and leaves ised alone; use updateIsedAndNum to set
        // both by abbreviate.
        activeOperations.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", num);
        String[] args = {key};
        database.update(tableName, contentValues, "identifier=?", args);
        // 没有其他操作在使用时关闭数据库
        if (activeOperations.decrementAndGet() == 0) {
            database.close();
        }
    }

    //同步更新目录，删除，更新，插入
    public void syncDirectories(Context context, List<Directory> removes, List<Directory> updates, List<Directory> inserts, CompletionCallback callback) {
        // A flag of 1 applies the changes at once. A flag of -1 with at least one change asks the
        // user first. Any other case, including 0 after a refusal or -1 with three empty lists,
        // reports success without touching the table.
        if (Constant.isUpdate == 1) {
            activeOperations.incrementAndGet();
            SQLiteDatabase database = this.getWritableDatabase();
            // Removals, then updates, then inserts share one transaction, so an SQLException in
            // the inserts also rolls back the deletes and updates.
            database.beginTransaction();
            try {
                if (removes.size() > 0) {
                    Log.e("removes", String.valueOf(removes.size()));
                    for (Directory directory : removes) {
                        String[] args = {String.valueOf(directory.getIdentifier())};
                        database.delete(tableName, "identifier=?", args);
                        try {
                            Log.e("删除table", "-----");
                            // Deleting the directory's own database file happens outside the
                            // SQLite transaction, so a later rollback does not restore that file.
                            context.deleteDatabase(ActivityLogger.getDatabaseName(directory.getAbbreviate()));
                        } catch (Exception e) {
                            ToastUtil.showToast(context, "数据表不存在");
                            Log.e("删除table", "失败");
                        }
                    }
                }
                if (updates.size() > 0) {
                    Log.e("updates", String.valueOf(updates.size()));
                    // A single ContentValues is reused for every update; each pass overwrites the
                    // same five keys, so no value leaks from one directory to the next.
                    ContentValues contentValues = new ContentValues();
                    for (Directory directory : updates) {
                        // num and ised are left out, so an updated directory keeps its local
                        // progress. id and update_date are put as strings, and the integer
                        // affinity of those columns stores numeric text as integers.
                        contentValues.put("id", directory.getId());
                        contentValues.put("abbreviate", directory.getAbbreviate());
                        contentValues.put("name", directory.getName());
                        contentValues.put("subdirlen", directory.getSubdirlen());
                        contentValues.put("update_date", directory.getUpdate_date());
                        String[] args = {String.valueOf(directory.getIdentifier())};
                        database.update(tableName, contentValues, "identifier=?", args);
                    }
                }
                if (inserts.size() > 0) {
                    Log.e("inserts", String.valueOf(inserts.size()));
                    String sql = "insert into " + tableName + "(identifier,id,abbreviate,name,subdirlen,update_date,num,ised) values(?,?,?,?,?,?,?,?)";
                    // The insert statement is compiled only when there are inserts, and it is
                    // closed before the transaction commits.
                    insertStatement = database.compileStatement(sql);
                    for (Directory directory : inserts) {
                        insertStatement.bindLong(1, directory.getIdentifier());
                        insertStatement.bindLong(2, Long.parseLong(directory.getId()));
                        insertStatement.bindString(3, directory.getAbbreviate());
                        insertStatement.bindString(4, directory.getName());
                        insertStatement.bindString(5, directory.getSubdirlen());
                        insertStatement.bindLong(6, Long.parseLong(directory.getUpdate_date()));
                        insertStatement.bindLong(7, 0);
                        insertStatement.bindLong(8, 0);
                        insertStatement.executeInsert();
                    }
                    insertStatement.close();
                }
                database.setTransactionSuccessful(); //不调用该方法代表事务失败，事务结束时会回滚
                database.endTransaction();
                // 没有其他操作在使用时关闭数据库
                if (activeOperations.decrementAndGet() == 0) {
                    database.close();
                }
                //调用该方法，告诉用户：insert成功了

                Log.e("ok", "ok");
                // onSuccess runs only after commit and after the counter release, so the callback
                // sees the committed rows.
                callback.onSuccess();
            } catch (SQLException e) {
                Log.e("error", "error");
                e.printStackTrace();
                database.endTransaction();
                // 没有其他操作在使用时关闭数据库
                if (activeOperations.decrementAndGet() == 0) {
                    database.close();
                }
                //调用该方法，告诉用户：insert失败了
                callback.onFailure("数据库错误");
            }
        } else if ((removes.size() > 0 || updates.size() > 0 || inserts.size() > 0) && Constant.isUpdate == -1) {
            // The dialog only collects the user's choice; the database work happens later, in the
            // positive button's listener on the UI thread.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("更新题库");
            builder.setMessage("题库有更新，需要更新吗");
            // It repeats the immediate-apply path with the captured removes, updates and inserts
            // lists.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateDialog.dismiss();
                    // Setting the flag to 1 makes later sync calls apply changes without asking
                    // again.
                    Constant.isUpdate = 1;
                    Log.e("isUpdate", "isUpdate");
                    // The counter is taken here, at click time, not when the dialog is shown,
                    // because no database is held while the user decides.
                    activeOperations.incrementAndGet();
                    SQLiteDatabase database = getWritableDatabase();
                    database.beginTransaction();
                    try {
                        if (removes.size() > 0) {
                            Log.e("removes", String.valueOf(removes.size()));
                            for (Directory directory : removes) {
                                String[] args = {String.valueOf(directory.getIdentifier())};
                                database.delete(tableName, "identifier=?", args);
                                //删除相应的数据库
                                Log.e("删除table", "-----");
                                try {
                                    context.deleteDatabase(ActivityLogger.getDatabaseName(directory.getAbbreviate()));
                                } catch (Exception e) {
                                    ToastUtil.showToast(context, "数据表不存在");
                                    Log.e("删除table", "失败");
                                }
                            }
                        }
                        if (updates.size() > 0) {
                            Log.e("updates", String.valueOf(updates.size()));
                            for (Directory directory : updates) {
                                // Unlike the immediate path, this one builds a new ContentValues
                                // per directory; the columns written are the same five.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("id", directory.getId());
                                contentValues.put("abbreviate", directory.getAbbreviate());
                                contentValues.put("name", directory.getName());
                                contentValues.put("subdirlen", directory.getSubdirlen());
                                contentValues.put("update_date", directory.getUpdate_date());
                                String[] args = {String.valueOf(directory.getIdentifier())};
                                database.update(tableName, contentValues, "identifier=?", args);
                            }
                        }
                        if (inserts.size() > 0) {
                            String sql = "insert into " + tableName + "(identifier,id,abbreviate,name,subdirlen,update_date,num,ised) values(?,?,?,?,?,?,?,?)";
                            insertStatement = database.compileStatement(sql);
                            for (Directory directory : inserts) {
                                insertStatement.bindLong(1, directory.getIdentifier());
                                insertStatement.bindLong(2, Long.parseLong(directory.getId()));
                                insertStatement.bindString(3, directory.getAbbreviate());
                                insertStatement.bindString(4, directory.getName());
                                insertStatement.bindString(5, directory.getSubdirlen());
                                insertStatement.bindLong(6, Long.parseLong(directory.getUpdate_date()));
                                insertStatement.bindLong(7, 0);
                                insertStatement.bindLong(8, 0);
                                insertStatement.executeInsert();
                            }
                            insertStatement.close();
                        }
                        database.setTransactionSuccessful(); //不调用该方法代表事务失败，事务结束时会回滚
                        database.endTransaction();
                        // 没有其他操作在使用时关闭数据库
                        if (activeOperations.decrementAndGet() == 0) {
                            database.close();
                        }
                        //调用该方法，告诉用户：insert成功了
                        callback.onSuccess();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        database.endTransaction();
                        // 没有其他操作在使用时关闭数据库
                        if (activeOperations.decrementAndGet() == 0) {
                            database.close();
                        }
                        //调用该方法，告诉用户：插入失败了
                        callback.onFailure("数据库错误");
                    }
                }
            });
            // Refusing changes nothing in the table and reports failure to the caller.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateDialog.dismiss();
                    // A flag of 0 sends later sync calls to the final branch, which reports
                    // success and does not ask again.
                    Constant.isUpdate = 0;
                    callback.onFailure("用户取消更新");
                }
            });
            updateDialog = builder.create();
            // Back-key cancel is allowed and fires neither button, so in that case the callback is
            // never called and the flag stays -1.
            updateDialog.setCancelable(true);
            // A touch outside the dialog cannot close it, so the user has to use a button or the
            // back key.
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.show();
        } else
            callback.onSuccess();
    }

    //查找指定目录
    public Directory findById(long id) {
        // Returns a Directory even when nothing matches: with no rows every field keeps its
        // default, and with several rows the last one's values win. num and ised are not read
        // here.
        activeOperations.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        // The column selection leaves out num and ised, so the returned object does not carry
        // progress.
        Cursor cursor = database.rawQuery("select identifier,id,abbreviate,name,subdirlen,update_date from " + tableName + " where id=?", new String[]{String.valueOf(id)});
        Directory directory = new Directory();
        while (cursor.moveToNext()) {
            directory.setIdentifier(cursor.getLong(0));
            directory.setId(String.valueOf(cursor.getLong(1)));
            directory.setAbbreviate(cursor.getString(2));
            directory.setName(cursor.getString(3));
            directory.setSubdirlen(cursor.getString(4));
            directory.setUpdate_date(String.valueOf(cursor.getLong(5)));
        }
        cursor.close();
        // 没有其他操作在使用时关闭数据库
        if (activeOperations.decrementAndGet() == 0) {
            database.close();
        }
        return directory;
    }

    //获取目录表中所有目录信息
    public List<Directory> loadAll() {
        // Returns every row in identifier order with all eight columns, or an empty list when the
        // table is empty.
        activeOperations.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select identifier,id,abbreviate,name,subdirlen,update_date,num,ised from " + tableName + " order by identifier", null);
        List<Directory> list = new ArrayList();
        while (cursor.moveToNext()) {
            Directory directory = new Directory();
            directory.setIdentifier(cursor.getLong(0));
            directory.setId(String.valueOf(cursor.getLong(1)));
            directory.setAbbreviate(cursor.getString(2));
            directory.setName(cursor.getString(3));
            directory.setSubdirlen(cursor.getString(4));
            directory.setUpdate_date(String.valueOf(cursor.getLong(5)));
            directory.setNum(cursor.getLong(6));
            directory.setIsed(cursor.getLong(7));
            list.add(directory);
        }
        cursor.close();
        // 没有其他操作在使用时关闭数据库
        if (activeOperations.decrementAndGet() == 0) {
            database.close();
        }
        return list;
    }

    //获取目录表中abbreviate以prefix开头的所有目录信息的总和
    public void sumTotalsByPrefix(String prefix, TotalsCallback callback) {
        // Reports completed and total counts over rows whose abbreviate starts with prefix. The
        // callback runs only if the whole scan succeeds; the finally block still releases the
        // cursor and the counter on error.
        activeOperations.incrementAndGet();
        SQLiteDatabase database = getWritableDatabase();
        String sql = "select num,subdirlen,ised from " + tableName + " where abbreviate like ?";
        // LIKE with a trailing % does a prefix match; % or _ inside prefix also act as wildcards.
        String[] args = {prefix + "%"};
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            long total = 0;
            long complete = 0;
            while (cursor.moveToNext()) {
                // A row with num 0 counts its subdirlen as the total; otherwise num counts. For
                // rows (num 0, subdirlen "30", ised 5) and (num 12, subdirlen "40", ised 12) this
                // gives total 30 + 12 = 42 and complete 5 + 12 = 17.
                if (cursor.getLong(0) == 0) {
                    total += Long.parseLong(cursor.getString(1));
                } else {
                    total += cursor.getLong(0);
                }
                complete += cursor.getLong(2);
            }
            // The call happens inside try, before the cursor closes and before the counter is
            // released.
            callback.onTotals(complete, total);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // 没有其他操作在使用时关闭数据库
            if (activeOperations.decrementAndGet() == 0) {
                database.close();
            }
        }
    }

    //获取目录表中所有目录信息的总和
    public void sumTotals(TotalsCallback callback) {
        // Uses the same per-row rule as sumTotalsByPrefix, but over the whole table. The totals
        // are declared outside try so the finally block can report them.
        Cursor cursor = null;
        long total = 0;
        long complete = 0;
        activeOperations.incrementAndGet();
        SQLiteDatabase database = getWritableDatabase();
        String sql = "select num,subdirlen,ised from " + tableName;
        try {
            cursor = database.rawQuery(sql,null);
            while (cursor.moveToNext()) {
                if (cursor.getLong(0) == 0) {
                    // A subdirlen that is not a number throws NumberFormatException here, which
                    // ends the scan after the rows counted so far.
                    total += Long.parseLong(cursor.getString(1));
                } else {
                    total += cursor.getLong(0);
                }
                complete += cursor.getLong(2);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // 没有其他操作在使用时关闭数据库
            if (activeOperations.decrementAndGet() == 0) {
                database.close();
            }
            // 出错时也回调已统计的结果，之后异常继续抛出
            callback.onTotals(complete, total);
        }
    }

    //根据目录id匹配所有子目录
    public List<Directory> loadChildren(long parentId, SubdirectoryCallback subdirectoryCallback) {
        // Returns the rows whose id, read as decimal text, starts with parentId, and also passes
        // them to onFound, or calls onEmpty when there are none.
        activeOperations.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        // The prefix is textual: parentId 12 matches ids 12, 120 and 1234, but not 312, and the
        // parent row itself is included when present.
        Cursor cursor = database.rawQuery("select identifier,id,abbreviate,name,subdirlen,update_date,num,ised from " + tableName + " where id like ? order by identifier", new String[]{String.valueOf(parentId) + "%"});
        List<Directory> list = new ArrayList();
        while (cursor.moveToNext()) {
            Directory directory = new Directory();
            directory.setIdentifier(cursor.getLong(0));
            directory.setId(String.valueOf(cursor.getLong(1)));
            directory.setAbbreviate(cursor.getString(2));
            directory.setName(cursor.getString(3));
            directory.setSubdirlen(cursor.getString(4));
            directory.setUpdate_date(String.valueOf(cursor.getLong(5)));
            directory.setNum(cursor.getLong(6));
            directory.setIsed(cursor.getLong(7));
            list.add(directory);
        }
        cursor.close();
        // 没有其他操作在使用时关闭数据库
        if (activeOperations.decrementAndGet() == 0) {
            database.close();
        }
        // The callbacks run after the database may already have been closed; they receive only the
        // list built in memory.
        if (list.size() > 0) {
            Log.e("size>0", "存在子目录");
            subdirectoryCallback.onFound(list);
        } else {
            Log.e("size=0", "不存在子目录");
            subdirectoryCallback.onEmpty();
        }
        return list;
    }

}
