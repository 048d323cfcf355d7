/*
 * Shows a list of search results backed by a SearchAdapter and starts a search when the query
 * field fires an editor action. The adapter is made once in onCreate and bound again to each new
 * RecyclerView in onCreateView, so its results outlast a recreated view.
 */
package com.zenvivex.tubophone;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvivex.tubophone.adapters.SearchAdapter;
import com.zenvivex.tubophone.decorations.DividerItemDecoration;
import com.zenvivex.tubophone.utils.TitledFragment;
import com.zenvivex.tubophone.utils.TypefaceSpan;

/**
 * A query field and its results; the submitted text starts a search.
 */
public class SearchFragment extends BaseSearchableFragment implements TitledFragment {

    private SearchAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        mAdapter = new SearchAdapter((AppCompatActivity) getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_dark)));
        recyclerView.setAdapter(mAdapter);

        EditText queryView = view.findViewById(R.id.query_edit_text);
        // Any editor action starts the search, whatever its actionId, and returning true marks the
        // action as consumed.
        queryView.setOnEditorActionListener((v, actionId, event) -> {
            // Leading and trailing spaces are dropped, so "  cats " is searched as "cats" and a
            // field of only spaces as an empty string.
            mAdapter.startSearch(v.getText().toString().trim());
            return true;
        });
        return view;
    }

    @Override
    public SpannableString getTitle() {
        SpannableString titleStr = new SpannableString(getString(R.string.search));
        // The span runs from 0 to the string's length, so every character of the title is drawn in
        // the asset font.
        titleStr.setSpan(new TypefaceSpan(getContext(), BuildConfig.PRIMARY_FONT), 0, titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titleStr;
    }
}
