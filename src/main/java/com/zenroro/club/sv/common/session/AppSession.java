/*
 * Keeps two SharedPreferences files: session holds the signed-in uid and token, and preferences
 * holds typed app settings behind the Preferences wrapper. One instance is built by init from
 * AppContext's onCreate, and getInstance builds it on demand otherwise. Writes use apply, so they
 * reach memory at once and disk in the background.
 */
package com.zenroro.club.sv.common.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zenroro.club.sv.app.AppContext;

/**
 * The signed-in session (uid and token) and the app's stored preferences, both kept in
 * SharedPreferences. The sign-in flow stores the session with {@link #save}.
 */
public class AppSession {
    private static AppSession instance;
    private final SharedPreferences session;
    private final Preferences preferences;

    private AppSession(Context context) {
        session = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        preferences = new Preferences(context.getSharedPreferences("preferences", Context.MODE_PRIVATE));
    }

    public static void init(Context context) {
        instance = new AppSession(context);
    }

    public static AppSession getInstance() {
        if (instance == null) {
            // This fallback needs AppContext to have stored its instance already.
            init(AppContext.getContext());
        }
        return instance;
    }

    public void save(int uid, String token) {
        session.edit().putInt("uid", uid).putString("token", token).apply();
    }

    public int getUid() {
        // Signed out, uid reads as 0 and token as an empty string.
        return session.getInt("uid", 0);
    }

    public String getToken() {
        return session.getString("token", "");
    }

    public void logout() {
        // Clears only the session file; stored preferences survive sign-out.
        session.edit().clear().apply();
    }

    /** The session as a form body, for pages that are POSTed. */
    public String getAuthData() {
        // For example uid 42 and token a b give uid=42&token=a%20b; the token is encoded so its
        // characters cannot break the form.
        return "uid=" + getUid() + "&token=" + Uri.encode(getToken());
    }

    public Preferences preferences() {
        return preferences;
    }

    /** Typed values by key: the default's type decides what is read. */
    public static class Preferences {
        private final SharedPreferences store;

        Preferences(SharedPreferences store) {
            this.store = store;
        }

        public Object get(String key, Object defaultValue) {
            if (defaultValue instanceof Integer) {
                return store.getInt(key, (Integer) defaultValue);
            }
            if (defaultValue instanceof Boolean) {
                return store.getBoolean(key, (Boolean) defaultValue);
            }
            // Any other default, null included, reads a string; a key must be read with the same
            // type it was written with, or SharedPreferences throws a ClassCastException.
            return store.getString(key, (String) defaultValue);
        }

        public void put(String key, Object value) {
            SharedPreferences.Editor editor = store.edit();
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                // Types other than Integer and Boolean are stored as text, so a Long 5 reads back
                // as the string 5.
                editor.putString(key, String.valueOf(value));
            }
            editor.apply();
        }
    }
}
