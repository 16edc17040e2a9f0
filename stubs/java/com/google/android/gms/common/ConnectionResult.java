package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (play-services is not served here): the
 * result codes this app reads.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
