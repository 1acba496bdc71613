/*
 * Launches the activity through a launcher-style intent on a fixed 360 by 640 dp xhdpi screen. It
 * prints the title, each visible text, list sizes and menu titles, then draws the window into a
 * PNG. NATIVE graphics mode is what lets the drawing produce real pixels.
 */
package master.ds.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher icon does, prints what the screen shows and saves a picture of it
 * to target/screen.png. Run by `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.bdmaster.vpn", OpenVPNClient.class.getName());
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class, launch).setup().get();
        View screen = client.getWindow().getDecorView();
        System.out.println("== " + client.getTitle());
        print(screen);
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate into, so
        // the titles can be listed without opening the options menu.
        Menu menu = new PopupMenu(client, screen).getMenu();
        client.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) System.out.println("Menu: " + menu.getItem(i).getTitle());

        // The bitmap takes the decor view's laid-out size, which setup has already measured;
        // ARGB_8888 keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth-first, skipping views that are not visible along with their
     * children. An AdapterView prints only its item count, and its rows are not visited even
     * though it is a ViewGroup. TextViews, buttons among them, print their text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println(view.getClass().getSimpleName() + ": " + list.getCount() + " items");
        } else if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
