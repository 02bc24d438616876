/*
 * Lists downloaded comics as cover images in a RecyclerView, backed by three parallel lists in
 * which index i of id, title and path describe the same comic. Each cover is loaded from the base
 * url plus that comic's path. Tapping a cover logs a view-item analytics event with the title and
 * opens a popup menu. From the menu the user can either start a background service that deletes
 * the comic, dropping the row at once, or open the reader for that comic.
 */
package com.valririx.comics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyDownloadsAdapter extends RecyclerView.Adapter<MyDownloadsAdapter.ViewHolder> {

    /**
     * id, title and path are index-aligned, so any insert or removal must touch all three at the
     * same position.
     */
    ArrayList<String> id;
    ArrayList<String> title;
    ArrayList<String> path;
    Context context;
    /**
     * Prefix joined directly to each path entry, with no separator added; "base/" and "x.jpg" load
     * "base/x.jpg".
     */
    String url;
    FirebaseAnalytics mFirebaseAnalytics;

    public MyDownloadsAdapter(FirebaseAnalytics mFirebaseAnalytics,Context context,String url,ArrayList<String> id,ArrayList<String> title,ArrayList<String> path) {
        this.id=id;
        this.title=title;
        this.path=path;
        this.context=context;
        this.url=url;
        this.mFirebaseAnalytics = mFirebaseAnalytics;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(inflater.inflate(R.layout.bookstructure, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
          final ImageView comic_book=holder.book;
        // The bitmap is scaled to 282x400; a placeholder shows while loading and an error drawable
        // shows if the load fails.
        Picasso.get()
                .load(url+path.get(position))
                .resize(282,400)
                .placeholder(R.drawable.bookload)
                .error(R.drawable.bookerror)
                .into(comic_book);
comic_book.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // The position is read at click time rather than taken from the bound position, so the row
        // still matches after earlier rows are removed.
        bundle.putString("Comicbook",title.get(holder.getAdapterPosition()));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        // The menu is anchored to the tapped cover.
        final PopupMenu popupMenu = new PopupMenu(context, comic_book);
        popupMenu.inflate(R.menu.downloadmenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.deletecomic:
                        // The service receives id and title and does the deletion off the UI
                        // thread; the list is updated without waiting for it.
                        Intent intent = new Intent(context,DeleteComicBookService.class);
                        intent.putExtra("id",id.get(holder.getAdapterPosition()));
                        intent.putExtra("title",title.get(holder.getAdapterPosition()));
                        context.startService(intent);
                        // All three lists drop the same index before notifyItemRemoved, so
                        // getItemCount and later binds see aligned data.
                        id.remove(holder.getAdapterPosition());
                        title.remove(holder.getAdapterPosition());
                        path.remove(holder.getAdapterPosition());
                        notifyItemRemoved(holder.getAdapterPosition());
                        popupMenu.dismiss();
                        break;
                    case R.id.readcomic:
                        Intent intent1 = new Intent(context,ReadActivity.class);
                        intent1.putExtra("id",id.get(holder.getAdapterPosition()));
                        // The reader gets the comic id, but its title extra is the app name, not
                        // the comic title.
                        intent1.putExtra("title",context.getResources().getString(R.string.app_name));
                        context.startActivity(intent1);
                        popupMenu.dismiss();
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }
});
    }

    @Override
    public int getItemCount() {
        // The count comes from id alone, which is why all three lists must stay the same length.
        return id.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
         public ImageView book;

        public ViewHolder(View v) {
            super(v);
            book=v.findViewById(R.id.book);
        }
    }
}
