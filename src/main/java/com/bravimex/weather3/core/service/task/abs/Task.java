/*
 * Base for one-shot HTTP requests. The constructor builds an Apache HttpClient with 10-second
 * timeouts. Subclasses supply checkArguments, getHttpRequest and getHttpResponse.
 * getHttpReaderStream calls execute, which first validates, then sends the request, and wraps the
 * body in a UTF-8 Reader that is gunzipped when the header or the first two bytes show gzip.
 * execute turns every failure into a NetException with an error code. A lock on the instance lets
 * stop() abort the request from another thread. releaseHttpClient shuts the client down once the
 * body has been read.
 */
package com.bravimex.weather3.core.service.task.abs;

import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.exception.HttpResponseError;
import com.bravimex.weather3.core.service.exception.HttpResponseErrorParser;
import com.bravimex.weather3.core.service.exception.NetException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reqest has excuted,release after excute.
 */
public abstract class Task {

    /**
     * Values are in milliseconds. Connecting and each socket read may each stall for up to 10 s
     * before the timeout exception is mapped to RESULT_NETWORK_ERROR.
     */
    private static final int TIME_SOCKET_TIMEOUT = 10000;
    private static final int TIME_CONNECTION_TIMEOUT = 10000;

    private static final String TAG = Task.class.getName();

    private HttpClient mClient;
    /**
     * Written by execute and cleared by stop. It is only accessed while holding this object's
     * monitor.
     */
    private HttpUriRequest mHttpRequest;
    /**
     * Never reset. Once stop has run, any later execute on this instance aborts its request as
     * soon as the request is created.
     */
    private boolean mStopped;

    /**
     * constructor function.
     */
    public Task() {
        // set timeout of request, socket timeout and connection timeout.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIME_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, TIME_SOCKET_TIMEOUT);

        mClient = new DefaultHttpClient(httpParams);
    }

    /**
     * Aborts the running request.
     */
    public void stop() {
        // This takes the same lock as the block in execute. Either stop sees the request and
        // aborts it, or execute sees mStopped and aborts the request itself, so no request slips
        // through unaborted.
        synchronized (this) {
            mStopped = true;
            if (mHttpRequest != null) {
                mHttpRequest.abort();
                mHttpRequest = null;
            }
        }
    }

