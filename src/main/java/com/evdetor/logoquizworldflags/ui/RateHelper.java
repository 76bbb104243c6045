/*
 * Decides when to ask the user to rate the app and shows the dialog that asks. onAppLaunched keeps
 * an install time and a launch count in a private preferences file, then copies them with an
 * opt-out flag into static fields. showRateDialogIfDue reads only those fields, so it must run
 * after onAppLaunched. Dialog choices write back to the file: rating or declining sets the opt-out
 * flag, while later or cancelling clears the counters so the wait begins again at the next launch.
 */
package com.evdetor.logoquizworldflags.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.evdetor.logoquizworldflags.R;

import java.util.Date;

public class RateHelper {

	private static boolean optedOut = false;
	private static Date installDate = new Date();
	private static int launchTimes = 0;
	private static RateConfig config = new RateConfig();

	public static void onAppLaunched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"RateThisAppLogoQuizWorldFlags", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// set install date
		if (prefs.getLong("rta_install_date", 0) == 0L) {
			editor.putLong("rta_install_date", new Date().getTime());
		}

		// increase launch times
		editor.putInt("rta_launch_times", prefs.getInt("rta_launch_times", 0) + 1);

		//apply changes
		editor.commit();

		// load values
		installDate = new Date(prefs.getLong("rta_install_date", 0));
		launchTimes = prefs.getInt("rta_launch_times", 0);
		optedOut = prefs.getBoolean("rta_opt_out", false);
	}

	/** Opens the rate-dialog **/
	public static void showRateDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// use set resources or defaults
		int titleId = config.titleResId != 0 ? config.titleResId
				: R.string.pref_rateapp;
		int messageId = config.messageResId != 0 ? config.messageResId
				: R.string.rate_dialog_message;

		builder.setTitle(titleId);
		builder.setMessage(messageId);

		builder.setPositiveButton(R.string.rate_now,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String appPackage = context.getPackageName();
						// Opens the Play Store page for this app's own package name.
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id="
										+ appPackage));
						context.startActivity(intent);
						setOptedOut(context, true);
					}
				});

		builder.setNeutralButton(R.string.rate_later,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						resetRatingState(context);
					}

				});

		builder.setNegativeButton(R.string.rate_no_thanks,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setOptedOut(context, true);
					}

				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				resetRatingState(context);
			}
		});

		builder.create().show();
	}

	/** Shows the rate dialog if the specified criterias are met **/
	public static boolean showRateDialogIfDue(Context context) {
		// The decision uses the values loaded by the last onAppLaunched call.
		if (RateHelper.isRatePromptDue()) {
			RateHelper.showRateDialog(context);
			return true;
		}
		return false;
	}

	/** Sets the config for RateHelper **/
	public static void setConfig(RateConfig config) {
		RateHelper.config = config;
	}

	private static boolean isRatePromptDue() {
		if (optedOut)
			return false;

		// Either condition is enough. With the defaults, launch 10 prompts, and so does any
		// earlier launch once 7 days have passed, that is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms
		// since install.
		if (launchTimes >= config.launchesUntilPrompt) {
			return true;
		} else {
			long diff = config.daysUntilPrompt * 24 * 60 * 60 * 1000L;
			Date now = new Date();
			return now.getTime() - installDate.getTime() >= diff;
		}
	}

	private static void resetRatingState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("RateThisAppLogoQuizWorldFlags", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Removing both keys makes the next onAppLaunched store a new install time and count from
		// 1; the static fields keep their old values until then.
		editor.remove("rta_install_date");
		editor.remove("rta_launch_times");
		editor.commit();
	}

	private static void setOptedOut(Context context, boolean optedOut) {
		SharedPreferences prefs = context.getSharedPreferences("RateThisAppLogoQuizWorldFlags", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Only the file changes here; the static optedOut flag is reloaded at the next
		// onAppLaunched.
		editor.putBoolean("rta_opt_out", optedOut);
		editor.commit();
	}

	
	/**
	 * Holds the prompt thresholds and the optional title and message resource ids, which start at
	 * 0 to select the default strings.
	 */
	public static class RateConfig {
		private int daysUntilPrompt;
		private int launchesUntilPrompt;
		private int titleResId = 0;
		private int messageResId = 0;
		
		/** Configure after 7 days or 10 launches **/
		public RateConfig() {
			this(7, 10);
		}

		/** Configure after daysUntilPrompt or launchesUntilPrompt **/
		public RateConfig(int daysUntilPrompt, int launchesUntilPrompt) {
			this.daysUntilPrompt = daysUntilPrompt;
			this.launchesUntilPrompt = launchesUntilPrompt;
		}
	}
}
