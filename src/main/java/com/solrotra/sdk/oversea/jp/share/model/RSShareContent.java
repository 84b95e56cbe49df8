package com.solrotra.sdk.oversea.jp.share.model;

/**
 * Base of the share contents: the text and the tag every share type carries, copied from the
 * builder when the content is built.
 */
public abstract class RSShareContent<C, B> {

    private final String text;
    private final String tag;

    protected RSShareContent(Builder<C, B> builder) {
        text = builder.text;
        tag = builder.tag;
    }

    public String getText() {
        return text;
    }

    public String getTag() {
        return tag;
    }

    public abstract static class Builder<C, B> {

        private String text;
        private String tag;

        @SuppressWarnings("unchecked")
        public B setText(String text) {
            this.text = text;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setTag(String tag) {
            this.tag = tag;
            return (B) this;
        }

        public abstract C build();
    }
}