    /**
     * @return the response, or null if there is no request
     */
    protected HttpResponse execute() throws NetException {

        try {
            // Validation happens before getHttpRequest, so the request is built from a checked and
            // completed option. Runtime exceptions other than IllegalArgumentException propagate
            // unwrapped.
            checkArguments();
        } catch (IllegalArgumentException e) {
            NetException exception = new NetException(e);
            exception.setErrorCode(NetUtil.RESULT_ILLEGAL_ARGUMENT);
            throw exception;
        }

        try {
            HttpUriRequest request = getHttpRequest();
            synchronized (this) {
                mHttpRequest = request;
                // The aborted request is still passed to mClient.execute. The failure this causes
                // is mapped to a NetException by the catches below.
                if (mStopped && request != null) {
                    request.abort();
                }
            }
            if (request != null) {
                URI uri = request.getURI();
                Logger.i(TAG, "execute url:" + uri.toString());

                /**
                 * Executes a request using the default context.
                 */
                HttpResponse response = mClient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                // Only 404 is turned into an error here. Any other status, for example 500, is
                // returned like a success, and its body is read by the caller.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    return response;

                } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    NetException exception = null;
                    // Without a body, a 404 is reported with RESULT_ILLEGAL_ARGUMENT. Otherwise
                    // the body is parsed into an HttpResponseError. A parse failure there falls
                    // through to the catches below and becomes RESULT_UNKNOWN_ERROR.
                    if (response.getEntity() == null) {
                        exception = new NetException("NOT FOUND");
                        exception.setErrorCode(NetUtil.RESULT_ILLEGAL_ARGUMENT);
                    } else {
                        HttpResponseError error = getResponseError(response);
                        exception = new NetException(error);
                    }

                    throw exception;
                }
                return response;
            }

        } catch (NetException e) {
            // This must come first so the NetException built for a 404 keeps its error code and is
            // not rewrapped by the catch-all.
            throw e;
        } catch (NetworkOnMainThreadException e) {
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_NETWORK_ON_MAIN_THREAD);
            throw exception;
        } catch (ClientProtocolException e) {
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_NETWORK_ERROR);
            throw exception;
        } catch (ConnectTimeoutException e) {
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_NETWORK_ERROR);
            throw exception;
        } catch (SocketTimeoutException e) {
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_NETWORK_ERROR);
            throw exception;
        } catch (ConnectException e) {
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_NETWORK_ERROR);
            throw exception;
        } catch (UnknownHostException e) {
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_NETWORK_ERROR);
            throw exception;
        } catch (IOException e) {
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_UNKNOWN_ERROR);
            throw exception;
        } catch (Exception e) {
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_UNKNOWN_ERROR);
            throw exception;
        }

        // Reached only when getHttpRequest returned null.
        return null;

    }

    protected abstract void checkArguments();


    /**
     * @return
     */
    protected abstract Object getHttpResponse();

    /**
     * @return
     */
    protected abstract HttpUriRequest getHttpRequest();

    /**
     * @param data
     * @return the first two bytes as a big-endian value
     */
    private int getShort(byte[] data) {
        // The & binds tighter than |, so only the second byte is masked, which stops a byte such
        // as 0x8b (-117) from sign-extending. Example: bytes 0x1f and 0x8b give 0x1f00 | 0x8b =
        // 0x1f8b.
        return (data[0] << 8) | data[1] & 0xFF;
    }

    /**
     * @return The response stream
     */
    protected Reader getHttpReaderStream() {

        // Returns null when execute returned null. Otherwise the caller owns the reader and must
        // close it, as the subclasses do in their finally blocks.
        Reader reader = null;
        try {
            HttpResponse httpResponse = execute();

            if (httpResponse != null) {
                InputStream inputStream = httpResponse.getEntity().getContent();
                // The Content-Encoding header is checked first; when it does not mention gzip, the
                // body's first bytes are checked instead.
                if (isGzipContentEncoding(httpResponse.getEntity())) {
                    Log.i(TAG, "ContentEncoding:gzip by headerContentEncoding");

                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                    reader = new InputStreamReader(gzipInputStream, "UTF-8");

                } else {
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    // Marking two bytes lets reset rewind after the peek, so the bytes that were
                    // checked remain part of the stream the reader decodes.
                    bis.mark(2);

                    // check if it is the gzipped stream.
                    final byte[] signature = new byte[2];
                    // A short read leaves the unfilled slots at 0, and an empty body (-1) leaves
                    // both at 0. Neither case matches, so the body is read as plain text.
                    final int read = bis.read(signature);
                    bis.reset();
                    final int head = getShort(signature);
                    // 0x1f8b: gzip magic bytes read in stream order
                    if (read != -1 && head == 0x1f8b) {
                        Log.i(TAG, "ContentEncoding:gzip by headerData");
                        GZIPInputStream gzipInputStream = new GZIPInputStream(bis);
                        reader = new InputStreamReader(gzipInputStream, "UTF-8");

                    } else {
                        Log.i(TAG, "ContentEncoding:none");
                        reader = new InputStreamReader(bis, "UTF-8");
                    }
                }
            }

        } catch (NetException e) {
            throw e;
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException is a subclass of IOException, so it must be caught
            // first to get RESULT_ENCODING_ERROR.
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_ENCODING_ERROR);
            throw exception;
        } catch (IOException e) {
            NetException exception = new NetException(e.getMessage());
            exception.setErrorCode(NetUtil.RESULT_UNKNOWN_ERROR);
            throw exception;
        }
        return reader;
    }

    /**
     * isGzipContentEncoding.
     *
     * @param httpEntity
     * @return
     */
    private boolean isGzipContentEncoding(HttpEntity httpEntity) {

        // The match ignores case and looks for a substring, so "GZIP" and "x-gzip" both count. A
        // null entity, a missing header or an empty header gives false.
        return (httpEntity != null
                && httpEntity.getContentEncoding() != null
                && !TextUtils.isEmpty(httpEntity.getContentEncoding().getValue())
                && httpEntity.getContentEncoding().getValue().toLowerCase().contains("gzip"));
    }

    /**
     * release http connection.
     */
    protected void releaseHttpClient() {
        // mClient is never recreated, so after this the instance cannot send another request.
        mClient.getConnectionManager().shutdown();
    }

    /**
     * @param httpResponse
     * @return
     * @throws IllegalStateException
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected HttpResponseError getResponseError(HttpResponse httpResponse)
            throws IllegalStateException, XmlPullParserException, IOException {

        HttpResponseErrorParser parser = new HttpResponseErrorParser();
        // Consumes the error response body.
        return parser.parse(httpResponse.getEntity().getContent());
    }

}
