/*
 * Declares the callback that receives a parsed error body, plus an endpoint helper that returns
 * its argument unchanged.
 */
package com.evvizo.tiku.request;

import com.evvizo.tiku.model.ErrorResult;

public class RequestHelper {

    public interface ErrorResultCallback {
        void onError(ErrorResult errorResult);
    }


    public static String identity(String endpoint) {
        return endpoint;
    }
}
