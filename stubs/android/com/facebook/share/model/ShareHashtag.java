/*
 * Stand-in for com.facebook.share.model.ShareHashtag of the Facebook Android SDK.
 */
package com.facebook.share.model;

/**
 * Wraps one hashtag string set through its Builder.
 */
public final class ShareHashtag {

    private final String hashtag;

    private ShareHashtag(Builder builder) {
        hashtag = builder.hashtag;
    }

    public String getHashtag() {
        return hashtag;
    }

    public static class Builder {

        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(this);
        }
    }
}
