/*
 * Builds Retrofit services for the notifications server, with Gson parsing the JSON responses and
 * callbacks delivered on the main thread through a main-looper handler.
 */
package com.privolor.keyboard.theme.supercolor.newnotifications;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ApiClient {

    /** The notifications server: a setting, pointing at this machine. */
    static final String BASE_URL = "http://localhost:8787/";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Callbacks run on the main thread. */
    public static <S> S createService(Class<S> serviceClass) {
        // A new Retrofit instance is built on every call; the base URL must end in a slash for
        // relative paths such as notifications.json to resolve under it.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }

    public interface ApiService {
        /**
         * Sends device_id and caller as query parameters; Retrofit leaves out a parameter whose
         * argument is null.
         */
        @GET("notifications.json")
        Call<NotificationSet> fetchNotificationSet(@Query("device_id") String deviceId, @Query("caller") String caller);
    }
}
