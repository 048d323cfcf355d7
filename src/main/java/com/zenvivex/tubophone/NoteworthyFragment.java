/*
 * Shows the Noteworthy list: a RecyclerView fed by NoteworthyAdapter inside a SwipeRefreshLayout.
 * onCreate builds the adapter with the host MainActivity and a callback that stops the refresh
 * spinner; onViewCreated wires the views, and a pull-to-refresh calls loadRemoteData(true).
 * getTitle supplies the title that MainActivity puts on the toolbar when this fragment resumes.
 */
package com.zenvivex.tubophone;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.tubophone.adapters.NoteworthyAdapter;
import com.zenvivex.tubophone.decorations.DividerItemDecoration;
import com.zenvivex.tubophone.utils.TitledFragment;
import com.zenvivex.tubophone.utils.TypefaceSpan;

public class NoteworthyFragment extends BaseSearchableFragment implements SwipeRefreshLayout.OnRefreshListener, TitledFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NoteworthyAdapter mNoteworthyAdapter;

    public static Fragment newInstance() {
        return new NoteworthyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast ties this fragment to MainActivity; any other host throws ClassCastException.
        MainActivity mainActivity = (MainActivity) getActivity();
        // The lambda reads mSwipeRefreshLayout when the adapter calls it, so it uses the layout
        // assigned later in onViewCreated.
        mNoteworthyAdapter = new NoteworthyAdapter(mainActivity, () -> mSwipeRefreshLayout.setRefreshing(false));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_noteworthy, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_6);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration;

        // getDrawable with a theme argument exists only from API 21; older devices use the
        // deprecated overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemDecoration = new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_dark, null));
        } else {
            itemDecoration = new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
        }
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(mNoteworthyAdapter);
    }

    @Override
    public void onRefresh() {
        // The spinner keeps turning until the adapter invokes the callback given in onCreate.
        mNoteworthyAdapter.loadRemoteData(true);
    }

    @Override
    public SpannableString getTitle() {
        // A new span is built on each call and covers the whole title with the primary font,
        // matching the title MainActivity sets at startup.
        SpannableString titleStr = new SpannableString(getString(R.string.menu_noteworthy));
        titleStr.setSpan(new TypefaceSpan(getContext(), BuildConfig.PRIMARY_FONT),
                0, titleStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return titleStr;
    }
}
