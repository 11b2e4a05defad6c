/*
 * Sends a form-encoded POST with Volley and turns the JSON reply into an instance of the given
 * class with Gson. getBody reads the map through getParams and encodes it in encodeParams.
 * parseNetworkResponse decodes the reply with the charset its headers name. If Gson rejects the
 * reply as that class, the same text is parsed as an ErrorResult for the error callback and Volley
 * receives a ParseError, so both the error callback and the error listener hear of it.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class JsonObjectPostRequest<T> extends Request<T> {

    public static final int METHOD_POST = Method.POST;

    public String url;

    private String payload;

    private static final String LOG_TAG = "JsonObjectPostRequest";

    /**
     * Sized for the single Cookie entry; getHeaders returns this map itself, not a copy.
     */
    private Map<String, String> headers = new HashMap<String, String>(1);

    private Gson gson = new Gson();

    private Class<T> responseClass;

    private Response.Listener<T> listener;

    private Map<String, String> params;

    private RequestHelper.ErrorResultCallback errorCallback;

    /**
     * params arrives as a raw Map and is used as a String-to-String map; the reference is stored
     * as given.
     */
    public JsonObjectPostRequest(String url, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener, RequestHelper.ErrorResultCallback errorResultCallback, Map params) {
        super(METHOD_POST, url, errorListener);
        this.responseClass = responseClass;
        this.listener = listener;
        this.params = params;
        this.errorCallback = errorResultCallback;
    }

    @Override
    protected Map<String,String> getParams() throws AuthFailureError {
        return params;
    }

    @Override  
    public byte[] getBody() throws AuthFailureError {  
      // A null or empty map yields no body at all, not an empty one.
      Map<String, String> params = getParams();  
      if (params != null && params.size() > 0) {  
        return encodeParams(params, getParamsEncoding());  
      }  
      return null;  
    }

    // Keys such as "name[0]" are sent under the part before '['
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
      // Each pair ends with '&', so the last pair leaves a trailing '&':
      // {"ids[0]":"3","ids[1]":"4"} gives "ids=3&ids=4&", in the map's iteration order.
      StringBuilder encodedParams = new StringBuilder();  
      try {  
        for (Map.Entry<String, String> entry : params.entrySet()) {  
            int index = entry.getKey().indexOf('[');
            if (index == -1) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
            } else {
                encodedParams.append(URLEncoder.encode(entry.getKey().substring(0, index), paramsEncoding));
            }
          encodedParams.append('=');  
          encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
          encodedParams.append('&');
        }  
        return encodedParams.toString().getBytes(paramsEncoding);  
      } catch (UnsupportedEncodingException uee) {  
        // The encoding name comes from getParamsEncoding, so this is reached only if the platform
        // does not know that name.
        throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);  
      }  
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded with the charset the response headers name, or Volley's default charset when
            // they name none.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Log.i(LOG_TAG, json);
            try {
                return Response.success(
                        gson.fromJson(json, responseClass),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (JsonSyntaxException e) {
                Log.e("JsonSyntaxException", String.valueOf(e));
                // The body is parsed a second time as ErrorResult. This runs inside
                // parseNetworkResponse on Volley's network thread, so the callback is called
                // there.
                errorCallback.onError(gson.fromJson(json, ErrorResult.class));
                return Response.error(new ParseError(e));
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void setCookie(String cookie) {
        headers.put("Cookie", cookie);
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        // Timeout 0 means 10000 ms; any other value is converted from seconds, so 30 gives 30000
        // ms. Both branches set zero retries.
        if (timeoutSeconds == 0) {
            this.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            this.setRetryPolicy(new DefaultRetryPolicy(timeoutSeconds * 1000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
    }

}
