/*
 * Callback contract for receiving Play Core app-install state changes.
 */
package com.example.kkspc.taxidriverapp;

import com.google.android.play.core.install.InstallState;

interface UpdateApp {

    void onStateUpdate(final InstallState state);
}
