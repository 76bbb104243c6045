package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services, a sign-in service that no registry serves: one API that a
 * GoogleApiClient can be built with.
 */
public final class Api {
}
