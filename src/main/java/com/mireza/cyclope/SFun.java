/*
 * Reads from the app's default shared preferences whether the Wazz ad should show, and treats a
 * missing setting as true.
 */
package com.mireza.cyclope;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SFun {

    private SharedPreferences sPref;

    public SFun(Context context) {
        sPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean checkWazzAdShow() {
        return sPref.getBoolean("wazzAdShow", true);
    }
}
