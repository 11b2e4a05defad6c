/*
 * Stores one question bank in its own SQLite file and table, both named by the constructor
 * argument, and offers synchronized insert, update, delete, mark and query calls on it. Each call
 * opens the database through getWritableDatabase, does its work, releases it through the shared
 * reference count, and then reports through a CompletionCallback, CountCallback or
 * QuestionMapCallback on the calling thread. Rows keep the caller's identifier as the primary key
 * and store empty options as NULL. They also carry an ised flag that only markQuestionAsIsed sets
 * and only countIsedQuestions reads.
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
import android.util.Log;

import com.evvizo.tiku.callback.CompletionCallback;
import com.evvizo.tiku.callback.CountCallback;
import com.evvizo.tiku.callback.QuestionMapCallback;
import com.evvizo.tiku.model.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 题库操作类
 */

public class SubjectDatabaseHelper extends SQLiteOpenHelper {
    // 数据库版本号
    private static final int DATABASE_VERSION = 1;
    // 表名
    private String tableName = "";

    /**
     * Shared by insertQuestions, insertQuestion and countIsedQuestions. Each compiles a fresh
     * statement into this field and closes it before returning normally, so no statement is held
     * open from one completed call to the next.
     */
    private SQLiteStatement statement;

    /**
     * Every method increments this before getWritableDatabase() and decrements it when finished.
     * The database is closed only when the count returns to 0, because all calls share the one
     * database object this helper hands out. The methods are synchronized, so no call opens the
     * database while another closes it, and none replaces the statement another is using.
     */
    private AtomicInteger referenceCount = new AtomicInteger();

