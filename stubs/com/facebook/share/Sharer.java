// Stand-in for the Facebook SDK's com.facebook.share.Sharer, not the real one: it only carries
// the Result of a share, the id of the post it made.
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
