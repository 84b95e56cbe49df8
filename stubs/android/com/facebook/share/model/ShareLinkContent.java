/*
 * Stand-in for com.facebook.share.model.ShareLinkContent of the Facebook Android SDK.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Link content that holds the URL set on its Builder beside the inherited hashtag.
 */
public final class ShareLinkContent extends ShareContent {

    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        super(builder);
        contentUrl = builder.contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static class Builder extends ShareContent.Builder<ShareLinkContent, Builder> {

        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        @Override
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
