/*
 * List adapter that shows each WeiBoComment as a row with avatar, author name, formatted date and
 * content. Rows are recycled through a ViewHolder kept in the view's tag. Avatars are fetched
 * asynchronously through the shared Volley image loader from the application instance.
 */
package com.evvizo.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.evvizo.tiku.R;
import com.evvizo.tiku.TiKu;
import com.evvizo.tiku.model.WeiBoComment;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.DateFormatter;
import com.evvizo.tiku.until.VolleyUility;
import com.evvizo.tiku.widget.CircleImageView;
import com.evvizo.tiku.widget.FontHTTextView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private List<WeiBoComment> comments;
    private Context context;
    private ImageLoader imageLoader;
    public CommentAdapter(Context context, List<WeiBoComment> comments) {
        this.context = context;
        this.comments=comments;
        // Requires TiKu.onCreate to have run; otherwise getInstance returns null and construction
        // fails.
        imageLoader = TiKu.getInstance().getImageLoader();
    }
    @Override
    public int getCount() {
        // The list is used as given and must not be null; its size sets the row count.
        return comments.size();
    }
    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids shift when the list changes.
        return position;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // Inflates and looks up child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if(view==null){
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.comment_item, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.headerImage = (CircleImageView) view
                    .findViewById(R.id.header);
            viewHolder.nameView = (FontHTTextView) view.findViewById(R.id.name);
            viewHolder.dateView = (FontHTTextView) view.findViewById(R.id.data);
            viewHolder.textView = (FontHTTextView) view.findViewById(R.id.text);
            view.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) view.getTag();
        }
        // Content is passed through ActivityLogger.formatContent and the date through
        // DateFormatter before display.
        viewHolder.textView.setText(ActivityLogger.formatContent(comments.get(position).getContent()));
        viewHolder.nameView.setText(comments.get(position).getUser().getName());
        viewHolder.dateView.setText(DateFormatter.formatDate(comments.get(position)
                .getDate()));
        // 加载用户照片
        if (comments.get(position).getUser().getHeader_url() != null) {
            // The image view is tagged with the URL before the request, and the listener from
            // VolleyUility is built around this view.
            viewHolder.headerImage.setTag(comments.get(position).getUser()
                    .getHeader_url());
            imageLoader.get(comments.get(position).getUser().getHeader_url(),
                    VolleyUility.getTagImageListener(viewHolder.headerImage));
        }
        return view;
    }
    public final class ViewHolder {
        public CircleImageView headerImage;
        public FontHTTextView nameView;
        public FontHTTextView dateView;
        public FontHTTextView textView;
    }
}
