/*
 * Lists genres read from a raw JSON resource, each shown as a card with an asset image and a
 * localized title. The constructor parses the resource with Gson and falls back to an empty list
 * when reading fails. It then looks up each title as a string resource named by the genre's image
 * name and sorts the list by title, ignoring case. Binding loads the image from the app's assets
 * using that same image name, and a card tap goes to the optional listener with the genre and its
 * position.
 */
package com.zenvivex.tubophone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.SquareCardView;
import com.zenvivex.tubophone.api.Genre;
import com.zenvivex.tubophone.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenreListAdapter extends RecyclerView.Adapter<GenreListAdapter.GenreViewHolder> {
    private final OnGenreClickListener mOnGenreClickListener;
    /**
     * Never null once the constructor ends, and held in sorted title order, which is the order
     * that positions refer to.
     */
    private List<Genre> mGenres;

    public GenreListAdapter(Context context, OnGenreClickListener onGenreClickListener) {
        mOnGenreClickListener = onGenreClickListener;

        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.genres);
            if (null != in) {
                // The resource is decoded as UTF-8.
                InputStreamReader stream = new InputStreamReader(in, "utf-8");
                BufferedReader buffer = new BufferedReader(stream);

                // The anonymous TypeToken subclass keeps the generic type ArrayList<Genre>
                // available to Gson at runtime.
                Type listType = new TypeToken<ArrayList<Genre>>() {
                }.getType();
                // An empty stream or JSON null yields null here, which the finally block turns
                // into an empty list; malformed JSON throws an unchecked Gson exception that is
                // not caught here, though finally still closes the stream.
                mGenres = new Gson().fromJson(buffer, listType);
            }
        } catch (IOException e) {
            // Do nothing here
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Do nothing here
                }
            }

            // A non-null list keeps the title loop, the sort and getItemCount working after any
            // read failure.
            if (mGenres == null) {
                mGenres = new ArrayList<>();
            }
        }

        for (Genre genre : mGenres) {
            // Each genre's image name must also be the name of a string resource holding its
            // title.
            String title = context.getString(
                    Utils.getResourceId(genre.getImageName(), "string", context)
            );
            genre.setTitle(title);
        }

        // Sorting must follow the title loop because the comparator reads titles; for example,
        // "jazz" and "Blues" sort as "Blues", "jazz".
        Collections.sort(mGenres, (lhs, rhs) -> lhs.getTitle().compareToIgnoreCase(rhs.getTitle()));
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_genre, parent, false);
        return new GenreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position) {
        // The position comes from the holder and is captured in the click lambda below.
        int innerPosition = holder.getAdapterPosition();
        Context context = holder.cardView.getContext();

        Genre genre = mGenres.get(innerPosition);
        String imageAssetPath = "file:///android_asset/categories/" + genre.getImageName() + ".png";
        Picasso.with(context)
                .load(imageAssetPath)
                .fit()
                .centerCrop()
                .into(holder.imageView);
        holder.textView.setText(genre.getTitle());

        // The genre and position are captured at bind time; a null listener makes taps do nothing.
        holder.cardView.setOnClickListener(v -> {
            if (null != mOnGenreClickListener) {
                mOnGenreClickListener.onGenreClick(genre, innerPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGenres.size();
    }

    /**
     * Callback interface for handling genre's click
     */
    public interface OnGenreClickListener {
        void onGenreClick(Genre genre, int position);
    }

    /**
     * Holder for genres, holds genre's image and title
     */
    class GenreViewHolder extends RecyclerView.ViewHolder {
        private final SquareCardView cardView;
        private final ImageView imageView;
        private final TextView textView;

        GenreViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.genre_card_view);
            imageView = itemView.findViewById(R.id.cover_view);
            textView = itemView.findViewById(R.id.title_view);
        }
    }
}
