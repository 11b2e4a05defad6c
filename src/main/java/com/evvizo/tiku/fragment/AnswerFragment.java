/*
 * Runs a practice screen that shows one question at a time. The questions come from one list,
 * which joins per-type lists in type order 1 to 5; those lists start from TiKu.questionsByType,
 * and currentPage is the index into the joined list. When the screen opens or the user moves
 * forward, loadCurrentQuestion asks the server session about the current question. Depending on
 * the reply's status, the code stores an updated copy, merges further questions into the type
 * lists and local databases and rebuilds the list, or goes straight to reloadPage. reloadPage
 * marks the question done, reports progress and calls showQuestion, which resets the views and
 * picks an adapter by type. Server errors reach messageHandler, and errorMessage links
 * errorCallback with the Volley error listener that fires after it.
 */
package com.evvizo.tiku.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.TiKu;
import com.evvizo.tiku.adapter.MultiChoiceAdapter;
import com.evvizo.tiku.adapter.ReadingAdapter;
import com.evvizo.tiku.adapter.SingleChoiceAdapter;
import com.evvizo.tiku.database.QuestionDatabaseHelper;
import com.evvizo.tiku.database.SubjectDatabaseHelper;
import com.evvizo.tiku.database.QuestionDbHelper;
import com.evvizo.tiku.request.RequestHelper;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.callback.CompletionCallback;
import com.evvizo.tiku.callback.CountCallback;
import com.evvizo.tiku.model.ChangeResult;
import com.evvizo.tiku.model.ErrorResult;
import com.evvizo.tiku.model.NewSubj;
import com.evvizo.tiku.model.Question;
import com.evvizo.tiku.model.SubjResult;
import com.evvizo.tiku.until.ToastUtil;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.until.BitmapLoader;
import com.evvizo.tiku.widget.FontButton;
import com.evvizo.tiku.widget.FontTextView;
import com.evvizo.tiku.widget.ListviewForScrollview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Represents a question answer screen.
 */
public class AnswerFragment extends BaseFragment {

    /**
     * Argument identifiers for Bundle storage.
     */
    public static final String ARG_QUESTION_DATA = "question_data";
    public static final String ARG_DIRECTORY = "directory";
    public static final String ARG_IDENTIFIER = "identifier";
    /**
     * Read back as a long and cast to int, both by buildQuestionList on the first build and by
     * onPause.
     */
    public static final String ARG_PAGE = "page";
    public static final String ARG_QUESTIONS = "questions";
    public static final String ARG_DIRECTORY_MAPS = "directory_maps";

    // State variables
    private int currentPage = 0;
    /**
     * 0 means the shown question has not been checked yet. checkAnswer sets it to 1 so the check
     * runs only once per display, and showQuestion resets it to 0.
     */
    private int answerState;
    /**
     * Toolbar title chosen in showQuestion from the type code.
     */
    private String questionTypeName;
    /**
     * Type code of the question last passed to showQuestion. The navigation buttons read it to
     * decide whether to ask the user to judge the question being left.
     */
    private String questionType;
    /**
     * Either "last" or "next". It is set just before the result dialog opens and read by its right
     * and wrong buttons.
     */
    private String navDirection;
    /**
     * Index that prepareAnswer mapped from the last answer letter, for example "c" gives 2.
     * Single-choice checking compares the selected position against it.
     */
    private int answerIndex;
    /**
     * Answer letters of the shown question, split by ActivityLogger.splitAnswer.
     */
    private List<String> answerLetters = new ArrayList<>();
    /**
     * Option indices parallel to answerLetters. For example, letters "b" and "d" give [1, 3].
     */
    private List<Integer> answerIndices = new ArrayList<>();
    /**
     * Concatenation of type1Questions through type5Questions, in that order. currentPage indexes
     * it, and buildQuestionList rebuilds it after any type list grows.
     */
    private List<Question> questionList = new ArrayList<>();
    /**
     * Per-type lists behind questionList. They are seeded from questionsByType, grown by
     * addNewSubjects and appendQuestions, and patched in place when the server sends an updated
     * question.
     */
    private List<Question> type1Questions = new ArrayList<>(), type2Questions = new ArrayList<>();
    private List<Question> type3Questions = new ArrayList<>(), type4Questions = new ArrayList<>(), type5Questions = new ArrayList<>();
    /**
     * The batch last produced by addNewSubjects, which clears it first. Callers then store this
     * batch in questionStore.
     */
    private List<Question> nextQuestions = new ArrayList<>();
    /**
     * Non-empty options A to H of the shown choice question, in letter order. buildOptions
     * rebuilds it.
     */
    private List<String> optionList;
    /**
     * "1" when the fetched question is the last of its type in questionList, otherwise "0".
     * fetchQuestion resets it and updateMoreFlag sets it. The value is sent to the server and
     * decides in handleChange whether more questions are merged.
     */
    private String moreFlag = "0";
    /**
     * Keyed by type number 1 to 5. A missing key means no questions of that type.
     */
    private Map<Integer, List<Question>> questionsByType;
    /**
     * Question whose options buildOptions last read, taken from questionList at currentPage.
     */
    Question currentQuestion;
    private Question currentItem;
    /**
     * Parsed from the question data argument. It names the per-subject database "zysctk_" plus
     * this key, and it is stored with error and collected questions.
     */
    private String subjectKey;
    /**
     * errorMessage is non-empty only between errorCallback setting it and volleyErrorListener
     * clearing it. typeChain holds the earlier type numbers joined by underscores, such as "1_2",
     * built in loadCurrentQuestion.
     */
    private String errorMessage = "", errorCode = "", typeChain = "";

    // Class instances
    private PrefsManager preferences;
    /**
     * Loads the right or wrong icon bitmaps in checkAnswer.
     */
    private BitmapLoader bitmapLoader;
    /**
     * Per-subject database. It records which questions are done, counts them, and stores new and
     * updated questions from the server.
     */
    private SubjectDatabaseHelper questionStore;
    /**
     * Two stores of the same helper class, on the "zysctk_errorsubj" and "zysctk_collect"
     * databases. They hold wrong and collected questions.
     */
    private QuestionDatabaseHelper errorStore, collectStore;
    private SingleChoiceAdapter singleChoiceAdapter;
    private MultiChoiceAdapter multiChoiceAdapter;
    private ReadingAdapter readingAdapter;
    /**
     * Opens the same per-subject database name as questionStore. It holds the sub-questions of
     * reading questions, which are looked up by the parent question's id prefix.
     */
    private QuestionDbHelper readingStore;

    // UI Components
    private View rootView;