    public SubjectDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                   int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public SubjectDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                   int version) {
        super(context, name, factory, version);
    }

    /**
     * Only this constructor sets tableName. The name becomes the file name (name + ".db") and the
     * table name.
     */
    public SubjectDatabaseHelper(Context context, String name) {
        // For example, the name "math" opens the file math.db, which holds a table named math, at
        // version 1.
        this(context, name + ".db", null, DATABASE_VERSION);
        this.tableName = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this when the database file is first created, from the first
        // getWritableDatabase, so the table is made lazily on the first operation.
        db.execSQL(createTableSql(tableName));
    }

    /**
     * 获取建表sql
     */
    private String createTableSql(String tableName) {
        // identifier is the primary key. Options a to h may be NULL, and ised starts as 0 and is
        // set to 1 by markQuestionAsIsed.
        return "create table " + tableName
                + "(identifier integer primary key autoincrement,id integer,subject varchar,answer varchar,analysis varchar,type varchar,content_type varchar,a varchar," +
                "b varchar,c varchar,d varchar,e varchar,f varchar,g varchar,h varchar,update_date integer,frequency integer,accuracy float,ised integer)";
    }

    /**
     * Runs when DATABASE_VERSION is raised above the version stored in an existing file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so all stored questions and their
        // ised marks are lost.
        String sql = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Inserts the whole list in one transaction. If any insert throws SQLException, nothing from
     * the list is kept and onFailure is called. An empty list commits nothing and still calls
     * onSuccess.
     */
    public synchronized void insertQuestions(List<Question> questions, CompletionCallback completion) {
        // Every method here is synchronized on this helper, so no two calls overlap. The count
        // therefore goes from 0 to 1 and back to 0 within each call, and the database is closed at
        // the end of every call; the next call reopens it.
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        // The statement is compiled once per call and reused for every question, which is why the
        // loop must clear bindings between rows.
        statement = db.compileStatement("insert into " + tableName
                + "(identifier,id,subject,answer,analysis,type,content_type,a,b,c,d,e,f,g,h,update_date,frequency,accuracy,ised) values (?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?,?)");
        db.beginTransaction();
        try {
            // For example, take three questions where the second reuses a stored identifier. The
            // first row is inserted, the second throws, and the catch ends the transaction without
            // success. The table is left exactly as before, and onFailure runs once.
            for (Question question : questions) {
                // Each identifier is logged before it is bound, so the last one logged before a
                // failure belongs to the question that failed.
                Log.e("sss",String.valueOf(question.getIdentifier()));
                // 清除上一条题目的绑定，未绑定的选项写入null
                statement.clearBindings();
                // The caller's identifier is written explicitly, so autoincrement does not choose
                // it. Reusing an existing identifier raises a constraint SQLException, which rolls
                // back the whole batch.
                statement.bindLong(1, question.getIdentifier());
                // id is stored separately from identifier, and the schema does not require it to
                // be unique.
                statement.bindLong(2,question.getId());
                // bindString does not accept null. subject, answer, analysis, type and
                // content_type must be non-null for every question.
                statement.bindString(3,question.getSubject());
                statement.bindString(4,question.getAnswer());
                statement.bindString(5,question.getAnalysis());
                statement.bindString(6,question.getType());
                statement.bindString(7,question.getContent_type());
                // A null or empty option is left unbound, so it is stored as NULL. An empty string
                // is therefore never written to a through h.
                if(question.getA()!= null && !question.getA().equals("")) {
                    statement.bindString(8, question.getA());
                }
                if(question.getB()!= null && !question.getB().equals("")) {
                    statement.bindString(9, question.getB());
                }
                if(question.getC()!= null && !question.getC().equals("")) {
                    statement.bindString(10, question.getC());
                }
                if(question.getD()!= null && !question.getD().equals("")) {
                    statement.bindString(11, question.getD());
                }
                if(question.getE()!= null && !question.getE().equals("")) {
                    statement.bindString(12, question.getE());
                }
                if(question.getF()!= null&&!question.getF().equals("")) {
                    statement.bindString(13, question.getF());
                }
                if(question.getG()!= null&&!question.getG().equals("")) {
                    statement.bindString(14, question.getG());
                }
                if(question.getH()!= null&&!question.getH().equals("")) {
                    statement.bindString(15, question.getH());
                }
                // update_date and frequency are stored as integers and accuracy as a
                // floating-point value, matching the column types.
                statement.bindLong(16,question.getUpdate_date());
                statement.bindLong(17,question.getFrequency());
                statement.bindDouble(18,question.getAccuracy());
                // Every inserted question starts with ised 0, so it is not counted by
                // countIsedQuestions.
                statement.bindLong(19,0);
                statement.executeInsert();
            }
            // setTransactionSuccessful must come before endTransaction for the rows to be
            // committed. The callback runs only after the statement and database are released, so
            // it can start another call on this helper.
            db.setTransactionSuccessful();
            db.endTransaction();
            statement.close();
            if (referenceCount.decrementAndGet() == 0) {
                db.close();
            }
            completion.onSuccess();
        } catch (SQLException e) {
            e.printStackTrace();
            // Without setTransactionSuccessful, endTransaction rolls back every row inserted so
            // far in this call.
            db.endTransaction();
            statement.close();
            if (referenceCount.decrementAndGet() == 0) {
                db.close();
            }
            // The same fixed message is reported for every SQL failure; the exception itself only
            // goes to the stack trace.
            completion.onFailure("数据库错误");
        }

    }

    /**
     * Applies the same binding rules as insertQuestions to one question. It uses its own
     * transaction, so a failed insert leaves nothing behind and reports onFailure.
     */
    public synchronized void insertQuestion (Question question,CompletionCallback completion) {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        statement = db.compileStatement("insert into " + tableName
                + "(identifier,id,subject,answer,analysis,type,content_type,a,b,c,d,e,f,g,h,update_date,frequency,accuracy,ised) values(?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?,?)");
        // A new statement is compiled for every call, so no bindings carry over. Unbound options
        // stay NULL without a clearBindings call.
        db.beginTransaction();
        try {
            statement.bindLong(1, question.getIdentifier());
            statement.bindLong(2,question.getId());
            statement.bindString(3,question.getSubject());
            statement.bindString(4,question.getAnswer());
            statement.bindString(5,question.getAnalysis());
            statement.bindString(6,question.getType());
            statement.bindString(7,question.getContent_type());
            if(question.getA()!= null&&!question.getA().equals("")) {
                statement.bindString(8, question.getA());
            }
            if(question.getB()!= null&&!question.getB().equals("")) {
                statement.bindString(9, question.getB());
            }
            if(question.getC()!= null&&!question.getC().equals("")) {
                statement.bindString(10, question.getC());
            }
            if(question.getD()!= null&&!question.getD().equals("")) {
                statement.bindString(11, question.getD());
            }
            if(question.getE()!= null&&!question.getE().equals("")) {
                statement.bindString(12, question.getE());
            }
            if(question.getF()!= null&&!question.getF().equals("")) {
                statement.bindString(13, question.getF());
            }
            if(question.getG()!= null&&!question.getG().equals("")) {
                statement.bindString(14, question.getG());
            }
            if(question.getH()!= null&&!question.getH().equals("")) {
                statement.bindString(15, question.getH());
            }
            statement.bindLong(16,question.getUpdate_date());
            statement.bindLong(17,question.getFrequency());
            statement.bindDouble(18,question.getAccuracy());
            statement.bindLong(19,0);
            // A stored identifier makes this throw a constraint SQLException, so an existing row
            // is never replaced here; updateQuestion changes existing rows.
            statement.executeInsert();
            db.setTransactionSuccessful();
            db.endTransaction();
            statement.close();
            if (referenceCount.decrementAndGet() == 0) {
                db.close();
            }
            completion.onSuccess();
        } catch (SQLException e) {
            e.printStackTrace();
            db.endTransaction();
            statement.close();
            if (referenceCount.decrementAndGet() == 0) {
                db.close();
            }
            completion.onFailure("数据库错误");
        }
    }

    /**
     * 删
     */
    public synchronized void deleteQuestion(String identifier, CompletionCallback completion) {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        // The identifier is bound as text. The integer column's affinity converts it for the
        // comparison, so "12" matches the row with identifier 12.
        String[] args = {identifier};
        // Removes the row with this identifier. onSuccess is called even when nothing matched.
        db.delete(tableName, "identifier=?", args);
        // The count is released before the callback, as in the other methods, so this call holds
        // no open reference while the callback runs.
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
        completion.onSuccess();
    }

    /**
     * 改
     */
    public synchronized void updateQuestion(Question question,CompletionCallback completion) {
        // Updates the row matching question.getIdentifier(). ised is not in the values, so a
        // question already marked keeps its mark.
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        //更新不能改变identifier
        contentValues.put("id",question.getId());
        // subject, answer, analysis, type and content_type are always written, so null values here
        // clear those columns, unlike the options.
        contentValues.put("subject",question.getSubject());
        contentValues.put("answer",question.getAnswer());
        contentValues.put("analysis",question.getAnalysis());
        contentValues.put("type",question.getType());
        contentValues.put("content_type",question.getContent_type());
        // A null or empty option is left out of the update, so the value already stored in that
        // column is kept rather than cleared.
        if(question.getA()!= null&&!question.getA().equals("")) {
            contentValues.put("a", question.getA());
        }
        if(question.getB()!= null&&!question.getB().equals("")) {
            contentValues.put("b", question.getB());
        }
        if(question.getC()!= null&&!question.getC().equals("")) {
            contentValues.put("c", question.getC());
        }
        if(question.getD()!= null&&!question.getD().equals("")) {
            contentValues.put("d", question.getD());
        }
        if(question.getE()!= null&&!question.getE().equals("")) {
            contentValues.put("e", question.getE());
        }
        if(question.getF()!= null&&!question.getF().equals("")) {
            contentValues.put("f", question.getF());
        }
        if(question.getG()!= null&&!question.getG().equals("")) {
            contentValues.put("g", question.getG());
        }
        if(question.getH()!= null&&!question.getH().equals("")) {
            contentValues.put("h", question.getH());
        }
        // update_date, frequency and accuracy are overwritten every time with whatever the
        // question holds.
        contentValues.put("update_date",question.getUpdate_date());
        contentValues.put("frequency",question.getFrequency());
        contentValues.put("accuracy",question.getAccuracy());
        // The identifier selects the row and is passed as text, matched the same way as in
        // deleteQuestion.
        String[] args = {String.valueOf(question.getIdentifier())};
        // The number of rows updated is not checked. onSuccess runs even if no row has this
        // identifier.
        db.update(tableName,contentValues,"identifier=?",args);
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
        completion.onSuccess();
    }

    /**
     * 只更新ised
     */
    public synchronized void markQuestionAsIsed(String identifier) {
        // The string "1" is stored as the integer 1 because the column is declared integer. This
        // makes the "ised = 1" count in countIsedQuestions match it.
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        //更新不能改变identifier
        contentValues.put("ised","1");
        String[] args = {identifier};
        // Only ised changes, so the question text and statistics stay as they were. Marking the
        // same identifier twice writes 1 again without raising the count. No callback is taken, so
        // the caller is not told whether a row matched.
        db.update(tableName,contentValues,"identifier=?",args);
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
    }

    /**
     * 总共答过了多少道题
     */
    public synchronized long countIsedQuestions(CountCallback countCallback) {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();

        // Counts only rows marked by markQuestionAsIsed. The query returns 0 when no row is marked
        // or the table is empty.
        statement = db.compileStatement("select count(*) from " + tableName+" where ised = 1");
        // simpleQueryForLong reads the single count(*) value. For example, after 10 inserts with 3
        // distinct identifiers marked, it returns 3.
        long count = statement.simpleQueryForLong();
        statement.close();
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
        // The same count is both passed to the callback and returned. The callback runs on the
        // calling thread before this method returns.
        countCallback.onCount(count);
        return count;

    }

    /**
     * 查
     */
    public synchronized Question queryQuestion(long identifier) {
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        // ised is not selected, so a returned Question never carries the ised state.
        Cursor cursor = db.rawQuery(
                "select identifier,id,subject,answer,analysis,type,content_type,a,b,c,d,e,f,g,h,update_date,frequency,accuracy from " + tableName
                        + " where identifier=?", new String[]{String.valueOf(identifier)});
        // identifier is the primary key, so at most one row matches. If none matches, an empty
        // Question is returned rather than null.
        Question question = new Question();
        // The loop runs at most once. On a miss none of the setters run, so every field keeps its
        // constructor default.
        while (cursor.moveToNext()) {
            question.setIdentifier(cursor.getLong(0));
            question.setId(cursor.getLong(1));
            question.setSubject(cursor.getString(2));
            question.setAnswer(cursor.getString(3));
            question.setAnalysis(cursor.getString(4));
            question.setType(cursor.getString(5));
            question.setContent_type(cursor.getString(6));
            // NULL options are skipped, so the Question keeps whatever default its setters would
            // otherwise have replaced.
            if(cursor.getString(7)!=null) {
                question.setA(cursor.getString(7));
            }
            if(cursor.getString(8)!=null) {
                question.setB(cursor.getString(8));
            }
            if(cursor.getString(9)!=null) {
                question.setC(cursor.getString(9));
            }
            if(cursor.getString(10)!=null) {
                question.setD(cursor.getString(10));
            }
            if(cursor.getString(11)!=null) {
                question.setE(cursor.getString(11));
            }
            if(cursor.getString(12)!=null) {
                question.setF(cursor.getString(12));
            }
            if(cursor.getString(13)!=null) {
                question.setG(cursor.getString(13));
            }
            if(cursor.getString(14)!=null) {
                question.setH(cursor.getString(14));
            }
            // accuracy was written with bindDouble but is read with getFloat, so it comes back
            // with float precision.
            question.setUpdate_date(cursor.getLong(15));
            question.setFrequency(cursor.getInt(16));
            question.setAccuracy(cursor.getFloat(17));
        }
        // The cursor is closed before the reference is released, so it is done reading before the
        // database can be closed.
        cursor.close();
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
        return question;
    }

    /**
     * 查询所有且按类别归类排列
     */
    public synchronized List<Question> queryQuestionsByType(QuestionMapCallback callback) {
        // Reads every row in one query, so the whole bank is built into Question objects in memory
        // at once.
        referenceCount.incrementAndGet();
        SQLiteDatabase db = getWritableDatabase();
        // Ordering by identifier keeps each per-type list in identifier order.
        Cursor cursor = db.rawQuery("select identifier,id,subject,answer,analysis,type,content_type,a,b,c,d,e,f,g,h,update_date,frequency,accuracy from " + tableName+" order by identifier", null);
        // Questions are collected into one list per type string and put into the map only after
        // all rows are read.
        HashMap<Integer,List<Question>> questionMap = new HashMap<>();
        List<Question> singleQuestions = new ArrayList<Question>();
        List<Question> multipleQuestions = new ArrayList<Question>();
        List<Question> judgmentQuestions = new ArrayList<Question>();
        List<Question> reciteQuestions = new ArrayList<Question>();
        List<Question> answerQuestions = new ArrayList<Question>();
        // For example, rows of types "1", "3", "3" and "7" give a map where key 1 holds one
        // question and key 3 holds two. The "7" row is dropped, and the returned list holds the
        // single type "1" question.
        while (cursor.moveToNext()) {
            Question question = new Question();
            question.setIdentifier(cursor.getLong(0));
            question.setId(cursor.getLong(1));
            question.setSubject(cursor.getString(2));
            question.setAnswer(cursor.getString(3));
            question.setAnalysis(cursor.getString(4));
            question.setType(cursor.getString(5));
            question.setContent_type(cursor.getString(6));
            if(cursor.getString(7)!=null) {
                question.setA(cursor.getString(7));
            }
            if(cursor.getString(8)!=null) {
                question.setB(cursor.getString(8));
            }
            if(cursor.getString(9)!=null) {
                question.setC(cursor.getString(9));
            }
            if(cursor.getString(10)!=null) {
                question.setD(cursor.getString(10));
            }
            if(cursor.getString(11)!=null) {
                question.setE(cursor.getString(11));
            }
            if(cursor.getString(12)!=null) {
                question.setF(cursor.getString(12));
            }
            if(cursor.getString(13)!=null) {
                question.setG(cursor.getString(13));
            }
            if(cursor.getString(14)!=null) {
                question.setH(cursor.getString(14));
            }
            question.setUpdate_date(cursor.getLong(15));
            question.setFrequency(cursor.getInt(16));
            question.setAccuracy(cursor.getFloat(17));
            // Each row goes into the list for its type string "1" to "5". Rows with any other type
            // are read but left out of every list.
            switch (cursor.getString(5)) {
                case "1":
                    singleQuestions.add(question);
                    break;
                case "2":
                    multipleQuestions.add(question);
                    break;
                case "3":
                    judgmentQuestions.add(question);
                    break;
                case "4":
                    reciteQuestions.add(question);
                    break;
                case "5":
                    answerQuestions.add(question);
                    break;
            }
        }
        // Only non-empty lists go into the map, keyed by the same number as the type string. For
        // example, type "3" is stored under key 3.
        if (singleQuestions.size()>0) {
            questionMap.put(1, singleQuestions);
        }
        if (multipleQuestions.size()>0) {
            questionMap.put(2, multipleQuestions);
        }
        if (judgmentQuestions.size()>0) {
            questionMap.put(3, judgmentQuestions);
        }
        if (reciteQuestions.size()>0) {
            questionMap.put(4, reciteQuestions);
        }
        if (answerQuestions.size()>0) {
            questionMap.put(5, answerQuestions);
        }
        cursor.close();
        if (referenceCount.decrementAndGet() == 0) {
            db.close();
        }
        // The callback runs after the database may already be closed. onNoQuestions is called when
        // no row has type "1" to "5", including when the table is empty.
        if (questionMap.size()>0){
            // Both log lines record the size of the type "1" list, not the map size.
            Log.e("questionMap.size",String.valueOf(singleQuestions.size()));
            // The map holds the same list objects, so the returned list is the very list stored
            // under key 1.
            callback.onQuestionsLoaded(questionMap);
        }else {
            Log.e("questionMapnodata",String.valueOf(singleQuestions.size()));
            callback.onNoQuestions();
        }
        // Only the type "1" list is returned, whatever the callback received. It is empty when
        // there are no type "1" rows.
        return singleQuestions;
    }


}
