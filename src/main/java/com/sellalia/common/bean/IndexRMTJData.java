package com.sellalia.common.bean;

/**
 * Recommended items of the home page; Data is one banner (image resource and link).
 */
public class IndexRMTJData {

    public static class Data {
        private int imageId;
        private String imageUrl;

        public int getImageId() {
            return imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
