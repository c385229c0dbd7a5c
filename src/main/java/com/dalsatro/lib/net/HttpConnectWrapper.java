/*
 * Runs one HTTP exchange over HttpURLConnection and returns the status code together with the open
 * response stream. A request enters through httpPost, httpGet or httpMultiPost. Each builds a
 * connection with getConnection or getMultiConnection, which also write the body, and then calls
 * getHttpContent, which returns {status, stream}. The target URL is a static field set by initURL
 * and shared by every instance. The connection and stream are kept as instance state, so
 * getResponseCode, getContentType, getContentEncoding and getContentLength can be read after the
 * call. On failure the connection is disconnected and cleared before the exception is rethrown.
 */
package com.dalsatro.lib.net;

import android.content.Context;

import com.dalsatro.lib.request.ILibRequest;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpConnectWrapper {

    private static final String TAG = "HttpConnectWrapper";
    /**
     * Static, so one initURL call sets the target for every instance; httpGet also rewrites this
     * field when it adds a query.
     */
    private static String URL;
    /**
     * Timeouts in milliseconds: plain requests allow 10 s to connect and 20 s per read; multipart
     * uploads allow 60 s to connect and 15 s per read.
     */
    private static final int HTTP_CONNECT_TIMEOUT = 10000;
    private static final int HTTP_READ_TIMEOUT = 20000;
    private static final int HTTP_MULTICONNECT_TIMEOUT = 60000;
    private static final int HTTP_MULTIREAD_TIMEOUT = 15000;
    /**
     * Part separator used in the multipart Content-Type header and, prefixed with "--", between
     * parts in the body.
     */
    private static final String BOUNDARY = "*****" + "134123" + "*****";
    private Context mContext;
    private HttpURLConnection httpConn = null;
    /**
     * Holds the stream last returned by getHttpContent; the caller must close it, as HttpManager
     * does through FileUtils.closeStream.
     */
    private InputStream is = null;

    public HttpConnectWrapper(Context context) {
        mContext = context;
    }

    public static final void initURL(String url) {
        URL = url;
    }

    /**
     * Sends postdata as POST or PUT, chosen by methodType, and returns {Integer status,
     * InputStream body} from getHttpContent.
     */
    public Object[] httpPost(byte[] postdata,
                             Hashtable<String, String> requestProperty, int methodType)
            throws Exception {
        try {
            httpConn = getConnection(requestProperty, methodType, postdata);
            return getHttpContent(httpConn);
        } catch (Exception e) {
            // 失败时断开连接后再抛出
            try {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (Exception e1) {
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
                httpConn = null;
            }
            // The original exception is rethrown. Because httpConn is now null, later getters
            // return null, or -1 from getResponseCode.
            throw e;
        }
    }

    /**
     * Multipart POST that writes the given files as parts; it returns the same {status, stream}
     * pair as httpPost.
     */
    public Object[] httpMultiPost(byte[] postdata,
                                  Hashtable<String, String> requestProperty, File[] files,
                                  String[] fileNames) throws Exception {
        try {
            httpConn = getMultiConnection(requestProperty, postdata, files,
                    fileNames);
            return getHttpContent(httpConn);
        } catch (Exception e) {
            try {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (Exception e1) {
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
                httpConn = null;
            }
            throw e;
        }
    }

    /**
     * Does nothing before a connection exists; HttpTask.cancel calls it to abort a request in
     * flight.
     */
    public void disconnect() {
        if (httpConn != null) {
            httpConn.disconnect();
        }
    }

    public String getContentType() {
        String result = httpConn != null ? httpConn.getContentType() : null;
        return result;
    }

    public int getResponseCode() {
        // Returns -1 both when there is no connection and when reading the code throws
        // IOException.
        int responseCode = -1;
        if (httpConn != null) {
            try {
                responseCode = httpConn.getResponseCode();
            } catch (IOException e) {
            }
        }
        return responseCode;
    }

    public String getContentEncoding() {
        String contentEncoding = httpConn != null ? httpConn.getContentEncoding() : null;
        return contentEncoding;
    }


    public Object[] httpGet(String data, int method,
                            Hashtable<String, String> requestProperty) throws Exception {
        try {
            // The query is appended to the static URL itself, so initURL must reset it before each
            // call. Without that, two calls with "a=1" would give "...?a=1?a=1". An empty string
            // leaves the URL unchanged.
            if (!"".equals(data)) {
                URL = URL + "?" + data;
            }
            // With null postdata no body is written; the method code decides between DELETE and
            // GET here, or POST/PUT with no body.
            httpConn = getConnection(requestProperty, method, null);
            return getHttpContent(httpConn);
        } catch (Exception e) {
            try {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (Exception e1) {
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
                httpConn = null;
            }
            throw e;
        }
    }

    /**
     * 說明手机与服务器链接成功，并有响应
     */
    public Object[] getHttpContent(HttpURLConnection httpConn)
            throws Exception {
        int returnStatus = 0;
        try {
            //获取响应码
            returnStatus = httpConn.getResponseCode();
            // When getInputStream throws FileNotFoundException, as it does for error statuses such
            // as 404, the error stream is read instead, so the server's error body still comes
            // back. That stream may be null if the server sent none. Other IOExceptions fall to
            // the outer catch.
            try {
                is = httpConn.getInputStream();
            } catch (FileNotFoundException ioex) {
                is = httpConn.getErrorStream();
                ioex.printStackTrace();
            }
        } catch (Exception e) {
            // Closes any stream already opened, then rethrows; the caller gets no stream to clean
            // up.
            try {
                if (is != null) {
                    is.close();
                }
                is = null;
            } catch (Exception e1) {
            }
            throw e;
        }
        // The status is autoboxed to Integer at index 0 and the stream is at index 1; HttpManager
        // casts the elements in that order.
        return (new Object[]{returnStatus, is});
    }

    public int getContentLength() {
        int contentLength = 0;
        if (httpConn != null) {
            String lengthHeader = httpConn.getHeaderField("Content-Length");
            // 0 when there is no connection or the header is missing or empty; a non-numeric
            // header throws NumberFormatException from parseInt.
            contentLength = lengthHeader != null && !"".equals(lengthHeader) ? Integer
                    .parseInt(lengthHeader) : 0;
        }
        return contentLength;
    }

    private HttpURLConnection getConnection(
            Hashtable<String, String> requestProperty, int type,
            byte[] postdata, String... urls) throws Exception {
        HttpURLConnection conn = null;
        OutputStream dos = null;
        String url = URL;
        // An optional varargs URL overrides the static one; only the first element is used.
        if (urls != null && urls.length > 0) {
            url = urls[0];
        }
        try {
            URL urlConn = new URL(url);
            conn = (HttpURLConnection) urlConn.openConnection();
            conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(HTTP_READ_TIMEOUT);
            // Set before the caller's properties, and setRequestProperty replaces an existing
            // value, so a caller-supplied Accept wins.
            conn.setRequestProperty("Accept", "*/*");

            if (requestProperty != null) {
                Enumeration<String> perpertyKeys = requestProperty.keys();
                while (perpertyKeys.hasMoreElements()) {
                    String key = perpertyKeys.nextElement();
                    String value = requestProperty.get(key);
                    conn.setRequestProperty(key, value);
                }
            }
            // 1: POST, 2: PUT, 3: DELETE, 其他: GET
            switch (type) {
                case ILibRequest.REQUEST_POST:
                case ILibRequest.REQUEST_PUT: {
                    // Output mode and method are set before getOutputStream, because that call
                    // opens the connection and these settings must come first. Content-Type is set
                    // after the caller's properties, so it always ends up form-urlencoded.
                    conn.setDoOutput(true);
                    if (type == ILibRequest.REQUEST_POST) {
                        conn.setRequestMethod("POST");
                    } else {
                        conn.setRequestMethod("PUT");
                    }
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    if (postdata != null) {
                        // 设置表体长度
                        conn.setRequestProperty("Content-Length",
                                Integer.toString(postdata.length));
                        // Opening the output stream connects, and the body is written here;
                        // getHttpContent later reads the status from the same connection.
                        dos = conn.getOutputStream();
                        dos.write(postdata, 0, postdata.length);
                    }
                }
                break;
                case ILibRequest.REQUEST_DELETE:
                    conn.setRequestMethod("DELETE");
                    break;
                // Any type other than POST, PUT and DELETE is sent as GET.
                default:
                    conn.setRequestMethod("GET");
                    break;
            }
        } catch (Exception e) {
            // Rethrown unchanged; the finally block still closes the body stream.
            throw e;
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException ioex) {
            }
        }

        return conn;
    }

    private HttpURLConnection getMultiConnection(
            Hashtable<String, String> requestProperty, byte[] postdata,
            File[] files, String[] fileNames, String... urls) throws Exception {
        HttpURLConnection conn = null;
        String url = URL;
        if (urls != null && urls.length > 0) {
            url = urls[0];
        }
        OutputStream dos = null;
        try {
            URL urlConn = new URL(url);
            conn = (HttpURLConnection) urlConn.openConnection();
            // Always POST with output enabled. The boundary Content-Type is set before the
            // caller's properties, so a caller Content-Type would replace it.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(HTTP_MULTICONNECT_TIMEOUT);
            conn.setReadTimeout(HTTP_MULTIREAD_TIMEOUT);
            conn.setUseCaches(true);
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + BOUNDARY);

            if (requestProperty != null) {
                Enumeration<String> perpertyKeys = requestProperty.keys();
                while (perpertyKeys.hasMoreElements()) {
                    String key = perpertyKeys.nextElement();
                    String value = requestProperty.get(key);
                    conn.setRequestProperty(key, value);
                }
            }
            // Opens the connection; the body is written only when files is non-null.
            dos = conn.getOutputStream();
            if (files != null) {
                uploadFiles(fileNames, files, conn, dos);
                dos.close();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException ioex) {
            }
        }
        return conn;
    }

    /**
     * Writes the whole multipart body: one part per fileNames entry, all under the form field name
     * "file", then the closing boundary, and then it closes out.
     */
    private void uploadFiles(String[] fileNames, File[] files,
                             HttpURLConnection conn, OutputStream out) throws Exception {
        // fileNames sets the count and names each file part; files needs at least as many
        // entries, or the index throws.
        for (int i = 0; i < fileNames.length; i++) {
            DataInputStream in = new DataInputStream(new FileInputStream(
                    files[i]));
            try {
                // Each file is one part, headed by its boundary line and part headers.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\";"
                        + " filename=\"" + fileNames[i] + "\"\r\nContent-Type: "
                        + "application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // Copies in 1 KB chunks; an IOException while opening or reading a file fails the
                // upload.
                byte[] bufferOut = new byte[1024];
                int bytes = 0;

                // read returns -1 at end of file and otherwise the number of bytes filled, which
                // is all that gets written.
                while ((bytes = in.read(bufferOut)) != -1) {
                    out.write(bufferOut, 0, bytes);
                }
                // CRLF ends this part's data before the next boundary line.
                out.write("\r\n".getBytes("UTF-8"));

                out.flush();
            } finally {
                // Each file stream is closed even when writing it fails.
                in.close();
            }
        }
        // The closing boundary carries a trailing "--". For two files the body is "--B" part 1
        // CRLF, "--B" part 2 CRLF, then "--B--".
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.flush();
        // Closing the stream ends the request body, so getHttpContent can then read the response.
        out.close();
    }

    /**
     * Returns null before any request and after a failed one.
     */
    public HttpURLConnection getHttpConn() {
        return httpConn;
    }

}
