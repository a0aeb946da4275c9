// Stand-in for Google Play services on the phone (com.google.android.gms.common), which is not served.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
