package kr.velrovio.iclooplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubhost.MediaStoreProvider;
import stubserver.StubServer;

/** The host's part, as a phone would do it: the server stand-in, the media store, the user's answers. */
public class AppHost {
    public static void start() throws Exception {
        StubServer.start();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // as on a phone, all-files access waits for the user (Robolectric's default allows it)
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    /** a user who allows: the runtime permissions and all-files access */
    public static void allowAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.INTERNET,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** a copy of the test video on external storage, where the media store finds it */
    public static File putVideo(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Swing");
        dir.mkdirs();
        File f = new File(dir, name);
        try (InputStream in = AppHost.class.getResourceAsStream("/swing.mp4")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the launcher's activity as a user who allows what it asks (permissions, all-files access), then the screen it opens */
    public static <T extends Activity> T launch() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // the permission prompt: the user taps "go" and allows everything asked
        Dialog prompt = dialog(android.app.AlertDialog.class);
        if (prompt != null && prompt.isShowing()) {
            prompt.findViewById(R.id.btnGo).performClick();
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            allowAll();
            splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        }
        Thread.sleep(400);
        idle();
        allowAllFiles(splash);
        return next(splash);
    }

    /** the last shown popup that is still up and matches (other popups, e.g. a notice, may be on top) */
    public static Dialog dialog(java.util.function.Predicate<Dialog> match) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && match.test(shown.get(i)))
                return shown.get(i);
        return null;
    }

    /** the popup of this type in front, past the main screen's event notice: the notice comes when the device info
     *  arrives on a thread of the main screen, at any time after, even in a later test */
    public static <T extends Dialog> T dialog(Class<T> type) {
        return type.cast(dialog(d -> type.isInstance(d) && d.findViewById(R.id.chkCloseNeverShow) == null));
    }

    /** the last request the server stand-in got for a path ending so, or null */
    public static StubServer.Req request(String pathEnd) {
        synchronized (StubServer.sRequests) {
            for (int i = StubServer.sRequests.size() - 1; i >= 0; i--)
                if (StubServer.sRequests.get(i).path.endsWith(pathEnd))
                    return StubServer.sRequests.get(i);
        }
        return null;
    }

    /** all-files access: the settings screen the activity opened, where the user allows it; that screen's intent, or null */
    public static Intent allowAllFiles(Activity a) {
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; )
            if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(r.intent.getAction())) {
                allowAll();
                shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
                return r.intent;
            }
        return null;
    }

    /** the activity the last one started, created and resumed as Android would */
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        idle();
        return a;
    }

    /** draws the activity's window into a PNG under target/ */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        File f = new File("target/" + name + ".png").getAbsoluteFile();
        try (FileOutputStream o = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }
}
