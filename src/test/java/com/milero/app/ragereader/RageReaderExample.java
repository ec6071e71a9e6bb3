/*
 * Opens RageReader through the StandIn rule, waits until the first comic row's thumbnail has
 * replaced its first drawable, lets the main looper run half a second more, then prints the top
 * and bottom texts of every row that has a bottom text and draws the whole window into a PNG file.
 */
package com.milero.app.ragereader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milero.app.dolan.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's example: RageReader on the stand-in server. It prints the rows of the first page
 * and writes a screenshot to target/rage-reader.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RageReaderExample {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void showFirstPage() throws Exception {
        RageReader reader = standIn.openReader().get();
        ListView list = (ListView) reader.findViewById(R.id.items_list);
        // Child 0 is the list header, so child 1 is the first comic row.
        ImageView firstThumbnail = (ImageView) list.getChildAt(1).findViewById(R.id.icon);
        // Kept so the wait below compares by identity: it ends as soon as any other drawable is
        // set on the view.
        Drawable placeholder = firstThumbnail.getDrawable();
        StandIn.waitUntil(() -> firstThumbnail.getDrawable() != placeholder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // Picasso's fade-in
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView bottom = (TextView) list.getChildAt(i).findViewById(R.id.bottomtext);
            // Children without a bottomtext view, such as the header, are skipped.
            if (bottom != null) {
                TextView top = (TextView) list.getChildAt(i).findViewById(R.id.toptext);
                System.out.println(top.getText() + " | " + bottom.getText());
            }
        }
        View screen = reader.getWindow().getDecorView();
        // Sized from the decor view after setup has laid it out; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/rage-reader.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/rage-reader.png");
    }
}
