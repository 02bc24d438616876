/*
 * Fills a list of book covers from parallel id, title and path lists that share an index per book.
 * Each cover is loaded with Picasso from url + path at a fixed size, with placeholder and error
 * drawables. A tap logs a "view_item" event keyed "Comicbook" with the title and opens
 * BookStructure with the book id. The item count comes from id, so title and path must be at least
 * as long.
 */
package com.valririx.comics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

    ArrayList<String> title;
    ArrayList<String> id;
    ArrayList<String> path;

    Context context;
    String url;
    FirebaseAnalytics mFirebaseAnalytics;

    public MainAdapter(FirebaseAnalytics mFirebaseAnalytics, Context context, String url, ArrayList<String> id, ArrayList<String> title, ArrayList<String> path) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.context = context;
        this.url = url;
        this.mFirebaseAnalytics = mFirebaseAnalytics;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.bookstructure, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ImageView book = holder.book;

        // Every cover is scaled to 282x400 pixels whatever the cell size, and shows bookload while
        // loading and bookerror on failure.
        Picasso.get().load(url + path.get(position)).resize(282, 400).placeholder(R.drawable.bookload).error(R.drawable.bookerror).into(book);

        // Reattached on each bind because recycled holders keep the previous item's listener
        // otherwise.
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("Comicbook", title.get(position));
                mFirebaseAnalytics.logEvent("view_item", bundle);

                Intent i = new Intent(context, BookStructure.class);
                // Only the id extra is passed; BookStructure gets no title from this path.
                i.putExtra("id", id.get(position));
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return id.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView book;

        public ViewHolder(View itemView) {
            super(itemView);
            book = itemView.findViewById(R.id.book);
        }
    }
}
