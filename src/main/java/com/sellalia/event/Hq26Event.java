package com.sellalia.event;

/**
 * The T-menu (underlyings and months) and its notices have been loaded.
 */
public class Hq26Event {
}
