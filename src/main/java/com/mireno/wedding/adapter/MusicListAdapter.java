/*
 * Shows the tracks of one album as rows of name and author, and marks the current track's row with
 * an indicator and a play or pause icon. postRequest starts a WeddingManager fetch for an album
 * id, and notifyUpdate reads the list again. updateUi stores the selected position and the playing
 * flag, and getView compares each row against them. getUriList returns the play URLs in row order,
 * so index i of that list matches row i.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.MusicInfo;
import com.mireno.wedding.util.Debug;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<MusicInfo> musicList;
	/**
	 * -1 matches no row, so nothing is highlighted until updateUi sets a position.
	 */
	private int selectedPosition = -1;
	private boolean isPlaying;

	public MusicListAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		musicList = WeddingManager.getMusicList();
	}

	public void postRequest(String albumId, boolean refresh) {
		WeddingManager.requestMusicList(albumId, refresh);
	}

	public void notifyUpdate() {
		musicList = WeddingManager.getMusicList();
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds all visible rows because both the old and the new selected row must redraw. For
	 * example, moving from 2 to 5 hides the marks on row 2 and shows them on row 5.
	 */
	public void updateUi(int position, boolean isPlaying) {
		selectedPosition = position;
		this.isPlaying = isPlaying;
		Debug.o(new Exception(), "position = " + position + ", isPlaying = " + this.isPlaying);
		notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	private void testMusic() {
		// Fills the list with one MusicInfo object added twelve times, so every row shares the
		// same instance.
		musicList = new ArrayList<MusicInfo>(12);
		MusicInfo info = new MusicInfo();
		info.name = "music name";
		info.from = "music author";
		musicList.add(info);
		musicList.add(info);
		musicList.add(info);
		musicList.add(info);
		musicList.add(info);
		musicList.add(info);
		musicList.add(info);
		musicList.add(info);
		musicList.add(info);
		musicList.add(info);
		musicList.add(info);
		musicList.add(info);
	}

	/**
	 * Returns null, not an empty list, when no list is loaded. Each playUrl is copied as it is,
	 * keeping list order.
	 */
	public ArrayList<String> getUriList() {
		if (null == musicList) return null;
		
		ArrayList<String> uriList = new ArrayList<String>(musicList.size());
		for(MusicInfo info : musicList) {
			uriList.add(info.playUrl);
		}

		return uriList;
	}

	@Override
	public int getCount() {
		return (null != musicList) ? musicList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (null != musicList) ? musicList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHodler holder;

		if (view == null) {
			view = layoutInflater.inflate(R.layout.music_list_item, null);

			holder = new ViewHodler();
			holder.tvName = (TextView) view.findViewById(R.id.name);
			holder.tvAuthor = (TextView) view.findViewById(R.id.author);
			holder.ivIndicator = (ImageView) view.findViewById(R.id.indicator);
			holder.ivStatus = (ImageView) view.findViewById(R.id.status);
			view.setTag(holder);
		} else {
			holder = (ViewHodler) view.getTag();
		}

		holder.tvName.setText(musicList.get(position).name);
		holder.tvAuthor.setText(musicList.get(position).from);
		// The else branch must reset both icons because a recycled row may still carry the marks
		// of the row it showed before. INVISIBLE rather than GONE keeps the row layout unchanged.
		// isPlaying picks state_play, and false picks state_pause.
		if (selectedPosition == position) {
			holder.ivIndicator.setVisibility(View.VISIBLE);
			holder.ivStatus.setVisibility(View.VISIBLE);
			if (isPlaying)
				holder.ivStatus.setImageResource(R.drawable.state_play);
			else
				holder.ivStatus.setImageResource(R.drawable.state_pause);
		} else {
			holder.ivIndicator.setVisibility(View.INVISIBLE);
			holder.ivStatus.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	private class ViewHodler {
		TextView tvName;
		TextView tvAuthor;
		ImageView ivIndicator;
		ImageView ivStatus;
	}
}
