package com.valririx.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start, as the launcher runs it: SplashActivity, its services and the home screen from
 * the backend stand-in. Prints what the home screen shows and saves it as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1500dp-mdpi")
public class StartTest extends Host {

    @Test
    public void launcherOpensTheHomeScreenFromTheBackend() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SplashActivity.class.getName());
        open(SplashActivity.class, launcher);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("Comics"));

        until(() -> last(MainActivity.class) != null
                && last(MainActivity.class).nestedScrollView.getVisibility() == View.VISIBLE
                && MyResources.checkFileExistence(app(), "booklist"));
        MainActivity home = last(MainActivity.class);
        until(() -> MyResources.checkFileExistence(app(), "books"));

        System.out.println("Carousel: " + home.title_carousel + " -> " + home.id_carousel);
        RecyclerView[] rows = {home.recyclerView, home.popular_recyclerview, home.series_recyclerview,
                home.singleissue_recyclerview, home.swahili_recyclerview, home.sheng_recyclerview};
        String[] names = {"New releases", "Popular", "Series", "Single issues", "Swahili", "Sheng"};
        for (int i = 0; i < rows.length; i++) {
            System.out.println(names[i] + ": " + ((MainAdapter) rows[i].getAdapter()).title);
        }
        assertEquals(Arrays.asList("Shujaa Rising", "Mtaa Legends", "The comics shop"), home.title_carousel);
        assertEquals(6, home.title_newrelease.size());
        assertEquals(List.of("Mama Mboga", "Matatu Madness", "Nairobi Nights", "Mtaa Legends #1"), home.title_popular);
        assertEquals(List.of("Shujaa Rising #1", "Mtaa Legends #1"), home.title);
        assertEquals(List.of("Mama Mboga", "Matatu Madness", "Nairobi Nights", "Simba wa Mji", "The Last Safari"), home.title_singleissue);
        assertEquals(List.of("Mama Mboga", "Simba wa Mji"), home.title_swahili);
        assertEquals(List.of("Matatu Madness", "Mtaa Legends #1"), home.title_sheng);

        // The covers are in once Picasso has put the 282 by 400 resized images in place.
        ImageView cover = (ImageView) home.recyclerView.getLayoutManager().findViewByPosition(0);
        until(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 282);
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved as " + png.getAbsolutePath());
    }
}
