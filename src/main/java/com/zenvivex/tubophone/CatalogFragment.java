/*
 * Shows the genre catalog as a two-column grid of cards, with even gaps around and between them
 * worked out from the screen width, and gives the screen a title in the primary font. Tapping a
 * card passes its Genre to Utils.routeTo along with the host activity, with the fragment itself
 * acting as the adapter's click listener.
 */
package com.zenvivex.tubophone;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.tubophone.adapters.GenreListAdapter;
import com.zenvivex.tubophone.api.Genre;
import com.zenvivex.tubophone.decorations.SpaceItemDecoration;
import com.zenvivex.tubophone.utils.TitledFragment;
import com.zenvivex.tubophone.utils.TypefaceSpan;
import com.zenvivex.tubophone.utils.Utils;

public class CatalogFragment extends BaseSearchableFragment implements TitledFragment, GenreListAdapter.OnGenreClickListener {
    /**
     * Used both as the grid's column count and in the gap formula, so the spacing adjusts if the
     * column count changes.
     */
    private static final int GENRES_GRID_SPAN_COUNT = 2;
    public CatalogFragment(){}

    public static CatalogFragment newInstance() {
        return new CatalogFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        final GenreListAdapter catalogAdapter = new GenreListAdapter(getActivity(), this);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), GENRES_GRID_SPAN_COUNT);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int screenWidth = displayMetrics.widthPixels;
        final int cardWidth = getResources().getDimensionPixelSize(R.dimen.genre_card_side);
        final RecyclerView recycleView = view.findViewById(R.id.recycler_view);
        recycleView.setLayoutManager(layoutManager);
        // The width left over after the cards is split across span + 1 gutters (both outer edges
        // plus each gap between columns) using integer division; for example, a 1080 px screen
        // with 480 px cards gives (1080 - 960) / 3 = 40 px.
        recycleView.addItemDecoration(new SpaceItemDecoration(GENRES_GRID_SPAN_COUNT, (screenWidth - (cardWidth * GENRES_GRID_SPAN_COUNT))/(GENRES_GRID_SPAN_COUNT + 1), true));
        recycleView.setHasFixedSize(true);
        recycleView.setAdapter(catalogAdapter);
        return view;
    }

    @Override
    public SpannableString getTitle() {
        final SpannableString titleStr = new SpannableString(getString(R.string.menu_catalog));
        // The span covers the whole string, and SPAN_EXCLUSIVE_EXCLUSIVE keeps any text later
        // inserted at either edge out of the font.
        titleStr.setSpan(new TypefaceSpan(getContext(), BuildConfig.PRIMARY_FONT), 0, titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titleStr;
    }

    @Override
    public void onGenreClick(final Genre genre, final int position) {
        // The host is cast to AppCompatActivity, so this fragment must be hosted by one.
        Utils.routeTo(genre, (AppCompatActivity) getActivity());
    }
}
