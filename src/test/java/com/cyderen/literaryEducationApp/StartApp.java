package com.cyderen.literaryEducationApp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyderen.literaryEducationApp.activity.LoadActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.StartGuideActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric (README): LoadActivity, the first start's guide, until MainActivity shows, against the backend
 * stand-in; writes target/start-main.png and prints the texts on the screen. Run it with
 * mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {
    @Test
    public void start() throws Exception {
        LoadActivity load = start(LoadActivity.class, null);
        StartGuideActivity guide = next(load, StartGuideActivity.class); // a first start shows the guide
        guideGoButton(guide).performClick();
        MainActivity main = next(guide, MainActivity.class);
        settle();
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + main.getClass().getSimpleName() + " shows (screenshot " + png + "):");
        System.out.println(texts(decor));
    }
}
