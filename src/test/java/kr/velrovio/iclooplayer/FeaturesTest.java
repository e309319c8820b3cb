/*
 * Robolectric tests of the main screen's features: purchases and cash points, the ad banner and
 * rewarded ads, file properties, camera recording, settings, ghost files and push messages. setUp
 * gives each test a fresh host: StubServer running, permissions granted, a copy of swing.mp4 on
 * storage, recorded requests cleared and product info dropped. Each test then builds MainActivity
 * through startMain, which waits for the login check. waitFor polls for work on app threads and
 * drains the main looper between sleeps, while idleFor moves the looper clock forward for delayed
 * UI work. Dialogs are found through AppHost.dialog, which skips the event notice, and server
 * effects are read from StubServer.sRequests.
 */
package kr.velrovio.iclooplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKImageList;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKFirebaseMessageService;
import kr.velrovio.tools.BKTools;
import stubserver.StubServer;

/** Jobs 9 to 15: purchases, ads, file properties, camera recording, settings, ghost files, push messages. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {
    /**
     * startMain sets this field, and every test calls startMain before using it.
     */
    MainActivity main;
    /**
     * This is the copy of swing.mp4 that setUp makes with REPLACE_EXISTING. The file-properties
     * test renames and then deletes it, so it has to be recreated before each test.
     */
    File video;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.allowAll();
        video = AppHost.putVideo("swing.mp4");
        // Requests from earlier tests are dropped, so counts such as
        // requests("/user_cash_update.php") start at zero.
        StubServer.sRequests.clear();
        // mProductInfo is static. Setting it to null makes the purchases test wait for product
        // info loaded during that test, not a leftover value.
        MainActivity.mProductInfo = null;
    }

    /** a user signed in before: the stored user id */
    static void signedIn(String user) {
        // commit() writes synchronously, so the user id is stored before startMain builds the
        // activity.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("user_id", user).commit();
    }

    /** the main screen, once its login check (a thread started on resume) has answered */
    void startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A request to either endpoint counts as the login check. A recorded request does not mean
        // the reply has been handled on the main thread, so a short sleep and a drain follow.
        waitFor(() -> requests("/get_device_info3.php") + requests("/users/login.php") > 0);
        Thread.sleep(100);
        AppHost.idle();
    }

    /** waits a few seconds at most for work on the app's threads */
    static void waitFor(BooleanSupplier done) throws Exception {
        // The wait is bounded at 100 rounds of 50 ms, about 5 s. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void idleFor(long ms) {
        // AppHost.idle runs only tasks already due. idleFor moves the main looper's clock forward
        // by the given time, so delayed messages such as countdowns fire without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** the interface the community page's script calls */
    static BKJavaInterface page(MainActivity a) {
        // This reads the object registered on webview2 under BKTools.JAVASCRIPT_INTERFACE_NAME, so
        // a test can call what the page's script would call without loading a page.
        return (BKJavaInterface) shadowOf((android.webkit.WebView) a.findViewById(R.id.webview2)).getJavascriptInterface(BKTools.JAVASCRIPT_INTERFACE_NAME);
    }

    static AlertDialog latestDialog() {
        // Returns the newest showing AlertDialog that is not the event notice, and fails the test
        // if there is none.
        AlertDialog d = AppHost.dialog(AlertDialog.class);
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    /** the message of the notice in front (the app's notices are AndroidX dialogs) */
    static String noticeText() {
        // Takes the newest showing dialog of any type that is not the event notice.
        android.app.Dialog d = AppHost.dialog(android.app.Dialog.class);
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void answerNotice(int which) {
        android.app.Dialog d = AppHost.dialog(android.app.Dialog.class);
        assertTrue(d.isShowing());
        ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        AppHost.idle();
    }

    static int requests(String path) {
        int n = 0;
        // The list is read under its own lock, as AppHost.request does.
        synchronized (StubServer.sRequests) {
            for (StubServer.Req r : StubServer.sRequests)
                if (r.path.endsWith(path))
                    n++;
        }
        return n;
    }

    static StubServer.Req lastRequest(String path) {
        StubServer.Req last = null;
        synchronized (StubServer.sRequests) {
            // The scan goes forward and overwrites last, so it returns the newest match, or null
            // when no path matches.
            for (StubServer.Req r : StubServer.sRequests)
                if (r.path.endsWith(path))
                    last = r;
        }
        return last;
    }

    // job 9: the subscription popup, cash points from a page and a paid feature in the player; the store answers unpaid
    @Test
    public void purchasesLeaveGatesShutForUnpaidUser() throws Exception {
        signedIn("golfer1");
        // golfer1 starts with 3 cash points on the server. The later check that the balance is
        // still 3 shows that the cancelled purchase changed nothing.
        StubServer.sCash.put("golfer1", 3);
        startMain();

        // subscription popup from the menu: monthly subscription, then lifetime
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_purchase));
        AlertDialog sub = latestDialog();
        // btnselect_price1 shows layBuysubgroup1 and hides layBuysub02. Checking chkPrice11 and
        // pressing btnsubscribe1 then starts a purchase that the store does not complete.
        sub.findViewById(R.id.btnselect_price1).performClick();
        assertEquals(View.VISIBLE, sub.findViewById(R.id.layBuysubgroup1).getVisibility());
        assertEquals(View.GONE, sub.findViewById(R.id.layBuysub02).getVisibility());
        ((RadioButton) sub.findViewById(R.id.chkPrice11)).setChecked(true);
        sub.findViewById(R.id.btnsubscribe1).performClick();
        AppHost.idle();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_purchase));
        latestDialog().findViewById(R.id.btnselect_price3).performClick();
        AppHost.idle();
        // No owned purchase was seeded in this test, so none of the purchases tried is registered
        // and the paid uses stay locked.
        assertFalse(MainActivity.isPurchaseReg(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH));
        assertFalse(MainActivity.isPurchaseReg(BKBillingActivity.ITEM_PURPOSE_BUY_LIFETIME));
        assertFalse(BKBillingActivity.isCanUses(BKBillingActivity.ITEM_PREG_USES_PRODOWNLOAD));
        assertFalse(BKBillingActivity.isCanUses(BKBillingActivity.ITEM_PREG_SWINGTRACER));

        // buy cash points, as the my page's script asks: prices and point amounts shown, the purchase cancelled
        waitFor(() -> MainActivity.mProductInfo != null);
        page(main).onclickChargeCash();
        AppHost.idle();
        AlertDialog cash = latestDialog();
        assertTrue(((TextView) cash.findViewById(R.id.chkPrice12)).getText().toString().contains("30"));
        ((RadioButton) cash.findViewById(R.id.chkPrice12)).setChecked(true);
        cash.findViewById(R.id.btnsubscribe1).performClick();
        AppHost.idle();
        // The sleep and the second drain give any report thread time to run, so the zero count is
        // meaningful. No cash-update request and a balance still at 3 show that the cancelled
        // purchase was never reported.
        Thread.sleep(200);
        AppHost.idle();
        assertEquals(0, requests("/user_cash_update.php"));
        assertEquals(3, (int) StubServer.sCash.get("golfer1"));

        // a paid feature in the player: the protractor offers the purchase and adds nothing
        BKVideoBaseActivity.StartPlayer(main, video.getAbsolutePath(), null, false);
        // AppHost.next builds the activity that StartPlayer asked for, using the intent recorded
        // on main, and resumes it.
        Activity player = AppHost.next(main);
        // Draw mode, then the angle tool: an unpaid user gets the protractor notice, and its
        // positive button leads to the purchase popup, recognised by its btnselect_price3 button.
        player.findViewById(R.id.btnModeDraw).performClick();
        AppHost.idle();
        player.findViewById(R.id.btnDrawAngle).performClick();
        AppHost.idle();
        AlertDialog feature = latestDialog();
        assertEquals(player.getString(R.string.bkview_notice_buy_protractor),
                ((TextView) feature.findViewById(R.id.txtDescription)).getText().toString());
        feature.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        AlertDialog offer = latestDialog();
        assertNotNull(offer.findViewById(R.id.btnselect_price3));
        assertFalse(BKBillingActivity.isCanUses(BKBillingActivity.ITEM_PREG_DRAWPROTRACTOR));
    }

    // job 10: the banner shows for an unpaid user; a rewarded ad hides it for a day
    @Test
    public void rewardedAdHidesBannerForADay() throws Exception {
        startMain();
        // The handler processes message 100 during the drain, before the banner is checked.
        main.mHandler.sendEmptyMessage(100);
        AppHost.idle();
        View banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_removeplaybanner));
        latestDialog().findViewById(R.id.btnClose).performClick();
        AppHost.idle();
        // The banner turns GONE asynchronously after btnClose, so waitFor polls instead of
        // asserting at once.
        waitFor(() -> banner.getVisibility() == View.GONE);
        // The stored hide time must be within 60000 ms of now. The default of -1 fails this check,
        // so a missing value is caught.
        long hidden = MainActivity.getPref(BKBillingActivity.BKPREF_PLAYBANNER_HIDE_DATE, -1L);
        assertTrue(Math.abs(System.currentTimeMillis() - hidden) < 60000);
        assertFalse(MainActivity.bShowListBanner);

        // a day later the banner is back
        MainActivity.setPref(BKBillingActivity.BKPREF_PLAYBANNER_HIDE_DATE, System.currentTimeMillis() - 86400000L - 1000);
        main.new CheckRegAsyncTask().start();
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
    }

    // job 10: a rewarded ad earns one cash point, reported to the server
    @Test
    public void rewardedAdEarnsOneCashPoint() throws Exception {
        signedIn("golfer2");
        startMain();
        page(main).onclickViewReward();
        AppHost.idle();
        // The wait needs the count to be exactly 1, so a second report of the same reward would
        // make the test fail.
        waitFor(() -> requests("/user_cash_update.php") == 1);
        StubServer.Req r = lastRequest("/user_cash_update.php");
        // The one report carries cash "1" and product ITEM_PURPOSE_POINT_REWARD, and the server
        // balance for golfer2 becomes 1.
        assertEquals("1", r.auth.get("cash"));
        assertEquals(BKBillingActivity.ITEM_PURPOSE_POINT_REWARD, r.auth.get("product"));
        assertEquals(1, (int) StubServer.sCash.get("golfer2"));
    }

    BKFilePropertyFragment openProperties(String path) throws Exception {
        // Message 200 with a path must put a BKFilePropertyFragment in fragmentContainer.
        // Advancing 600 ms lets its delayed work run before the caller reads the view.
        main.mHandler.obtainMessage(200, path).sendToTarget();
        AppHost.idle();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(f instanceof BKFilePropertyFragment);
        idleFor(600);
        return (BKFilePropertyFragment) f;
    }

    // job 11: a file's properties from its row in the list: shown, renamed, tagged, shared, played, deleted
    @Test
    public void filePropertiesRenameTagShareDeletePlay() throws Exception {
        startMain();
        main.adapter.setPath(video.getParent());
        AppHost.idle();
        RecyclerView list = main.findViewById(R.id.listview);
        // The list is measured and laid out at 1080x1920 by hand so that rows are bound and
        // findViewHolderForAdapterPosition can return one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The video must be in the listing, because the scan stops only at its row.
        int pos = 0;
        while (!video.getAbsolutePath().equals(main.adapter.getItem(pos).strFilename))
            pos++;
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pos);
        assertNotNull(row);
        row.itemView.findViewById(R.id.btnFileprop).performClick();
        AppHost.idle();
        BKFilePropertyFragment prop = (BKFilePropertyFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        idleFor(600);
        View v = prop.getView();
        // The name field shows the file name without its .mp4 extension, and the path field shows
        // only the folder.
        assertEquals("swing", ((TextView) v.findViewById(R.id.txtFilename)).getText().toString());
        assertEquals(video.getParent(), ((TextView) v.findViewById(R.id.txtFilepath)).getText().toString());

        // share: the chooser with the file
        v.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // a name that exists: the file stays, and Android's write prompt is raised
        AppHost.putVideo("other.mp4");
        ((EditText) v.findViewById(R.id.txtFilename)).setText("other");
        v.findViewById(R.id.btnSave).performClick();
        AppHost.idle();
        assertTrue(video.exists());
        assertEquals(MainActivity.DEF_REQ_RENAME_PERMISSION, shadowOf(main).getLastIntentSenderRequest().requestCode);

        // rename and tag, saved by the Save button
        v = openProperties(video.getAbsolutePath()).getView();
        ((EditText) v.findViewById(R.id.txtFilename)).setText("drive");
        ((EditText) v.findViewById(R.id.txtTag1)).setText("driver");
        v.findViewById(R.id.btnSave).performClick();
        AppHost.idle();
        // The rename to drive keeps the .mp4 extension, and the tag driver is stored in
        // TB_FILE_INFO under the new path as "#driver###", so the row follows the rename.
        File renamed = new File(video.getParent(), "drive.mp4");
        assertTrue(renamed.exists());
        assertFalse(video.exists());
        android.database.Cursor c = BKBillingActivity.getDB().rawQuery("select tags from TB_FILE_INFO where filename=?", new String[]{renamed.getAbsolutePath()});
        assertTrue(c.moveToNext());
        assertEquals("#driver###", c.getString(0));
        c.close();

        // play from the properties
        prop = openProperties(renamed.getAbsolutePath());
        // When the screen reopens, the saved tag is read back into txtTag1.
        assertEquals("driver", ((EditText) prop.getView().findViewById(R.id.txtTag1)).getText().toString());
        prop.getView().findViewById(R.id.btnPlayBack).performClick();
        // The play intent is checked after a 300 ms advance of the looper clock, so a delayed
        // start is also caught. The path travels in the "file" extra.
        idleFor(300);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(BKVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(renamed.getAbsolutePath(), play.getStringExtra("file"));

        // delete: "no" keeps the file, "yes" deletes it
        prop.getView().findViewById(R.id.btnDelete).performClick();
        // The negative answer keeps the file. The positive answer removes both the file and its
        // TB_FILE_INFO row, which is checked by a count of 0.
        answerNotice(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(renamed.exists());
        prop.getView().findViewById(R.id.btnDelete).performClick();
        answerNotice(DialogInterface.BUTTON_POSITIVE);
        assertFalse(renamed.exists());
        c = BKBillingActivity.getDB().rawQuery("select count(*) from TB_FILE_INFO where filename=?", new String[]{renamed.getAbsolutePath()});
        c.moveToNext();
        assertEquals(0, c.getInt(0));
        c.close();

        // a damaged video (no length, no frame): its properties open without holding up the screen
        File broken = new File(video.getParent(), "broken.mp4");
        try (FileOutputStream o = new FileOutputStream(broken)) {
            // The .mp4 file holds only text bytes and is added to the list with addSingleItem
            // before its properties open.
            o.write("not a video".getBytes());
        }
        BKFileFinderAdaptor.addSingleItem(broken.getParent(), broken.getAbsolutePath(), broken.length(), 0);
        assertEquals("broken", ((TextView) openProperties(broken.getAbsolutePath()).getView().findViewById(R.id.txtFilename)).getText().toString());
        // Advancing 600 ms of looper time must take less than 1.5 s of real time. Any blocking
        // work run in those tasks on the damaged file counts toward that limit.
        long start = System.currentTimeMillis();
        idleFor(600);
        assertTrue(System.currentTimeMillis() - start < 1500);
    }

    /**
     * Registers a camera with the CameraManager shadow. Its stream map lists the given output
     * sizes, its lens facing is set, and its sensor orientation is 90 degrees.
     */
    static void addCamera(Context ctx, String id, int facing, Size... sizes) {
        StreamConfigurationMapBuilder b = StreamConfigurationMapBuilder.newBuilder();
        for (Size s : sizes)
            b.addOutputSize(s);
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics scc = shadowOf(cc);
        scc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, b.build());
        scc.set(CameraCharacteristics.LENS_FACING, facing);
        scc.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf((CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, cc);
    }

    // job 12: camera recording: resolution, mode, swap, start timer and auto-stop, record/pause/stop, still capture
    @Test
    public void cameraRecordsWithTimerAndRegistersFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Back camera "0" offers 3840x2160, 1920x1080, 1280x720 and 640x480. Front camera "1"
        // offers only 1920x1080 and 1280x720.
        addCamera(app, "0", CameraCharacteristics.LENS_FACING_BACK, new Size(3840, 2160), new Size(1920, 1080), new Size(1280, 720), new Size(640, 480));
        addCamera(app, "1", CameraCharacteristics.LENS_FACING_FRONT, new Size(1920, 1080), new Size(1280, 720));
        startMain();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the camera screen has a sensor to listen to. The end of the
        // test checks that its listener is removed.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_recordcam));
        AppHost.idle();
        BKNewRecordCamFragment2 cam = (BKNewRecordCamFragment2) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        View v = cam.getView();
        TextView res = v.findViewById(R.id.btnRecordRes);
        // The defaults are 1080p and the normal recording mode.
        assertEquals("1080p", res.getText().toString());
        assertEquals(main.getString(R.string.menu_record_normal), ((TextView) v.findViewById(R.id.btnRecordMode)).getText().toString());

        // resolution menu: 2160p, 1080p, 720p (4:3 left out); pick 720p
        res.performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The four back-camera sizes give three menu items, because 640x480 is 4:3 and is left
        // out. getItem(2) is the third item, 720p.
        assertEquals(3, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        assertEquals("720p", res.getText().toString());

        // mode menu: no slow motion on this camera
        v.findViewById(R.id.btnRecordMode).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(menu.getMenu().findItem(R.id.menu_record_slow).isEnabled());
        assertTrue(menu.getMenu().findItem(R.id.menu_record_normal).isChecked());

        // swap to the front camera and back, keeping 720p
        v.findViewById(R.id.btnSwapCam).performClick();
        AppHost.idle();
        // The swap goes to id "1" and back to "0". 720p stays selected across it, and the front
        // camera also lists 1280x720.
        assertEquals("1", cam.mCurCameraInfo.strCamID);
        assertEquals("720p", res.getText().toString());
        v.findViewById(R.id.btnSwapCam).performClick();
        AppHost.idle();
        assertEquals("0", cam.mCurCameraInfo.strCamID);

        // timer: start after 3 s, stop after 3 s
        v.findViewById(R.id.btnTimerCam).performClick();
        AlertDialog timer = latestDialog();
        ((RadioButton) timer.findViewById(R.id.chkTimerStart02)).setChecked(true);
        ((RadioButton) timer.findViewById(R.id.chkTimerEnd02)).setChecked(true);
        ((CheckBox) timer.findViewById(R.id.chkUsesRecrodSound)).setChecked(false);
        timer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // With chkTimerStart02 and chkTimerEnd02 checked, the timer label reads "3s". Recording
        // sound is turned off in the same dialog.
        assertEquals("3s", ((TextView) v.findViewById(R.id.txtTimerCam)).getText().toString());

        // stop pressed during the start countdown: no recording starts later
        v.findViewById(R.id.btnRecord).performClick();
        // Stop is pressed 1 s into the 3 s countdown. After 3.1 s more of looper time, past the
        // original start point, nothing may be recording, so stopping cancels the pending start.
        idleFor(1000);
        v.findViewById(R.id.btnRecordStop).performClick();
        idleFor(3100);
        assertFalse(cam.isRecording());

        v.findViewById(R.id.btnRecord).performClick();
        AppHost.idle();
        assertFalse(cam.isRecording());
        // A new start shows txtRecordCountdown without recording yet. Recording begins after 3.1
        // s, just over the 3 s start delay.
        assertEquals(View.VISIBLE, v.findViewById(R.id.txtRecordCountdown).getVisibility());
        idleFor(3100);
        assertTrue(cam.isRecording());
        // A recorder width of 1280 shows that the 720p choice reached the MediaRecorder.
        assertEquals(1280, shadowOf(cam.mMediaRecorder).getVideoWidth());

        // pause and resume
        idleFor(1100);
        v.findViewById(R.id.btnRecordPause).performClick();
        assertTrue(cam.isRecordingPaused());
        v.findViewById(R.id.btnRecordPause).performClick();
        assertFalse(cam.isRecordingPaused());
        // After 1.1 s of recording followed by a pause and resume, the shown duration must equal
        // makeDurationFromSec(1).
        assertEquals(BKTools.makeDurationFromSec(1), ((TextView) v.findViewById(R.id.txtRecDuration)).getText().toString());

        // the auto-stop: the file is registered and its properties shown
        idleFor(2500);
        assertFalse(cam.isRecording());
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnRecord).getVisibility());
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(top instanceof BKFilePropertyFragment);
        String rec = ((BKFilePropertyFragment) top).mItemData.strFilename;
        // The recording must lie under getRootPath, contain _rec_ in its name and exist. The path
        // is the assert's message if the check fails.
        assertTrue(rec, rec.startsWith(BKTools.getRootPath(main)) && rec.contains("_rec_") && new File(rec).exists());
        android.database.Cursor c = BKBillingActivity.getDB().rawQuery("select count(*) from TB_FILE_INFO where filename=?", new String[]{rec});
        c.moveToNext();
        // Exactly one TB_FILE_INFO row must exist for the recording.
        assertEquals(1, c.getInt(0));
        c.close();

        // still capture from the camera screen
        main.onBackPressed();
        AppHost.idle();
        // the host hands the preview its surface
        ((android.view.TextureView) cam.getView().findViewById(R.id.texture)).setSurfaceTexture(new android.graphics.SurfaceTexture(0));
        // listFiles returns null when the folder is missing, so the earlier count is taken as 0 in
        // that case. One capture must add exactly one .jpg.
        File[] before = new File(BKTools.getRootPath(main)).listFiles((d, n) -> n.endsWith(".jpg"));
        cam.getView().findViewById(R.id.btnCapture).performClick();
        File[] after = new File(BKTools.getRootPath(main)).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals((before == null ? 0 : before.length) + 1, after.length);

        // leaving the camera screen ends its orientation listener
        main.onBackPressed();
        // A second back press leaves the camera screen. After 500 ms of looper time, the
        // SensorManager shadow must hold no listener.
        idleFor(500);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    // job 13: the settings screen changes what the player's toolbar and gestures offer
    @Test
    public void settingsChangePlayerToolbarAndGestures() throws Exception {
        startMain();
        // The defaults before any change are: settings 14 and 1 at 1, and setting 17 at 0.
        assertEquals(1, MainActivity.getSettingInfo(14));
        assertEquals(1, MainActivity.getSettingInfo(1));
        assertEquals(0, MainActivity.getSettingInfo(17));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        AppHost.idle();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(f instanceof BKSettingsFragment);
        ViewGroup items = f.getView().findViewById(R.id.laySettingList);
        CheckBox draw = null, bright = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            // Every child of laySettingList is cast to CheckBox, so the list may hold only
            // checkboxes. The box labelled screens_setting_visible17 must not appear at all.
            CheckBox cb = (CheckBox) items.getChildAt(i);
            String t = cb.getText().toString();
            assertNotEquals(main.getString(R.string.screens_setting_visible17), t);
            if (t.equals(main.getString(R.string.screens_setting_visible14))) draw = cb;
            if (t.equals(main.getString(R.string.screens_setting_gesture01))) bright = cb;
        }
        assertTrue(draw.isChecked());
        // Clicking the visible14 box and the gesture01 box turns settings 14 and 1 from 1 to 0.
        // Both values are read after btnBack.
        draw.performClick();
        bright.performClick();
        f.getView().findViewById(R.id.btnBack).performClick();
        AppHost.idle();
        assertEquals(0, MainActivity.getSettingInfo(14));
        assertEquals(0, MainActivity.getSettingInfo(1));

        BKVideoBaseActivity.StartPlayer(main, video.getAbsolutePath(), null, false);
        Activity player = AppHost.next(main);
        // In a new player, laybtnModeDraw is gone while laybtnModeSectionRepeat stays visible.
        assertEquals(View.GONE, player.findViewById(R.id.laybtnModeDraw).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.laybtnModeSectionRepeat).getVisibility());
    }

    static File ghostImage(String name) throws Exception {
        // Writes a 32x32 PNG of one opaque colour into the cache folder and returns the file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bm = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff336699);
        try (FileOutputStream o = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    // job 14: a downloaded ghost image makes a new ghost file, listed in the ghost-file list; the next one is added to it
    @Test
    public void ghostImageMakesNewGhostFileThenAddsToIt() throws Exception {
        startMain();
        BKJavaInterface.BKDownloadObj first = new BKJavaInterface.BKDownloadObj("https://media.example/ghost/a.png", "drive.big", "image/png", 1, 0);
        // The download names its target drive.big. strNewFilename is set to a local PNG before the
        // message is sent.
        first.strNewFilename = ghostImage("a.png").getAbsolutePath();
        main.mHandler.obtainMessage(610, first).sendToTarget();
        AppHost.idle();
        // Message 610 with the download brings up a choice, and the neutral button makes a new
        // ghost file.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.idle();
        // The path in first.strNewFilename is read after the app has handled the message. This
        // same path is later opened as an image list. The notice names the file "drive", the .big
        // name without its extension.
        File big = new File(first.strNewFilename);
        assertTrue(big.exists());
        assertEquals(String.format(main.getString(R.string.notice_ghost_createnew), "drive"), noticeText());

        // the second image: "add" opens the ghost-file list, the pick appends it
        BKJavaInterface.BKDownloadObj second = new BKJavaInterface.BKDownloadObj("https://media.example/ghost/b.png", "b.png", "image/png", 1, 0);
        second.strNewFilename = ghostImage("b.png").getAbsolutePath();
        main.mHandler.obtainMessage(610, second).sendToTarget();
        AppHost.idle();
        // The positive button opens BKBigfileFragment with btnNewGhost hidden.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(f instanceof BKBigfileFragment);
        assertEquals(View.GONE, f.getView().findViewById(R.id.btnNewGhost).getVisibility());
        RecyclerView list = f.getView().findViewById(R.id.listBigfile);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The list's only row is the drive file made above.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("drive", ((TextView) row.findViewById(R.id.videoTitle)).getText().toString());
        // Picking the row appends the second image and deletes its downloaded PNG.
        row.performClick();
        AppHost.idle();
        assertFalse(new File(second.strNewFilename).exists());
        BKImageList il = new BKImageList();
        // The ghost file must open with result 0 and report a length of 2: one image from each
        // download.
        assertEquals(0, il.open(big.getAbsolutePath(), "", false));
        assertEquals(2, il.getLength());
        il.closefiles();
        // After the pick, the list screen is no longer in front.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof BKBigfileFragment);
    }

    // job 14: a new ghost file that can't be made (an empty download) keeps the image and says so
    @Test
    public void failedNewGhostFileKeepsTheImage() throws Exception {
        startMain();
        BKJavaInterface.BKDownloadObj obj = new BKJavaInterface.BKDownloadObj("https://media.example/ghost/c.png", "chip.big", "image/png", 1, 0);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.png");
        // createNewFile gives an empty c.png, so making chip.big fails. The image stays and the
        // error_ghost_process notice shows.
        image.createNewFile();
        obj.strNewFilename = image.getAbsolutePath();
        main.mHandler.obtainMessage(610, obj).sendToTarget();
        AppHost.idle();
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.idle();
        assertTrue(image.exists());
        assertEquals(main.getString(R.string.error_ghost_process), noticeText());
    }

    // job 15: a push message counts its badge and its notification's shortcut opens its tab
    @Test
    public void pushMessageCountsBadgeAndOpensTab() throws Exception {
        startMain();
        // Robolectric creates the service, so onMessageReceived can be called directly.
        BKFirebaseMessageService service = Robolectric.setupService(BKFirebaseMessageService.class);
        Map<String, String> data = new HashMap<>();
        data.put("channel", "3");
        // Channel "3" matches notification id 3 below. The push intent value is passed through
        // unchanged.
        data.put(BKBillingActivity.NOTIFY_PUSH_INTENT_KEY, "shortcut://10,2,0");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("New reply", "A pro answered")));
        // The first message carries a notification body, and notification 3 shows that body as its
        // text.
        assertEquals("A pro answered", shadowOf(nm).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A second, data-only message on the same channel also adds to the count.
        service.onMessageReceived(new RemoteMessage(data));
        AppHost.idle();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // The badge must equal both messages plus any new_posts from the device info, with null
        // counted as 0. For example, new_posts of 4 gives 6.
        int posts = MainActivity.mDeviceInfo != null && MainActivity.mDeviceInfo.new_posts != null ? MainActivity.mDeviceInfo.new_posts : 0;
        assertEquals(2 + posts, nav.getBadge(R.id.navigation_community).getNumber());
        assertTrue(nav.getBadge(R.id.navigation_community).isVisible());

        Notification n = shadowOf(nm).getNotification(3);
        // The saved intent of the notification's PendingIntent starts a new MainActivity, which
        // must select navigation_tag.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        AppHost.idle();
        assertEquals(R.id.navigation_tag, ((BottomNavigationView) opened.findViewById(R.id.navigation)).getSelectedItemId());

        // the page clears the channel: the badge goes
        page(opened).onclickClearNoti(3);
        AppHost.idle();
        assertEquals(0, BKFirebaseMessageService.getNotificationCountChannel(opened, 3));
        assertNull(shadowOf(nm).getNotification(3));
    }
}
