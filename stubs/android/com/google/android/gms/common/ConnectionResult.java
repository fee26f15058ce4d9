// Stand-in for Google Play services' ConnectionResult (a program on the phone that does not run
// under Robolectric): only the members that the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
