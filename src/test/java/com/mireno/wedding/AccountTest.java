/*
 * Robolectric tests that drive the login, registration and password-recovery screens through their
 * real views, against the stub server that AppHost keeps running. Each test gets a fresh AppHost
 * and opens its screen from the home screen or directly. It then types into fields, clicks, and
 * calls host.run for long enough for the server's reply and for any activity the app starts.
 * Outcomes are read from the latest toast or tip dialog, from UserStore and the default
 * preferences, and, for texted codes, from the server's log file. The helpers keep that order of
 * click, run, read, and reset the toast shadow after each read so that an old message is never
 * taken for a new one.
 */
package com.mireno.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mireno.wedding.activity.FindPasswordActivity;
import com.mireno.wedding.activity.HomeActivity;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.PersonInfoSetActivity;
import com.mireno.wedding.activity.RegisterActivity;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts: logging in, registering a newlywed and an expert with the code the server texts,
 * recovering a password, and the checks each of these screens makes first.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Static and seeded from the clock, so numbers from newPhone differ between tests and, most
	 * likely, between runs against a server that stays up and remembers the numbers it registered.
	 */
	private static int nextPhone = (int) (System.currentTimeMillis() % 9000);
	private AppHost host;
	private Application app;
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		host = new AppHost();
		app = RuntimeEnvironment.getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// Marks the guide as gone through, as AppHost.launchLater does, so that launching the app
		// leads to the home screen the helpers expect.
		preferences.edit().putBoolean("is_first_start", false).commit();
	}

	@Test
	public void anExpertLogsInFromTheMeTab() {
		Activity login = openLogin(true);
		type(login, R.id.login_eidttext_username, "13800000005");
		// The login button is enabled only once both fields hold text.
		assertFalse(login.findViewById(R.id.login).isEnabled());
		type(login, R.id.login_eidttext_password, "123456");
		assertTrue(login.findViewById(R.id.login).isEnabled());
		login.findViewById(R.id.login).performClick();
		// Long enough for the server's answer and for the host to start HomeActivity.
		Activity top = host.run(3000);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertTrue(top instanceof HomeActivity);
		User user = UserStore.fetch(app);
		assertEquals("5", user.getUid());
		assertEquals("13800000005", user.getUsername());
		assertTrue(preferences.getBoolean("is_expert", false));
	}

	@Test
	public void loginRefusesEachCaseItChecksAndBackGoesHome() {
		Activity login = openLogin(false);
		type(login, R.id.login_eidttext_username, "13900000001");
		type(login, R.id.login_eidttext_password, "123456");
		// The push id lives under user_id. Removing it makes login refuse before any other check,
		// even with a valid phone and password, and it is put back for the rest of the test.
		String pushId = preferences.getString("user_id", "");
		preferences.edit().remove("user_id").commit();
		assertEquals("推送初始化失败，请退出重新进入", clickLogin(login));
		preferences.edit().putString("user_id", pushId).commit();
		// Each following case changes only the field it tests, so the refusals show the order of
		// checks: phone format, then blank password (spaces count as blank), then a length of 6 to
		// 18 (5 and 19 characters fail), and only then the server.
		type(login, R.id.login_eidttext_username, "phone");
		assertEquals("请输入正确的电话号码", clickLogin(login));
		type(login, R.id.login_eidttext_username, "13900000001");
		type(login, R.id.login_eidttext_password, "   ");
		assertEquals("请输入密码", clickLogin(login));
		type(login, R.id.login_eidttext_password, "12345");
		assertEquals("密码必须为6-18位字母或数字", clickLogin(login));
		type(login, R.id.login_eidttext_password, "1234567890123456789");
		assertEquals("密码必须为6-18位字母或数字", clickLogin(login));
		type(login, R.id.login_eidttext_password, "1234567");
		assertEquals("用户名或密码不正确", clickLogin(login));
		// A refused login stores no user, so the stored uid stays empty.
		assertEquals("", UserStore.fetch(app).getUid());
		assertFalse(login.isFinishing());
		login.findViewById(R.id.password_cancel).performClick();
		// The cancel icon empties the password, which disables the login button again.
		assertEquals("", text(login, R.id.login_eidttext_password));
		assertFalse(login.findViewById(R.id.login).isEnabled());
		login.findViewById(R.id.back).performClick();
		// Back on the login screen returns to the home screen and finishes the login screen.
		assertTrue(host.run(500) instanceof HomeActivity);
		assertTrue(login.isFinishing());
	}

	@Test
	public void aNewlywedRegistersWithTheServersCodeThenLogsIn() throws IOException {
		Activity login = openLogin(false);
		String phone = newPhone();
		Activity register = registerFrom(login, phone);
		assertTrue(register.findViewById(R.id.register_complete_wedding_layout).isShown());
		// substring(7) of the 11-digit phone is its last four digits, which gives a nickname
		// unique to this number.
		type(register, R.id.register_eidttext_wedding_nickname, "新人" + phone.substring(7));
		// This password passes the screen's own length check but not the server's, so the refusal
		// read below comes from the server's reply.
		type(register, R.id.register_eidttext_wedding_password, "密码ab");
		pickDate(register);
		pick(register, R.id.wedding_location, 0);
		assertEquals("北京", text(register, R.id.wedding_location));
		register.findViewById(R.id.register_complete_wedding).performClick();
		host.run(1500);
		assertEquals("the server counts the password shorter", "密码长度应为6-18位", toast());
		// The loading dialog is closed again after the server's refusal.
		assertFalse(TipTool.isDialogShow());
		type(register, R.id.register_eidttext_wedding_password, "abc123");
		register.findViewById(R.id.register_complete_wedding).performClick();
		Activity info = host.run(3000);
		assertTrue(info instanceof PersonInfoSetActivity);
		assertTrue(info.getIntent().getBooleanExtra("register", false));
		assertTrue(login.isFinishing());
		User user = UserStore.fetch(app);
		assertEquals(phone, user.getUsername());
		assertEquals("北京", user.getAreaname());
		// Clearing the stored user and logging in anew shows that the password reached the server.
		UserStore.clear(app);
		host.login(phone, "abc123", false);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(user.getUid(), UserStore.fetch(app).getUid());
	}

	@Test
	public void anExpertRegistersWithAnIdPhotoAndAwaitsReview() throws IOException {
		// Taken a second back, so an upload whose file time is rounded down to whole seconds still
		// counts as this test's.
		long start = System.currentTimeMillis() - 1000;
		Activity login = openLogin(true);
		String phone = newPhone();
		Activity register = registerFrom(login, phone);
		assertTrue(register.findViewById(R.id.register_complete_expert_layout).isShown());
		type(register, R.id.register_eidttext_nickname, "达人" + phone.substring(7));
		type(register, R.id.register_eidttext_password, "abc123");
		pick(register, R.id.job, 0);
		pick(register, R.id.location, 1);
		type(register, R.id.register_eidttext_realname, "王芳");
		// Eighteen characters ending in X. Seventeen characters are refused, as
		// registrationDetailsRefuseEachCaseTheyCheck shows.
		type(register, R.id.register_eidttext_id, "11010119900101123X");
		byte[] photo = pickIdPhoto(register);
		register.findViewById(R.id.register_complete_expert).performClick();
		host.run(3000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// After the upload the app shows the review tip in its dialog instead of moving on at
		// once.
		assertEquals(app.getString(R.string.resgister_tip), ((TextView) dialog.findViewById(R.id.del_tip)).getText().toString());
		User user = UserStore.fetch(app);
		assertEquals(phone, user.getUsername());
		assertEquals("0", user.getStatus());
		// The job label shows the picked name, and that is what the stored user keeps as its
		// typename.
		assertEquals(text(register, R.id.job), user.getTypename());
		assertTrue(preferences.getBoolean("is_expert", false));
		// The stub server saves uploads under the temporary directory. The photo counts only if a
		// file from this test's time holds exactly the bytes that were picked.
		File[] uploads = new File(System.getProperty("java.io.tmpdir"), "wedding-stub-uploads").listFiles();
		assertTrue("the server keeps the ID photo", Arrays.stream(uploads).anyMatch(f -> f.getName().startsWith("idcard_")
				&& f.lastModified() >= start && Arrays.equals(photo, read(f))));
		// Only the dialog's complete button moves on to the personal-info screen, marked as coming
		// from registration.
		dialog.findViewById(R.id.complete).performClick();
		Activity info = host.run(2000);
		assertTrue(info instanceof PersonInfoSetActivity);
		assertTrue(info.getIntent().getBooleanExtra("register", false));
		assertTrue(login.isFinishing());
	}

	@Test
	public void registrationCodeStepsCheckTheirInputResendAndStepBack() throws IOException {
		Activity register = openRegister(false);
		type(register, R.id.register_eidttext_username, "phone");
		register.findViewById(R.id.register_next).performClick();
		assertEquals("请输入正确的电话号码", toast());
		type(register, R.id.register_eidttext_username, "13900000001");
		register.findViewById(R.id.register_next).performClick();
		host.run(1500);
		// A number the server already knows is refused, and the screen stays on the phone pane.
		assertEquals("该手机号已注册，请直接登录", toast());
		assertTrue(register.findViewById(R.id.register_username_layout).isShown());
		String phone = newPhone();
		type(register, R.id.register_eidttext_username, phone);
		register.findViewById(R.id.register_next).performClick();
		host.run(1500);
		assertEquals("验证码获取成功，请耐心等待", toast());
		// The first code is read right after it is requested, to compare with the resent one.
		String first = codeFor(phone);
		register.findViewById(R.id.register_verify).performClick();
		// An empty code is refused by the screen itself, so no run is needed before reading the
		// toast.
		assertEquals("验证码不能为空", toast());
		type(register, R.id.register_eidttext_verifynumber, "x");
		register.findViewById(R.id.register_verify).performClick();
		host.run(1500);
		assertEquals("验证码错误", toast());
		TextView time = register.findViewById(R.id.time);
		time.performClick();
		// Clicking the counter while it counts down keeps it showing seconds instead of resending.
		assertTrue(time.getText().toString().matches("\\d+"));
		// Sixty seconds of looper time, in 600 steps of 100 ms, let the countdown end so the
		// counter offers a resend.
		host.run(60000);
		assertEquals("重新获取", time.getText().toString());
		time.performClick();
		host.run(1500);
		String second = codeFor(phone);
		// The resend makes the server text a new code, and codeFor finds the newest one.
		assertNotEquals(first, second);
		type(register, R.id.register_eidttext_verifynumber, second);
		register.findViewById(R.id.register_verify).performClick();
		host.run(1500);
		assertTrue(register.findViewById(R.id.register_complete_wedding_layout).isShown());
		type(register, R.id.register_eidttext_wedding_nickname, "newlywed");
		// Back from the details returns to the code pane with both the nickname and the code
		// emptied. Back again returns to the phone pane with the number emptied, and a third Back
		// finishes the screen.
		assertBackTo(register, R.id.register_verify_layout, R.id.register_eidttext_wedding_nickname, R.id.register_eidttext_verifynumber);
		assertBackTo(register, R.id.register_username_layout, R.id.register_eidttext_username);
		back(register);
		assertTrue(register.isFinishing());
	}

	@Test
	public void registrationDetailsRefuseEachCaseTheyCheck() throws IOException {
		Activity register = openRegister(false);
		String pushId = preferences.getString("user_id", "");
		preferences.edit().remove("user_id").commit();
		// With every field still empty, the push id check still comes first.
		assertEquals("推送初始化失败，请退出重新进入", completeWith(register, R.id.register_complete_wedding));
		preferences.edit().putString("user_id", pushId).commit();
		type(register, R.id.register_eidttext_wedding_nickname, "abc");
		// Three characters fall short of the four a nickname needs.
		assertEquals("请输入合法的昵称!\n4-16位汉字、字母、数字", completeWith(register, R.id.register_complete_wedding));
		type(register, R.id.register_eidttext_wedding_nickname, "新人");
		type(register, R.id.register_eidttext_wedding_password, "ab1");
		assertEquals("请输入正确的密码\n!6-16位任意字符", completeWith(register, R.id.register_complete_wedding));
		type(register, R.id.register_eidttext_wedding_password, "abc123");
		// Checks run in the order nickname, password, date, area; each case fixes one field and
		// meets the next check.
		assertEquals("请选择结婚日期", completeWith(register, R.id.register_complete_wedding));
		pickDate(register);
		assertEquals("请选择地区", completeWith(register, R.id.register_complete_wedding));

		// Finishing the newlywed screen lets the host drop it during openRegister's run, before
		// the expert screen starts.
		register.finish();
		register = openRegister(true);
		preferences.edit().remove("user_id").commit();
		assertEquals("推送初始化失败，请退出重新进入", completeWith(register, R.id.register_complete_expert));
		preferences.edit().putString("user_id", pushId).commit();
		type(register, R.id.register_eidttext_nickname, "达人");
		type(register, R.id.register_eidttext_password, "密码ab");
		// The expert screen checks job, area, real name, ID number and photo, in that order.
		assertEquals("请选择职业", completeWith(register, R.id.register_complete_expert));
		pick(register, R.id.job, 0);
		assertEquals("请选择地区", completeWith(register, R.id.register_complete_expert));
		pick(register, R.id.location, 0);
		assertEquals("请输入真实姓名", completeWith(register, R.id.register_complete_expert));
		type(register, R.id.register_eidttext_realname, "王芳");
		// Seventeen characters, one short of the eighteen accepted below.
		type(register, R.id.register_eidttext_id, "11010119900101123");
		assertEquals("请输入正确的身份证号", completeWith(register, R.id.register_complete_expert));
		type(register, R.id.register_eidttext_id, "11010119900101123X");
		assertEquals("请上传手持身份证照片", completeWith(register, R.id.register_complete_expert));
		// A gallery that hands back a file uri, which no content provider answers.
		pickFromAlbum(register, Uri.fromFile(new File("src/main/assets/head_default.png")));
		// A file uri yields no photo, so the screen still asks for one.
		assertEquals("请上传手持身份证照片", completeWith(register, R.id.register_complete_expert));
	}

	@Test
	public void aPasswordIsRecoveredAndTheNewOneLogsIn() throws IOException {
		Activity login = openLogin(false);
		login.findViewById(R.id.findpassword).performClick();
		Activity find = host.run(500);
		assertTrue(find instanceof FindPasswordActivity);
		reachNewPassword(find, "13900000006");
		type(find, R.id.findpassword_eidttext_password, "found123");
		type(find, R.id.findpassword_eidttext_repeat, "found123");
		find.findViewById(R.id.findpassword_complete).performClick();
		host.run(2000);
		assertEquals("密码找回成功", ShadowToast.getTextOfLatestToast());
		assertTrue(find.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals("19", UserStore.fetch(app).getUid());
		UserStore.clear(app);
		host.login("13900000006", "found123", false);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("19", UserStore.fetch(app).getUid());
	}

	@Test
	public void passwordRecoveryRefusesEachCaseAndStepsBack() throws IOException {
		host.launch();
		host.run(2000);
		Activity find = host.start(new Intent(app, FindPasswordActivity.class));
		type(find, R.id.register_eidttext_username, "13700009999");
		find.findViewById(R.id.findpassword_next).performClick();
		host.run(1500);
		assertEquals("该账号不存在", toast());
		reachNewPassword(find, "13900000006");
		assertEquals("请输入密码", completeWith(find, R.id.findpassword_complete));
		type(find, R.id.findpassword_eidttext_password, "12345");
		assertEquals("密码必须为6-18位字母或数字", completeWith(find, R.id.findpassword_complete));
		type(find, R.id.findpassword_eidttext_password, "123456");
		type(find, R.id.findpassword_eidttext_repeat, "1234567");
		assertEquals("两次输入密码必须一致", completeWith(find, R.id.findpassword_complete));
		assertBackTo(find, R.id.findpassword_verify_layout, R.id.findpassword_eidttext_password, R.id.findpassword_eidttext_verifynumber);
		assertBackTo(find, R.id.findpassword_username_layout, R.id.register_eidttext_username);
		back(find);
		assertTrue(find.isFinishing());
	}

	/** Starts the app on its home screen and opens the login page from the "me" tab. */
	private Activity openLogin(boolean expert) {
		// Stored before launch, so the screens read the role as the guide would have left it.
		preferences.edit().putBoolean("is_expert", expert).commit();
		host.launch();
		Activity home = host.run(2000);
		home.findViewById(R.id.tab_me).performClick();
		host.run(500);
		home.findViewById(R.id.btnLogin).performClick();
		Activity login = host.run(500);
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	private Activity openRegister(boolean expert) {
		preferences.edit().putBoolean("is_expert", expert).commit();
		host.launch();
		host.run(2000);
		return host.start(new Intent(app, RegisterActivity.class));
	}

	/**
	 * Opens registration from the login page, asks for a code for the phone and types in the one
	 * the server texted.
	 */
	private Activity registerFrom(Activity login, String phone) throws IOException {
		login.findViewById(R.id.login_register).performClick();
		Activity register = host.run(500);
		type(register, R.id.register_eidttext_username, phone);
		register.findViewById(R.id.register_next).performClick();
		// Each run waits for the server: first for the code request, then for the check of the
		// code copied from the log.
		host.run(1500);
		type(register, R.id.register_eidttext_verifynumber, codeFor(phone));
		register.findViewById(R.id.register_verify).performClick();
		host.run(1500);
		return register;
	}

	private void reachNewPassword(Activity find, String phone) throws IOException {
		type(find, R.id.register_eidttext_username, phone);
		find.findViewById(R.id.findpassword_next).performClick();
		host.run(1500);
		assertEquals("验证码获取成功，请耐心等待", toast());
		find.findViewById(R.id.findpassword_verify).performClick();
		assertEquals("验证码不能为空", toast());
		type(find, R.id.findpassword_eidttext_verifynumber, "x");
		find.findViewById(R.id.findpassword_verify).performClick();
		host.run(1500);
		assertEquals("验证码错误", toast());
		type(find, R.id.findpassword_eidttext_verifynumber, codeFor(phone));
		find.findViewById(R.id.findpassword_verify).performClick();
		host.run(1500);
		assertTrue(find.findViewById(R.id.findpassword_complete_layout).isShown());
	}

	/** The last code the server texted to the phone, from its console. */
	private static String codeFor(String phone) throws IOException {
		String code = null;
		// The server's output goes to this log (see AppHost.startServer). It is read as
		// ISO-8859-1, which maps every byte, so bytes that are not valid UTF-8 cannot make
		// readAllLines throw; phones and codes are ASCII and match either way.
		for (String line : Files.readAllLines(Paths.get("target/stub-server.log"), StandardCharsets.ISO_8859_1)) {
			if (line.startsWith("SMS to " + phone + ": ")) {
				// Later lines overwrite earlier ones, so after a resend the newest code wins. The
				// code is the text after the line's last space, and null is returned if no line
				// matches.
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	private static String newPhone() {
		// Postfix ++ binds before %, so the counter's old value mod 9000, plus 1000, gives four
		// digits. A counter of 12345 makes 3345 + 1000, the number 13700004345.
		return "1370000" + (1000 + nextPhone++ % 9000);
	}

	/** Opens the picker behind a label and picks the item at the index. */
	private void pick(Activity screen, int label, int index) {
		screen.findViewById(label).performClick();
		// Runs before the dialog is read, giving the screen time to show its list.
		host.run(1500);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		assertFalse(text(screen, label).isEmpty());
	}

	/**
	 * Picks today, the first day the wedding date picker allows. The app reads the wall clock, the
	 * framework Robolectric's own clock, which starts in 1970; a phone has one clock, so the
	 * framework's is set to the wall clock first.
	 */
	private void pickDate(Activity register) {
		// Robolectric's clock is set to a second past the wall clock before the picker opens, so
		// the picker opens on today; its positive button then accepts that date.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
		register.findViewById(R.id.weddingdate).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertFalse(text(register, R.id.weddingdate).isEmpty());
	}

	/**
	 * Picks the ID photo from the album in the popup: the phone's gallery holds the picture and
	 * hands it back.
	 */
	private static byte[] pickIdPhoto(Activity register) throws IOException {
		byte[] photo = Files.readAllBytes(Paths.get("src/main/assets/head_default.png"));
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "id_card.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserting a row gives the content uri a gallery would hand back. Its DATA column names
		// the file behind the row, which is then filled with the PNG's bytes so that reading the
		// uri yields them.
		Uri picked = register.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor stored = register.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			stored.moveToFirst();
			File file = new File(stored.getString(0));
			// The directory may not exist yet, and Files.write would then throw.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), photo);
		}
		pickFromAlbum(register, picked);
		// The bytes are returned so the test can match them against the upload the server stored.
		return photo;
	}

	/** Picks the ID photo from the album in the popup, where the gallery hands back the uri. */
	private static void pickFromAlbum(Activity register, Uri picked) {
		register.findViewById(R.id.id_iv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// Taking the gallery intent off the queue also keeps AppHost.run from trying to start it.
		Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Delivers the gallery's answer as the activity result, with the picked uri as its data.
		shadowOf(register).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
	}

	private String clickLogin(Activity login) {
		login.findViewById(R.id.login).performClick();
		host.run(1500);
		return toast();
	}

	/** Clicks a screen's complete button and gives the tip that it shows, then closes the tip. */
	private static String completeWith(Activity screen, int button) {
		// Cleared first, so a toast left by earlier steps is not taken for this click's.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		// No run follows the click, so the refusal is read at once: a toast if one was shown,
		// otherwise the tip dialog.
		if (ShadowToast.getLatestToast() != null) {
			return toast();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Dismissed so it does not stay open over later cases; its views still hold the text read
		// next.
		dialog.dismiss();
		return ((TextView) dialog.findViewById(R.id.del_tip)).getText().toString();
	}

	/** The latest toast's text, forgotten once read. */
	private static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		// Reset so the next read returns only a toast shown after this one.
		ShadowToast.reset();
		return text;
	}

	/** Presses Back, which steps back to the pane and clears the fields of the pane it left. */
	private static void assertBackTo(Activity screen, int pane, int... cleared) {
		back(screen);
		assertTrue(screen.findViewById(pane).isShown());
		for (int field : cleared) {
			assertEquals("", text(screen, field));
		}
	}

	private static void back(Activity screen) {
		// Only the key-down event is sent, and the screens step back on it.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			// Made unchecked so read can be called from the lambda in
			// anExpertRegistersWithAnIdPhotoAndAwaitsReview.
			throw new IllegalStateException(e);
		}
	}
}
