/*
 * Fetches one video's details off the main thread and hands them to a callback. doInBackground
 * makes a blocking API call for the first argument string. onPostExecute, which runs on the main
 * thread, then passes on the result, which is null when the call threw an IOException or returned
 * no body.
 */
package com.zenvivex.tubophone.utils;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.zenvivex.tubophone.api.ApiManager;
import com.zenvivex.tubophone.api.VideoDetailsResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class VideoDataLoaderTask extends AsyncTask<String, Void, VideoDetailsResponse> {

    private final OnTaskCompleted mCompletionCallback;

    public VideoDataLoaderTask(@NonNull OnTaskCompleted completionCallback) {
        mCompletionCallback = completionCallback;
    }

    @Override
    protected VideoDetailsResponse doInBackground(String... strings) {
        // Only strings[0] is used, so execute() must be given at least one argument or this throws
        // ArrayIndexOutOfBoundsException.
        Call<VideoDetailsResponse> call = ApiManager.getInstance().getVideoDetails(strings[0]);

        VideoDetailsResponse result = null;
        try {
            Response<VideoDetailsResponse> response = call.execute();
            result = response.body();
        } catch (IOException e) {
            // ignore
        }

        return result;
    }

    @Override
    protected void onPostExecute(VideoDetailsResponse videoDetailsResponse) {
        mCompletionCallback.onTaskCompleted(videoDetailsResponse);
    }

    public interface OnTaskCompleted {
        void onTaskCompleted(VideoDetailsResponse videos);
    }
}
