package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services for games, a sign-in service that no registry serves. Its
 * screens are plain intents, which need a client connected with the games API.
 */
public final class Games {
	public static final Api API = new Api();

	public static final class Leaderboards {
		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return screen(client, "com.google.android.gms.games.SHOW_LEADERBOARDS");
		}
	}

	public static final class Achievements {
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return screen(client, "com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}

	private static Intent screen(GoogleApiClient client, String action) {
		if (!client.hasConnectedApi(API))
			throw new IllegalStateException("The client is not connected with the games API");
		return new Intent(action);
	}
}
