// Stand-in for the Facebook SDK's Request: the Graph "me" request, answered from the session's account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** The answer holds id, name and, when the account has one, email, so the parameters are not used. */
    public final void setParameters(Bundle parameters) {
    }

    /** Answers on the main looper: the session account's user, or an error when there is none. */
    public final void executeAsync() {
        final String[] account = session == null ? null : session.account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.onCompleted(null, new Response(null,
                            new FacebookRequestError("no logged-in Facebook account")));
                    return;
                }
                try {
                    String name = account[1];
                    int space = name.indexOf(' ');
                    JSONObject user = new JSONObject().put("id", account[0]).put("name", name)
                            .put("first_name", space < 0 ? name : name.substring(0, space));
                    if (space >= 0) {
                        user.put("last_name", name.substring(space + 1));
                    }
                    if (!account[2].isEmpty()) {
                        user.put("email", account[2]);
                    }
                    GraphUser me = new GraphUser(user);
                    callback.onCompleted(me, new Response(me, null));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
