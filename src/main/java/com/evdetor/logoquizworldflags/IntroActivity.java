/*
 * Runs the quiz's full-screen intro screen, a two-page ViewFlipper whose first page holds play,
 * settings, leaderboard and achievement buttons and whose second page holds exit and return
 * buttons, reached with the back key. The play, settings, leaderboard and achievement clicks are
 * guarded by actionInProgress, which the handlers set and which onResume, the sign-in listener or
 * a finished action clears. Leaderboard and achievement clicks either open their screen at once or
 * record a pending flag and start a sign-in, and the listener built in getGamesHelper opens the
 * pending screen on success. Ads are set up a quarter second after onCreate, and the Appodeal
 * interstitial callbacks then either flip back to the first page or start GameActivity, as
 * returnToFlipper says. Games consent is read from preferences in onCreate, onStart and onResume.
 */
package com.evdetor.logoquizworldflags;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.appbrain.f;
import com.appbrain.i;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.google.android.gms.games.Games;
import com.evdetor.logoquizworldflags.games.GamesClient;
import com.evdetor.logoquizworldflags.prefs.PreferenceHelper;
import com.evdetor.logoquizworldflags.prefs.SettingsActivity;
import com.evdetor.logoquizworldflags.ui.RateHelper;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends Activity {
    private ViewFlipper viewFlipper;
    private GamesClient gamesHelper;
    private Handler handler;
    private GestureDetector gestureDetector;
    /**
     * Stays null until the delayed setup in initAds has run, which is why the exit button checks
     * it for null before use.
     */
    private i interstitial;
    /**
     * Defaults to true, matching the default passed to every preference read of the play games
     * key.
     */
    private boolean consentGiven = true;
    /**
     * Set by showLeaderboards when a sign-in must come first; the listener in getGamesHelper reads
     * it, clears it and opens the leaderboards on success.
     */
    private boolean leaderboardPending = false;
    private boolean achievementPending = false;
    private boolean signingIn = false;
    /**
     * Set by the play, settings, leaderboard and achievement buttons before acting, so further
     * taps on any of them are ignored until onResume, the sign-in listener, a direct screen open
     * or an offline startSignIn clears it.
     */
    private boolean actionInProgress = false;
    /**
     * Chooses what the interstitial close and show-failed callbacks do: true flips back to the
     * first page, false starts GameActivity.
     */
    private boolean returnToFlipper = false;
    /**
     * The play button offers the type 3 ad only until one has been shown; after that, play starts
     * the game directly for the life of this activity.
     */
    private boolean useInterstitial = true;
    /**
     * True from a back press on the first page until the return button is tapped; while true,
     * onResume passes the resume on to Appodeal for type 256.
     */
    private boolean adShown = false;

    GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // On KitKat and later the listener does nothing and returns false, since the bars are
            // handled there by the visibility listener set up in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return false;
            }
            // diffY is positive when the finger ends higher than it started; for example a swipe
            // from y 600 to y 450 gives 150, which passes the 100 pixel threshold.
            float diffY = event1.getY() - event2.getY();
            if (diffY > 0 && diffY > 100) {
                // show the system bars for a moment after an upward swipe
                handler.removeCallbacks(hideSystemUi);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                // Removing the pending callback first means repeated swipes restart the two second
                // timer rather than queueing several hides.
                handler.postDelayed(hideSystemUi, 2000);
            }
            return true;
        }
    };

    /**
     * Shared by the fling listener and posted on the activity's handler; it only hides the
     * navigation bar.
     */
    Runnable hideSystemUi = new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Results are forwarded to the games client only while a mobile or Wi-Fi connection
        // exists; a response of 10001 is followed by a sign-out whose errors are ignored.
        if (isNetworkAvailable()) {
            getGamesHelper().onActivityResult(request, response, data);
            if (response == 10001) {
                try {
                    getGamesHelper().signOut();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts only on the first page and super is never called, so the back key never closes
        // this activity; on the second page it does nothing.
        if (viewFlipper.getDisplayedChild() == 0) {
            Appodeal.show(IntroActivity.this, 256);
            adShown = true;
            // The return button disables itself when tapped, so it is made clickable again each
            // time the second page is shown.
            findViewById(R.id.return_button).setClickable(true);
            viewFlipper.setInAnimation(this, R.anim.slide_in_right);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_left);
            viewFlipper.showNext();
        }
    }

    @Override
    protected void onCreate(Bundle savedstate) {
        super.onCreate(savedstate);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        handler = new Handler();
        gestureDetector = new GestureDetector(IntroActivity.this, flingListener);
        // KitKat and later get the flag set and a listener that restores it; older versions only
        // hide navigation, and the fling listener briefly shows the bars again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // immersive sticky full screen
            getWindow().getDecorView().setSystemUiVisibility(5894);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Whenever the full-screen flag is cleared, the full flag set is reapplied,
                    // so the bars cannot stay visible.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }
            });
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        getWindow().setFormat(PixelFormat.RGBA_8888);

        consentGiven = PreferenceHelper.getBooleanPreference(IntroActivity.this, getResources().getString(R.string.play_games_key), true);

        setContentView(R.layout.activity_intro);

        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

        // The exit button disables itself so a double tap cannot act twice; the activity finishes
        // when there is no interstitial object, when its b call returns false, or when anything
        // throws.
        findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                try {
                    if (interstitial != null) {
                        if (!interstitial.b(IntroActivity.this)) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        });

        findViewById(R.id.return_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                // Acts only on the second page. If a type 3 ad is loaded it is shown with
                // returnToFlipper set, so the close or show-failed callback flips back; otherwise,
                // or on any exception, the flip back happens at once.
                if (viewFlipper.getDisplayedChild() == 1) {
                    try {
                        adShown = false;
                        Appodeal.hide(IntroActivity.this, 256);
                        if (Appodeal.isLoaded(3)) {
                            returnToFlipper = true;
                            Appodeal.show(IntroActivity.this, 3);
                        } else {
                            returnToFlipper = false;
                            viewFlipper.setInAnimation(IntroActivity.this, R.anim.slide_in_left);
                            viewFlipper.setOutAnimation(IntroActivity.this, R.anim.slide_out_right);
                            viewFlipper.showPrevious();
                        }
                    } catch (Exception e) {
                        returnToFlipper = false;
                        viewFlipper.setInAnimation(IntroActivity.this, R.anim.slide_in_left);
                        viewFlipper.setOutAnimation(IntroActivity.this, R.anim.slide_out_right);
                        viewFlipper.showPrevious();
                    }
                }
            }
        });

        RateHelper.setConfig(new RateHelper.RateConfig(2, 5));

        leaderboardPending = false;
        achievementPending = false;

        final ImageView achievementsButton = (ImageView) findViewById(R.id.achievements_button);
        // Hidden buttons keep their layout space and listeners; onResume updates their visibility
        // when consent changes.
        if (!consentGiven) {
            achievementsButton.setVisibility(View.INVISIBLE);
        }
        achievementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionInProgress) {
                    actionInProgress = true;
                    showAchievements();
                }
            }
        });

        final ImageView leaderboardsButton = (ImageView) findViewById(R.id.leaderboards_button);
        if (!consentGiven) {
            leaderboardsButton.setVisibility(View.INVISIBLE);
        }
        leaderboardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionInProgress) {
                    actionInProgress = true;
                    showLeaderboards();
                }
            }
        });

        findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionInProgress) {
                    actionInProgress = true;
                    // A loaded type 3 ad is shown instead of starting the game, and GameActivity
                    // is then started by its close or show-failed callback, which relies on
                    // returnToFlipper being false at this point.
                    if (useInterstitial) {
                        if (Appodeal.isLoaded(3)) {
                            useInterstitial = false;
                            Appodeal.show(IntroActivity.this, 3);
                        } else {
                            Intent intent = new Intent(IntroActivity.this, GameActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(IntroActivity.this, GameActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionInProgress) {
                    actionInProgress = true;
                    Intent intent = new Intent(IntroActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Storage permission is requested only on Android M and later, where runtime permissions
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        }

        // Ad setup comes last, after all views and listeners are in place.
        initAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so the buttons respond again after returning from GameActivity, settings or
        // a Play Games screen.
        actionInProgress = false;

        // Consent is re-read here because it can change in SettingsActivity. onStop uses the
        // value held in this field. This method changes visibility only; listeners are attached
        // in onCreate.
        consentGiven = PreferenceHelper.getBooleanPreference(IntroActivity.this, getResources().getString(R.string.play_games_key), true);

        final ImageView leaderboardsButton = (ImageView) findViewById(R.id.leaderboards_button);
        final ImageView achievementsButton = (ImageView) findViewById(R.id.achievements_button);
        if (consentGiven) {
            leaderboardsButton.setVisibility(View.VISIBLE);
            achievementsButton.setVisibility(View.VISIBLE);
        } else {
            leaderboardsButton.setVisibility(View.INVISIBLE);
            achievementsButton.setVisibility(View.INVISIBLE);
        }

        if (adShown) {
            try {
                Appodeal.onResume(IntroActivity.this, 256);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The games client is started and stopped only with consent and a mobile or Wi-Fi
        // connection. Consent is read again here, as it can change in SettingsActivity.
        consentGiven = PreferenceHelper.getBooleanPreference(IntroActivity.this, getResources().getString(R.string.play_games_key), true);
        // Both checks must hold; without consent or a connection the client is neither created nor
        // started here.
        if (consentGiven && isNetworkAvailable()) {
            getGamesHelper().onStart(this);
        }
        RateHelper.onAppLaunched(IntroActivity.this);
        // The launch is recorded before the rate dialog check, so the check sees the current
        // launch.
        RateHelper.showRateDialogIfDue(IntroActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the consent value from the last read in onStart or onResume, while the network is
        // checked again, so a connection lost meanwhile skips the stop call.
        if (consentGiven && isNetworkAvailable()) {
            getGamesHelper().onStop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch reaches the gesture detector before normal handling, which is what lets the
        // fling listener see swipes.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, reapplies the same flags as onCreate
        // for the running version.
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(5894);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    private void startSignIn() {
        // signingIn is set while a user-initiated sign-in is in progress, which blocks a second
        // begin call. Only the listener clears it again. When offline, actionInProgress is released
        // so the buttons respond again.
        if (isNetworkAvailable() && !signingIn) {
            signingIn = true;
            getGamesHelper().beginUserInitiatedSignIn();
        } else if (!signingIn) {
            actionInProgress = false;
        }
    }

    /**
     * Lazily creates the games client and opens any pending leaderboard or
     * achievement screen once sign-in succeeds.
     */
    private GamesClient getGamesHelper() {
        // The client is created once and reused, and its listener is registered at creation, so
        // every later sign-in reports to the same listener.
        if (gamesHelper == null) {
            gamesHelper = new GamesClient(IntroActivity.this, GamesClient.CLIENT_GAMES);
            gamesHelper.enableDebugLog(false);

            GamesClient.GamesListener listener = new GamesClient.GamesListener() {
                @Override
                public void onSignInSucceeded() {
                    // If both flags were set, only the leaderboard opens and the achievement flag
                    // stays set; if neither is set, only actionInProgress is cleared.
                    if (leaderboardPending) {
                        signingIn = false;
                        leaderboardPending = false;
                        // The result of this screen comes back through onActivityResult, which
                        // hands it on to the games client.
                        startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getGamesHelper().getApiClient()), 9002);
                    } else if (achievementPending) {
                        signingIn = false;
                        achievementPending = false;
                        startActivityForResult(Games.Achievements.getAchievementsIntent(getGamesHelper().getApiClient()), 9004);
                    }
                    actionInProgress = false;
                }

                @Override
                public void onSignInFailed() {
                    signingIn = false;
                    leaderboardPending = false;
                    achievementPending = false;
                    actionInProgress = false;
                }
            };

            gamesHelper.setGamesListener(listener);
        }
        return gamesHelper;
    }

    private void initAds() {
        // The setup runs 250 ms after onCreate; until then interstitial stays null and no Appodeal
        // callbacks are set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        f.a(IntroActivity.this);

                        i newInterstitial = i.b();
                        newInterstitial.a(com.appbrain.b.i);
                        newInterstitial.a(IntroActivity.this);
                        newInterstitial.a((Context) IntroActivity.this);
                        // The field is assigned only after all calls on the new object, so the
                        // exit button sees either null or the configured object.
                        interstitial = newInterstitial;

                        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                            @Override
                            public void onInterstitialClosed() {
                                // Close and show-failure both end the same way, so a failed ad
                                // never leaves the user stuck on the current page.
                                IntroActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (returnToFlipper) {
                                            returnToFlipper = false;
                                            viewFlipper.setInAnimation(IntroActivity.this, R.anim.slide_in_left);
                                            viewFlipper.setOutAnimation(IntroActivity.this, R.anim.slide_out_right);
                                            viewFlipper.showPrevious();
                                        } else {
                                            Intent intent = new Intent(IntroActivity.this, GameActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onInterstitialShowFailed() {
                                IntroActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (returnToFlipper) {
                                            returnToFlipper = false;
                                            viewFlipper.setInAnimation(IntroActivity.this, R.anim.slide_in_left);
                                            viewFlipper.setOutAnimation(IntroActivity.this, R.anim.slide_out_right);
                                            viewFlipper.showPrevious();
                                        } else {
                                            Intent intent = new Intent(IntroActivity.this, GameActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onInterstitialClicked() {}

                            @Override
                            public void onInterstitialExpired() {}

                            @Override
                            public void onInterstitialFailedToLoad() {}

                            @Override
                            public void onInterstitialLoaded(boolean isPrecache) {}

                            @Override
                            public void onInterstitialShown() {}
                        });

                        Appodeal.muteVideosIfCallsMuted(true);
                        Appodeal.setMrecViewId(R.id.ad_box);
                        Appodeal.disableLocationPermissionCheck();

                        // The ad consent comes from another store than the consentGiven field:
                        // the "appodeal" preferences key "result_gdpr", which defaults to true.
                        boolean gdprAccepted = isGdprAccepted(getApplicationContext());
                        // The consent value passed here is read from the appodeal preferences
                        // store, not from the games consent field.
                        Appodeal.initialize(IntroActivity.this, "YOUR_APPODEAL_APP_KEY", 259, gdprAccepted);
                    }
                });
            }
        }, 250);
    }

    /**
     * Only mobile and Wi-Fi count; a null NetworkInfo, any other network type or any exception
     * gives false.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Offline it reports false without touching the games client, so no client is created just to
     * check.
     */
    private boolean isSignedIn() {
        if (isNetworkAvailable()) {
            return getGamesHelper().isSignedIn();
        }
        return false;
    }

    /**
     * When signed in, the screen opens at once and actionInProgress is cleared; otherwise the flag
     * is set and a sign-in starts. Any exception retries the sign-in path, and if that also throws
     * the pending flag is cleared.
     */
    private void showAchievements() {
        try {
            if (isSignedIn()) {
                achievementPending = false;
                startActivityForResult(Games.Achievements.getAchievementsIntent(getGamesHelper().getApiClient()), 9004);
                actionInProgress = false;
            } else {
                achievementPending = true;
                startSignIn();
            }
        } catch (Exception e) {
            try {
                achievementPending = true;
                startSignIn();
            } catch (Exception f) {
                achievementPending = false;
            }
        }
    }

    /**
     * Mirrors showAchievements for the leaderboards screen, using request code 9002 and
     * leaderboardPending.
     */
    private void showLeaderboards() {
        try {
            if (isSignedIn()) {
                leaderboardPending = false;
                startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getGamesHelper().getApiClient()), 9002);
                actionInProgress = false;
            } else {
                leaderboardPending = true;
                startSignIn();
            }
        } catch (Exception e) {
            try {
                leaderboardPending = true;
                startSignIn();
            } catch (Exception f) {
                leaderboardPending = false;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermissions() {
        // permissionsList collects each ungranted permission and permissionsNeeded a readable
        // label for it. Traced: ungranted with no rationale fills both lists and shows the dialog
        // first, ungranted with a rationale fills only permissionsList and requests at once, and
        // granted requests nothing.
        List<String> permissionsNeeded = new ArrayList<String>();
        List<String> permissionsList = new ArrayList<String>();
        if (!checkPermission(permissionsList, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            permissionsNeeded.add("External Storage");
        }

        if (permissionsList.size() > 0) {
            final String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);
            if (permissionsNeeded.size() > 0) {
                // explain first, then ask
                String message = "This game needs some additional permissions to show you a high quality content. Therefore, it is very advisable to grant access to " + permissionsNeeded.get(0);
                // Labels after the first are joined with commas; with the single permission
                // checked here the loop does not run.
                for (int i = 1; i < permissionsNeeded.size(); i++) {
                    message = message + ", " + permissionsNeeded.get(i);
                }
                showMessageDialog(message + ".", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button requests the permissions; Cancel just closes the
                        // dialog.
                        requestPermissions(permissions, 124);
                    }
                });
            } else {
                requestPermissions(permissions, 124);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(List<String> permissionsList, String permission) {
        // The method returns false only for a permission that is ungranted and has no rationale to
        // show.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // The permission is added to the list whether or not a rationale should be shown; only
            // the return value depends on it.
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a two-button dialog whose OK runs the given listener and whose Cancel does nothing
     * beyond closing.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(IntroActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .create()
                .show();
    }

    /**
     * A missing key counts as accepted, because the default passed here is true.
     */
    private boolean isGdprAccepted(Context context) {
        return context.getSharedPreferences("appodeal", Context.MODE_PRIVATE).getBoolean("result_gdpr", true);
    }
}
