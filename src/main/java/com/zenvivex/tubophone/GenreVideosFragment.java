/*
 * Lists the videos of one Genre in a vertical list with dividers and pull-to-refresh, and titles
 * itself with the genre's name in the primary font. The Genre travels in the fragment arguments,
 * is read back in onCreate and handed to a GenreVideosAdapter, which the view attaches once it is
 * created. A swipe calls the adapter's loadRemoteData(true), and the adapter signals that it is
 * done through the callback given in onCreate, which hides the refresh spinner.
 */
package com.zenvivex.tubophone;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.tubophone.adapters.GenreVideosAdapter;
import com.zenvivex.tubophone.api.Genre;
import com.zenvivex.tubophone.decorations.DividerItemDecoration;
import com.zenvivex.tubophone.utils.TitledFragment;
import com.zenvivex.tubophone.utils.TypefaceSpan;

public class GenreVideosFragment extends BaseSearchableFragment implements SwipeRefreshLayout.OnRefreshListener, TitledFragment {
    private static final String ARG_GENRE = "genre";
    private Genre mGenre;
    private GenreVideosAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public GenreVideosFragment() {
    }

    public static GenreVideosFragment newInstance(Genre genre) {
        final Bundle args = new Bundle();
        // Stored in the arguments Bundle so the genre is restored when the system recreates the
        // fragment through the empty constructor.
        args.putSerializable(ARG_GENRE, genre);
        final GenreVideosFragment fragment = new GenreVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGenre = (Genre) getArguments().getSerializable(ARG_GENRE);
        // The adapter is built before any view exists; the lambda reads mSwipeRefreshLayout only
        // when it is invoked, and that field is assigned in onViewCreated.
        mAdapter = new GenreVideosAdapter(mGenre, (AppCompatActivity) getActivity(), () -> mSwipeRefreshLayout.setRefreshing(false));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_noteworthy, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_6);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration;
        // The getDrawable overload that takes a Theme exists only from API 21, so older devices
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            itemDecoration = new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_dark, null));
        else
            itemDecoration = new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter created in onCreate is attached here, so it lives as long as the fragment
        // and survives a view being recreated.
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        mAdapter.loadRemoteData(true);
    }

    @Override
    public SpannableString getTitle() {
        // Reads mGenre, so onCreate must have run before the title is requested.
        final SpannableString titleStr = new SpannableString(mGenre.getTitle());
        titleStr.setSpan(new TypefaceSpan(getContext(), BuildConfig.PRIMARY_FONT), 0, titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titleStr;
    }
}
