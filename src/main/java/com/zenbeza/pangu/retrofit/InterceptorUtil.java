/*
 * Builds an OkHttp interceptor that writes one debug line under the Http tag before a call goes
 * out and one after its response comes back.
 */
package com.zenbeza.pangu.retrofit;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class InterceptorUtil
{
    private static final String TAG = "Http";

    /**
     * Logs the request line and the response status line; bodies are left untouched.
     */
    public static Interceptor LogInterceptor()
    {
        return chain -> {
            Request request = chain.request();
            Log.d(TAG, "--> " + request.method() + " " + request.url());
            // proceed sends the request on down the chain. If it throws, the second line is never
            // logged and the exception reaches the caller.
            Response response = chain.proceed(request);
            Log.d(TAG, "<-- " + response.code() + " " + response.message() + " " + request.url());
            return response;
        };
    }
}
