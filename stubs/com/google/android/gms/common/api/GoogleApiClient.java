package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play services' client, a sign-in service that no registry serves.
 * Connecting signs the player in at once and tells the connection callbacks; disconnecting signs
 * the player out.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final ConnectionCallbacks callbacks;
	private final Set<Api> apis;
	private boolean connected = false;

	private GoogleApiClient(ConnectionCallbacks callbacks, Set<Api> apis) {
		this.callbacks = callbacks;
		this.apis = apis;
	}

	public void connect() {
		if (connected)
			return;
		connected = true;
		// This stub calls back at once, inside connect, while Play services calls back later.
		callbacks.onConnected(null);
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean hasConnectedApi(Api api) {
		return connected && apis.contains(api);
	}

	public static final class Builder {
		private final ConnectionCallbacks callbacks;
		private final Set<Api> apis = new HashSet<Api>();

		/** A sign-in here never fails, so the failure listener is never called. */
		public Builder(Context context, ConnectionCallbacks callbacks,
				OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			// This stub builds even with no API added, while Play services throws
			// IllegalArgumentException.
			return new GoogleApiClient(callbacks, apis);
		}
	}
}
