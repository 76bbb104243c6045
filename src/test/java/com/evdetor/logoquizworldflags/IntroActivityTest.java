/*
 * Tests IntroActivity under Robolectric: the menu and its full-screen window, the games buttons
 * tied to the consent preference and to sign-in, and the exit screen reached by back. It also
 * covers the ad set-up as Appodeal records it, the rate prompt kept in its own preferences file,
 * the storage permission request and the drawing of the circle buttons. Most tests begin with
 * start(), which grants the storage permission first so that no explanation dialog gets in the
 * way. Dialog and animation steps need the main looper idled before their effects show.
 */
package com.evdetor.logoquizworldflags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.appodeal.ads.Appodeal;
import com.evdetor.logoquizworldflags.games.GamesClient;
import com.evdetor.logoquizworldflags.ui.CircleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The preferences file where the rate prompt keeps its launch count, install date and opt-out
	 * flag.
	 */
	private static SharedPreferences rate() {
		return context().getSharedPreferences("RateThisAppLogoQuizWorldFlags", 0);
	}

	/**
	 * setup() takes the activity through create, start and resume, so it is ready to be clicked.
	 */
	private static ActivityController<IntroActivity> start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		return Robolectric.buildActivity(IntroActivity.class).setup();
	}

	/**
	 * Committed rather than applied, so the activity reads the new value as soon as it next
	 * checks.
	 */
	private static void setConsent(boolean given) {
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean(context().getString(R.string.play_games_key), given).commit();
	}

	/**
	 * Replaces the shadow's mobile network entry, so the network the app sees is either connected
	 * or disconnected.
	 */
	private static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state));
	}

	/** Dialog buttons run their listeners through the main looper. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int visibility(IntroActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void startsFullScreenOnTheMenuAndShowsGamesButtonsOnlyWithConsent() {
		// Consent is set before the activity starts, so the games buttons begin invisible.
		setConsent(false);
		ActivityController<IntroActivity> controller = start();
		IntroActivity activity = controller.get();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
		assertEquals(View.VISIBLE, visibility(activity, R.id.play_button));
		assertEquals(View.VISIBLE, visibility(activity, R.id.settings_button));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.achievements_button));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.leaderboards_button));

		setConsent(true);
		// Pausing and resuming is enough for the buttons to follow the new consent.
		controller.pause().resume();
		assertEquals(View.VISIBLE, visibility(activity, R.id.achievements_button));
		assertEquals(View.VISIBLE, visibility(activity, R.id.leaderboards_button));
		activity.findViewById(R.id.achievements_button).performClick();
		assertEquals(9004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		activity.findViewById(R.id.leaderboards_button).performClick();
		assertEquals(9002, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// Consent withdrawn in settings keeps the games client stopped on return.
		controller.pause().stop();
		setConsent(false);
		controller.restart().resume();
		// gamesHelper is private, so the client is read by reflection.
		GamesClient games = ReflectionHelpers.getField(activity, "gamesHelper");
		assertFalse(games.isSignedIn());
	}

	@Test
	public void playStartsTheRound() {
		IntroActivity activity = start().get();
		activity.findViewById(R.id.play_button).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void backShowsTheExitScreenWhoseButtonsReturnAndExit() {
		IntroActivity activity = start().get();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper);

		// Back shows the exit screen, flipper child 1; a second back leaves it there instead of
		// finishing.
		activity.onBackPressed();
		assertEquals(1, flipper.getDisplayedChild());
		activity.onBackPressed();
		assertEquals(1, flipper.getDisplayedChild());
		activity.findViewById(R.id.return_button).performClick();
		assertEquals(0, flipper.getDisplayedChild());

		activity.onBackPressed();
		activity.findViewById(R.id.exit_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adsAreSetUpAfterAQuarterSecond() {
		// The stored GDPR result of false should reach Appodeal.initialize as the consent. The
		// set-up runs only after a 250 ms delay, so the looper is advanced by that much.
		context().getSharedPreferences("appodeal", 0).edit().putBoolean("result_gdpr", false).commit();
		IntroActivity activity = start().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

		assertEquals(Boolean.FALSE, Appodeal.getConsent());
		View adBox = activity.findViewById(Appodeal.getMrecViewId());
		// The medium rectangle ad view is placed on the exit screen.
		assertTrue(((ViewFlipper) activity.findViewById(R.id.flipper)).getChildAt(1) == adBox.getParent());

		// A closed interstitial, outside the exit screen, leads to the round.
		Appodeal.getInterstitialCallbacks().onInterstitialClosed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// With the AppBrain interstitial built, the exit button still finishes, as no ad shows.
		activity.onBackPressed();
		activity.findViewById(R.id.exit_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratePromptShowsFromTheFifthStartAndRateNowOpensTheStore() {
		// With three launches recorded, the first start here is the fourth and shows nothing; the
		// second is the fifth and shows the prompt.
		rate().edit().putInt("rta_launch_times", 3).commit();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		IntroActivity activity = start().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.evdetor.logoquizworldflags"),
				store.getData());
		// Opening the store also sets the opt-out flag.
		assertTrue(rate().getBoolean("rta_opt_out", false));
	}

	@Test
	public void ratePromptLaterAndCancelResetTheCountAndNoThanksOptsOut() {
		// An install date two days and one second back is enough on its own to show the prompt on
		// the first start; Later then clears both the count and the date.
		rate().edit().putLong("rta_install_date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L - 1000).commit();
		start();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertFalse(rate().contains("rta_launch_times"));
		assertFalse(rate().contains("rta_install_date"));

		// A count of 9 shows the prompt again, and cancelling it clears the count too.
		rate().edit().putInt("rta_launch_times", 9).commit();
		start();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rate().contains("rta_launch_times"));

		rate().edit().putInt("rta_launch_times", 9).commit();
		start();
		// No thanks opts out: after the dialog record is reset, a further start shows no prompt.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void storagePermissionIsExplainedThenAskedForOnOk() {
		// Built without granting the permission, so an explanation dialog shows first. Its
		// negative button requests nothing; its positive one requests the storage permission with
		// code 124.
		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("grant access to External Storage."));
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getLastRequestedPermission());

		activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void menuButtonsAreCirclesInTheirLayoutColourWhoseRingGrowsWhenPressed() {
		IntroActivity activity = start().get();
		CircleButton play = (CircleButton) activity.findViewById(R.id.play_button);
		// The ring is 6 dp rounded to whole pixels, which is 6 at a density of 1.
		int ring = Math.round(6 * activity.getResources().getDisplayMetrics().density);
		int colour = activity.getColor(R.color.play);

		// Each draw goes to a new canvas, since its shadow records circles in drawing order:
		// circle 0 is the ring and circle 1 the filled centre in the button's colour.
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		play.draw(canvas);
		assertEquals(ring, shadowOf(canvas).getDrawnCircle(0).paint.getStrokeWidth(), 0);
		assertEquals(colour, shadowOf(canvas).getDrawnCircle(1).paint.getColor());
		float restingRadius = shadowOf(canvas).getDrawnCircle(0).radius;

		play.setPressed(true);
		// A second of looper time lets the press animation run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		play.draw(canvas);
		// When pressed, the ring radius grows by the ring width and each colour channel of the
		// fill by 10, at full alpha.
		assertEquals(restingRadius + ring, shadowOf(canvas).getDrawnCircle(0).radius, 0.01);
		assertEquals(Color.argb(255, Color.red(colour) + 10, Color.green(colour) + 10, Color.blue(colour) + 10),
				shadowOf(canvas).getDrawnCircle(1).paint.getColor());
	}

	@Test
	public void leaderboardsOpenAtOnceWhenSignedInAndOnlyFreeTheButtonsWithNoNetwork() {
		// With no network, the first tap opens no screen.
		setNetwork(false);
		IntroActivity activity = start().get();
		activity.findViewById(R.id.leaderboards_button).performClick();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// The tap freed the buttons: with a network the next tap signs in and opens the screen.
		setNetwork(true);
		activity.findViewById(R.id.leaderboards_button).performClick();
		assertEquals(9002, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// Already signed in, a tap opens leaderboards at once.
		activity.findViewById(R.id.leaderboards_button).performClick();
		assertEquals(9002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void achievementsOpenAfterSignInAgainOnceResult10001SignedThePlayerOut() {
		IntroActivity activity = start().get();
		activity.findViewById(R.id.achievements_button).performClick();
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9004, screen.requestCode);

		GamesClient games = ReflectionHelpers.getField(activity, "gamesHelper");
		assertTrue(games.isSignedIn());

		// The screen returning result code 10001 should leave the client signed out; the next tap
		// signs in again before reopening achievements.
		shadowOf(activity).receiveResult(screen.intent, 10001, null);
		assertFalse(games.isSignedIn());
		activity.findViewById(R.id.achievements_button).performClick();
		assertTrue(games.isSignedIn());
		assertEquals(9004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}
}
