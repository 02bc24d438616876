/*
 * Supplies the reader's pages to a PagerAdapter. Each entry in paths is one page, and the matching
 * entry in host, at the same index, gives that page's server base. A page is loaded from the app's
 * files directory when it has been downloaded, and from host + path otherwise. The special entry
 * "rate" inflates a rating page instead; choosing a rating starts RateService and finishes the
 * hosting ReadActivity. Two interstitial ads are shown when particular page positions are
 * instantiated.
 */
package com.valririx.comics;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private InterstitialAd mInterstitialAd,mInterstitialAd2;
    private ArrayList<String> paths;
    /**
     * host must be at least as long as paths, because the remote load indexes it by the same
     * position.
     */
    private ArrayList<String> host;
    private int height,width;
    private String book_id;

    /**
     * The height and width given here are applied to every page view.
     */
    public CustomPagerAdapter(InterstitialAd interstitialAd,InterstitialAd interstitialAd2,Context context, ArrayList<String> host,ArrayList<String> paths,int height,int width,String book_id) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.host = host;
        this.paths = paths;
        this.width = width;
        this.height = height;
        mInterstitialAd = interstitialAd;
        mInterstitialAd2 = interstitialAd2;
        this.book_id = book_id;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView;
        // "rate" is a marker entry in paths, not an image path.
        if(paths.get(position).equalsIgnoreCase("rate")==true){
            itemView = mLayoutInflater.inflate(R.layout.ratebook, container, false);
            //RatingFeature
            RatingBar ratingBar = itemView.findViewById(R.id.ratingbook);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    Intent ratingservice = new Intent(mContext,RateService.class);
                    ratingservice.putExtra("id",book_id);
                    ratingservice.putExtra("value",rating);
                    // Every change sends the book id and the float rating to RateService. The cast
                    // below requires the context to be a ReadActivity.
                    mContext.startService(ratingservice);
                    //finish the activity
                    ((ReadActivity)mContext).finish();
                }
            });
            container.addView(itemView);
        }else{

            if(position==5){
                //this shows the first interstitial ad at the sixth page
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }else if(position==(getCount()-3) && mInterstitialAd2.isLoaded()){
                //this shows the second interstitial ad near the end of the book
                mInterstitialAd2.show();
            }

            itemView = mLayoutInflater.inflate(R.layout.bookpage, container, false);

            PhotoView imageView = itemView.findViewById(R.id.readpage);

            // Every page gets the fixed size from the constructor, which gives Picasso's fit() a
            // size to scale into.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

            // Uses the same key scheme as isComicDownloaded. For example, "images/pages/12/3.jpg"
            // gives key "12_3", and a stored value of "12_3.jpg" means the file
            // "<filesDir>/12_3.jpg" is used.
            String path = MyResources.getValue(mContext,paths.get(position).replace("images/pages/", "").replace("/", "_").replace(".jpg","").trim());
            if(path.equalsIgnoreCase(paths.get(position).replace("images/pages/", "").replace("/", "_").trim())==true){
            Picasso.get()
                    .load(new File(mContext.getFilesDir().getAbsolutePath() + "/" + paths.get(position).replace("images/pages/", "").replace("/", "_").trim()))
                    .placeholder(R.drawable.pageloading)
                    .error(R.drawable.pageloadingerror)
                    .fit()
                    .into(imageView);
            }else{
                // The page has not been downloaded, so it is loaded from its server base plus the
                // path.
                Picasso.get()
                        .load(host.get(position) + paths.get(position))
                        .placeholder(R.drawable.pageloading)
                        .error(R.drawable.pageloadingerror)
                        .fit()
                        .into(imageView);
            }

            container.addView(itemView);
        }
        return itemView;
    }




    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the inflated view itself, so that view is what gets removed here
        // and what isViewFromObject compares.
        container.removeView((View) object);
    }
}
