// Stand-in for Firebase Crash reporting (not served): the message goes to the log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void log(String message) {
        Log.e("FirebaseCrash", message);
    }
}
