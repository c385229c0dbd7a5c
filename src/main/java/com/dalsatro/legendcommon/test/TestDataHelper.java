/*
 * Uploads a device's test data: the constructor stores the result observer, and uploadTestData
 * passes the context, the tag after handleRequestTag, the device id and the bean to
 * networkManager, with this helper as the callback.
 */
package com.dalsatro.legendcommon.test;

import android.content.Context;

import com.dalsatro.legendcommon.entity.TestDataBean;
import com.dalsatro.legendcommon.network.BaseService;
import com.dalsatro.legendcommon.network.result.RequestResultObserver;

public class TestDataHelper extends BaseService {

    public TestDataHelper(RequestResultObserver onRequestResult) {
        this.onRequestResult = onRequestResult;
    }

    public void uploadTestData(Context context, String deviceid, TestDataBean data, Object tag) {
        networkManager.uploadTestData(context, handleRequestTag(tag), deviceid, data, this);
    }
}
