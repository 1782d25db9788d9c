// Stand-in for Firebase Instance ID (not served here): one token per install, kept in the app's preferences.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId s_fiiInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return s_fiiInstance;
    }

    /**
     * This never returns null, where Firebase returns null until a token exists.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = application().getSharedPreferences("FirebaseInstanceId", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    // Firebase finds the app itself; so does this stand-in
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
