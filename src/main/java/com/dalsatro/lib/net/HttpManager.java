/*
 * Manages background HTTP tasks. Each HttpTask sends its BaseRequest through a new
 * HttpConnectWrapper, parses the server text into a BaseResponse and normalizes the response code
 * before the result is delivered. mHttpTasks holds tasks. cancel(observer) stops and removes every
 * task whose observer is that exact object, and deleteObserver does the same after unregistering.
 * A finished task removes itself in onPostExecute. Cancellation is a flag checked at several
 * points, so a task canceled mid-flight skips delivery.
 */
package com.dalsatro.lib.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalsatro.lib.bean.ErrorMsg;
import com.dalsatro.lib.request.BaseRequest;
import com.dalsatro.lib.request.ILibRequest;
import com.dalsatro.lib.response.BaseResponse;
import com.dalsatro.lib.response.IResponse;
import com.dalsatro.lib.utils.FileUtils;
import com.dalsatro.lib.utils.LogUtils;
import com.dalsatro.lib.utils.ToolUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

public class HttpManager extends BaseManager {

    protected LinkedList<HttpTask> mHttpTasks;

    public HttpManager() {
        mHttpTasks = new LinkedList<HttpManager.HttpTask>();
    }

    @Override
    public void cancel(Observer observer) {
        // Matches are collected first and removed afterwards, because removing during the for-each
        // would throw ConcurrentModificationException. Observers are matched by identity (==), not
        // equals.
        ArrayList<HttpTask> removeTasks = new ArrayList<HttpManager.HttpTask>();
        for (HttpTask task : mHttpTasks) {
            if (task.mObserver == observer) {
                task.cancel();
                removeTasks.add(task);
            }
        }
        mHttpTasks.removeAll(removeTasks);
    }

    @Override
    public synchronized void deleteObserver(Observer o) {
        // Unregisters first, then cancels that observer's tasks, so their results are not
        // delivered to it.
        super.deleteObserver(o);
        cancel(o);
    }

    public int getTasksSize() {
        return mHttpTasks.size();
    }

    protected class HttpTask extends BaseTask {

        protected HttpConnectWrapper wrapper;
        /**
         * Set only by cancel(); doInBackground reads it before sending and onPostExecute reads it
         * before delivery.
         */
        protected boolean isCanceled;

        public HttpTask(Context context, BaseRequest request, BaseResponse response, Observer observer) {
            super(context, request, response, observer);
        }

        public HttpTask(Context context, int ps_id, BaseRequest request, BaseResponse response, Observer observer) {
            super(context, ps_id, request, response, observer);
        }

        public boolean isCanceled() {
            return isCanceled;
        }

        @SuppressWarnings("unchecked")
        public HttpTask execute() {
            super.execute();
            return this;
        }

