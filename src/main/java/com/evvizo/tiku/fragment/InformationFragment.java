/*
 * Pages through the news feed from the session's getAppNews call and fills a simple ArrayAdapter
 * with the rows. All three triggers (first display, pull-to-refresh and load-more at the list's
 * foot) go through requestNews. requestNews and its listener share pageIndex and noMore: pageIndex
 * picks the page to ask for, and noMore stops load-more once a short page has arrived. Both the
 * success path and onRequestFailed end in stopLoading, so every request clears whichever spinner
 * started it.
 */
package com.evvizo.tiku.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.ZiXunInforActivity;
import com.evvizo.tiku.model.NewsResult;
import com.evvizo.tiku.widget.VerticalSwipeRefreshLayout;

/**
 * Tab one: the news list, 10 per page, with pull-to-refresh and load-more. A tap opens the item's
 * page in ZiXunInforActivity.
 */
public class InformationFragment extends BaseFragment {

    private static final int PAGE_SIZE = 10;
    /**
     * Next page to request; 0 means the next answer replaces the list instead of being appended to
     * it.
     */
    private int pageIndex = 0;
    private NewsAdapter adapter;
    private VerticalSwipeRefreshLayout swipeContainer;
    /**
     * Taken from the footer on the first load-more, so it stays null until then; every use checks
     * for null.
     */
    private TextView loadMoreText;
    private ProgressBar loadProgress;
    /**
     * 最后一页已取到，下拉刷新之前不再加载更多
     */
    private boolean noMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_information, container, false);
        ((TextView) rootView.findViewById(R.id.tv_toolbar)).setText(R.string.zixun);
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        // The empty view shows while the adapter has no rows, such as before the first page
        // arrives or after a refresh that returns nothing.
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));
        adapter = new NewsAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开资讯详情
                Intent intent = new Intent(getActivity(), ZiXunInforActivity.class);
                intent.putExtra("url", adapter.getItem(position).getUrl());
                startActivity(intent);
            }
        });
        swipeContainer = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging restarts; the rows are replaced when page 0 arrives.
                pageIndex = 0;
                noMore = false;
                requestNews();
            }
        });
        swipeContainer.setOnLoadListener(new VerticalSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad(View footer) {
                loadMoreText = (TextView) footer.findViewById(R.id.tv_load_more);
                // With noMore set, only the footer text changes: setLoading is never turned on and
                // no request goes out.
                if (noMore) {
                    loadMoreText.setText("暂无更多");
                    return;
                }
                // Marks the layout as loading before the request goes out; stopLoading clears the
                // flag again.
                swipeContainer.setLoading(true);
                loadProgress = (ProgressBar) footer.findViewById(R.id.pb_load_progress);
                loadProgress.setVisibility(View.VISIBLE);
                loadMoreText.setText("正在加载");
                requestNews();
            }
        });
        // The first page is fetched as soon as the view exists, with the refresh spinner showing.
        pageIndex = 0;
        swipeContainer.setRefreshing(true);
        requestNews();
        return rootView;
    }

    /**
     * Asks for page pageIndex; pageIndex advances only on a "200" answer. A page shorter than
     * PAGE_SIZE is the last one: no further page is asked for until a refresh.
     */
    private void requestNews() {
        // onRequestFailed treats an empty resultMessage as the network-error case, so it is
        // cleared before each call.
        resultMessage = "";
        Response.Listener<NewsResult> listener = new Response.Listener<NewsResult>() {
            @Override
            public void onResponse(NewsResult newsResult) {
                if (newsResult.getResultcode().equals("200")) {
                    // Clearing happens inside the success branch, so a failed refresh leaves the
                    // old rows in place.
                    if (pageIndex == 0) {
                        adapter.clear();
                    }
                    // Advances only after a "200" answer, so a failed page is asked for again with
                    // the same index. Example: page 0 arrives, the list is cleared and filled, and
                    // pageIndex becomes 1 for the next load-more.
                    pageIndex++;
                    adapter.addAll(newsResult.getResult());
                    // With PAGE_SIZE 10, an answer of 10 rows leaves noMore false, and an answer
                    // of 7 sets it true.
                    noMore = newsResult.getResult().size() < PAGE_SIZE;
                    if (loadMoreText != null) {
                        loadMoreText.setText(noMore ? "暂无更多" : "加载更多");
                    }
                }
                // 列表按新数据重新布局之后再停下刷新
                swipeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                    }
                });
            }
        };
        // Page index and size go out as strings; the first call asks for page "0" with size "10".
        AppEnvironment.getInstance().getSession().getAppNews(String.valueOf(pageIndex), String.valueOf(PAGE_SIZE), listener, errorListener, errorCallback);
    }

    /**
     * 服务器错误或网络错误时停止刷新和加载更多；网络错误时页脚恢复为“加载更多”
     */
    @Override
    protected void onRequestFailed() {
        if (loadMoreText != null && resultMessage.equals("")) {
            loadMoreText.setText("加载更多");
        }
        stopLoading();
    }

    /**
     * Ends both gestures together, because the caller does not track which one started the
     * request.
     */
    private void stopLoading() {
        if (loadProgress != null) {
            loadProgress.setVisibility(View.GONE);
        }
        swipeContainer.setLoading(false);
        swipeContainer.setRefreshing(false);
    }

    /**
     * 资讯列表：标题和日期
     */
    private static class NewsAdapter extends ArrayAdapter<NewsResult.News> {

        NewsAdapter(Context context) {
            super(context, R.layout.news_item);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates only when no view is passed in for reuse; a reused row just has its title
            // and date overwritten.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.news_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.tv_title)).setText(getItem(position).getTitle());
            ((TextView) view.findViewById(R.id.tv_date)).setText(getItem(position).getDate());
            return view;
        }
    }
}
