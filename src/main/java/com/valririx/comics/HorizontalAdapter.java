/*
 * Binds a horizontal carousel whose items live in four parallel lists: index i of id, title, desc
 * and path together describe one item. Each item shows an image loaded with Picasso from url +
 * path, plus its title and description. A tap logs a "view_item" analytics event, then opens the
 * id in a viewer when it contains "http" or opens BookStructure for that book id. The item count
 * comes from id alone, so the other three lists must be at least as long.
 */
package com.valririx.comics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {

    /**
     * Parallel to id, desc and path by index. The adapter holds the caller's lists rather than
     * copies.
     */
    ArrayList<String> title;
    ArrayList<String> desc;
    ArrayList<String> id;
    ArrayList<String> path;

    Context context;
    /**
     * Prefix joined directly to each path with no separator, so the separator must be part of one
     * side.
     */
    String url;
    FirebaseAnalytics mFirebaseAnalytics;

    public HorizontalAdapter(FirebaseAnalytics mFirebaseAnalytics, Context context, String url, ArrayList<String> id, ArrayList<String> title, ArrayList<String> desc, ArrayList<String> path) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.context = context;
        this.url = url;
        this.desc = desc;
        this.mFirebaseAnalytics = mFirebaseAnalytics;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.carouselitemview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ImageView carousel = holder.carousel;
        TextView carouseltitle = holder.carouseltitle;
        TextView carouseltext = holder.carouseltext;

        // The listener is replaced on every bind because holders are recycled. It captures the
        // position passed to this bind.
        carousel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A substring test, so any id containing "http" anywhere is opened as a link
                // rather than as a book.
                if(id.get(position).contains("http"))
                {
                    try {
                        Bundle bundle = new Bundle();
                        // The bundle key tells ad taps ("ADVERTISEMENT") apart from book taps
                        // ("Comicbook") under the same event name.
                        bundle.putString("ADVERTISEMENT", title.get(position));
                        mFirebaseAnalytics.logEvent("view_item", bundle);

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(id.get(position)));
                        context.startActivity(i);
                    } catch (Exception e) {
                        // Any failure to log the event or start the viewer, such as no app
                        // handling the URI, is shown as a toast of the exception text instead of
                        // crashing.
                        MyResources.showToast(context, e.toString());
                    }
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("Comicbook", title.get(position));
                    mFirebaseAnalytics.logEvent("view_item", bundle);

                    Intent i = new Intent(context, BookStructure.class);
                    i.putExtra("id", id.get(position));
                    // The title travels with the id here, unlike MainAdapter, which sends only the
                    // id.
                    i.putExtra("title", title.get(position));
                    context.startActivity(i);
                }

            }
        });

        Picasso.get().load(url + path.get(position)).placeholder(R.drawable.carouselbg).error(R.drawable.carouselerrorbg).into(carousel);
        carouseltitle.setText(title.get(position));
        carouseltext.setText(desc.get(position));

    }

    @Override
    public int getItemCount() {
        return id.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView carousel;
        public TextView carouseltext;
        public TextView carouseltitle;

        /**
         * Looks up the three views once per inflated item so binds reuse them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            carousel = itemView.findViewById(R.id.carouselimageitem);
            carouseltext = itemView.findViewById(R.id.carouseltext);
            carouseltitle = itemView.findViewById(R.id.carouseltitle);
        }
    }
}