        @Override
        protected void cancel() {
            super.cancel();
            // The flag is set before disconnecting the wrapper to abort the live connection; the
            // inherited cancel(true) is called last.
            isCanceled = true;
            if (wrapper != null) {
                wrapper.disconnect();
            }
            cancel(true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Cache requests never use the network; they fall to the branch that marks the
            // existing response as a success.
            if (mRequest.isRequestFromCache) {
                mRequest.isRequestNetwork = false;
            }
            if (!isCanceled) {
                if (mRequest.isRequestNetwork) {
                    if (ToolUtils.isNetworkAvailable(mContext)) {
                        wrapper = new HttpConnectWrapper(mContext);
                        // Sets the shared static URL for this request just before sending it.
                        HttpConnectWrapper.initURL(mRequest.fetchUrl());
                        InputStream is = null;
                        int try_count = 0;
                        try {
                            Hashtable<String, String> heads = null;
                            String jsonData;
                            // The loop body runs exactly once and leaves an empty header table, so
                            // the wrapper adds no extra request headers.
                            while (try_count == 0) {
                                heads = new Hashtable<String, String>();
                                try_count++;
                            }
                            Object[] resObj;
                            if (!isCanceled) {
                                // 1: POST, 2: PUT
                                if (mRequest.requestMethod() == ILibRequest.REQUEST_POST || mRequest.requestMethod() == ILibRequest.REQUEST_PUT) {
                                    Log.e("NetManager data: ", mRequest.fetchPostWithoutJSON());
                                    // The body is encoded with String.getBytes(), which uses the
                                    // platform default charset.
                                    resObj = wrapper.httpPost(mRequest.fetchPostWithoutJSON().getBytes(), heads,
                                            mRequest.requestMethod());
                                } else {
                                    // Restful requests pass "", which leaves the URL as fetchUrl
                                    // returned it; other requests append the post string as the
                                    // query.
                                    jsonData = mRequest.isRestful() ? "" : mRequest.fetchPostWithoutJSON();
                                    resObj = wrapper.httpGet(jsonData, mRequest.requestMethod(), heads);
                                }
                                int resCode = IResponse.RESPONSE_FAIL;
                                String serverData = "";
                                if (resObj != null) {
                                    is = (InputStream) resObj[1];
                                    resCode = (Integer) resObj[0];
                                    // The body is read even for failing statuses, so an error body
                                    // still reaches parse; it is null if reading failed.
                                    serverData = getStreamString(wrapper, is);
                                    // Any status not starting with "2" becomes RESPONSE_FAIL: 404
                                    // becomes a failure, while 201 is kept and mapped to
                                    // RESPONSE_SUCC later.
                                    if (!String.valueOf(resCode).startsWith("2")) {
                                        resCode = IResponse.RESPONSE_FAIL;
                                    }
                                }
                                LogUtils.e("http server: url:" + mRequest.fetchUrl() + " data: " + serverData);
                                // parse returns a new response object; the code and flag are
                                // copied onto it before it replaces mResponse.
                                BaseResponse res = (BaseResponse) mResponse.parse(serverData);
                                res.responseCode = resCode;
                                res.flag = mResponse.flag;
                                mResponse = res;
                            }

                        } catch (Exception ex) {
                            // Any failure, whether connect, timeout, read or parse, is recorded on
                            // the current mResponse; transferReponseCode later turns a non-empty
                            // message into an ErrorMsg.
                            LogUtils.w("doInBackground", ex);
                            mResponse.responseCode = IResponse.RESPONSE_FAIL;
                            mResponse.errorMessage = ex.getMessage();
                        } finally {
                            // Closes the response stream on every path, including after an
                            // exception.
                            FileUtils.closeStream(is);
                        }

                    } else {
                        mResponse.responseCode = IResponse.RESPONSE_NO_NETWORK;
                    }
                } else {
                    if (!isCanceled) {
                        mResponse.responseCode = IResponse.RESPONSE_SUCC;
                        LogUtils.v("http Response:" + mResponse.toString());
                    }
                }
            } else {
                LogUtils.v("http Task canceled");
            }
            // Runs on every path, including cancellation and no network, so the delivered code is
            // always normalized.
            transferReponseCode(mResponse);

            // Copies the request's tag so the receiver can match the response to its request.
            mResponse.setTag(mRequest.getTag());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCanceled) {
                super.onPostExecute(result);
            } else {
                LogUtils.v("http Task canceled");
            }
            // Runs whether or not the result was delivered, so a canceled task also leaves the
            // list.
            mHttpTasks.remove(this);
        }

        @Override
        public boolean equals(Object o) {
            HttpTask task = (HttpTask) o;
            // Equal only when context, request and response are the same objects and both mInit
            // values are non-null and equal. A task with null mInit equals nothing, not even
            // itself. A non-HttpTask argument throws ClassCastException.
            return task != null && mContext == task.mContext && mRequest == task.mRequest
                    && mResponse == task.mResponse && mInit != null && task.mInit != null
                    && mInit.equals(task.mInit);
        }

    }

    /**
     * Reads the whole body into one string, unzipping it when Content-Encoding ends in "gzip" in
     * any case. Lines are joined without separators, so "a\nb" comes back as "ab". Returns null
     * for a null stream or a read error.
     */
    private static String getStreamString(HttpConnectWrapper wrapper, InputStream is) {
        if (is != null) {
            BufferedReader br = null;
            GZIPInputStream gzinps = null;
            try {
                String encoding = wrapper.getContentEncoding();
                if (!TextUtils.isEmpty(encoding) && encoding.toLowerCase().endsWith("gzip")) {
                    gzinps = new GZIPInputStream(is);
                    br = new BufferedReader(new InputStreamReader(gzinps));
                } else {
                    br = new BufferedReader(new InputStreamReader(is));
                }
                StringBuffer buf = new StringBuffer();
                String s = "";
                while ((s = br.readLine()) != null) {
                    buf.append(s);
                }
                return buf.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (gzinps != null) {
                        gzinps.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;

    }

    private void transferReponseCode(BaseResponse response) {
        // 2xx 统一为 200，其余统一为 1
        if (String.valueOf(response.responseCode).startsWith("2")) {
            response.responseCode = IResponse.RESPONSE_SUCC;
        } else {
            // Existing ErrorMsg objects are kept. NO_NETWORK gets "No network"; a failure with a
            // non-empty errorMessage gets "request fail". A bare failing status gets no ErrorMsg.
            if (response.errorMsg == null && IResponse.RESPONSE_NO_NETWORK == response.responseCode) {
                response.errorMsg = new ErrorMsg();
                response.errorMsg.setMsg("No network");
                response.errorMsg.setCode("No network");
            } else if (response.errorMsg == null && response.errorMessage != null && !"".equals(response.errorMessage)) {
                response.errorMsg = new ErrorMsg();
                response.errorMsg.setMsg("request fail");
                response.errorMsg.setCode("request fail");
            }
            response.responseCode = IResponse.RESPONSE_FAIL;
        }
    }
}
