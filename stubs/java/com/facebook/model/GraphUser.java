// Stand-in for the Facebook SDK's GraphUser: the logged-in user's fields read from its JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getName() {
        return (String) getProperty("name");
    }

    public String getFirstName() {
        return (String) getProperty("first_name");
    }

    public String getMiddleName() {
        return (String) getProperty("middle_name");
    }

    public String getLastName() {
        return (String) getProperty("last_name");
    }
}
