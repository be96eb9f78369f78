/*
 * Backs an adapter view of music albums. The album list is read from WeddingManager when the
 * adapter is built and again on notifyUpdate. postRequest only asks WeddingManager to fetch, so
 * rows change only after notifyUpdate is called once the data is ready. Each row shows the album
 * name and a cover loaded asynchronously through the inherited image loader, using this class's
 * own display options. Tapping the row's play icon opens MusicPlayerActivity for that album. After
 * release the adapter reports zero rows until notifyUpdate loads the list again.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mireno.wedding.R;
import com.mireno.wedding.activity.MusicPlayerActivity;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicAlbumAdapter extends AsyncImageAdapter {
	/**
	 * Hides the inherited options field, so getView here uses these settings. The grid background
	 * drawable is shown while loading, for an empty URI and on failure. Bitmaps are cached in
	 * memory and on disk and decoded as RGB_565, which takes two bytes per pixel instead of the
	 * four of ARGB_8888.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.grid_image_background)
	.showImageForEmptyUri(R.drawable.grid_image_background).showImageOnFail(R.drawable.grid_image_background).cacheInMemory(true)
	.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	private List<AlbumInfo> albumList;

	public MusicAlbumAdapter(Context context) {
		super(context);
		// Takes whatever WeddingManager holds at this moment. Until a request completes that may
		// be null, which getCount treats as zero rows.
		albumList = WeddingManager.getMusicAlbums();
	}

	/**
	 * Only starts the fetch, passing refresh through unchanged; the rows update when notifyUpdate
	 * is called.
	 */
	public void postRequest(boolean refresh) {
		WeddingManager.requestMusicAlbums(refresh);
	}

	public void notifyUpdate() {
		// Reads the reference again instead of keeping the old one, so a list replaced inside
		// WeddingManager is picked up before the views are rebuilt.
		albumList = WeddingManager.getMusicAlbums();
		notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	private void testImage() {
		// Replaces the list with sixteen locally built albums named 0 through f, each with only a
		// name and a cover URL set.
		albumList = new ArrayList<AlbumInfo>(16);

		AlbumInfo info0 = new AlbumInfo();
		info0.name = "album name 0";
		info0.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/0d48b099a9014c0808d6d0d30a7b02087af4f440.jpg";
		AlbumInfo info1 = new AlbumInfo();
		info1.name = "album name 1";
		info1.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/d0c456df8db1cb13f2b8f011dd54564e93584b48.jpg";
		AlbumInfo info2 = new AlbumInfo();
		info2.name = "album name 2";
		info2.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/9f9802d162d9f2d3d6fbab0ba9ec8a136127ccdd.jpg";
		AlbumInfo info3 = new AlbumInfo();
		info3.name = "album name 3";
		info3.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/7366384e251f95caa9c3f228c9177f3e660952e2.jpg";
		AlbumInfo info4 = new AlbumInfo();
		info4.name = "album name 4";
		info4.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/9d5d0255b319ebc45df664ea8226cffc1f1716a7.jpg";
		AlbumInfo info5 = new AlbumInfo();
		info5.name = "album name 5";
		info5.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/4d6d44086e061d955068d9887bf40ad163d9cac5.jpg";
		AlbumInfo info6 = new AlbumInfo();
		info6.name = "album name 6";
		info6.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/6328e3f81a4c510ffb4e97156059252dd52aa5a7.jpg";
		AlbumInfo info7 = new AlbumInfo();
		info7.name = "album name 7";
		info7.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/de4525f5e0fe992513f0a32534a85edf8cb171b0.jpg";
		AlbumInfo info8 = new AlbumInfo();
		info8.name = "album name 8";
		info8.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/ea9813d5ad6eddc4c9bdd56539dbb6fd53663346.jpg";
		AlbumInfo info9 = new AlbumInfo();
		info9.name = "album name 9";
		info9.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/9f805ce736d12f2e089d7d2b4fc2d5628435684a.jpg";

		AlbumInfo infoa = new AlbumInfo();
		infoa.name = "album name a";
		infoa.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/d146ce5c10385343781146769313b07ecb80887c.jpg";
		AlbumInfo infob = new AlbumInfo();
		infob.name = "album name b";
		infob.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/d0f70b3b5bb5c9eabe2af7e1d539b6003bf3b340.jpg";
		AlbumInfo infoc = new AlbumInfo();
		infoc.name = "album name c";
		infoc.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/92654336acaf2edd3b0388be8d1001e938019360.jpg";
		AlbumInfo infod = new AlbumInfo();
		infod.name = "album name d";
		infod.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/5ecdc511728b471025a488c3c3cec3fdfd0323a6.jpg";
		AlbumInfo infoe = new AlbumInfo();
		infoe.name = "album name e";
		infoe.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/ee2afa1fbe096b6330abfe310c338744eaf8ac8a.jpg";
		AlbumInfo infof = new AlbumInfo();
		infof.name = "album name f";
		infof.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/2eec6d380cd791232d406475ad345982b3b780f8.jpg";

		albumList.add(info0);
		albumList.add(info1);
		albumList.add(info2);
		albumList.add(info3);
		albumList.add(info4);
		albumList.add(info5);
		albumList.add(info6);
		albumList.add(info7);
		albumList.add(info8);
		albumList.add(info9);
		albumList.add(infoa);
		albumList.add(infob);
		albumList.add(infoc);
		albumList.add(infod);
		albumList.add(infoe);
		albumList.add(infof);
	}

	/**
	 * Clears the held list and drops the reference. Afterwards getCount returns 0 and getItem
	 * returns null until notifyUpdate reloads. The null check makes a second call do nothing.
	 */
	public void release() {
		if (albumList != null) {
			albumList.clear();
			albumList = null;
		}
	}

	@Override
	public int getCount() {
		return (null != albumList) ? albumList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (null != albumList) ? albumList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an album's id changes if a reload reorders the list.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no recycled row is offered. Otherwise it reuses the holder stored in
		// the tag and skips the findViewById lookups.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.music_album_item, null);
			holder = new ViewHolder();
			holder.ivCover = (ImageView) view.findViewById(R.id.album_cover);
			holder.ivPlay = (ImageView) view.findViewById(R.id.play);
			holder.tvName = (TextView) view.findViewById(R.id.album_name);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A new listener is set on every bind because a recycled row may now show a different
		// position. The click resolves the final position captured here.
		holder.ivPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks the album up at click time, not at bind time, and passes its tid to the
				// player under the key "mtid".
				AlbumInfo info = (AlbumInfo) getItem(position);
				Intent intent = new Intent(context, MusicPlayerActivity.class);
				intent.putExtra("mtid", info.tid);
				context.startActivity(intent);
			}
		});

		holder.tvName.setText(albumList.get(position).name);
		// Starts an asynchronous load into the cover view with this class's options. The
		// placeholder shows until the load finishes.
		imageLoader.displayImage(albumList.get(position).imageUrl, holder.ivCover, options, animateFirstListener);

		return view;
	}

	/**
	 * Caches the three child views of one row and is stored as that row's tag.
	 */
	private class ViewHolder {
		ImageView ivCover;
		ImageView ivPlay;
		TextView tvName;
	}
}
