// Stand-in for the Pushy SDK's Pushy: a device registration id made once and kept in SharedPreferences "pushy".
package me.pushy.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import me.pushy.sdk.exceptions.PushyException;

public class Pushy {
    private static final String PREFS = "pushy";
    private static final String KEY = "registrationId";

    /** Returns this device's registration id, making and saving a random hex one on first call. */
    public static synchronized String register(Context context) throws PushyException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            id = hex.toString();
            if (!prefs.edit().putString(KEY, id).commit()) {
                throw new PushyException("could not save the registration id");
            }
        }
        return id;
    }
}
