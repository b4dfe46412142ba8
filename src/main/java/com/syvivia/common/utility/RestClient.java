/*
 * Builds one Retrofit RestAdapter for a given base URL and creates service interfaces from it. An
 * interceptor adds a fixed DocumentVersionInformation header to every request, JSON conversion
 * uses a default Gson, and the OkHttp client allows 45 seconds each for connect, write and read.
 * Logging is turned off. getService and getErrorSendingService each create a new proxy from the
 * same adapter on every call.
 */
package com.syvivia.common.utility;

import com.syvivia.common.baseclasses.UploadService;
import com.syvivia.common.service.ErrorService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RestClient {
    public final RestAdapter adapter;

    public RestClient(String baseURL) {
        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                request.addHeader("DocumentVersionInformation", "43B9865F-DDB9-486C-B948-1FED86A45F8E");
            }
        };
        Gson gson = new GsonBuilder()
                .create();


        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();

        adapter =  new RestAdapter.Builder()
                .setEndpoint(baseURL)
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(interceptor)
                .setClient(new Ok3Client(client))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
    }

    public UploadService getService() {
        return this.adapter.create(UploadService.class);
    }
    public ErrorService getErrorSendingService() {
        return  this.adapter.create(ErrorService.class);
    }
}
