/*
 * Shows a paged list of videos for one category of the directory tree in Constant.videoDirecs.
 * When the view is created it picks the first leaf category, after a storage permission check on
 * Android M and later. initList then builds a fresh adapter with pull-refresh and load-more
 * listeners, and requestVideoList fetches pages of 7 that are appended to the adapter.
 * onActivityResult handles results from the category picker, the QR scanner and the code dialog; a
 * confirmed code leads to requestActivation. Failures reach errorCallback or errorListener, and
 * both post to messageHandler, which stops the spinners; resultMessage is the state they share to
 * avoid reporting one failure twice.
 */
package com.evvizo.tiku.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.adapter.VideoListAdapter;
import com.evvizo.tiku.activity.VideoSelectActivity;
import com.evvizo.tiku.request.RequestHelper;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.CodeResult;
import com.evvizo.tiku.model.ErrorResult;
import com.evvizo.tiku.model.VideoDirec;
import com.evvizo.tiku.model.VideoListResult;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.PrefsManager;
import com.evvizo.tiku.until.ToastUtil;
import com.evvizo.tiku.widget.MorePopupWindow;
import com.evvizo.tiku.widget.VerticalSwipeRefreshLayout;
import com.evvizo.tiku.widget.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoClassifyFragment extends Fragment {

    private ListView listView;
    private TextView loadMoreText;
    /**
     * Category id and name are sent with every page request; both are replaced when a leaf is
     * chosen or a picker result arrives.
     */
    private String categoryId = "";
    private String categoryName = "";
    /**
     * Zero-based page number sent to the server. It advances only after a "200" response and goes
     * back to 0 for a new category or a pull refresh.
     */
    private int pageIndex = 0;
    private VideoListAdapter adapter;
    private View rootView;
    private ImageView selectButton, moreButton;
    private ProgressBar loadProgress;
    private VerticalSwipeRefreshLayout swipeContainer; //下拉刷新

    RelativeLayout parentLayout;

    /**
     * The branches below are independent checks, not an if/else chain, so every one is tested on
     * each result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A category chosen elsewhere arrives with result code 2. It is applied only once an
        // adapter exists, that is after initList has run once; old rows are cleared and paging
        // restarts.
        if (resultCode == 2 && data != null) {
            if (data.getSerializableExtra("videoListInfo") != null) {
                VideoDirec videoListInfo = (VideoDirec) data.getSerializableExtra("videoListInfo");
                if (adapter != null) {
                    adapter.clearVideos();
                    pageIndex = 0;
                    categoryId = videoListInfo.getId();
                    categoryName = videoListInfo.getName();
                    initList();

                }
            }

        }

        // Request 11 returning OK opens the scanner under request code 2, which the next branch
        // handles.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(intent, 2);
        }

        // A scan counts as a failure if there is no data, the "result" text is empty, or parsing
        // it yields no parameters.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                ToastUtil.showToast(getActivity(), "二维码扫描失败");
                return;
            }
            if (data.getStringExtra("result").equals("")) {
                ToastUtil.showToast(getActivity(), "二维码扫描失败");
                return;
            }
            Log.e("data", data.getStringExtra("result"));
            Map<String, String> map = ActivityLogger.parseParams(data.getStringExtra("result"));
            if (map.size() == 0) {
                ToastUtil.showToast(getActivity(), "二维码扫描失败");
                return;
            }
            // The parsed values are stored in shared Constant fields before the confirmation
            // dialog is shown.
            Constant.safe = map.get("safe");
            Constant.date = map.get("date");
            Constant.code = map.get("code");
            showCodeDialog();

        }



        // Requests 3 (the code dialog, see showCodeDialog) and 4 both start activation only when
        // the dialog reported android.R.string.ok.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                int result = data.getIntExtra("CodeDialog.RESULT", 0);
                if (result == android.R.string.ok) {
                    requestActivation();
                }
            }
            if (requestCode == 4) {
                int result = data.getIntExtra("CodeDialog.RESULT", 0);
                if (result == android.R.string.ok) {
                    requestActivation();
                }
            }

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset here because the view can be rebuilt while this fragment instance survives.
        pageIndex = 0;
        rootView = inflater.inflate(R.layout.fragment_video, container, false);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parentView);
        selectButton = (ImageView) rootView.findViewById(R.id.select);
        moreButton = (ImageView) rootView.findViewById(R.id.more);
        setupClickListeners();

        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));
        // Any stored login_id other than "1" sends the same broadcast that messageHandler sends on
        // token errors.
        if (!PrefsManager.getInstance().getString("login_id").equals("1")) {
            Intent intent = new Intent();
            intent.setAction("action_demo_delete2");
            getActivity().sendBroadcast(intent);
        }
        // From API 23 the first load waits for storage permission. Below that it loads at once,
        // but only if the root entry has child categories.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionThenLoad();
        } else {
            if (Constant.videoDirecs.size() > 0) {
                if (Constant.videoDirecs.get(0).getSubclass().size() > 0) {
                    if (Constant.videoDirecs != null) {
                        if (Constant.videoDirecs.size() > 0) {

                            selectFirstLeaf(Constant.videoDirecs.get(0).getSubclass());
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "暂无视频目录");
                    }
                }
            }
        }

        return rootView;
    }
    /**
     * Written only by descendSubclass.
     */
    List<VideoDirec> currentDirecs;

    /**
     * Follows the first child at every level until it reaches a level whose first entry has no
     * subclasses. It then loads entry leafIndex (0) of that level. For example, A -> [B -> [C]]
     * with C having no children loads C. An empty list loads nothing.
     */
    private void selectFirstLeaf(List<VideoDirec> list){
        if (list.isEmpty()) {
            return;
        }
        if (list.get(0).getSubclass().size() > 0) {
            selectFirstLeaf(list.get(0).getSubclass());
        } else {
            // leafIndex is always 0 in the shown code, so the first entry of the deepest level is
            // loaded.
            categoryId = list.get(leafIndex).getId();
            categoryName = list.get(leafIndex).getName();
            initList();
        }
    }

    /**
     * Both buttons share one listener class that switches on the view id.
     */
    private void setupClickListeners() {
        selectButton.setOnClickListener(new ActionClickListener());
        moreButton.setOnClickListener(new ActionClickListener());
    }

    List<List<VideoDirec>> directoryLevels = new ArrayList<>();

    int unusedCounterD = 0;

    /**
     * Walks down the first child length times, using the field descendCount as the depth counter
     * across the recursive calls. For example, with length 2 starting at L: the count goes 0→1 and
     * current becomes L[0].sub; it goes 1→2 and current becomes L[0].sub[0].sub; at 2 it resets to
     * 0, and that last list is returned. A length of 0 returns the list itself.
     */
    private List<VideoDirec> descendSubclass(List<VideoDirec> list, int length) {
        Log.e("h", "" + unusedCounterD);
        if (length == 0) {
            currentDirecs = list;
        } else {
            if (descendCount < length) {
                descendCount++;
                Log.e("LLL", list.get(0).getSubclass().get(0).getFile_num());
                currentDirecs = list.get(0).getSubclass();
                descendSubclass(currentDirecs, length);
            } else {
                descendCount = 0;
            }
        }
        return currentDirecs;
    }
    boolean loading = false;

    int leafIndex = 0;
    int unusedCounterF = 0;
    /**
     * Each call replaces the adapter, dropping any rows shown, turns on the refresh spinner,
     * installs both listeners and fetches the page at pageIndex.
     */
    private void initList() {
        adapter = new VideoListAdapter(getActivity(), parentLayout);
        listView.setAdapter(adapter);
        swipeContainer = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setRefreshing(true);
        //刷新样式
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts at page 0 with an empty adapter, while load-more keeps
                // pageIndex and appends.
                pageIndex = 0;
                adapter = new VideoListAdapter(getActivity(), parentLayout);
                listView.setAdapter(adapter);
                requestVideoList();
            }
        });
        swipeContainer.setOnLoadListener(new VerticalSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad(View view) {

                swipeContainer.setLoading(true);
                // The footer views come from the view passed to onLoad, so loadMoreText and
                // loadProgress stay null until the first load-more; the response and error paths
                // check them for null.
                loadMoreText = (TextView) view.findViewById(R.id.tv_load_more);
                loadProgress = (ProgressBar) view.findViewById(R.id.pb_load_progress);
                loadProgress.setVisibility(View.VISIBLE);
                loadMoreText.setText("正在加载");

                requestVideoList();
            }
        });
        requestVideoList();
    }

    int descendCount = 0;

    private void requestVideoList() {
        // Cleared so that errorListener can tell whether errorCallback already reported a failure
        // for this request.
        resultMessage = "";
        swipeContainer.setRefreshing(true);
        Response.Listener<VideoListResult> listener = new Response.Listener<VideoListResult>() {
            @Override
            public void onResponse(VideoListResult videoListResult) {
                handleVideoList(videoListResult);
            }

            public void handleVideoList(VideoListResult videoListResult) {
                if (videoListResult.getResultcode().equals("200")) {
                    pageIndex++;
                    if (loadMoreText != null) {
                        loadMoreText.setText("加载更多");
                    }
                    if (videoListResult.getResult().size() > 0) {
                        // Seven rows equals the page size requested below, so more may follow. Any
                        // shorter page, for example 3 rows, marks the end of the list with "暂无更多".
                        if (videoListResult.getResult().size() == 7) {
                            if (loadMoreText != null) {
                                loadMoreText.setText("加载更多");
                                loadProgress.setVisibility(View.GONE);
                            }
                        } else {
                            if (loadMoreText != null) {
                                loadMoreText.setText("暂无更多");
                                loadProgress.setVisibility(View.GONE);
                            }
                        }
                        adapter.appendVideos(videoListResult.getResult());
                    } else {
                        if (loadMoreText != null) {
                            loadMoreText.setText("暂无更多");
                            loadProgress.setVisibility(View.GONE);
                        }
                    }
                    // Message 2 stops both the refresh and the load-more spinners on the handler's
                    // thread.
                    messageHandler.sendEmptyMessage(2);
                }
            }
        };


        // The page number and the page size "7" are sent as strings.
        AppEnvironment.getInstance().getSession().getVideoList(categoryName, categoryId, String.valueOf(pageIndex), "7", listener, errorListener, errorCallback);
    }

    /**
     * If permission is already granted it loads at once. Otherwise it requests read and write
     * storage under code 15, showing a rationale dialog first when the system asks for one, and
     * loading resumes in onRequestPermissionsResult. Cancelling the dialog leaves the list
     * unloaded.
     */
    private void checkPermissionThenLoad() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state_permission_not_write))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(
                                        new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }, 15);
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            } else {
                requestPermissions(
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 15);
            }
        } else {
            if (Constant.videoDirecs != null) {
                if (Constant.videoDirecs.size() > 0) {
                    selectFirstLeaf(Constant.videoDirecs.get(0).getSubclass());
                }
            } else {
                ToastUtil.showToast(getActivity(), "暂无视频目录");
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 15:
                // Only the first result, which is the read permission, decides whether loading
                // starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Constant.videoDirecs != null) {
                        if (Constant.videoDirecs.size() > 0) {
                            selectFirstLeaf(Constant.videoDirecs.get(0).getSubclass());
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "暂无视频目录");
                    }
                }
                break;
            // Code 11 is the camera path: a grant opens the scanner under request code 2.
            case 11:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(getActivity(), "aaa", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Written by errorCallback and read by messageHandler and errorListener.
     */
    private String resultMessage = "";
    private String resultCode = "";
    /**
     * Message 1 reports a server error and may clear the token. Message 2 only stops the spinners,
     * which exist once initList has run (the activation request can fail before that).
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(VideoClassifyFragment.this.getActivity(), resultMessage);
                    if (loadMoreText != null)
                        loadMoreText.setText("加载更多");
                    if (loadProgress != null)
                        loadProgress.setVisibility(View.GONE);
                    if (swipeContainer != null) {
                        VideoClassifyFragment.this.swipeContainer.setLoading(false);
                        VideoClassifyFragment.this.swipeContainer.setRefreshing(false);
                    }
                    // These two server codes clear Constant.TOKENS and send the same broadcast as
                    // onCreateView.
                    if (resultCode.equals("900011") || resultCode.equals("900017")) {
                        Constant.TOKENS = "";
                        Intent intent = new Intent();
                        intent.setAction("action_demo_delete2");
                        getActivity().sendBroadcast(intent);
                    }
                    break;
                case 2:
                    if (loadProgress != null)
                        loadProgress.setVisibility(View.GONE);
                    if (swipeContainer != null) {
                        VideoClassifyFragment.this.swipeContainer.setLoading(false);
                        VideoClassifyFragment.this.swipeContainer.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    private RequestHelper.ErrorResultCallback errorCallback = new RequestHelper.ErrorResultCallback() {
        @Override
        public void onError(ErrorResult errorResult) {
            // Both fields are set before posting message 1, because the handler reads them later.
            VideoClassifyFragment.this.resultMessage = errorResult.getResult();
            VideoClassifyFragment.this.resultCode = errorResult.getResultCode();
            VideoClassifyFragment.this.messageHandler.sendEmptyMessage(1);

        }
    };

    /**
     * Reacts only while the fragment is attached and resultMessage is empty. errorCallback sets
     * resultMessage, and requestVideoList clears it before each page.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (VideoClassifyFragment.this.getActivity() != null && VideoClassifyFragment.this.isAdded()) {
                if (VideoClassifyFragment.this.resultMessage.equals("")) {
                    ToastUtil.showToast(VideoClassifyFragment.this.getActivity(), VideoClassifyFragment.this.getActivity().getString(R.string.http_error));
                    Log.e("volley", volleyError.toString());
                    if(loadMoreText != null)
                        loadMoreText.setText("加载更多");
                    messageHandler.sendEmptyMessage(2);
                }
            }
        }
    };

    /**
     * The dialog targets this fragment with request code 3, so its answer comes back through
     * onActivityResult. It cannot be cancelled, and commitAllowingStateLoss lets it be added even
     * after the activity state is saved.
     */
    private void showCodeDialog() {
        CodeDialogFragment codeDialog = new CodeDialogFragment();
        codeDialog.setTargetFragment(this, 3);
        codeDialog.setCancelable(false);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(codeDialog, "CodeDialog.ALERTDIALOG");
        ft.commitAllowingStateLoss();
    }

    /**
     * Reuses the shared error handlers, so a failure here also shows a toast and stops any
     * spinners. Its result code is compared as an int, unlike the string code of the video list.
     */
    private void requestActivation() {
        Response.Listener<CodeResult> listener = new Response.Listener<CodeResult>() {
            @Override
            public void onResponse(CodeResult codeResult) {
                handleCodeResult(codeResult);
            }

            public void handleCodeResult(CodeResult codeResult) {
                if (codeResult.getResultcode() == 200) {
                    ToastUtil.showToast(getActivity(), "激活成功,请重新登录");
                } else {
                    ToastUtil.showToast(getActivity(), codeResult.getResult());
                }
            }
        };
        AppEnvironment.getInstance().getSession().registerInviteCode(listener, errorListener, errorCallback);
    }


    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.select:
                    // This uses the host activity's startActivityForResult, so the picker result
                    // is delivered to the activity's onActivityResult, not directly to this
                    // fragment.
                    if (Constant.videoDirecs.size() > 0) {
                        Intent intent = new Intent(getActivity(), VideoSelectActivity.class);
                        getActivity().startActivityForResult(intent, 4);
                    } else {
                        ToastUtil.showToast(getActivity(), "无视频列表信息，请先检查网络是否正常并关闭应用重新打开");
                    }

                    break;

                case R.id.more:
                    MorePopupWindow morePopupWindow = new MorePopupWindow(VideoClassifyFragment.this);

                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // The popup's top-left corner is placed at the button's right edge, 60 px
                    // below its top.
                    morePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth(), location[1] + 60);
                    break;


                default:
                    break;

            }
        }
    }

}
