package com.sellalia.event;

import org.json.JSONArray;

/**
 * A page switch asked for by the web page through the Cordova plugin: the action code and the
 * action's arguments, when it has any.
 */
public class CordovaSwitchEvent {
    public final int type;
    public final JSONArray args;

    public CordovaSwitchEvent(int type) {
        this(type, null);
    }

    public CordovaSwitchEvent(int type, JSONArray args) {
        this.type = type;
        this.args = args;
    }
}
