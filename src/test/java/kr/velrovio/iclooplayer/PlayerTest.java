/*
 * Robolectric tests drive the video player through the app's own screens. Each test places clips
 * with AppHost.putVideo, reaches the main screen through startMain and taps a file row, then works
 * on the started player through its views, touch listeners and public fields. The helpers build
 * that path: fileRow opens the first folder when the list is in folder mode, openPlayer taps the
 * row and waits until the duration is known, and nextPlayer turns the intent the main screen
 * started into a running activity. Playback runs on its own threads, so results are polled with
 * waitFor. The database handle is static, so freshDatabase clears it before every test.
 */
package kr.velrovio.iclooplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.tools.BKFileFinderAdaptor;

/** The player's jobs (18-21, 24, 25, 28, 33), driven from the main screen or an intent. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Runs before each test, so a test opens its database on its own files instead of reusing the
     * handle a previous test left in the static field.
     */
    @org.junit.Before
    public void freshDatabase() {
        // the app keeps its database in a static field; each test has its own files
        BKBillingActivity.mDB_main = null;
    }

    /** the activity the app started last, skipping the permission prompts it asked for */
    static <T extends Activity> T nextPlayer(Activity from) throws Exception {
        // Drains the queue of started intents until one whose class name contains ".BKVideo",
        // skipping intents without a component and any other activity.
        Intent i;
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().contains(".BKVideo")));
        // If the queue runs out first, i is null and the test fails here rather than later on a
        // null component.
        assertNotNull(i);
        // The cast is unchecked: the caller's declared type decides T, so a player of another
        // class fails at the caller's assignment.
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(i.getComponent().getClassName());
        // The activity is built with the started intent itself, so it sees the same extras;
        // setup() takes it through create, start and resume.
        T a = Robolectric.buildActivity(cls, i).setup().get();
        AppHost.idle();
        return a;
    }

    /** the start as AppStart does it: splash, the user allows, the main screen */
    static MainActivity startMain() throws Exception {
        AppHost.start();
        return AppHost.launch();
    }

    /**
     * Lets a condition throw checked exceptions, so lambdas can call code that declares them.
     */
    interface Cond { boolean ok() throws Exception; }

    static void waitFor(Cond c) throws Exception {
        // At most 100 rounds of a 30 ms sleep plus AppHost.idle(), about 3 s in all, returning as
        // soon as the condition holds.
        for (int i = 0; i < 100 && !c.ok(); i++) {
            Thread.sleep(30);
            AppHost.idle();
        }
        // The condition is checked once more, so one that turns true during the last round still
        // passes; a condition with side effects runs that extra time.
        assertTrue("timed out", c.ok());
    }

    /**
     * RecyclerView binds view holders only during layout, so the list is measured and laid out at
     * an exact 1080x1920 before the lookup.
     */
    static View row(RecyclerView list, int pos) {
        AppHost.idle();
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        // Null when the position has no bound holder, for example -1 from indexOf or a row beyond
        // the laid-out height.
        return h == null ? null : h.itemView;
    }

    /** the home tab's first folder, then the row of the file named name */
    static View fileRow(MainActivity main, String name) throws Exception {
        RecyclerView list = main.findViewById(R.id.listview);
        // Rows are loaded asynchronously; nothing is clicked until the adapter has at least one
        // item.
        waitFor(() -> main.adapter.getItemCount() > 0);
        // In folder mode the first row is a folder; clicking it switches to file mode. The wait
        // then needs both the mode change and the named file to be present.
        if (main.adapter.isFolderMode()) {
            row(list, 0).performClick();
            waitFor(() -> !main.adapter.isFolderMode() && indexOf(main.adapter, name) >= 0);
        }
        return row(list, indexOf(main.adapter, name));
    }

    /**
     * Matches on "/" + name so that "a.mp4" finds ".../a.mp4" but not ".../ba.mp4"; returns -1
     * when no item matches.
     */
    static int indexOf(BKFileFinderAdaptor a, String name) {
        for (int i = 0; i < a.getItemCount(); i++)
            if (a.getItem(i).strFilename.endsWith("/" + name))
                return i;
        return -1;
    }

    /** main screen → folder → tap the file: the player, once it runs (duration known) */
    static BKVideoActivity openPlayer(MainActivity main, String name) throws Exception {
        fileRow(main, name).performClick();
        BKVideoActivity player = nextPlayer(main);
        // The duration is only filled in once the clip has opened, and mPlayControl may still be
        // null just after setup.
        waitFor(() -> player.mPlayControl != null && player.mPlayControl.lDuration > 0);
        return player;
    }

    /** lets the show/hide animations run */
    static void settle() {
        // Advances the main looper's clock by 500 ms and runs the delayed work due in that span,
        // without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    /**
     * Every event of one gesture shares the same down time; the event time is 10 ms later and the
     * meta state is 0.
     */
    static MotionEvent ev(long down, int action, float x, float y) {
        return MotionEvent.obtain(down, down + 10, action, x, y, 0);
    }

    /** a one-finger stroke through the view's touch listener */
    static void stroke(View v, float x0, float y0, float x1, float y1) {
        // The listener is called directly, so the view's normal touch dispatch is bypassed.
        View.OnTouchListener l = shadowOf(v).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        l.onTouch(v, ev(t, MotionEvent.ACTION_DOWN, x0, y0));
        // Four moves at quarter steps followed by UP at the end point: from x 0 to 100 the moves
        // land at 25, 50, 75 and 100.
        for (int i = 1; i <= 4; i++)
            l.onTouch(v, ev(t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4));
        l.onTouch(v, ev(t, MotionEvent.ACTION_UP, x1, y1));
        AppHost.idle();
    }

    /**
     * DOWN and UP at one point with no move between; two calls in a row act as the double tap in
     * playFile.
     */
    static void tap(View v, float x, float y) {
        View.OnTouchListener l = shadowOf(v).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        l.onTouch(v, ev(t, MotionEvent.ACTION_DOWN, x, y));
        l.onTouch(v, ev(t, MotionEvent.ACTION_UP, x, y));
        AppHost.idle();
    }

    /** two fingers spreading apart */
    static void pinch(View v, float cx, float cy) {
        View.OnTouchListener l = shadowOf(v).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        pp[0].id = 0; pp[1].id = 1;
        // The first finger goes down 50 px left of the centre on its own, before the second
        // pointer joins.
        l.onTouch(v, ev(t, MotionEvent.ACTION_DOWN, cx - 50, cy));
        for (int i = 0; i <= 3; i++) {
            MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
            // Each finger moves 30 px further out per step: at step 3 they sit at cx-140 and
            // cx+140, a span of 280 against 100 at the start.
            pc[0].x = cx - 50 - 30 * i; pc[0].y = cy; pc[1].x = cx + 50 + 30 * i; pc[1].y = cy;
            // Step 0 sends ACTION_POINTER_DOWN with pointer index 1 encoded in the action bits;
            // steps 1 to 3 are moves.
            int action = i == 0 ? (MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)) : MotionEvent.ACTION_MOVE;
            // Two pointers, meta and button state 0, precision 1 in both axes, device, edge flags,
            // source and flags 0.
            l.onTouch(v, MotionEvent.obtain(t, t + 10 + i, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        AppHost.idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playFile() throws Exception {
        AppHost.putVideo("swing.mp4");
        MainActivity main = startMain();
        BKVideoActivity player = openPlayer(main, "swing.mp4");
        BKCore core = player.mBKCore;
        assertTrue(player.strFileURLMain.endsWith("/swing.mp4"));
        // The duration label shows the clip's length in the player's minutes:seconds.tenths
        // format.
        assertEquals("00:01.9", text(player, R.id.txtPlayDuration));
        // 160x120 clip: the screen turns landscape
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        // play/pause toggles (the short clip may have played to its end already)
        float before = core.getPlaySpeed();
        // The expected speed depends on the state before: a paused clip starts at 1x, a playing
        // one pauses at 0.
        click(player, R.id.btnPlayPause);
        assertEquals(before == 0f ? 1f : 0f, core.getPlaySpeed(), 0f);
        // Only when the click started playback is a second click needed; both branches end paused
        // for the checks that follow.
        if (before == 0f)
            click(player, R.id.btnPlayPause);
        // the position holds while paused
        assertEquals(0f, core.getPlaySpeed(), 0f);
        long t = core.getCurrentTime();
        // An exact match after 150 ms shows that the position did not advance while paused.
        Thread.sleep(150);
        assertEquals(t, core.getCurrentTime());

        // speed: the speed button steps up from pause to 0.1x, the jog panel's + to 0.2x
        click(player, R.id.btnSpeed);
        assertEquals(0.1f, core.getPlaySpeed(), 0.001f);
        click(player, R.id.btnSpeedUp2);
        assertEquals(0.2f, core.getPlaySpeed(), 0.001f);
        assertEquals("0.2x", text(player, R.id.btnSpeed2));
        long t0 = core.getCurrentTime();
        // At 0.2x, 300 ms of wall time is about 60 ms of media; the bounds 50 to 200 allow for
        // thread scheduling.
        Thread.sleep(300);
        long dt = core.getCurrentTime() - t0;
        assertTrue("0.2x over 300 ms: " + dt, dt >= 50 && dt < 200);

        // volume (right third, only while playing) and brightness (left third)
        View root = player.findViewById(R.id.rootview);
        int w = root.getWidth(), h = root.getHeight();
        AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 0 so any rise from the upward drag shows; the speed is still 0.2
        // here, and the volume drag only works while playing.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // An upward drag from 80% to 20% of the height in the right-hand third of the screen.
        stroke(root, w * 0.9f, h * 0.8f, w * 0.9f, h * 0.2f);
        assertTrue(am.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        assertTrue(text(player, R.id.txt_info).endsWith("%"));
        stroke(root, w * 0.1f, h * 0.8f, w * 0.1f, h * 0.2f);
        // The drag stores the brightness in the default preferences under "brightness"; -1 marks a
        // missing value.
        float bright = android.preference.PreferenceManager.getDefaultSharedPreferences(player).getFloat("brightness", -1f);
        assertEquals(bright, player.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(bright > 0.4f);

        // zoom, then pan the zoomed picture, double tap restores the size
        pinch(root, w / 2f, h / 2f);
        assertTrue(player.mVSurface.getDrawScale(0) > 1f);
        // While zoomed, a one-finger drag 100 px to the right pans the picture, giving a positive
        // x offset.
        stroke(root, w / 2f, h / 2f, w / 2f + 100, h / 2f);
        float[] off = new float[2];
        player.mVSurface.getDrawOffset(0, off);
        assertTrue(off[0] > 0f);
        tap(root, w / 2f, h / 2f);
        tap(root, w / 2f, h / 2f);
        assertEquals(1f, player.mVSurface.getDrawScale(0), 0f);

        // seek bar to 1.0 s, then one frame on with the jog
        assertEquals(0.2f, core.getPlaySpeed(), 0.001f);
        // The speed is still 0.2 from the jog panel, so one click pauses.
        click(player, R.id.btnPlayPause);
        assertEquals(0f, core.getPlaySpeed(), 0f);
        SeekBar seek = player.findViewById(R.id.seekPlayPos);
        // The seek bar's listener is driven by hand: the seek happens on stop tracking, and the
        // progress value is in milliseconds, as the 1000 check shows.
        SeekBar.OnSeekBarChangeListener sl = shadowOf(seek).getOnSeekBarChangeListener();
        sl.onStartTrackingTouch(seek);
        seek.setProgress(1000);
        sl.onStopTrackingTouch(seek);
        assertEquals(1000, core.getCurrentTime());
        View jog = player.findViewById(R.id.imgJogCtrl);
        // A 50 px rightward stroke on the jog steps the paused clip forward and leaves it paused.
        stroke(jog, 10, 10, 60, 10);
        assertTrue(core.getCurrentTime() > 1000);
        assertEquals(0f, core.getPlaySpeed(), 0f);
        // jog button: plays at the default speed
        tap(jog, jog.getWidth() / 2f, jog.getHeight() / 2f);
        // Only the size of the speed is checked, not its sign.
        assertEquals(1f, Math.abs(core.getPlaySpeed()), 0f);
        long tj = core.getCurrentTime();
        click(player, R.id.btnMoveBack3);
        // Checked against the time just before the click, so the step back must exceed 800 ms.
        assertTrue(core.getCurrentTime() < tj - 800);

        // rotation: the play bar lies in one row in landscape
        Configuration land = new Configuration(player.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The resources' configuration is changed as well as the one handed to
        // onConfigurationChanged, so code reading either sees landscape.
        player.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
        player.onConfigurationChanged(land);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) player.findViewById(R.id.layPlayBar)).getOrientation());

        // back: first closes the guide shown at start, then the player
        player.onBackPressed();
        settle();
        assertEquals(View.GONE, player.mPageGuide02.getVisibility());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void openFromAnotherApp() throws Exception {
        // Two clips are stored so the media store query has a second row to pick.
        AppHost.putVideo("first.mp4");
        File video = AppHost.putVideo("shared.mp4");
        AppHost.start();
        AppHost.allowAll();
        // SEND with the media store's content uri of the second video: the path behind it plays
        Uri content;
        String path;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToPosition(1));
            // The content uri is built from the row's _ID; the DATA column gives the file path the
            // player is expected to resolve it to.
            content = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(c.getLong(c.getColumnIndex(MediaStore.MediaColumns._ID))));
            path = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, content);
        String cls = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name;
        BKVideoActivity player = (BKVideoActivity) Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), send).setup().get();
        waitFor(() -> player.mPlayControl.lDuration > 0);
        assertEquals(path, player.strFileURLMain);
        assertEquals("00:01.9", text(player, R.id.txtPlayDuration));

        // VIEW with the file's uri
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/*");
        cls = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        BKVideoActivity player2 = (BKVideoActivity) Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), view).setup().get();
        waitFor(() -> player2.mPlayControl.lDuration > 0);
        // A status of 3 or more is the same threshold that openAnotherFileFromPlayer accepts from
        // the log.
        assertTrue(player2.mBKCore.getStatus() >= 3);
    }

    @Test
    public void missingFileReportsError() throws Exception {
        MainActivity main = startMain();
        // The path points at a file that was never created, so the player must report the failure.
        BKVideoBaseActivity.StartPlayer(main, "/sdcard/none.mp4", null, false);
        BKVideoActivity player = nextPlayer(main);
        waitFor(() -> AppHost.dialog(androidx.appcompat.app.AlertDialog.class) != null);
        androidx.appcompat.app.AlertDialog error = AppHost.dialog(androidx.appcompat.app.AlertDialog.class);
        assertEquals(player.getString(R.string.error_playvideo), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // Confirming the error dialog closes the player.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(player.isFinishing());
    }

    /** the row's pose button opens the pose screen; Next at each time stores the four poses */
    static BKVideoActivity setPoses(MainActivity main, String name, long... times) throws Exception {
        // the list view (not the grid) has the rows' pose button
        MainActivity.setPref(BKBillingActivity.BKPREF_VIEW_OPTION, 0);
        main.initFolderList();
        fileRow(main, name).findViewById(R.id.btnFilePose).performClick();
        BKVideoActivity player = nextPlayer(main);
        waitFor(() -> player.mPlayControl.lDuration > 0);
        assertEquals(BKVideoBaseActivity.VIDEO_MODE_SWINGPOSE_SETTINGS, player.getPlayMode());
        assertEquals(View.VISIBLE, player.mViewPoseSetting.getVisibility());
        // Pose setting opens paused, so each seek below stays where it is set.
        assertEquals(0f, player.mBKCore.getPlaySpeed(), 0f);
        // Each time is set by a seek followed by Next; after the fourth Next the screen closes, as
        // swingPoseSetting checks.
        for (long t : times) {
            player.mBKCore.seekTime(t);
            click(player, R.id.btnSwingPoseNext);
        }
        return player;
    }

    @Test
    public void compareTwoVideos() throws Exception {
        File a = AppHost.putVideo("a.mp4");
        File b = AppHost.putVideo("b.mp4");
        MainActivity main = startMain();
        setPoses(main, "a.mp4", 100, 400, 800, 1200);
        setPoses(main, "b.mp4", 200, 600, 1000, 1600);
        // compare mode from the options menu, then pick two files
        org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem(R.id.action_compare);
        // A RoboMenuItem with the menu id stands in for a tap on the options menu entry.
        main.onOptionsItemSelected(item);
        assertTrue(main.bCompareMode);
        fileRow(main, "a.mp4").performClick();
        // The first file in compare mode is only selected; the second opens the compare screen.
        assertEquals(a.getAbsolutePath(), main.adapter.strSelItem_filename);
        fileRow(main, "b.mp4").performClick();
        BKVideoCompareActivity cmp = nextPlayer(main);
        waitFor(() -> cmp.findViewById(R.id.layComparePose).getVisibility() == View.VISIBLE);
        assertTrue(cmp.mBKCore.getStatus() >= 4);
        assertTrue(cmp.mBKCoreCompare.getStatus() >= 4);
        // One texture per loaded clip, two in all.
        assertEquals(2, cmp.mVSurface.getLoadedTextureCount());
        // preset 3 moves both locked players to their third pose
        click(cmp, R.id.imgPose03);
        // Preset 3 is the third pose of each clip: 800 for a and 1000 for b.
        assertEquals(800, cmp.mBKCore.getCurrentTime());
        assertEquals(1000, cmp.mBKCoreCompare.getCurrentTime());
        // unlocking the second player: only the first follows preset 1
        ((android.widget.CheckBox) cmp.findViewById(R.id.chkJogSub)).setChecked(false);
        click(cmp, R.id.imgPose01);
        assertEquals(100, cmp.mBKCore.getCurrentTime());
        assertEquals(1000, cmp.mBKCoreCompare.getCurrentTime());
    }

    @Test
    public void swingPoseSetting() throws Exception {
        File video = AppHost.putVideo("swing.mp4");
        MainActivity main = startMain();
        BKVideoActivity player = setPoses(main, "swing.mp4", 300, 700, 1100, 1500);
        assertTrue(player.isFinishing());
        // the fields and POSE_D1..4 hold the poses in time order
        assertEquals("300", ((TextView) player.mViewPoseSetting.findViewById(R.id.editValue1)).getText().toString());
        assertEquals("700", ((TextView) player.mViewPoseSetting.findViewById(R.id.editValue2)).getText().toString());
        java.util.Map<String, Long> rows = new java.util.HashMap<>();
        // Each bookmark row is keyed by its name in column 2 with its time in column 1; a repeated
        // name would collapse in the map, so four entries means four names.
        try (Cursor c = BKBillingActivity.getDB().rawQuery(String.format(BKBookmarkView.QUERY_SELECT_BOOKMARK, video.getAbsolutePath()), null)) {
            while (c.moveToNext())
                rows.put(c.getString(2), c.getLong(1));
        }
        assertEquals(4, rows.size());
        assertEquals(Long.valueOf(300), rows.get("POSE_D1"));
        assertEquals(Long.valueOf(700), rows.get("POSE_D2"));
        assertEquals(Long.valueOf(1100), rows.get("POSE_D3"));
        assertEquals(Long.valueOf(1500), rows.get("POSE_D4"));
        // the file list marks the file as posed
        main.adapter.notifyDataSetChanged();
        View row = fileRow(main, "swing.mp4");
        // A file with poses shows btnFilePose2 in place of btnFilePose1.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnFilePose2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btnFilePose1).getVisibility());
    }

    @Test
    public void bookmarks() throws Exception {
        AppHost.putVideo("swing.mp4");
        MainActivity main = startMain();
        BKVideoActivity player = openPlayer(main, "swing.mp4");
        // Paused so the seeks below are not moved on by playback before the checks.
        player.changePlaySpeed(0f);
        click(player, R.id.btnModeBookmark);
        settle();
        assertEquals(View.VISIBLE, player.mBookmarkView.getVisibility());
        ListView lv = player.findViewById(R.id.bmlistview);
        player.mBKCore.seekTime(500);
        click(player, R.id.btnBookmarkAdd);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(500L, ((BKBookmarkView.ItemBookMark) lv.getAdapter().getItem(0)).position);
        // the row reads light on the panel's dark background
        TextView bm = (TextView) lv.getAdapter().getView(0, null, lv);
        // Luminance above 0.7 means a light text colour on the panel's dark background.
        assertTrue(android.graphics.Color.luminance(bm.getCurrentTextColor()) > 0.7f);
        try (Cursor c = BKBillingActivity.getDB().rawQuery("select position from TB_BOOKMARK", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(500, c.getLong(0));
        }
        // a tap jumps back to it
        player.mBKCore.seekTime(1500);
        // A click on row 0 seeks back to the stored 500 ms.
        lv.performItemClick(null, 0, 0);
        assertEquals(500, player.mBKCore.getCurrentTime());
        // a long tap deletes it after the confirm
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        AppHost.idle();
        // The long tap only asks; the bookmark goes once the dialog's positive button is clicked.
        AppHost.dialog(androidx.appcompat.app.AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void flipAndFabMenu() throws Exception {
        AppHost.putVideo("swing.mp4");
        MainActivity main = startMain();
        BKVideoActivity player = openPlayer(main, "swing.mp4");
        click(player, R.id.btnFABMenu);
        settle();
        assertTrue(player.bExpandFAB);
        // When the menu is open, its first entry sits below its resting place.
        assertTrue(player.findViewById(R.id.btnFABMenu1).getTranslationY() > 0);
        click(player, R.id.btnFABMenu2);
        settle();
        // The second entry sets flip 1 on surface 0 and closes the menu, moving the entry back to
        // 0.
        assertEquals(1, player.mVSurface.getDrawFlip(0));
        assertFalse(player.bExpandFAB);
        assertEquals(0f, player.findViewById(R.id.btnFABMenu1).getTranslationY(), 0.5f);
        // The flip button switches the flip set from the menu back to 0.
        click(player, R.id.btnModeFlipY);
        assertEquals(0, player.mVSurface.getDrawFlip(0));
        // the menu's colour entry opens the colour panel
        click(player, R.id.btnFABMenu);
        click(player, R.id.btnFABMenu3);
        settle();
        assertEquals(View.VISIBLE, player.mColorView.getVisibility());
    }

    @Test
    public void sectionRepeat() throws Exception {
        AppHost.putVideo("swing.mp4");
        MainActivity main = startMain();
        BKVideoActivity player = openPlayer(main, "swing.mp4");
        BKCore core = player.mBKCore;
        click(player, R.id.btnModeSectionRepeat);
        assertEquals(BKVideoBaseActivity.VIDEO_MODE_SECTION_SETTINGS, player.getPlayMode());
        assertEquals(View.VISIBLE, player.findViewById(R.id.viewmode_sectionrepeat).getVisibility());
        // A section is made by two presses of the make button, at 200 and then at 600.
        core.seekTime(200);
        click(player, R.id.btnSectionrepeatMake);
        core.seekTime(600);
        click(player, R.id.btnSectionrepeatMake);
        assertEquals(BKVideoBaseActivity.VIDEO_MODE_SECTION_PLAYING, player.getPlayMode());
        assertEquals(1f, core.getPlaySpeed(), 0f);
        assertEquals(1, core.getSectionReplayType());
        // 700 ms is longer than the 400 ms section, so a position still inside 200 to 600 shows
        // that playback went back to the start.
        Thread.sleep(700);
        long t = core.getCurrentTime();
        assertTrue("in the section: " + t, t >= 200 && t <= 600);
        // the mode button turns to back-and-forth
        click(player, R.id.btnModeSectionRepeatMode);
        assertEquals(2, core.getSectionReplayType());
        // the section button again ends the repeat
        click(player, R.id.btnModeSectionRepeat);
        assertEquals(BKVideoBaseActivity.VIDEO_MODE_NORMAL, player.getPlayMode());
        // Ending the repeat sets the replay type to -1.
        assertEquals(-1, core.getSectionReplayType());
    }

    @Test
    public void openAnotherFileFromPlayer() throws Exception {
        AppHost.putVideo("a.mp4");
        File b = AppHost.putVideo("b.mp4");
        MainActivity main = startMain();
        BKVideoActivity player = openPlayer(main, "a.mp4");
        // The folder button opens a file list popup with its own adapter, filled asynchronously.
        click(player, R.id.btnModeOpenfolder);
        AlertDialog popup = AppHost.dialog(AlertDialog.class);
        assertTrue(popup.isShowing());
        RecyclerView list = popup.findViewById(R.id.listviewpopup);
        BKFileFinderAdaptor adp = (BKFileFinderAdaptor) list.getAdapter();
        waitFor(() -> indexOf(adp, "b.mp4") >= 0);
        row(list, indexOf(adp, "b.mp4")).performClick();
        AppHost.idle();
        assertFalse(popup.isShowing());
        // The path changes at once; the title is set later, so it is waited for on its own.
        assertEquals(b.getAbsolutePath(), player.strFileURLMain);
        // runPlayer runs on its own thread and sets the title last
        waitFor(() -> "b".equals(player.strFileTitle));
        String log = player.mBKCore.getLogString();
        assertTrue(log, log.contains("status:4") || log.contains("status:3"));
    }

    // the file list in the new list mode, which lists nothing here: back closes it
    @Test
    public void fileListBackInNewListMode() throws Exception {
        MainActivity main = startMain();
        // The flag is static, so it is reset in finally, keeping later tests in the same run on
        // the old list mode.
        MainActivity.USING_NEW_LISTDB = true;
        try {
            main.popupFilelist(main, null);
            AlertDialog popup = AppHost.dialog(AlertDialog.class);
            popup.findViewById(R.id.btnPopupBack).performClick();
            assertFalse(popup.isShowing());
        } finally {
            MainActivity.USING_NEW_LISTDB = false;
        }
    }

    @Test
    public void gesturesFollowSettingsAndPlayState() throws Exception {
        AppHost.putVideo("swing.mp4");
        MainActivity main = startMain();
        // brightness drag switched off in the settings
        MainActivity.setSettingInfo(1, 0);
        BKVideoActivity player = openPlayer(main, "swing.mp4");
        player.changePlaySpeed(0f);
        View root = player.findViewById(R.id.rootview);
        int w = root.getWidth(), h = root.getHeight();
        float before = player.getWindow().getAttributes().screenBrightness;
        stroke(root, w * 0.1f, h * 0.8f, w * 0.1f, h * 0.2f);
        // The brightness drag must leave the window brightness exactly as it was.
        assertEquals(before, player.getWindow().getAttributes().screenBrightness, 0f);
        // volume drag is ignored while paused
        AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        stroke(root, w * 0.9f, h * 0.8f, w * 0.9f, h * 0.2f);
        // The volume stays at 0 because the clip is paused.
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
