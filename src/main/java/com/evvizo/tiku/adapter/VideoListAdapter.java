/*
 * Shows video rows with a thumbnail, date and name, and turns their taps into play or download
 * requests. A thumbnail tap calls fetchPlayUrl with action 0, which opens VideoPlayActivity with
 * the first FileSet returned. The download label, after a confirm dialog, uses action 1, which
 * records the .mp4 URLs by width and lets the user pick a quality before queueing it with
 * FileDownloader. A shared LoadingView covers each request, and errorListener, resultCallback and
 * handler share resultMessage and resultCode to choose which error is shown and when the overlay
 * hides.
 */
package com.evvizo.tiku.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.TiKu;
import com.evvizo.tiku.activity.MediaPlayActivity;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.database.DownloadDatabaseHelper;
import com.evvizo.tiku.model.CodeResult;
import com.evvizo.tiku.model.ErrorResult;
import com.evvizo.tiku.model.FileSet;
import com.evvizo.tiku.model.PlaySet;
import com.evvizo.tiku.model.SubjectData;
import com.evvizo.tiku.model.VedioResult;
import com.evvizo.tiku.model.VideoList;
import com.evvizo.tiku.request.RequestHelper;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.DbHelper;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.until.ToastUtil;
import com.evvizo.tiku.until.filedownloader.FileDownloader;
import com.evvizo.tiku.widget.FontTextView;
import com.evvizo.tiku.widget.LoadingView;
import com.evvizo.tiku.widget.WheelView;
import com.evvizo.tiku.widget.tencent.video.VideoPlayActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListAdapter extends BaseAdapter {
    private Context context;
    private PrefsManager settings;
    private ImageLoader imageLoader;
    private DownloadDatabaseHelper downloadDatabase;
    private List<VideoList> videoList = new ArrayList<VideoList>();
    private int itemWidth, itemHeight;

    public VideoListAdapter(Context context, RelativeLayout layout_base) {

        this.context = context;
        this.settings = PrefsManager.getInstance();
        this.downloadDatabase = new DownloadDatabaseHelper(context,
                "downloadzysctk_" + Constant.USERNAME);
        imageLoader = TiKu.getInstance().getImageLoader();
        // One overlay, attached to the given layout and hidden at first, serves every request this
        // adapter makes.
        loadingView = new LoadingView(layout_base, context, "视频正在加载，请稍后", false);
        loadingView.hide();
        // The order of these names sets the wheel order, and the first one is the default
        // selection in showQualityDialog; each name is mapped to a width there.
        qualityNames.add("流畅");
        qualityNames.add("标清");
        qualityNames.add("高清");
    }

    /**
     * No notifyDataSetChanged is sent here; the next appendVideos call sends one.
     */
    public void clearVideos() {
        videoList.clear();
    }

    /**
     * Adds the new page after the current rows, keeping earlier ones, and redraws.
     */
    public void appendVideos(List<VideoList> videoList) {
        this.videoList.addAll(videoList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList == null ? null : videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return videoList == null ? 0 : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoViewHolder viewHolder;
        // The thumbnail size is computed only when a row is inflated: the screen width minus 20,
        // at a 73:40 ratio. For example, a 1100 px screen gives 1080 wide by 1080 * 40 / 73 = 591
        // high with integer division.
        if (convertView == null) {
            viewHolder = new VideoViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.vedioitem, parent, false);
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.text1);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.vidoName);
            viewHolder.teacherImage = (ImageView) convertView
                    .findViewById(R.id.teacher_image);
            viewHolder.thumbView = (ImageView) convertView
                    .findViewById(R.id.image);
            viewHolder.loadView = (TextView) convertView.findViewById(R.id.load);
            itemWidth = ActivityLogger.getScreenWidth(context) - 20;
            itemHeight = itemWidth * 40 / 73;
            resizeView(viewHolder.thumbView, itemWidth, itemHeight);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoViewHolder) convertView.getTag();
        }

        viewHolder.dateView.setText(videoList.get(position).getCreateTime());
        viewHolder.nameView.setText(videoList.get(position).getFileName());
        // Glide loads the image URL with a loading placeholder and an error image; the context
        // check keeps Glide from being called without one.
        if (context != null) {
            Glide.with(context)
                    .load(videoList.get(position).getImageUrl()).placeholder(R.drawable.loading)
                    .error(R.drawable.error).into(viewHolder.thumbView);
        }
        // The click listeners are set on every bind so a recycled row acts on its current
        // position.
        viewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     fetchPlayUrl(position, 0);
            }
        });
        viewHolder.loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog(position);
            }
        });
        return convertView;
    }

    public final class VideoViewHolder {
        private ImageView teacherImage;
        /**
         * date create name
         */
        private TextView dateView, titleView, nameView;
        private ImageView thumbView;
        private TextView loadView;

    }

    /**
     * Only the positive button leads anywhere: it fetches the play URLs with action 1 to start the
     * download flow; cancel just closes the dialog.
     */
    private void showDownloadDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("是否下载");
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchPlayUrl(position, 1);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create().show();
    }

    // 判断是否正在下载
    private boolean isDownloading(String courseUrl) {
        // A download counts as existing when any SubjectData row has course_url equal to the URL;
        // a SQLException is logged and treated as no download.
        try {
            List<SubjectData> courses = DbHelper
                    .getHelper(context).getDao(SubjectData.class)
                    .queryForEq("course_url", courseUrl);
            if (courses.size() > 0)
                return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The SubjectData for a URL is created and cached in TiKu.cache only once, keyed by the URL,
     * while FileDownloader.startDownload runs on every call. The fileId arrives with the quality
     * name appended, e.g. an id v1 picked as 标清 gives v1标清, so each quality has its own id.
     */
    private void queueDownload(String fileId, String name, String path) {
        Log.e("1111", path);
        if (TiKu.cache.get(path) == null) {
            SubjectData course = new SubjectData(fileId, path, "", name,
                    DbHelper.getHelper(Constant.Global_Context));
            TiKu.cache.put(path, course);
        }
        // 下载文件
        FileDownloader.startDownload(path);
    }

    /**
     * The view must already have layout params, here the ones set when the row was inflated with
     * its parent, or getLayoutParams returns null and the next line throws.
     */
    private void resizeView(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = width;
        view.setLayoutParams(params);
    }

    LoadingView loadingView;

    /**
     * Asks the session to verify the device. Result code 200 opens MediaPlayActivity with the
     * video's file id and name. Codes 90001 and 900017 empty Constant.TOKENS and broadcast
     * action_demo_delete2. Any other code shows the result text.
     */
    private void playVideo(final int position) {
        Response.Listener<CodeResult> listener = new Response.Listener<CodeResult>() {
            @Override
            public void onResponse(CodeResult response) {
                handleResult(response);
            }

            public void handleResult(CodeResult response) {
                if (response.getResultcode() == 200) {
                    Intent intent = new Intent(context, MediaPlayActivity.class);
                    intent.putExtra("videoId", videoList.get(position)
                            .getFileId());
                    intent.putExtra("videoText", videoList.get(position)
                            .getFileName());
                    context.startActivity(intent);
                } else if (response.getResultcode() == 90001
                        || response.getResultcode() == 900017) {
                    Constant.TOKENS = "";
                    Intent intent = new Intent();
                    intent.setAction("action_demo_delete2");
                    context.sendBroadcast(intent);
                } else {
                    ToastUtil.showToast(context, response.getResult());
                }
            }
        };
        AppEnvironment.getInstance().getSession().verifyEquipment(listener, errorListener, resultCallback);
    }

    /**
     * Holds the play set list of the last recorded download response.
     */
    List<PlaySet> playSets;
    /**
     * Holds the URL chosen in the last quality dialog; it becomes null when the chosen width has
     * no .mp4 entry.
     */
    private String selectedUrl = "";
    private List<String> qualityNames = new ArrayList<String>();
    int pendingRequests = 0;
    /**
     * Maps a video width in pixels to its .mp4 URL; recordPlayUrls fills it and the quality dialog
     * reads it under widths 320, 640 and 1280.
     */
    private Map<Integer, String> urlByWidth = new HashMap<Integer, String>();

    /**
     * 获取播放地址
     *
     * @param action 操作选项，0为播放，1为下载
     */

    private void fetchPlayUrl(final int position, final int action) {
        // The overlay is hidden again by the success listener, by the error handler, or by
        // errorListener while no ErrorResult message is stored. An earlier request's message is
        // cleared first, so that a network error of this one is reported again.
        resultMessage = "";
        loadingView.show();
        Response.Listener<VedioResult> listener = new Response.Listener<VedioResult>() {
            @Override
            public void onResponse(VedioResult response) {
                handleResult(response);
            }

            // The overlay is hidden before the result is checked. Only a non-null response with
            // result code 200 goes on, and it uses the first FileSet alone; other codes end here
            // without a message.
            public void handleResult(VedioResult response) {
                loadingView.hide();
                if (response != null && response.getResultcode().equals("200")) {
                    if (action == 0) {
                        openVideoPlayer(position, response.getResult().getFileSet().get(0));
                    } else if (action == 1) {
                        // The URLs are recorded before the dialog opens, because its OK button
                        // reads them from urlByWidth.
                        recordPlayUrls(response);
                        showQualityDialog(response.getResult().getFileSet().get(0).getFileId(),
                                response.getResult().getFileSet().get(0).getFileName());
                    }
                }
            }
        };
        // The request is keyed by the row's file name.
        AppEnvironment.getInstance().getSession()
                .getVideoUrl(videoList.get(position).getFileName(), listener, errorListener, resultCallback);
    }

    private void showQualityDialog(final String fileId, final String name) {
        View view = LayoutInflater.from(context).inflate(R.layout.wheel_view, null);
        FontTextView title = (FontTextView) view.findViewById(R.id.dialog_title);
        title.setText("请选择清晰度");
        final WheelView wheelView = (WheelView) view
                .findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(1);
        wheelView.setItems(qualityNames);
        wheelView.setSeletion(0);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.e("selected", String.valueOf(selectedIndex));
            }
        });
        new AlertDialog.Builder(context).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String itemName = "";
                        // Each quality name picks a width: 流畅 320, 标清 640, 高清 1280. A width
                        // missing from urlByWidth gives null, which falls to the unsupported toast
                        // below.
                        switch (wheelView.getSeletedItem()) {
                            case "流畅":
                                selectedUrl = urlByWidth.get(320);
                                itemName = "流畅";
                                break;
                            case "标清":
                                selectedUrl = urlByWidth.get(640);
                                itemName = "标清";
                                break;
                            case "高清":
                                selectedUrl = urlByWidth.get(1280);
                                itemName = "高清";
                                break;
                        }
                        if (selectedUrl != null && !selectedUrl.isEmpty()) {
                            // A URL that already has a SubjectData row is not queued again.
                            if (isDownloading(selectedUrl)) {
                                ToastUtil.showToast(context, "已存在下载任务");
                            } else {
                                ToastUtil.showToast(context, "开始下载");
                                queueDownload(fileId + itemName, name, selectedUrl);
                            }
                        } else {
                            ToastUtil.showToast(context, "该清晰度的视频暂不支持下载！");
                        }
                    }
                }).show();
    }


    private void recordPlayUrls(VedioResult response) {
        // The map is cleared first so widths from an earlier video are not offered for this one.
        urlByWidth.clear();
        playSets = response.getResult().getFileSet().get(0).getPlaySet();
        for (int i = 0; i < playSets.size(); i++) {
            String url = response.getResult().getFileSet().get(0).getPlaySet().get(i).getUrl();
            // Only .mp4 entries are kept, keyed by width; two entries with the same width leave
            // the later URL, e.g. two 640 entries map 640 to the second.
            if (url.endsWith(".mp4")) {
                Log.e("width", String.valueOf(playSets.get(i).getVwidth()));
                urlByWidth.put(playSets.get(i).getVwidth(), url);
            }
        }
    }

    /**
     * 打开视频播放页面
     *
     * @param file
     */
    public void openVideoPlayer(int position, FileSet file) {
        Log.e("file", file.toString());
        // VideoPlayActivity receives the whole FileSet under the fileSet extra.
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("fileSet", file);
        context.startActivity(intent);
    }

    /**
     * ErrorResult的回调
     */
    private RequestHelper.ErrorResultCallback resultCallback = new RequestHelper.ErrorResultCallback() {
        @Override
        public void onError(ErrorResult error) {
            // The message and code are stored in fields and handed to the handler, which hides the
            // overlay and shows the toast. A non-empty resultMessage also stops errorListener from
            // showing its own toast.
            resultMessage = error.getResult();
            resultCode = error.getResultCode();
            handler.sendEmptyMessage(1);
        }
    };
    /**
     * Empty means no ErrorResult has arrived for the current request; fetchPlayUrl resets it, and
     * errorListener checks it.
     */
    private String resultMessage = "";
    private String resultCode = "";

    /**
     * 错误监听器
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The context must be an Activity for this cast. The network-error toast is shown, and
            // the overlay hidden, only while resultMessage is empty, so an ErrorResult already
            // reported through the handler is not shown twice.
            Activity activity = (Activity) context;
            if (activity != null && resultMessage.equals(""))
            {
                loadingView.hide();
                Toast.makeText(activity, activity.getString(R.string.http_error),
                        Toast.LENGTH_LONG).show();
                Log.e("volley", error.toString());
            }

        }
    };

    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates the
     * adapter, and message 1 is the only one it acts on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    loadingView.hide();
                    ToastUtil.showToast(context, resultMessage);
                    // Codes 900011 and 900017 empty Constant.TOKENS and broadcast
                    // action_demo_delete2, the same step playVideo takes for its codes.
                    if (resultCode.equals("900011") || resultCode.equals("900017")) {
                        Constant.TOKENS = "";
                        Intent intent = new Intent();
                        intent.setAction("action_demo_delete2");
                        context.sendBroadcast(intent);
                    }
                    break;
            }
        }
    };
}
