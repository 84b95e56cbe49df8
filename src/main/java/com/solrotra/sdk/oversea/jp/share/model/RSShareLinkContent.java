/*
 * Share payload that adds a link Uri to the RSShareContent base; the Builder stores the Uri until
 * build() passes itself to the protected constructor, which copies it.
 */
package com.solrotra.sdk.oversea.jp.share.model;

import android.net.Uri;

public class RSShareLinkContent extends RSShareContent<RSShareLinkContent, RSShareLinkContent.Builder> {

    private final Uri linkUri;

    protected RSShareLinkContent(Builder builder) {
        super(builder);
        // Null when setLinkUri was never called before build().
        linkUri = builder.linkUri;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public static class Builder extends RSShareContent.Builder<RSShareLinkContent, Builder> {

        private Uri linkUri;

        public Builder() {

        }

        public Builder setLinkUri(Uri linkUri) {
            this.linkUri = linkUri;
            return this;
        }

        @Override
        public RSShareLinkContent build() {
            return new RSShareLinkContent(this);
        }
    }
}
