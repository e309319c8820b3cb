/*
 * Robolectric tests, run with native graphics, that drive the video player's tool modes by
 * clicking its buttons, then check the renderer's private fields, the saved files, the file
 * database and the requests the stub server recorded. setUp gives each test a started host, a test
 * video and an empty request log. tearDown drops owned purchases and the test user's server
 * entries, so a purchase or sign-in one test makes does not reach the next. Most tests begin with
 * open(), which builds the main screen, starts the player on the video and waits for its texture.
 * The helpers below it poll, advance the main looper, read and click dialogs, and feed touch or
 * seek-bar input.
 */
package kr.velrovio.iclooplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.OwnedPurchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKImageList;
import kr.velrovio.tools.BKBigFileAdaptor;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKTools;
import stubserver.StubServer;

/** Jobs 22, 23, 26, 27, 29-32 of the player: drawing and masks, colour, capture, recording, swing tracer, ghosts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerToolsTest {
    /**
     * User id that signIn registers with the stub server; tearDown removes it from the server's
     * user and cash maps after every test.
     */
    static final String USER = "ghost_maker";
    MainActivity main;
    BKVideoActivity player;
    /**
     * Set in setUp; it is the player's source, and the trace and upload tests compare output sizes
     * against its byte length.
     */
    File video;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.allowAll();
        video = AppHost.putVideo("swing.mp4");
        // The request list is static on the stub server, so it is emptied before each test;
        // otherwise AppHost.request could find an upload an earlier test made.
        StubServer.sRequests.clear();
    }

    @After
    public void tearDown() {
        // Purchases added here are static too; clearing them keeps the Pro subscription from the
        // tracer test out of the unpaid-user test.
        OwnedPurchases.clear();
        StubServer.sUsers.remove(USER);
        StubServer.sCash.remove(USER);
    }

    /** the main screen, then the player on the test video, loaded */
    void open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        // The main screen starts the player on the video's absolute path; AppHost.next then yields
        // the activity that main launched, which the tests treat as the player.
        BKVideoBaseActivity.StartPlayer(main, video.getAbsolutePath(), null, false);
        player = AppHost.next(main);
        // Playback has to load before any mode button is clicked, so this polls until the surface
        // reports a texture, and the next line requires exactly one.
        waitFor(() -> player.mVSurface.getLoadedTextureCount() > 0);
        assertEquals(1, player.mVSurface.getLoadedTextureCount());
    }

    /** a signed-in user the server knows, with cash, once the player has read it */
    void signIn(int cash) throws Exception {
        StubServer.sUsers.put(USER, new HashMap<>());
        StubServer.sCash.put(USER, cash);
        MainActivity.setPrefString("user_id", USER);
        // A cash check started from the player makes the app read the user's cash from the stub
        // server; the wait ends once the app's product info shows the same amount, e.g. signIn(10)
        // returns when cash reads 10.
        new BKBillingActivity.CheckCashTask(player, null).start();
        waitFor(() -> MainActivity.mProductInfo != null && MainActivity.mProductInfo.cash == cash);
    }

    /**
     * Polls up to 80 times, sleeping 50 ms and idling between checks, so about 4 seconds at most.
     * It never fails on a timeout; a later assertion reports the failure instead. The last idle
     * runs even when the condition already held, so work posted by that change still runs.
     */
    static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 80 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        AppHost.idle();
    }

    /**
     * Advances the main looper's clock by ms, running delayed posts due in that span without real
     * sleeping; used where the app acts after a delay, such as layout or ghost playback.
     */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * True when the first column of the file-count query, built by formatting the path into
     * BKFileFinderAdaptor's query string, is above zero; false when there is no row.
     */
    static boolean registered(String path) {
        try (Cursor c = BKBillingActivity.getDB().rawQuery(String.format(BKFileFinderAdaptor.QUERY_FILE_COUNT, path), null)) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    static Dialog dialog() {
        return AppHost.dialog(Dialog.class);
    }

    /** the message of a notice (the app's own or AppCompat's alert) */
    static String message(Dialog d) {
        // Framework alerts are read through their Robolectric shadow. Other dialogs are read from
        // their android.R.id.message view, with "" when there is none, so waits can test length()
        // > 0.
        if (d instanceof AlertDialog)
            return shadowOf((AlertDialog) d).getMessage().toString();
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    static void clickPositive(Dialog d) {
        // Anything that is not a framework AlertDialog is cast to the AppCompat one; a dialog of a
        // third class would throw ClassCastException here.
        if (d instanceof AlertDialog)
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Sends one gesture: down at the start, a move through the midpoint and the end, and up, all
     * sharing downTime t and spaced 10 ms apart. For example, (0,0) to (100,50) passes through
     * (50,25).
     */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Checks only every second row and column, so a 32 by 32 bitmap gives 256 samples. Matching is
     * exact on the ARGB value, so only pure white counts in the mask checks.
     */
    static int countPixels(Bitmap bmp, int colour) {
        int n = 0;
        for (int y = 0; y < bmp.getHeight(); y += 2)
            for (int x = 0; x < bmp.getWidth(); x += 2)
                if (bmp.getPixel(x, y) == colour) n++;
        return n;
    }

    /**
     * On Android, setProgress reports fromUser as false, so the listener is also called directly
     * with fromUser true, for handlers that only act on user drags. The listener may therefore see
     * the change twice.
     */
    static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /**
     * The fragment now in the activity's fragmentContainer, or null before one is added; tests
     * wait on it to know a property screen opened.
     */
    static Fragment fragmentIn(androidx.fragment.app.FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    // job 22
    @Test
    public void drawingLayerSendsEachMaskToTheRenderer() throws Exception {
        open();
        player.findViewById(R.id.btnModeDraw).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, player.mDrawLayerView.getVisibility());
        int[] buttons = { R.id.btnDrawMosaic, R.id.btnDrawBlur, R.id.btnDrawHighlight, R.id.btnDrawSharpness, R.id.btnDrawEdge };
        // Each tool button is clicked once; the loop below expects mask slots 1 to 5 filled and
        // checks nothing in slot 0.
        for (int b : buttons)
            player.mDrawLayerView.findViewById(b).performClick();
        AppHost.idle();
        Bitmap[] masks = ReflectionHelpers.getField(player.mVSurface, "mMaskBitmap");
        for (int type = 1; type <= 5; type++) {
            assertNotNull("mask " + type, masks[type]);
            assertTrue("mask " + type + " area", countPixels(masks[type], Color.WHITE) > 0);
        }
        // clearing the layer sends empty masks
        player.mDrawLayerView.findViewById(R.id.btnDrawClear).performClick();
        AppHost.idle();
        // The field is read again after clearing. Only slot 1 is checked, and it must hold no
        // white sample.
        masks = ReflectionHelpers.getField(player.mVSurface, "mMaskBitmap");
        assertEquals(0, countPixels(masks[1], Color.WHITE));
    }

    // job 22: a tap on nothing keeps the redo; a grown layer hits its shapes up to its new edge
    @Test
    public void drawingLayerUndoRedoAndTapsAfterResize() throws Exception {
        open();
        player.findViewById(R.id.btnModeDraw).performClick();
        // Half a second of looper time lets the layer lay out, so the width and height read next
        // are its real size.
        later(500);
        BKDrawView dv = player.mDrawLayerView;
        int w = dv.getWidth(), h = dv.getHeight();
        // A rectangle is added and undone, then a down and up at (1,1) hits no shape; the redo
        // that follows must still restore it, giving one object.
        dv.findViewById(R.id.btnDrawRect).performClick();
        dv.findViewById(R.id.btnDrawUndo).performClick();
        assertEquals(0, dv.getObjectSize());
        long t = android.os.SystemClock.uptimeMillis();
        dv.onTouch(dv, android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        dv.onTouch(dv, android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        dv.findViewById(R.id.btnDrawRedo).performClick();
        assertEquals(1, dv.getObjectSize());
        // the layer grows to twice its size, as on rotation: the rectangle's middle is at the old edge
        dv.layout(0, 0, 2 * w, 2 * h);
        // onTouch is called directly, without dispatch. For example, a 500 by 800 layer is laid
        // out again as 1000 by 1600 and the press lands at (500, 800); it must select object 0.
        dv.onTouch(dv, android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_DOWN, w, h, 0));
        assertEquals(0, dv.getSelectedObjectIndex());
    }

    // job 23
    @Test
    public void colourPanelAppliesColourAndFilter() throws Exception {
        open();
        player.findViewById(R.id.btnModeColor).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, player.mColorView.getVisibility());
        // Brightness at 75 is expected to read back as 0.5 in colour[0], with colour[1] at 1.0.
        // The blur slider at 40 must show up as 0.4 in the renderer's filter slot 1.
        slide(player.mColorView.findViewById(R.id.seekColorBrightness), 75);
        slide(player.mColorView.findViewById(R.id.seekFilterBlur), 40);
        AppHost.idle();
        float[] colour = new float[5];
        player.mVSurface.getColor(colour);
        assertEquals(0.5f, colour[0], 0.01f);
        assertEquals(1.0f, colour[1], 0.01f);
        float[] filter = ReflectionHelpers.getField(player.mVSurface, "mFilter");
        assertEquals(0.4f, filter[1], 0.01f);
    }

    // job 26
    @Test
    public void stillCaptureSavesTheFrameWithTheDrawing() throws Exception {
        open();
        player.findViewById(R.id.btnModeDraw).performClick();
        player.mDrawLayerView.findViewById(R.id.btnDrawRect).performClick();
        AppHost.idle();
        player.findViewById(R.id.btnModeCapture).performClick();
        AppHost.idle();
        // A rectangle drawn before capture has to appear in the JPEG. Exactly one path must be
        // handed to the media scanner, and the toast must name it.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        File image = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(image.getName().endsWith(".jpg"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(image.getAbsolutePath()));
        byte[] jpg = Files.readAllBytes(image.toPath());
        Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        // Red is matched by thresholds rather than exact value because JPEG compression shifts
        // colours; the test needs at least one red-ish sample among every second row and column.
        int red = 0;
        for (int y = 0; y < bmp.getHeight(); y += 2)
            for (int x = 0; x < bmp.getWidth(); x += 2) {
                int p = bmp.getPixel(x, y);
                if (Color.red(p) > 180 && Color.green(p) < 80 && Color.blue(p) < 80) red++;
            }
        assertTrue("the red rectangle is in the image", red > 0);
    }

    // job 27
    @Test
    public void screenRecordingStartPauseResumeStop() throws Exception {
        open();
        player.findViewById(R.id.btnRecord).performClick();
        AppHost.idle();
        assertTrue(player.mVSurface.isRecord());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnRecordStop).getVisibility());
        player.findViewById(R.id.btnRecordPause).performClick();
        AppHost.idle();
        assertTrue(player.mVSurface.isPauseRecord());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnRecordResume).getVisibility());
        player.findViewById(R.id.btnRecordResume).performClick();
        AppHost.idle();
        assertFalse(player.mVSurface.isPauseRecord());
        // The output name is read while recording, before stop, so the file can be checked
        // afterwards.
        String file = player.mVSurface.getLastEncodeFilename();
        player.findViewById(R.id.btnRecordStop).performClick();
        // After stop, a property fragment opens; the recording must exist on disk, be in the file
        // database, and be the file that fragment shows.
        waitFor(() -> fragmentIn(player) != null);
        assertFalse(player.mVSurface.isRecord());
        assertTrue(new File(file).exists());
        assertTrue(registered(file));
        BKFilePropertyFragment props = (BKFilePropertyFragment) fragmentIn(player);
        assertEquals(file, ((BKTools.BKMetaData) ReflectionHelpers.getField(props, "mItemData")).strFilename);
    }

    // job 29, with the tracer owned through a Pro subscription the store reports
    @Test
    public void swingTracerMakesTheTraceVideo() throws Exception {
        // The subscription is added before open(), so it is already owned when the player starts.
        OwnedPurchases.add(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH, BillingClient.SkuType.SUBS);
        open();
        player.changePlaySpeed(0.0f);
        player.findViewById(R.id.btnModeSwingTracer).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.viewmode_swingtracer).getVisibility());
        View make = player.findViewById(R.id.btnSwingMake);
        make.performClick();    // leaves the intro
        // Four marks at 200, 600, 900 and 1300 ms, each made by seeking and then clicking make.
        // editValue2 must read 600, the second mark, and the player must then be finishing.
        for (long t : new long[] { 200, 600, 900, 1300 }) {
            player.mBKCore.seekTime(t);
            make.performClick();
        }
        assertEquals("600", ((TextView) player.findViewById(R.id.editValue2)).getText().toString());
        assertTrue(player.isFinishing());
        later(1000);
        Dialog tracer = dialog();
        View btnMake = tracer.findViewById(R.id.btnMake);
        waitFor(btnMake::isEnabled);
        // The tracer dialog appears after a second of looper time. Its make button must become
        // enabled, and editSR01 is expected to read 4 after the four marks.
        assertEquals("4", ((TextView) tracer.findViewById(R.id.editSR01)).getText().toString());
        btnMake.performClick();
        waitFor(() -> fragmentIn(main) != null);
        // Exactly one file with the swing_trace_ prefix must be in the app's folder. It must be as
        // long as the source video, registered, and shown in a property fragment on the main
        // screen.
        File[] traces = new File(BKTools.getProswingPath(main)).listFiles((d, n) -> n.startsWith("swing_trace_"));
        assertEquals(1, traces.length);
        assertEquals(video.length(), traces[0].length());
        assertTrue(registered(traces[0].getAbsolutePath()));
        assertTrue(fragmentIn(main) instanceof BKFilePropertyFragment);
    }

    // rule: the paid drawing and tracer tools stay shut for an unpaid user
    @Test
    public void paidToolsOfferThePurchaseToAnUnpaidUser() throws Exception {
        open();
        player.findViewById(R.id.btnModeSwingTracer).performClick();
        AppHost.idle();
        // With no purchase, the tracer view stays hidden and a purchase dialog shows the tracer
        // notice in txtDescription.
        assertEquals(View.GONE, player.findViewById(R.id.viewmode_swingtracer).getVisibility());
        assertEquals(player.getString(R.string.notice_buy_swingtrace),
                ((TextView) dialog().findViewById(R.id.txtDescription)).getText().toString());

        // The angle tool is also paid: clicking it must add no shape and show the protractor
        // notice.
        player.findViewById(R.id.btnModeDraw).performClick();
        player.mDrawLayerView.findViewById(R.id.btnDrawAngle).performClick();
        AppHost.idle();
        assertEquals(0, player.mDrawLayerView.getObjectSize());
        assertEquals(player.getString(R.string.bkview_notice_buy_protractor),
                ((TextView) dialog().findViewById(R.id.txtDescription)).getText().toString());
    }

    /** a ghost file of three images, registered as the ghost-file list keeps them */
    File makeGhostFile() throws Exception {
        // Builds a three-image ghost file from solid red, green and blue 32 by 32 PNGs in the
        // app's root folder.
        File dir = new File(BKTools.getRootPath(main));
        int[] colours = { Color.RED, Color.GREEN, Color.BLUE };
        File big = new File(dir, "pose.big");
        for (int i = 0; i < 3; i++) {
            Bitmap bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(colours[i]);
            File png = new File(dir, "img" + i + ".png");
            try (FileOutputStream o = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            BKImageList list = new BKImageList();
            // The first image creates the container with makeBig. Later images open it (open must
            // return 0), append with addBody and close it. Each list's native side is released
            // every round.
            if (i == 0) {
                list.makeBig(png.getAbsolutePath(), big.getAbsolutePath());
            } else {
                assertEquals(0, list.open(big.getAbsolutePath(), "", true));
                list.addBody(png.getAbsolutePath());
                list.closefiles();
            }
            list.native_release();
        }
        // Registers the file so the ghost-file list on the player shows it in its first row.
        BKBigFileAdaptor.addSingleItem(big, 1, 0, 0);
        return big;
    }

    // job 30
    @Test
    public void ghostOverlayLoadsStepsAndPlaysItsImages() throws Exception {
        open();
        File big = makeGhostFile();
        player.findViewById(R.id.btnModeGhost).performClick();
        AppHost.idle();
        RecyclerView files = player.findViewById(R.id.listBigfile);
        assertNotNull(files);
        files.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        // Picking the file must put the player in play mode 6, the value the other ghost tests
        // wait for, and load three thumbnails.
        assertEquals(6, player.getPlayMode());
        RecyclerView thumbs = player.findViewById(R.id.listGhostThums);
        assertEquals(3, thumbs.getAdapter().getItemCount());
        // getConfigure(1) follows the shown image: 0 at load, 1 after tapping the second
        // thumbnail, and 2 after two seconds of ghost playback.
        assertEquals(0, player.mVSurface.getConfigure(1));

        thumbs.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.idle();
        assertEquals(1, player.mVSurface.getConfigure(1));

        player.findViewById(R.id.btnGhostPlay).performClick();
        later(2000);
        assertEquals(2, player.mVSurface.getConfigure(1));

        // Opacity at 40 must read 0.4 and colour at 20 must read 0.2 in the first extra value; the
        // renderer must also keep the ghost file's path.
        slide(player.findViewById(R.id.layGhostAlpha).findViewById(R.id.seekbar), 40);
        slide(player.findViewById(R.id.layGhostColor).findViewById(R.id.seekbar), 20);
        assertEquals(0.4f, player.mVSurface.getGhostAlpha(), 0.001f);
        float[] ext = ReflectionHelpers.getField(player.mVSurface, "mGhostExtValue");
        assertEquals(0.2f, ext[0], 0.001f);
        assertEquals(big.getAbsolutePath(), ReflectionHelpers.getField(player.mVSurface, "mStrGhostFile"));
    }

    // job 31: the rewarded-ad product, so no cash is needed
    @Test
    public void ghostFromTheCurrentFrame() throws Exception {
        open();
        player.findViewById(R.id.btnModeGhost2).performClick();
        AppHost.idle();
        Dialog confirm = dialog();
        // The confirm dialog must show the chkPrice12 option. OK is pressed with the default
        // choice, and the positive answer to the ad question follows.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.chkPrice12).getVisibility());
        confirm.findViewById(R.id.btnOK).performClick();
        AppHost.idle();
        // "watch an ad first?"
        clickPositive(dialog());
        // The ghost is saved under the download name made from "swing.big", matching the video's
        // name.
        File big = new File(BKTools.getDownloadFilename(player, "swing.big", false));
        waitFor(() -> big.exists() && player.getPlayMode() == 6);
        StubServer.Req up = AppHost.request("/ghost_upload.php");
        // The upload is expected with format 0, type 14 and quality 1, and a non-empty image.
        assertEquals("0", up.auth.get("req_format"));
        assertEquals("14", up.auth.get("req_type"));
        assertEquals("1", up.auth.get("req_quality"));
        assertTrue(up.files.get("image").length > 0);
        BKImageList list = new BKImageList();
        assertEquals(0, list.open(big.getAbsolutePath(), "", false));
        assertEquals(1, list.getLength());
        // The container must hold a single image byte-equal to the uploaded one and one
        // TB_BIGFILE_INFO row for it; the player must then list one thumbnail.
        assertArrayEquals(up.files.get("image"), list.getItemData(0));
        list.native_release();
        try (Cursor c = BKBillingActivity.getDB().rawQuery("select count(*) from TB_BIGFILE_INFO where filename=?", new String[] { big.getAbsolutePath() })) {
            assertTrue(c.moveToFirst() && c.getInt(0) == 1);
        }
        RecyclerView thumbs = player.findViewById(R.id.listGhostThums);
        assertEquals(1, thumbs.getAdapter().getItemCount());
    }

    // rule: a cash-priced ghost with too little cash asks to buy cash and sends nothing; with cash it is sent and charged
    @Test
    public void ghostFromTheFrameWithCash() throws Exception {
        open();
        // The app's product info must show zero cash before the cash-priced option is chosen. That
        // choice must then bring the needs-cash notice and send no upload.
        waitFor(() -> MainActivity.mProductInfo != null && MainActivity.mProductInfo.cash == 0);
        player.findViewById(R.id.btnModeGhost2).performClick();
        AppHost.idle();
        Dialog confirm = dialog();
        confirm.findViewById(R.id.chkPrice11).performClick();
        confirm.findViewById(R.id.btnOK).performClick();
        AppHost.idle();
        assertEquals(player.getString(R.string.error_needscash), message(dialog()));
        assertNull(AppHost.request("/ghost_upload.php"));

        signIn(10);
        player.findViewById(R.id.btnModeGhost2).performClick();
        AppHost.idle();
        confirm = dialog();
        confirm.findViewById(R.id.chkPrice11).performClick();
        confirm.findViewById(R.id.btnOK).performClick();
        File big = new File(BKTools.getDownloadFilename(player, "swing.big", false));
        waitFor(() -> big.exists() && player.getPlayMode() == 6);
        // After signIn(10) the same choice uploads with quality 0, unlike the ad product's 1, and
        // the server cash goes from 10 to 7, a charge of 3.
        assertEquals("0", AppHost.request("/ghost_upload.php").auth.get("req_quality"));
        assertEquals(Integer.valueOf(10 - 3), StubServer.sCash.get(USER));
    }

    // job 32: the wizard's whole-video upload
    @Test
    public void ghostWizardUploadsTheVideo() throws Exception {
        open();
        signIn(10);
        player.findViewById(R.id.btnModeGhost2).performClick();
        AppHost.idle();
        Dialog confirm = dialog();
        // The wizard path: chkPrice13 in the first dialog, then chkPrice12 in the selection
        // dialog, then guide page 08 must be shown and closed before the name dialog appears.
        confirm.findViewById(R.id.chkPrice13).performClick();
        confirm.findViewById(R.id.btnOK).performClick();
        AppHost.idle();
        Dialog select = dialog();
        select.findViewById(R.id.chkPrice12).performClick();
        select.findViewById(R.id.btnOK).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, player.mPageGuide08.getVisibility());
        player.mPageGuide08.findViewById(R.id.btnCloseGuide).performClick();
        AppHost.idle();
        Dialog name = dialog();
        // The name field is prefilled with "swing", the video's name without its extension.
        assertEquals("swing", ((TextView) name.findViewById(R.id.txtGhostName)).getText().toString());
        name.findViewById(R.id.btnOK).performClick();
        // Waits until the upload is recorded and a new dialog with a message has replaced the name
        // dialog.
        waitFor(() -> AppHost.request("/ghost_upload.php") != null && dialog() != name && message(dialog()).length() > 0);
        StubServer.Req up = AppHost.request("/ghost_upload.php");
        assertEquals("1", up.auth.get("req_format"));
        assertEquals(USER, up.auth.get("user_id"));
        // The upload must carry the user id, format 1 and the whole video. The result notice must
        // be the upload-success text, and cash drops from 10 to 6, a charge of 4.
        assertEquals(video.length(), up.files.get("video").length);
        assertEquals(player.getString(R.string.success_content_upload2), message(dialog()));
        assertEquals(Integer.valueOf(10 - 4), StubServer.sCash.get(USER));
    }

    // job 32, the head tracer: it needs a signed-in user; the product's price, the name of the job, then its upload
    @Test
    public void headTracerNeedsLoginThenOffersItsProduct() throws Exception {
        open();
        player.findViewById(R.id.btnModeTracer).performClick();
        AppHost.idle();
        // Without a signed-in user the tracer only shows the login-needed notice, which is
        // dismissed before signing in.
        assertEquals(player.getString(R.string.error_needtologinfirst), message(dialog()));
        dialog().dismiss();

        signIn(10);
        player.findViewById(R.id.btnModeTracer).performClick();
        AppHost.idle();
        Dialog select = dialog();
        assertNotNull(select.findViewById(R.id.imgPreviewProduct));
        // After sign-in, the selection dialog shows a preview and the price text formatted with 5.
        assertEquals(String.format(player.getString(R.string.title_buycontents_price), 5), ((TextView) select.findViewById(R.id.txtCash)).getText().toString());
        select.findViewById(R.id.btnOK).performClick();
        AppHost.idle();
        // Guide page 09 must be shown and closed before the name popup.
        assertEquals(View.VISIBLE, player.mPageGuide09.getVisibility());
        player.mPageGuide09.findViewById(R.id.btnCloseGuide).performClick();
        AppHost.idle();
        // cash and availability pass: the head tracer's name popup, then the upload with the video's frame
        Dialog name = dialog();
        // The name popup's title must be the head-tracer title. A typed name replaces its default,
        // and OK must end in the third upload-success notice.
        assertEquals(player.getString(R.string.title_bigfilemake3), ((TextView) name.findViewById(R.id.txtTitle)).getText().toString());
        ((TextView) name.findViewById(R.id.txtGhostName)).setText("Head still C");
        name.findViewById(R.id.btnOK).performClick();
        waitFor(() -> dialog() != name && message(dialog()).length() > 0);
        assertEquals(player.getString(R.string.success_content_upload3), message(dialog()));
        StubServer.Req up = AppHost.request("/ghost_upload.php");
        // The upload must have format 1, type 13, the whole video and a non-empty image, and cash
        // drops from 10 to 5.
        assertEquals("1", up.auth.get("req_format"));
        assertEquals("13", up.auth.get("req_type"));
        assertEquals(video.length(), up.files.get("video").length);
        assertTrue(up.files.get("image").length > 0);
        assertEquals(Integer.valueOf(10 - 5), StubServer.sCash.get(USER));
    }
}
