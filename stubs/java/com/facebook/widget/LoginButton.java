// Stand-in for the Facebook SDK's LoginButton: a button that opens the active session for its activity.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = Collections.emptyList();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSession();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    /** Opens the active session (a new one if it is missing or closed) with the activity helper's callback. */
    private void openSession() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity activity = (Activity) context;
        Session session = Session.getActiveSession();
        if (session == null || session.isClosed()) {
            session = new Session(activity);
            Session.setActiveSession(session);
        }
        if (!session.isOpened()) {
            session.openForRead(new Session.OpenRequest(activity).setPermissions(readPermissions)
                    .setCallback(UiLifecycleHelper.getCallback(activity)));
        }
    }
}
