/*
 * Sends a multipart POST with Volley, built from two maps: fileParams maps part names to file
 * paths, and textParams maps part names to plain values. getBody adds both sets of parts to one
 * MultipartEntity, file parts first, and then writes it out. getBodyContentType takes its value
 * from that same entity. The reply must be a JSON object and is turned into the given class with
 * Gson; if Gson rejects it, the text is also parsed as ErrorResult for the error callback and
 * Volley receives a ParseError.
 */
package com.evvizo.tiku.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evvizo.tiku.model.ErrorResult;
import com.evvizo.tiku.until.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest<T> extends Request<T> {

    private String lastResponseHeaders;

    private Gson gson;

    private Class<T> responseClass;

    /**
     * Kept for the request's lifetime, so getBody, getBodyContentType and getMultipartEntity all
     * work on the same parts.
     */
    MultipartEntity multipartEntity = new MultipartEntity();

    /**
     * Filled only by addHeader and returned unchanged by getHeaders.
     */
    Map<String, String> headers = new HashMap<String, String>();

    private Response.Listener<T> listener;

    private Map<String, String> textParams;

    private Map<String, String> fileParams;

    private RequestHelper.ErrorResultCallback errorCallback;

    // The parts go into the entity once, so a retry resends the same body.
    private boolean partsAdded;

    /**
     * Both maps are stored by reference, so entries added to them before the first getBody call
     * still reach the body.
     */
    public MultipartRequest(String url, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener, RequestHelper.ErrorResultCallback errorResultCallback, Map textParams, Map fileParams) {
        super(Method.POST, url, errorListener);

        this.listener = listener;

        gson = new Gson();

        this.responseClass = responseClass;

        this.textParams = textParams;

        this.fileParams = fileParams;

        this.errorCallback = errorResultCallback;
    }

    /**
     * Returns the entity that getBody fills and writes, not a copy.
     */
    public MultipartEntity getMultipartEntity() {
        return multipartEntity;
    }

    @Override
    public String getBodyContentType() {
        return multipartEntity.getContentType().getValue();
    }

    public void addHeader(String headerName, String headerValue) {
        headers.put(headerName, headerValue);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public byte[] getBody() {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {

            if (!partsAdded) {
                // Each value is turned into a File by its path, and the part is named by its key.
                for (String key: fileParams.keySet()) {
                    multipartEntity.addFilePart(key, new File(fileParams.get(key)));
                }

                for (String key: textParams.keySet()) {
                    multipartEntity.addTextPart(key, textParams.get(key));
                }
                partsAdded = true;
            }

            // Runs on every getBody call, so each call writes the full body again from the same
            // entity.
            multipartEntity.writeTo(byteArrayOutputStream);
        } catch (IOException e) {
            Log.e("", "IOException writing to ByteArrayOutputStream");
            // A file that can't be read fails the request rather than sending the body without it
            throw new RuntimeException("File part not readable", e);
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            // Overwritten on each parsed response with the header map's string form.
            lastResponseHeaders = response.headers.toString();
            Log.i("MultipartRequest", json);
            // Fails with JSONException if the body is not a JSON object
            new JSONObject(json);
            try {
                return Response.success(gson.fromJson(json, responseClass), HttpHeaderParser
                                .parseCacheHeaders(response));
            } catch (JsonSyntaxException e) {
                Log.e("JsonSyntaxException", String.valueOf(e));
                // Runs on Volley's network thread, so the error callback is called there and not
                // on the delivery thread.
                errorCallback.onError(gson.fromJson(json, ErrorResult.class));
                return Response.error(new ParseError(e));
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener, successful responses are dropped without notice.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        // 0 selects a 10000 ms timeout. Otherwise seconds are converted, for example 15 becomes
        // 15000 ms. Retries are disabled in both branches.
        if (timeoutSeconds == 0) {
            this.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            this.setRetryPolicy(new DefaultRetryPolicy(timeoutSeconds * 1000, 0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
    }
}
