/*
 * Binds each AppInfo to a reused row through a ViewHolder and starts DownLoadService from the
 * row's button. The adapter itself is the click listener. Each button's tag holds the AppInfo it
 * was last bound to, and onClick reads that tag to build the service intent.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.model.AppInfo;
import com.mireno.wedding.service.DownLoadService;

import java.util.List;

/**
 * Recommended app rows: icon, name, description and a download button that hands the app's name
 * and apk url to DownLoadService. The list is held by reference.
 */
public class AppRecommendAdapter extends AsyncImageAdapter implements View.OnClickListener {
	private List<AppInfo> appList;

	public AppRecommendAdapter(Context context, List<AppInfo> appList) {
		super(context);
		this.appList = appList;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// Inflated with a null root, so the layout's own root params are not applied.
			convertView = layoutInflater.inflate(R.layout.item_app_recommend, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.description);
			holder.btnDownload = (Button) convertView.findViewById(R.id.download);
			// Attached once per inflated row; a recycled row keeps the same listener and only its
			// tag changes.
			holder.btnDownload.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfo info = appList.get(position);
		imageLoader.displayImage(info.imageUrl, holder.ivIcon, options, animateFirstListener);
		holder.tvName.setText(info.appName);
		holder.tvDescription.setText(info.appDescription);
		// The button carries the row's app, so a recycled row downloads its current app.
		holder.btnDownload.setTag(info);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag set in getView tells which app this button belongs to.
		AppInfo info = (AppInfo) v.getTag();
		Intent intent = new Intent(context, DownLoadService.class);
		intent.putExtra("title", info.appName);
		intent.putExtra("downloadUrl", info.downloadUrl);
		// Every tap sends another start intent, so repeated taps reach the service repeatedly.
		context.startService(intent);
	}

	private class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvDescription;
		Button btnDownload;
	}
}
