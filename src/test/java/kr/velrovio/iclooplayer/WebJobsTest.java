/*
 * Robolectric tests of the jobs web pages start through the page's script object (downloads, new
 * posts, lesson requests) and of sign-in, registration and my page. setUp empties every
 * stub-server map and resets MainActivity's static fields, since those outlive each test's
 * activity. startMain can store a user id in the default preferences, then builds the main screen
 * and waits for the server's device info, and product info too when signed in. Tests call
 * BKJavaInterface methods as a page would, then answer the resulting popups with answerOk or
 * popupWith. They hand results of started screens back through receiveResult, then check recorded
 * requests, stored files and file-table rows.
 */
package kr.velrovio.iclooplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.login.FacebookLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.kakao.sdk.user.UserApiClient;
import com.navercorp.nid.NaverIdLoginSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKTools;
import stubserver.StubServer;

/** Jobs a web page starts (download, new post, lesson request) and the login / my page. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.allowAll();
        StubServer.sRequests.clear();
        StubServer.sUsers.clear();
        StubServer.sCash.clear();
        StubServer.sPosts.clear();
        StubServer.sMedia.clear();
        // These statics survive between tests in one process. A device info left from an earlier
        // test would end startMain's wait at once, before this test's server call.
        MainActivity.CHECKED_DEVICE_INFO = false;
        MainActivity.mDeviceInfo = null;
        MainActivity.mProductInfo = null;
        MainActivity.g_main = null;
        MainActivity.mForgroundActivity = null;
    }

    /** the main screen of a user (logged in as userId when not null), once the server's device info is in */
    void startMain(String userId) throws Exception {
        // commit writes the preferences at once, so the user is already stored when the activity
        // is built on the next line; with a null id the app starts signed out.
        if (userId != null) {
            StubServer.sUsers.put(userId, new HashMap<>());
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("user_id", userId).putInt("user_id_type", 0).commit();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A signed-in start waits for product info as well, since cash and price checks read it.
        waitFor(() -> MainActivity.mDeviceInfo != null && (userId == null || MainActivity.mProductInfo != null));
    }

    /**
     * Polls up to 100 times with 50 ms sleeps and idles, about 5 seconds, then fails the test with
     * "timed out" if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        AppHost.idle();
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** the page's script object of a web view */
    static BKJavaInterface page(WebView w) {
        // The object registered on the web view under the app's interface name; tests call its
        // methods as page script would.
        return (BKJavaInterface) shadowOf(w).getJavascriptInterface(BKTools.JAVASCRIPT_INTERFACE_NAME);
    }

    /**
     * Reads only android.R.id.message and gives "" when absent, so a contains check on a dialog
     * without that view never matches.
     */
    static String message(Dialog d) {
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    /** the notice / confirm popup showing text, answered with OK */
    void answerOk(int text) throws Exception {
        // Resolves the string resource and defers to the text version.
        answerOk(main.getString(text));
    }

    /**
     * The match is by contains, so formatted messages match, such as the video-limit text
     * formatted with 1. The dialog is looked up again after the wait, and its positive button is
     * pressed as a framework or AppCompat alert.
     */
    void answerOk(String text) throws Exception {
        waitFor(() -> AppHost.dialog(d -> message(d).contains(text)) != null);
        Dialog d = AppHost.dialog(x -> message(x).contains(text));
        if (d instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /** a popup whose layout holds the view id, once shown */
    Dialog popupWith(int id) throws Exception {
        // For custom popups without a message view, such as the price or cash popups, a view id
        // found in the layout identifies the popup.
        waitFor(() -> AppHost.dialog(d -> d.findViewById(id) != null) != null);
        return AppHost.dialog(d -> d.findViewById(id) != null);
    }

    /** the screen the host started for a result runs (it answers at once) and hands its result back */
    static void answerForResult(Activity host) throws Exception {
        // Takes the next screen started for a result and builds the activity named in that
        // intent's component with the intent. Its result code and result intent are then handed
        // back to the host, so this only works for screens that set their result during setup.
        ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
        Activity a = Robolectric.buildActivity(Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class), r.intent).setup().get();
        AppHost.idle();
        shadowOf(host).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        AppHost.idle();
    }

    static int registered(String file) {
        // Rows in TB_FILE_INFO with exactly this filename, bound as a parameter; 0 when the file
        // was never registered.
        try (Cursor c = BKBillingActivity.getDB().rawQuery("select count(*) from TB_FILE_INFO where filename=?", new String[]{file})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    <T extends Fragment> T fragment(Class<T> cls) {
        // Returns the first of main's own fragments that is of the class, or null; fragments
        // nested inside other fragments are not searched.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        return null;
    }

    // 5. a free file from the download page: reward ad first, then downloaded, registered, play offered
    @Test
    public void downloadFromPage() throws Exception {
        startMain(null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_download);
        AppHost.idle();
        // The last argument is the price, as the gate test's "7" and "3" show; "0" here makes the
        // file free. The waiting notice and the success notice are each answered in turn.
        page(main.findViewById(R.id.webview)).onclickDownloadFile("https://media.example/files/lesson1.mp4", "lesson1", "video/mp4", "0", "0");
        AppHost.idle();
        answerOk(R.string.notice_content_waitting);
        answerOk(R.string.success_content_download);

        File f = new File(BKTools.getRootPath(main), "lesson1.mp4");
        // The stub serves a body naming the path; the file in the root folder must hold exactly
        // that, be registered once, and be offered to the player through the file extra.
        assertEquals("stub file /files/lesson1.mp4", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, StubServer.sRequests.stream().filter(r -> r.path.equals("/files/lesson1.mp4")).count());   // one connection, with its timeouts
        assertEquals(1, registered(f.getAbsolutePath()));
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(BKVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(f.getAbsolutePath(), play.getStringExtra("file"));
    }

    // 5. rules: a login before priced content, a refused cash payment offers buying cash, the subscription
    // offered instead, a file that can't be had
    @Test
    public void downloadGatesAndErrors() throws Exception {
        startMain(null);
        BKJavaInterface js = page(main.findViewById(R.id.webview));
        // Price 7 with no user: the login-needed notice must come first.
        js.onclickDownloadFile("https://media.example/files/pro.mp4", "pro", "video/mp4", "0", "7");
        answerOk(R.string.error_needtologinfirst);

        // price 3 with no cash: the price popup, then "too little cash" offers the cash items
        js.onclickDownloadFile("https://media.example/files/paid.mp4", "paid", "video/mp4", "0", "3");
        Dialog price = popupWith(R.id.txtPrice);
        // Product info has to be loaded before OK, so the cash check runs against known cash; with
        // none, the needs-cash notice and the free-cash popup follow, and no cash update is sent.
        waitFor(() -> MainActivity.mProductInfo != null);
        price.findViewById(R.id.btnOK).performClick();
        answerOk(R.string.error_needscash);
        assertNotNull(popupWith(R.id.btnFreeCash));
        assertNull(AppHost.request("/user_cash_update.php"));

        // the price popup's subscribe button offers the subscription instead
        js.onclickDownloadFile("https://media.example/files/paid.mp4", "paid", "video/mp4", "0", "3");
        // The price popup's subscribe button must open the subscription popup instead of paying.
        popupWith(R.id.txtPrice).findViewById(R.id.btnSubcribe).performClick();
        assertNotNull(popupWith(R.id.layBuysub01));

        // a file whose host can't be reached: error notice, nothing registered
        js.onclickDownloadFile("https://gone.example/files/lost.mp4", "lost", "video/mp4", "0", "0");
        // An unreachable host gives the communication-error notice after the waiting notice, and
        // nothing is registered. No attempt above may have fetched paid.mp4.
        answerOk(R.string.notice_content_waitting);
        answerOk(R.string.notice_error_comm);
        assertEquals(0, registered(new File(BKTools.getRootPath(main), "lost.mp4").getAbsolutePath()));
        assertNull(AppHost.request("/files/paid.mp4"));
    }

    // 5. priced content paid with cash: the server takes the cash, the file comes without an ad
    @Test
    public void downloadPaidWithCash() throws Exception {
        // The buyer's cash is set before startMain, so the product info the start waits for
        // already holds it.
        StubServer.sCash.put("buyer1", 10);
        startMain("buyer1");
        page(main.findViewById(R.id.webview)).onclickDownloadFile("https://media.example/files/paid.mp4", "paid", "video/mp4", "0", "3");
        popupWith(R.id.txtPrice).findViewById(R.id.btnOK).performClick();
        answerOk(R.string.success_content_download);

        StubServer.Req pay = AppHost.request("/user_cash_update.php");
        // The payment request carries cash 3 and product buycontent. The server balance goes from
        // 10 to 7, and the file is registered with no waiting notice answered.
        assertEquals("3", pay.auth.get("cash"));
        assertEquals("buycontent", pay.auth.get("product"));
        assertEquals(7, (int) StubServer.sCash.get("buyer1"));
        assertEquals(1, registered(new File(BKTools.getRootPath(main), "paid.mp4").getAbsolutePath()));
    }

    // 6. new post: the page's write call opens the editor, a video is picked and kept, uploaded, the post sent
    @Test
    public void newPostFromPage() throws Exception {
        File video = AppHost.putVideo("swing.mp4");
        startMain("writer1");
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_community);
        AppHost.idle();
        WebView community = main.findViewById(R.id.webview2);
        // Post data asks for content type 1 with at most 2 videos and 10 images; the editor must
        // open with the new-post title.
        page(community).onclickWrite("{\"content_type\":1,\"max_video_count\":2,\"max_image_count\":10}");
        AppHost.idle();
        BKNewPostFragment editor = fragment(BKNewPostFragment.class);
        assertEquals(main.getString(R.string.title_newpost), ((TextView) editor.getView().findViewById(R.id.txtTitle)).getText().toString());
        ((EditText) editor.getView().findViewById(R.id.editPost)).setText("my swing");

        addVideo(editor);

        // The reload count is taken before OK, so the later wait can tell the community page was
        // reloaded after the post.
        int reloads = shadowOf(community).getReloadInvocations();
        editor.getView().findViewById(R.id.btnOK).performClick();
        waitFor(() -> StubServer.sPosts.size() == 1 && fragment(BKNewPostFragment.class) == null);
        waitFor(() -> shadowOf(community).getReloadInvocations() > reloads);

        // The signed-URL request must ask for video types only. The uploaded bytes must be stored
        // under icloo_0001 and equal the picked video.
        assertEquals("[\"video/*\"]", AppHost.request("/aws/get_signed_url.php").auth.get("mimetypes"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), StubServer.sMedia.get("icloo_0001"));
        Map<String, String> post = StubServer.sPosts.get(0);
        assertEquals("my swing", post.get("text"));
        assertEquals("writer1", post.get("user_id"));
        // The post must carry its text, the writer and the media list holding m_icloo_0001.
        assertEquals("[\"m_icloo_0001\"]", post.get("media_id_list"));
    }

    /** the gallery hands back one video; the edit screen keeps it */
    void addVideo(BKNewPostFragment editor) throws Exception {
        // The add button must start a GET_CONTENT pick; it is answered with one video URI.
        editor.getView().findViewById(R.id.btnAddContent).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        AppHost.idle();
        // Only after the pick result is handled does the app start the edit screen, so that intent
        // is read here. The screen is built, confirmed, and once finishing, its result goes back
        // to main.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        BKVideoEditActivity editScreen = Robolectric.buildActivity(BKVideoEditActivity.class, edit.intent).setup().get();
        editScreen.findViewById(R.id.btnOK).performClick();
        waitFor(editScreen::isFinishing);
        shadowOf(main).receiveResult(edit.intent, shadowOf(editScreen).getResultCode(), shadowOf(editScreen).getResultIntent());
        AppHost.idle();
    }

    // 6. a video that can't be uploaded (gone before the post): no post, the failure shown, the editor stays
    @Test
    public void newPostUploadFails() throws Exception {
        File video = AppHost.putVideo("swing.mp4");
        startMain("writer1");
        page(main.findViewById(R.id.webview2)).onclickWrite("{\"content_type\":1,\"max_video_count\":2,\"max_image_count\":10}");
        AppHost.idle();
        BKNewPostFragment editor = fragment(BKNewPostFragment.class);
        addVideo(editor);
        // The video is deleted after it is picked and kept, so the send itself fails. The failure
        // notice must show, no post may be stored, and the editor must stay open.
        assertTrue(video.delete());
        editor.getView().findViewById(R.id.btnOK).performClick();
        answerOk(R.string.fail_content_upload);
        assertEquals(0, StubServer.sPosts.size());
        assertNotNull(fragment(BKNewPostFragment.class));
    }

    // 6. a page's post without a type, or with no post data: the editor opens as a new post
    @Test
    public void newPostWithoutType() throws Exception {
        startMain("writer1");
        page(main.findViewById(R.id.webview2)).onclickWrite("{\"max_video_count\":2,\"max_image_count\":10}");
        AppHost.idle();
        assertNotNull(fragment(BKNewPostFragment.class).getView());
        // Back closes the first editor, so the second call opens a new one; empty post data must
        // also give an editor with a view.
        main.onBackPressed();
        AppHost.idle();
        page(main.findViewById(R.id.webview2)).onclickWrite("");
        AppHost.idle();
        assertNotNull(fragment(BKNewPostFragment.class).getView());
    }

    // 6. rule: more videos than the page allows are refused before the edit screen
    @Test
    public void newPostVideoLimit() throws Exception {
        File video = AppHost.putVideo("swing.mp4");
        startMain("writer1");
        page(main.findViewById(R.id.webview2)).onclickWrite("{\"content_type\":1,\"max_video_count\":1,\"max_image_count\":10}");
        AppHost.idle();
        fragment(BKNewPostFragment.class).getView().findViewById(R.id.btnAddContent).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Two URIs in ClipData against a limit of one: the limit notice formatted with 1 must
        // show, and no edit screen may be started.
        Intent two = new Intent();
        two.setClipData(ClipData.newRawUri("v", Uri.parse("content://media/external/video/media/1")));
        two.getClipData().addItem(new ClipData.Item(Uri.parse("content://media/external/video/media/2")));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, two);
        AppHost.idle();
        answerOk(String.format(main.getString(R.string.notice_error_community_upload_limit_video), 1));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // a gallery that hands back a file's path (no type from the resolver): the edit screen opens
        fragment(BKNewPostFragment.class).getView().findViewById(R.id.btnAddContent).performClick();
        // A file URI instead of a content URI must still start the edit screen.
        pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        AppHost.idle();
        assertEquals(BKVideoEditActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // 6. the community page's own file field: leaving the edit screen answers the page with nothing
    @Test
    public void communityFileFieldAnsweredWhenEditIsLeft() throws Exception {
        startMain(null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_community);
        AppHost.idle();
        WebView community = main.findViewById(R.id.webview2);
        boolean[] answered = {false};
        // The callback records whether the page got null; the cancelled edit result must answer
        // the page's file chooser with null.
        shadowOf(community).getWebChromeClient().onShowFileChooser(community, uris -> answered[0] = uris == null, null);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BKVideoEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
    }

    // 7. lesson request: the page's call, the lesson popup, the request sent, the result notice
    @Test
    public void lessonRequestFromPage() throws Exception {
        StubServer.sCash.put("student1", 10);
        startMain("student1");
        // The student and post id come from the page. The lesson popup's price text must mention
        // "lesson", and OK must end in the request-processed notice.
        page(main.findViewById(R.id.webview2)).onclickLessonRequest("student1", "post9");
        AppHost.idle();
        Dialog lesson = popupWith(R.id.txtPriceDesc1);
        assertTrue(((TextView) lesson.findViewById(R.id.txtPriceDesc1)).getText().toString().contains("lesson"));
        lesson.findViewById(R.id.btnOK).performClick();
        answerOk(R.string.success_reqlesson_process);

        StubServer.Req req = AppHost.request("/lesson_request.php");
        assertEquals("student1", req.auth.get("user_id"));
        assertEquals("post9", req.auth.get("post_id"));
        // The request must name the student, the post and pro1, and the server cash goes from 10
        // to 5.
        assertEquals("pro1", req.auth.get("pro_user_id"));
        assertEquals(Integer.valueOf(10 - 5), StubServer.sCash.get("student1"));
    }

    // 7. rule: too little cash for a lesson offers buying cash and sends nothing
    @Test
    public void lessonNeedsCash() throws Exception {
        // student2 has no cash entry on the server, so OK brings the needs-cash notice and
        // free-cash popup, and no lesson request is sent.
        startMain("student2");
        page(main.findViewById(R.id.webview2)).onclickLessonRequest("student2", "post9");
        AppHost.idle();
        popupWith(R.id.txtPriceDesc1).findViewById(R.id.btnOK).performClick();
        answerOk(R.string.error_needscash);
        assertNotNull(popupWith(R.id.btnFreeCash));
        assertNull(AppHost.request("/lesson_request.php"));
    }

    BKLoginFragment openMyPage() throws Exception {
        // Opens my page from the menu and returns the login fragment, or null if none was added.
        shadowOf(main).clickMenuItem(R.id.menu_mypage);
        AppHost.idle();
        return fragment(BKLoginFragment.class);
    }

    static boolean shown(BKLoginFragment f, int id) {
        // False while the fragment has no view; the id must exist in the layout, or findViewById
        // returns null and this throws.
        return f.getView() != null && f.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    // 8. an unknown Google user: the registration form (an incomplete one refused), stored, my page; logout from the page
    @Test
    public void loginUnknownUserRegisters() throws Exception {
        startMain(null);
        // The next Google sign-in returns an id the server does not know, so login must lead to
        // the registration form, layLogin2, with login type 0.
        GoogleSignInActivity.strNextID = "g-new-1";
        BKLoginFragment login = openMyPage();
        assertTrue(shown(login, R.id.layLogin));
        login.getView().findViewById(R.id.btnSign01).performClick();
        answerForResult(main);
        waitFor(() -> shown(login, R.id.layLogin2));
        assertEquals("0", AppHost.request("/users/login.php").auth.get("login_type"));

        // OK on the empty form must be refused with the missing-items notice; name, purpose and
        // the consent box are then filled.
        login.getView().findViewById(R.id.btnOK).performClick();
        answerOk(R.string.error_criticalitems2);
        ((EditText) login.getView().findViewById(R.id.editName)).setText("Kim");
        ((EditText) login.getView().findViewById(R.id.editPurpose)).setText("golf");
        ((CheckBox) login.getView().findViewById(R.id.chkAgreeinfo2)).setChecked(true);
        login.getView().findViewById(R.id.btnOK).performClick();
        waitFor(() -> shown(login, R.id.layWebview));

        // The server keeps the name, preferences keep the id, and the login fragment shows my
        // page's title.
        assertEquals("Kim", StubServer.sUsers.get("g-new-1").get("name"));
        assertEquals("g-new-1", MainActivity.getPrefString("user_id"));
        WebView myPage = login.getView().findViewById(R.id.webview);
        assertEquals(main.getString(R.string.menu_mypage), ((TextView) login.getView().findViewById(R.id.txtTitle)).getText().toString());

        // Logout from my page's script asks for confirmation; after OK the stored user id must be
        // "".
        page(myPage).onclickLogout();
        AppHost.idle();
        answerOk(R.string.notice_logout_ok);
        assertEquals("", MainActivity.getPrefString("user_id"));
    }

    // 8. registered users of the other sign-ins reach my page with their login type (Naver and Kakao are offered in Korean)
    @Test
    @Config(qualifiers = "ko")
    public void loginProviders() throws Exception {
        startMain(null);
        // a cancelled Naver sign-in answers its caller with a failure
        NaverIdLoginSDK.strNextAccessToken = null;
        // Starts at 1 so the check proves the callback ran and set -1 for a sign-in without a
        // token.
        int[] naver = {1};
        new BKNaverKT().signInNaver(main, (code, message) -> { naver[0] = code; return kotlin.Unit.INSTANCE; });
        AppHost.idle();
        assertEquals(-1, naver[0]);

        FacebookLoginActivity.strNextUserID = "fb-1";
        NaverIdLoginSDK.strNextAccessToken = "tok1";
        UserApiClient.lNextUserID = 555L;
        // Parallel arrays: provider i uses button i and must store user id ids[i] with login type
        // i + 1, e.g. the Kakao button gives "555" and type 3.
        String[] ids = {"fb-1", "naver_tok1", "555", "own-1"};
        int[] buttons = {R.id.btnSign02, R.id.btnSign03, R.id.btnSign04, R.id.btnSign05};
        for (int i = 0; i < ids.length; i++) {
            StubServer.sUsers.put(ids[i], new HashMap<>());
            BKLoginFragment login = openMyPage();
            assertTrue(shown(login, buttons[i]));
            login.getView().findViewById(buttons[i]).performClick();
            AppHost.idle();
            // Facebook answers through a started screen, and the own-account login through a web
            // popup whose script reports the login. Naver and Kakao complete from the click alone.
            if (i == 0) {
                answerForResult(main);
            } else if (i == 3) {
                // the own-account page signs in and reports through the page's script
                ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
                BKWebViewPopup popup = Robolectric.buildActivity(BKWebViewPopup.class, r.intent).setup().get();
                page(popup.findViewById(R.id.webview)).loginResult("own-1", "own@example.com", 0);
                AppHost.idle();
                shadowOf(main).receiveResult(r.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
            }
            int type = i + 1;
            waitFor(() -> shown(login, R.id.layWebview) && MainActivity.getPref("user_id_type", -1) == type);
            assertEquals(ids[i], MainActivity.getPrefString("user_id"));
            for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("BKNaverKT"))   // no token in the device log
                assertTrue(l.msg, !l.msg.contains("tok1"));
            // forceLogout must clear the stored id, so each round starts signed out.
            page(login.getView().findViewById(R.id.webview)).forceLogout();
            AppHost.idle();
            assertEquals("", MainActivity.getPrefString("user_id"));
        }
    }

    // 8. a page's login: the user leaves before the server answers; the sign-in is kept, the app goes on
    @Test
    public void loginLeftBeforeAnswer() throws Exception {
        startMain(null);
        StubServer.sUsers.put("g-left", new HashMap<>());
        GoogleSignInActivity.strNextID = "g-left";
        page(main.findViewById(R.id.webview2)).onclickLogin();
        AppHost.idle();
        BKLoginFragment login = fragment(BKLoginFragment.class);
        login.getView().findViewById(R.id.btnSign01).performClick();
        // The count of device-info requests is taken before login, so the later wait can see a new
        // one.
        int infos = FeaturesTest.requests("/get_device_info3.php");
        // the server holds the login request until the screen is gone
        synchronized (StubServer.sRequests) {
            // Within this block the test holds the request list's lock. The result is handed back,
            // main goes back, and a second of looper time passes; the login fragment must have no
            // activity by then.
            answerForResult(main);
            main.onBackPressed();
            FeaturesTest.idleFor(1000);
            assertNull(login.getActivity());
        }
        // the login goes on to the device info, and its late answers leave the app running
        waitFor(() -> FeaturesTest.requests("/get_device_info3.php") > infos);
        // After the device-info request, late answers must leave the app running with g-left still
        // stored.
        FeaturesTest.idleFor(500);
        assertEquals("g-left", MainActivity.getPrefString("user_id"));
    }
}
