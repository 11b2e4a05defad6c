/*
 * Builds and enqueues every HTTP POST the app sends to its question-bank server. Each method fills
 * a string-keyed HashMap of form fields and appends an endpoint suffix to BASE_URL plus APP_ID. It
 * wraps both in a JsonObjectPostRequest, or in a MultipartRequest when files go along, bound to a
 * result model class, and hands it to TiKu.getInstance().addToQueue. Nothing is returned: the
 * parsed model reaches the caller's Listener, and failures go to the ErrorListener or the
 * RequestHelper.ErrorResultCallback as the request classes route them. The session token, device
 * id and activation values are read from the static Constant fields when each method runs, so they
 * must be set before the call that needs them.
 */
package com.evvizo.tiku.request;

import android.util.Log;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.evvizo.tiku.TiKu;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.CheckUpdate;
import com.evvizo.tiku.model.CodeResult;
import com.evvizo.tiku.model.DirectoryResult;
import com.evvizo.tiku.model.LoginResult;
import com.evvizo.tiku.model.MedioResult;
import com.evvizo.tiku.model.NewsResult;
import com.evvizo.tiku.model.QuestionResult;
import com.evvizo.tiku.model.Result;
import com.evvizo.tiku.model.SubjResult;
import com.evvizo.tiku.model.TopCollectResult;
import com.evvizo.tiku.model.VedioResult;
import com.evvizo.tiku.model.VideoDirecResult;
import com.evvizo.tiku.model.VideoListResult;
import com.evvizo.tiku.model.WeiBoResult;
import com.evvizo.tiku.until.ActivityLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state, so one instance can be shared or a new one made per call; every
 * endpoint string is a static constant fixed when the class is first loaded.
 */
public class TikuApi {

    /**
     * 接口服务器；系统属性 tiku.server 可指向另一台服务器，如 "http://127.0.0.1:8080"
     */
    private static final String SERVER = System.getProperty("tiku.server", "https://technology.edu-app.example");
    /**
     * Reads the same tiku.server property key as SERVER, so one setting redirects both the
     * interface host and the web page addresses below. Because these fields are static final, the
     * property must be set before this class is first touched; later changes to it are not seen.
     */
    private static final String WEB_SERVER = System.getProperty("tiku.server", "https://www.edu-app.example");

    /**
     * 接口域名
     */
    public static final String BASE_URL = SERVER + "/app=";
    /**
     * Endpoint URLs join three parts, BASE_URL + APP_ID + a path suffix: SERVER + "/app=" +
     * "zysctk" + ".user_login" gives SERVER followed by "/app=zysctk.user_login". Version checks
     * use this prefix with APP_ID and no suffix, giving SERVER followed by "/adr_version=zysctk".
     */
    private static final String VERSION_URL = SERVER + "/adr_version=";

    /**
     * 接口请求的app
     */
    public static final String APP_ID = "zysctk";

    public static final String APP_NAME = "zysctk";
    /**
     * 新闻地址
     */
    public static final String NEWS_LIST_URL = WEB_SERVER + "/app_news/list.php?fid=41";

    /**
     * 论坛地址
     */
    public static final String BBS_FORUM_URL = WEB_SERVER + "/app_bbs/sc/forum.php";

    public static final String ABOUT_URL = WEB_SERVER + "/app_news/about.htm";
    /**
     * 登录
     */
    private static final String LOGIN_PATH = ".user_login";

    /**
     * 用户信息
     */
    private static final String USER_INFO_PATH = ".user_info";
    /**
     * 科目、目录
     */
    private static final String SUBJECT_PATH = ".zy_subj";
    /**
     * 重置密码
     */
    private static final String REPLACE_PASSWORD_PATH = ".replace_password";
    /**
     * 统计
     */
    private static final String STATISTICS_PATH = ".statistics";
    /**
     * 注册
     */
    private static final String USER_REGISTER_PATH = ".user_register";
    /**
     * 获取验证码
     */
    private static final String VERIFY_CODE_PATH = ".verifycode";
    /**
     * 更新试题
     */
    private static final String UPDATE_SUBJECT_PATH = ".update_subj";


