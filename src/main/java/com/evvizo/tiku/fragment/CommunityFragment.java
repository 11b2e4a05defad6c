/*
 * Drives a paged list of tweets that is shared between the fragment and WeiBoAdapter. refresh
 * fetches the first page with an empty start id and replaces the list. The load-more footer asks
 * for the next page from one below the last id and appends it. A page shorter than PAGE_SIZE sets
 * noMore, which blocks further load-more requests until the next refresh. loadTweets and
 * setupTitle are the hooks a subclass changes to show one user's tweets. Votes and removals in the
 * adapter go back through the fragment's error handling.
 */
package com.evvizo.tiku.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.TiKu;
import com.evvizo.tiku.activity.EditWeiBoActivity;
import com.evvizo.tiku.activity.ImagePagerActivity;
import com.evvizo.tiku.activity.MainActivity;
import com.evvizo.tiku.activity.PersonalWeiBoActivity;
import com.evvizo.tiku.activity.WeiBoDetailActivity;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.model.Result;
import com.evvizo.tiku.model.User;
import com.evvizo.tiku.model.WeiBoResult;
import com.evvizo.tiku.model.WeiBoStatus;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.DateFormatter;
import com.evvizo.tiku.until.ToastUtil;
import com.evvizo.tiku.until.VolleyUility;
import com.evvizo.tiku.widget.CircleImageView;
import com.evvizo.tiku.widget.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The community tab: tweets newest first, PAGE_SIZE at a time, with pull-to-refresh and
 * load-more. A tap opens the tweet, the write button opens EditWeiBoActivity; a screen that
 * returns RESULT_OK (new tweet, comment, vote, removal) reloads the list.
 */
public class CommunityFragment extends BaseFragment {

    /**
     * Kept as a string because the session call takes it as text. It is parsed back to 5 when a
     * page is checked for being the last one.
     */
    static final String PAGE_SIZE = "5";

