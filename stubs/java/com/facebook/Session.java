// Stand-in for the Facebook SDK's Session: logs in the account set by the system property facebook.account ("id|Full Name|email").
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    /** System property naming the account a login gets: "id|Full Name|email" (email may be empty). */
    static final String ACCOUNT_PROPERTY = "facebook.account";

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private StatusCallback callback;
    /** id, full name, email of the logged-in account; null until opened. */
    String[] account;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private List<String> permissions = Collections.emptyList();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /** No login activity is started, so the request code is not used. */
        public OpenRequest setRequestCode(int requestCode) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        if (allowLoginUI) {
            session.openForRead(new OpenRequest(activity).setCallback(callback));
        }
        return session;
    }

    /** Logs in the configured account with the requested permissions; the callback runs on the main looper. */
    public void openForRead(final OpenRequest request) {
        if (state == SessionState.OPENING) {
            return; // a login is already under way
        }
        if (state != SessionState.CREATED) {
            throw new UnsupportedOperationException("Session: an attempt was made to open a session that was already opened or closed");
        }
        callback = request.callback;
        state = SessionState.OPENING;
        // The account comes from the system property and no login screen is shown, unlike the
        // Facebook SDK, which logs in through its app or a web dialog. The result arrives in a
        // task posted to the main looper.
        final String[] parts = System.getProperty(ACCOUNT_PROPERTY, "").split("\\|", 3);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state != SessionState.OPENING) {
                    return; // closed meanwhile
                }
                if (parts[0].trim().isEmpty()) {
                    changeState(SessionState.CLOSED_LOGIN_FAILED, new Exception(
                            "Facebook login failed: no account set (system property " + ACCOUNT_PROPERTY + ")"));
                    return;
                }
                account = new String[] {parts[0].trim(), parts.length > 1 ? parts[1].trim() : "",
                        parts.length > 2 ? parts[2].trim() : ""};
                permissions.addAll(request.permissions);
                changeState(SessionState.OPENED, null);
            }
        });
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final void closeAndClearTokenInformation() {
        // Goes straight to CLOSED without calling the status callback, unlike the SDK, which
        // reports the change to its callbacks.
        state = SessionState.CLOSED;
        account = null;
        permissions.clear();
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public final void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    /** Grants the permissions; the callback gets OPENED_TOKEN_UPDATED on the main looper. */
    private void requestNewPermissions(final NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions can only be requested for an opened session");
        }
        // Permissions are granted without asking anyone, unlike the SDK, which prompts the user,
        // who may refuse.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isOpened()) {
                    return; // closed meanwhile
                }
                for (String permission : request.permissions) {
                    if (!permissions.contains(permission)) {
                        permissions.add(permission);
                    }
                }
                changeState(SessionState.OPENED_TOKEN_UPDATED, null);
            }
        });
    }

    private void changeState(SessionState newState, Exception exception) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, exception);
        }
    }
}
