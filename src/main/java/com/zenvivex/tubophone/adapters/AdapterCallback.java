/*
 * Lets an adapter tell its host that a data load has ended.
 */
package com.zenvivex.tubophone.adapters;

public interface AdapterCallback {
    void onEndRefreshing();
}
