// Stand-in for the Facebook SDK's Sharer (facebook-share is not rebuilt).
package com.facebook.share;

public interface Sharer {
    /**
     * Carries no post id, unlike the SDK's Result.
     */
    final class Result {
    }
}
