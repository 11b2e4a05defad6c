/*
 * Apart from the static loggers list, these helpers keep no state and each takes what it needs as
 * arguments. parseSubjectKey builds on parseParams; every other helper stands alone.
 */
package com.evvizo.tiku.until;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs activity lifecycle events and holds the small helpers the screens share: parsing of the
 * scanned and question parameters, answer letters, file and database names, and screen sizes.
 */
public class ActivityLogger {

    private static final String TAG = "ImplementActivity";

    /**
     * 答题进度的记录者；Constant.indexs 是当前答题目录的下标
     */
    public static List<ProgressRecorder> loggers = new ArrayList<ProgressRecorder>();

    public interface ProgressRecorder {
        void record(String questionData, long count, int total);
    }

    public static void setup(Context appContext) {
        // 各个帮助方法都传入自己的 Context，这里不用保存
    }

    public static void log(Activity activity, String event) {
        // Logs under the tag ImplementActivity as event, underscore, simple class name, for
        // example "onResume_GuideActivity".
        Log.i(TAG, event + "_" + activity.getClass().getSimpleName());
    }

    /**
     * 科目题库的数据库文件名，与 SubjectDatabaseHelper("zysctk_" + abbreviate) 一致
     */
    public static String getDatabaseName(String abbreviate) {
        // For "kj01" this gives "zysctk_kj01.db".
        return "zysctk_" + abbreviate + ".db";
    }

    /**
     * The part of a path after its last '/'.
     */
    public static String getFileName(String path) {
        // With no '/', lastIndexOf gives -1 and the whole string comes back. A path ending in '/'
        // gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Reads "key=value" pairs joined by '&', after a '?' when there is one. Pieces without '='
     * are skipped, so text with no pairs gives an empty map.
     */
    public static Map<String, String> parseParams(String text) {
        // Example: "scan?id=12&abbreviate=kj01&x" gives {id=12, abbreviate=kj01}. The
        // LinkedHashMap keeps the pairs in the order they appear.
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Without a '?', indexOf returns -1 and the +1 makes the whole text the query. Only the
        // first '?' counts.
        String query = text.substring(text.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            // index > 0 also skips pieces that start with '=', since they have no key. Splitting
            // at the first '=' keeps any later '=' in the value, and a repeated key keeps its last
            // value.
            if (index > 0) {
                params.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
        return params;
    }

    /**
     * 题目参数形如 "id=12&abbreviate=kj01"，返回其中的科目缩写
     */
    public static String parseSubjectKey(String questionData) {
        // Returns null when the text has no abbreviate pair.
        return parseParams(questionData).get("abbreviate");
    }

    /**
     * The answer's option letters in lower case and in order: "AC", "a,c" and "A、C" all give
     * [a, c]. Anything that is not a letter from a to h is left out.
     */
    public static List<String> splitAnswer(String answer) {
        List<String> letters = new ArrayList<String>();
        if (answer == null) {
            return letters;
        }
        // Repeats are kept: "AAb" gives [a, a, b].
        for (char c : answer.toLowerCase().toCharArray()) {
            if (c >= 'a' && c <= 'h') {
                letters.add(String.valueOf(c));
            }
        }
        return letters;
    }

    /**
     * 评论内容中的 HTML 标记和实体按文字显示
     */
    public static CharSequence formatContent(String content) {
        // null becomes an empty string instead of being passed to Html.fromHtml.
        return content == null ? "" : Html.fromHtml(content);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which counts as not
        // connected.
        return info != null && info.isConnected();
    }
}
