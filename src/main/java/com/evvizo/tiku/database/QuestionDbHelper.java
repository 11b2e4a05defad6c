/*
 * Stores quiz questions for one user in SQLite and returns them as Question objects. onCreate
 * builds the table from createTableSql the first time the file is opened, and onUpgrade drops and
 * rebuilds it. Writes go through a freshly compiled insert statement or through ContentValues.
 * Reads map each cursor row back onto a Question by column position. Each public method opens the
 * database itself, so callers need no setup call, and write results go to a CompletionCallback on
 * the calling thread while the helper's lock is still held.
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
import com.evvizo.tiku.model.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps one database file and one table per user id. For example, user id "42" gives file
 * "42_next.db" and table "42_next". Each public operation opens the database and closes it when no
 * other counted operation is running. The operations are synchronized, so none opens the database
 * while another closes it, and none replaces the statement another is using.
 */
public class QuestionDbHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; raising it makes the next open call onUpgrade, which drops the
     * table and every row in it before recreating it.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared by both insert methods: each compiles a fresh statement into this field and closes it
     * in its finally block, so it is valid only for the duration of one insert call.
     */
    private SQLiteStatement insertStatement;
    /**
     * Set only by the userId constructor; every SQL string in this class is built from it, and the
     * other two constructors leave it unset.
     */
    private String tableName = "";
    // Number of operations in progress; the database is closed when the last one finishes
    private AtomicInteger activeCount = new AtomicInteger();

    public QuestionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public QuestionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                    DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * The id is concatenated unquoted into every SQL statement, so it must form a valid SQL table
     * name once "_next" is appended.
     */
    public QuestionDbHelper(Context context, String userId) {
        this(context, userId + "_next.db", null, DATABASE_VERSION);
        this.tableName = userId + "_next";
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
        Log.e("dddd", "dddd");
        // SQLiteOpenHelper calls this only when the file has no schema yet, which happens on the
        // first getWritableDatabase call from one of the public methods.
        db.execSQL(createTableSql(this.tableName));
	}

    private String createTableSql(String tableName) {
        // identifier is the autoincrement key used by update, delete and ordering; id is the
        // question's own id that the two lookups search. Neither insert names parentId, so it
        // stays NULL in rows this class writes.
        return "create table " + tableName +
                        "(identifier integer primary key autoincrement," +
                        "id integer," + "subject varchar," +
                        "answer varchar,analysis varchar," +
                        "type varchar," + "content_type varchar," +
                        "a varchar," + "b varchar,c varchar," +
                        "d varchar," + "e varchar,f varchar," +
                        "g varchar," + "h varchar," +
                        "update_date integer,frequency integer," +
                        "accuracy float,parentId integer)";
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change loses every stored row; onCreate then rebuilds the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + this.tableName);  
        onCreate(db); 
	}

    /**
     * Inserts the whole list in one transaction. If an SQLException stops it part way,
     * setTransactionSuccessful is skipped, so endTransaction rolls back, none of the list is
     * stored and the callback gets onError instead of onComplete. An empty list commits an empty
     * transaction.
     */
    public synchronized void insertQuestions(List<Question> questionList, CompletionCallback completionCallback) {
        activeCount.incrementAndGet();
        // Reopens the database if an earlier call closed it, running onCreate on the very first
        // open.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Compiled before beginTransaction. The column list leaves out parentId, so the 18
        // placeholders match bind indexes 1 to 18 below.
        insertStatement = sqLiteDatabase.compileStatement("insert into " + this.tableName + "(identifier,id,subject,answer,analysis,type,content_type,a,b,c,d,e,f,g,h,update_date,frequency,accuracy) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteDatabase.beginTransaction();
        try {
            for (Question question : questionList) {
                Log.e("question_id", String.valueOf(question.getId()));
                // Options left unbound must not keep the previous question's values
                insertStatement.clearBindings();
                // The explicit identifier overrides autoincrement. A duplicate raises a constraint
                // exception, which is an SQLException, so the whole list rolls back.
                insertStatement.bindLong(1, question.getIdentifier());
                insertStatement.bindLong(2, question.getId());
                // bindString rejects null, so these five fields must be non-null. That exception
                // is not an SQLException, so it leaves this method after finally runs, and neither
                // callback method is called.
                insertStatement.bindString(3, question.getSubject());
                insertStatement.bindString(4, question.getAnswer());
                insertStatement.bindString(5, question.getAnalysis());
                insertStatement.bindString(6, question.getType());
                insertStatement.bindString(7, question.getContent_type());
                // A null or empty option stays unbound and is stored as NULL; for example, a
                // question with only A to D filled leaves columns e to h NULL.
                if (question.getA() != null && !question.getA().equals("")) {
                    insertStatement.bindString(8, question.getA());
                }
                if (question.getB() != null && !question.getB().equals("")) {
                    insertStatement.bindString(9, question.getB());
                }
                if (question.getC() != null && !question.getC().equals("")) {
                    insertStatement.bindString(10, question.getC());
                }
                if (question.getD() != null && !question.getD().equals("")) {
                    insertStatement.bindString(11, question.getD());
                }
                if (question.getE() != null && !question.getE().equals("")) {
                    insertStatement.bindString(12, question.getE());
                }
                if (question.getF() != null && !question.getF().equals("")) {
                    insertStatement.bindString(13, question.getF());
                }
                if (question.getG() != null && !question.getG().equals("")) {
                    insertStatement.bindString(14, question.getG());
                }
                if (question.getH() != null && !question.getH().equals("")) {
                    insertStatement.bindString(15, question.getH());
                }
                insertStatement.bindLong(16, question.getUpdate_date());
                insertStatement.bindLong(17, question.getFrequency());
                insertStatement.bindDouble(18, question.getAccuracy());
                insertStatement.executeInsert();
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            // onError runs before the finally block, so the transaction is still open and the
            // database not yet closed while the callback runs.
            completionCallback.onError("数据库错误");
            return;
        } finally {
            // Must come before close. It commits only if setTransactionSuccessful was reached, and
            // otherwise rolls back.
            sqLiteDatabase.endTransaction();
            insertStatement.close();
            if (activeCount.decrementAndGet() == 0) {
                sqLiteDatabase.close();
            }
        }
        // Reached only after a commit, because the catch returns early.
        completionCallback.onComplete();
    }

    /**
     * Same insert as insertQuestions for one question, except that onError receives the
     * exception's text instead of a fixed message.
     */
    public synchronized void insertQuestion(Question question, CompletionCallback completionCallback) {
        activeCount.incrementAndGet();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        insertStatement = sqLiteDatabase.compileStatement("insert into " + this.tableName + "(identifier,id,subject,answer,analysis,type,content_type,a,b,c,d,e,f,g,h,update_date,frequency,accuracy) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteDatabase.beginTransaction();
        try {
            // No clearBindings is needed because the statement was just compiled, so options left
            // unbound start as NULL.
            insertStatement.bindLong(1, question.getIdentifier());
            insertStatement.bindLong(2, question.getId());
            insertStatement.bindString(3, question.getSubject());
            insertStatement.bindString(4, question.getAnswer());
            insertStatement.bindString(5, question.getAnalysis());
            insertStatement.bindString(6, question.getType());
            insertStatement.bindString(7, question.getContent_type());
            if (question.getA() != null && !question.getA().equals("")) {
                insertStatement.bindString(8, question.getA());
            }
            if (question.getB() != null && !question.getB().equals("")) {
                insertStatement.bindString(9, question.getB());
            }
            if (question.getC() != null && !question.getC().equals("")) {
                insertStatement.bindString(10, question.getC());
            }
            if (question.getD() != null && !question.getD().equals("")) {
                insertStatement.bindString(11, question.getD());
            }
            if (question.getE() != null && !question.getE().equals("")) {
                insertStatement.bindString(12, question.getE());
            }
            if (question.getF() != null && !question.getF().equals("")) {
                insertStatement.bindString(13, question.getF());
            }
            if (question.getG() != null && !question.getG().equals("")) {
                insertStatement.bindString(14, question.getG());
            }
            if (question.getH() != null && !question.getH().equals("")) {
                insertStatement.bindString(15, question.getH());
            }
            insertStatement.bindLong(16, question.getUpdate_date());
            insertStatement.bindLong(17, question.getFrequency());
            insertStatement.bindDouble(18, question.getAccuracy());
            insertStatement.executeInsert();
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            // Called before finally ends the transaction and possibly closes the database.
            completionCallback.onError(String.valueOf(e));
            e.printStackTrace();
            return;
        } finally {
            sqLiteDatabase.endTransaction();
            insertStatement.close();
            if (activeCount.decrementAndGet() == 0) {
                sqLiteDatabase.close();
            }
        }
        completionCallback.onComplete();
    }

    /**
     * Deletes the row with a matching identifier. onComplete is called even when no row matched,
     * because the deleted count is not checked.
     */
    public synchronized void deleteByIdentifier(String identifier, CompletionCallback callback) {
        activeCount.incrementAndGet();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        String[] params = new String[]{identifier};
        // The string argument is compared with the integer identifier column; SQLite applies the
        // column's integer affinity, so "5" matches identifier 5.
        sqLiteDatabase.delete(this.tableName, "identifier=?", params);
        if (activeCount.decrementAndGet() == 0) {
            sqLiteDatabase.close();
        }
        callback.onComplete();
    }

    /**
     * Rewrites the row whose identifier equals the question's. If no row matches, nothing changes
     * and onComplete is still called.
     */
    public synchronized void updateQuestion(Question question, CompletionCallback callback) {
        activeCount.incrementAndGet();

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", question.getId());
        contentValues.put("subject", question.getSubject());
        contentValues.put("answer", question.getAnswer());
        contentValues.put("analysis", question.getAnalysis());
        contentValues.put("type", question.getType());
        contentValues.put("content_type", question.getContent_type());
        // Unlike the inserts, a null or empty option is left out of the update, so the stored
        // column keeps its value: a stored a of "x" with question A "" stays "x".
        if (question.getA() != null && !question.getA().equals("")) {
            contentValues.put("a", question.getA());
        }
        if (question.getB() != null && !question.getB().equals("")) {
            contentValues.put("b", question.getB());
        }
        if (question.getC() != null && !question.getC().equals("")) {
            contentValues.put("c", question.getC());
        }
        if (question.getD() != null && !question.getD().equals("")) {
            contentValues.put("d", question.getD());
        }
        if (question.getE() != null && !question.getE().equals("")) {
            contentValues.put("e", question.getE());
        }
        if (question.getF() != null && !question.getF().equals("")) {
            contentValues.put("f", question.getF());
        }
        if (question.getG() != null && !question.getG().equals("")) {
            contentValues.put("g", question.getG());
        }
        if (question.getH() != null && !question.getH().equals("")) {
            contentValues.put("h", question.getH());
        }
        contentValues.put("update_date", Long.valueOf(question.getUpdate_date()));
        contentValues.put("frequency", question.getFrequency());
        contentValues.put("accuracy", question.getAccuracy());
        // identifier serves only as the match key. It is not in contentValues, so an update never
        // changes it.
        String[] params = new String[]{String.valueOf(question.getIdentifier())};
        sqLiteDatabase.update(this.tableName,
                        contentValues,
                        "identifier=?",
                        params);
        if (activeCount.decrementAndGet() == 0) {
            sqLiteDatabase.close();
        }
        callback.onComplete();
    }

    /**
     * Returns every row whose id, read as text, starts with the given digits, ordered by
     * identifier, or an empty list when none match.
     */
    public synchronized List<Question> queryQuestionsByIdPrefix(long questionIdPrefix) {
        activeCount.incrementAndGet();
        List<Question> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(
                        "select identifier,id,subject,answer,analysis,type,content_type,a,b,c,d,e,f,g,h,update_date,frequency,accuracy from " + this.tableName + " where id like ? order by identifier",
                        new String[]{String.valueOf(questionIdPrefix) + "%"});
        while (cursor.moveToNext()) {
            Question question = new Question();
            question.setIdentifier(cursor.getLong(0));
            question.setId(cursor.getLong(1));
            question.setSubject(cursor.getString(2));
            question.setAnswer(cursor.getString(3));
            question.setAnalysis(cursor.getString(4));
            question.setType(cursor.getString(5));
            question.setContent_type(cursor.getString(6));
            // A NULL option column skips its setter, leaving that field as the new Question holds
            // it.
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
            // accuracy was written with bindDouble into a float column and is read back as a
            // float.
            question.setAccuracy(cursor.getFloat(17));

            list.add(question);
        }
        // Closed before the count check, so the cursor is released before the database may close.
        cursor.close();
        if (activeCount.decrementAndGet() == 0) {
            sqLiteDatabase.close();
        }
        return list;
    }

    /**
     * Returns the question with this id, or null when no row matches.
     */
    public synchronized Question findQuestionById(long questionId) {
        activeCount.incrementAndGet();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(
                        "select identifier,id,subject,answer,analysis,type,content_type,a,b,c,d,e,f,g,h,update_date,frequency,accuracy from " + this.tableName + " where id=?",
                        new String[]{String.valueOf(questionId)});
        Question question = null;
        // Each row overwrites question, so if several rows share the id, the method returns the
        // last row the cursor yields.
        while (cursor.moveToNext()) {
            question = new Question();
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
        }
        cursor.close();
        if (activeCount.decrementAndGet() == 0) {
            sqLiteDatabase.close();
        }
        return question;
    }
}
