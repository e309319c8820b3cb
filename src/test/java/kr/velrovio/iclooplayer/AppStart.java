package kr.velrovio.iclooplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: does what Android does on a phone. Run as
 * mvn -B test -Dtest=AppStart [-Dvideo=/path/to/video.mp4]
 * It launches the manifest's launcher activity, answers the permission prompts as a user who allows
 * them, lets the app move on, opens the first folder, and saves a screenshot of the screen in front
 * under target/. With a video it hands the file over as a VIEW intent instead, so the player opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.start();
        AppHost.putVideo("swing.mp4");
        String video = System.getProperty("video");
        Activity front;
        if (video != null && video.length() > 0) {
            AppHost.allowAll();
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(video).getAbsoluteFile()), "video/*");
            String cls = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
            front = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), view).setup().get();
            AppHost.idle();
        } else {
            front = AppHost.launch();
            // the user opens the first folder: its videos with their durations and sizes
            Thread.sleep(1000);
            AppHost.idle();
            ((MainActivity) front).adapter.onItemClick(0);
        }
        Thread.sleep(1000);
        AppHost.idle();
        File png = AppHost.screenshot(front, "start");
        System.out.println("START screenshot: " + png);
        System.out.println("START activity in front: " + front.getClass().getName());
    }
}
