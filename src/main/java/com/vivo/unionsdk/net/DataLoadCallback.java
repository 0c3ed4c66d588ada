/*
 * Receives a request's outcome: a parsed answer or a RequestError.
 */
package com.vivo.unionsdk.net;

public interface DataLoadCallback {
    void onDataLoadFailed(RequestError requestError);

    void onDataLoadSucceeded(BaseResponse response);
}
