/*
 * List adapter for a tree of VideoDirec entries that shows each entry's name in a row. Tapping an
 * entry that has children opens VideoSelectActivity on its subclass list, for a result with
 * request code 1. Tapping an entry with no children returns it to the caller with result code 2
 * and finishes the host activity. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.evvizo.tiku.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.VideoSelectActivity;
import com.evvizo.tiku.model.VideoDirec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoDirecAdapter extends BaseAdapter {
    Activity activity;
    /**
     * The constructor replaces this list with the caller's own list object, so later changes to
     * that list show after notifyDataSetChanged.
     */
    List<VideoDirec> items = new ArrayList<>();
    public VideoDirecAdapter(List<VideoDirec> items, Activity activity) {
        this.activity = activity;
        this.items=items;
    }

    @Override
    public int getCount() {
        return items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null only for an empty list; otherwise the entry at the position.
        return items.size() > 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.select_list_item, parent, false);
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.text);

            // The holder is stored in the tag so a recycled row skips findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final VideoDirec video = items.get(position);
       	viewHolder.nameView.setText(video.getName());
        // A new listener is set on every bind, so a recycled row acts on the position it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Example: an entry with three children opens a new VideoSelectActivity listing
                // those three, while a leaf ends the selection and hands the entry back.
                if(items.get(position).getSubclass().size()>0){
					Intent intent = new Intent(activity,
							VideoSelectActivity.class);
					intent.putExtra("list", (Serializable)items.get(position).getSubclass());
					activity.startActivityForResult(intent, 1);
				}else{
					Intent intent = new Intent();
					intent.putExtra("videoListInfo", items.get(position));
					activity.setResult(2, intent);
                    activity.finish();
				}
			}
		});
        return convertView;
    }

    class ViewHolder {
    	TextView nameView;
    }
}
