/*
 * Stand-in for com.facebook.share.model.SharePhoto of the Facebook Android SDK: one photo, by URI.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * One photo, identified only by its image URI.
 */
public final class SharePhoto {

    private final Uri imageUrl;

    private SharePhoto(Builder builder) {
        imageUrl = builder.imageUrl;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static class Builder {

        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
