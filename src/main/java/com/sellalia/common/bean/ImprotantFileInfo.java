package com.sellalia.common.bean;

/**
 * An important-notice file named in a reply: file name and type.
 */
public class ImprotantFileInfo {
    public String fileName;
    public int fileType;
}
