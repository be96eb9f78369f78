/*
 * Keeps the app's shared catalogue data in static fields and fills them from a JSON HTTP API. A
 * screen calls one of the request or search methods, HttpUtil's get sends the query, and the
 * JsonHttpResponseHandler callback parses the reply into the matching static list or object. It
 * then posts an HttpResponseEvent, tagged with the request type and HTTP status, on the default
 * EventBus, so subscribers can read the result through the getters; failures are only logged. init
 * must run before the many methods that read the stored Context. Paged feeds keep a last-item id
 * and a has-next flag: passing hasNext true sends pageflag 1 with that id and appends the page,
 * while false clears the list first.
 */
package com.mireno.wedding.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.model.AlbumInfo;
import com.mireno.wedding.model.ColorType;
import com.mireno.wedding.model.ExpertInfo;
import com.mireno.wedding.model.ExpertType;
import com.mireno.wedding.model.FinderInfo;
import com.mireno.wedding.model.GoodsType;
import com.mireno.wedding.model.ImageInfo;
import com.mireno.wedding.model.ImageType;
import com.mireno.wedding.model.MusicInfo;
import com.mireno.wedding.model.TipDetail;
import com.mireno.wedding.model.TipInfo;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.FileUtils;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;
import com.mireno.wedding.util.yLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every field and method is static, so the lists below are shared by every
 * caller in the process and are refilled in place by the request callbacks.
 */
public class WeddingManager {

	// 是否是开发者模式
	public static class Config {
		public final static boolean DEVELOPER_MODE = false;

	}

	public static final String	WEIXIN_APP_ID		= "YOUR_WEIXIN_APP_ID";
	public static final int		TYPE_EXPERT			= 0;
	public static final int		TYPE_COLOR			= 1;
	public static final int		TYPE_PIC_CATEGORY	= 3;
	public static final int		TYPE_PIC			= 4;
	/**
	 * Keys into the default SharedPreferences. Only KEY_IS_EXPERT is read in this class, by
	 * initUserData, to decide which profile fields to copy from the server reply.
	 */
	public static final String	KEY_IS_FIRST_START	= "is_first_start";
	public static final String	KEY_IS_LOGINED		= "is_logined";
	public static final String	KEY_IS_EXPERT		= "is_expert";
	public static final String	KEY_IS_MARRID		= "is_married";
	public static final String	KEY_JUST_STOP_SELF	= "just_stop_self";
	public static String MUSIC_CACHE = "";
	public static String IMAGE_CACHE = "";
	public static String DATA_CACHE = "";
	/**
	 * Starts as an empty list, unlike the other lists, which stay null until their first reply.
	 * getFinderList therefore returns null only after setFinderList has been given null.
	 */
	public static List<FinderInfo>				finderList		= new ArrayList<FinderInfo>();

	/**
	 * The three getters and createAppDir join these names into <external storage>/wedding/ with
	 * the music, image and cache subfolders under it.
	 */
	public static final String	APP_DIR		= "wedding";
	public static final String	MUSIC_DIR	= "music";
	public static final String	IMAGE_DIR	= "image";
	public static final String	CACHE_DIR	= "cache";

	public static final String	TYPE_TIPS	= "tips";
	public static final String	TYPE_IMAGES	= "images";
	public static final String	TYPE_OPUS	= "opus";
	public static final String TYPE_FIND = "find";

	/**
	 * Set by init and used for assets, resources, display metrics, package info and the toast in
	 * createAppDir. init has to run before any of those methods, or they fail on a null context.
	 */
	private static Context		context;

	/**
	 * Shared by the three search methods. Each successful reply clears and refills it, so when
	 * searches overlap the reply that arrives last decides its contents.
	 */
	private static List<ExpertInfo>				searchList;
	/**
	 * expertTypeNames and expertTypeIds start with an "all" entry (id "0" and the filter_by_type
	 * text), followed by the server types. The two NoAll lists hold only the server types, so
	 * index i in a NoAll list matches index i+1 in the plain list.
	 */
	private static List<String>					expertTypeNames;
	private static List<String>					expertTypeIds;
	private static List<String>					expertTypeNamesNoAll;
	private static List<String>					expertTypeIdsNoAll;
	/**
	 * Parallel lists filled by parseArea: index 0 is the id "0" with the filter_by_area label, and
	 * each later index pairs a province id with its name.
	 */
	private static List<String>					areaNames;
	private static List<String>					areaIds;
	private static List<ExpertType>				expertTypes;
	/**
	 * Filled together by requestColorType. colorList, typeList and goodsList run parallel to
	 * colorType, imageType and goodsType by index. colorList holds the enName of each entry, while
	 * typeList and goodsList hold the cnName.
	 */
	private static List<ColorType>				colorType;
	private static List<ImageType>				imageType;
	private static List<GoodsType>				goodsType;
	private static List<String>					colorList;
	private static List<String>					typeList;
	private static List<String>					goodsList;
	/**
	 * requestDailyTip replaces dailyTip with a new object on each reply that has data. tipDetail,
	 * by contrast, is reused and overwritten in place once it and its imageList exist.
	 */
	private static TipInfo						dailyTip;
	private static TipDetail					tipDetail;
	private static List<TipInfo>				tipList;
	/**
	 * Kept the same length and order by requestImageList: index i in imageUrls and bgImageUrls
	 * belongs to the ImageInfo at index i in imageList.
	 */
	private static List<ImageInfo>				imageList;
	private static List<String>					imageUrls;
	private static List<String>					bgImageUrls;
	private static List<ExpertInfo>				expertList;
	private static List<AlbumInfo>				musicAlbums;
	private static List<MusicInfo>				musicList;
	private static List<String>					tipFvids;
	/**
	 * Holds the ids of favourited tips, each followed by a colon. For example, two favourites of
	 * type "1" with mid 5 and 7 give "5:7:". It stays null until requestTipFvIds gets a reply with
	 * ret 0.
	 */
	private static StringBuilder				tipFvidSb;
	/**
	 * Each has-next field holds the raw "hasnext" integer from the latest page reply; any nonzero
	 * value means more pages exist, and 0 (also the starting value) means none.
	 */
	private static int							expertHasNext;
	/**
	 * Counts requestExpertList calls, so a reply can tell whether a newer request was sent after
	 * it.
	 */
	private static int							expertRequests;
	private static int							albumHasNext;
	private static int							musicHasNext;
	private static int							imageHasNext;
	private static int							tipHasNext;
	/**
	 * The last-id fields start at "0" and are set to the id of the last item of each page that has
	 * items. A refresh does not reset them, so they change only when a non-empty page arrives.
	 * They are sent as lastid when the next page is asked for.
	 */
	private static String						expertLastId	= "0";
	private static String						albumLastId		= "0";
	private static String						musicLastId		= "0";
	private static String						imageLastId		= "0";
	private static String						tipsLastId		= "0";

