/*
 * Shows one tweet as a list header with its comments below. The tweet is the only element of
 * statuses, which CommunityFragment.WeiBoAdapter (drawing the header) and refresh() both use. The
 * comments field mirrors that tweet's comment list for CommentAdapter. When the tweet adapter
 * reports a change, the result is set to RESULT_OK and either the header is redrawn in place or,
 * if the tweet was removed from the list, the activity closes. A successful return from the
 * comment editor triggers refresh(), which replaces the tweet and its comments with the server's
 * copy.
 */
package com.evvizo.tiku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.evvizo.tiku.AppEnvironment;
import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.EditWeiBoActivity;
import com.evvizo.tiku.adapter.CommentAdapter;
import com.evvizo.tiku.model.WeiBoComment;
import com.evvizo.tiku.model.WeiBoResult;
import com.evvizo.tiku.model.WeiBoStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * One tweet (the community row, with its pictures and votes) above its comments. 写评论 opens
 * EditWeiBoActivity for a comment; when it returns, the tweet is fetched again so the new comment
 * shows. Any change is reported to the list with RESULT_OK.
 */
public class WeiBoDetailFragment extends BaseFragment {

    /**
     * The header, the comment button and refresh() all read index 0 of this list.
     */
    private List<WeiBoStatus> statuses = new ArrayList<WeiBoStatus>();
    /**
     * This one list object is given to CommentAdapter, so showComments clears and refills it in
     * place rather than replacing it.
     */
    private List<WeiBoComment> comments = new ArrayList<WeiBoComment>();
    private CommunityFragment.WeiBoAdapter weiBoAdapter;
    private CommentAdapter commentAdapter;

    public static WeiBoDetailFragment newInstance(WeiBoStatus weiBoStatus) {
        WeiBoDetailFragment fragment = new WeiBoDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("detail", weiBoStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weibo_detail, container, false);
        setupToolbar(rootView, "微博详情", R.id.toolbar);
        final ListView listView = (ListView) rootView.findViewById(R.id.listview);
        // Fields outlive a rebuilt view, so the argument tweet is loaded only once. A later view
        // on the same instance reuses whatever statuses then holds, including a refreshed tweet.
        if (statuses.isEmpty()) {
            statuses.add((WeiBoStatus) getArguments().getSerializable("detail"));
            showComments();
        }
        weiBoAdapter = new CommunityFragment.WeiBoAdapter(this, statuses);
        // Row 0 is built once as the header. The observer below redraws into this same View by
        // passing it back as convertView.
        final View header = weiBoAdapter.getView(0, null, listView);
        // The false flag makes the header row unselectable.
        listView.addHeaderView(header, null, false);
        // 顶、踩、删除或新评论后重新显示微博，并告诉列表页刷新
        weiBoAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The observer can fire after the fragment has left its activity, when there is no
                // activity to set a result on or to finish.
                if (getActivity() == null) {
                    return;
                }
                getActivity().setResult(Activity.RESULT_OK);
                // An empty list means the adapter removed the tweet, so the page closes instead of
                // drawing a row 0 that no longer exists.
                if (statuses.isEmpty()) {
                    getActivity().finish();
                } else {
                    weiBoAdapter.getView(0, header, listView);
                }
            }
        });
        commentAdapter = new CommentAdapter(getActivity(), comments);
        listView.setAdapter(commentAdapter);
        rootView.findViewById(R.id.write_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EditWeiBoActivity.class);
                intent.putExtra("tag", EditWeiBoFragment.TAG_COMMENT);
                // The editor learns which tweet to comment on from its id.
                intent.putExtra("id", statuses.get(0).getId());
                // 由 Activity 发起，结果由 WeiBoDetailActivity 原样转给本页
                getActivity().startActivityForResult(intent, 1);
            }
        });
        return rootView;
    }

    private void showComments() {
        comments.clear();
        if (statuses.get(0).getComments() != null) {
            comments.addAll(statuses.get(0).getComments());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the comment editor's request; only a RESULT_OK return refetches
        // the tweet.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    /**
     * 以本条微博的 id 为起点取一条，即是它的最新内容
     */
    private void refresh() {
        final String id = statuses.get(0).getId();
        Response.Listener<WeiBoResult> listener = new Response.Listener<WeiBoResult>() {
            @Override
            public void onResponse(WeiBoResult weiBoResult) {
                // The answer is used only if it succeeded and its first item has the same id. A
                // reply about another tweet, or an empty list, leaves the page unchanged.
                if ("200".equals(weiBoResult.getResultcode()) && weiBoResult.getResult().size() > 0
                        && weiBoResult.getResult().get(0).getId().equals(id)) {
                    statuses.set(0, weiBoResult.getResult().get(0));
                    showComments();
                    commentAdapter.notifyDataSetChanged();
                    // Notifying the tweet adapter fires the observer above, which redraws the
                    // header and sets RESULT_OK for the list page.
                    weiBoAdapter.notifyDataSetChanged();
                }
            }
        };
        AppEnvironment.getInstance().getSession().getTweets(id, "1", listener, errorListener, errorCallback);
    }
}
