/*
 * Stand-in for AndBase's AbHttpUtil: post(url, params, listener) hands on to Volley, as a
 * StringRequest POST of the params, and reports to the listener on the UI thread.
 */
package com.ab.http;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class AbHttpUtil {

    private static AbHttpUtil instance;

    private final RequestQueue queue;

    private AbHttpUtil(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static AbHttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AbHttpUtil(context);
        }
        return instance;
    }

    public void post(String url, final AbRequestParams params, final AbStringHttpResponseListener listener) {
        final int[] statusCode = {0};
        listener.onStart();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String content) {
                        listener.onSuccess(statusCode[0], content);
                        listener.onFinish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        listener.onFailure(response == null ? 0 : response.statusCode,
                                response == null ? null : new String(response.data), error);
                        listener.onFinish();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params.params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                statusCode[0] = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        queue.add(request);
    }
}
