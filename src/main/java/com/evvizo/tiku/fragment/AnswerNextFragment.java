/*
 * Shows one sub-question of a reading question under its reading text, with the sub-question's
 * number in the toolbar. The question, its number, the reading text and the parent name all come
 * from the arguments that newInstance builds. Single-choice and multiple-choice questions get a
 * matching option adapter. The first tap on the answer button judges the choice once and marks the
 * options. A wrong answer is stored in the error database under the parent name. The answer and
 * analysis panels toggle on their buttons.
 */
package com.evvizo.tiku.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.adapter.MultiChoiceAdapter;
import com.evvizo.tiku.adapter.SingleChoiceAdapter;
import com.evvizo.tiku.database.QuestionDatabaseHelper;
import com.evvizo.tiku.model.Question;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.BitmapLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 阅读题的一道小题：显示阅读材料和小题，作答方式与 AnswerFragment 相同（选项、答案、解析），答错的记入错题库
 */
public class AnswerNextFragment extends BaseFragment {

    /**
     * Argument keys for the serialized sub-question, its 1-based number, the reading-text Question
     * and the parent name.
     */
    private static final String ARG_QUESTION = "questions";
    private static final String ARG_QUE_NUM = "que_num";
    private static final String ARG_READ_CONTENT = "read_content";
    private static final String ARG_PARENT_NAME = "parentname";

    /**
     * Only one of the two adapters is set, matching the question type. Both stay null for other
     * types, and checkAnswer then does nothing.
     */
    private Question question;
    private SingleChoiceAdapter singleChoiceAdapter;
    private MultiChoiceAdapter multiChoiceAdapter;
    /**
     * Set on the first judging, so later taps on the answer button neither re-mark options nor
     * store the question again.
     */
    private boolean marked;
    private View rootView;

