/*
 * Holds one app-wide loading dialog with a looping flip animation, plus one shared toast. Creating
 * a dialog first destroys any current one, so the static fields always refer to the newest dialog
 * and animator, and onDestroyProgressDialog cancels both. Toasts replace the previous one and
 * appear only while this app's task is in front.
 */
package com.mireno.wedding.util;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.mireno.wedding.R;

import java.util.List;

public class TipTool {

	// 显示加载信息
	public static Dialog mProgressDialog; // 加载dialog
	static Toast mToast = null;
	private static ObjectAnimator flipAnim;
	public static AnimationDrawable anim;
	private static AlertDialog quakeDialog;

	public static void onCreateProgressDialog(Context context) {

		onDestroyProgressDialog();

		mProgressDialog = new Dialog(context, R.style.loading);
		mProgressDialog.setContentView(R.layout.flip_loading);

		ImageView flipView = (ImageView) mProgressDialog.findViewById(R.id.loading);
		// Rotates the loading image around the Y axis from 0 to 360 degrees every 2 seconds,
		// repeating until cancelled.
		flipAnim = ObjectAnimator.ofFloat(flipView, "rotationY", 0.0f, 360f);
		
		flipAnim.setDuration(2000);
		flipAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		flipAnim.setRepeatCount(ObjectAnimator.INFINITE);
		flipAnim.start();
		// Not cancelable by back press, so the dialog closes only through onDestroyProgressDialog
		// or another onCreateProgressDialog.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Only this dialog: the cancel comes later, when a newer dialog may already show.
				if (mProgressDialog == dialog) {
					flipAnim.cancel();
					mProgressDialog.cancel();
					mProgressDialog = null;
				}
			}
		});
	}

	/**
	 * Returns true only if a dialog was held and has now been cancelled; false when none exists.
	 */
	public static boolean onDestroyProgressDialog() {

		boolean bClose = false;
		if (mProgressDialog != null) {
			flipAnim.cancel();
			mProgressDialog.cancel();
			mProgressDialog = null;
			bClose = true;
		}

		return bClose;
	}

	public static boolean isDialogShow() {
		if (mProgressDialog != null) {
			return mProgressDialog.isShowing();
		} else {
			return false;
		}
	}

	/* toast tip */
	public static void onCreateToastDialog(Context context, String message) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		// getRunningTasks(1) returns the top task; the toast shows only if that task's base
		// activity belongs to this package.
		if (runningTaskInfos != null && runningTaskInfos.get(0) != null && context.getPackageName().equals(runningTaskInfos.get(0).baseActivity.getPackageName())) { // 仅在本应用处于前台时显示
			if (mToast != null)
				mToast.cancel();
			int time = Toast.LENGTH_SHORT;
			// Messages longer than 15 characters use the long display duration.
			if (message.length() > 15) {
				time = Toast.LENGTH_LONG;
			}
			mToast = Toast.makeText(context, message, time);
			mToast.show();
		}
	}

}
