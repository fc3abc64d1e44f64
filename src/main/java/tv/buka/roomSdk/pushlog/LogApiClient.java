/*
 * Posts a JSON array of log records to the push address and hands back the raw reply text through
 * an RxJava Observable. Nothing is sent until someone subscribes, and the blocking call runs on
 * whatever scheduler the subscriber picks.
 */
package tv.buka.roomSdk.pushlog;

import org.json.JSONArray;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tv.buka.roomSdk.net.ABukaApiClient;

/**
 * Uploads a batch of log records. The reply body is JSON whose "code" 0 means stored.
 */
public class LogApiClient {
    private static final String PUSH_URL = "https://api.example/api/log/push";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared by all uploads, so its connection pool and the SERVER_SETTING
     * interceptor apply to each request. Connecting and reading each give up after 10 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(ABukaApiClient.SERVER_SETTING)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static Observable<String> pushdata(final JSONArray jsonArray) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Request request = new Request.Builder()
                        .url(PUSH_URL)
                        .post(RequestBody.create(JSON, jsonArray.toString()))
                        .build();
                Response response = client.newCall(request).execute();
                try {
                    // A non-2xx status becomes an IOException, which fromCallable delivers as
                    // onError instead of an item.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    return response.body().string();
                } finally {
                    // Closing in finally frees the connection even when the status check throws.
                    response.close();
                }
            }
        });
    }
}
