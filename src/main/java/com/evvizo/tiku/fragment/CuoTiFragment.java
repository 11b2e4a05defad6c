/*
 * Shows the error book when the "select_fragment" argument is "errorsubj", and the favourites for
 * any other value, as one list. The server's top questions come first and the questions stored on
 * the device follow. onCreateView draws the stored questions at once, then redraws when
 * getTopWrong or getTopCollect answers. Every click, long click and delete maps a row back to its
 * question through questionAt, so topQuestions and storedQuestions must keep the order they were
 * drawn in. Tapping a row opens TopAnswerActivity. Long-pressing a stored row asks before deleting
 * it from the local database, and the list is then redrawn.
 */
package com.evvizo.tiku.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.TopAnswerActivity;
import com.evvizo.tiku.callback.CompletionCallback;
import com.evvizo.tiku.callback.QuestionListCallback;
import com.evvizo.tiku.database.QuestionDatabaseHelper;
import com.evvizo.tiku.model.Question;
import com.evvizo.tiku.model.TopCollectResult;
import com.evvizo.tiku.until.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本（"errorsubj"）或我的收藏（"collect"）：先列服务器的高频错题或热门收藏，再列本机存的题目；
 * 点击查看答案和解析，长按本机存的题目可删除
 */
public class CuoTiFragment extends BaseFragment {

    private static final String ARG_SELECT = "select_fragment";

    private ListView listView;
    private QuestionDatabaseHelper questionStore;
    /**
     * Server rows. The list is empty until the server answers, so the first drawing holds only
     * stored questions, and the positions of stored rows shift once these arrive.
     */
    private List<Question> topQuestions = new ArrayList<Question>();
    /**
     * Stored rows. This list is replaced, not changed in place, whenever the database is queried,
     * and it becomes a fresh empty list when the query finds nothing.
     */
    private List<Question> storedQuestions = new ArrayList<Question>();
    private boolean errorBook;

    public static CuoTiFragment newInstance(String selectFragment) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SELECT, selectFragment);
        CuoTiFragment fragment = new CuoTiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_directory, container, false);
        // getArguments() is assumed to be set, so the fragment must be created through
        // newInstance.
        String select = getArguments().getString(ARG_SELECT);
        errorBook = "errorsubj".equals(select);
        setupToolbar(rootView, errorBook ? "错题本" : "我的收藏", R.id.toolbar);
        // Each mode has its own database, named "zysctk_" plus the argument, for example
        // "zysctk_errorsubj" or "zysctk_collect".
        questionStore = new QuestionDatabaseHelper(getActivity(), "zysctk_" + select);
        listView = (ListView) rootView.findViewById(R.id.directory_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TopAnswerActivity.class);
                intent.putExtra("questions", questionAt(position));
                // que_num is 1-based: the third row is sent as 3.
                intent.putExtra("que_num", position + 1);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Server rows can't be deleted here. Returning false leaves the long press
                // unconsumed and shows no dialog.
                if (position < topQuestions.size()) {
                    return false;
                }
                confirmRemove(questionAt(position));
                return true;
            }
        });
        loadStoredQuestions();
        showQuestions();

        Response.Listener<TopCollectResult> listener = new Response.Listener<TopCollectResult>() {
            @Override
            public void onResponse(TopCollectResult topCollectResult) {
                // The reply is ignored once the fragment is detached, or when the result code
                // isn't "200", and the stored rows then stay as they are.
                if (isAdded() && topCollectResult.getResultcode().equals("200")) {
                    topQuestions = topCollectResult.getResult();
                    showQuestions();
                }
            }
        };
        if (errorBook) {
            AppEnvironment.getInstance().getSession().getTopWrong(listener, errorListener, errorCallback);
        } else {
            AppEnvironment.getInstance().getSession().getTopCollect(listener, errorListener, errorCallback);
        }
        return rootView;
    }

    private Question questionAt(int position) {
        // Rows are laid out as top questions followed by stored questions. With 3 top questions,
        // position 4 gives storedQuestions.get(1).
        return position < topQuestions.size() ? topQuestions.get(position) : storedQuestions.get(position - topQuestions.size());
    }

    private void loadStoredQuestions() {
        questionStore.queryAllQuestions(new QuestionListCallback() {
            @Override
            public void onLoaded(List<Question> questions) {
                storedQuestions = questions;
            }

            @Override
            public void onEmpty() {
                storedQuestions = new ArrayList<Question>();
            }
        });
    }

    private void showQuestions() {
        List<String> titles = new ArrayList<String>();
        for (Question question : topQuestions) {
            // Only server rows get the 高频错题 or 热门收藏 tag, so they can be told apart from the
            // device's own rows.
            titles.add((errorBook ? "【高频错题】" : "【热门收藏】") + question.getSubject());
        }
        for (Question question : storedQuestions) {
            titles.add(question.getSubject());
        }
        // A new adapter is built on every call, so each redraw rebuilds all the titles from the
        // two lists.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.select_list_item, R.id.text, titles));
    }

    private void confirmRemove(final Question question) {
        new AlertDialog.Builder(getActivity())
                .setMessage(errorBook ? "从错题本中删除这道题？" : "取消收藏这道题？")
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored question is deleted by its identifier, turned into a string.
                        questionStore.deleteQuestionWithCallback(String.valueOf(question.getIdentifier()), new CompletionCallback() {
                            @Override
                            public void onComplete() {
                                ToastUtil.showToast(getActivity(), "已删除");
                                // The question is queried again before the redraw, so the deleted
                                // row drops out and the later rows move up.
                                loadStoredQuestions();
                                showQuestions();
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }
}
