/*
 * Checks how ServerData splits an address text: host before the colon, port after it, name after
 * the bar.
 */
package com.sellalia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The "host:port|name" address form that every connection is dialled from. */
public class ServerDataTest {

    @Test
    public void splitsHostPortAndName() {
        ServerData data = new ServerData(2, "127.0.0.1:17002|本机");
        assertEquals("127.0.0.1", data.getServerAddr());
        assertEquals("17002", data.getServerPort());
        assertEquals("本机", data.getServerName());
    }

    @Test
    public void noColonGivesNoHost() {
        // Without a colon the host is empty.
        assertEquals("", new ServerData(2, "localhost|x").getServerAddr());
    }
}
