/*
 * Lists download tasks with a progress bar, a size label and a start/stop icon, and drives
 * RedioDownLoadService from those icons. Each entry's status sets the row look: 200 shows progress
 * in megabytes with the stop icon, and 300 shows the waiting text with the start icon. Tapping the
 * icon while online moves an entry between the two states. Each move keeps the shared
 * Constant.downloads map and the service's downloadingTasks in step, and a stop is also written to
 * the database. reload rebuilds the rows from Constant.downloads, and the long-press dialog
 * deletes an entry from the database, the map, the disk and the list.
 */
package com.evvizo.tiku.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvizo.tiku.R;
import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.database.DownloadDatabaseHelper;
import com.evvizo.tiku.callback.CompletionCallback;
import com.evvizo.tiku.listener.DownloadListener;
import com.evvizo.tiku.model.Download;
import com.evvizo.tiku.service.RedioDownLoadService;
import com.evvizo.tiku.until.ActivityLogger;
import com.evvizo.tiku.until.DownloadFileUtil;
import com.evvizo.tiku.until.ToastUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends BaseAdapter {

	private String startMb;
	private String endMb;
	private DownloadListener listener;
	// 用于显示的list
	private List<Download> downloads = new ArrayList<Download>();
	private Context context;
	private int status;
	private DownloadDatabaseHelper database;

	@Override
	public Object getItem(int position) {
		return getDownload(position);
	}

	public DownloadAdapter(Context context, List<Download> list,
			DownloadListener listener) {
		this.context = context;
		// The field keeps the caller's list itself, replacing the empty list it was initialized
		// with, so reload and delete also change the caller's list.
		this.downloads = list;
		this.listener = listener;
		database = new DownloadDatabaseHelper(context, "downloadzysctk_" + Constant.USERNAME);

	}

	@Override
	public int getCount() {
		return downloads.size();
	}

	public Download getDownload(int position) {
		return downloads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebuilds the rows from the values of Constant.downloads in that map's key iteration order;
	 * rows whose entry is not in the map are dropped.
	 */
	public void reload() {
		downloads.clear();
		Map<String, Download> map = Constant.downloads;
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String str = it.next();
			downloads.add(map.get(str));
			Log.e("str", str);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View v, final ViewGroup parent) {
		final DownloadViewHolder viewHolder;
		if (v == null) {
			viewHolder = new DownloadViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.vedio_item,
					parent, false);
			viewHolder.progressBar = (ProgressBar) v
					.findViewById(R.id.down_progress);
			// 设置标题
			viewHolder.nameView = (TextView) v.findViewById(R.id.textView);
			viewHolder.statusIcon = (ImageView) v
					.findViewById(R.id.iv_downstyle);
			// 设置文件大小
			viewHolder.sizeView = (TextView) v.findViewById(R.id.vedio_size);
			v.setTag(viewHolder);
		} else {
			viewHolder = (DownloadViewHolder) v.getTag();
		}
		viewHolder.nameView.setText(downloads.get(position).getFilename());
		status = downloads.get(position).getVediostatus();
		DecimalFormat df = new DecimalFormat("0.00");
		startMb = df.format(new BigDecimal(downloads.get(position).getStart()
				/ 1024f / 1024f));
		endMb = df.format(new BigDecimal(downloads.get(position).getEnd()
				/ 1024f / 1024f));
		// The bar is updated only when the total is non-zero, which keeps the division from
		// dividing by zero; e.g. start 3145728 and end 12582912 give 314572800 / 12582912 = 25
		// percent.
		if (downloads.get(position).getEnd() != 0) {
			viewHolder.progressBar
					.setProgress((int) (downloads.get(position).getStart() * 100 / downloads
							.get(position).getEnd()));
		}
		// Other status values change neither the icon nor the size text.
		if (downloads.get(position).getVediostatus() == 200) {
			viewHolder.statusIcon.setImageResource(R.drawable.downstop);
			viewHolder.sizeView.setText(startMb + "MB/" + endMb + "MB");
		} else if (downloads.get(position).getVediostatus() == 300) {
			viewHolder.sizeView.setText("等待下载");
			viewHolder.statusIcon.setImageResource(R.drawable.downstart);
		}
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDeleteDialog(position);
				return true;
			}
		});
		viewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while offline do nothing. The icon is changed right on the holder, since
				// this handler never calls notifyDataSetChanged.
				if (ActivityLogger.isNetworkConnected(context)) {
					if (downloads.get(position).getVediostatus() == 300) {
						viewHolder.statusIcon
								.setImageResource(R.drawable.downstop);
						if (RedioDownLoadService.running) {
							// At most two tasks may be in downloadingTasks at once; a third start
							// request is refused here.
							if (RedioDownLoadService.downloadingTasks.size() >= 2) {
								// The row stays waiting, so it keeps the start icon.
								viewHolder.statusIcon
										.setImageResource(R.drawable.downstart);
								ToastUtil.showToast(context, "最多同时下载两个视频");
							} else {
								Download down = downloads.get(position);
								// The entry is marked 200 and stored in Constant.downloads before
								// the startDownLoader broadcast carries its id.
								down.setVediostatus(200);
								Constant.downloads
										.put(downloads.get(position).getId(),
												down);
								Intent intent = new Intent();
								intent.setAction("startDownLoader");
								intent.putExtra("fileid", downloads.get(position).getId());
								context.sendBroadcast(intent);
							}
						}
						else {// 如果没有开启，就启动服务
							// When the service is not running it is started with the file id
							// instead of being sent a broadcast; the two-task limit is not checked
							// on this path.
							Download down = downloads.get(position);
							down.setVediostatus(200);
							Constant.downloads.put(downloads.get(position)
									.getId(), down);
							// 开始服务
							Intent intent = new Intent(context,
									RedioDownLoadService.class);
							intent.putExtra("fileid", downloads.get(position).getId());
							context.startService(intent);
						}
					} else if (downloads.get(position).getVediostatus() == 200) {
						// 取消下载任务
						viewHolder.statusIcon
								.setImageResource(R.drawable.downstart);
						// Only an entry with a live task is stopped, set back to 300 and written
						// to the database; otherwise just the icon changes.
						if (RedioDownLoadService.downloadingTasks.get(downloads.get(position).getId()) != null) {
							RedioDownLoadService.downloadingTasks.get(
									downloads.get(position).getId()).stop();
							Download download = Constant.downloads
									.get(downloads.get(position).getId());
							download.setVediostatus(300);
							Constant.downloads.put(
									downloads.get(position).getId(), download);
							database.updateDownload(download);
						}
					}
				}
			}
		});
		return v;
	}

	public final class DownloadViewHolder {
		private ImageView statusIcon;
		private TextView nameView;
		private TextView sizeView;
		private ProgressBar progressBar;
	}

	private void showDeleteDialog(final int position) {

		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity) context;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("是否删除该视频");
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadDatabaseHelper database = new DownloadDatabaseHelper(
								context, "downloadzysctk_" + Constant.USERNAME);
						database.deleteDownload(downloads.get(position)
								.getId(), new CompletionCallback() {
							@Override
							public void onSuccess() {
								// An entry in status 200 has its task stopped first. If get yields
								// null for its id, stop throws NullPointerException and the catch
								// removes the id from downloadingTasks instead.
								if (downloads.get(position).getVediostatus() == 200) {
									try {
										RedioDownLoadService.downloadingTasks
												.get(downloads.get(position)
														.getId()).stop();
									} catch (NullPointerException e) {
										RedioDownLoadService.downloadingTasks.remove(downloads.get(position)
														.getId());
										e.printStackTrace();
									}

								}
								// The entry leaves the shared map and its file is deleted before
								// the row is removed, since both steps read the entry at this
								// position.
								Constant.downloads.remove(downloads
										.get(position).getId());
								DownloadFileUtil.deleteFile(
										downloads.get(position).getId());
								downloads.remove(position);
								notifyDataSetChanged();
								ToastUtil.showToast(context, "删除成功");
							}

							@Override
							public void onFailure(String code) {
								// A failed delete keeps everything and only shows the returned
								// code.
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