    /**
     * 置顶收藏
     */
    private static final String TOP_COLLECT_PATH = ".top_collect";
    /**
     * Used by getTopWrong, whose reply is parsed with the same TopCollectResult model as the
     * collect list.
     */
    private static final String TOP_WRONG_PATH = ".top_wrong";

    /**
     * 获取视频接口
     */
    private static final String VIDEO_PATH = ".video";
    /**
     * 获取新闻接口
     */
    private static final String APP_NEWS_PATH = ".appnews";

    /**
     * 获取微博接口
     */
    private static final String TWEET_PATH = ".tweet";
    /**
     * 发送微博接口
     */
    private static final String SEND_TWEET_PATH = ".send_tweet";
    /**
     * 发送评论接口
     */
    private static final String COMMENT_TWEET_PATH = ".comment_tweet";
    /**
     * 微博顶踩接口
     */
    private static final String ATTITUDES_TWEET_PATH = ".attitudes_tweet";
    /**
     * 删除微博接口
     */
    private static final String RM_TWEET_PATH = ".rmtweet";
    /**
     * 个人微博接口
     */
    private static final String USER_TWEET_PATH = ".user_tweet";
    /**
     * 视频名称目录获取
     */
    private static final String VIDEO_DIRECTORYS_PATH = ".video_directorys";
    /**
     * 视频路径获取
     */
    private static final String VIDEO_LIST_PATH = ".video_list";
    /**
     * Queried by getVideoUrl with a file name plus the device id and the stored token.
     */
    private static final String VIDEO_URL_PATH = ".video_url";
    private static final String REGISTER_INVITE_CODE_PATH = ".register_invite_code";
    /**
     * Called by verifyEquipment, which sends only the device identifier and the token.
     */
    private static final String VERIFY_EQUIPMENT_PATH = ".verifyequipment";

