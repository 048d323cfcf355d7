/*
 * Carries the total result count that the adapters compare against to end paging.
 */
package com.zenvivex.tubophone.api;

import java.io.Serializable;

public class PageInfo implements Serializable {

    private int totalResults;

    public int getTotalResults() {
        return totalResults;
    }

}