    private FontTextView questionText, trueAnswerText, analysisText, showAnswerText, showAnalysisText;
    private LinearLayout answerLayout;
    private ListviewForScrollview optionListView;
    private ScrollView scrollView;
    /**
     * showQuestion sets the visibility of lastButton and nextButton by page position, and
     * setNavigationEnabled toggles whether they are clickable.
     */
    private FontButton lastButton, nextButton, collectButton;
    private ImageView rightOrWrongImage, divideImage;
    private RelativeLayout subjectiveLayout;
    private Bitmap resultBitmap;
    /**
     * Buttons inside the result dialog. They get new references each time showResultDialog runs.
     */
    private Button wrongButton, rightButton;
    /**
     * The dialog currently shown for judging a fill-in or short-answer question. The right and
     * wrong buttons dismiss it.
     */
    private AlertDialog alertDialog;
    private Window dialogWindow;

    /**
     * Handles what 1 and what 2 on the Looper of the thread that constructed the fragment. Code 1
     * is posted by errorCallback. Code 2 expects a Question in msg.obj and displays it directly.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 1:
                    // A server reply can arrive after the fragment is detached, when getActivity
                    // would be null.
                    if (isAttached()) {
                        ToastUtil.showToast(getActivity(), errorMessage);

                        // Error codes are compared as strings. On these two codes the stored token
                        // is cleared and a broadcast with action "action_demo_delete2" is sent
                        // instead of reloading.
                        if (errorCode.equals("900011") || errorCode.equals("900017")) {
                            Constant.TOKENS = "";
                            Intent intent = new Intent();
                            intent.setAction("action_demo_delete2");
                            getActivity().sendBroadcast(intent);
                        } else {
                            // For any other server error the current page is still marked done and
                            // shown again.
                            reloadPage();
                        }
                    }
                    break;
                case 2:
                    // A message 2 whose obj is not a Question throws ClassCastException here.
                    Question question = (Question) msg.obj;
                    showQuestion(question);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Creates a new instance of the answer fragment.
     * Packages necessary data into Bundle for fragment initialization.
     *
     * @param questionData the question data from which the subject key is read
     * @param directory    the directory of the questions
     * @param identifier   the question group identifier
     * @param page         the current page number
     * @return             A fully initialized AnswerFragment instance
     */
    public static AnswerFragment newInstance(String questionData, String directory,
                                             long identifier, Long page) {
        // page must not be null, because putLong unboxes it. identifier is stored but is not read
        // anywhere in this class.
        Bundle bundle = new Bundle();

        // Stored under the ARG_ keys. buildQuestionList, onPause, saveProgress and onCreateView
        // read them back from getArguments.
        bundle.putString(ARG_QUESTION_DATA, questionData);
        bundle.putString(ARG_DIRECTORY, directory);
        bundle.putLong(ARG_IDENTIFIER, identifier);
        bundle.putLong(ARG_PAGE, page);


        AnswerFragment answerFragment = new AnswerFragment();
        answerFragment.setArguments(bundle);
        return answerFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        // The layout must contain every id that bindViews looks up, or the later casts and calls
        // fail.
        rootView = inflater.inflate(R.layout.fragment_answerque, container, false);

        // Initialize helpers
        preferences = PrefsManager.getInstance();
        // Both helpers are singletons obtained once per view creation.
        bitmapLoader = BitmapLoader.getInstance();

        // Initialize UI components
        bindViews(rootView);


        /**
         * Load questions by type
         */
        questionsByType = TiKu.questionsByType;

        // With no question map the view is returned without stores, questions or click listeners,
        // so the buttons do nothing.
        if (questionsByType != null) {

            // Must run before the stores are created, because the per-subject database names
            // include subjectKey.
            subjectKey = ActivityLogger.parseSubjectKey(getArguments().getString(ARG_QUESTION_DATA));
            errorStore = new QuestionDatabaseHelper(getActivity(), "zysctk_errorsubj");
            collectStore = new QuestionDatabaseHelper(getActivity(), "zysctk_collect");

            questionStore = new SubjectDatabaseHelper(getActivity(), "zysctk_" + subjectKey);
            // 下一类型的题目中有阅读题时，小题在显示阅读题之前就要写入
            readingStore = new QuestionDbHelper(getActivity(), "zysctk_" + subjectKey);

            // 单项
            if (questionsByType.get(1) != null) {
                // addAll copies the entries into this fragment's own list, so later additions here
                // do not grow the lists held in TiKu.questionsByType. The Question objects
                // themselves are shared.
                type1Questions.addAll(questionsByType.get(1));
            }

            // 多项
            if (questionsByType.get(2) != null) {
                type2Questions.addAll(questionsByType.get(2));
            }

            // 填空
            if (questionsByType.get(3) != null) {
                type3Questions.addAll(questionsByType.get(3));
            }

            // 简答
            if (questionsByType.get(4) != null) {
                type4Questions.addAll(questionsByType.get(4));
            }

            // 阅读
            if (questionsByType.get(5) != null) {
                type5Questions.addAll(questionsByType.get(5));
            }

            // The order matters. buildQuestionList sets currentPage, which loadCurrentQuestion
            // then reads, and listeners are bound only after the first fetch has started.
            buildQuestionList();
            loadCurrentQuestion();
            bindClickListeners();

        } else {
            // Only logged. The screen stays on the bare layout.
            Log.e("question", "没有题库信息");
        }

        return rootView;
    }

    /**
     * Initializes UI components by binding views to their corresponding resources.
     *
     * @param currentView the root view to search within for components
     */
    private void bindViews(View currentView) {
        questionText = (FontTextView) currentView.findViewById(R.id.text_que);
        trueAnswerText = (FontTextView) currentView.findViewById(R.id.true_answer);
        analysisText = (FontTextView) currentView.findViewById(R.id.text_analysis);
        showAnalysisText = (FontTextView) currentView.findViewById(R.id.show_analysis);
        showAnswerText = (FontTextView) currentView.findViewById(R.id.show_answer);
        answerLayout = (LinearLayout) currentView.findViewById(R.id.answer);
        optionListView = (ListviewForScrollview) currentView.findViewById(R.id.read);
        lastButton = (FontButton) currentView.findViewById(R.id.last);
        nextButton = (FontButton) currentView.findViewById(R.id.next);
        collectButton = (FontButton) currentView.findViewById(R.id.collect);
        rightOrWrongImage = (ImageView) currentView.findViewById(R.id.right_or_wrong);
        subjectiveLayout = (RelativeLayout) currentView.findViewById(R.id.jianda);
        divideImage = (ImageView) currentView.findViewById(R.id.divide);
        scrollView = (ScrollView) currentView.findViewById(R.id.scroll);
    }

