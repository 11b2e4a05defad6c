/*
 * Shows finished downloads as list rows, each with a file name, a size in megabytes and an open
 * icon. getView binds each row through a view holder kept in the row's tag. The open icon starts
 * MediaPlayActivity for local play of that entry's id. A long press opens a confirm dialog whose
 * success path removes the id from Constant.downloaded, deletes the file and drops the row. The
 * adapter works on the very list given to its constructor, so adds and removals change that list
 * too.
 */
package com.evvizo.tiku.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.MediaPlayActivity;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.database.DownloadDatabaseHelper;
import com.evvizo.tiku.callback.CompletionCallback;
import com.evvizo.tiku.model.Download;
import com.evvizo.tiku.until.DownloadFileUtil;
import com.evvizo.tiku.until.ToastUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class CachedVideoAdapter extends BaseAdapter {

    private List<Download> downloads = null;
    private Context context = null;
    /**
     * Reused by every getView call; it only carries the formatted size of the row being bound.
     */
    private String sizeText;

    public CachedVideoAdapter(Context context, List<Download> downloads) {
        this.context = context;
        this.downloads = downloads;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of throwing.
        return downloads == null ? 0 : downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return downloads == null ? null : downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return downloads == null ? 0 : position;
    }

    /**
     * The list must be non-null and must allow add; the notify call makes the list view rebind so
     * the new row appears.
     */
    public void addDownload(Download download) {
        downloads.add(download);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        final CachedViewHolder viewHolder;
        // A fresh row is inflated only when the list view has no recycled one; the holder keeps
        // the found child views so later binds skip findViewById.
        if (v == null) {
            viewHolder = new CachedViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.vedioed_item,
                    parent, false);
            viewHolder.nameView = (TextView) v.findViewById(R.id.tv_name);
            viewHolder.sizeView = (TextView) v.findViewById(R.id.tv_size);
            viewHolder.openIcon = (ImageView) v.findViewById(R.id.open);
            v.setTag(viewHolder);
        } else {
            viewHolder = (CachedViewHolder) v.getTag();
        }
        viewHolder.nameView.setText(downloads.get(position).getFilename());
        DecimalFormat df = new DecimalFormat("0.00");
        // Converts the byte count from getEnd to megabytes with two decimals, e.g. 1572864 / 1024
        // / 1024 = 1.5, shown as 1.50MB.
        sizeText = df.format(new BigDecimal(downloads.get(position).getEnd()
                / 1024f / 1024f));
        viewHolder.sizeView.setText(sizeText + "MB");
        // Both listeners are set again on every bind, because a recycled row would otherwise still
        // act on the position it was first bound to.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(position);
                return true;
            }
        });
        viewHolder.openIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MediaPlayActivity.class);
                intent.putExtra("videoId", downloads.get(position).getId());
                intent.putExtra("isLocalPlay", true);
                context.startActivity(intent);
            }
        });
        return v;
    }

    public final class CachedViewHolder {
        private ImageView openIcon;
        private TextView nameView;
        private TextView sizeView;
    }

    private void showDeleteDialog(final int position) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("是否删除该视频");
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The helper is opened on a name that includes Constant.USERNAME, so the
                        // delete goes to the current user's download records.
                        DownloadDatabaseHelper database = new DownloadDatabaseHelper(
                                context, "downloadzysctk_" + Constant.USERNAME);
                        database.deleteDownload(downloads.get(position)
                                .getId(), new CompletionCallback() {
                            @Override
                            public void onSuccess() {
                                Constant.downloaded.remove(downloads.get(
                                        position).getId());
                                DownloadFileUtil.deleteFile(
                                        downloads.get(position).getId());
                                // The row is removed last because the steps above still read the
                                // entry at this position.
                                downloads.remove(position);
                                notifyDataSetChanged();
                                ToastUtil.showToast(context, "删除成功");
                            }

                            @Override
                            public void onFailure(String code) {
                                // On failure nothing is removed; only the returned code is shown.
                                ToastUtil.showToast(context, code);
                            }
                        });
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
}