	public static final String DEFAULT_XISHI_URL = "http://m.wedding-portal.example";
	public static final String KEY_XISHI_URL = "url";
	public static final int RESULT_CAMARA_IMAGE = 1001;
	public static final int RESULT_LOAD_IMAGE = 1002;
	public static final int RESULT_CAMARA_CROP = 1003;
	/**
	 * Written by getBeforeTab. beforeTabId is not assigned anywhere in this class.
	 */
	public static String beforeTab;
	public static int beforeTabId;
	
	public static boolean isRefreshConcern = false; //是否刷新我的关注列表
	public static boolean isRefreshCollect = false;//是否刷新我的收藏列表
	public static boolean isRefreshInfo = false;//是否刷新个人信息
	public static boolean isRefreshAdmiredList=false;//是否刷新个人信息的点赞列表
	public static boolean isRefreshExpertComment=false;//是否刷新专家详情页面的点评列表
	public static boolean initMessageFragment = false;
	public static String path = ""; //相机拍摄照片的路径
	public static boolean isRefreshColelct = false;
	public static boolean isRefreshProduction = false;//刷新我的主页作品列表
	public static boolean isRefreshCommentList = false;//刷新作品详情页面的点评列表
	/**
	 * Set by the version check in requestExpertTypes; while false, a cached typelist file is read
	 * instead of asking the server.
	 */
	private static boolean isGetTypesFromNet = false;
	/**
	 * Maps tab ids 0 to 3 to "wedding", "expert", "finder" and "me". Any other id leaves beforeTab
	 * unchanged and returns its previous value, or null if it was never set. For example,
	 * getBeforeTab(2) returns "finder", and a following getBeforeTab(7) returns "finder" again.
	 */
	public static String getBeforeTab(int tabId)
	{
		if(tabId==0)
		{
			beforeTab="wedding";
		}
		if(1==tabId)
		{
			beforeTab="expert";
		}
		if(2==tabId)
		{
			beforeTab="finder";
		}
		if(3==tabId)
		{
			beforeTab="me";
		}
		return beforeTab;
	}

	public static void init(Context ctx) {
		context = ctx;
	}

	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest whole pixel by adding
	 * 0.5 before the int cast truncates. At density 2.0, 180 dp gives 360.5, which truncates to
	 * 360. At density 1.5, 235 dp gives 352.5 + 0.5, which is 353.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	// 获取音乐缓存目录
	public static String getMusicCahce(){
		// Returns the music folder path with a trailing slash when external storage is mounted,
		// and an empty string otherwise. The three getters below follow the same rule for the app
		// root, the image folder and the data cache folder.
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?
		Environment.getExternalStorageDirectory() + "/" + APP_DIR + "/" + MUSIC_DIR + "/": "";
	}
	
	// 获取根目录
	public static String getWeddingCahce(){
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?
		Environment.getExternalStorageDirectory() + "/" + APP_DIR + "/": "";
	}
	// 获取图片缓存目录
	public static String getImageCahce(){
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?
		Environment.getExternalStorageDirectory() + "/" + APP_DIR + "/" + IMAGE_DIR + "/": "";
	}
	// 获取数据缓存目录
	public static String getDataCahce(){
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?
		Environment.getExternalStorageDirectory() + "/" + APP_DIR + "/" + CACHE_DIR + "/": "";
	}