    /**
     * Builds the question sequence from individual type lists in proper order.
     * The first build sets the current page to the page argument, or to 0 if that exceeds the
     * list size; a rebuild keeps the current page.
     */
    private void buildQuestionList() {
        // A non-empty list marks a rebuild. A first build, or a rebuild of an empty list, takes
        // the page from the argument instead.
        boolean rebuild = !questionList.isEmpty();

        // The list is rebuilt from scratch, so entries merged into the type lists appear in type
        // order and not in arrival order.
        questionList.clear();

        if (type1Questions != null) { questionList.addAll(type1Questions); }
        if (type2Questions != null) { questionList.addAll(type2Questions); }
        if (type3Questions != null) { questionList.addAll(type3Questions); }
        if (type4Questions != null) { questionList.addAll(type4Questions); }
        if (type5Questions != null) { questionList.addAll(type5Questions); }

        // The first build starts at the page argument, a rebuild stays on the user's page. A page
        // that is not below the list size falls back to 0.
        int restoredPage = rebuild ? currentPage : (int) getArguments().getLong(ARG_PAGE);

        // Example: with a page argument of 7 and 5 questions, 7 is not below 5, so the build
        // starts at page 0.
        if (restoredPage < questionList.size()) {
            currentPage = restoredPage;
        } else {
            currentPage = 0;
        }
    }

    /**
     * Assigns click listeners to interactive UI components.
     * Binds each component to a ClickHandler.
     */
    private void bindClickListeners() {
        // Every view gets its own ClickHandler, which holds no state and dispatches on view id, so
        // sharing one instance would behave the same.
        showAnswerText.setOnClickListener(new ClickHandler());
        showAnalysisText.setOnClickListener(new ClickHandler());
        lastButton.setOnClickListener(new ClickHandler());
        nextButton.setOnClickListener(new ClickHandler());
        collectButton.setOnClickListener(new ClickHandler());
    }

    /**
     * Common method to load the current question from the shared question list.
     * Handles page-specific logic for initial questions, and manages type chain
     * building when starting from the first question.
     */
    private void loadCurrentQuestion() {
        // An empty list does nothing, leaving the screen without a question.
        if (questionList != null && questionList.size() != 0) {
            // currentPage must be a valid index. The navigation buttons are hidden on the first
            // and last page to keep it in range.
            currentItem = questionList.get(currentPage);

            // On the first page, a question whose type is above 1 means the earlier types are not
            // loaded yet, so they are requested together with this question.
            if (currentPage == 0) {
                if (!currentItem.getType().equals("1")) {

                    int typeValue = Integer.parseInt(currentItem.getType());

                    // Example: with type "4" and an empty typeChain, the loop prepends "_3", then
                    // "_2", then "_1", which gives "_1_2_3".
                    while (typeValue > 1) {
                        int previousType = typeValue - 1;
                        typeChain = "_" + String.valueOf(previousType) + typeChain;
                        typeValue--;
                    }

                    // Drops the leading underscore, so "_1_2_3" becomes "1_2_3". The type-1 check
                    // above keeps the string non-empty here.
                    typeChain = typeChain.substring(1, typeChain.length());

                    fetchWithTypes(typeChain, currentItem);

                } else {
                    fetchQuestion(currentItem);
                }
            } else {
                // Every other page goes through fetchQuestion, which also decides whether
                // following types must be requested.
                fetchQuestion(currentItem);
            }
        }
    }

    /**
     * Reloads the current page after marking questions as completed.
     * Updates progress tracking and refresh the question display.
     */
    private void reloadPage() {
        // The question is marked done before it is shown. This happens even when the fragment is
        // detached and showQuestion is skipped.
        questionStore.markQuestionAsIsed(String.valueOf(questionList.get(currentPage).getIdentifier()));

        // The count arrives through the callback, and it is reported at the logger index held in
        // Constant.indexs.
        questionStore.countIsedQuestions(new CountCallback() {
            @Override
            public void onCount(long count) {
                Log.e("getnum", String.valueOf(count));
                saveProgress(count, Constant.indexs);
            }
        });

        // The question is shown only while attached, since showQuestion uses getActivity for
        // strings and adapters.
        if (isAttached()) {
            showQuestion(questionList.get(currentPage));
        }
    }

    /**
     * Reports the progress to the logger at the given index, together with
     * the question data argument and the total number of questions.
     *
     * @param count  the current question count completed by the user
     * @param loggerIndex the index of the logger to report to
     */
    public void saveProgress(long count, int loggerIndex) {
        // Needs the fragment attached because it reads the arguments and logs the question data.
        if (isAttached()) {
            Log.e("QUESTIONDATA", getArguments().getString(ARG_QUESTION_DATA));
            // Example: with 3 questions marked done out of 20, the logger receives the question
            // data argument, 3 and 20.
            ActivityLogger.loggers.get(loggerIndex).record(getArguments().getString(ARG_QUESTION_DATA), count, questionList.size());
        }
    }