    private ListView listView;
    private VerticalSwipeRefreshLayout swipeContainer;
    private TextView loadMoreText;
    private ProgressBar loadProgress;
    /**
     * The same list object is handed to WeiBoAdapter. Removals in the adapter therefore also
     * change which id the next load-more starts from.
     */
    private List<WeiBoStatus> statuses = new ArrayList<WeiBoStatus>();
    private WeiBoAdapter adapter;
    /**
     * 最后一页已取到，不再加载更多
     */
    private boolean noMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community, container, false);
        setupTitle(rootView);
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));
        adapter = new WeiBoAdapter(this, statuses);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WeiBoDetailActivity.class);
                intent.putExtra("detail", statuses.get(position));
                // Request code 2. onActivityResult reloads on RESULT_OK for any request code, so 1
                // and 2 are treated alike.
                startActivityForResult(intent, 2);
            }
        });
        swipeContainer = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeContainer.setOnLoadListener(new VerticalSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad(View view) {
                // The footer views are captured on the first load-more attempt. requestTweets
                // later updates the footer text through them.
                loadMoreText = (TextView) view.findViewById(R.id.tv_load_more);
                // 已到最后一页时不再请求
                if (noMore || statuses.isEmpty()) {
                    loadMoreText.setText("暂无更多");
                    return;
                }
                swipeContainer.setLoading(true);
                loadProgress = (ProgressBar) view.findViewById(R.id.pb_load_progress);
                loadProgress.setVisibility(View.VISIBLE);
                loadMoreText.setText("正在加载");
                // 从最后一条之前的 id 开始
                String lastId = statuses.get(statuses.size() - 1).getId();
                // With a last id of "120" the next request starts at "119". Ids must therefore be
                // numeric strings for parseInt.
                requestTweets(String.valueOf(Integer.parseInt(lastId) - 1));
            }
        });
        // The first page is requested as soon as the view exists, which shows the refresh spinner.
        refresh();
        return rootView;
    }

    /**
     * 标题栏：社区标题和发布按钮；在首页的标签里不显示返回键
     */
    protected void setupTitle(View rootView) {
        setupToolbar(rootView, getString(R.string.community), R.id.toolbar);
        // Inside MainActivity this list is a tab, and closing the activity from it would leave the
        // app. So the back arrow that setupToolbar showed is hidden again.
        if (getActivity() instanceof MainActivity) {
            rootView.findViewById(R.id.img_back).setVisibility(View.GONE);
        }
        getPageCountView().setText("发布");
        getPageCountView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EditWeiBoActivity.class);
                intent.putExtra("tag", EditWeiBoFragment.TAG_WEIBO);
                // Request code 1. A RESULT_OK from the edit screen triggers a full reload.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    private void refresh() {
        // A refresh clears noMore, so load-more works again even if the old list had reached its
        // end.
        noMore = false;
        requestTweets("");
    }

    /**
     * Asks for PAGE_SIZE tweets from the start id; an empty id is the first page, which replaces
     * the list.
     */
    private void requestTweets(final String start) {
        // The pull spinner shows only for the first page. Load-more uses the footer progress
        // instead.
        swipeContainer.setRefreshing(start.equals(""));
        Response.Listener<WeiBoResult> listener = new Response.Listener<WeiBoResult>() {
            @Override
            public void onResponse(WeiBoResult weiBoResult) {
                // 先停下刷新，列表重新布局时才能触发加载更多
                stopLoading();
                // A code other than 200 leaves the list and the footer as they were. The spinners
                // are already stopped above.
                if ("200".equals(weiBoResult.getResultcode())) {
                    if (start.equals("")) {
                        // The old list is cleared only when the response arrives, so it stays on
                        // screen while the refresh runs.
                        statuses.clear();
                    }
                    statuses.addAll(weiBoResult.getResult());
                    // A page of 3 makes noMore true. A full page of 5 allows one more request, and
                    // if that returns 0 tweets, noMore becomes true then.
                    noMore = weiBoResult.getResult().size() < Integer.parseInt(PAGE_SIZE);
                    // loadMoreText is null until the footer has been pulled once.
                    if (loadMoreText != null) {
                        loadMoreText.setText(noMore ? "暂无更多" : "加载更多");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
        loadTweets(start, listener);
    }

    /**
     * 社区取全部微博；个人主页取该用户的
     */
    protected void loadTweets(String start, Response.Listener<WeiBoResult> listener) {
        AppEnvironment.getInstance().getSession().getTweets(start, PAGE_SIZE, listener, errorListener, errorCallback);
    }

    /**
     * 服务器错误或网络错误时停止刷新和加载更多
     */
    @Override
    protected void onRequestFailed() {
        // Server and network failures both stop the spinners through BaseFragment's handler or
        // errorListener.
        stopLoading();
    }

    private void stopLoading() {
        swipeContainer.setRefreshing(false);
        swipeContainer.setLoading(false);
        // loadProgress is null until the first load-more. A refresh before that has only the swipe
        // spinner to stop.
        if (loadProgress != null) {
            loadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * One row per tweet: author (opens the user's page), date, text, pictures (open the image
     * pager), 顶/踩/评论 counts, and 删除 on the viewer's own tweets only. Votes and removals go
     * to the server and the row changes on its answer.
     */
    public static class WeiBoAdapter extends BaseAdapter {
        /**
         * The fragment is used to start activities and to lend its errorListener, errorCallback
         * and handleRefusal to vote and removal requests.
         */
        private final BaseFragment fragment;
        private final Context context;
        private final List<WeiBoStatus> statuses;
        private final ImageLoader imageLoader;

        /**
         * Requests go out with the fragment's errorListener and errorCallback.
         */
        public WeiBoAdapter(BaseFragment fragment, List<WeiBoStatus> statuses) {
            this.fragment = fragment;
            this.context = fragment.getActivity();
            this.statuses = statuses;
            // The app-wide Volley ImageLoader is used for avatars, while Glide loads the tweet
            // pictures.
            imageLoader = TiKu.getInstance().getImageLoader();
        }

        @Override
        public int getCount() {
            return statuses.size();
        }

        @Override
        public Object getItem(int position) {
            return statuses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row has its views looked up once and stored in a ViewHolder tag. Recycled rows
            // reuse the holder.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.weibo_item, parent, false);
                holder = new ViewHolder();
                holder.headerImage = (CircleImageView) view.findViewById(R.id.header);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.dateView = (TextView) view.findViewById(R.id.data);
                holder.textView = (TextView) view.findViewById(R.id.text);
                holder.pics = (LinearLayout) view.findViewById(R.id.pics);
                holder.upView = (TextView) view.findViewById(R.id.up);
                holder.downView = (TextView) view.findViewById(R.id.down);
                holder.commentView = (TextView) view.findViewById(R.id.comment);
                holder.removeView = (TextView) view.findViewById(R.id.remove);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final WeiBoStatus status = statuses.get(position);
            final User user = status.getUser();
            holder.nameView.setText(user.getName());
            holder.dateView.setText(DateFormatter.formatDate(status.getDate()));
            holder.textView.setText(ActivityLogger.formatContent(status.getText()));
            holder.upView.setText("顶 " + status.getAttitudes());
            holder.downView.setText("踩 " + status.getDowns());
            // A tweet whose comment list is null shows 评论 0.
            holder.commentView.setText("评论 " + (status.getComments() == null ? 0 : status.getComments().size()));
            // 只有自己的微博可以删除
            holder.removeView.setVisibility(Constant.USERNAME.equals(user.getUsername()) ? View.VISIBLE : View.GONE);
            // The recycled avatar is reset to the loading picture first, so a previous author's
            // face doesn't show while the new one loads. The tag records which URL this row now
            // wants.
            holder.headerImage.setImageResource(R.drawable.loading);
            holder.headerImage.setTag(user.getHeader_url());
            if (user.getHeader_url() != null) {
                imageLoader.get(user.getHeader_url(), VolleyUility.getTagImageListener(holder.headerImage));
            }
            View.OnClickListener openUser = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonalWeiBoActivity.class);
                    // The user's page gets the display name, avatar URL and username as separate
                    // extras.
                    intent.putExtra("personalinfo", user.getName());
                    intent.putExtra("userinfo", user.getHeader_url());
                    intent.putExtra("username", user.getUsername());
                    fragment.startActivity(intent);
                }
            };
            holder.headerImage.setOnClickListener(openUser);
            holder.nameView.setOnClickListener(openUser);
            holder.upView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty rm sends a 顶 (up vote) and "1" sends a 踩 (down vote). Each click is
                    // a new request, and the count changes only when the server answers.
                    attitude(status, "");
                }
            });
            holder.downView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attitude(status, "1");
                }
            });
            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(status);
                }
            });
            // The listeners and pictures are rebuilt on every getView, because the row view may be
            // a recycled one that showed another tweet.
            showPictures(holder.pics, status.getPic_urls());
            return view;
        }

        /**
         * 九宫格式的小图，点击进入大图浏览
         */
        private void showPictures(LinearLayout pics, final List<String> urls) {
            // Clearing first stops a recycled row from keeping the previous tweet's pictures. A
            // null list leaves the row with no pictures.
            pics.removeAllViews();
            if (urls == null) {
                return;
            }
            // Each picture is an 80 dp square. The 8 px top and right margins are in raw pixels,
            // not dp.
            int size = ActivityLogger.dpToPx(context, 80);
            for (int i = 0; i < urls.size(); i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(0, 8, 8, 0);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(context).load(urls.get(i)).placeholder(R.drawable.loading).error(R.drawable.error).into(imageView);
                // The loop index is copied into a final local so each click listener opens the
                // pager at its own picture. Tapping the third picture starts at index 2.
                final int index = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, index);
                        // A new ArrayList is built because the extra needs that type and
                        // getPic_urls is only a List.
                        intent.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, new ArrayList<String>(urls));
                        fragment.startActivity(intent);
                    }
                });
                pics.addView(imageView, params);
            }
        }

        /**
         * 顶（rm 为空）或踩；计数以服务器的回答为准
         */
        private void attitude(final WeiBoStatus status, final String rm) {
            Response.Listener<Result> listener = new Response.Listener<Result>() {
                @Override
                public void onResponse(Result result) {
                    if ("200".equals(result.getResultcode())) {
                        if (rm.equals("")) {
                            // The server's result text is the new total, not a step. "7" sets the
                            // count to 7, so several clients' votes are all reflected.
                            status.setAttitudes(Integer.parseInt(result.getResult()));
                        } else {
                            status.setDowns(Integer.parseInt(result.getResult()));
                        }
                        notifyDataSetChanged();
                    } else {
                        // Refusals arrive here as a Result, so they are passed on to the
                        // fragment's common handling, which shows the toast and checks for an
                        // expired login.
                        fragment.handleRefusal(result);
                    }
                }
            };
            // The vote is sent with the token held in Constant.TOKENS. After onLoginExpired clears
            // it, requests go out with an empty token.
            AppEnvironment.getInstance().getSession().attitudeTweet(status.getId(), Constant.TOKENS, rm, listener, fragment.errorListener, fragment.errorCallback);
        }

        private void remove(final WeiBoStatus status) {
            Response.Listener<Result> listener = new Response.Listener<Result>() {
                @Override
                public void onResponse(Result result) {
                    if ("200".equals(result.getResultcode())) {
                        ToastUtil.showToast(context, result.getResult());
                        // Removing from the shared list takes the tweet off the fragment's list
                        // too, with no reload.
                        statuses.remove(status);
                        notifyDataSetChanged();
                    } else {
                        fragment.handleRefusal(result);
                    }
                }
            };
            AppEnvironment.getInstance().getSession().removeTweet(status.getId(), Constant.TOKENS, listener, fragment.errorListener, fragment.errorCallback);
        }

        /**
         * Caches a row's views between getView calls, so recycled rows skip findViewById.
         */
        private static class ViewHolder {
            CircleImageView headerImage;
            TextView nameView, dateView, textView, upView, downView, commentView, removeView;
            LinearLayout pics;
        }
    }
}
