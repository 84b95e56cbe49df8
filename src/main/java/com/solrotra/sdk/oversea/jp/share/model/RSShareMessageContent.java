/*
 * Share payload with no fields beyond the RSShareContent base; its Builder adds only build(),
 * which passes itself to the protected constructor.
 */
package com.solrotra.sdk.oversea.jp.share.model;

public final class RSShareMessageContent extends RSShareContent<RSShareMessageContent, RSShareMessageContent.Builder> {

    protected RSShareMessageContent(Builder builder) {
        super(builder);
    }

    public static class Builder extends RSShareContent.Builder<RSShareMessageContent, Builder> {

        public Builder() {

        }

        @Override
        public RSShareMessageContent build() {
            return new RSShareMessageContent(this);
        }
    }
}
