package com.sellalia.login;

/**
 * Login state change: 0 back from login without logging in, 3 log out both trade accounts,
 * 4 log out after the background timeout, 5 clear the login inputs (options), 6 log out the stock
 * account, 7 reset the stock login; position is the main tab to show.
 */
public class LoginEvent {
    private final int type;
    private final int position;

    public LoginEvent(int type) {
        this(type, 0);
    }

    public LoginEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
