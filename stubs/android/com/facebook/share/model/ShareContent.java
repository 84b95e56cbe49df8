/*
 * Stand-in for com.facebook.share.model.ShareContent of the Facebook Android SDK: base of the link,
 * photo and video contents, with the optional hashtag.
 */
package com.facebook.share.model;

public abstract class ShareContent {

    private final ShareHashtag shareHashtag;

    protected ShareContent(Builder<?, ?> builder) {
        shareHashtag = builder.shareHashtag;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    public abstract static class Builder<P extends ShareContent, E extends Builder<P, E>> {

        private ShareHashtag shareHashtag;

        @SuppressWarnings("unchecked")
        public E setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return (E) this;
        }

        public abstract P build();
    }
}
