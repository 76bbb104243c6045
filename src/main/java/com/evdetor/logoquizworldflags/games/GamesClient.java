/*
 * Wraps one GoogleApiClient whose callbacks are this object, so every connect ends in onConnected
 * or onConnectionFailed and from there in signInEnded, which tells the listener. Connects started
 * by onStart run with userInitiated false, so a failure ends at once. beginUserInitiatedSignIn
 * sets it, which lets onConnectionFailed open the resolution screen; the answer comes back through
 * onActivityResult and either reconnects or fails.
 */
package com.evdetor.logoquizworldflags.games;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Keeps the Play Games sign-in of one activity: a silent sign-in when the activity starts, a
 * sign-in that the player asks for, which may need the player's answer on another screen, and
 * sign-out. The listener is told how each sign-in ends.
 */
public class GamesClient implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/** Bit of clientsRequested that asks for the games client. */
	public static final int CLIENT_GAMES = 1;

	/** Request code of the screen where the player answers a sign-in. */
	private static final int RC_RESOLVE = 9001;

	private static final String TAG = "GamesClient";

	public interface GamesListener {
		void onSignInSucceeded();

		void onSignInFailed();
	}

	/**
	 * Replaced on each onStart; the resolution screen is started from it.
	 */
	private Activity activity;
	private final GoogleApiClient apiClient;
	private GamesListener listener;
	private boolean debugLog = false;
	/** Only a sign-in that the player asked for may show the player a screen. */
	private boolean userInitiated = false;
	/** True while the player's answer to a sign-in is awaited in onActivityResult. */
	private boolean resolving = false;

	public GamesClient(Activity activity, int clientsRequested) {
		this.activity = activity;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
		if ((clientsRequested & CLIENT_GAMES) != 0)
			builder.addApi(Games.API);
		apiClient = builder.build();
	}

	public void enableDebugLog(boolean enabled) {
		debugLog = enabled;
	}

	public void setGamesListener(GamesListener listener) {
		this.listener = listener;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public boolean isSignedIn() {
		return apiClient.isConnected();
	}

	/** Starts a silent sign-in. */
	public void onStart(Activity activity) {
		this.activity = activity;
		log("onStart: connecting");
		apiClient.connect();
	}

	public void onStop() {
		log("onStop: disconnecting");
		apiClient.disconnect();
	}

	/**
	 * When already connected, success is reported at once without connecting again.
	 */
	public void beginUserInitiatedSignIn() {
		if (apiClient.isConnected()) {
			signInEnded(true);
			return;
		}
		userInitiated = true;
		apiClient.connect();
	}

	/** Finishes a sign-in that waited for the player's answer. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or arriving with no resolution pending, are ignored.
		if (requestCode != RC_RESOLVE || !resolving)
			return;
		resolving = false;
		// RESULT_OK connects again with userInitiated still true, so another failure with a
		// resolution can open the screen once more.
		if (resultCode == Activity.RESULT_OK)
			apiClient.connect();
		else
			signInEnded(false);
	}

	/**
	 * The listener is not told of a sign-out.
	 */
	public void signOut() {
		log("signOut");
		apiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		signInEnded(true);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (userInitiated && !resolving && result.hasResolution()) {
			try {
				// Set before the screen starts, so onActivityResult accepts its result and a
				// second failure meanwhile does not start another screen.
				resolving = true;
				result.startResolutionForResult(activity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				resolving = false;
			}
		}
		signInEnded(false);
	}

	private void signInEnded(boolean succeeded) {
		// Cleared so that later connects, such as the one in onStart, fail silently.
		userInitiated = false;
		log(succeeded ? "sign-in succeeded" : "sign-in failed");
		if (listener == null)
			return;
		if (succeeded)
			listener.onSignInSucceeded();
		else
			listener.onSignInFailed();
	}

	private void log(String message) {
		if (debugLog)
			Log.d(TAG, message);
	}
}
