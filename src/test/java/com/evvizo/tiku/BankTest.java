/*
 * Robolectric tests that drive the bank tab of MainActivity and then AnswerActivity through taps
 * on lists and buttons. Requests and database work finish asynchronously, so the tests poll with
 * TestServer.waitFor until the expected text, count or started activity appears. Flow tests go
 * from openBank through tap and open, following each started intent by hand. Rule tests call the
 * database helpers and TikuApi directly and check the stored rows. Tests that add a server
 * question remove it in finally.
 */
package com.evvizo.tiku;

import static com.evvizo.tiku.TestServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.evvizo.tiku.activity.AnswerActivity;
import com.evvizo.tiku.activity.MainActivity;
import com.evvizo.tiku.callback.CompletionCallback;
import com.evvizo.tiku.callback.CountCallback;
import com.evvizo.tiku.callback.QuestionListCallback;
import com.evvizo.tiku.callback.TotalsCallback;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.database.DirectoryDatabase;
import com.evvizo.tiku.database.DownloadDatabaseHelper;
import com.evvizo.tiku.database.QuestionDatabaseHelper;
import com.evvizo.tiku.database.SubjectDatabaseHelper;
import com.evvizo.tiku.model.ChangeResult;
import com.evvizo.tiku.model.Directory;
import com.evvizo.tiku.model.DirectoryResult;
import com.evvizo.tiku.model.ErrorResult;
import com.evvizo.tiku.model.Question;
import com.evvizo.tiku.model.QuestionResult;
import com.evvizo.tiku.model.Result;
import com.evvizo.tiku.model.SubjResult;
import com.evvizo.tiku.model.TopCollectResult;
import com.evvizo.tiku.request.RequestHelper;
import com.evvizo.tiku.request.TikuApi;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.BitmapLoader;
import com.evvizo.tiku.widget.FragmentTabHost;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The question bank (tab two) as a new user meets it, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class BankTest {

    @Before
    public void setUp() {
        TestServer.get();
        // Reset before every test: a logger left by an earlier test would still record progress,
        // and the questionsByType preset by answer() would carry over into a flow test.
        Constant.isUpdate = -1;
        ActivityLogger.loggers.clear();
        TiKu.questionsByType = null;
    }

    @Test
    public void subjectsSyncAndShowWithProgress() {
        ListView list = (ListView) openBank().findViewById(R.id.directory_list);
        // Four rows: the two synced subjects, then the wrong-answer book and the collection. Row
        // text is the adapter item's string form, and each subject shows completed/total.
        assertEquals(4, list.getCount());
        assertTrue(row(list, 0), row(list, 0).contains("会计基础") && row(list, 0).contains("0/16"));
        assertTrue(row(list, 1), row(list, 1).contains("经济法基础") && row(list, 1).contains("0/3"));
        assertTrue(row(list, 2).contains("错题本") && row(list, 3).contains("我的收藏"));
    }

    @Test
    public void directoriesNestByIdPrefix() {
        MainActivity main = openBank();
        Activity subject = tap(main, (ListView) main.findViewById(R.id.directory_list), 0);
        ListView chapters = (ListView) subject.findViewById(R.id.directory_list);
        // The subject's 16 questions split by chapter as 14 + 2, and chapter one's 14 split again
        // by section as 11 + 3.
        assertEquals(2, chapters.getCount());
        assertTrue(row(chapters, 0), row(chapters, 0).contains("第一章 总论") && row(chapters, 0).contains("0/14"));
        assertTrue(row(chapters, 1).contains("第二章 阅读材料") && row(chapters, 1).contains("0/2"));
        Activity chapter = tap(subject, chapters, 0);
        ListView sections = (ListView) chapter.findViewById(R.id.directory_list);
        assertEquals("第一章 总论", text(chapter, R.id.tv_toolbar));
        assertTrue(row(sections, 0).contains("第一节 会计概念") && row(sections, 0).contains("0/11"));
        assertTrue(row(sections, 1).contains("第二节 会计要素") && row(sections, 1).contains("0/3"));
    }

    @Test
    public void answeringALeafsQuestions() {
        MainActivity main = openBank();
        Activity subject = tap(main, (ListView) main.findViewById(R.id.directory_list), 0);
        Activity chapter = tap(subject, (ListView) subject.findViewById(R.id.directory_list), 0);
        ListView sections = (ListView) chapter.findViewById(R.id.directory_list);
        // performItemClick with a null view; only the position and id reach the listener.
        sections.performItemClick(null, 0, 0);
        Intent answerIntent = waitStarted(chapter);
        // Robolectric does not launch a started activity, so open builds it from the intent.
        Activity answer = open(answerIntent);
        // tv_right shows page/total; the first batch holds three questions.
        waitText(answer, R.id.tv_right, "1/3");
        assertEquals("单项选择题", text(answer, R.id.tv_toolbar));
        pick(answer, 0);
        assertMark(answer, R.drawable.answertrue);
        next(answer, "2/3");
        pick(answer, 0);
        assertMark(answer, R.drawable.answerwrong);
        // The wrong pick on the second question is the only row in the wrong-answer store.
        assertEquals(Arrays.asList(102L), identifiers("zysctk_errorsubj"));
        // the end of the first batch brings the next batch of its type and the other types;
        // the rebuilt list keeps the page
        next(answer, "3/11");
        assertTrue(text(answer, R.id.text_que).contains("会计核算的基本前提不包括"));
        // Pages 4 to 6 are passed without answering; by then the list has moved from single to
        // multiple choice.
        for (int page = 4; page <= 6; page++) {
            next(answer, page + "/11");
        }
        assertEquals("多项选择题", text(answer, R.id.tv_toolbar));
        pick(answer, 0, 1, 2);
        assertMark(answer, R.drawable.answertrue);
        next(answer, "7/11");
        next(answer, "8/11");
        assertEquals("填空题", text(answer, R.id.tv_toolbar));
        // On the fill-in page, show_answer reveals the answer text instead of marking a pick.
        answer.findViewById(R.id.show_answer).performClick();
        assertEquals(View.VISIBLE, answer.findViewById(R.id.answer).getVisibility());
        assertEquals("监督", text(answer, R.id.true_answer));
        answer.findViewById(R.id.next).performClick();
        // Next on this page opens a dialog, and its right view must be clicked before the page
        // turns to 9/11.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.right).performClick();
        waitText(answer, R.id.tv_right, "9/11");
        // Returns the answer activity's end to the chapter with result code 2, after which the
        // section row shows the new progress.
        shadowOf(chapter).receiveResult(answerIntent, 2, null);
        assertTrue(row(sections, 0), row(sections, 0).contains("9/11"));
    }

    @Test
    public void readingQuestionOpensItsSubQuestion() {
        MainActivity main = openBank();
        Activity subject = tap(main, (ListView) main.findViewById(R.id.directory_list), 0);
        ListView chapters = (ListView) subject.findViewById(R.id.directory_list);
        // Chapter row 1 is itself a leaf, so tapping it starts AnswerActivity directly.
        chapters.performItemClick(null, 1, 1);
        Activity answer = open(waitStarted(subject));
        waitText(answer, R.id.tv_right, "1/2");
        assertEquals("阅读题", text(answer, R.id.tv_toolbar));
        // For a reading question, the read list holds its two sub-questions instead of options.
        ListView subQuestions = (ListView) answer.findViewById(R.id.read);
        assertEquals(2, subQuestions.getCount());
        subQuestions.getChildAt(0).performClick();
        Activity next = open(waitStarted(answer));
        // The sub-question page shows the reading material first and the sub-question's own text
        // last.
        assertTrue(text(next, R.id.text_que).startsWith("阅读材料：乙公司"));
        assertTrue(text(next, R.id.text_que).endsWith("1. 该笔收入应计入的期间是（ ）。"));
        pick(next, 1);
        assertMark(next, R.drawable.answerwrong);
        // The wrong pick stores the sub-question 1311, not the reading question.
        assertEquals(Arrays.asList(1311L), identifiers("zysctk_errorsubj"));

        // the section's question file goes, as a sync removes it, and its sub-questions stay: the
        // second download's sub-questions fail as duplicates, which is shown, and the section opens
        answer.finish();
        RuntimeEnvironment.getApplication().deleteDatabase(ActivityLogger.getDatabaseName("kj02"));
        chapters.performItemClick(null, 1, 1);
        answer = open(waitStarted(subject));
        assertEquals("数据库错误", ShadowToast.getTextOfLatestToast());
        waitText(answer, R.id.tv_right, "1/2");
    }

    @Test
    public void aLaterBatchOfTheSameTypeStaysInItsTypesBlock() {
        MainActivity main = openBank();
        Activity subject = tap(main, (ListView) main.findViewById(R.id.directory_list), 1);
        Activity answer = tap(subject, (ListView) subject.findViewById(R.id.directory_list), 0);
        // The first chapter of the second subject starts with a batch of two.
        waitText(answer, R.id.tv_right, "1/2");
        // 2/2 brings the multiple-choice question, and the page is kept
        next(answer, "2/3");
        // Added to the server only now, after the multiple-choice block has been fetched.
        TestServer.get().subjects.addQuestion("{identifier:144,id:2104,dir:'jj01',type:'2',subject:'新增的多选题',a:'甲',b:'乙',answer:'ab',frequency:0,accuracy:1}");
        try {
            // 3/3 ends the multiple-choice block; its type's next batch is [144]
            next(answer, "3/4");
            assertTrue(text(answer, R.id.text_que).contains("下列可以成为法律关系主体的有"));
            next(answer, "4/4");
            assertTrue(text(answer, R.id.text_que).contains("新增的多选题"));
            assertEquals("多项选择题", text(answer, R.id.tv_toolbar));
            // Going back from the added question keeps the total at 4, and 144 is kept in the jj01
            // question store.
            answer.findViewById(R.id.last).performClick();
            waitText(answer, R.id.tv_right, "3/4");
            assertEquals(144L, stored("zysctk_jj01", 144));
        } finally {
            // Removed in finally, so a failed assertion does not leave it on the server for later
            // tests.
            TestServer.get().subjects.removeQuestion(144);
        }
    }

    @Test
    public void earlierTypesComeAheadOfTheStoredFirstPage() {
        MainActivity main = openBank();
        Activity subject = tap(main, (ListView) main.findViewById(R.id.directory_list), 0);
        ListView chapters = (ListView) subject.findViewById(R.id.directory_list);
        Activity answer = tap(subject, chapters, 1);
        waitText(answer, R.id.tv_right, "1/2");
        // Finished, so the next tap opens a new answer activity that loads the section again.
        answer.finish();
        TestServer.get().subjects.addQuestion("{identifier:133,id:1203,dir:'kj02',type:'1',subject:'新增的单选题',a:'甲',b:'乙',answer:'a',frequency:0,accuracy:1}");
        try {
            answer = tap(subject, chapters, 1);
            // The added single-choice question comes first, which raises the total from 2 to 3 and
            // moves the reading question to the end.
            waitText(answer, R.id.tv_right, "1/3");
            assertTrue(text(answer, R.id.text_que).contains("新增的单选题"));
            assertEquals("单项选择题", text(answer, R.id.tv_toolbar));
            next(answer, "2/3");
            next(answer, "3/3");
            assertEquals("阅读题", text(answer, R.id.tv_toolbar));
            // Checks that 133 was saved in the kj02 store.
            assertEquals(133L, stored("zysctk_kj02", 133));
        } finally {
            TestServer.get().subjects.removeQuestion(133);
        }
    }

    @Test
    public void collectionAndWrongAnswerBook() {
        MainActivity main = openBank();
        Activity subject = tap(main, (ListView) main.findViewById(R.id.directory_list), 0);
        Activity chapter = tap(subject, (ListView) subject.findViewById(R.id.directory_list), 0);
        ((ListView) chapter.findViewById(R.id.directory_list)).performItemClick(null, 0, 0);
        Activity answer = open(waitStarted(chapter));
        waitText(answer, R.id.tv_right, "1/3");
        // Collects the first question and then answers it wrongly with option 2, so it is both
        // collected and in the wrong-answer book.
        answer.findViewById(R.id.collect).performClick();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        pick(answer, 2);

        ListView entries = (ListView) main.findViewById(R.id.directory_list);
        // Row 3 of the bank list is the collection.
        Activity collection = tap(main, entries, 3);
        final ListView collected = (ListView) collection.findViewById(R.id.directory_list);
        // Polled because the list fills after its request; four rows are three popular server
        // entries plus the one collected.
        waitCount(collected, 4);
        // the server's three most used questions, then the stored one
        assertTrue(row(collected, 0), row(collected, 0).startsWith("【热门收藏】会计的基本职能是"));
        assertEquals("会计的基本职能是（ ）。", row(collected, 3));
        Activity shown = tap(collection, collected, 3);
        assertEquals("答案：A", text(shown, R.id.true_answer));
        assertTrue(text(shown, R.id.text_que).contains("A. 核算和监督"));
        // Long-pressing the stored entry and confirming deletes it, which leaves the three server
        // entries.
        collected.getOnItemLongClickListener().onItemLongClick(collected, null, 3, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, collected.getCount());

        // Row 2 is the wrong-answer book: three frequent wrong questions from the server, then the
        // stored one.
        Activity book = tap(main, entries, 2);
        ListView wrong = (ListView) book.findViewById(R.id.directory_list);
        waitCount(wrong, 4);
        assertTrue(row(wrong, 0), row(wrong, 0).startsWith("【高频错题】下列属于会计基本假设的有"));
        assertEquals("会计的基本职能是（ ）。", row(wrong, 3));
    }

    @Test
    public void subjectCallGroupThroughTikuApi() {
        TestServer.signIn();
        // Calls go straight through the signed-in session. Each await takes one response or error
        // and clears the holder for the next call.
        TikuApi api = AppEnvironment.getInstance().getSession();
        final AtomicReference<Object> got = new AtomicReference<Object>();
        Response.Listener listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                got.set(result);
            }
        };
        RequestHelper.ErrorResultCallback refused = new RequestHelper.ErrorResultCallback() {
            @Override
            public void onError(ErrorResult errorResult) {
                got.set(errorResult);
            }
        };
        api.getSubjectDirectory("get", "d", "kj", "", "", listener, null, refused);
        List<Directory> directories = ((DirectoryResult) await(got)).getResult();
        assertEquals("第一章 总论", directories.get(0).getName());
        assertEquals("2", directories.get(1).getSubdirlen());
        api.getSubjectDirectory("get", "j", "", "", "11", listener, null, refused);
        directories = ((DirectoryResult) await(got)).getResult();
        assertEquals(3, directories.size());
        assertEquals("11", directories.get(1).getSubdirlen());

        api.getQuestions("get", "f", "kj0101", "111", listener, null, refused);
        // The first batch of the kj0101 leaf: questions 101 to 103.
        assertEquals(Arrays.asList(101L, 102L, 103L), identifiers(((QuestionResult) await(got)).getResult()));
        // the last of its batch: the next batch, and the first batch of each type asked for
        api.updateSubjectEmptyTypes("2_3_4_5_6", "11103", "103", "1700000000", "1", listener, null, refused);
        ChangeResult change = ((SubjResult) await(got)).getResult();
        // Status n brings the next batch, 104 and 105, the first type-2 batch, 106 and 107, and a
        // first type-5 entry with two sub-questions.
        assertEquals("n", change.getStatus());
        assertEquals(Arrays.asList(104L, 105L), identifiers(change.getNewsubject()));
        assertEquals(Arrays.asList(106L, 107L), identifiers(change.getNexttype().getType2()));
        assertEquals(2, change.getNexttype().getType5().get(0).getSubjs().size());
        // updateSubjectFirst returns the batches of the earlier types and no new subjects.
        api.updateSubjectFirst("1_2", "11108", "108", "1700000000", "0", listener, null, refused);
        change = ((SubjResult) await(got)).getResult();
        assertEquals(null, change.getNewsubject());
        assertEquals(Arrays.asList(101L, 102L, 103L), identifiers(change.getBeforetype().getType1()));
        assertEquals(Arrays.asList(106L, 107L), identifiers(change.getBeforetype().getType2()));
        api.updateSubject("11101", "101", "1", "0", listener, null, refused);
        change = ((SubjResult) await(got)).getResult();
        // Status u carries the updated question; an identifier the server lacks gives d.
        assertEquals("u", change.getStatus());
        assertEquals("会计的基本职能是（ ）。", change.getUpdate().get(0).getSubject());
        api.updateSubject("1", "424242", "1", "0", listener, null, refused);
        assertEquals("d", ((SubjResult) await(got)).getResult().getStatus());

        api.reportStatistics("11101", listener, null, refused);
        assertEquals("200", ((Result) await(got)).getResultcode());
        api.getTopWrong(listener, null, refused);
        assertEquals(Arrays.asList(106L, 103L, 143L), identifiers(((TopCollectResult) await(got)).getResult()));
        // An unknown token turns even a valid update into an ErrorResult with code 900011. The
        // token is cleared again afterwards so later calls are not refused.
        Constant.TOKENS = "unknown";
        api.updateSubject("11101", "101", "1", "0", listener, null, refused);
        assertEquals("900011", ((ErrorResult) await(got)).getResultCode());
        Constant.TOKENS = "";
    }

    // ---- the rules the jobs rest on

    @Test
    public void syncRemovesUpdatesAndInsertsKeepingProgress() {
        // The directory store, filled before the sync with a stale copy of kj0101 (identifier 3)
        // and a subject the server no longer has (identifier 99).
        DirectoryDatabase database = new DirectoryDatabase(RuntimeEnvironment.getApplication(), "zysctk_directory");
        database.insertDirectories(Arrays.asList(directory(3, "111", "kj0101", "旧名称", "5", "1"),
                directory(99, "9", "old", "已下架科目", "5", "1700000000")), new CompletionCallback() {
        });
        // Progress on kj0101: 4 done of 11.
        database.updateIsedAndNum("kj0101", 4, 11);
        openBank();
        List<Directory> stored = database.loadAll();
        // After the sync in openBank there are seven rows: the stale row took the server's name
        // but kept its ised of 4, and row 99 is gone.
        assertEquals(7, stored.size());
        assertEquals("第一节 会计概念", stored.get(2).getName());
        assertEquals(4, stored.get(2).getIsed());
        for (Directory directory : stored) {
            assertFalse(directory.getName(), directory.getIdentifier() == 99);
        }
    }

    @Test
    public void updateSubjBranchesReplaceStaleAndKeepDeleted() throws InterruptedException {
        // Shared prefix for the stale local copies, with update_date 1; each question closes it
        // with its own identifier and id.
        String json = "{type:'1',subject:'旧的题目',a:'甲',b:'乙',answer:'a',analysis:'',content_type:'text',update_date:1,";
        Question gone = question("{identifier:9001,id:19001,type:'1',subject:'本地才有的题目',a:'甲',b:'乙',answer:'b',analysis:'',content_type:'text',update_date:1800000000}");
        final long[] recorded = new long[2];
        // Questions 101 and 102 are stored stale, and 9001 exists only locally.
        Activity answer = answer(recorded, question(json + "identifier:101,id:11101}"), question(json + "identifier:102,id:11102}"), gone);
        // u: the server's newer copy replaces the stored one
        waitText(answer, R.id.text_que, "会计的基本职能是");
        // a server that takes 1.5 s to answer (it answers one request at a time) still updates
        final Object server = TestServer.get();
        // The latch makes sure the thread holds the server's monitor before next is tapped, so
        // that request waits the full 1.5 s.
        final CountDownLatch held = new CountDownLatch(1);
        new Thread() {
            @Override
            public void run() {
                synchronized (server) {
                    held.countDown();
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }.start();
        held.await();
        answer.findViewById(R.id.next).performClick();
        waitText(answer, R.id.text_que, "会计的主要计量单位是");
        // d: the page is kept and counted
        next(answer, "3/3");
        assertTrue(text(answer, R.id.text_que).contains("本地才有的题目"));
        // Polled because progress reaches the recorder asynchronously; recorded holds the count,
        // then the total.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorded[0] == 3 && recorded[1] == 3;
            }
        });
        // u on the last page, with more of its type: the rebuilt list keeps the server's copy
        answer.finish();
        // Drops the stored questions, so the second answer() stores only 101.
        RuntimeEnvironment.getApplication().deleteDatabase(ActivityLogger.getDatabaseName("kj0101"));
        Activity last = answer(recorded, question(json + "identifier:101,id:11101}"));
        waitText(last, R.id.tv_right, "1/10");
        assertTrue(text(last, R.id.text_que).contains("会计的基本职能是"));
    }

    @Test
    public void multipleChoiceIsRightOnlyForExactlyTheAnswerSet() {
        // The answer is ac; option indices are a=0, b=1, c=2, d=3.
        String json = "{type:'2',subject:'多选',a:'甲',b:'乙',c:'丙',d:'丁',answer:'ac',analysis:'',content_type:'text',update_date:1,";
        Activity answer = answer(new long[2], question(json + "identifier:9101,id:1}"),
                question(json + "identifier:9102,id:2}"), question(json + "identifier:9103,id:3}"));
        waitText(answer, R.id.tv_right, "1/3");
        // Exactly a and c: right.
        pick(answer, 0, 2);
        assertMark(answer, R.drawable.answertrue);
        next(answer, "2/3");
        // a, b and c hold the answer plus one more: wrong.
        pick(answer, 0, 1, 2);
        assertMark(answer, R.drawable.answerwrong);
        next(answer, "3/3");
        // c alone is a subset of the answer: wrong.
        pick(answer, 2);
        assertMark(answer, R.drawable.answerwrong);
        // Only the two wrong ones are stored as wrong answers, in the order they were answered.
        assertEquals(Arrays.asList(9102L, 9103L), identifiers("zysctk_errorsubj"));
    }

    @Test
    public void progressSumsAndBalancedConnectionCounts() {
        DirectoryDatabase database = new DirectoryDatabase(RuntimeEnvironment.getApplication(), "zysctk_directory");
        // A subject kj with two chapters whose subdirlen values are 12 and 20.
        database.insertDirectories(Arrays.asList(directory(1, "1", "kj", "会计基础", "0", "1"), directory(2, "11", "kj01", "一", "12", "1"),
                directory(3, "12", "kj02", "二", "20", "1")), new CompletionCallback() {
        });
        database.updateIsed("2", 3);
        database.updateIsedAndNum("kj02", 5, 5);
        final long[] sums = new long[2];
        database.sumTotalsByPrefix("kj", new TotalsCallback() {
            @Override
            public void onTotals(long complete, long total) {
                sums[0] = complete;
                sums[1] = total;
            }
        });
        // kj01: num 0 counts its subdirlen 12, ised 3; kj02: num 5, ised 5; kj: subdirlen 0
        assertEquals(8, sums[0]);
        assertEquals(17, sums[1]);
        // queryIsedSum returns the sum as well as taking a callback; only the return value is
        // checked here.
        assertEquals(5, database.queryIsedSum("kj02", new CountCallback() {
            @Override
            public void onCount(long count) {
            }
        }));
        // a sync with nothing to change, then one call that must close the connection again
        database.syncDirectories(RuntimeEnvironment.getApplication(), new ArrayList<Directory>(),
                new ArrayList<Directory>(), new ArrayList<Directory>(), new CompletionCallback() {
                });
        // getWritableDatabase hands back the helper's connection, so checking it after loadAll
        // shows that loadAll closed the connection it used.
        SQLiteDatabase connection = database.getWritableDatabase();
        database.loadAll();
        assertFalse(connection.isOpen());

        DownloadDatabaseHelper downloads = new DownloadDatabaseHelper(RuntimeEnvironment.getApplication(), "downloadzysctk_test");
        // The download helper keeps the same rule: after queryDownload, the connection it used is
        // closed.
        downloads.insertDownload("v1", 1L, "v1.mp4", new CompletionCallback() {
        });
        connection = downloads.getWritableDatabase();
        assertEquals("v1.mp4", downloads.queryDownload("v1").getFilename());
        assertFalse(connection.isOpen());
    }

    // ---- helpers

    /**
     * Signs in, opens tab two and accepts the question-bank download it asks for.
     */
    static MainActivity openBank() {
        TestServer.signIn();
        // setup takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity asks for a permission first
        shadowOf(main).clearNextStartedActivities();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("two");
        idle();
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The positive button accepts the download, and idle lets what it started run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return main;
    }

    /**
     * AnswerActivity over these type-1 then type-2 questions of kj0101, as DirectorySeFragment
     * opens it; recorded gets the last progress (count, total).
     */
    static Activity answer(final long[] recorded, Question... questions) {
        TestServer.signIn();
        // Questions are grouped by their numeric type, keeping the given order within each type.
        Map<Integer, List<Question>> byType = new HashMap<Integer, List<Question>>();
        for (Question question : questions) {
            int type = Integer.parseInt(question.getType());
            if (!byType.containsKey(type)) {
                byType.put(type, new ArrayList<Question>());
            }
            byType.get(type).add(question);
        }
        // Preset so AnswerActivity starts from these groups; setUp clears it again for the next
        // test.
        TiKu.questionsByType = byType;
        // The questions are also stored under kj0101, matching abbreviate=kj0101 in question_data.
        new SubjectDatabaseHelper(RuntimeEnvironment.getApplication(), "zysctk_kj0101").insertQuestions(Arrays.asList(questions), new CompletionCallback() {
        });
        ActivityLogger.loggers.add(new ActivityLogger.ProgressRecorder() {
            @Override
            public void record(String questionData, long count, int total) {
                recorded[0] = count;
                recorded[1] = total;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class);
        intent.putExtra("question_data", "id=111&abbreviate=kj0101");
        return open(intent);
    }

    static Activity open(Intent intent) {
        try {
            // Builds the activity named by the intent's component, passing the intent, through
            // resume; an unknown class fails the test.
            Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps a row and opens the activity it starts.
     */
    static Activity tap(Activity from, ListView list, int position) {
        // Passes the row's child at that position as the view, and the position as the id too.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        return open(waitStarted(from));
    }

    static Intent waitStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each start is seen
                // once.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    static void waitText(final Activity activity, final int id, final String text) {
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, id).contains(text);
            }
        });
    }

    static void waitCount(final ListView list, final int count) {
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        });
    }

    static void next(Activity answer, String pageCount) {
        answer.findViewById(R.id.next).performClick();
        waitText(answer, R.id.tv_right, pageCount);
    }

    /**
     * Taps these options, then "查看答案", which marks the answer.
     */
    static void pick(Activity answer, int... options) {
        ListView list = (ListView) answer.findViewById(R.id.read);
        for (int option : options) {
            list.getChildAt(option).performClick();
            // idle after each tap, so one selection is handled before the next.
            idle();
        }
        answer.findViewById(R.id.show_answer).performClick();
        idle();
    }

    static void assertMark(Activity answer, int drawable) {
        ImageView mark = (ImageView) answer.findViewById(R.id.right_or_wrong);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // assertSame passes only when the mark shows the very bitmap instance that BitmapLoader
        // returns for that drawable.
        assertSame(BitmapLoader.getInstance().loadBitmap(drawable, answer), ((BitmapDrawable) mark.getDrawable()).getBitmap());
    }

    static Object await(final AtomicReference<Object> got) {
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.get() != null;
            }
        });
        // Cleared when taken, so the next await waits for a new answer.
        return got.getAndSet(null);
    }

    static List<Long> identifiers(List<Question> questions) {
        List<Long> identifiers = new ArrayList<Long>();
        for (Question question : questions) {
            identifiers.add(question.getIdentifier());
        }
        return identifiers;
    }

    static List<Long> identifiers(String store) {
        final List<Long> identifiers = new ArrayList<Long>();
        new QuestionDatabaseHelper(RuntimeEnvironment.getApplication(), store).queryAllQuestions(new QuestionListCallback() {
            @Override
            public void onLoaded(List<Question> questions) {
                identifiers.addAll(identifiers(questions));
            }

            @Override
            public void onEmpty() {
            }
        });
        // Returned right after the query call, so it holds only rows delivered before
        // queryAllQuestions returns; onEmpty leaves it empty.
        return identifiers;
    }

    static long stored(String store, long identifier) {
        return new SubjectDatabaseHelper(RuntimeEnvironment.getApplication(), store).queryQuestion(identifier).getIdentifier();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String row(ListView list, int position) {
        // String.valueOf, so a null item gives the text null.
        return String.valueOf(list.getAdapter().getItem(position));
    }

    static Question question(String json) {
        // Gson's fromJson reads leniently, which accepts the unquoted names and single quotes used
        // in these tests.
        return new Gson().fromJson(json, Question.class);
    }

    static Directory directory(long identifier, String id, String abbreviate, String name, String subdirlen, String updateDate) {
        Directory directory = new Directory();
        directory.setIdentifier(identifier);
        directory.setId(id);
        directory.setAbbreviate(abbreviate);
        directory.setName(name);
        directory.setSubdirlen(subdirlen);
        directory.setUpdate_date(updateDate);
        return directory;
    }
}
