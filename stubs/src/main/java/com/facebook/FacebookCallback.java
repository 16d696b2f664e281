package com.facebook;

/**
 * Stand-in for Facebook's FacebookCallback (see AccessToken).
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
