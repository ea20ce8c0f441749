package com.sellalia.common.base;

/**
 * The font scale setting changed; open screens re-apply it.
 */
public class ResetFontSizeEvent {
}
