/*
 * Extends Observer with two more callbacks: onPreExecute receives the BaseRequest and
 * onPostExecute receives the BaseResponse.
 */
package com.dalsatro.lib.net;

import com.dalsatro.lib.request.BaseRequest;
import com.dalsatro.lib.response.BaseResponse;

public interface AsyncTaskObserver extends Observer {

    void onPreExecute(BaseRequest request);

    void onPostExecute(BaseResponse response);
}
