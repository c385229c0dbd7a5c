/*
 * Stands in for OkGo (com.lzy.okgo), which is not served. Written from its callers
 * (FeedbackActivity): only the members they call, handing on to okhttp3.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST sent as one multipart form: the params as text parts, then the files.
 */
public class PostRequest<T> {

    private final String url;
    private Object tag;
    private HttpParams params = new HttpParams();
    private final Map<String, List<File>> fileParams = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> params(HttpParams params) {
        this.params = params;
        return this;
    }

    public PostRequest<T> addFileParams(String key, List<File> files) {
        if (!fileParams.containsKey(key)) {
            fileParams.put(key, new ArrayList<File>());
        }
        fileParams.get(key).addAll(files);
        return this;
    }

    /**
     * Sends the request in the background. The callback runs on the main thread: onSuccess for an
     * HTTP 2xx answer, onError otherwise. A request cancelled by tag gets no callback.
     */
    public void execute(final StringCallback callback) {
        // Unlike OkGo, which sends a plain urlencoded form when no files are added and multipart
        // is not asked for, this stub always builds a multipart/form-data body, even for text
        // params alone.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, List<File>> param : fileParams.entrySet()) {
            for (File file : param.getValue()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                body.addFormDataPart(param.getKey(), file.getName(), RequestBody.create(mediaType, file));
            }
        }
        Request request = new Request.Builder().url(url).tag(tag).post(body.build()).build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                final Response<String> response = new Response<>(null, e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) {
                            callback.onError(response);
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, okhttp3.Response rawResponse) throws IOException {
                final boolean successful = rawResponse.isSuccessful();
                final Response<String> response = new Response<>(rawResponse.body().string(), rawResponse.message());
                rawResponse.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.isCanceled()) {
                            return;
                        }
                        // Every non-2xx status goes to onError here, whereas OkGo itself sends
                        // only 404 and 5xx answers to onError and passes other statuses on to
                        // onSuccess.
                        if (successful) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                });
            }
        });
    }
}
