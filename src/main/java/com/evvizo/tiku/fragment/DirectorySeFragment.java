/*
 * Shows one level of the directory tree, with a "done/total" progress figure on each row. A row
 * that has subdirectories opens another DirectorySeActivity with only its direct children, which
 * topLevel picks by id prefix. A row at the bottom of the tree takes its questions from its own
 * "zysctk_" plus abbreviate database. When that database is empty, the questions are fetched from
 * the server, stored, and read back once more. Before answering, the fragment adds itself to
 * ActivityLogger.loggers and puts its index in Constant.indexs, and record later writes the
 * answered count into the directory table. Each return from a lower screen redraws the progress
 * and sets result 1, so every level above redraws as well.
 */
package com.evvizo.tiku.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Response;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.TiKu;
import com.evvizo.tiku.activity.AnswerActivity;
import com.evvizo.tiku.activity.DirectorySeActivity;
import com.evvizo.tiku.callback.CompletionCallback;
import com.evvizo.tiku.callback.QuestionMapCallback;
import com.evvizo.tiku.callback.SubdirectoryCallback;
import com.evvizo.tiku.callback.TotalsCallback;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.database.DirectoryDatabase;
import com.evvizo.tiku.database.QuestionDbHelper;
import com.evvizo.tiku.database.SubjectDatabaseHelper;
import com.evvizo.tiku.model.Directory;
import com.evvizo.tiku.model.Question;
import com.evvizo.tiku.model.QuestionResult;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目录页：列出子目录及进度；有子目录的进入下一级，最底层目录下载（或读取已存的）题目并开始答题，
 * 答题进度通过 ActivityLogger.loggers 记回目录表
 */
public class DirectorySeFragment extends BaseFragment implements ActivityLogger.ProgressRecorder {

    private static final String ARG_DIRECTORIES = "directory_data";
    private static final String ARG_TITLE = "directory_title";

    private View rootView;
    private ListView listView;
    private List<Directory> directories;
    private DirectoryDatabase directoryDatabase;