    /**
     * readContent's subject is the reading text shown above the sub-question. parentName is stored
     * with the question when it is saved as an error.
     */
    public static AnswerNextFragment newInstance(Question questions, int queNum, Question readContent, String parentName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_QUESTION, questions);
        bundle.putInt(ARG_QUE_NUM, queNum);
        bundle.putSerializable(ARG_READ_CONTENT, readContent);
        bundle.putString(ARG_PARENT_NAME, parentName);
        AnswerNextFragment fragment = new AnswerNextFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_answerque, container, false);
        question = (Question) getArguments().getSerializable(ARG_QUESTION);
        Question readContent = (Question) getArguments().getSerializable(ARG_READ_CONTENT);
        setupToolbar(rootView, "阅读题", R.id.toolbar);
        // For queNum 3 the toolbar reads 第3小题, and the question text starts with "3. ".
        getPageCountView().setText("第" + getArguments().getInt(ARG_QUE_NUM) + "小题");
        // This screen holds one sub-question, so the previous, next and collect buttons are
        // hidden.
        rootView.findViewById(R.id.last).setVisibility(View.GONE);
        rootView.findViewById(R.id.next).setVisibility(View.GONE);
        rootView.findViewById(R.id.collect).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.text_que)).setText(readContent.getSubject() + "\n\n"
                + getArguments().getInt(ARG_QUE_NUM) + ". " + question.getSubject());
        ((TextView) rootView.findViewById(R.id.true_answer)).setText(question.getAnswer());
        ((TextView) rootView.findViewById(R.id.text_analysis)).setText(question.getAnalysis());

        List<String> options = new ArrayList<String>();
        // Options A to H are read in order. Null or empty ones are skipped, so a question with
        // only A to D gives four rows, and list positions match letters a to h only when no gap
        // occurs before the last option.
        for (String option : new String[]{question.getA(), question.getB(), question.getC(), question.getD(),
                question.getE(), question.getF(), question.getG(), question.getH()}) {
            if (option != null && !option.equals("")) {
                options.add(option);
            }
        }
        ListView optionListView = (ListView) rootView.findViewById(R.id.read);
        // Type "1" is single choice and "2" is multiple choice. Any other type hides the option
        // list and leaves both adapters null.
        if (question.getType().equals("1")) {
            singleChoiceAdapter = new SingleChoiceAdapter(getActivity(), options);
            optionListView.setAdapter(singleChoiceAdapter);
        } else if (question.getType().equals("2")) {
            multiChoiceAdapter = new MultiChoiceAdapter(getActivity(), options);
            optionListView.setAdapter(multiChoiceAdapter);
        } else {
            optionListView.setVisibility(View.GONE);
        }

        // The answer panel and the analysis panel each get their own Toggle, with the button texts
        // for their shown and hidden states.
        rootView.findViewById(R.id.show_answer).setOnClickListener(new Toggle(R.id.answer, R.string.answer, R.string.close_answer));
        rootView.findViewById(R.id.show_analysis).setOnClickListener(new Toggle(R.id.text_analysis, R.string.analysis, R.string.close_analysis));
        ((TextView) rootView.findViewById(R.id.show_answer)).setText(R.string.answer);
        ((TextView) rootView.findViewById(R.id.show_analysis)).setText(R.string.analysis);
        return rootView;
    }

    /**
     * 判断选择题是否答对（只判一次），显示对错图标并标记选项，答错的记入错题库
     */
    private void checkAnswer() {
        // Returns early on repeat calls and on questions that have no option adapter, so neither
        // the icon nor the error record appears for them.
        if (marked || (singleChoiceAdapter == null && multiChoiceAdapter == null)) {
            return;
        }
        marked = true;
        Set<Integer> answers = new HashSet<Integer>();
        // Each piece of the answer is mapped to its place in "abcdefgh": "a" becomes 0 and "c"
        // becomes 2. A piece not found there, for example an upper-case letter, becomes -1.
        for (String letter : ActivityLogger.splitAnswer(question.getAnswer())) {
            answers.add("abcdefgh".indexOf(letter));
        }
        boolean right;
        if (singleChoiceAdapter != null) {
            int picked = singleChoiceAdapter.getSelectedPosition();
            // picked is -1 when nothing was chosen, which never matches a found letter, so an
            // unanswered question counts as wrong.
            right = answers.contains(picked);
            // The key true marks the correct row; only the first element of the answer set is
            // shown. The key false marks the wrong pick, set only when something was actually
            // picked.
            singleChoiceAdapter.getSelectedMap().put(true, answers.iterator().next());
            if (!right && picked > -1) {
                singleChoiceAdapter.getSelectedMap().put(false, picked);
            }
            singleChoiceAdapter.notifyDataSetChanged();
        } else {
            Set<Integer> checked = new HashSet<Integer>();
            for (Map.Entry<Integer, Boolean> entry : multiChoiceAdapter.getCheckedMap().entrySet()) {
                if (entry.getValue()) {
                    checked.add(entry.getKey());
                }
            }
            // Right only when the checked rows equal the answer exactly. For answer "ac", that is
            // {0,2}; checking only 0, or 0, 2 and 3, is wrong.
            right = checked.equals(answers);
            for (int answer : answers) {
                // Every correct option is flagged, whether the user checked it or not, so the
                // adapter can show the full answer.
                multiChoiceAdapter.getSelectedMap().put(answer, true);
            }
            multiChoiceAdapter.notifyDataSetChanged();
        }
        ImageView rightOrWrong = (ImageView) rootView.findViewById(R.id.right_or_wrong);
        rightOrWrong.setVisibility(View.VISIBLE);
        rightOrWrong.setImageBitmap(BitmapLoader.getInstance().loadBitmap(right ? R.drawable.answertrue : R.drawable.answerwrong, getActivity()));
        if (!right) {
            // Wrong answers are written to the zysctk_errorsubj table along with the parent name
            // from the arguments. Because of marked, this happens at most once per screen.
            new QuestionDatabaseHelper(getActivity(), "zysctk_errorsubj").insertQuestion(question, getArguments().getString(ARG_PARENT_NAME));
        }
    }

    /**
     * 显示或隐藏答案（先判题）、解析
     */
    private class Toggle implements View.OnClickListener {
        /**
         * targetId is the view to show or hide. showText and hideText are string resources for the
         * button while the target is hidden or shown.
         */
        private final int targetId, showText, hideText;

        Toggle(int targetId, int showText, int hideText) {
            this.targetId = targetId;
            this.showText = showText;
            this.hideText = hideText;
        }

        @Override
        public void onClick(View view) {
            // Judging happens before the first reveal, so the choice made at that moment is the
            // one scored. Later changes to the choice are not judged.
            if (targetId == R.id.answer) {
                checkAnswer();
            }
            View target = rootView.findViewById(targetId);
            // The next state comes from the target's current visibility. A hidden (GONE) or
            // invisible target is shown, and a visible one is hidden.
            boolean show = target.getVisibility() != View.VISIBLE;
            target.setVisibility(show ? View.VISIBLE : View.GONE);
            ((TextView) view).setText(show ? hideText : showText);
        }
    }
}