    /**
     * 登录
     */
    public void userLogin(String username, String password, Listener<LoginResult> listener, ErrorListener errorListener, RequestHelper.ErrorResultCallback errorResultCallback) {
        // Besides the credentials, the stored device id Constant.Udid goes under the key
        // identifier, so it must already be set when login runs.
        Map params = new HashMap();
        params.put("username", username);
        params.put("password", password);
        params.put("identifier", Constant.Udid);
        // Resolves to SERVER followed by "/app=zysctk.user_login".
        String url = BASE_URL + APP_ID + LOGIN_PATH;
        // The type argument and LoginResult.class must agree with the listener's type, because the
        // reply body is parsed into that class before the listener sees it.
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<LoginResult>(url, LoginResult.class, listener, errorListener, errorResultCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 获取考试科目目录路径
     */
    public void getSubjectDirectory(String _method, String _selectType, String _abbreviate, String _subjtype, String _id, Listener<DirectoryResult> listener, ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {
        // selecttype decides which other keys go out: "j" sends id only; "f" or "d" sends
        // abbreviate, plus subjtype when it is not empty; any other value sends neither, so _id,
        // _abbreviate and _subjtype are then ignored. Example: selecttype "f", abbreviate "abc",
        // subjtype "" sends token, method, selecttype=f and abbreviate=abc. _selectType must not
        // be null, since equals is called on it.
        Map params = new HashMap();
        params.put("token", Constant.TOKENS);
        params.put("method", _method);
        params.put("selecttype", _selectType);
        if (_selectType.equals("j")) {
            params.put("id", _id);
        } else if (_selectType.equals("f") || _selectType.equals("d")) {
            params.put("abbreviate", _abbreviate);

            // _subjtype is only dereferenced on the "f"/"d" branch, so a null here throws
            // NullPointerException, while for "j" it may be null.
            if (!_subjtype.equals("")) {
                params.put("subjtype", _subjtype);
            }
        }

        String url = BASE_URL + APP_ID + SUBJECT_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<DirectoryResult>(url, DirectoryResult.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }


    /**
     * 获取考试题目
     */
    public void getQuestions(String _method, String _selectType, String _abbreviate, String _id, Listener<QuestionResult> listener, ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {
        // Posts to the same subject endpoint as getSubjectDirectory but parses a QuestionResult,
        // and unlike there abbreviate is always sent whatever selecttype holds.
        Map params = new HashMap();
        params.put("token", Constant.TOKENS);
        params.put("method", _method);
        params.put("selecttype", _selectType);
        params.put("abbreviate", _abbreviate);
        // An empty _id leaves the key out; a null _id throws NullPointerException.
        if (!_id.equals("")) {
            params.put("id", _id);
        }
        // subjtype is fixed at "6" on every call; no argument changes it.
        params.put("subjtype", "6");

        // Writes to standard output rather than through Log, which on Android shows up in logcat
        // under the System.out tag.
        System.out.println("method:" + _method + "\nselecttype:" + _selectType
                + "\nabbreviate:" + _abbreviate + "\n");
        String url = BASE_URL + APP_ID + SUBJECT_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<QuestionResult>(url, QuestionResult.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 更新用户信息
     */


    public void updateUserInfo(String fileurl, String headername, String name, String age,
                               String sex, Listener<Result> listener,
                               ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // Empty headername, age or sex leave their keys out, so only the fields the caller filled
        // in are sent; name is always sent, even when empty. A null in any of the three checked
        // strings, or in fileurl below, throws NullPointerException.
        Map params = new HashMap();
        if (!headername.equals("")) {
            params.put("headername", headername);
        }
        params.put("name", name);
        if (!age.equals("")) {
            params.put("age", age);
        }
        if (!sex.equals("")) {
            params.put("sex", sex);
        }
        // mood is always the fixed string "123", whatever the user entered.
        params.put("mood", "123");
        params.put("token", Constant.TOKENS);

        // File fields travel in a map separate from the text fields; MultipartRequest receives
        // both and builds the multipart body from them.
        Map filesParams = new HashMap();
        // An empty fileurl adds no file part, so only text fields go out; otherwise the string is
        // stored under the field name inputfile.
        if (!fileurl.equals("")) {
            Log.i("fileurl", fileurl);

            filesParams.put("inputfile", fileurl);
        }


        // Resolves to SERVER followed by "/app=zysctk.user_info".
        String url = BASE_URL + APP_ID + USER_INFO_PATH;
        MultipartRequest mulRequest = new MultipartRequest<Result>(url, Result.class, listener, errorListener, errorCallback, params, filesParams);
        TiKu.getInstance().addToQueue(mulRequest);
    }

    /**
     * 注册
     */
    public void register(String username, String password, String code, Listener<Result> listener, ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {
        // The code goes under the key verifycode, the same key replacePassword uses; no token is
        // sent, so no stored login is needed.
        Map params = new HashMap();
        params.put("username", username);
        params.put("password", password);
        params.put("verifycode", code);
        String url = BASE_URL + APP_ID + USER_REGISTER_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<Result>(url, Result.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 统计
     */
    public void reportStatistics(String id, Listener<Result> listener, ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {
        // Only the id is sent, with no token, so this call does not depend on Constant.TOKENS
        // being set.
        Map params = new HashMap();
        params.put("id", id);
        String url = BASE_URL + APP_ID + STATISTICS_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<Result>(url, Result.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 获取验证码
     */
    public void sendVerifyCode(String username, Listener<Result> listener, ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {
        // Sends only the username; the reply is a plain Result.
        Map params = new HashMap();
        params.put("username", username);
        String url = BASE_URL + APP_ID + VERIFY_CODE_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<Result>(url, Result.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 重置密码
     */
    public void replacePassword(String username, String password, String verifycode, Listener<Result> listener, ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {
        // Sends the same three keys as register, but to the reset endpoint, and likewise without a
        // token.
        Map params = new HashMap();
        params.put("username", username);
        params.put("password", password);
        params.put("verifycode", verifycode);
        String url = BASE_URL + APP_ID + REPLACE_PASSWORD_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<Result>(url, Result.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 检测升级
     */
    public void checkUpdate(int versioncode, Listener<CheckUpdate> listener, ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {
        // Every other value put into these maps is a string, so the int is turned into its decimal
        // form first: 12 becomes "12".
        Map params = new HashMap();
        params.put("versioncode", String.valueOf(versioncode));
        // Unlike every other method here, the URL has no path suffix: VERSION_URL + APP_ID.
        String url = VERSION_URL + APP_ID;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<CheckUpdate>(url, CheckUpdate.class, listener, errorListener, errorCallback, params);
        jsonRequest.setTimeoutSeconds(10000);
        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 更新试题
     */
    public void updateSubject(String id, final String identifier, final String updateDate,
                              String last, final Listener<SubjResult> listener,
                              ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // updateSubjectFirst and updateSubjectEmptyTypes post to this same URL with these five
        // keys plus one extra key, first or emptytypes, and use the same 10-second timeout and
        // SubjResult model, so the three requests differ only by that key.
        Map params = new HashMap();

        params.put("token", Constant.TOKENS);
        params.put("id", id);
        // The identifier key carries the question's identifier here, not Constant.Udid as in
        // login and device checks.
        params.put("identifier", identifier);
        params.put("update_date", updateDate);
        params.put("last", last);

        String url = BASE_URL + APP_ID + UPDATE_SUBJECT_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<SubjResult>(url, SubjResult.class, listener, errorListener, errorCallback, params);
        // All three subject updates and both top lists pass 10 (seconds), while checkUpdate passes
        // 10000. The value is handed to the request as it stands.
        jsonRequest.setTimeoutSeconds(10);

        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 更新试题
     */
    public void updateSubjectFirst(String first, String id, final String identifier, final String updateDate,
                                   String last, final Listener<SubjResult> listener,
                                   ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // Same request as updateSubject with the first key added; all other values pass through
        // unchanged.
        Map params = new HashMap();

        params.put("first", first);
        params.put("token", Constant.TOKENS);
        params.put("id", id);
        params.put("identifier", identifier);
        params.put("update_date", updateDate);
        params.put("last", last);

        String url = BASE_URL + APP_ID + UPDATE_SUBJECT_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<SubjResult>(url, SubjResult.class, listener, errorListener, errorCallback, params);
        jsonRequest.setTimeoutSeconds(10);

        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 下载 emptytypes 所对应的 type 和相应 id 的题目
     */
    public void updateSubjectEmptyTypes(String emptytypes, String id, final String identifier, final String updateDate,
                                        String last, final Listener<SubjResult> listener,
                                        ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // emptytypes is sent as one string, however many types it names; the rest matches
        // updateSubject.
        Map params = new HashMap();

        params.put("token", Constant.TOKENS);
        params.put("id", id);
        params.put("identifier", identifier);
        params.put("update_date", updateDate);
        params.put("last", last);
        params.put("emptytypes", emptytypes);

        String url = BASE_URL + APP_ID + UPDATE_SUBJECT_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<SubjResult>(url, SubjResult.class, listener, errorListener, errorCallback, params);
        jsonRequest.setTimeoutSeconds(10);

        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 获取置顶收藏
     * token：用户信息 post 上来
     */
    public void getTopCollect(

            final Listener<TopCollectResult> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // Only Constant.TOKENS is sent, read at the moment of the call.
        Map params = new HashMap();

        params.put("token", Constant.TOKENS);

        String url = BASE_URL + APP_ID + TOP_COLLECT_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<TopCollectResult>(url, TopCollectResult.class, listener, errorListener, errorCallback, params);
        jsonRequest.setTimeoutSeconds(10);

        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 获取置顶错题
     * token：用户信息 post 上来
     */
    public void getTopWrong(

            final Listener<TopCollectResult> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // Same body and timeout as getTopCollect; only the path differs.
        Map params = new HashMap();

        params.put("token", Constant.TOKENS);

        String url = BASE_URL + APP_ID + TOP_WRONG_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<TopCollectResult>(url, TopCollectResult.class, listener, errorListener, errorCallback, params);
        jsonRequest.setTimeoutSeconds(10);

        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 获取视频
     */
    public void getVideo(

            final Listener<MedioResult> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // No parameter map is built: null is passed as the params argument, as getVideoDirectories
        // also does.
        String url = BASE_URL + APP_ID + VIDEO_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<MedioResult>(url, MedioResult.class, listener, errorListener, errorCallback, null);

        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 获取新闻
     */
    public void getAppNews(

            String page, String num,
            final Listener<NewsResult> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // page and num are sent as the caller's strings; no default is applied when they are
        // empty.
        Map params = new HashMap();
//        page:第几页
//        num：每页几个
        params.put("page", page);
        params.put("num", num);
        String url = BASE_URL + APP_ID + APP_NEWS_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<NewsResult>(url, NewsResult.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 获取微博
     */
    public void getTweets(

            String id, String num,
            final Listener<WeiBoResult> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        Map params = new HashMap();
//        id：开始记录 sql 的 id
        params.put("id", id);
        // The token is added only when Constant.TOKENS is not empty, so without a stored token the
        // list is still requested, just without that key; a null TOKENS throws
        // NullPointerException here.
        if (!Constant.TOKENS.equals("")) {
            params.put("token", Constant.TOKENS);
        }
//        num：每页几个
        params.put("num", num);
        String url = BASE_URL + APP_ID + TWEET_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<WeiBoResult>(url, WeiBoResult.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 发送微博
     */
    public void sendTweet(

            String text, String author, String pic_ids, List<String> images,
            final Listener<Result> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // text and author are always sent; pic_ids is dropped when empty and throws
        // NullPointerException when null.
        Map params = new HashMap();
        params.put("text", text);
        params.put("author", author);

        if (!pic_ids.equals("")) {
            params.put("pic_ids", pic_ids);
        }
        Log.e("pic_ids", pic_ids);
        Log.e("text", text);
        Log.e("author", author);

        // The token comes from Constant.TOKENS here, whereas commentTweet, attitudeTweet,
        // removeTweet and getUserTweets take it as an argument.
        params.put("token", Constant.TOKENS);
        String url = BASE_URL + APP_ID + SEND_TWEET_PATH;


        Map filesParams = new HashMap();

        // A null images list sends no files. Each path is stored under the key
        // ActivityLogger.getFileName returns for it; a HashMap keeps one value per key, so two
        // paths that yield the same name, such as two a.jpg files in different folders, leave only
        // the later entry.
        if (images != null) {
            for (String path : images) {

                filesParams.put(ActivityLogger.getFileName(path), path);
            }
        }


        MultipartRequest mulRequest = new MultipartRequest<Result>(url, Result.class, listener, errorListener, errorCallback, params, filesParams);
        TiKu.getInstance().addToQueue(mulRequest);

    }


    /**
     * 评论微博
     */
    public void commentTweet(

            String id, String token,String comments,
            final Listener<Result> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // Uses the token passed in by the caller rather than Constant.TOKENS.
        Map params = new HashMap();
//        id：微博 id，token：用户信息 post 上来，comments：评论内容
        params.put("id", id);
        params.put("token", token);
        params.put("comments", comments);

        Log.e("id", id);
        Log.e("comments", comments);
        String url = BASE_URL + APP_ID + COMMENT_TWEET_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<Result>(url, Result.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);

    }
    /**
     * 微博顶踩
     *
     *
     * @param id 微博 id
     */
    public void attitudeTweet(String id, String token,String rm,
            final Listener<Result> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        Map params = new HashMap();
//        id：微博 id
        params.put("id", id);
        params.put("token", token);
        // Any non-empty rm, whatever its text, is sent as rm=1; an empty rm leaves the key out,
        // and a null rm throws NullPointerException.
        if (!rm.equals("")){
//            rm：没有则关联 top_tu 的 c 否则为踩数据
            params.put("rm","1");
        }


        String url = BASE_URL + APP_ID + ATTITUDES_TWEET_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<Result>(url, Result.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);

    }
    /**
     * 删除微博
     *
     *
     * @param id 微博 id
     */
    public void removeTweet(String id, String token,
            final Listener<Result> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // Sends only the id and the caller's token.
        Map params = new HashMap();
//        id：微博 id
        params.put("id", id);
        params.put("token", token);


        String url = BASE_URL + APP_ID + RM_TWEET_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<Result>(url, Result.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);

    }
    /**
     * 获取个人发布
     */
    public void getUserTweets(String id, String token,String num,String username,
                          final Listener<WeiBoResult> listener,
                          ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // All four values are sent even when empty; id is the starting record id for paging, as in
        // getTweets.
        Map params = new HashMap();
        params.put("id", id);
        params.put("token", token);
        params.put("num", num);
        params.put("username", username);

        Log.e("id", id);
        Log.e("num", num);
        Log.e("username", username);

        String url = BASE_URL + APP_ID + USER_TWEET_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<WeiBoResult>(url, WeiBoResult.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 获取视频名称目录
     */
    public void getVideoDirectories(

            final Listener<VideoDirecResult> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        // Sent with null params, like getVideo.
        String url = BASE_URL + APP_ID + VIDEO_DIRECTORYS_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<VideoDirecResult>(url, VideoDirecResult.class, listener, errorListener, errorCallback, null);

        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 获取视频路径
     */
    public void getVideoList(String name, String id, String page, String num,
                             final Listener<VideoListResult> listener,
                             ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {
        // All four values go out unchecked, empty strings included; page and num are not validated
        // or defaulted.
        Map params = new HashMap();
        params.put("name", name);
        params.put("id", id);
        params.put("num", num);
        params.put("page", page);

        Log.e("shipin---", "name:" + name + " id:" + id + " num:" + num + " page:" + page);

        String url = BASE_URL + APP_ID + VIDEO_LIST_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<VideoListResult>(url, VideoListResult.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }


    //    identifier:用户设备信息
//    code:服务器返回用户设备限制码结果
//    safe:服务器返回用户设备 sign 码结果
//    date:服务器返回用户设备过期日期结果
//    token:用户信息
    public void registerInviteCode(

            final Listener<CodeResult> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {
        // All five values are read from Constant at the moment of the call, so whatever code, date
        // and safe hold from earlier replies is sent back unchanged.
        Map params = new HashMap();
        params.put("identifier", Constant.Udid);
        params.put("code", Constant.code);
        params.put("date", Constant.date);
        params.put("safe", Constant.safe);
        params.put("token", Constant.TOKENS);
        Log.e("activateCode", Constant.Udid + "----" + Constant.code + "---" + Constant.date + "---" + Constant.safe);

        String url = BASE_URL + APP_ID + REGISTER_INVITE_CODE_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<CodeResult>(url, CodeResult.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);
    }

    /**
     * 验证用户的设备信息
     */

    public void verifyEquipment(

            final Listener<CodeResult> listener,
            ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {
        // Sends only the device identifier and the stored token; the reply uses the same
        // CodeResult model as registerInviteCode.
        Map params = new HashMap();
        params.put("identifier", Constant.Udid);
        params.put("token", Constant.TOKENS);
        String url = BASE_URL + APP_ID + VERIFY_EQUIPMENT_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<CodeResult>(url, CodeResult.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);

    }


    /**
     * Looks up one video by fileName, sending it together with the device id and the stored token;
     * the parsed VedioResult goes to listener.
     */
    public void getVideoUrl(String fileName,
                            final Listener<VedioResult> listener, ErrorListener errorListener, RequestHelper.ErrorResultCallback errorCallback) {

        Map params = new HashMap();
        params.put("fileName", fileName);
        params.put("identifier", Constant.Udid);
        params.put("token", Constant.TOKENS);
        String url = BASE_URL + APP_ID + VIDEO_URL_PATH;
        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest<VedioResult>(url, VedioResult.class, listener, errorListener, errorCallback, params);
        TiKu.getInstance().addToQueue(jsonRequest);

    }

}
