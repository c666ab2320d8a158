// Stand-in for the Facebook SDK's sharer (the service can't be reached here): the share result type.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
