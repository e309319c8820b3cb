/*
 * Robolectric tests that drive the app from the splash screen to the main screen, then through the
 * folder, tag, link, community and download tabs, the message-603 link handler, the event notice,
 * the guides and the action menu. Most tests begin with startMain, which clears the static
 * database and device info, runs the splash with every permission granted, and waits until the
 * main list is filled and the first-start notice shows. Shared state lives in static fields
 * (MainActivity.mDeviceInfo, BKBillingActivity.mDB_main, preferences, BKCore.nSizeOfMemAlloc) and
 * in the AppHost helper, so a test that changes one either asserts on it or restores it.
 * Background work is awaited with waitFor, and posted main-thread work is run with AppHost.idle or
 * the main looper's shadow before each assertion.
 */
package kr.velrovio.iclooplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.tools.BKTools;

/** Main screen jobs: start, folders, tags, stream links, shortcut links, menus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // AppStart's sandbox: the engine's native libraries load in one class loader only
public class MainScreenTest {
    /**
     * Used both as a stream link, which the tests expect to resolve to a media.example file named
     * "Swing abc", and as a plain web link that message 603 hands to an outside app unchanged.
     */
    static final String LINK = "https://www.youtube.com/watch?v=abc";

    /**
     * Polls up to 100 times. Each round sleeps 50 ms of real time so background threads can
     * progress, then advances the main looper 50 ms so their posted results run, giving about five
     * seconds in all. The condition is checked once more after the loop, so it still passes if it
     * turns true in the last round.
     */
    static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    /**
     * AppHost.start runs before the activity is built, and setup takes the splash through create,
     * start and resume, which shows the permission prompt that callers then click.
     */
    static BKSplashActivity splash() throws Exception {
        AppHost.start();
        return Robolectric.buildActivity(BKSplashActivity.class).setup().get();
    }

    /** the splash as a user who allows, then the main screen with the test video listed and the device info in */
    static MainActivity startMain() throws Exception {
        BKBillingActivity.mDB_main = null;      // a fresh process: no database, no device info yet
        MainActivity.mDeviceInfo = null;
        BKSplashActivity splash = splash();
        // The video is put in place before Go is pressed and permissions are granted, so it is
        // already there when the main screen first builds its list.
        AppHost.putVideo("swing.mp4");
        AppHost.dialog(android.app.AlertDialog.class).findViewById(R.id.btnGo).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(splash).getLastRequestedPermission();
        // allowAll comes before the result callback, so the splash sees the permissions as held
        // when it handles the result.
        AppHost.allowAll();
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // reads as granted.
        splash.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        AppHost.idle();
        // AppHost.next returns the MainActivity that the splash started.
        MainActivity main = AppHost.next(splash);
        waitFor(() -> MainActivity.mDeviceInfo != null && main.adapter.getItemCount() > 0);
        waitFor(() -> noticeDialog() != null);   // the event notice of the first start
        // Drains the main screen's started-activity queue, so later asserts with
        // getNextStartedActivity or peekNextStartedActivity see only the activities the test
        // itself causes. For example, the reward test expects null after a cancel.
        while (shadowOf(main).getNextStartedActivity() != null)
            ;   // the permission request
        return main;
    }

    /**
     * Tells the event notice apart from other alert dialogs: it returns the latest alert dialog
     * only if it is showing and holds the chkCloseNeverShow checkbox, and null otherwise.
     */
    static android.app.AlertDialog noticeDialog() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.chkCloseNeverShow) != null ? d : null;
    }

    /**
     * Posts message 603 with the address as obj and both args 0, then idles, so the handler has
     * acted before the caller asserts on tabs, web views or started intents.
     */
    static void send603(MainActivity main, String url) {
        main.mHandler.sendMessage(Message.obtain(main.mHandler, 603, 0, 0, url));
        AppHost.idle();
    }

    /**
     * Returns the first adapter row whose strFilename equals the full path, skipping rows of type
     * 2, or -1 if none matches. The tests rely on this -1 to show that a file is absent.
     */
    static int fileRow(MainActivity main, String path) {
        for (int i = 0; i < main.adapter.getItemCount(); i++)
            if (main.adapter.getItem(i).type != 2 && path.equals(main.adapter.getItem(i).strFilename))
                return i;
        return -1;
    }

    // job 1: permissions dialog, then the main screen
    @Test
    public void startAsksPermissionsThenOpensMainScreen() throws Exception {
        BKSplashActivity splash = splash();
        assertEquals("v1.0", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
        Dialog prompt = AppHost.dialog(android.app.AlertDialog.class);
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btnGo).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(splash).getLastRequestedPermission();
        // new int[n] again grants every permission in this request.
        assertTrue(Arrays.asList(req.requestedPermissions).contains(Manifest.permission.READ_MEDIA_VIDEO));
        splash.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        AppHost.idle();
        // all-files access: the settings screen for this app, where the user allows it; back from it, onStart runs first
        AppHost.allowAll();
        ReflectionHelpers.callInstanceMethod(splash, "onStart");
        // AppHost.allowAllFiles gives the intent for the settings screen, whose data must be
        // "package:" followed by this app's package name.
        assertEquals("package:" + splash.getPackageName(), AppHost.allowAllFiles(splash).getDataString());
        assertTrue(splash.isFinishing());
        MainActivity main = AppHost.next(splash);
        // g_main is a static reference that the new main screen sets to itself.
        assertEquals(main, MainActivity.g_main);
        assertEquals(R.id.navigation_home, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.listview).getVisibility());
        waitFor(() -> noticeDialog() != null);   // its device info is in: no thread of this test shows it in the next one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the main screen is started once: the one started before it is the settings screen
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(splash).getNextStartedActivity().getAction());
    }

    // job 1: a denial, or the dialog's close button, closes the splash without the main screen
    @Test
    public void deniedPermissionOrCloseEndsSplash() throws Exception {
        BKSplashActivity splash = splash();
        AppHost.dialog(android.app.AlertDialog.class).findViewById(R.id.btnGo).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(splash).getLastRequestedPermission();
        // Only the first permission is denied and the rest stay 0, which is granted; that one
        // denial is enough to end the splash.
        int[] results = new int[req.requestedPermissions.length];
        results[0] = -1;    // PERMISSION_DENIED
        splash.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        AppHost.idle();
        assertTrue(splash.isFinishing());
        assertNoMainStarted(splash);

        BKSplashActivity splash2 = splash();
        // The second splash is a fresh instance, so its own prompt is clicked, this time on the
        // close button.
        AppHost.dialog(android.app.AlertDialog.class).findViewById(R.id.btnClose).performClick();
        AppHost.idle();
        assertTrue(splash2.isFinishing());
        assertNoMainStarted(splash2);
    }

    static void assertNoMainStarted(android.app.Activity a) {
        // Consumes every started intent until the queue is empty; any intent with a component
        // would mean a screen was started.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            assertNull(i.getComponent());   // only the permission request, no screen
    }

    // job 2: the folder list, a tap opens the folder's files, back returns
    @Test
    public void folderTapListsItsVideosAndBackReturns() throws Exception {
        MainActivity main = startMain();
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Swing/swing.mp4");
        RecyclerView list = main.findViewById(R.id.listview);
        // The list opens in folder mode on a grid, with one folder entry holding the single test
        // video.
        assertTrue(main.adapter.isFolderMode());
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(video.getParent(), main.adapter.getItem(0).strFolder);
        assertEquals(1, main.adapter.getItem(0).nFileCountInFolder);
        // Clicking needs a laid-out child view, and the RecyclerView binds its children only after
        // layout passes on the main looper.
        waitFor(() -> list.getChildCount() > 0);

        list.getChildAt(0).performClick();
        AppHost.idle();
        assertFalse(main.adapter.isFolderMode());
        // The title is the folder's last path part, "Swing" for DCIM/Swing.
        assertEquals("Swing", main.getSupportActionBar().getTitle().toString());
        int row = fileRow(main, video.getPath());
        assertTrue(row >= 0);
        // The duration is filled in after the row appears, so the test waits for it, while the
        // size is asserted right away.
        waitFor(() -> main.adapter.getItem(row).lDuration > 0);
        assertEquals(video.length(), main.adapter.getItem(row).lFileSize);
        // the row: the duration the media framework reads, the size
        main.adapter.notifyItemChanged(row);
        View item = PlayerTest.row(list, row);
        assertEquals("00:01", ((TextView) item.findViewById(R.id.videoDuration)).getText().toString());
        assertEquals(BKTools.getStringFromSize(video.length()), ((TextView) item.findViewById(R.id.videoSize)).getText().toString());

        main.onBackPressed();
        AppHost.idle();
        assertTrue(main.adapter.isFolderMode());
        assertEquals(video.getParent(), main.adapter.getItem(0).strFolder);
    }

    // job 3: the tag tab lists tags; a search lists the files carrying the tag
    @Test
    public void tagSearchListsTaggedFiles() throws Exception {
        MainActivity main = startMain();
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Swing/swing.mp4");
        // There is no where clause, so every file row gets the tag, including the test video.
        BKBillingActivity.getDB().execSQL("update TB_FILE_INFO set tags='#driver#'");
        BKBillingActivity.getDB().execSQL("insert into TB_HASHTAG_LIST (tagname) values ('driver')");

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_tag);
        AppHost.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layerTagSearch).getVisibility());
        assertTrue(main.adapter.isFolderMode());
        // In the tag tab, the first folder-mode entry carries the tag name in strFolder.
        assertEquals("driver", main.adapter.getItem(0).strFolder);

        ((EditText) main.findViewById(R.id.txtSearch)).setText("driver");
        main.findViewById(R.id.btnSearch).performClick();
        AppHost.idle();
        // "driver" matches the tag stored as '#driver#' and lists the file; "putter" matches
        // nothing, so the file row is gone (-1).
        assertTrue(fileRow(main, video.getPath()) >= 0);

        ((EditText) main.findViewById(R.id.txtSearch)).setText("putter");
        main.findViewById(R.id.btnSearch).performClick();
        AppHost.idle();
        assertEquals(-1, fileRow(main, video.getPath()));
    }

    // job 4: a link is resolved, listed and played as a stream; the delete button clears the field
    @Test
    public void streamLinkIsListedAndPlayed() throws Exception {
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_url);
        AppHost.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layerAddLink).getVisibility());

        TextView txt = main.findViewById(R.id.txtAddLink);
        txt.setText(LINK);
        main.findViewById(R.id.btnAddLink).performClick();
        // The link is resolved off the main thread, so the test waits with peek, which leaves the
        // intent in the queue for the next line to take.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(BKVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://media.example/files/abc.mp4", play.getStringExtra("file"));
        assertTrue(play.getBooleanExtra("usingstream", false));
        // Idling after the start lets the link list and the open counter update; one successful
        // open leaves the count at 1.
        AppHost.idle();
        assertEquals(1, main.mLinkAdapter.getItemCount());
        assertEquals("Swing abc", main.mLinkAdapter.mDataSet.get(0).strFilename);
        assertEquals(1, MainActivity.getPref("streamurl_opencount", 0));

        // The delete button clears only the text field; the listed link is not checked here.
        main.findViewById(R.id.btnDeleteLink).performClick();
        assertEquals("", txt.getText().toString());
    }

    // job 4: the server's streamreward_freetime (3) asks for a rewarded ad on the third open;
    // cancelling opens nothing, watching it opens the stream
    @Test
    public void streamRewardAdComesWhenFreeOpensAreUsed() throws Exception {
        MainActivity main = startMain();
        assertEquals(3, (int) MainActivity.mDeviceInfo.streamreward_freetime);
        // With 2 opens already counted, this open would be the third, reaching
        // streamreward_freetime 3, so the reward dialog appears instead of the stream.
        MainActivity.setPref("streamurl_opencount", 2);
        ((TextView) main.findViewById(R.id.txtAddLink)).setText(LINK);

        main.findViewById(R.id.btnAddLink).performClick();
        AppHost.idle();
        androidx.appcompat.app.AlertDialog ask = AppHost.dialog(androidx.appcompat.app.AlertDialog.class);
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A full second of looper time lets any delayed work from the cancel run before the test
        // checks that nothing started and the count is still 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(2, MainActivity.getPref("streamurl_opencount", 0));

        main.findViewById(R.id.btnAddLink).performClick();
        AppHost.idle();
        ask = AppHost.dialog(androidx.appcompat.app.AlertDialog.class);
        assertTrue(ask.isShowing());
        // Watching the ad resolves the link and starts the player, again awaited because
        // resolution runs in the background.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("https://media.example/files/abc.mp4", shadowOf(main).getNextStartedActivity().getStringExtra("file"));
        assertEquals(1, MainActivity.getPref("streamurl_opencount", 0));   // reset by the reward, then this open
    }

    // job 4: a page without a stream gives an error and lists nothing
    @Test
    public void linkWithoutStreamShowsError() throws Exception {
        MainActivity main = startMain();
        ((TextView) main.findViewById(R.id.txtAddLink)).setText("https://app.example/player/nothing.html");
        main.findViewById(R.id.btnAddLink).performClick();
        waitFor(() -> AppHost.dialog(androidx.appcompat.app.AlertDialog.class) != null);
        assertTrue(AppHost.dialog(androidx.appcompat.app.AlertDialog.class).isShowing());
        // On failure nothing is listed, nothing starts and the counter stays 0, so only an opened
        // stream counts.
        assertEquals(0, main.mLinkAdapter.getItemCount());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, MainActivity.getPref("streamurl_opencount", 0));
    }

    // job 16: shortcut:// links open tabs and web views; web links open the browser, YouTube or the store
    @Test
    public void shortcutAndWebLinksOpenTheirTarget() throws Exception {
        MainActivity main = startMain();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        send603(main, "shortcut://10,3,0");
        assertEquals(R.id.navigation_url, nav.getSelectedItemId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.listviewLink).getVisibility());

        send603(main, "shortcut://10,5,7");
        assertEquals(R.id.navigation_community, nav.getSelectedItemId());
        String community = shadowOf((WebView) main.findViewById(R.id.webview2)).getLastLoadedUrl();
        // Only the part before '?' is compared, because the query holds more parameters than
        // open_post.
        assertEquals("https://app.example/player/community/golf/en", community.substring(0, community.indexOf('?')));
        assertTrue(community, community.endsWith("&open_post=7"));

        // A single number, 3, selects the download tab with its web view.
        send603(main, "shortcut://3");
        assertEquals(R.id.navigation_download, nav.getSelectedItemId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.webview).getVisibility());

        // With 90 the address after the comma loads in the main web view; with 99 it goes to an
        // ACTION_VIEW intent instead.
        send603(main, "shortcut://90,https://app-server.example/player/guide.html");
        assertEquals("https://app-server.example/player/guide.html", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());

        send603(main, "shortcut://99,https://app-server.example/player/chargecash.html");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app-server.example/player/chargecash.html", browser.getDataString());

        send603(main, LINK);
        assertEquals(LINK, shadowOf(main).getNextStartedActivity().getDataString());
        send603(main, "https://play.google.com/store/apps/details?id=kr.example");
        assertEquals("market://details?id=kr.example", shadowOf(main).getNextStartedActivity().getDataString());

        // From the home tab an app-server page loads inside the web view, hides the file list and
        // starts no activity.
        nav.setSelectedItemId(R.id.navigation_home);
        AppHost.idle();
        send603(main, "https://app-server.example/player/event.html");
        assertEquals(View.VISIBLE, main.findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.listview).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        // without device info the community pages' own addresses, over https
        MainActivity.mDeviceInfo = null;
        // Selecting the tab still loads the app.example address, but the shortcut then loads from
        // media-portal.example; both checks use startsWith because of the query.
        nav.setSelectedItemId(R.id.navigation_community);
        AppHost.idle();
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webview2)).getLastLoadedUrl().startsWith("https://app.example/player/community/golf/en?"));
        send603(main, "shortcut://10,5,7");
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webview2)).getLastLoadedUrl().startsWith("https://media-portal.example/app/community/golf/en?"));
    }

    // job 17: the event notice at start and from the menu, the guides and "show guide"
    @Test
    public void eventNoticeAndGuides() throws Exception {
        MainActivity main = startMain();
        android.app.AlertDialog notice = noticeDialog();
        // The notice's web view loads the device info's event link.
        assertEquals(MainActivity.mDeviceInfo.eventlink_url, shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl());
        ((CheckBox) notice.findViewById(R.id.chkCloseNeverShow)).setChecked(true);
        // With "never show" checked, OK stores the event's id under eventlink_link_readid.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(MainActivity.mDeviceInfo.eventlink_id, MainActivity.getPrefString("eventlink_link_readid"));

        // guide 01 shows at start; "never show" hides it for good
        View guide = main.mPageGuide01;
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The guide hides and nevershow_guide01 becomes 1.
        guide.findViewById(R.id.btnCloseNeverShow).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(1, MainActivity.getPref("nevershow_guide01", 0));

        // the menu button's list: "show notice" and "show guide"
        main.findViewById(R.id.action_menu01).performClick();
        // The menu list is a PopupWindow, taken as the latest one the application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.listview);
        clickMenuRow(items, main.getString(R.string.lbl_menu_shownotice));
        // "Show notice" opens a new dialog, not the earlier one that was closed.
        assertTrue(noticeDialog() != null && noticeDialog() != notice);
        // "Open link" hands the event's page address to the main handler (Robolectric's WebView records no postUrl)
        noticeDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Only the listener runs, so the 603 message it posts is still in the queue and can be
        // read instead of being handled.
        shadowOf(Looper.getMainLooper()).runOneTask();     // the button's listener
        String link = null;
        // Walks the queue's private mMessages list through each message's next field; if several
        // 603 messages for the main handler are queued, the last one wins.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.what == 603 && m.getTarget() == main.mHandler)
                link = (String) m.obj;
        assertEquals("app-server.example", android.net.Uri.parse(link).getHost());

        main.findViewById(R.id.action_menu01).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickMenuRow(popup.getContentView().findViewById(R.id.listview), main.getString(R.string.lbl_menu_showguide));
        // The default of 1 makes this assertion show that "show guide" actually wrote 0 back.
        assertEquals(0, MainActivity.getPref("nevershow_guide01", 1));
        assertEquals(View.VISIBLE, guide.getVisibility());
    }

    /**
     * Builds each row from the adapter with no recycled view and matches its txtTitle text. It
     * clicks the first match with id 0 and idles, or throws AssertionError when no row carries the
     * title.
     */
    static void clickMenuRow(ListView items, String title) {
        for (int i = 0; i < items.getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (title.equals(((TextView) row.findViewById(R.id.txtTitle)).getText().toString())) {
                items.performItemClick(row, i, 0);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    // job 17: compare mode toggle, refresh, clear list, debug options
    @Test
    public void actionMenuItems() throws Exception {
        MainActivity main = startMain();
        Menu menu = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // A selected file is set up first, so the test can check that turning compare mode on
        // clears it to "".
        main.adapter.strSelItem_filename = "picked.mp4";
        main.onOptionsItemSelected(menu.findItem(R.id.action_compare));
        assertTrue(main.bCompareMode);
        assertEquals("", main.adapter.strSelItem_filename);
        main.onOptionsItemSelected(menu.findItem(R.id.action_compare));
        assertFalse(main.bCompareMode);

        // refresh picks up a video that arrived since
        AppHost.putVideo("second.mp4");
        main.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
        waitFor(() -> main.adapter.getItem(0).nFileCountInFolder == 2);

        // clear list empties the file table and the list
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cleardb));
        waitFor(() -> main.adapter.getItemCount() == 0);
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(BKBillingActivity.getDB(), "TB_FILE_INFO"));

        // debug options: the values entered are applied on OK
        int mem = BKCore.nSizeOfMemAlloc;
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_debugoption));
        android.app.AlertDialog debug = AppHost.dialog(android.app.AlertDialog.class);
        ((EditText) debug.findViewById(R.id.editCorememsize)).setText(String.valueOf(mem + 7));
        debug.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(mem + 7, BKCore.nSizeOfMemAlloc);
        // Restoring the static keeps the changed memory size out of other tests.
        BKCore.nSizeOfMemAlloc = mem;
    }
}
