/*
 * Drives the tip, gallery and picture screens through AppHost. Each test opens a screen by a click
 * or an intent, then calls host.run so that requests, dialogs and new activities can settle. It
 * takes the activity host.run returns as the screen now on top. The favourite tests also read the
 * server at R.string.server_url directly, so the star is checked against what the server stored.
 * The GIF test builds a small animation in memory with javax.imageio, so the decoder is checked
 * against frames and delays that are known in advance.
 */
package com.mireno.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mireno.wedding.activity.DailyTipsActivity;
import com.mireno.wedding.activity.ImageListActivity;
import com.mireno.wedding.activity.ImagePreviewActivity;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.TipsDetailActivity;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ImageInfo;
import com.mireno.wedding.view.GifDrawable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Daily tips, a tip's detail with its favourite star, the picture gallery with its filters, the
 * full-screen pictures with save and share, and GifDrawable.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
	/**
	 * NEWLYWED and EXPERT are the phone numbers used to log in as a newlywed and as an expert.
	 * NEWLYWED_UID is the user id whose favourites list favourites() reads after the newlywed logs
	 * in.
	 */
	private static final String NEWLYWED = "13900000001", NEWLYWED_UID = "14", EXPERT = "13800000004";
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
		host.launchLater();
	}

	@Test
	public void dailyTipsPageByPullUpAndARowOpensItsTip() {
		host.top().findViewById(R.id.daily_tips).performClick();
		DailyTipsActivity tips = (DailyTipsActivity) host.run(2000);
		PullToRefreshListView pull = (PullToRefreshListView) tips.findViewById(R.id.daily_tips);
		ListView list = pull.getRefreshableView();
		// The first page holds 8 tips. One pull-up adds 4 more, and the mode then drops to
		// PULL_FROM_START only, so no further page can be pulled from the end.
		assertEquals(8, AppHost.rows(list).size());
		tips.onPullUpToRefresh(pull);
		host.run(2000);
		assertEquals(12, AppHost.rows(list).size());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		// The pull-to-refresh list puts header views before the data, so position
		// getHeaderViewsCount() is the first tip, not a header.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity detail = host.run(2000);
		assertTrue(detail instanceof TipsDetailActivity);
		assertTrue(host.texts().contains("今日贴士：拍婚纱照的好天气"));
	}

	@Test
	public void offlineDailyTipsSendNothingAndOfferAReload() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the device as offline before the tips screen
		// opens.
		shadowOf(network).setActiveNetworkInfo(null);
		// The earlier dialog count is recorded so that the later checks compare by difference and
		// do not depend on dialogs shown before this test.
		int dialogs = ShadowDialog.getShownDialogs().size();
		host.top().findViewById(R.id.daily_tips).performClick();
		DailyTipsActivity tips = (DailyTipsActivity) host.run(1000);
		assertEquals(tips.getString(R.string.click_to_reload), ((TextView) tips.findViewById(R.id.stub_tip)).getText().toString());
		// The network notice is the only dialog: no request went out with its loading dialog.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.complete));
		// Tapping the empty view while still offline shows the network notice once more, exactly
		// one new dialog, and again sends no request.
		tips.findViewById(R.id.empty).performClick();
		assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.complete));
	}

	@Test
	public void aFavouriteTipShowsInTheFavouritesAndTheStarFollowsOnlyItsOwnId() throws IOException {
		// The last argument is false for a newlywed; the expert login passes true.
		host.login(NEWLYWED, "123456", false);
		// The star for tip 12 is made sure to be on, and the screen is closed so that tip 2 opens
		// in a fresh detail screen.
		favourite("12", true).finish();
		// The server's raw reply must hold the pair for mid 12 with type "1". Matching the quoted
		// pair means "12" can never count as a match for mid "2".
		assertTrue(favourites().contains("\"mid\":\"12\",\"type\":\"1\""));
		// Tip 2, whose id is a part of "12", stops being a favourite.
		TipsDetailActivity detail = favourite("2", true);
		// favourite("2", true) turned the star on, so this tap turns it off again on the server.
		detail.findViewById(R.id.menu).performClick();
		host.run(1500);
		assertFalse(starOn(detail));
		assertFalse(favourites().contains("\"mid\":\"2\",\"type\":\"1\""));
		// Back from the picture preview, and opened again, the star still shows what the server holds.
		View pager = detail.findViewById(R.id.image_pager);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap on the picture pager, which
		// opens the preview.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Activity preview = host.run(1500);
		assertEquals("tips", preview.getIntent().getStringExtra("type"));
		preview.finish();
		host.run(500);
		assertFalse(starOn(detail));
		detail.finish();
		host.run(200);
		// openTip builds a new detail screen, so its star must come from a fresh load and not from
		// the closed screen.
		assertFalse(starOn(openTip("2")));
	}

	@Test
	public void theStarAsksForALoginAndIsHiddenForExperts() {
		TipsDetailActivity detail = openTip("3");
		// No one is logged in, so the star asks for a login; the positive button leads to the
		// login screen.
		detail.findViewById(R.id.menu).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity login = host.run(500);
		assertTrue(login instanceof LoginActivity);
		assertTrue(login.getIntent().getBooleanExtra("just_stop_self", false));
		login.finish();
		host.run(200);
		host.login(EXPERT, "123456", true);
		// After an expert logs in, the star is INVISIBLE rather than GONE, so the layout keeps its
		// place.
		assertEquals(View.INVISIBLE, openTip("3").findViewById(R.id.menu).getVisibility());
	}

	@Test
	public void aColourChoiceNarrowsTheGalleryAndAPictureOpensFullScreen() {
		host.top().findViewById(R.id.beautiful_image).performClick();
		ImageListActivity gallery = (ImageListActivity) host.run(2000);
		ListView list = ((PullToRefreshListView) gallery.findViewById(R.id.image_list)).getRefreshableView();
		assertEquals(8, AppHost.rows(list).size());
		gallery.findViewById(R.id.color_type).performClick();
		// The colour choices open in a popup window, which is reached through the shadow
		// application's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AbsListView colours = (AbsListView) popup.getContentView().findViewById(R.id.color_grid);
		// Position 1 is the second colour entry. The gallery reloads from 8 pictures to the 4
		// whose contentFrom starts with that colour's name.
		colours.performItemClick(null, 1, 1);
		host.run(2000);
		assertEquals(4, AppHost.rows(list).size());
		for (ImageInfo image : WeddingManager.getImageList()) {
			assertTrue(image.contentFrom.startsWith("红色"));
		}
		// One past the header opens the second of the four pictures, so the preview counter reads
		// "2/4" and its caption is item 1's contentFrom.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Activity preview = host.run(1500);
		assertTrue(preview instanceof ImagePreviewActivity);
		assertTrue(host.texts().contains("2/4"));
		assertTrue(host.texts().contains(WeddingManager.getImageList().get(1).contentFrom));
	}

	@Test
	public void aSavedPictureIsAFileAndTheSharesGoOutWithTheServersPage() throws IOException {
		host.top().findViewById(R.id.beautiful_image).performClick();
		ImageListActivity gallery = (ImageListActivity) host.run(2000);
		ListView list = ((PullToRefreshListView) gallery.findViewById(R.id.image_list)).getRefreshableView();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		ImagePreviewActivity preview = (ImagePreviewActivity) host.run(1500);
		File folder = new File(WeddingManager.getImageCahce());
		// The cache folder may not exist before the first save, so the count starts at 0 in that
		// case.
		int before = folder.exists() ? folder.list().length : 0;
		// Share row 0 saves the picture. Row 1 ends with a share-complete toast, and row 2 sends a
		// request whose log line is read below.
		share(preview, 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, folder.list().length);
		// A saved file is announced with a media-scanner broadcast, and the path in its data URI
		// must be a real file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
		assertTrue(new File(scan.getData().getPath()).isFile());
		share(preview, 1);
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
		share(preview, 2);
		String sent = null;
		// Only the last sendReq message is kept, so a repeated send is judged by its latest
		// request.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXApiStandIn")) {
			if (item.msg.contains("sendReq")) sent = item.msg;
		}
		assertFalse(sent.endsWith("thumb 0 bytes"));
		String link = sent.replaceAll(".* (http\\S+),.*", "$1");
		assertTrue(link.startsWith(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "other/share?type=images&id="));
		// The shared link is fetched and must be a page that shows an image.
		assertTrue(read(link).contains("<img src="));
	}

	@Test
	public void gifDrawablePlaysEachFrameForItsDelay() throws IOException {
		// The delays 10, 25 and 5 are hundredths of a second, so the decoder must report 100, 250
		// and 50 ms.
		GifDrawable gif = new GifDrawable(new ByteArrayInputStream(gif(new int[] {0xffe53935, 0xff43a047, 0xff1e88e5}, new int[] {10, 25, 5})), 160);
		assertEquals(3, gif.getNumberOfFrames());
		assertEquals(100, gif.getDuration(0));
		assertEquals(250, gif.getDuration(1));
		assertEquals(50, gif.getDuration(2));
		// Every frame is solid, so pixel (1,1), which lies inside the 4x4 frame, carries that
		// frame's colour.
		assertEquals(0xffe53935, ((BitmapDrawable) gif.getFrame(0)).getBitmap().getPixel(1, 1));
		assertEquals(0xff1e88e5, ((BitmapDrawable) gif.getFrame(2)).getBitmap().getPixel(1, 1));
	}

	private TipsDetailActivity openTip(String tpid) {
		// The tip to show travels in the "tpid" extra.
		host.start(new Intent(RuntimeEnvironment.getApplication(), TipsDetailActivity.class).putExtra("tpid", tpid));
		return (TipsDetailActivity) host.run(1500);
	}

	/** Opens the tip and taps its star once if it does not show the given state. */
	private TipsDetailActivity favourite(String tpid, boolean on) {
		TipsDetailActivity detail = openTip(tpid);
		// The star is tapped only when its state differs. The assert afterwards confirms the
		// server's reply really switched it.
		if (starOn(detail) != on) {
			detail.findViewById(R.id.menu).performClick();
			host.run(1500);
		}
		assertEquals(on, starOn(detail));
		return detail;
	}

	private static boolean starOn(Activity detail) {
		// The star's state is read from the drawable resource the button's image was created from,
		// not from any field of the screen.
		return shadowOf(((ImageButton) detail.findViewById(R.id.menu)).getDrawable()).getCreatedFromResId() == R.drawable.pic_collect_selected;
	}

	private static String favourites() throws IOException {
		return read(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "favorites/favoriteslist?uid=" + NEWLYWED_UID);
	}

	private static String read(String url) throws IOException {
		// try-with-resources closes the connection even when reading fails; readAllBytes needs
		// Java 9 or later.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void share(ImagePreviewActivity preview, int row) {
		preview.findViewById(R.id.menu).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.share_list);
		// The share list has no header, so the row index serves as both position and id.
		menu.performItemClick(null, row, row);
		host.run(2000);
	}

	/** A GIF of 4x4 solid frames, one colour and delay (in hundredths of a second) each. */
	private static byte[] gif(int[] colours, int[] delays) throws IOException {
		// The first GIF writer ImageIO offers is used for every frame.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
			writer.setOutput(out);
			// Preparing a write sequence makes each writeToSequence call add one frame to the same
			// image.
			writer.prepareWriteSequence(null);
			for (int i = 0; i < colours.length; i++) {
				BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
				for (int p = 0; p < 16; p++) image.setRGB(p % 4, p / 4, colours[i]);
				// Each frame takes the writer's default metadata, gets its GraphicControlExtension
				// delayTime set in hundredths, and is written back through the native tree format.
				IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
				String format = meta.getNativeMetadataFormatName();
				IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
				IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
				control.setAttribute("delayTime", String.valueOf(delays[i]));
				meta.setFromTree(format, root);
				writer.writeToSequence(new IIOImage(image, null, meta), null);
			}
			// endWriteSequence finishes the image before the stream closes, so toByteArray after
			// the try block returns the complete file.
			writer.endWriteSequence();
		}
		return bytes.toByteArray();
	}
}
