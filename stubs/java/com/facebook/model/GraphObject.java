// Stand-in for the Facebook SDK's GraphObject: a Graph API object backed by its JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    /** The named field's value, or null when the object has none. */
    public Object getProperty(String name) {
        return json.opt(name);
    }
}
