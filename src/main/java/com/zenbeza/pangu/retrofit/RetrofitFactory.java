/*
 * Builds one process-wide Retrofit client and hands it out. init creates it at most once through
 * double-checked locking, and the private constructor stores the result in the static field as a
 * side effect. Each request passes a token interceptor and then a logging interceptor;
 * UserHelper.init must have run before the first request, since the token step calls UserHelper.
 */
package com.zenbeza.pangu.retrofit;

import android.content.Context;

import com.zenbeza.pangu.Helper.UserHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class RetrofitFactory
{

    private static Retrofit mRetrofit;

    public static void init(Context context)
    {
        if (mRetrofit == null)
        {
            synchronized (RetrofitFactory.class)
            {
                if (mRetrofit == null)
                {
                    // The new object itself is dropped; only the constructor's write to mRetrofit
                    // matters.
                    new RetrofitFactory(context);
                }
            }
        }
    }

    private RetrofitFactory(Context context)
    {


        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(HttpConfig.HTTP_TIME, TimeUnit.MILLISECONDS)
                .readTimeout(HttpConfig.HTTP_TIME, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpConfig.HTTP_TIME, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor()
                {
                    @Override
                    public Response intercept(Chain chain) throws IOException
                    {
                        Request requestToken = chain.request();
                        // The token header is added only while the stored login flag is true;
                        // being added first, it also appears in the request the logging
                        // interceptor sees.
                        if (UserHelper.isLogin())
                        {
                            requestToken = requestToken.newBuilder()
                                    .addHeader("token", UserHelper.getToken())
                                    .build();
                        }

                        return chain.proceed(requestToken);
                    }
                })
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();
        // An invalid BASE_URL, including one set through its system property, makes baseUrl throw
        // here, inside init.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(HttpConfig.BASE_URL)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(mOkHttpClient)
                .build();

    }

    public static Retrofit getInstence()
    {
        if (mRetrofit == null) throw  new RuntimeException("请先init");
        return mRetrofit;
    }

}
