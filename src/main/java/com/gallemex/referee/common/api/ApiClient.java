/*
 * Builds one shared Retrofit implementation of ApiInterface on first use and returns that same
 * instance afterwards. Production, development and local addresses are kept as public statics, and
 * base_url selects which one is used.
 */
package com.gallemex.referee.common.api;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static String PROD_BASE_SERVER = "https://www.league-hub.example/";
    public static String PROD_BASE_URL = "https://www.league-hub.example/api/";
    public static String DEV_BASE_SERVER = "https://dev.league-hub.example/";
    public static String DEV_BASE_URL = "https://dev.league-hub.example/api/";
    public static String LOCAL_BASE_SERVER = "http://192.168.1.189:8000/";
    public static String LOCAL_BASE_URL = "http://192.168.1.189:8000/api/";

    /**
     * base_url is read only when the service is first built, so changing it after the first
     * getApiClient call has no effect on the cached service.
     */
    public static String base_url = PROD_BASE_URL;
    public static String base_server = PROD_BASE_SERVER;
    private static ApiInterface apiService = null;


    public static ApiInterface getApiClient() {
        if (apiService == null) {
            OkHttpClient okClient;
            okClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
                    .build();

            // Gson turns response bodies into the JsonObject values that ApiInterface declares.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(base_url)
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            apiService = retrofit.create(ApiInterface.class);
        }

        return apiService;
    }
}