    /**
     * The list is copied into an ArrayList of Directory so that it can be stored as a Serializable
     * argument. onCreateView casts it back.
     */
    public static DirectorySeFragment newInstance(List list, String title) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_DIRECTORIES, new ArrayList<Directory>(list));
        bundle.putString(ARG_TITLE, title);
        DirectorySeFragment fragment = new DirectorySeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The DirectorySeActivity intent with the directories directly under parent, picked from
     * parent and all the directories whose id starts with its id (as loadChildren gives them).
     */
    static Intent childrenIntent(Context context, Directory parent, List<Directory> descendants) {
        // loadChildren includes the parent itself in its result, so the parent is dropped here by
        // identifier before the nesting levels are worked out.
        List<Directory> below = new ArrayList<Directory>();
        for (Directory directory : descendants) {
            if (directory.getIdentifier() != parent.getIdentifier()) {
                below.add(directory);
            }
        }
        Intent intent = new Intent(context, DirectorySeActivity.class);
        intent.putExtra(ARG_DIRECTORIES, topLevel(below));
        intent.putExtra(ARG_TITLE, parent.getName());
        return intent;
    }

    /**
     * The directories of the list that are under no other directory of the list.
     */
    static ArrayList<Directory> topLevel(List<Directory> list) {
        ArrayList<Directory> top = new ArrayList<Directory>();
        for (Directory directory : list) {
            boolean nested = false;
            for (Directory other : list) {
                // A directory counts as nested when a shorter id in the same list is a prefix of
                // its id. For the ids "12", "1201" and "120105", only "12" is kept. Each pair is
                // compared, so the cost grows with the square of the list size.
                if (other.getId().length() < directory.getId().length() && directory.getId().startsWith(other.getId())) {
                    nested = true;
                }
            }
            if (!nested) {
                top.add(directory);
            }
        }
        return top;
    }

    /**
     * One row per directory: its name and "done/total" over it and everything below it.
     */
    static List<Map<String, String>> progressRows(DirectoryDatabase database, List<Directory> list) {
        final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (final Directory directory : list) {
            // Totals are summed over every directory whose abbreviation starts with this one's, so
            // a parent row counts all the levels below it. A row is added only when onTotals is
            // called.
            database.sumTotalsByPrefix(directory.getAbbreviate(), new TotalsCallback() {
                @Override
                public void onTotals(long complete, long total) {
                    rows.add(row(directory.getName(), complete + "/" + total));
                }
            });
        }
        return rows;
    }

    static Map<String, String> row(String name, String progress) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("name", name);
        row.put("progress", progress);
        return row;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_directory, container, false);
        setupToolbar(rootView, getArguments().getString(ARG_TITLE), R.id.toolbar);
        directories = (List<Directory>) getArguments().getSerializable(ARG_DIRECTORIES);
        directoryDatabase = new DirectoryDatabase(getActivity(), XiTiFragment.DIRECTORY_TABLE);
        listView = (ListView) rootView.findViewById(R.id.directory_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are looked up by position in directories, so the row order must follow the
                // list order.
                openDirectory(directories.get(position));
            }
        });
        showDirectories();
        return rootView;
    }

    private void showDirectories() {
        listView.setAdapter(new SimpleAdapter(getActivity(), progressRows(directoryDatabase, directories), R.layout.directory_item,
                new String[]{"name", "progress"}, new int[]{R.id.directory_name, R.id.directory_progress}));
    }

    /**
     * 有子目录的进入下一级，否则开始答题
     */
    private void openDirectory(final Directory directory) {
        directoryDatabase.loadChildren(Long.parseLong(directory.getId()), new SubdirectoryCallback() {
            @Override
            public void onFound(List<Directory> list) {
                // The list also holds the directory itself, so a size of 1 means it has nothing
                // below it, and it is opened for answering just like an empty result.
                if (list.size() > 1) {
                    // Request code 0 marks a lower level, and onActivityResult handles it the same
                    // way as a return from answering.
                    getActivity().startActivityForResult(childrenIntent(getActivity(), directory, list), 0);
                } else {
                    loadQuestions(directory, true);
                }
            }

            @Override
            public void onEmpty() {
                loadQuestions(directory, true);
            }
        });
    }

    /**
     * Opens the stored questions of the directory; when none are stored yet (and fetch is set)
     * they are fetched from the server and stored first.
     */
    private void loadQuestions(final Directory directory, final boolean fetch) {
        // Every bottom-level directory has its own question database, named after its
        // abbreviation.
        final SubjectDatabaseHelper questionStore = new SubjectDatabaseHelper(getActivity(), "zysctk_" + directory.getAbbreviate());
        questionStore.queryQuestionsByType(new QuestionMapCallback() {
            @Override
            public void onQuestionsLoaded(Map<Integer, List<Question>> questionMap) {
                startAnswer(directory, questionMap);
            }

            @Override
            public void onNoQuestions() {
                // The fetch flag allows exactly one download. After storing, loadQuestions runs
                // again with fetch false, so a server answer that stores nothing ends in a toast
                // and never in a fetch loop.
                if (fetch) {
                    fetchQuestions(directory, questionStore);
                } else {
                    ToastUtil.showToast(getActivity(), "该目录暂无题目");
                }
            }
        });
    }

    private void fetchQuestions(final Directory directory, final SubjectDatabaseHelper questionStore) {
        AppEnvironment.getInstance().getSession().getQuestions("get", "f", directory.getAbbreviate(), directory.getId(), new Response.Listener<QuestionResult>() {
            @Override
            public void onResponse(QuestionResult questionResult) {
                // The reply is ignored once the fragment is detached, or when the result code
                // isn't "200", and nothing is stored then.
                if (!isAdded() || !questionResult.getResultcode().equals("200")) {
                    return;
                }
                // 阅读题的小题另存，AnswerFragment 按阅读题 id 前缀查询
                final List<Question> subQuestions = new ArrayList<Question>();
                for (Question question : questionResult.getResult()) {
                    if (question.getSubjs() != null) {
                        subQuestions.addAll(question.getSubjs());
                    }
                }
                // Main questions are written first and sub-questions second, into the same
                // "zysctk_" plus abbreviate database through QuestionDbHelper. Questions are read
                // back only after both writes have finished.
                questionStore.insertQuestions(questionResult.getResult(), new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        new QuestionDbHelper(getActivity(), "zysctk_" + directory.getAbbreviate()).insertQuestions(subQuestions, new CompletionCallback() {
                            @Override
                            public void onComplete() {
                                loadQuestions(directory, false);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // 小题未能写入时提示，已写入的题目照常打开
                                ToastUtil.showToast(getActivity(), errorMessage);
                                loadQuestions(directory, false);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // When the main questions fail to be written, only the message is shown,
                        // and neither the sub-questions nor the answer screen follow.
                        ToastUtil.showToast(getActivity(), errorMessage);
                    }
                });
            }
        }, errorListener, errorCallback);
    }

    private void startAnswer(Directory directory, Map<Integer, List<Question>> questionMap) {
        // The grouped questions are handed to the answer screen through the static
        // TiKu.questionsByType, not through the intent, so they must be set before it starts.
        TiKu.questionsByType = questionMap;
        // The contains check keeps this fragment in the loggers list only once. Constant.indexs
        // then points at this fragment's entry, so progress from the answer screen reaches this
        // fragment.
        if (!ActivityLogger.loggers.contains(this)) {
            ActivityLogger.loggers.add(this);
        }
        Constant.indexs = ActivityLogger.loggers.indexOf(this);
        Intent intent = new Intent(getActivity(), AnswerActivity.class);
        // The id and the abbreviation travel as one query-style string, and record receives it
        // back as questionData.
        intent.putExtra("question_data", "id=" + directory.getId() + "&abbreviate=" + directory.getAbbreviate());
        intent.putExtra("directory", directory.getName());
        intent.putExtra("identifier", directory.getIdentifier());
        intent.putExtra("page", 0L);
        // The activity starts the answer screen with request code 1.
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * 答题进度：已答题数和题目总数写入该目录
     */
    @Override
    public void record(String questionData, long count, int total) {
        // questionData is the "id=…&abbreviate=…" string built in startAnswer. The key read from
        // it picks the directory row that gets the answered count and the total.
        directoryDatabase.updateIsedAndNum(ActivityLogger.parseSubjectKey(questionData), count, total);
    }

    /**
     * Back from answering or from a lower level: shows the new progress, and reports it to the
     * level above (result 1).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showDirectories();
        // Result 1 is set on every return, whatever the request or result code, so the
        // DirectorySeActivity one level up also redraws its progress.
        getActivity().setResult(1);
    }
}
