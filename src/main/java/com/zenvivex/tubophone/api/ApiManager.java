/*
 * Builds one Retrofit client for the video API and exposes its calls as methods that each return
 * an unexecuted Call. Every request passes through an OkHttp interceptor that appends the API key
 * as a "key" query parameter. Responses are parsed by a Gson set up to read a video id in either
 * of two shapes, and callbacks are posted to the main looper. The instance is created lazily on
 * first use and shared by all callers.
 */
package com.zenvivex.tubophone.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenvivex.tubophone.BuildConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Single entry point to the YouTube Data API. The endpoint is BuildConfig.API_ENDPOINT unless the
 * system property {@value #ENDPOINT_PROPERTY} points it elsewhere; the API key goes with every
 * request, and callbacks arrive on the main thread.
 */
public class ApiManager {

    public static final String ENDPOINT_PROPERTY = "tubophone.api.endpoint";

    /**
     * volatile makes a fully built instance visible to other threads once it is assigned, which
     * the unlocked first check in getInstance relies on.
     */
    private static volatile ApiManager instance = null;

    private final ApiService mApiService;

    public static ApiManager getInstance() {
        // Double-checked locking: the volatile field is read once into a local, and the lock is
        // taken only while no instance exists. The second check inside the lock stops two threads
        // that both saw null from each building one.
        ApiManager localInstance = instance;
        if (localInstance == null) {
            synchronized (ApiManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ApiManager();
                }
            }
        }
        return localInstance;
    }

    private ApiManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .addQueryParameter("key", BuildConfig.API_KEY)
                            .build();
                    // The request goes out with the extended URL, so a call to search?q=cats is
                    // sent as search?q=cats&key= followed by the API key.
                    return chain.proceed(request.newBuilder().url(url).build());
                })
                .build();

        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new VideoIdAdapterFactory()).create();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // The system property replaces the compiled endpoint when it is set, and Retrofit rejects
        // a base URL whose path does not end in "/", so either value must end with one. The
        // callback executor posts each enqueue callback through the main-looper Handler.
        mApiService = new Retrofit.Builder()
                .baseUrl(System.getProperty(ENDPOINT_PROPERTY, BuildConfig.API_ENDPOINT))
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiService.class);
    }

    /**
     * Each of these methods only forwards to the Retrofit service; the Call does nothing until the
     * caller executes or enqueues it.
     */
    public Call<VideosResponse> getPopularVideos(int maxResults, String pageToken) {
        return mApiService.getPopularVideos(maxResults, pageToken);
    }

    public Call<VideosResponse> getVideosByGenre(String topicId, int maxResults, String pageToken) {
        return mApiService.getVideosByGenre(topicId, maxResults, pageToken);
    }

    public Call<VideosResponse> getRelatedVideos(String videoId, int maxResults, String pageToken) {
        return mApiService.getRelatedVideos(videoId, maxResults, pageToken);
    }

    public Call<VideosResponse> search(String query, int maxResults, String pageToken) {
        return mApiService.search(query, maxResults, pageToken);
    }

    public Call<VideoDetailsResponse> getVideoDetails(String videoId) {
        return mApiService.getVideoDetails(videoId);
    }

    /**
     * The API sends a video's id as "id": "abc" from videos and as
     * "id": {"kind": "youtube#video", "videoId": "abc"} from search; either form is stored
     * through Video.setId.
     */
    static class VideoIdAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null for every type other than Video lets Gson fall through to its other
            // adapters.
            if (type.getRawType() != Video.class) {
                return null;
            }
            // getDelegateAdapter skips this factory, so the delegate is Gson's normal Video
            // adapter and reading through it does not recurse back here.
            final TypeAdapter<Video> delegate = gson.getDelegateAdapter(this, TypeToken.get(Video.class));
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            return (TypeAdapter<T>) new TypeAdapter<Video>() {
                @Override
                public void write(JsonWriter out, Video value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public Video read(JsonReader in) throws IOException {
                    // The whole object is read into a tree first because a JsonReader can be
                    // consumed only once, and both the delegate and the id lookup need the data.
                    JsonElement element = elementAdapter.read(in);
                    Video video = delegate.fromJsonTree(element);
                    JsonElement id = element.isJsonObject() ? ((JsonObject) element).get("id") : null;
                    if (video != null && id != null) {
                        // The id found here overwrites whatever the delegate stored for the video.
                        video.setId(id.isJsonObject()
                                ? ((JsonObject) id).get("videoId").getAsString()
                                : id.getAsString());
                    }
                    return video;
                }
            };
        }
    }
}
