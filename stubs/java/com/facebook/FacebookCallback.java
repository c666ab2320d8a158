// Stand-in for the Facebook SDK's result callback (the service can't be reached here).
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
