/*
 * Builds a Retrofit service over a new OkHttp client whose single interceptor adds the token
 * header; each createApi call makes its own client and Retrofit instance.
 */
package com.syrazo.nestle.network

import com.syrazo.nestle.Constant
import com.syrazo.nestle.manager.UserInfoManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class Retrofits {
    companion object {
        /**
         * A service on Constant.BASE_HOST. Each request carries the logged-in user's token.
         */
        fun <T> createApi(service: Class<T>): T {
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val token = UserInfoManager.user?.token
                    val request = chain.request().newBuilder()
                    // The token is read at each request, so a later login or logout takes effect;
                    // with no user or no token the request goes out unchanged.
                    if (token != null) request.header("token", token)
                    chain.proceed(request.build())
                }
                .build()
            // Scalars comes first so String results get the raw body; other types go to Gson.
            return Retrofit.Builder()
                .baseUrl(Constant.BASE_HOST)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service)
        }
    }
}
