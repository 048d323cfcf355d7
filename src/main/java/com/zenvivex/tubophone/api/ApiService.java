/*
 * Declares the Retrofit GET requests: fixed query parts sit in each path and method parameters are
 * appended as query values. The list calls return VideosResponse with a page token, and Retrofit
 * leaves out a null pageToken, so null asks for the first page.
 */
package com.zenvivex.tubophone.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    @GET("videos?part=snippet&chart=mostPopular&videoCategoryId=10")
    Call<VideosResponse> getPopularVideos(@Query("maxResults") int maxResults, @Query("pageToken") String pageToken);

    /**
     * Results are filtered by topic and ordered by date.
     */
    @GET("search?part=snippet&videoCategoryId=10&type=video&order=date")
    Call<VideosResponse> getVideosByGenre(@Query("topicId") String topicId, @Query("maxResults") int maxResults, @Query("pageToken") String pageToken);

    @GET("search?part=snippet&videoCategoryId=10&type=video")
    Call<VideosResponse> getRelatedVideos(@Query("relatedToVideoId") String videoId, @Query("maxResults") int maxResults, @Query("pageToken") String pageToken);

    /**
     * Asks for three parts so that contentDetails, and with it Video.getDuration, is filled.
     */
    @GET("videos?part=statistics,contentDetails,snippet")
    Call<VideoDetailsResponse> getVideoDetails(@Query("id") String videoId);

    @GET("search?part=snippet&videoCategoryId=10&type=video")
    Call<VideosResponse> search(@Query("q") String query, @Query("maxResults") int maxResults, @Query("pageToken") String pageToken);

}
