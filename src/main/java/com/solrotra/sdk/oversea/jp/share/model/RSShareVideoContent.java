/*
 * Share payload carrying a video Uri plus a title and description on top of the RSShareContent
 * base. Each Builder setter stores one value and returns the builder for chaining; build() passes
 * the builder to the protected constructor, which copies all three values into final fields.
 */
package com.solrotra.sdk.oversea.jp.share.model;

import android.net.Uri;

public class RSShareVideoContent extends RSShareContent<RSShareVideoContent, RSShareVideoContent.Builder> {
    private final String contentDescription;
    private final String contentTitle;
    private final Uri videoUri;

    protected RSShareVideoContent(RSShareVideoContent.Builder builder) {
        super(builder);
        // Values are copied as they stand in the builder, so any that was never set stays null;
        // nothing here requires a video Uri.
        this.contentTitle = builder.contentTitle;
        this.contentDescription = builder.contentDescription;
        this.videoUri = builder.videoUri;
    }

    public String getContentDescription() {
        return this.contentDescription;
    }

    public String getContentTitle() {
        return this.contentTitle;
    }

    public Uri getVideoUri() {
        return this.videoUri;
    }

    public static class Builder extends RSShareContent.Builder<RSShareVideoContent, RSShareVideoContent.Builder> {
        private String contentDescription;
        private String contentTitle;
        private Uri videoUri;

        public Builder() {
        }

        public RSShareVideoContent.Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public RSShareVideoContent.Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public RSShareVideoContent.Builder setVideoUri(Uri videoUri) {
            this.videoUri = videoUri;
            return this;
        }

        @Override
        public RSShareVideoContent build() {
            // Each call creates a new object from the builder's current values, so one builder can
            // produce several payloads.
            return new RSShareVideoContent(this);
        }
    }
}
