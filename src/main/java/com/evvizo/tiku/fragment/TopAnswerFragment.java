/*
 * Shows one stored question together with its answer. newInstance packs the Question and its
 * display number into the arguments, and onCreateView reads them back to fill three TextViews: the
 * numbered question with its options, the upper-cased answer, and the analysis. onCreateView reads
 * the arguments without a check, so the fragment must be built through newInstance.
 */
package com.evvizo.tiku.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.model.Question;

/**
 * 错题本、收藏中的一道题：题目、选项、答案和解析
 */
public class TopAnswerFragment extends BaseFragment {

    private static final String ARG_QUESTION = "questions";
    private static final String ARG_QUE_NUM = "que_num";

    public static TopAnswerFragment newInstance(Question question, int queNum) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_QUESTION, question);
        bundle.putInt(ARG_QUE_NUM, queNum);
        TopAnswerFragment fragment = new TopAnswerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top_answer, container, false);
        setupToolbar(rootView, "查看答案", R.id.toolbar);
        Question question = (Question) getArguments().getSerializable(ARG_QUESTION);
        StringBuilder text = new StringBuilder();
        // The heading is the number followed by the stem; queNum 3 and subject "X" give "3. X".
        text.append(getArguments().getInt(ARG_QUE_NUM)).append(". ").append(question.getSubject());
        String[] options = {question.getA(), question.getB(), question.getC(), question.getD(),
                question.getE(), question.getF(), question.getG(), question.getH()};
        // Each letter follows its array slot, not a running count. With A, B and D filled and C
        // empty, the lines read A, B, D and no C line appears.
        for (int i = 0; i < options.length; i++) {
            if (options[i] != null && !options[i].equals("")) {
                text.append("\n").append("ABCDEFGH".charAt(i)).append(". ").append(options[i]);
            }
        }
        ((TextView) rootView.findViewById(R.id.text_que)).setText(text);
        ((TextView) rootView.findViewById(R.id.true_answer)).setText("答案：" + question.getAnswer().toUpperCase());
        ((TextView) rootView.findViewById(R.id.text_analysis)).setText("解析：" + question.getAnalysis());
        return rootView;
    }
}
