package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the video list request.
 */
public class VideoItem {
    public List<DataBean> data = new ArrayList<>();

    /**
     * One video: id, title, cover picture, read count and whether it is paid.
     */
    public static class DataBean {
        public String id;
        public String title;
        public String cover;
        public String readcnt;
        public int ispaid;
    }
}
