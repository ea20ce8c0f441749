/*
 * Holds one queued trade request: its main and sub type, its page id and a body in either the MDBF
 * or the MDBFNew format. Which format it carries depends on the constructor used.
 */
package com.sellalia.common.bean;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;

/**
 * A trade request held in the send queue: its codes, body and page id.
 */
public class RequestCacheBean {
    private final int mainType;
    private final int subType;
    private final boolean newRequest;
    private MDBF mdbf;
    private MDBFNew mdbfNew;
    private final int pageId;

    /**
     * Stores the MDBF body; newRequest is false and getMDBFNew returns null.
     */
    public RequestCacheBean(int mainType, int subType, MDBF mdbf, int pageId) {
        this.mainType = mainType;
        this.subType = subType;
        this.newRequest = false;
        this.mdbf = mdbf;
        this.pageId = pageId;
    }

    /**
     * Stores the MDBFNew body and leaves getMDBF null; newRequest is whatever flag the caller
     * passes.
     */
    public RequestCacheBean(int mainType, int subType, boolean newRequest, MDBFNew mdbfNew, int pageId) {
        this.mainType = mainType;
        this.subType = subType;
        this.newRequest = newRequest;
        this.mdbfNew = mdbfNew;
        this.pageId = pageId;
    }

    public int getMainType() {
        return mainType;
    }

    public int getSubType() {
        return subType;
    }

    public boolean isNewRequest() {
        return newRequest;
    }

    public MDBF getMDBF() {
        return mdbf;
    }

    public MDBFNew getMDBFNew() {
        return mdbfNew;
    }

    public int getPageId() {
        return pageId;
    }
}
