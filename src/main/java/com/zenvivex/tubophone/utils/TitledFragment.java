package com.zenvivex.tubophone.utils;

import android.text.SpannableString;

/**
 * Interface that is used as a contract to get the fragment title.
 */
public interface TitledFragment {
    /**
     * Returned as styled text, so callers keep any spans set on it.
     */
    SpannableString getTitle();
}
