package com.sellalia.org.apache.cordova;

import org.json.JSONObject;

/**
 * One answer to a page's exec call: a status and a message held as a script literal. With
 * keepCallback the page's callback stays registered for later answers.
 */
public class PluginResult {

    public enum Status {
        OK,
        ERROR
    }

    private final Status status;
    private final String message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this.status = status;
        this.message = "null";
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * The message as a script literal: a quoted string, an object, or null.
     */
    public String getMessage() {
        return message;
    }
}