    /**
     * Display the question and its type
     *
     * @param question the question to display
     */
    private void showQuestion(Question question) {

        // Every display path ends here, whether it came from a fetch, a reload or a handler
        // message.
        Log.e("pages", String.valueOf(currentPage));

        /**
         * Reset the state of the question display
         */
        answerState = 0;
        // Resets both toggle labels. ClickHandler decides whether to show or hide by comparing the
        // label text with these strings.
        showAnswerText.setText(getActivity().getString(R.string.answer));
        showAnalysisText.setText(getActivity().getString(R.string.analysis));
        answerLayout.setVisibility(View.GONE);
        analysisText.setVisibility(View.GONE);
        rightOrWrongImage.setVisibility(View.GONE);

        // The previous button is hidden on the first page and the next button on the last page.
        // This keeps currentPage from moving outside questionList.
        if (currentPage == 0) {
            lastButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (currentPage == questionList.size() - 1) {
            nextButton.setVisibility(View.GONE);
            lastButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            lastButton.setVisibility(View.VISIBLE);
        }

        /**
         * Set the question and the type
         */
        questionType = question.getType();
        // Prefixes three tabs and the 1-based number, so page 2 reads "3. " before the subject.
        questionText.setText("\t\t\t" + String.valueOf(currentPage + 1) + ". " + question.getSubject());
        trueAnswerText.setText(question.getAnswer());
        analysisText.setText(question.getAnalysis());

        /**
         * Build option list and define adapter use for ListView
         */
        switch (questionType) {
            // A type code outside "1" to "5" matches no case, which leaves the title and
            // visibilities from the previous question.
            case "1":
                questionTypeName = "单项选择题";
                // buildOptions must run before the adapter is made, because it fills optionList.
                // It reads the question at currentPage, not the question parameter.
                buildOptions();
                singleChoiceAdapter = new SingleChoiceAdapter(getActivity(), optionList);
                optionListView.setAdapter(singleChoiceAdapter);

                break;

            case "2":
                questionTypeName = "多项选择题";
                buildOptions();
                multiChoiceAdapter = new MultiChoiceAdapter(getActivity(), optionList);
                optionListView.setAdapter(multiChoiceAdapter);
                break;

            case "3":
                questionTypeName = "填空题";
                // Fill-in and short-answer questions hide the option list and show the subjective
                // layout. The user reveals the answer and judges it on leaving.
                showAnswerText.setVisibility(View.VISIBLE);
                showAnalysisText.setVisibility(View.VISIBLE);
                optionListView.setVisibility(View.GONE);
                subjectiveLayout.setVisibility(View.VISIBLE);
                divideImage.setVisibility(View.GONE);
                break;
            case "4":
                questionTypeName = "简答题";
                showAnswerText.setVisibility(View.VISIBLE);
                showAnalysisText.setVisibility(View.VISIBLE);
                optionListView.setVisibility(View.GONE);
                subjectiveLayout.setVisibility(View.VISIBLE);
                divideImage.setVisibility(View.GONE);
                break;
            case "5":
                /**
                 * Define the reading question adapter
                 */
                questionTypeName = "阅读题";
                // Reading questions show their sub-questions in the list and hide the answer and
                // analysis buttons.
                optionListView.setVisibility(View.VISIBLE);
                showAnswerText.setVisibility(View.GONE);
                showAnalysisText.setVisibility(View.GONE);
                subjectiveLayout.setVisibility(View.GONE);

                // Reading sub-questions live in the same per-subject database name (readingStore).
                // They are looked up by the parent question's id as a prefix.
                readingQuestions = readingStore.queryQuestionsByIdPrefix(question.getId());

                // The adapter receives the sub-questions, the parent question and subjectKey.
                readingAdapter = new ReadingAdapter(getActivity(), readingQuestions, question, subjectKey);

                optionListView.setAdapter(readingAdapter);

                break;
        }
        // The toolbar title is set after the switch, so it uses the name just chosen.
        initToolbar(rootView, questionTypeName, R.id.toolbar);
        // Example: page 2 of 20 shows "3/20".
        getPageCountView().setText(currentPage + 1 + "/" + questionList.size());

        /**
         * Prepare the answer when changing to a new question
         */
        prepareAnswer(question);
    }

    /**
     * Prepare the answer for display
     *
     * @param question the question whose answer letters are converted to option indices
     */
    private void prepareAnswer(Question question) {
        // Both lists are cleared so that the indices belong only to the question being shown.
        answerLetters.clear();
        answerIndices.clear();
        // Only the lower-case letters "a" to "h" are mapped. Any other string leaves answerIndex
        // at its previous value, and that value is appended again.
        answerLetters.addAll(ActivityLogger.splitAnswer(question.getAnswer()));

        for (String answer : answerLetters) {
            switch (answer) {
                case "a":
                    answerIndex = 0;
                    break;
                case "b":
                    answerIndex = 1;
                    break;
                case "c":
                    answerIndex = 2;
                    break;
                case "d":
                    answerIndex = 3;
                    break;
                case "e":
                    answerIndex = 4;
                    break;
                case "f":
                    answerIndex = 5;
                    break;
                case "g":
                    answerIndex = 6;
                    break;
                case "h":
                    answerIndex = 7;
                    break;
            }

            answerIndices.add(answerIndex);

        }

        // Re-enables the navigation buttons that a previous or next click disabled, so the user
        // cannot move on while a fetch is pending.
        setNavigationEnabled(true);
        // Returns the scroll view to y = 20 for the new question, first at once and then smoothly.
        scrollView.scrollTo(0, 20);
        scrollView.smoothScrollTo(0, 20);
    }

    /**
     * 创建单选或多选题的选项列表
     */
    private void buildOptions() {
        // Shared setup for single and multiple choice questions: the option list is shown and the
        // subjective layout hidden.
        optionListView.setVisibility(View.VISIBLE);
        optionListView.setFocusable(false);
        showAnswerText.setVisibility(View.VISIBLE);
        showAnalysisText.setVisibility(View.VISIBLE);
        subjectiveLayout.setVisibility(View.GONE);
        currentQuestion = questionList.get(currentPage);
        optionList = new ArrayList<>();

        // Empty or null options are skipped, so list position k is the k-th filled option. The
        // letter-to-index mapping in prepareAnswer matches this only when options are filled from
        // A onward without gaps.
        if (currentQuestion.getA() != null && !currentQuestion.getA().equals("")) {
            optionList.add(currentQuestion.getA());
        }

        if (currentQuestion.getB() != null && !currentQuestion.getB().equals("")) {
            optionList.add(currentQuestion.getB());
        }

        if (currentQuestion.getC() != null && !currentQuestion.getC().equals("")) {
            optionList.add(currentQuestion.getC());
        }

        if (currentQuestion.getD() != null && !currentQuestion.getD().equals("")) {
            optionList.add(currentQuestion.getD());
        }

        if (currentQuestion.getE() != null && !currentQuestion.getE().equals("")) {
            optionList.add(currentQuestion.getE());
        }

        if (currentQuestion.getF() != null && !currentQuestion.getF().equals("")) {
            optionList.add(currentQuestion.getF());
        }

        if (currentQuestion.getG() != null && !currentQuestion.getG().equals("")) {
            optionList.add(currentQuestion.getG());
        }

        if (currentQuestion.getH() != null && !currentQuestion.getH().equals("")) {
            optionList.add(currentQuestion.getH());
        }
    }

    /**
     * Enables or disables the navigation buttons and sets the activity result
     *
     * @param enabled whether the navigation buttons are clickable
     */
    private void setNavigationEnabled(Boolean enabled) {
        // Only clickability changes here. Visibility is handled in showQuestion.
        lastButton.setClickable(enabled);
        nextButton.setClickable(enabled);

        // Sets result code 2 with no data on the hosting activity at every call, whether enabling
        // or disabling.
        getActivity().setResult(2, null);
    }

    /**
     * 切换填空题或简答题时显示对话框，由用户自己判断上一题是否答对
     */
    private void showResultDialog() {
        // The dialog cannot be cancelled, so the user must choose right or wrong before the screen
        // moves on.
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        dialogWindow = alertDialog.getWindow();
        // The custom layout is placed on the dialog's window after show().
        dialogWindow.setContentView(R.layout.result_dialog);

        wrongButton = (Button) dialogWindow.findViewById(R.id.wrong);
        rightButton = (Button) dialogWindow.findViewById(R.id.right);
        // The dialog buttons use the same ClickHandler dispatch, through the R.id.right and
        // R.id.wrong cases.
        wrongButton.setOnClickListener(new ClickHandler());
        rightButton.setOnClickListener(new ClickHandler());
    }

    /**
     * 判断单选或多选题是否答对，显示对错图标并标记列表项，答错的题目记入错题库
     */
    private void checkAnswer() {

        // Counts the options the user checked in a multiple-choice question.
        int trueOrFalse = 0;

        if (answerState == 0) {
            // Only choice questions are checked. For other types the answer button only toggles
            // the answer view.
            if (questionList.get(currentPage).getType().equals("1")
                    || questionList.get(currentPage).getType().equals("2")) {

                answerState = 1;
                rightOrWrongImage.setVisibility(View.VISIBLE);

                if (questionList.get(currentPage).getType().equals("1")) {

                    // Compares the selected position with answerIndex, which is the index of the
                    // last answer letter.
                    if (singleChoiceAdapter.getSelectedPosition() == answerIndex) {

                        // The adapter's selected map is keyed by true for the correct option and
                        // false for the user's wrong pick. The adapter draws both marks after
                        // notifyDataSetChanged.
                        singleChoiceAdapter.getSelectedMap().put(true, answerIndices.get(0));
                        resultBitmap = bitmapLoader.loadBitmap(R.drawable.answertrue, getActivity());
                        rightOrWrongImage.setImageBitmap(resultBitmap);


                    } else {

                        singleChoiceAdapter.getSelectedMap().put(true, answerIndices.get(0));

                        // A selected position of -1 or below is not recorded as a wrong pick.
                        if (singleChoiceAdapter.getSelectedPosition() > -1) {
                            singleChoiceAdapter.getSelectedMap().put(false, singleChoiceAdapter.getSelectedPosition());
                        }

                        resultBitmap = bitmapLoader.loadBitmap(R.drawable.answerwrong, getActivity());
                        rightOrWrongImage.setImageBitmap(resultBitmap);

                        // A wrong single-choice answer is stored in the error database together
                        // with subjectKey.
                        errorStore.insertQuestion(questionList.get(currentPage), subjectKey);
                    }

                    singleChoiceAdapter.notifyDataSetChanged();
                } else if (questionList.get(currentPage).getType().equals("2")) {

                    Log.e("多选", String.valueOf(questionList.get(currentPage).getId()));

                    // Marks every correct index in the selected map, so that map's size equals the
                    // number of correct options.
                    for (int index = 0; index < answerIndices.size(); index++) {
                        multiChoiceAdapter.getSelectedMap().put(answerIndices.get(index), true);

                    }

                    // Each checked option is counted. A checked option that is not a correct index
                    // ends the loop with the wrong icon.
                    for (int key : multiChoiceAdapter.getCheckedMap().keySet()) {

                        if (multiChoiceAdapter.getCheckedMap().get(key)) {
                            trueOrFalse++;

                            if (!multiChoiceAdapter.getSelectedMap().containsKey(key)) {

                                resultBitmap = bitmapLoader.loadBitmap(R.drawable.answerwrong, getActivity());
                                rightOrWrongImage.setImageBitmap(resultBitmap);

                                errorStore.insertQuestion(questionList.get(currentPage), subjectKey);

                                break;
                            }
                        }

                        // When the key equals the map size minus one, the count of checked options
                        // is compared with the count of correct ones. Example with keys visited 0,
                        // 1, 2, correct indices {0, 2} and checked {0, 2}: the count is 2 at key
                        // 2, which equals 2, so the answer is right.
                        if (key == multiChoiceAdapter.getCheckedMap().size() - 1) {

                            if (trueOrFalse == multiChoiceAdapter.getSelectedMap().size()) {

                                resultBitmap = bitmapLoader.loadBitmap(R.drawable.answertrue, getActivity());
                                rightOrWrongImage.setImageBitmap(resultBitmap);

                            } else {

                                resultBitmap = bitmapLoader.loadBitmap(R.drawable.answerwrong, getActivity());
                                rightOrWrongImage.setImageBitmap(resultBitmap);

                                errorStore.insertQuestion(questionList.get(currentPage), subjectKey);
                            }
                        }
                    }

                    multiChoiceAdapter.notifyDataSetChanged();

                }
            }
        }
    }

    /**
     * 从服务器获取题目的方法，无论是第一次加载，还是各种操作后重新加载
     *
     * @param question 想要获取的题目
     */
    private void fetchQuestion(final Question question) {
        // Reset before updateMoreFlag, which only ever sets the flag to "1".
        moreFlag = "0";

        // Used only for the plain update requests. The empty-type requests get an equivalent
        // listener from createResponseListener.
        Response.Listener<SubjResult> responseListener = new Response.Listener<SubjResult>() {
            @Override
            public void onResponse(final SubjResult subjResult) {

                handleResult(subjResult, question);
            }
        };

        updateMoreFlag(question);

        // Questions of types below 5 may need the server to fill in following types that have no
        // questions in the list.
        if (Integer.valueOf(question.getType()) < 5) {

            // On the last page, all types after this one are requested. The loop runs up to 5, so
            // for type 3 the string is "_4_5", which is cut to "4_5".
            if (currentPage + 1 == questionList.size()) {

                // Applies on the last page of the list.
                int currentType = Integer.parseInt(question.getType());

                String allType = "";

                while (currentType < 5) {

                    int nextType = currentType + 1;

                    allType = allType + "_" + String.valueOf(nextType);

                    currentType++;
                }

                // Example: type 3 gives "_4_5" from the loop, and cutting the first character
                // leaves "4_5".
                allType = allType.substring(1, allType.length());

                AppEnvironment.getInstance().getSession().updateSubjectEmptyTypes(allType, String.valueOf(question.getId()),
                        String.valueOf(question.getIdentifier()), String.valueOf(question.getUpdate_date()), moreFlag,
                        createResponseListener(question), volleyErrorListener, errorCallback);

            } else if ((Integer.valueOf(question.getType()) + 1) < Integer.valueOf(questionList.get(currentPage + 1).getType())) {

                // Applies when the next question's type is more than one above this one, so the
                // types in between are requested.
                int currentType = Integer.parseInt(question.getType());

                String allType = "";

                // Example: current type 1 and next type 4. The loop runs while the value is below
                // 3 and yields "_2_3", which is cut to "2_3".
                while (currentType < Integer.parseInt(questionList.get(currentPage + 1).getType()) - 1) {

                    int nextType = currentType + 1;

                    allType = allType + "_" + String.valueOf(nextType);

                    currentType++;
                }

                allType = allType.substring(1, allType.length());

                AppEnvironment.getInstance().getSession().updateSubjectEmptyTypes(allType, String.valueOf(question.getId()),
                        String.valueOf(question.getIdentifier()), String.valueOf(question.getUpdate_date()), moreFlag,
                        createResponseListener(question), volleyErrorListener, errorCallback);

            } else {

                // The next question has the same type or the following one, so nothing is missing
                // in between.
                AppEnvironment.getInstance().getSession().updateSubject(String.valueOf(question.getId()), String.valueOf(question.getIdentifier()),
                        String.valueOf(question.getUpdate_date()), moreFlag, responseListener, volleyErrorListener, errorCallback);
            }

        } else {
            // Reading questions are the last type, so only the plain update is sent.
            AppEnvironment.getInstance().getSession().updateSubject(String.valueOf(question.getId()), String.valueOf(question.getIdentifier()),
                    String.valueOf(question.getUpdate_date()), moreFlag, responseListener, volleyErrorListener, errorCallback);
        }
    }

    private void handleResult(final SubjResult subjResult, final Question question) {
        // Replies whose result code is not "200" are ignored here, with no reload or message.
        if (subjResult.getResultcode().equals("200")) {

            // The status selects the follow-up. "n" goes to handleChange, "u" stores the server's
            // copy first, and "d" reloads the page. Any other status does nothing.
            if (subjResult.getResult().getStatus().equals("n")) {
                handleChange(typeChain, subjResult.getResult(), question.getType());
            } else if (subjResult.getResult().getStatus().equals("u")) {

                // Only the first element of the update list is stored and merged.
                questionStore.updateQuestion(subjResult.getResult().getUpdate().get(0), new CompletionCallback() {
                    @Override
                    public void onComplete() {

                        // Snapshot of the list, so that questionList can be refilled in the same
                        // order while it is being replaced.
                        previousQuestions = new ArrayList<>();

                        previousQuestions.addAll(questionList);
                        questionList.clear();

                        // The list order is kept. The entry whose identifier matches is replaced
                        // by the server's copy, in its type's list too, so a rebuild keeps it.
                        for (Question question : previousQuestions) {

                            // Matching is by identifier. The replacement keeps the entry's
                            // position in both questionList and its type list.
                            if (question.getIdentifier() == subjResult.getResult().getUpdate().get(0).getIdentifier()) {
                                questionList.add(subjResult.getResult().getUpdate().get(0));
                                for (List<Question> typeQuestions : Arrays.asList(type1Questions, type2Questions, type3Questions, type4Questions, type5Questions)) {
                                    Collections.replaceAll(typeQuestions, question, subjResult.getResult().getUpdate().get(0));
                                }
                            } else {
                                questionList.add(question);
                            }
                        }

                        // The loop variable is out of scope here, so question is the fetched
                        // question and its type is passed on.
                        handleChange(typeChain, subjResult.getResult(), question.getType());
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Log.e("error", errorMessage);
                        // A failed store only shows the message. The page is neither reloaded nor
                        // marked.
                        ToastUtil.showToast(getActivity(), errorMessage);
                    }
                });

            } else if (subjResult.getResult().getStatus().equals("d")) {
                // Goes straight to reloadPage, which marks the page done and shows it again.
                reloadPage();
            }
        }
    }

    private void fetchWithTypes(String types, final Question question) {

        // Handles the first-page reply that can carry the earlier types in getBeforetype.
        Response.Listener<SubjResult> responseListener = new Response.Listener<SubjResult>() {
            @Override
            public void onResponse(final SubjResult subjResult) {

                // Other result codes end the chain with no reload.
                if (subjResult.getResultcode().equals("200")) {
                    // Earlier types are merged into the type lists and stored, and the list is
                    // rebuilt so that they stand ahead of this question, before the result is
                    // handled.
                    if (subjResult.getResult().getBeforetype() == null) {
                        handleResult(subjResult, question);
                    } else {
                        // Merges the earlier types into the type lists and nextQuestions. The
                        // following store and rebuild put them ahead of the current question.
                        addNewSubjects(subjResult.getResult().getBeforetype());

                        questionStore.insertQuestions(nextQuestions, new CompletionCallback() {
                            @Override
                            public void onComplete() {
                                buildQuestionList();
                                handleResult(subjResult, question);
                            }

                            @Override
                            public void onError(String errorMessage) {
                            }
                        });
                    }
                }
            }
        };

        // Sends the literal "0" as the flag and does not touch moreFlag, which handleChange later
        // reads from the field.
        AppEnvironment.getInstance().getSession().updateSubjectFirst(types, String.valueOf(question.getId()), String.valueOf(question.getIdentifier()),
                String.valueOf(question.getUpdate_date()), "0", responseListener, volleyErrorListener, errorCallback);
    }

    private Response.Listener<SubjResult> createResponseListener(final Question question) {
        // Binds the reply to the question that was asked for, so handleResult gets the question
        // along with the reply.
        return new Response.Listener<SubjResult>() {
            @Override
            public void onResponse(final SubjResult subjResult) {

                handleResult(subjResult, question);
            }
        };
    }

    /**
     * 当切换下一题或切换上一题时加载下一个类型的题目方法
     *
     * @param type 当前题目的类型
     */
    private void handleChange(final String typeChain, final ChangeResult result, final String type) {
        // moreFlag "1" means the fetched question was the last of its type, so the reply may carry
        // more questions of that type and the next types. Otherwise the page is simply reloaded.
        if (moreFlag.equals("1")) {
            // Without new questions of the same type, only the next types are considered.
            if (result.getNewsubject() == null) {
                handleChangeAfterSync(typeChain, false, result, type);
            } else if (result.getNewsubject() != null) {
                // New same-type questions are stored before merging, so they are in the database
                // when they are shown.
                questionStore.insertQuestions(result.getNewsubject(), new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        handleChangeAfterSync(typeChain, true, result, type);
                    }

                    @Override
                    public void onError(String errorMessage) {

                    }
                });
            } else if (result.getBeforetype() == null) {

            }
        } else if (moreFlag.equals("0")) {
            // No more questions are expected, so the page is marked done and shown.
            reloadPage();
        }
    }

    /**
     * 处理题目变化后的更新问题
     */
    private void handleChangeAfterSync(final String typeChain, Boolean loadNewQuestion, final ChangeResult result, final String type) {
        // When false, no same-type questions arrived, and only the next types are merged, stored
        // and added to the rebuilt list.
        if (!loadNewQuestion) {
            // Nothing further to merge, so the current page is shown as it is.
            if (result.getNexttype() == null) {
                reloadPage();
            } else {
                // The next-type questions are added to their type lists and nextQuestions before
                // being stored. Then the rebuild places them after the current type.
                addNewSubjects(result.getNexttype());

                questionStore.insertQuestions(nextQuestions, new CompletionCallback() {
                    @Override
                    public void onComplete() {

                        buildQuestionList();
                        reloadPage();
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                });
            }
        } else {


            // Only same-type questions arrived, so they are appended to their type list.
            if (result.getNexttype() == null) {
                appendQuestions(type, result.getNewsubject());
            } else {
                // Both next types and same-type questions arrived. The next types are stored
                // first, and the same-type questions are appended afterwards.
                addNewSubjects(result.getNexttype());

                questionStore.insertQuestions(nextQuestions, new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        // addNewSubjects appends type-5 questions last, so the last element's type
                        // tells whether the batch holds reading questions.
                        if (nextQuestions.get(nextQuestions.size() - 1).getType().equals("5")) {
                            List<Question> subQuestions = new ArrayList<>();

                            // Sub-questions of every question in the batch are gathered, so
                            // reading questions find them in readingStore before they are shown.
                            for (Question question : nextQuestions) {
                                subQuestions.addAll(question.getSubjs());
                            }

                            // Same-type questions are appended only after the sub-questions are
                            // stored. On failure the message is shown and the page reloaded
                            // without appending.
                            readingStore.insertQuestions(subQuestions, new CompletionCallback() {
                                @Override
                                public void onComplete() {
                                    appendQuestions(type, result.getNewsubject());
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    ToastUtil.showToast(getActivity(), errorMessage);
                                    reloadPage();
                                }
                            });
                        } else {
                            appendQuestions(type, result.getNewsubject());
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                });
            }
        }
    }

    private void addNewSubjects(NewSubj result) {

        // Cleared first, so nextQuestions holds only this reply's questions, while the type lists
        // keep growing.
        nextQuestions.clear();

        // Each type's questions are appended to its own list and to nextQuestions in type order 1
        // to 5. No duplicate check is made, and questionList is not rebuilt here.
        if (result.getType1() != null) {
            type1Questions.addAll(result.getType1());
            nextQuestions.addAll(result.getType1());
        }

        if (result.getType2() != null) {
            type2Questions.addAll(result.getType2());
            nextQuestions.addAll(result.getType2());
        }

        if (result.getType3() != null) {
            type3Questions.addAll(result.getType3());
            nextQuestions.addAll(result.getType3());
        }

        if (result.getType4() != null) {
            type4Questions.addAll(result.getType4());
            nextQuestions.addAll(result.getType4());
        }

        if (result.getType5() != null) {
            type5Questions.addAll(result.getType5());
            nextQuestions.addAll(result.getType5());
        }
    }

    /**
     * 把同一类型的下一批题目加入列表并重新显示
     *
     * @param type 新加载题目的类型代码 "1"…"5"（所问题目的类型，不是显示的类型名）
     */
    private void appendQuestions(String type, List<Question> list) {

        // Adds a same-type batch to its type list, rebuilds questionList and reloads. An unknown
        // type code changes nothing.
        switch (type) {
            case "1":
                type1Questions.addAll(list);
                buildQuestionList();
                reloadPage();
                break;

            case "2":
                type2Questions.addAll(list);
                buildQuestionList();
                reloadPage();
                break;

            case "3":
                type3Questions.addAll(list);
                buildQuestionList();
                reloadPage();
                break;

            case "4":
                type4Questions.addAll(list);
                buildQuestionList();
                reloadPage();
                break;

            // Reading questions need their sub-questions stored before the rebuild and reload show
            // them.
            case "5":
                type5Questions.addAll(list);

                // Collects the sub-questions of every question in the batch, to be stored under
                // the same per-subject database name.
                List<Question> subQuestions = new ArrayList<>();

                for (Question question : list) {
                    subQuestions.addAll(question.getSubjs());
                }

                // The rebuild and reload run in the callback, after the sub-questions are stored.
                readingStore.insertQuestions(subQuestions, new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        buildQuestionList();
                        reloadPage();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // On failure type5Questions is already extended, but questionList is
                        // reloaded without a rebuild.
                        ToastUtil.showToast(getActivity(), errorMessage);
                        reloadPage();
                    }
                });
                break;
        }
    }

    /**
     * 获取当前题目的类型并判断本类型中的总数，判断下一题是否同种类型
     */
    private void updateMoreFlag(Question question) {
        // Sets moreFlag to "1" when currentPage is the last index covered by this type and all
        // earlier ones in questionList.
        switch (question.getType()) {
            case "1":
                // Type-1 questions come first in the list, so the last one sits at index size
                // minus one.
                if (currentPage == (type1Questions.size() - 1)) {
                    moreFlag = "1";
                }
                break;

            case "2":
                // Example: with 5 type-1 and 3 type-2 questions, a type-2 question on page 7
                // matches 5 + 3 - 1 = 7.
                if (currentPage == (type1Questions.size() + type2Questions.size() - 1)) {
                    moreFlag = "1";
                }
                break;

            case "3":
                if (currentPage == (type1Questions.size() + type2Questions.size() + type3Questions.size() - 1)) {
                    moreFlag = "1";
                }
                break;

            case "4":
                if (currentPage == (type1Questions.size() + type2Questions.size() + type3Questions.size()
                        + type4Questions.size() - 1)) {
                    moreFlag = "1";
                }
                break;

            case "5":
                // Type 5 is last in the list, so its last question is the last page.
                if (currentPage == questionList.size() - 1) {
                    moreFlag = "1";
                }
                break;
        }
    }

    /**
     * 保存页码和对应题目的类型
     */
    @Override
    public void onPause() {
        // Saves the page argument, not the page shown, into Constant.PAGES. An argument not below
        // the list size becomes 0.
        super.onPause();
        int restoredPage = (int) getArguments().getLong(ARG_PAGE);
        if (restoredPage < questionList.size()) {
            Constant.PAGES = restoredPage;
        } else {
            Constant.PAGES = 0;
        }
        // The type of the question at the saved page is stored only when the list has questions.
        if (questionList.size() > 0) {
            Constant.TYPE = questionList.get(Constant.PAGES).getType();
        }

    }

    /**
     * Both checks are needed. After detaching, getActivity is null, and isAdded reports whether
     * the fragment is still in its activity.
     */
    private boolean isAttached() {
        return getActivity() != null && isAdded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Snapshot of questionList taken in handleResult while an updated question is merged.
     */
    List<Question> previousQuestions;
    /**
     * Sub-questions of the shown reading question, from readingStore.
     */
    private List<Question> readingQuestions;

    /**
     * Called for server-side errors. It stores the message and code, then posts message 1 so
     * messageHandler shows it and decides between signing out and reloading.
     */
    private RequestHelper.ErrorResultCallback errorCallback = new RequestHelper.ErrorResultCallback() {
        @Override
        public void onError(ErrorResult errorResult) {
            Log.e("pwderror", errorResult.getResult());

            // These fields persist after the error. volleyErrorListener skips the ParseError that
            // follows this error and clears errorMessage then.
            errorMessage = errorResult.getResult();
            // The error code is checked by messageHandler against "900011" and "900017".
            errorCode = errorResult.getResultCode();

            // Posts to messageHandler instead of acting here, so the toast and reload run on the
            // handler's thread.
            messageHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Volley error path for every request in this fragment. It either reports a network error or
     * consumes the marker left by errorCallback.
     */
    private Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            // Skips everything when the fragment is detached, since getActivity and getString
            // would fail.
            if (getActivity() != null)
                if (isAdded()) {
                    // A network error is toasted and followed by a reload. The ParseError that
                    // follows a server error (handled through errorCallback) is skipped once.
                    if (errorMessage.equals("")) {
                        // The network error text is shown through ToastUtil and also as a long
                        // Toast.
                        ToastUtil.showToast(getActivity(), getActivity().getString(R.string.http_error));
                        Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                        Log.e("volley", error.toString());

                        // After a network error the page is still marked done and shown again.
                        reloadPage();
                    } else {
                        // Clears the marker, so the next Volley error is treated as a network
                        // error again.
                        errorMessage = "";
                    }
                }
        }
    };

    /**
     * Implements the ClickListener methods.
     */
    private class ClickHandler implements View.OnClickListener {

        /**
         * One handler for the screen buttons and the dialog buttons, told apart by view id.
         */
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                /**
                 * The button to show or hide the answer to the question.
                 */
                case R.id.show_answer:

                    /**
                     * Trigger the method that will display the correct/incorrect icon
                     */
                    checkAnswer();

                    /**
                     * Toggle the display of the answer
                     */
                    if (showAnswerText.getText().toString().equals(getString(R.string.answer))) {
                        // The label text is the toggle state. showQuestion resets it to the answer
                        // string, so the first click always shows the answer.
                        answerLayout.setVisibility(View.VISIBLE);
                        showAnswerText.setText(getString(R.string.close_answer));
                    } else {
                        answerLayout.setVisibility(View.GONE);
                        showAnswerText.setText(getString(R.string.answer));
                    }

                    break;

                /**
                 * The button to show or hide the analysis for the question.
                 */
                case R.id.show_analysis:

                    /**
                     * Toggle the display of the analysis
                     */
                    if (showAnalysisText.getText().toString().equals(getString(R.string.analysis))) {
                        // Toggles the same way as the answer button, using the analysis label as
                        // the state.
                        analysisText.setVisibility(View.VISIBLE);
                        showAnalysisText.setText(getString(R.string.close_analysis));
                    } else {
                        analysisText.setVisibility(View.GONE);
                        showAnalysisText.setText(getString(R.string.analysis));
                    }

                    break;

                /**
                 * The button for the previous question; after a fill-in or short-answer question
                 * the user is first asked whether it was answered right.
                 */
                case R.id.last:
                    // Disabled until prepareAnswer runs for the next shown question, so repeated
                    // clicks cannot move the page more than once per display.
                    setNavigationEnabled(false);
                    // Decremented before the dialog opens, so the wrong button refers to the
                    // question just left as currentPage + 1.
                    currentPage--;

                    // questionType still holds the type of the question being left. Fill-in and
                    // short-answer questions are judged by the user before moving.
                    if (questionType.equals("3") || questionType.equals("4")) {
                        navDirection = "last";
                        showResultDialog();
                    } else {
                        // Going back does not contact the server. reloadPage marks the earlier
                        // question and shows it.
                        reloadPage();
                    }

                    break;

                /**
                 * The button for the next question; after a fill-in or short-answer question
                 * the user is first asked whether it was answered right.
                 */
                case R.id.next:
                    setNavigationEnabled(false);
                    // Incremented before the dialog, so the wrong button refers to the question
                    // just left as currentPage - 1.
                    currentPage++;

                    if (questionType.equals("3") || questionType.equals("4")) {
                        navDirection = "next";

                        showResultDialog();
                    } else {

                        // Going forward fetches the new question from the server through
                        // loadCurrentQuestion.
                        loadCurrentQuestion();
                    }
                    break;

                /**
                 * The button for collect the question.
                 */
                case R.id.collect:
                    // Stores the shown question in the collect database with subjectKey, then
                    // confirms with a toast.
                    collectStore.insertQuestion(questionList.get(currentPage), subjectKey);

                    ToastUtil.showToast(getActivity(), "已收藏");
                    break;

                /**
                 * The user marks the previous question as answered right.
                 */
                case R.id.right:
                    // A right answer stores nothing. The dialog closes and the pending move
                    // completes.
                    alertDialog.dismiss();

                    // navDirection tells which move was pending: a reload for back, a fetch for
                    // forward.
                    if (navDirection.equals("last")) {
                        reloadPage();
                    } else if (navDirection.equals("next")) {
                        loadCurrentQuestion();
                    }

                    break;

                /**
                 * The user marks the previous question as answered wrong.
                 */
                case R.id.wrong:
                    alertDialog.dismiss();

                    if (navDirection.equals("last")) {

                        // Example: leaving page 5 backward sets currentPage to 4, so page 5's
                        // question is stored as wrong.
                        errorStore.insertQuestion(questionList.get(currentPage + 1), subjectKey);
                        reloadPage();

                    } else if (navDirection.equals("next")) {

                        // Example: leaving page 4 forward sets currentPage to 5, so page 4's
                        // question is stored as wrong before the fetch.
                        errorStore.insertQuestion(questionList.get(currentPage - 1), subjectKey);
                        loadCurrentQuestion();
                    }
                    break;
            }
        }
    }
}
