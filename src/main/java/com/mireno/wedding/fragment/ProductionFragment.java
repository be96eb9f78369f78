/*
 * Shows one user's works in a pull-to-refresh list, loaded a page at a time from the "user/opus"
 * endpoint. The owner can delete a work with a long press, or start adding one from the camera or
 * a gallery screen. A FragmentInnerEvent for the "production" tab sets whose works are shown and
 * starts a fresh load. Pull-down, pull-up and updateData also call initProductionListData,
 * steering it through the shared fields list_action_Type, pageflag and lastid. A delayed message
 * 0, handled in handleMessage, ends the progress indicators if no successful reply cancels it
 * within ten seconds.
 */
package com.mireno.wedding.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.activity.ImagePreviewActivity;
import com.mireno.wedding.activity.TestPicActivity;
import com.mireno.wedding.adapter.ProductionListAdapter;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ProductionInfo;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductionFragment extends AbsFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * Request code for the camera capture, passed through the parent fragment in photo.
	 */
	private static final int TAKE_PICTURE = 0;
	private View rootView;
	private ListView listProduction;
	private ProductionListAdapter productionListAdapter;
	/**
	 * The adapter is given this same list instance, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<ProductionInfo> productionListdata = new ArrayList<ProductionInfo>();

	private PullToRefreshListView pullRefreshListView;
	private LinearLayout emptyLayout;
	private Button btnPublish;
	private TextView tvPTip;
	/**
	 * Kept in a field so the confirm listener can close the dialog it belongs to.
	 */
	private AlertDialog delDialog;

	@Override
	public void onEventMainThread(FragmentInnerEvent evt) {
		if ("production".equals(evt.tabId)) {
			userUid = evt.uid;
			User user = UserStore.fetch(getActivity());
			mUid = user.getUid();
			// The owner of the works sees the own-content tip, and others see the other-user tip.
			// listProduction is only set once the view exists; before that neither tip is set.
			if (userUid.equals(mUid) && listProduction != null) {
				tvPTip.setText(getResources().getString(
						R.string.production_nocontent));
				// An owner whose status is "0" sees no publish button. Any other status shows it.
				String status = user.getStatus();
				if ("0".equals(status)) {
					btnPublish.setVisibility(View.GONE);
				} else {
					btnPublish.setVisibility(View.VISIBLE);
				}
			} else if (listProduction != null) {
				tvPTip.setText(getResources().getString(
						R.string.production_nocontent_user));
				btnPublish.setVisibility(View.GONE);
			}
			// Resetting all three paging fields makes the load below replace the list, starting
			// from the first page.
			list_action_Type = pageflag = lastid = 0;
			initProductionListData();
		}
	}

	@Override
	public void onEventMainThread(TabChangeEvent evt) {
		if ("production".equals(evt.tabId)) {
			Toast.makeText(getActivity(),
					"The selected tab is : " + evt.tabId, Toast.LENGTH_LONG)
					.show();

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment returns the view and its container attaches
		// it.
		rootView = inflater.inflate(R.layout.me_expert_production, container,
				false);

		pullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.production_list);
		// BOTH allows pull-down refresh and pull-up loading. A reply with hasnext 0 later narrows
		// this to pull-down only.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		pullRefreshListView.setOnRefreshListener(this);
		pullRefreshListView.setOnLastItemVisibleListener(this);
		// The adapter and item listeners go on the inner ListView, not on the pull-to-refresh
		// wrapper.
		listProduction = pullRefreshListView.getRefreshableView();

		emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty);
		tvPTip = (TextView) rootView.findViewById(R.id.production_tip);
		btnPublish = (Button) rootView.findViewById(R.id.publish_btn);

		// Taps on the publish button are routed to this fragment's onClick.
		btnPublish.setOnClickListener(this);

		productionListAdapter = new ProductionListAdapter(getActivity(),
				productionListdata);
		listProduction.setAdapter(productionListAdapter);
		listProduction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Item positions are read one higher than data indexes. With three works,
				// positions 1 to 3 open items 0 to 2, and position 4 (size + 1) is ignored.
				if (position - 1 != productionListdata.size()) {
					Intent intent = new Intent(getActivity(),
							ImagePreviewActivity.class);
					intent.putExtra("position", 0);
					// The preview needs the kind of picture, and shares a work by its oid.
					intent.putExtra("type", "opus");
					intent.putExtra("id", productionListdata.get(position - 1).getOid());
					intent.putExtra("price", productionListdata.get(position - 1).getPrice());

					intent.putExtra("title",
							productionListdata.get(position - 1).getName());
					// The cast holds because the parser stores each item's large-image list as an
					// ArrayList.
					intent.putStringArrayListExtra(
							"uri_list",
							(ArrayList<String>) productionListdata
									.get(position - 1).getImageShowUrlLIst());
					startActivity(intent);
				}
			}

		});

		listProduction.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The logged-in uid is read again on each long press, so only the owner of the
				// listed works gets the delete dialog.
				mUid = UserStore.fetch(getActivity()).getUid();
				if (userUid.equals(mUid)) {
					onCreateDelDialog(getActivity(), position);
				}

				// Returning true consumes the long press, so the item click that opens the preview
				// does not also fire.
				return true;
			}

		});

		// Compares the last visible position when a drag starts with the one when scrolling stops.
		// For example, 5 at touch and 8 at idle posts "0", while 8 then 5, or no change, posts
		// "1".
		listProduction.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 在目标view 不滑动的时候拿它最后一个显示的item的索引
					int scrolled = view.getLastVisiblePosition();
					if (scrolled > lvIndext) {

						EventBus.getDefault().post(
								new FragmentInnerEvent("0", null, null));
					} else {

						EventBus.getDefault().post(
								new FragmentInnerEvent("1", null, null));
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 手指触屏拉动
					lvIndext = view.getLastVisiblePosition();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		// emptyLayout is shown instead of the list while the adapter holds no items.
		listProduction.setEmptyView(emptyLayout);
		return rootView;

	}

	/**
	 * The themed AlertDialog.Builder constructor needs a newer API level than the app's minimum,
	 * hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	public void onCreateDelDialog(Context context, final int position) {
		delDialog = new AlertDialog.Builder(context, R.style.dialog).create();
		delDialog.show();
		Window window = delDialog.getWindow();

		// The content view is set after show, because the dialog builds its own layout when first
		// shown and would replace a view set earlier.
		window.setContentView(R.layout.del_dialog);
		TextView tvDelTip = (TextView) window.findViewById(R.id.del_tip);
		tvDelTip.setText(getResources().getString(R.string.cancel_production));
		// Tapping the tip text is the confirmation. position is the long-pressed row, so the work
		// is at position - 1, as in the item click.
		tvDelTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only an empty list is guarded against here.
				if (productionListdata.size() > 0) {
					ProductionInfo productionInfo = productionListdata
							.get(position - 1);
					String oid = productionInfo.getOid();
					Log.i("gwd", "oid====" + oid);
					delProduction(oid);
				}

				// The dialog closes whether or not a delete request was sent.
				delDialog.cancel();
			}
		});
	}

	/**
	 * Posts the work's oid together with the logged-in uid. A progress dialog opens first, and
	 * every callback below closes it.
	 */
	private void delProduction(final String oid) {

		TipTool.onCreateProgressDialog(getActivity());
		RequestParams params = new RequestParams();
		params.put("oid", oid);
		params.put("uid", mUid);
		HttpUtil.getInstance().post("user/opus_del", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("gwd", "response=====" + response);
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + response);
						try {
							TipTool.onDestroyProgressDialog();
							// Success needs both HTTP 200 and ret 0. Any other reply shows the
							// server's msg.
							if (statusCode == 200 && response.getInt("ret") == 0) {
								TipTool.onCreateToastDialog(getActivity(),
										"删除作品成功");

								// After a delete succeeds, the list is fetched again from the
								// first page rather than edited in place.
								list_action_Type = pageflag = lastid = 0;
								initProductionListData();
							} else {
								TipTool.onCreateToastDialog(getActivity(),
										response.getString("msg"));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Array and plain-string replies, and every failure, only log and close the
					// progress dialog.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						TipTool.onDestroyProgressDialog();
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
					}
				});

	}

	/**
	 * Last visible position recorded when a drag begins, compared again once scrolling stops.
	 */
	protected int lvIndext;

	/**
	 * Builds and sends one page request, then merges the reply into productionListdata according
	 * to list_action_Type.
	 */
	private void initProductionListData() {

		// userUid starts as "", so nothing loads until an event supplies a uid.
		if (userUid != null && !"".equals(userUid)) {
			// Each call queues a ten-second timeout, which only a successful reply removes.
			handler.sendEmptyMessageDelayed(0, 10000);
			// resolution is sent as width_height in pixels: the screen width, then the pixel size
			// of 215dp.
			int height = dip2px(getActivity(), 215);
			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			int width = metric.widthPixels;

			RequestParams params = new RequestParams();
			params.put("uid", userUid);
			params.put("resolution", width + "_" + height);
			// pageflag 0 asks for the first page. pageflag 1 asks for the items after lastid.
			params.put("pageflag", pageflag + "");
			params.put("lastid", lastid + "");
			HttpUtil.getInstance().get("user/opus", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i("gwd", "response===" + response);
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							try {

								// Type 0 is the first load and 1 is a pull-down, and both replace
								// the list. Type 2 appends. Clearing runs before ret is checked,
								// so on a first load or refresh an error reply also leaves the
								// list empty, and the adapter, once the view exists, is told at once.
								if (list_action_Type == 0
										|| list_action_Type == 1) {// 刷新数据，如果是初始化，也清空
									productionListdata.clear();
									if (productionListAdapter != null) {
										productionListAdapter.notifyDataSetChanged();
									}
								}

								if (response != null) {
									if (statusCode == 200
											&& response.getInt("ret") == 0) {
										// Cancelling the timeout only here means failure callbacks
										// and error replies leave it queued. handleMessage then
										// still ends the refresh animation.
										handler.removeMessages(0);
										TipTool.onDestroyProgressDialog();
										pullRefreshListView
												.onRefreshComplete();
										// hasnext 0 means no later page, so pull-up is switched
										// off until a reply with more pages.
										if (response.getInt("hasnext") == 0) {
											pullRefreshListView
													.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

										} else {
											pullRefreshListView
													.setMode(PullToRefreshBase.Mode.BOTH);
										}

										if (response.has("data")) {
											JSONArray JsonArr = response
													.optJSONArray("data");

											// optJSONArray returns null when "data" is not an
											// array, and that reply then adds nothing.
											if (JsonArr != null) {
												for (int index = 0; index < JsonArr
														.length(); index++) {
													JSONObject jsonObj = JsonArr
															.getJSONObject(index);
													ProductionInfo productionInfo = new ProductionInfo();

													JSONArray picJsonArr = jsonObj
															.optJSONArray("pic");
													JSONArray pic_showJsonArr = jsonObj
															.optJSONArray("pic_show");

													// A new list for each item keeps works from sharing
													// image lists.
													List<String> imageUrlLIst = new ArrayList<String>();
													imageUrlLIst.clear();

													if (picJsonArr != null
															&& picJsonArr
																	.length() > 0) {
														for (int i = 0; i < picJsonArr
																.length(); i++) {
															imageUrlLIst
																	.add(picJsonArr.getString(i));
														}
													}

													List<String> imageShowUrlLIst = new ArrayList<String>();
													imageShowUrlLIst.clear();

													if (pic_showJsonArr != null
															&& pic_showJsonArr
																	.length() > 0) {
														for (int i = 0; i < pic_showJsonArr
																.length(); i++) {
															imageShowUrlLIst
																	.add(pic_showJsonArr.getString(i));
														}
													}

													productionInfo
															.setImageShowUrlLIst(imageShowUrlLIst);// 大图片
													productionInfo
															.setImageUrlList(imageUrlLIst);// 缩略图

													// title, imgcount, price_start and price_end are
													// required. getString throws if one is absent, and
													// the catch below ends parsing of the whole reply.
													productionInfo
															.setName(jsonObj
																	.getString("title"));
													productionInfo
															.setPicCount(jsonObj
																	.getString("imgcount"));

													String startPrice = jsonObj
															.getString("price_start");
													String endPrice = jsonObj
															.getString("price_end");

													// Drops a whole-number suffix, e.g. "1500.00"
													// becomes "1500" and "0.00" becomes "0". A value
													// with other decimals, such as "99.50", stays as
													// sent.
													if (startPrice
															.contains(".00")) {
														startPrice = startPrice
																.replace(
																		".00",
																		"");
													}
													if (endPrice
															.contains(".00")) {
														endPrice = endPrice
																.replace(
																		".00",
																		"");
													}

													// When both ends are zero after the suffix is
													// trimmed, the work is labelled free instead of
													// showing a range.
													if ("0".equals(startPrice)
															&& "0".equals(endPrice)) {
														productionInfo
																.setPrice(getResources()
																		.getString(
																				R.string.expert_free));
													} else {
														// Values above 1000 are shown in thousands with one
														// decimal, and a trailing ".0" is dropped.
														// Float.valueOf throws on non-numeric text, which
														// ends parsing.
														DecimalFormat df = new DecimalFormat(
																"######.0");
														// Example: "1500" gives 1.5, shown as "1.5K". "1250"
														// gives 1.25, which DecimalFormat's default
														// half-even rounding turns into "1.2K".
														if (Float
																.valueOf(startPrice) > 1000) {
															float min = 0;
															min = Float
																	.valueOf(startPrice) / 1000;
															startPrice = df
																	.format(min)
																	+ "K";
															if (startPrice
																	.contains(".0")) {
																startPrice = startPrice
																		.replace(
																				".0",
																				"");
															}
														}

														// The end price takes a lowercase "k". For example
														// "3000" gives "3.0k", then "3k", so 1500 to 3000
														// reads "1.5K-3k/元". Values of 1000 or less stay as
														// they are.
														if (Float
																.valueOf(endPrice) > 1000) {
															float max = 0;
															max = Float
																	.valueOf(endPrice) / 1000;
															endPrice = df
																	.format(max)
																	+ "k";
															if (endPrice
																	.contains(".0")) {
																endPrice = endPrice
																		.replace(
																				".0",
																				"");
															}
														}

														productionInfo
																.setPrice(startPrice
																		+ "-"
																		+ endPrice
																		+ "/元");
													}

													// optString gives "" when oid is absent, and delete
													// then sends that empty id.
													productionInfo.setOid(jsonObj.optString("oid"));

													productionListdata
															.add(productionInfo);
													// The last item's oid becomes lastid for the next
													// pull-up. For oids 31, 27, 20 it is 20. parseInt
													// throws if the oid is not an integer.
													if (index == JsonArr
															.length() - 1) {
														lastid = Integer
																.parseInt(JsonArr
																		.getJSONObject(
																				index)
																		.getString(
																				"oid"));
														Log.i("gwd", "lastid==="
																+ lastid);
													}

												}

											}

										}

										Log.i("gwd",
												"response.getInthasnext=="
														+ response
																.getInt("hasnext"));
										// Notified once, after every item of the page is added.
										productionListAdapter
												.notifyDataSetChanged();
									} else {
										// On an error reply the progress dialog stays open until
										// the timeout closes it.
										TipTool.onCreateToastDialog(
												getActivity(),
												response.getString("msg"));
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							TipTool.onDestroyProgressDialog();
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}
					});
		}

	}

	@Override
	public void initData() {
		// Only names the page and loads nothing. Loading waits for a uid from an event.
		currentPageName = "ProductionFragment";
	}

	@Override
	public void updateData() {
		// Reloads from the first page only when the flag is set, and clears it so the reload
		// happens once.
		if (WeddingManager.isRefreshProduction) {
			WeddingManager.isRefreshProduction = false;
			list_action_Type = pageflag = lastid = 0;
			initProductionListData();
		}
	}

	@Override
	public void updateView() {
	}

	@Override
	public void freeData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_btn:
			// Set before the popup opens, so the next updateData reloads even if the user cancels.
			WeddingManager.isRefreshProduction = true;

			new PopupWindows(getActivity(), rootView);
			break;

		default:
			break;
		}

	}

	/**
	 * Full-screen popup at the bottom of the given view, offering camera, gallery screen or
	 * cancel. The constructor shows it, so the caller keeps no reference.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			super(mContext);

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A non-null background lets outside touches and the back key dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);

			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btnCamera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button btnPhoto = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button btnCancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			btnCamera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();

					dismiss();
				}
			});
			btnPhoto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							TestPicActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * Needs mounted external storage. Otherwise a toast reports that there is no storage card.
	 */
	public void photo() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(WeddingManager.getImageCahce());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Named by the current time in milliseconds, so each capture gets a new file.
			File file = new File(dir, String.valueOf(System
					.currentTimeMillis()) + ".jpg");
			// The path is stored on WeddingManager so the picture file can be found once the
			// camera returns.
			WeddingManager.path = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

			// Started from the parent fragment, so the result goes to the parent rather than to
			// this fragment.
			getParentFragment().startActivityForResult(openCameraIntent,
					TAKE_PICTURE);

		} else {
			Toast.makeText(getActivity(), "没有储存卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("gwd", "======resultCode===" + resultCode);

	}

	@Override
	public void onLastItemVisible() {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// The label shows the current time in the device's locale format.
		String label = getString(R.string.last_refresh, new Date()
				.toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Pull-down resets the paging fields, so the reply replaces the list with the first page.
		list_action_Type = 1;// 下拉listview
		pageflag = 0;
		lastid = 0;

		initProductionListData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// lastid keeps the oid of the last loaded item, so the reply is appended after it.
		list_action_Type = 2;// 上拉
		pageflag = 1;// 上拉加载更多

		initProductionListData();
	}

	/**
	 * Shared by the load, refresh and delete paths. pageflag is 0 or 1, lastid is the last loaded
	 * oid (0 before any load), and list_action_Type 0 is first load, 1 is pull-down, 2 is pull-up.
	 */
	protected int pageflag = 0;
	protected int lastid = 0;
	protected int list_action_Type = 0;
	/**
	 * Uid of the user whose works are shown. Long press compares it with the logged-in uid.
	 */
	private String userUid = "";

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// request timed out: stop the progress indicators
			handler.removeMessages(0);
			TipTool.onDestroyProgressDialog();
			pullRefreshListView.onRefreshComplete();
			break;

		default:
			break;
		}
		return true;
	}
}
