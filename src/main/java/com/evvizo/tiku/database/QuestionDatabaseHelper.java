/*
 * Persists Question objects in a local SQLite table and reads them back. Writers bind each
 * question's fields to a twenty-column schema and treat blank or null options a to h as absent.
 * Readers rebuild Question objects column by column. Each callback runs synchronously on the
 * calling thread after that call has released its database share. countIsedQuestions,
 * queryQuestion and queryAllQuestions also return their result directly. The ised column is a
 * per-question flag: inserts store 0, markAsIsed sets 1 and countIsedQuestions counts the rows
 * holding 1.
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
import com.evvizo.tiku.callback.QuestionListCallback;
import com.evvizo.tiku.model.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SQLite store for one question table. The file and the table are both named by the prefix. Every
 * method takes a share of the database through openCounter. It closes the database only when it is
 * the last user. The methods are synchronized, so no call opens the database while another closes
 * it, and none replaces the statement another is using.
 */
public class QuestionDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * drops the table together with every stored question.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by the methods. Each insert or count compiles a new statement into this field and
     * closes it when done.
     */
    private SQLiteStatement statement;

    /**
     * Only the prefix constructor assigns this, so the two general constructors leave it empty for
     * every SQL string built below.
     */
    private String tableName = "";

    // 正在使用数据库的调用计数，归零时关闭数据库
    private AtomicInteger openCounter = new AtomicInteger();

    public QuestionDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public QuestionDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                                  DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * One prefix names both the file and the table: prefix "exam" opens exam.db holding table
     * exam. The prefix is concatenated into SQL unquoted, so it must be a valid SQLite identifier.
     * tableName can be assigned after the delegated constructor because SQLiteOpenHelper calls
     * onCreate only on the first getWritableDatabase.
     */
    public QuestionDatabaseHelper(Context context, String prefix) {
        this(context, prefix + ".db", null, DATABASE_VERSION);
        this.tableName = prefix;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs inside the first getWritableDatabase call that finds no existing database file.
        db.execSQL(buildCreateTableSql(tableName));
    }

    /**
     * identifier is an autoincrement primary key, but every insert binds it explicitly. The
     * caller's value is therefore stored as is, and a repeated identifier fails the primary key
     * constraint. Option columns a to h may be NULL. ised is the read flag that markAsIsed and
     * countIsedQuestions use.
     */
    private String buildCreateTableSql(String tablename) {
        return "create table " + tablename + "(identifier integer primary key autoincrement," +
                "id integer,subject varchar,answer varchar,analysis varchar,type varchar,content_type varchar,"
                + "a varchar,b varchar,c varchar,d varchar,e varchar,f varchar,g varchar,h varchar," +
                "update_date integer,frequency integer,accuracy float,ised integer,parentabb varchar)";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Table dropped.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        // Recreating the table gives an empty table with the current schema, so nothing stored
        // before the upgrade survives.
        onCreate(db);
    }


    /**
     * Writes the whole list in one transaction. Either every row commits and onComplete runs, or
     * an SQLException from any row leaves the transaction unmarked, so all rows roll back and
     * onError runs. An empty list commits nothing and still calls onComplete. subject, answer,
     * analysis, type, content_type and parentAbb must be non-null, because bindString rejects
     * null.
     */
    public synchronized void insertQuestions(final List<Question> questions, final CompletionCallback callback) {
        openCounter.incrementAndGet();

        SQLiteDatabase database = this.getWritableDatabase();
        // Compiled once and reused for every row. Parameters bind by position, 1 to 20, in the
        // order of this column list.
        statement = database.compileStatement("insert into " + tableName
                + "(identifier,id,subject,answer,analysis,type,content_type,"
                + "a,b,c,d,e,f,g,h,update_date,frequency,accuracy,ised,parentabb) "
                + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        database.beginTransaction();
        try {
            for (Question question:questions) {
                Log.e("sss",String.valueOf(question.getIdentifier()));
                // 清除上一条记录的绑定，未设置的选项保持为空
                statement.clearBindings();
                statement.bindLong(1, question.getIdentifier());
                statement.bindLong(2, question.getId());
                statement.bindString(3, question.getSubject());
                statement.bindString(4, question.getAnswer());
                statement.bindString(5, question.getAnalysis());
                statement.bindString(6, question.getType());
                statement.bindString(7, question.getContent_type());
                // Blank or null options are left unbound and stored as NULL. For example, a
                // two-option question following a four-option one gets NULL in c and d, not the
                // earlier row's values.
                if (question.getA() != null && !question.getA().equals("")) {
                    statement.bindString(8, question.getA());
                }
                if (question.getB() != null && !question.getB().equals("")) {
                    statement.bindString(9, question.getB());
                }
                if (question.getC() != null && !question.getC().equals("")) {
                    statement.bindString(10, question.getC());
                }
                if (question.getD() != null && !question.getD().equals("")) {
                    statement.bindString(11, question.getD());
                }
                if (question.getE() != null && !question.getE().equals("")) {
                    statement.bindString(12, question.getE());
                }
                if (question.getF() != null && !question.getF().equals("")) {
                    statement.bindString(13, question.getF());
                }
                if (question.getG() != null && !question.getG().equals("")) {
                    statement.bindString(14, question.getG());
                }
                if (question.getH() != null && !question.getH().equals("")) {
                    statement.bindString(15, question.getH());
                }
                statement.bindLong(16, question.getUpdate_date());
                statement.bindLong(17, question.getFrequency());
                statement.bindDouble(18,question.getAccuracy());
                // Every new row starts with ised 0, whatever the Question object holds.
                statement.bindLong(19, 0);
                statement.bindString(20,question.getParentAbb());
                statement.executeInsert();
            }
            // endTransaction commits only because it comes after setTransactionSuccessful;
            // reversing the order would roll back the batch.
            database.setTransactionSuccessful();
            database.endTransaction();
            statement.close();

            if (openCounter.decrementAndGet() == 0) {
                database.close();
            }
            // The database may already be closed here, so a callback that reads again reopens it
            // through getWritableDatabase.
            callback.onComplete();

        } catch (SQLException e) {
            e.printStackTrace();
            // No setTransactionSuccessful was reached, so this endTransaction rolls back every row
            // of the batch inserted so far.
            database.endTransaction();
            statement.close();
            if (openCounter.decrementAndGet() == 0) {
                database.close();
            }
            callback.onError("数据库错误");
        }
    }

    /**
     * Inserts one question, taking parentabb from the argument instead of from the Question. An
     * SQLException, such as a repeated identifier, is only printed. The row rolls back and the
     * caller gets no signal. The finally block ends the transaction, closes the statement and
     * releases the share on both the success path and the SQLException path.
     */
    public synchronized void insertQuestion(Question question,String parentAbb) {
        openCounter.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        statement = database.compileStatement("insert into " + tableName
                + "(identifier,id,subject,answer,analysis,type,content_type,"
                + "a,b,c,d,e,f,g,h,update_date,frequency,accuracy,ised,parentabb) "
                + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        database.beginTransaction();
        try {
            statement.bindLong(1, question.getIdentifier());
            statement.bindLong(2, question.getId());
            statement.bindString(3, question.getSubject());
            statement.bindString(4, question.getAnswer());
            statement.bindString(5, question.getAnalysis());
            statement.bindString(6, question.getType());
            statement.bindString(7, question.getContent_type());
            // The statement was just compiled, so an option skipped here stays unbound and is
            // stored as NULL without any clearBindings call.
            if (question.getA() != null && !question.getA().equals("")) {
                statement.bindString(8, question.getA());
            }
            if (question.getB() != null && !question.getB().equals("")) {
                statement.bindString(9, question.getB());
            }
            if (question.getC() != null && !question.getC().equals("")) {
                statement.bindString(10, question.getC());
            }
            if (question.getD() != null && !question.getD().equals("")) {
                statement.bindString(11, question.getD());
            }
            if (question.getE() != null && !question.getE().equals("")) {
                statement.bindString(12, question.getE());
            }
            if (question.getF() != null && !question.getF().equals("")) {
                statement.bindString(13, question.getF());
            }
            if (question.getG() != null && !question.getG().equals("")) {
                statement.bindString(14, question.getG());
            }
            if (question.getH() != null && !question.getH().equals("")) {
                statement.bindString(15, question.getH());
            }
            statement.bindLong(16, question.getUpdate_date());
            statement.bindLong(17, question.getFrequency());
            statement.bindDouble(18,question.getAccuracy());
            statement.bindLong(19, 0);
            statement.bindString(20,parentAbb);
            statement.executeInsert();

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            statement.close();
            if (openCounter.decrementAndGet() == 0) {
                database.close();
            }
        }
    }

    /**
     * Deletes the row with the given identifier, then calls onComplete, even when no row matched.
     * The text argument is compared against the integer column, whose affinity converts it, so
     * "42" matches identifier 42.
     */
    public synchronized void deleteQuestionWithCallback(String identifier, CompletionCallback callback) {
        openCounter.incrementAndGet();
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = {identifier};
        db.delete(tableName, "identifier=?", args);
        if (openCounter.decrementAndGet() == 0) {
            db.close();
        }
        callback.onComplete();

    }
    /**
     * Same delete as deleteQuestionWithCallback, but it reports no outcome to the caller.
     */
    public synchronized void deleteQuestion(String identifier) {
        openCounter.incrementAndGet();
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = {identifier};
        db.delete(tableName, "identifier=?", args);
        if (openCounter.decrementAndGet() == 0) {
            db.close();
        }

    }
    /**
     * Rewrites the row whose identifier equals question.getIdentifier(). Blank or null options are
     * left out of the ContentValues, so the stored option keeps its old value; for example,
     * emptying option e leaves the previous e in place. ised and parentabb are not touched.
     * onComplete runs even when no row matches.
     */
    public synchronized void updateQuestion(Question question , CompletionCallback callback){
        openCounter.incrementAndGet();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id",question.getId());
        cv.put("subject",question.getSubject());
        cv.put("answer",question.getAnswer());
        cv.put("analysis", question.getAnalysis());
        cv.put("type", question.getType());
        cv.put("content_type", question.getContent_type());
        if (question.getA() != null && !question.getA().equals("")) {
            cv.put("a", question.getA());
        }
        if (question.getB() != null && !question.getB().equals("")) {
            cv.put("b", question.getB());
        }
        if (question.getC() != null && !question.getC().equals("")) {
            cv.put("c", question.getC());
        }
        if (question.getD() != null && !question.getD().equals("")) {
            cv.put("d", question.getD());
        }
        if (question.getE() != null && !question.getE().equals("")) {
            cv.put("e", question.getE());
        }
        if (question.getF() != null && !question.getF().equals("")) {
            cv.put("f", question.getF());
        }
        if (question.getG() != null && !question.getG().equals("")) {
            cv.put("g", question.getG());
        }
        if (question.getH() != null && !question.getH().equals("")) {
            cv.put("h", question.getH());
        }
        cv.put("update_date", question.getUpdate_date());
        cv.put("frequency",question.getFrequency());
        cv.put("accuracy",question.getAccuracy());
        String[] args = {question.getIdentifier()+""};
        db.update(tableName,cv,"identifier=?",args);
        if(openCounter.decrementAndGet() == 0){
            db.close();
        }
        callback.onComplete();
    }

    /**
     * Sets ised to 1 for one row. The text value "1" is stored as integer 1 because of the
     * column's integer affinity, which is what countIsedQuestions matches with ised = 1.
     */
    public synchronized void markAsIsed(String identifier) {
        openCounter.incrementAndGet();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ised", "1");
        String[] args = {identifier};
        db.update(tableName, contentValues, "identifier=?", args);
        if (openCounter.decrementAndGet() == 0) {
            db.close();
        }

    }

    /**
     * Counts the rows marked by markAsIsed. The number reaches onCount before the method returns
     * it. An empty table gives 0.
     */
    public synchronized long countIsedQuestions(CountCallback callback) {
        openCounter.incrementAndGet();
        SQLiteDatabase database = this.getWritableDatabase();
        statement = database.compileStatement("select count(*) from " + tableName + " where ised = 1");
        long count = statement.simpleQueryForLong();
        statement.close();
        if (openCounter.decrementAndGet() == 0) {
            database.close();
        }
        callback.onCount(count);
        return count;
    }
    /**
     * Always returns a Question. When no row matches, it is a new, unfilled Question holding its
     * default field values, so a miss looks like a real object. identifier is the primary key, so
     * the loop body runs at most once. ised and parentabb are not selected, so those fields keep
     * their defaults.
     */
    public synchronized Question queryQuestion(long identifier){
        openCounter.incrementAndGet();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select identifier,id,subject,answer,analysis,type,content_type,a,b,c,d,e,f,g,h,update_date,frequency,accuracy from "
                + tableName + " where identifier=?", new String[]{String.valueOf(identifier)});
        Question question = new Question();
        while (cursor.moveToNext()) {
            question.setIdentifier(cursor.getLong(0));
            question.setId(cursor.getLong(1));
            question.setSubject(cursor.getString(2));
            question.setAnswer(cursor.getString(3));
            question.setAnalysis(cursor.getString(4));
            question.setType(cursor.getString(5));
            question.setContent_type(cursor.getString(6));
            // A NULL option column, left by a skipped option at insert, means the setter is not
            // called, so the Question keeps its default for that option.
            if (cursor.getString(7) != null) {
                question.setA(cursor.getString(7));
            }
            if (cursor.getString(8) != null) {
                question.setB(cursor.getString(8));
            }
            if (cursor.getString(9) != null) {
                question.setC(cursor.getString(9));
            }
            if (cursor.getString(10) != null) {
                question.setD(cursor.getString(10));
            }
            if (cursor.getString(11) != null) {
                question.setE(cursor.getString(11));
            }
            if (cursor.getString(12) != null) {
                question.setF(cursor.getString(12));
            }
            if (cursor.getString(13) != null) {
                question.setG(cursor.getString(13));
            }
            if (cursor.getString(14) != null) {
                question.setH(cursor.getString(14));
            }
            question.setUpdate_date(cursor.getLong(15));
            question.setFrequency(cursor.getInt(16));
            // accuracy is read back with getFloat, so a value bound with bindDouble at insert
            // returns at float precision.
            question.setAccuracy(cursor.getFloat(17));
        }
        cursor.close();
        if(openCounter.decrementAndGet() == 0){
            db.close();
        }
        return question;
    }

    /**
     * Loads every row in ascending identifier order, including parentabb but not ised. It closes
     * the cursor and releases its share before calling exactly one callback: onLoaded for a
     * non-empty list or onEmpty for an empty table. It then returns that same list, which is new
     * on each call and empty rather than null when there are no rows.
     */
    public synchronized List<Question> queryAllQuestions(QuestionListCallback callback) {
        openCounter.incrementAndGet();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("select identifier,id,subject,answer,analysis,type,content_type,a,b,c,d,e,f,g,h,update_date,frequency,accuracy,parentabb from "
                + tableName + " order by identifier", null);
        List<Question> questions = new ArrayList<>();
            while (cursor.moveToNext()) {
                Question question = new Question();
                question.setIdentifier(cursor.getLong(0));
                question.setId(cursor.getLong(1));
                question.setSubject(cursor.getString(2));
                question.setAnswer(cursor.getString(3));
                question.setAnalysis(cursor.getString(4));
                question.setType(cursor.getString(5));
                question.setContent_type(cursor.getString(6));
                if (cursor.getString(7) != null) {
                    question.setA(cursor.getString(7));
                }
                if (cursor.getString(8) != null) {
                    question.setB(cursor.getString(8));
                }
                if (cursor.getString(9) != null) {
                    question.setC(cursor.getString(9));
                }
                if (cursor.getString(10) != null) {
                    question.setD(cursor.getString(10));
                }
                if (cursor.getString(11) != null) {
                    question.setE(cursor.getString(11));
                }
                if (cursor.getString(12) != null) {
                    question.setF(cursor.getString(12));
                }
                if (cursor.getString(13) != null) {
                    question.setG(cursor.getString(13));
                }
                if (cursor.getString(14) != null) {
                    question.setH(cursor.getString(14));
                }
                question.setUpdate_date(cursor.getLong(15));
                question.setFrequency(cursor.getInt(16));
                question.setAccuracy(cursor.getFloat(17));
                question.setParentAbb(cursor.getString(18));
                questions.add(question);
            }
            cursor.close();

        if (openCounter.decrementAndGet() == 0) {
            db.close();
        }
        if(questions.size()>0) {
            Log.e("questionMap.size", String.valueOf(questions.size()));
            callback.onLoaded(questions);
        }else {
            Log.e("questionMapnodata",String.valueOf(questions.size()));
            callback.onEmpty();
        }
        return questions;

    }


}
