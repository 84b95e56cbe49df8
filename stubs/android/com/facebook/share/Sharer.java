/*
 * Stand-in for com.facebook.share.Sharer of the Facebook Android SDK: Result is what a successful
 * share hands to its callback (the post id, when the result gives one).
 */
package com.facebook.share;

public interface Sharer {

    final class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