	// 创建目录
	public static void createAppDir() {
		// Checks only whether the storage root can be written, not its mount state. mkdir creates
		// one level, so the app folder must exist before its three subfolders are made; that is
		// why it comes first here.
		File sdRoot = Environment.getExternalStorageDirectory();
		if (sdRoot.canWrite()) {
			File appDir = new File(sdRoot, APP_DIR);
			if (!appDir.exists())
				appDir.mkdir();

			File musicDir = new File(appDir, MUSIC_DIR);
			if (!musicDir.exists())
				musicDir.mkdir();

			File imageDir = new File(appDir, IMAGE_DIR);
			if (!imageDir.exists())
				imageDir.mkdir();
			File cacheDir = new File(appDir,CACHE_DIR);
			if (!cacheDir.exists())
				cacheDir.mkdir();
		} else {
			// Shown instead of creating folders when the root is not writable, using the static
			// context.
			Toast.makeText(context, R.string.cannot_write_sdcard, Toast.LENGTH_LONG).show();
		}
	}
	// 将默认头像复制到图片缓存目录
	public static void copyDefaultHead() {
		try {
			// mkdirs creates the whole chain of missing parent folders, so this works even if
			// createAppDir never ran.
			File file = new File(getImageCahce());
			if (!file.exists())
				file.mkdirs();
			
			file = new File(file, "head_default.png");
			// Copies the asset only when the target file is absent, so a file already at that path
			// is kept as it is.
			if (!file.exists()) {
				InputStream is = context.getAssets().open("head_default.png");
				FileOutputStream fos = new FileOutputStream(file.getPath());
				// Copies in chunks of up to 400000 bytes until read returns -1 at the end of the
				// asset. The streams are closed after the last chunk is written.
				byte[] buffer = new byte[400000];
				int count = 0;
				while((count = is.read(buffer)) > 0){
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// 将默认背景图复制到图片缓存目录
	public static void copyDefaultBackground() {
		// Works exactly like copyDefaultHead, but for personal_background.png, copied from the
		// assets into the same image folder.
		try {
			File file = new File(getImageCahce());
			if (!file.exists())
				file.mkdirs();
			
			file = new File(file, "personal_background.png");
			if (!file.exists()) {
				InputStream is = context.getAssets().open("personal_background.png");
				FileOutputStream fos = new FileOutputStream(file.getPath());
				byte[] buffer = new byte[400000];
				int count = 0;
				while((count = is.read(buffer)) > 0){
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 解析省份
	public static void parseArea() {
		NSArray areaArr;
		try {
			// area.plist must hold an array of dictionaries, each with string values under "state"
			// and "id". A different shape throws ClassCastException or NullPointerException, which
			// the catch below prints. In that case the lists keep whatever was added before the
			// failing entry.
			areaArr = (NSArray) PropertyListParser.parse(context.getAssets().open("area.plist"));
			// Existing lists are cleared rather than replaced, so a caller still holding the list
			// from getAreaIds or getAreaNames sees the new contents.
			if (areaIds != null)
				areaIds.clear();
			else
				areaIds = new ArrayList<String>(areaArr.count());

			if (areaNames != null)
				areaNames.clear();
			else
				areaNames = new ArrayList<String>(areaArr.count());

			// A plist with two provinces yields areaIds ["0", id1, id2] and areaNames [filter
			// label, name1, name2], so index 0 always stands for no area filter.
			areaIds.add(String.valueOf(0));
			areaNames.add(context.getString(R.string.filter_by_area));

			for (int i = 0; i < areaArr.count(); i++) {
				NSDictionary areaDic = (NSDictionary) areaArr.objectAtIndex(i);
				NSString nsProvince = ((NSString)areaDic.objectForKey("state"));
				NSString nsProvinceId = ((NSString)areaDic.objectForKey("id"));
				String province = nsProvince.getContent();
				String provinceId = nsProvinceId.getContent();
				areaIds.add(provinceId);
				areaNames.add(province);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list, or null if parseArea has not run or failed before creating it.
	 */
	public static List<String> getAreaNames() {
		return areaNames;
	}

	public static List<String> getAreaIds() {
		return areaIds;
	}

	/**
	 * Returns the builder itself rather than a string, so its contents change when the next
	 * favourites reply arrives.
	 */
	public static StringBuilder getTipFvids() {
		return tipFvidSb;
	}

	public static void requestTipFvIds(){
		// A null uid means no stored user, and then no request is sent and no event is posted.
		User user = UserStore.fetch(context);
		String uid = user.getUid();
		if (null != uid){
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			
			HttpUtil.getInstance().get("favorites/favoriteslist",
					params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Debug.o(new Exception(), "statusCode : " + statusCode);
							try {
								// The builder is emptied only on a reply with ret 0; any other
								// reply leaves the previous ids in place.
								if (response.getInt("ret") == 0) {
									JSONArray jarray = response.optJSONArray("data");
									if (tipFvidSb != null)
										tipFvidSb.delete(0, tipFvidSb.length());
									else
										tipFvidSb = new StringBuilder();
									
									if (null != jarray){
										for(int i=0; i<jarray.length(); i++){
											String type = jarray.getJSONObject(i).optString("type");
											String tpid = jarray.getJSONObject(i).optString("mid");
											// Only entries whose type is "1" are kept, as their
											// "mid" values. For example, data [{type "1", mid
											// "5"}, {type "2", mid "9"}, {type "1", mid "7"}]
											// gives "5:7:".
											if ("1".equals(type)){
												tipFvidSb.append(tpid).append(":");
											}
										}
										Debug.o(new Exception(), "FV tipid : " + tipFvidSb.toString());
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Posted after every successful HTTP reply, including ret not 0 and
							// JSON errors. There is no onFailure override here, so nothing in this
							// class posts an event for a failed request.
							EventBus.getDefault().post(new HttpResponseEvent(
									HttpResponseEvent.TYPE_REQUEST_FAVORITE_LIST,
									statusCode));
						}
					});
		}
	}

	public static void requestColorType() {
		RequestParams params = new RequestParams();
		// One request with type "ct" returns the color, type and appliance groups together.
		params.put("type", "ct");
		HttpUtil.getInstance().get("type/typelist",
				params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode);
						try {
							// getInt throws JSONException when "ret" is missing; the catch below
							// then skips all parsing, but the event is still posted.
							if (response.getInt("ret") == 0) {
								JSONObject jobject = response.optJSONObject("data");
								// All six lists are cleared before the "data" object is checked,
								// so a ret-0 reply without data leaves them all empty rather than
								// stale.
								if (colorType != null)
									colorType.clear();
								else
									colorType = new ArrayList<ColorType>();

								if (imageType != null)
									imageType.clear();
								else
									imageType = new ArrayList<ImageType>();

								if (goodsType != null)
									goodsType.clear();
								else
									goodsType = new ArrayList<GoodsType>();

								if (colorList != null)
									colorList.clear();
								else
									colorList = new ArrayList<String>();

								if (typeList != null)
									typeList.clear();
								else
									typeList = new ArrayList<String>();

								if (goodsList != null)
									goodsList.clear();
								else
									goodsList = new ArrayList<String>();

								if (jobject != null) {
									// The reply keys map as follows: "color" to colorType and
									// colorList, "type" to imageType and typeList, and "appliance"
									// to goodsType and goodsList. A missing key leaves its two
									// lists empty.
									JSONArray jcolor = jobject.optJSONArray("color");
									JSONArray jtype = jobject.optJSONArray("type");
									JSONArray jgoods = jobject.optJSONArray("appliance");

									if (jcolor != null){
										for(int i=0; i<jcolor.length(); i++){
											ColorType type = new ColorType();
											type.tid = jcolor.getJSONObject(i).optString("tid");
											type.type = jcolor.getJSONObject(i).optString("type");
											type.cnName = jcolor.getJSONObject(i).optString("name");
											type.enName = jcolor.getJSONObject(i).optString("name_en");
											type.pic = jcolor.getJSONObject(i).optString("pic");
											type.ico = jcolor.getJSONObject(i).optString("ico");
											type.order = jcolor.getJSONObject(i).optString("order");
											type.createtime = jcolor.getJSONObject(i).optString("createtime");
											colorType.add(type);
											// colorList takes the English name (name_en), while
											// the two loops below add the Chinese-labelled "name"
											// field.
											colorList.add(type.enName);
											Debug.o(new Exception(), type.toString());
										}
									}

									if (jtype != null){
										for(int i=0; i<jtype.length(); i++){
											ImageType type = new ImageType();
											type.tid = jtype.getJSONObject(i).optString("tid");
											type.type = jtype.getJSONObject(i).optString("type");
											type.cnName = jtype.getJSONObject(i).optString("name");
											type.enName = jtype.getJSONObject(i).optString("name_en");
											type.pic = jtype.getJSONObject(i).optString("pic");
											type.ico = jtype.getJSONObject(i).optString("ico");
											type.order = jtype.getJSONObject(i).optString("order");
											type.createtime = jtype.getJSONObject(i).optString("createtime");
											imageType.add(type);
											typeList.add(type.cnName);
											Debug.o(new Exception(), type.toString());
										}
									}

									if (jgoods != null){
										for(int i=0; i<jgoods.length(); i++){
											GoodsType type = new GoodsType();
											type.tid = jgoods.getJSONObject(i).optString("tid");
											type.type = jgoods.getJSONObject(i).optString("type");
											type.cnName = jgoods.getJSONObject(i).optString("name");
											type.enName = jgoods.getJSONObject(i).optString("name_en");
											type.pic = jgoods.getJSONObject(i).optString("pic");
											type.ico = jgoods.getJSONObject(i).optString("ico");
											type.order = jgoods.getJSONObject(i).optString("order");
											type.createtime = jgoods.getJSONObject(i).optString("createtime");
											goodsType.add(type);
											goodsList.add(type.cnName);
											Debug.o(new Exception(), type.toString());
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Posted for any successful HTTP reply, whether or not parsing succeeded;
						// onFailure below only logs, so a network failure produces no event.
						EventBus.getDefault().post(new HttpResponseEvent(
								HttpResponseEvent.TYPE_REQUEST_COLOR_TYPE,
								statusCode));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					}
				});
	}

	public static void requestTipDetail(String tpid) {
		RequestParams params = new RequestParams();
		params.put("tpid", tpid);
		HttpUtil.getInstance().get("tips/show",
				params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode);
						yLog.d("response", "response:" + response);
						try {
							if (response.getInt("ret") == 0) {
								JSONObject jobject = response.optJSONObject("data");
								// The existing TipDetail is kept and only its image list is
								// emptied. If the reply lacks "info", the text fields keep the
								// previous tip's values while the image list shows the new,
								// possibly empty, set.
								if (tipDetail != null && tipDetail.imageList != null)
									tipDetail.imageList.clear();
								else{
									tipDetail = new TipDetail();
									tipDetail.imageList = new ArrayList<String>();
								}

								if (jobject != null) {
									JSONObject jinfo = jobject.optJSONObject("info");
									JSONArray jarray = jobject.optJSONArray("images");

									if (jinfo != null) {
										tipDetail.tpid = jinfo.optString("tpid");
										tipDetail.title = jinfo.optString("title");
										tipDetail.detail = jinfo.optString("detail");
										tipDetail.contentFrom = jinfo.optString("contentfrom");
										tipDetail.publisherFrom = jinfo.optString("publisherfrom");
										tipDetail.createTime = jinfo.optString("createtime");
										tipDetail.isFavorite = jinfo.optString("isfav");
									}

									if (jarray != null){
										for(int i=0; i<jarray.length(); i++){
											// optString turns an array element that is not a
											// string into its text form, so each image entry
											// becomes one string.
											tipDetail.imageList.add(jarray.optString(i));
										}
									}
									Debug.o(new Exception(), tipDetail.toString());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Subscribers read the parsed result with getTipDetail after this event;
						// it is posted whether or not ret was 0.
						EventBus.getDefault().post(new HttpResponseEvent(
								HttpResponseEvent.TYPE_REQUEST_TIP_DETAIL,
								statusCode));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					}
				});
	}

	public static void requestDailyTip() {
		// The resolution is sent as "width_height": the full screen width in pixels and 180 dp of
		// height. A 1080-pixel screen at density 3 sends "1080_540".
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		int height = dip2px(context, 180f);
		int width = metric.widthPixels;
		Debug.o(new Exception(), "width = " + width + ", height = " + height);

		RequestParams params = new RequestParams();
		params.put("resolution", new StringBuilder(String.valueOf(width)).append("_").append(height).toString());
		HttpUtil.getInstance().get("tips/tips_index",
				params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode);
						try {
							if (response.getInt("ret") == 0) {
								JSONObject jobject = response.optJSONObject("data");

								if (jobject != null) {
									// A new TipInfo is made only when "data" is present; otherwise
									// dailyTip keeps its previous value, which is null before the
									// first such reply.
									dailyTip = new TipInfo();
									dailyTip.tipid = jobject.optString("tpid");
									dailyTip.title = jobject.optString("title");
									dailyTip.detail = jobject.optString("detail");
									dailyTip.imageUrl = jobject.optString("pic");
									dailyTip.contentFrom = jobject.optString("contentfrom");
									dailyTip.publisherFrom = jobject.optString("publisherfrom");
									dailyTip.createtime = jobject.optString("createtime");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						EventBus.getDefault().post(new HttpResponseEvent(
								HttpResponseEvent.TYPE_REQUEST_DAILY_TIP,
								statusCode));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					}
				});
	}

	/**
	 * hasNext is the caller's request for the following page, not the server flag. true appends a
	 * page after tipsLastId, and false reloads from the start.
	 */
	public static void requestTipList(final boolean hasNext) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// Pictures are requested at full screen width and 235 dp high, for example "1080_705" at
		// 1080 pixels and density 3.
		int height = dip2px(context, 235f);
		int width = metric.widthPixels;
		Debug.o(new Exception(), "width = " + width + ", height = " + height);

		RequestParams params = new RequestParams();
		params.put("resolution", new StringBuilder(String.valueOf(width)).append("_").append(height).toString());
		if (hasNext) {
			params.put("pageflag", "1");
			params.put("lastid", tipsLastId);
		}
		HttpUtil.getInstance().get("tips/tipslist",
				params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode);
						try {
							if (response.getInt("ret") == 0) {
								// Stored before the list is touched. If "hasnext" is missing,
								// getInt throws, the list stays unchanged, and the event is still
								// posted.
								tipHasNext = response.getInt("hasnext");
								Debug.o(new Exception(), "tipHasNext = " + tipHasNext);
								JSONArray jarray = response.optJSONArray("data");

								// A missing list is always created. An existing one is cleared
								// only for a fresh load, so next-page replies are appended.
								if (tipList != null){
									if (!hasNext)
										tipList.clear();
								}
								else
									tipList = new ArrayList<TipInfo>();

								if (jarray != null){
									for(int i=0; i<jarray.length(); i++){
										TipInfo info = new TipInfo();
										info.tipid =jarray.getJSONObject(i).optString("tpid");
										info.title = jarray.getJSONObject(i).optString("title");
										info.detail = jarray.getJSONObject(i).optString("detail");
										info.imageUrl = jarray.getJSONObject(i).optString("pic");;
										info.contentFrom = jarray.getJSONObject(i).optString("contentfrom");
										info.publisherFrom = jarray.getJSONObject(i).optString("publisherfrom");
										info.createtime = jarray.getJSONObject(i).optString("createtime");
										tipList.add(info);
										// Tracks the last item of the page. A page with tpid 30,
										// 29 and 28 leaves tipsLastId at "28", which the next call
										// sends as lastid.
										tipsLastId = info.tipid;
										Debug.o(new Exception(), info.toString());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						EventBus.getDefault().post(new HttpResponseEvent(
								HttpResponseEvent.TYPE_REQUEST_TIPS_LIST,
								statusCode));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					}
				});
	}

	public static void requestImageList(String ctypeid, String itypeid,
			String goodsid, final boolean hasNext) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		int height = dip2px(context, 235f);
		int width = metric.widthPixels;
		Debug.o(new Exception(), "width = " + width + ", height = " + height);

		RequestParams params = new RequestParams();
		// The resolution sent here uses the computed height for both parts; for example, density 2
		// gives "470_470". The width is only logged.
		params.put("resolution", new StringBuilder(String.valueOf(height)).append("_").append(height).toString());
		// The three filter ids are passed to the server as given, together with the paging pair
		// below when hasNext is true.
		params.put("ctypeid", ctypeid);
		params.put("itypeid", itypeid);
		params.put("goodsid", goodsid);
		if (hasNext) {
			params.put("pageflag", "1");
			params.put("lastid", imageLastId);
		}
		HttpUtil.getInstance().get("Wedding/ImagesSearchList",
				params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode);
						try {
							if (response.getInt("ret") == 0) {
								imageHasNext = response.getInt("hasnext");
								Debug.o(new Exception(), "imageHasNext = " + imageHasNext);
								JSONArray jarray = response.optJSONArray("data");

								if (imageList != null){
									if (!hasNext)
										imageList.clear();
								}
								else
									imageList = new ArrayList<ImageInfo>();
								
								// All three lists are cleared or appended together, so they always
								// grow by the same items in the same order.
								if (imageUrls != null){
									if (!hasNext)
										imageUrls.clear();
								}
								else
									imageUrls = new ArrayList<String>();
								
								if (bgImageUrls != null){
									if (!hasNext)
										bgImageUrls.clear();
								}
								else
									bgImageUrls = new ArrayList<String>();

								if (jarray != null){
									for(int i=0; i<jarray.length(); i++){
										ImageInfo info = new ImageInfo();
										info.iid = jarray.getJSONObject(i).optString("iid");
										info.imageUrl = jarray.getJSONObject(i).optString("pic");
										// The "pic_show" address goes into bgImageUrl, which
										// getBigImageUrls exposes through the bgImageUrls list.
										info.bgImageUrl = jarray.getJSONObject(i).optString("pic_show");
										info.contentFrom = jarray.getJSONObject(i).optString("contentfrom");
										info.publisherFrom = jarray.getJSONObject(i).optString("publisherfrom");
										info.publisherType = jarray.getJSONObject(i).optString("publishertype");
										imageList.add(info);
										imageUrls.add(info.imageUrl);
										bgImageUrls.add(info.bgImageUrl);
										imageLastId = info.iid;
										Debug.o(new Exception(), info.toString());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						EventBus.getDefault().post(new HttpResponseEvent(
								HttpResponseEvent.TYPE_REQUEST_IMAGE_LIST,
								statusCode));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					}
				});
	}

	public static void requestMusicAlbums(final boolean hasNext) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// Uses a square tile of half the screen width less 40 pixels, with integer division. A
		// 1080-pixel screen gives 520, sent as "520_520".
		final int width = (metric.widthPixels - 40) / 2;
		final int height = width;

		RequestParams params = new RequestParams();
		params.put("resolution", new StringBuilder(String.valueOf(height)).append("_").append(height).toString());
		Debug.o(new Exception(), "width = " + width + ", height = " + height);

		if (hasNext) {
			params.put("pageflag", "1");
			params.put("lastid", albumLastId);
		}
		HttpUtil.getInstance().get("Wedding/MusicTypeList",
				params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode);
						try {
							if (response.getInt("ret") == 0) {
								albumHasNext = response.getInt("hasnext");
								Debug.o(new Exception(), "albumHasNext = " + albumHasNext);
								JSONArray jarray = response.optJSONArray("data");

								// Same paging rule as the other feeds: a fresh load clears the
								// albums, and a next-page load appends after albumLastId.
								if (musicAlbums != null){
									if (!hasNext)
										musicAlbums.clear();
								}
								else
									musicAlbums = new ArrayList<AlbumInfo>();

								if (jarray != null){
									for(int i=0; i<jarray.length(); i++){
										AlbumInfo info = new AlbumInfo();
										info.tid = jarray.getJSONObject(i).optString("tid");
										info.name = jarray.getJSONObject(i).optString("name");;
										info.imageUrl = jarray.getJSONObject(i).optString("pic");
										musicAlbums.add(info);
										// Set to the tid of the last album in each non-empty page.
										albumLastId = info.tid;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						EventBus.getDefault().post(new HttpResponseEvent(
								HttpResponseEvent.TYPE_REQUEST_MUSIC_ALBUM,
								statusCode));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					}
				});
	}

	/**
	 * mtid selects the album. The single musicLastId field serves every mtid, so a next-page call
	 * continues from whichever list was loaded last.
	 */
	public static void requestMusicList(String mtid, final boolean hasNext) {
		RequestParams params = new RequestParams();
		params.put("mtid", mtid);
		if (hasNext) {
			params.put("pageflag", "1");
			params.put("lastid", musicLastId);
		}
		HttpUtil.getInstance().get("Wedding/MusicList",
				params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode);
						try {
							if (response.getInt("ret") == 0) {
								musicHasNext = response.getInt("hasnext");
								Debug.o(new Exception(), "musicHasNext = " + musicHasNext);
								JSONArray jarray = response.optJSONArray("data");

								if (musicList != null){
									if (!hasNext)
										musicList.clear();
								}
								else
									musicList = new ArrayList<MusicInfo>();

								if (jarray != null){
									for(int i=0; i<jarray.length(); i++){
										MusicInfo info = new MusicInfo();
										info.mid = jarray.getJSONObject(i).optString("mid");
										info.name = jarray.getJSONObject(i).optString("name");
										info.playUrl = jarray.getJSONObject(i).optString("playURL");;
										info.from = jarray.getJSONObject(i).optString("from");
										info.picUrl = jarray.getJSONObject(i).optString("pic");
										musicList.add(info);
										// Set to the mid of the last track parsed, for the next
										// page request.
										musicLastId = info.mid;
										Debug.o(new Exception(), info.toString());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						EventBus.getDefault().post(new HttpResponseEvent(
								HttpResponseEvent.TYPE_REQUEST_MUSIC_LIST,
								statusCode));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					}
				});
	}
	
	/**
	 * Shared by the cached-file path and the network path of requestExpertTypes. It parses the
	 * type array into the five expert type lists and then posts TYPE_REQUEST_EXPERT_TYPE with the
	 * status it was given.
	 */
	private static void analsysTypes(JSONObject response , int statusCode)
	{
		try {
			if (response.getInt("ret") == 0) {
				JSONArray jarray = response.optJSONArray("data");

				// The five lists are cleared only on ret 0; another ret value leaves the previous
				// types in place.
				if (expertTypes != null)
					expertTypes.clear();
				else
					expertTypes = new ArrayList<ExpertType>();

				if (expertTypeIds != null)
					expertTypeIds.clear();
				else
					expertTypeIds = new ArrayList<String>();

				if (expertTypeNames != null)
					expertTypeNames.clear();
				else
					expertTypeNames = new ArrayList<String>();
				
				if (expertTypeIdsNoAll != null)
					expertTypeIdsNoAll.clear();
				else
					expertTypeIdsNoAll = new ArrayList<String>();
				
				if (expertTypeNamesNoAll != null)
					expertTypeNamesNoAll.clear();
				else
					expertTypeNamesNoAll = new ArrayList<String>();

				// The "all" entry is added only when a data array exists, so a ret-0 reply without
				// data leaves even the plain lists empty. Two types with tid 3 and 8 give
				// expertTypeIds ["0","3","8"] and expertTypeIdsNoAll ["3","8"].
				if (jarray != null) {
					expertTypeIds.add(String.valueOf(0));
					expertTypeNames.add(context.getResources().getString(R.string.filter_by_type));
					for(int i=0; i<jarray.length(); i++){
						ExpertType type = new ExpertType();
						type.tid = jarray.getJSONObject(i).optString("tid");
						type.type = jarray.getJSONObject(i).optString("type");
						type.cnName = jarray.getJSONObject(i).optString("name");
						type.enName = jarray.getJSONObject(i).optString("name_en");
						type.picUrl = jarray.getJSONObject(i).optString("pic");
						type.icoUrl = jarray.getJSONObject(i).optString("ico");
						type.order = jarray.getJSONObject(i).optString("order");

						Debug.o(new Exception(), type.toString());
						expertTypes.add(type);
						expertTypeIds.add(type.tid);
						expertTypeNames.add(type.cnName);
						expertTypeIdsNoAll.add(type.tid);
						expertTypeNamesNoAll.add(type.cnName);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Posted even when a JSONException stopped the parse. The cache path passes 200 here, so
		// subscribers cannot tell a cached result from a network one.
		EventBus.getDefault().post(new HttpResponseEvent(
				HttpResponseEvent.TYPE_REQUEST_EXPERT_TYPE,
				statusCode));
		
	}
	
	/**
	 * Returns the versionName from the package manager, or null if the package lookup throws
	 * NameNotFoundException.
	 */
	private static String getVersionName() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		String versionName = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static void requestExpertTypes() {
		//当前版本号高于1.0.0时从网络获取类型数据，否则优先读取本地缓存文件
		String lastVName = getVersionName();
		// This baseline is split the same way as the installed version, so the comparison below
		// works part by part.
		String oldVName = "1.0.0";
		// The dot is escaped because split takes a regular expression, where a bare "." would
		// match every character. A part that is not a plain integer, such as "0b", makes
		// Integer.parseInt throw NumberFormatException, which this method does not catch.
		String [] lastVArr = lastVName.split("\\.");
		String [] oldVarr = oldVName.split("\\.");
		// The parts are compared in order and the first that differs decides, so 1.0.1 and 2.0.0
		// both switch to the network and 0.5.0 does not. A version with a different number of
		// parts never sets it. Because the field is static and never reset, once true it stays
		// true for the life of the process.
		if(lastVArr!=null&&lastVArr.length>0&&(lastVArr.length==oldVarr.length)){
			for (int i = 0; i < lastVArr.length; i++) {
				if(Integer.parseInt(lastVArr[i])>Integer.parseInt(oldVarr[i])){
					isGetTypesFromNet = true;
					break;
				}
				if(Integer.parseInt(lastVArr[i])<Integer.parseInt(oldVarr[i])){
					break;
				}
			}
		}
		
		
		// All further work needs mounted external storage. Without it, neither the cache nor the
		// network is used, and no type event is posted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			File file = new File(getDataCahce());
			if (!file.exists())
				file.mkdirs();

			file = new File(file, "typelist");
			// The cache file is read only when the version is not newer than the baseline. For a
			// newer build, every call asks the server and overwrites the file.
			if (file.exists() && !isGetTypesFromNet) {

				try {
					String response = FileUtils.readTextFile(file);
					// If reading or parsing the cached file fails, the exception is printed and
					// analsysTypes is not reached, so no type event is posted on this path.
					analsysTypes(new JSONObject(response) , 200);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			else
			{
				
				 // The resolution is a square of half the screen width, and "special" is double
				 // that width at the same height. A 1080-pixel screen sends resolution "540_540"
				 // and special "1080_540".
				 DisplayMetrics metric = context.getResources().getDisplayMetrics();
				 int width = metric.widthPixels / 2;
				 int height = width;
				 Debug.o(new Exception(), "width = " + width + ", height = "
				 + height);
				
				 RequestParams params = new RequestParams();
				 params.put("resolution", new StringBuilder(String.valueOf(width))
				 .append("_").append(height).toString());
				 params.put("special",
				 new StringBuilder(String.valueOf(width * 2))
				 .append("_").append(height).toString());
				 params.put("type", 0);
				 HttpUtil.getInstance().get("type/typelist",params,new JsonHttpResponseHandler() {
				
				 @Override
				 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

			 Debug.o(new Exception(), "statusCode : " + statusCode );

				 // Only a reply with ret 0 is cached: an error reply would stand in for the types on
				 // every later start.
				 if (response.optInt("ret") == 0) {
					 SaveTypes(response);
				 }
				 // Runs for every successful HTTP reply, so even one that is not cached still
				 // posts the type event through analsysTypes.
				 analsysTypes(response , statusCode);

				 }
				
				 // A failed request is only logged: the lists keep their old contents and no event
				 // is posted.
				 @Override
				 public void onFailure(int statusCode, Header[] headers,
					 Throwable throwable, JSONObject errorResponse) {
				 Debug.o(new Exception(), "statusCode : " + statusCode +
				 ", response : " + errorResponse);
				 }
				 });
			}
		}
	}
	
	/**
	 * Writes the whole reply as JSON text to the typelist file in the data cache folder, replacing
	 * any earlier copy. requestExpertTypes reads it back later. Nothing is written when external
	 * storage is not mounted.
	 */
	private static void SaveTypes(JSONObject response) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(getDataCahce());
			if (!file.exists())
				file.mkdirs();

			file = new File(file, "typelist");	
				try {
					FileUtils.writeTextFile(file, response.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	public static void requestExpertList(String areaid, String typeid,
			String sort, final boolean hasNext) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// Pictures are sized to the screen width less 30 pixels and 293 dp high. A 1080-pixel
		// screen at density 3 sends "1050_879".
		int width = metric.widthPixels - 30;
		int height = dip2px(context, 293f);
		Debug.o(new Exception(), "width = " + width + ", height = " + height);

		RequestParams params = new RequestParams();
		params.put("resolution", new StringBuilder(String.valueOf(width)).append("_").append(height).toString());
		params.put("sort", sort);
		params.put("areaid", areaid);
		params.put("typeid", typeid);

		if (hasNext) {
			params.put("pageflag", "1");
			params.put("lastid", expertLastId);
		}
		// Pre-incremented, so the first request is numbered 1, and captured as final for the
		// callback. For example, if a filter change sends request 4 while request 3 is still
		// pending, the late reply to 3 is dropped and posts no event.
		final int request = ++expertRequests;
		HttpUtil.getInstance().get("Master/MasterSearchList",
				params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode);
						// A newer request has replaced this one: only its reply is shown.
						if (request != expertRequests)
							return;
						try {
							if (response.getInt("ret") == 0) {
								expertHasNext = response.getInt("hasnext");
								Debug.o(new Exception(), "expertHasNext = " + expertHasNext);
								JSONArray jarray = response.optJSONArray("data");

								// A fresh load clears the list, while a next-page load appends
								// after expertLastId.
								if (expertList == null)
									expertList = new ArrayList<ExpertInfo>();
								else if (!hasNext)
									expertList.clear();

								if (jarray != null){
									for(int i=0; i<jarray.length(); i++){
										ExpertInfo info = new ExpertInfo();
										info.userId =jarray.getJSONObject(i).optString("uid");
										info.userName = jarray.getJSONObject(i).optString("username");
										info.nickName = jarray.getJSONObject(i).optString("nickname");
										info.areaId = jarray.getJSONObject(i).optString("areaid");
										info.areaName = jarray.getJSONObject(i).optString("areaname");
										info.typeId = jarray.getJSONObject(i).optString("typeid");
										info.typeName = jarray.getJSONObject(i).optString("typename");
										info.photoUrl = jarray.getJSONObject(i).optString("head");;
										info.backgroundUrl = jarray.getJSONObject(i).optString("background");
										info.score = jarray.getJSONObject(i).optString("score");
										info.minPrice = jarray.getJSONObject(i).optString("min_price");
										info.maxPrice = jarray.getJSONObject(i).optString("max_price");
										info.evaluationNum = jarray.getJSONObject(i).optString("evaluation_num");
										info.attentionNum = jarray.getJSONObject(i).optString("attention_num");
										Debug.o(new Exception(), info.toString());
										expertList.add(info);
										// Paging for experts goes by user id: the uid of the last
										// expert in the page is sent as lastid next time.
										expertLastId = info.userId;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						EventBus.getDefault().post(new HttpResponseEvent(
								HttpResponseEvent.TYPE_REQUEST_EXPERT_LIST,
								statusCode));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					}
				});
	}

	/**
	 * Runs a name search into searchList and posts TYPE_REQUEST_SEARCH_EXPERT. No request counter
	 * is kept here, unlike requestExpertList.
	 */
	public static void searchExpertByName(String name) {
		RequestParams params = new RequestParams();
		params.put("nickname", name);

		HttpUtil.getInstance().get("Master/MasterNameSearchList",
				params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode);
						try {
							if (response.getInt("ret") == 0) {
								JSONArray jarray = response.optJSONArray("data");

								// Replaced on every ret-0 reply, so results never accumulate
								// across searches.
								if (searchList == null)
									searchList = new ArrayList<ExpertInfo>();
								else 
									searchList.clear();

								if (jarray != null){
									for(int i=0; i<jarray.length(); i++){
										ExpertInfo info = new ExpertInfo();
										info.userId =jarray.getJSONObject(i).optString("uid");
										info.userName = jarray.getJSONObject(i).optString("username");
										info.nickName = jarray.getJSONObject(i).optString("nickname");
										info.areaId = jarray.getJSONObject(i).optString("areaid");
										info.areaName = jarray.getJSONObject(i).optString("areaname");
										info.typeId = jarray.getJSONObject(i).optString("typeid");
										info.typeName = jarray.getJSONObject(i).optString("typename");
										info.photoUrl = jarray.getJSONObject(i).optString("head");;
										info.backgroundUrl = jarray.getJSONObject(i).optString("background");
										info.score = jarray.getJSONObject(i).optString("score");
										info.minPrice = jarray.getJSONObject(i).optString("min_price");
										info.maxPrice = jarray.getJSONObject(i).optString("max_price");
										info.evaluationNum = jarray.getJSONObject(i).optString("evaluation_num");
										info.attentionNum = jarray.getJSONObject(i).optString("attention_num");
										Debug.o(new Exception(), info.toString());
										searchList.add(info);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						EventBus.getDefault().post(new HttpResponseEvent(
								HttpResponseEvent.TYPE_REQUEST_SEARCH_EXPERT,
								statusCode));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					}
				});
	}

	/**
	 * Uses the same endpoint as requestExpertList, but with a fixed sort of "1" and no resolution
	 * or paging. Results go to searchList, not expertList, and the event is the search event.
	 */
	public static void searchExpertByType(String typeid) {
		RequestParams params = new RequestParams();
		params.put("sort", "1");
		params.put("typeid", typeid);

		HttpUtil.getInstance().get("Master/MasterSearchList",
				params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode);
						try {
							if (response.getInt("ret") == 0) {
								JSONArray jarray = response.optJSONArray("data");

								if (searchList == null)
									searchList = new ArrayList<ExpertInfo>();
								else 
									searchList.clear();

								if (jarray != null){
									for(int i=0; i<jarray.length(); i++){
										ExpertInfo info = new ExpertInfo();
										info.userId =jarray.getJSONObject(i).optString("uid");
										info.userName = jarray.getJSONObject(i).optString("username");
										info.nickName = jarray.getJSONObject(i).optString("nickname");
										info.areaId = jarray.getJSONObject(i).optString("areaid");
										info.areaName = jarray.getJSONObject(i).optString("areaname");
										info.typeId = jarray.getJSONObject(i).optString("typeid");
										info.typeName = jarray.getJSONObject(i).optString("typename");
										info.photoUrl = jarray.getJSONObject(i).optString("head");;
										info.backgroundUrl = jarray.getJSONObject(i).optString("background");
										info.score = jarray.getJSONObject(i).optString("score");
										info.minPrice = jarray.getJSONObject(i).optString("min_price");
										info.maxPrice = jarray.getJSONObject(i).optString("max_price");
										info.evaluationNum = jarray.getJSONObject(i).optString("evaluation_num");
										info.attentionNum = jarray.getJSONObject(i).optString("attention_num");
										Debug.o(new Exception(), info.toString());
										searchList.add(info);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						EventBus.getDefault().post(new HttpResponseEvent(
								HttpResponseEvent.TYPE_REQUEST_SEARCH_EXPERT,
								statusCode));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					}
				});
	}

	/**
	 * Works like searchExpertByType, but filters by area id instead of type id, with the same
	 * fixed sort and the same searchList target.
	 */
	public static void searchExpertByArea(String areaid) {
		RequestParams params = new RequestParams();
		params.put("sort", "1");
		params.put("areaid", areaid);

		HttpUtil.getInstance().get("Master/MasterSearchList",
				params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode);
						try {
							if (response.getInt("ret") == 0) {
								JSONArray jarray = response.optJSONArray("data");

								if (searchList == null)
									searchList = new ArrayList<ExpertInfo>();
								else 
									searchList.clear();

								if (jarray != null){
									for(int i=0; i<jarray.length(); i++){
										ExpertInfo info = new ExpertInfo();
										info.userId =jarray.getJSONObject(i).optString("uid");
										info.userName = jarray.getJSONObject(i).optString("username");
										info.nickName = jarray.getJSONObject(i).optString("nickname");
										info.areaId = jarray.getJSONObject(i).optString("areaid");
										info.areaName = jarray.getJSONObject(i).optString("areaname");
										info.typeId = jarray.getJSONObject(i).optString("typeid");
										info.typeName = jarray.getJSONObject(i).optString("typename");
										info.photoUrl = jarray.getJSONObject(i).optString("head");;
										info.backgroundUrl = jarray.getJSONObject(i).optString("background");
										info.score = jarray.getJSONObject(i).optString("score");
										info.minPrice = jarray.getJSONObject(i).optString("min_price");
										info.maxPrice = jarray.getJSONObject(i).optString("max_price");
										info.evaluationNum = jarray.getJSONObject(i).optString("evaluation_num");
										info.attentionNum = jarray.getJSONObject(i).optString("attention_num");
										Debug.o(new Exception(), info.toString());
										searchList.add(info);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						EventBus.getDefault().post(new HttpResponseEvent(
								HttpResponseEvent.TYPE_REQUEST_SEARCH_EXPERT,
								statusCode));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					}
				});
	}

	/**
	 * This and the four checks below turn the stored "hasnext" integer into a boolean. Each
	 * returns false before its first reply, since the fields start at 0.
	 */
	public static boolean isExpertHasNext() {
		return (expertHasNext == 0)? false : true;
	}

	public static boolean isMusicHasNext() {
		return (musicHasNext == 0)? false : true;
	}

	public static boolean isAlbumHasNext() {
		return (albumHasNext == 0)? false : true;
	}

	public static boolean isImageHasNext() {
		return (imageHasNext == 0)? false : true;
	}

	public static boolean isTipHasNext() {
		return (tipHasNext == 0)? false : true;
	}

	/**
	 * Like the other list getters down to getExpertTypeIdsNoAll, it returns the stored list
	 * itself, not a copy. The list is null until a reply has filled it, and later replies clear
	 * and refill that same list.
	 */
	public static List<ExpertInfo> getSearchList() {
		return searchList;
	}

	public static List<String> getColorList() {
		return colorList;
	}

	public static List<String> getTypeList() {
		return typeList;
	}

	public static List<String> getGoodsList() {
		return goodsList;
	}

	public static List<ColorType> getColorTypes() {
		return colorType;
	}

	public static List<ImageType> getImageTypes() {
		return imageType;
	}

	public static List<GoodsType> getGoodsTypes() {
		return goodsType;
	}

	/**
	 * A held reference goes stale, because each reply with data replaces dailyTip with a new
	 * object.
	 */
	public static TipInfo getDailyTip() {
		return dailyTip;
	}

	/**
	 * The same TipDetail object is normally reused across requests, so a reference held by a
	 * screen shows the newest tip once the next reply is parsed.
	 */
	public static TipDetail getTipDetail() {
		return tipDetail;
	}

	public static List<TipInfo> getTipList() {
		return tipList;
	}

	public static List<ImageInfo> getImageList() {
		return imageList;
	}

	public static List<String> getImageUrls() {
		return imageUrls;
	}
	
	/**
	 * Holds the "pic_show" addresses, index-aligned with getImageUrls and getImageList.
	 */
	public static List<String> getBigImageUrls() {
		return bgImageUrls;
	}

	public static List<AlbumInfo> getMusicAlbums() {
		return musicAlbums;
	}

	public static List<MusicInfo> getMusicList() {
		return musicList;
	}

	public static List<ExpertType> getExpertTypes() {
		return expertTypes;
	}

	public static List<String> getExpertTypeNames() {
		return expertTypeNames;
	}

	public static List<String> getExpertTypeIds() {
		return expertTypeIds;
	}

	public static List<String> getExpertTypeNamesNoAll() {
		return expertTypeNamesNoAll;
	}

	public static List<String> getExpertTypeIdsNoAll() {
		return expertTypeIdsNoAll;
	}

	/**
	 * Copies the given items into the existing list, so earlier references see the change. A null
	 * argument makes addAll throw NullPointerException, and the next analsysTypes run overwrites
	 * these values.
	 */
	public static void setExpertTypeNamesNoAll(List<String> data){
		if (expertTypeNamesNoAll != null) 
			expertTypeNamesNoAll.clear();
		else
			expertTypeNamesNoAll = new ArrayList<String>();
		
		expertTypeNamesNoAll.addAll(data);
	}

	/**
	 * Same rule as setExpertTypeNamesNoAll, for the id list; callers keep the two lists the same
	 * length so indexes still match.
	 */
	public static void setExpertTypeIdsNoAll(List<String> data){
		if (expertTypeIdsNoAll != null) 
			expertTypeIdsNoAll.clear();
		else
			expertTypeIdsNoAll = new ArrayList<String>();
		
		expertTypeIdsNoAll.addAll(data);
	}
	

	public static List<ExpertInfo> getExpertList() {
		return expertList;
	}

	public static List<FinderInfo> getFinderList() {
		return finderList;
	}

	/**
	 * Replaces the reference itself, so a caller still holding the old list from getFinderList
	 * does not see the new one.
	 */
	public static void setFinderList(List<FinderInfo> list) {
		finderList = list;
	}

	/**
	 * Uses its own context parameter rather than the static one. It refreshes the stored User from
	 * the server and posts no EventBus event; the result is only written through UserStore.
	 */
	public static void initUserData(final Context context) {
		User user = UserStore.fetch(context);
		String uid = user.getUid();
		// Asks only when a non-empty uid is stored; the same uid is sent both as the viewer and as
		// the user to show.
		if (uid != null && !("").equals(uid)) {
		    RequestParams params = new RequestParams();
		    params.put("uid", uid);
		    params.put("showuid", uid);
		    HttpUtil.getInstance().get("user/show", params, new JsonHttpResponseHandler() {
	
		        @Override
		        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		            Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
		            try {
		                // Both an HTTP 200 status and ret 0 are needed before anything is copied.
		                if(statusCode == 200 && response.getInt("ret") == 0) {
		                	SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
		                	boolean isExpert = preferences.getBoolean(KEY_IS_EXPERT, false);

		                    // The five getString calls throw JSONException when a key is missing.
		                    // The catch below then prints it, and since the store call comes last,
		                    // nothing is saved.
		                    JSONObject jsonObject = response.getJSONObject("data");
		                    // The user is fetched again at reply time, so the reply's fields are
		                    // applied to whatever was stored by then.
		                    User user = UserStore.fetch(context);
		                    String uid = jsonObject.getString("uid");
		                    String areaname = jsonObject.getString("areaname");
		                    String nickname = jsonObject.getString("nickname");
		                    String background = jsonObject.getString("background");
		                    String head = jsonObject.getString("head");
		                    user.setUid(uid);
		                    user.setAreaname(areaname);
		                    user.setNickname(nickname);
		                    user.setBackground(background);
		                    user.setHead(head);
		                    
		                    if(jsonObject.has("username")){
		                    	user.setUsername(jsonObject.getString("username"));
		                    }
		                    if(jsonObject.has("attention_num")){
		                    	user.setAttention_num(jsonObject.getString("attention_num"));
		                    }
		                    
		                    // The locally stored expert flag chooses the field set. Experts need
		                    // typename, introduction, weixin, address, weibo and mobile; other
		                    // users need weddingtime. The optional "score" value is kept through
		                    // setEvaluation_num.
		                    if(isExpert){
		                        user.setTypename(jsonObject.getString("typename"));
		                        user.setIntroduction(jsonObject.getString("introduction"));
		                        user.setWeixin(jsonObject.getString("weixin"));
		                        user.setAddress(jsonObject.getString("address"));
		                        user.setWeibo(jsonObject.getString("weibo"));
		                        user.setMobile(jsonObject.getString("mobile"));
		                        if(jsonObject.has("score")){
		                        	user.setEvaluation_num(jsonObject.getString("score"));
		                        }
		                        //专家的认证状态
		                        user.setStatus(jsonObject.optString("status"));
		                    }else{
		                        user.setWeddingtime(jsonObject.getString("weddingtime"));
		                    }
		                    // Saved only after every required field has been read, so a failed
		                    // parse leaves the stored user untouched.
		                    UserStore.store(context, user);
		                }
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }
		        @Override
		        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		        	// The other handlers below dismiss the progress dialog through TipTool, but
		        	// the JSONObject success path above does not.
		        	TipTool.onDestroyProgressDialog();
		            Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
		        }
		        @Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					TipTool.onDestroyProgressDialog();
				}
		        @Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					TipTool.onDestroyProgressDialog();
				}
		
		        @Override
		        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		            Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
		            TipTool.onDestroyProgressDialog();
		        }
		
		        @Override
		        public void onSuccess(int statusCode, Header[] headers, String responseString) {
		            Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
		            TipTool.onDestroyProgressDialog();
		        }
		
		    });
	    
	    }
    }
}
