/*
 * Singleton that builds and starts one HTTP task per API call. Each method pairs a request object
 * with a RestfulApiBaseResponse that names the result class to parse into. It wraps both, together
 * with the context and observer, in an HttpTask, then starts the task. The value returned by
 * execute is kept in the inherited mHttpTasks list.
 */
package com.dalsatro.legendcommon.network;

import android.content.Context;

import com.dalsatro.legendcommon.entity.CommonResult;
import com.dalsatro.legendcommon.entity.LocationResult;
import com.dalsatro.legendcommon.entity.TestDataBean;
import com.dalsatro.legendcommon.entity.ValidateResult;
import com.dalsatro.legendcommon.network.request.CheckValidRequest;
import com.dalsatro.legendcommon.network.request.GetLocationinfoRequest;
import com.dalsatro.legendcommon.network.request.UploadGpsinfoRequest;
import com.dalsatro.legendcommon.network.request.UploadTestDataRequest;
import com.dalsatro.legendcommon.network.response.RestfulApiBaseResponse;
import com.dalsatro.lib.net.HttpManager;
import com.dalsatro.lib.net.Observer;
import com.dalsatro.lib.response.BaseResponse;

public class NetworkManager extends HttpManager {

    private static NetworkManager mManager;

    public synchronized static NetworkManager getInstance() {
        if (mManager == null) {
            mManager = new NetworkManager();
        }
        return mManager;
    }

    /**
     * Replaces the static base in RequestUrl, which affects every later single-argument getUrl
     * call.
     */
    public void initRequestAddress(String serverAddress) {
        RequestUrl.initUrl(serverAddress);
    }

    public void checkMacValidation(Context context, Object requestTag, String mac, Observer observer) {
        CheckValidRequest request = new CheckValidRequest(requestTag, mac);
        BaseResponse baseResponse = new RestfulApiBaseResponse(ValidateResult.class);
        HttpTask httpTask = new HttpTask(context, request, baseResponse, observer);
        mHttpTasks.add(httpTask.execute());
    }

    public void uploadTestData(Context context, Object requestTag, String mac, TestDataBean data, Observer observer) {
        UploadTestDataRequest request = new UploadTestDataRequest(requestTag, mac, data);
        // Built without a result class, unlike the other calls.
        BaseResponse baseResponse = new RestfulApiBaseResponse();
        HttpTask httpTask = new HttpTask(context, request, baseResponse, observer);
        mHttpTasks.add(httpTask.execute());
    }

    public void uploadGpsInfo(Context context, Object requestTag, String mac, String deviceType, double longitude, double latitude, String address, Observer observer) {
        UploadGpsinfoRequest request = new UploadGpsinfoRequest(requestTag, mac, deviceType, longitude, latitude, address);
        BaseResponse baseResponse = new RestfulApiBaseResponse(CommonResult.class);
        HttpTask httpTask = new HttpTask(context, request, baseResponse, observer);
        mHttpTasks.add(httpTask.execute());
    }

    public void getLocationInfo(Context context, Object requestTag, String latlng, Observer observer) {
        GetLocationinfoRequest request = new GetLocationinfoRequest(requestTag, latlng);
        BaseResponse baseResponse = new RestfulApiBaseResponse(LocationResult.class);
        HttpTask httpTask = new HttpTask(context, request, baseResponse, observer);
        mHttpTasks.add(httpTask.execute());
    }
}
