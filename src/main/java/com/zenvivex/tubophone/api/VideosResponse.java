/*
 * One page of list results: the videos and the next-page token, plus the total count from pageInfo
 * that the adapters compare against the number of collected videos to end paging.
 */
package com.zenvivex.tubophone.api;

import java.io.Serializable;
import java.util.List;

public class VideosResponse implements Serializable {

    private PageInfo pageInfo;
    private String nextPageToken;
    private List<Video> items;

    public List<Video> getItems() {
        return items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public int getTotalResults() {
        return pageInfo.getTotalResults();
    }

}
