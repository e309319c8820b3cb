/*
 * Runs the full-screen video player: it builds the GL renderer and two native decoder cores,
 * stacks control overlays, guide pages and ads on one root view, and turns touch gestures into
 * zoom, pan, brightness, volume and frame stepping. Modes such as section repeat, swing-pose
 * marking, ghost comparison and recording move through numbered steps kept in fields such as
 * nSectionSetStep and nSwingSetStep. Work from background threads and callbacks returns to the
 * main looper as messages to mHandler, mHandlerTextInfo or mHandlerEvent. onCreate must call
 * initFilename before initVideoView, because initVideoView starts runPlayer with strFileURLMain.
 * The ghost-making flow walks through steps by posting what codes back to mHandler, uploads
 * through a shared Volley queue, and packs the returned image into a .big image list.
 */
package kr.velrovio.iclooplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import kr.velrovio.BKEncorder.BKGLSurfaceViewCapturable;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKARenderAL;
import kr.velrovio.core.BKCore;
import kr.velrovio.core.BKImageList;
import kr.velrovio.core.BKSwingTrace;
import kr.velrovio.core.BKVRenderGL;
import kr.velrovio.core.S_BKMEDIAINFO;
import kr.velrovio.core.S_BKSWINGINFO;
import kr.velrovio.tools.BKBigFileAdaptor;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKMultipartUtility;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKRadioButton2;
import kr.velrovio.tools.BKSystemControl;
import kr.velrovio.tools.BKThumsAdaptor;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLTools;
import kr.velrovio.tools.OnBKTouchListener2;
import kr.velrovio.tools.OnBKTouchListener;

/**
 * Base activity for the video playback screen: constants, shared state,
 * text-info / popup message handling and the debug-info refresh.
 *
 * Base activity for playback screens. It holds the main player (mBKCore), the compare player
 * (mBKCoreCompare), the GL render view and the overlay layers that the gestures below check.
 *
 * Player activity that stacks the video renderer, control overlays, guide pages and ads on one
 * root view. pMain is static, so code elsewhere can reach the current instance.
 *
 * Full-screen player activity. One click listener dispatches every control, and the swing pose,
 * swing tracer and section repeat features advance through numbered steps.
 */
// 동영상 재생을 관리 한다.
public class BKVideoBaseActivity extends BKBillingActivity {

	/**
	 * Recording output size in landscape order. startRecord overwrites it with 1920x1080 when the
	 * FHD item is usable and 1280x720 otherwise, then swaps the two axes for surfaces that are not
	 * wider than tall. Being static, the last chosen size is shared by every instance of this
	 * activity and its subclasses.
	 */
	static Point szRectOutputSize = new Point(1280, 720) ;

	/**
	 * Playback speed step of 0.1. The speed-up and speed-down buttons in onCreate apply the same
	 * amount as a literal, and changePlaySpeed rounds every result to one decimal, so speeds stay
	 * on this grid.
	 */
	public static final float SPEED_INTERVAL = 0.1f ;

	/**
	 * Assigned in onCreate, so it points at whichever instance ran onCreate last. Static helpers
	 * such as makeDebugInfoString, and the bookmark view built in initVideoView, reach the
	 * activity and its strFileURLMain through this field.
	 */
	public static BKVideoBaseActivity pMain = null ;
	/**
	 * Main decoder core. initRenderer creates it once, runPlayer attaches the audio and video
	 * renderers to it, and closePlayer stops, releases and nulls it, so code running after
	 * onDestroy must expect null here.
	 */
	public BKCore mBKCore = null ;
	/**
	 * Second decoder for the compare layout. initRenderer always creates it, but runPlayer only
	 * starts a file in it when a non-empty compare path is given, and then each core gets half of
	 * BKCore.nSizeOfMemAlloc. getBKCore(1) returns it.
	 */
	public BKCore mBKCoreCompare = null ;
	/**
	 * GL render view shared by both cores. Besides drawing frames it holds per-layer offsets,
	 * scales, flips and rotation, the ghost image layer, masks, color filters, frame capture and
	 * recording, so most modes in this class talk to it directly.
	 */
	public BKVRenderGL mVSurface = null ;
    /**
     * Audio renderer; runPlayer attaches it only to the main core, so the compare core plays
     * without sound.
     */
    public BKARenderAL mARenderer = null ;
    
    /* MUST BE defined for processing Tracer or not */
    public static final boolean USING_BKSWINGTRACE = true; 
    /**
     * Set to true when the close button of the pose tracer dialog is pressed; in this class it is
     * otherwise only logged when the make button is pressed.
     */
    public static boolean brunPoseTracer = false;    // need to re-Trace to control point data
    static public boolean USING_NEWBIGFILELIST = true;		// true : using New ListView, false : using original code
		
	/* MUST BE defined for processing Media Rotate correction, NOT surface rotates */
    public static final boolean USING_MEDIA_ROTATE_CORRECTION = true;	// using media rotating correction  
    public static final boolean USING_SURFACE_ROTATE = false;			// using sensor rotating Surface 
    public static final boolean USING_OPENFOLDER = false;				// true : using pop-up list view browser folder, false : using new file list browser.
    public static final boolean USING_FIXED_RECORD_RATE = true;			// true : using fixed recording frame rate, false : using not fixed recording rate 
    /**
     * Compare file path read from the intent extra file2. runPlayer starts the second core only
     * when it is non-empty, and the file-list picker in onCreate passes it again unchanged when a
     * new main file is chosen.
     */
    public String strFileURLSub  = "";
    public String strFileTitle  = "";
    /**
     * True when the intent extra usingstream was set. setPlayMode then hides the swing tracer,
     * tracer and video ghost buttons, step 0 of the ghost flow answers the video option with
     * result 2, and step 5 treats the source as encryption type 0.
     */
    public boolean bUsingStreamURL = false;							// processing with stream url
    public boolean bProcessedURLParse = false;						// parsed stream url id
    /**
     * When true, onCreate enters VIDEO_MODE_SWINGPOSE_SETTINGS straight away and the pose-next
     * button finishes the activity after the fourth pose time has been stored.
     */
    public boolean bOpenSwingPoseSetting = false;					// start tracer setting with from detail view 

	OnBKTouchListener mBKTouchListener = null;
	View.OnClickListener mBKClickListen = null;
	/**
	 * Current play mode, one of the VIDEO_MODE_ constants. Only setPlayMode writes it, and
	 * getPlayMode reads it back for gestures and layout decisions.
	 */
	int nPlayMode = VIDEO_MODE_NORMAL;

	/**
	 * Freehand drawing overlay. Its bitmap feeds the mask messages in mHandler, the recording
	 * overlay and frame captures, and mHandler synchronizes on this object while it builds mask
	 * bitmaps, so it must exist before any mask message arrives.
	 */
	BKDrawView 		 mDrawLayerView = null;
	/**
	 * Overlay holding the rectangle used as the swing mask. updatePoseState adds its first
	 * rectangle, and the fourth press of the swing-make button draws its objects into the mask
	 * bitmap.
	 */
	BKBaseDrawView	 mSwingDrawLayerView = null;
	/**
	 * Pose-time setting view. onCreate wires its next button to store one time per step in the
	 * bookmark table, and its close button finishes the activity.
	 */
	BKSwingPoseSettingView mViewPoseSetting = null;
	BKColorView 		mColorView = null;
	BKBookmarkView			mBookmarkView = null;
	/**
	 * Guide overlays inflated in initVideoView and hidden at first. Guides 02, 04, 05, 07 and 08
	 * get close and never-show buttons there; the never-show button stores a nevershow_guideNN
	 * preference of 1, which is checked before each guide is shown again.
	 */
	FrameLayout mPageGuide = null;
    FrameLayout mPageGuide02 = null;
    FrameLayout mPageGuide04 = null;
    FrameLayout mPageGuide05 = null;
    FrameLayout mPageGuide07 = null;
    FrameLayout mPageGuide08 = null;
    FrameLayout mPageGuide09 = null;

	/**
	 * Overlay with the percentage text and the brightness or volume icon. initVideoView inflates
	 * it, so the text-info messages only work once that has run.
	 */
	View	viewInfoview  = null;

	/**
	 * Play modes read by setPlayMode to choose which buttons are visible. The numbers 1 and 2 have
	 * no constant here.
	 */
	public static final int VIDEO_MODE_NORMAL 	 		= 0;
	public static final int VIDEO_MODE_SWINGTRACE_SETTINGS 	= 3;
	public static final int VIDEO_MODE_SECTION_SETTINGS 	= 4;
	public static final int VIDEO_MODE_SECTION_PLAYING 	 	= 5;
	public static final int VIDEO_MODE_GHOST 	 		 	= 6;
    public static final int VIDEO_MODE_GHOSTMAKE = 7;
    public static final int VIDEO_MODE_SWINGPOSE_SETTINGS  	= 8;
    static final int MAX_MENU_COUNT = 4;

	/**
	 * Player start and stop codes for mHandler. MSG_START_MEDIA runs runPlayer on a worker thread,
	 * which answers with MSG_START_MEDIA_OK or MSG_START_MEDIA_FAIL; MSG_STOP_MEDIA calls
	 * closePlayer.
	 */
	public static final int MSG_START_MEDIA_FAIL = 0;
	public static final int MSG_START_MEDIA 	= 1;
	public static final int MSG_START_MEDIA_OK 	= 2;
	public static final int MSG_STOP_MEDIA 		= 3;

	/**
	 * Codes for mHandlerTextInfo only. They reuse numbers that mHandler also uses for other
	 * meanings, which works because each Handler reads only the messages sent to it.
	 */
	public static final int MSG_UPDATE_TEXTINFO 		= 1;
	public static final int MSG_HIDE_TEXTINFO 		    = 2;
    public  static final int MSG_TOAST_TEXT		        = 3;
    public  static final int MSG_POPUP_TEXT		        = 4;
    public  static final int MSG_FORCE_STOP_RECORD      = 5;
    public  static final int MSG_POPUP_FILEPROPERTY     = 6;

    /**
     * Handler that updateTimerThread reposts itself on every 500 ms; it must be assigned before
     * the first post, and the refresh keeps running until the runnable is removed from it.
     */
    Handler mThreadDebuginfo = null;	// debug info refresh
    /**
     * Main-looper handler for short on-screen feedback: the brightness or volume percentage
     * overlay, toasts, text popups, the forced recording stop with its notice, and the file
     * property panel. Senders such as updateInfo only post messages, so they may run on any
     * thread.
     */
    public Handler mHandlerTextInfo = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_TEXTINFO: {
					// A new update first cancels the pending hide, so a run of gesture updates
					// keeps the overlay up until one second after the last one rather than one
					// second after the first.
					mHandlerTextInfo.removeMessages(MSG_HIDE_TEXTINFO);
					final int nTextType = msg.arg1;
					final String strLastInfotxt = (String)msg.obj;
					// handleMessage already runs on the main looper, so runOnUiThread executes
					// this body immediately; it still keeps the view work in one place.
					runOnUiThread(new Runnable() {
						public void run() {
                            ((TextView)viewInfoview.findViewById(R.id.txt_info)).setText(strLastInfotxt);
							// arg1 picks the icon: 1 shows the brightness icon, 2 the volume icon,
							// any other value hides both. onGestureBrightness sends 1 and
							// onGestureVolume sends 2 through updateInfo.
							switch(nTextType){
								case 1:
                                    viewInfoview.findViewById(R.id.imgBright).setVisibility(View.VISIBLE);
                                    viewInfoview.findViewById(R.id.imgVolume).setVisibility(View.GONE);
									break ;
								case 2:
                                    viewInfoview.findViewById(R.id.imgBright).setVisibility(View.GONE);
                                    viewInfoview.findViewById(R.id.imgVolume).setVisibility(View.VISIBLE);
									break ;
								default:
                                    viewInfoview.findViewById(R.id.imgBright).setVisibility(View.GONE);
                                    viewInfoview.findViewById(R.id.imgVolume).setVisibility(View.GONE);
									break ;
							}
                            viewInfoview.setVisibility(View.VISIBLE);
                            viewInfoview.setAlpha(1.0f);
							// Schedules the fade-out one second after this update; the
							// removeMessages call above cancels it if another update arrives
							// first.
							mHandlerTextInfo.sendEmptyMessageDelayed(MSG_HIDE_TEXTINFO, 1000) ;
						}
					}) ;
				}	break ;
				case MSG_HIDE_TEXTINFO:	{
                    // Fades the overlay out over 250 ms through showControl, which leaves it GONE
                    // at the end.
                    showControl(viewInfoview, false);
				}	break ;
				case MSG_TOAST_TEXT: {
					String TouchMessage = (String) msg.obj;
					// msg.obj must be the toast text; the capture callback in onCreate sends the
					// success message and the saved file path this way.
					Toast.makeText(getApplicationContext(), TouchMessage, Toast.LENGTH_SHORT).show();
				} break;
				case MSG_POPUP_TEXT: {
					String strDetail = (String) msg.obj;
					// Shows msg.obj as a notice in the warning popup layout with a single OK
					// button.
					AlertDialog.Builder builder = new AlertDialog.Builder(BKVideoBaseActivity.this);
					builder.setTitle(getString(R.string.notice));

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogview_current = inflater.inflate(R.layout.popup_warnning, null);

                    TextView txtNoticeDesc = dialogview_current.findViewById(R.id.txtNoticeDesc);
					txtNoticeDesc.setText(strDetail);

					builder.setView(dialogview_current);
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
                            CheckBox chkShowNever = dialogview_current.findViewById(R.id.chkShowNever);
							chkShowNever.isChecked();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				} break;
				case MSG_FORCE_STOP_RECORD:
					// Stops the recording first, then shows the time-limit notice while
					// MainActivity.isNeedReclimitNotice returns true.
					stopRecord();
					if(MainActivity.isNeedReclimitNotice()){
						AlertDialog.Builder builder = new AlertDialog.Builder(BKVideoBaseActivity.this);
						builder.setTitle(getString(R.string.notice));

                        LayoutInflater inflatermsg = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View dialogview_current = inflatermsg.inflate(R.layout.popup_warnning, null);

                        TextView txtNoticeDesc = dialogview_current.findViewById(R.id.txtNoticeDesc);
						txtNoticeDesc.setText(getString(R.string.notice_rectime_limit));

						builder.setView(dialogview_current);
						builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
                                CheckBox chkShowNever = dialogview_current.findViewById(R.id.chkShowNever);
								// A checked box passes 1 to MainActivity.setNeedReclimitNotice;
								// the notice is shown only while isNeedReclimitNotice returns
								// true.
								if( chkShowNever.isChecked()){
									MainActivity.setNeedReclimitNotice(1);
								}
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
					}
					break;
				case MSG_POPUP_FILEPROPERTY:
					BKTools.BKMetaData meta = (BKTools.BKMetaData) msg.obj;
					// A null metadata object is skipped, so senders may post this code without
					// checking the lookup result.
					if(meta != null) {
						popupFileproperty(meta);
					}
				default:
					break;
				}
		}
	} ;

    /**
     * Debug overlay refresh: writes makeDebugInfoString for the main core into txtDebugInfo and
     * reposts itself on mThreadDebuginfo every 500 ms. When no main core exists the text is null,
     * which TextView shows as empty.
     */
    Runnable updateTimerThread = new Runnable() {
        public void run() {
            TextView txtDebugInfo = (TextView) findViewById(R.id.txtDebugInfo);
            txtDebugInfo.setText( makeDebugInfoString(getBKCore(0)) );
            mThreadDebuginfo.postDelayed(this, 500);
        }
    };

	/**
	 * Whether the swing tracer uses the red exclusion rectangle. btnSwingMask toggles it,
	 * updatePoseState shows the matching panel, and after the fourth pose the mask bitmap is cut
	 * only when it is true.
	 */
	boolean bUsesMask = true;
	/**
	 * Playback times, in the units of BKCore.getCurrentTime, taken at the four swing-make presses;
	 * they are cast to int for the edit fields and for BKVideoPoseSet.
	 */
	long lSwingPose01 = 0, lSwingPose02 = 0, lSwingPose03 = 0, lSwingPose04 = 0;
	/**
	 * Section repeat step: 1 waits for the start mark, 2 for the end mark, 3 means the section is
	 * playing and 0 means off. updateSectionState stores the value it was given, or 0 for any
	 * value it does not handle.
	 */
	int nSectionSetStep = 1;
	/**
	 * Start and end times of the repeated section, taken from the main core at steps 1 and 2 and
	 * passed to setSectionReplay at step 3.
	 */
	long lSectionPose01 = 0, lSectionPose02 = 0;

	BKBigfileFragment fragBigFile = null;
    /**
     * Product picked by the price radio buttons of the image-ghost popup; onComplete of that popup
     * decides between coupon, reward and cash purchase from its fields.
     */
    BKProductInfo.BKProductItem mItemCurrent = null;

    /**
     * Main media path or URI. initFilename fills it from the intent, replaces content and file
     * URIs with a cached copy, and runPlayer, recording names, capture names and uploads all read
     * it.
     */
    public String strFileURLMain = "";

    // MESSAGE
    public final int MSG_DISPLAY_OVERLAY_TEXTINFO = 11;
    public final int MSG_DISPLAY_OVERLAY_TEXTINFOHIDE = 12;

    /**
     * 20 and 22 are equal to SEND_MAKEBIGIMAGESTEP and SEND_MAKEBIGIMAGE, so the messages built by
     * sendMakeBIGImageStep and sendMakeBIGImage land in these two cases.
     */
    public final int MSG_MAKE_GHOSTPOPUP = 20;
    public final int MSG_MAKE_GHOSTPOPUP2 = 22;


    public final int MSG_MAKE_UPDATE_PRODUCTINFO = 30;
    /**
     * 31 is also posted as a bare number by step 5 of runMakeBIGImageStep when the stored cash is
     * too low.
     */
    public final int MSG_NEEDS_CASH = 31;
    public final int MSG_SET_PLAYMODE = 32;
    public final int MSG_TOOBIG_UPLOADSIZE = 33;

    /**
     * 40 adjusts a ghost option from outside; 41 loads a .big file into the thumbnail list and
     * switches to ghost mode.
     */
    public final int MSG_SET_BIGFILE_OPTION = 40;
    public final int MSG_SET_BIGFILE_FILENAME = 41;
    public final int MSG_NEEDS_POSE_SETTING = 42;



    /**
     * Upload results: 99 carries result and detail codes in arg1 and arg2, 98 carries the result
     * in arg1 and a BKGhostReq in obj.
     */
    public final int MSG_RESPONSE_MESSAGE = 99;
    public final int MSG_RESPONSE_MESSAGE2 = 98;

    /**
     * Generic popup: obj is the text, arg1 of -1 shows an error popup and any other value a notice
     * popup.
     */
    public final int MSG_CUSTOM_ALARM = 999;

    /**
     * Main-looper handler that serializes player start and stop, overlay text, mask and color
     * updates from the drawing and color views, upload results, ghost option changes and the steps
     * of the ghost-making flow. Worker threads post here instead of touching views themselves.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_MEDIA_FAIL:
                    // The failure path always reports -10 to onRunPlayer, whatever code runPlayer
                    // returned.
                    onRunPlayer(-10);
                    break;
                case MSG_START_MEDIA:
                    // runPlayer opens and starts the native cores, so it runs on a new thread; its
                    // outcome returns to this handler 2 ms later as OK or FAIL.
                    new Thread() {
                        public void run() {
                            if (runPlayer(strFileURLMain, strFileURLSub) != 0) {
                                mHandler.sendEmptyMessageDelayed(MSG_START_MEDIA_FAIL, 2);
                            } else {
                                mHandler.sendEmptyMessageDelayed(MSG_START_MEDIA_OK, 2);
                            }
                        }
                    }.start();
                    break;
                case MSG_START_MEDIA_OK:// RUN PLAYER END
                    onRunPlayer(0);
                    break;
                case MSG_STOP_MEDIA:
                    closePlayer();
                    break;
                case MSG_DISPLAY_OVERLAY_TEXTINFO: {
                    final int nTextType = msg.arg1;
                    final String strLastInfotxt = (String) msg.obj;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final TextView info = (TextView) findViewById(R.id.txt_info);
                            info.setText(strLastInfotxt);

                            switch (nTextType) {
                                case 1:
                                    findViewById(R.id.imgBright).setVisibility(View.VISIBLE);
                                    findViewById(R.id.imgVolume).setVisibility(View.GONE);
                                    break;
                                case 2:
                                    findViewById(R.id.imgBright).setVisibility(View.GONE);
                                    findViewById(R.id.imgVolume).setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    findViewById(R.id.imgBright).setVisibility(View.GONE);
                                    findViewById(R.id.imgVolume).setVisibility(View.GONE);

                                    break;
                            }
                            viewInfoview.setVisibility(View.VISIBLE);
                            viewInfoview.setAlpha(1.0f);
                        }
                    });
                }
                break;
                case MSG_DISPLAY_OVERLAY_TEXTINFOHIDE:
                    showControl(viewInfoview, false);
                    break;
                case BKBaseDrawView.CHANGE_MASK_EFFECT:
                case BKBaseDrawView.CHANGE_MASK_MOSAIC:
                case BKBaseDrawView.CHANGE_MASK_BLUR:
                case BKBaseDrawView.CHANGE_MASK_HIGHLIGHT:
                case BKBaseDrawView.CHANGE_MASK_SHARPNESS:
                case BKBaseDrawView.CHANGE_MASK_EDGEDETECT:

                    // Holds the drawing layer's monitor while its bitmap is taken, so two mask
                    // messages cannot read it at the same time.
                    synchronized (mDrawLayerView) {
                        // The mask type is the offset of the what code from CHANGE_MASK_EFFECT. An
                        // offset of 0, CHANGE_MASK_EFFECT itself, applies nothing;
                        // updateMaskEffect posts CHANGE_MASK_EFFECT + 1, which is offset 1.
                        int nMaskType = msg.what - BKBaseDrawView.CHANGE_MASK_EFFECT;

                        if (nMaskType > 0) {
                            Bitmap bitmap = mDrawLayerView.saveToBitmap(nMaskType);
                            mVSurface.applyMask(nMaskType, bitmap);

                            Log.d(TAG, String.format("applyMask type:%d", nMaskType));
                        }
                    }
                    break;
                case BKBaseDrawView.UPDATE_ITEM_DRAWING:
                    // UPDATE OVERLAY IMAGE WHILE RECORDING
                    if (mVSurface != null && mVSurface.isRecord()) {
                        // While recording, the renderer's overlay is replaced with the current
                        // drawing-layer bitmap on each drawing update; outside recording nothing
                        // is done.
                        mVSurface.updateOverlayImage(mDrawLayerView.getBitmap());
                    }
                    break;

                case BKColorView.MSG_CHANGE_COLOR: {
                    // SEND COLOR INFO

                    float[] fInfo = mColorView.getColor();

                    float[] fInfo2 = mColorView.getColorFilter();

                    Log.d(TAG, "CHANGE_COLOR : " + fInfo[0] + ", " + fInfo[1] + ", " + fInfo[2] + ", " + fInfo[3] + ", " + fInfo[4]);
                    mVSurface.applyColor(fInfo[0], fInfo[1], fInfo[2], fInfo[3], fInfo[4]);
                    mVSurface.applyFilter(fInfo2[0], fInfo2[1]);

                }
                break;

                case MSG_RESPONSE_MESSAGE: {
                    int nResult = msg.arg1;
                    int nErrorCode = msg.arg2;

                    switch (nResult) {
                        // On success arg2 picks the text: 1 shows the second success message, any
                        // other value the first.
                        case 0:// SUCCESS : CODE (0) , need change (1)OR NOT(0)
                            if (nErrorCode != 1)
                                BKTools.AlertNoticePopup(BKVideoBaseActivity.this, getString(R.string.success_content_upload), null);
                            else
                                BKTools.AlertNoticePopup(BKVideoBaseActivity.this, getString(R.string.success_content_upload2), null);
                            break;
                        case 1: // ERROR : NOT SUPPORTED
                            BKTools.AlertErrorPopup(BKVideoBaseActivity.this, getString(R.string.error_upload_notsupported), null);
                            break;
                        case 2: // ERROR : NOT SUPPORTED URL
                            BKTools.AlertErrorPopup(BKVideoBaseActivity.this, getString(R.string.error_upload_notsupported_url), null);
                            break;
                        default:
                            // Unknown results show the generic failure text with the code, for
                            // example "(-1)" after a failed request.
                            BKTools.AlertErrorPopup(BKVideoBaseActivity.this, getString(R.string.fail_content_upload) + "  (" + nResult + ")", null);
                            break;

                    }
                }
                break;
                case MSG_RESPONSE_MESSAGE2: {
                    int nResult = msg.arg1;
                    BKGhostReq reqData = (BKGhostReq) msg.obj;

                    // obj must be a BKGhostReq; step 5 of runMakeBIGImageStep creates one in its
                    // upload callback.
                    Log.d(TAG, " MSG_RESPONSE_MESSAGE2  ret:" + nResult + ",  :" + reqData.nReqFormat + ", " + reqData.nReqType + ", " + reqData.nReqQuality);

                    switch (nResult) {
                        case 0:// SUCCESS
                        {
                            String strMessage = "";

                            // Success text by format: 0 shows the first upload message, 1 shows
                            // the third for type 13 and the second for other types; any other
                            // format leaves the text empty.
                            switch (reqData.nReqFormat) {
                                case 0: {
                                    strMessage = getString(R.string.success_content_upload);
                                }
                                break;
                                case 1: {
                                    if (reqData.nReqType == 13) {
                                        strMessage = getString(R.string.success_content_upload3);
                                    } else {
                                        strMessage = getString(R.string.success_content_upload2);
                                    }
                                }
                                break;
                            }

                            BKTools.AlertNoticePopup(BKVideoBaseActivity.this, strMessage, null);
                        }
                        break;
                        default:
                            // Any non-zero result, including -1 from a Volley error, shows the
                            // failure text with that code.
                            BKTools.AlertErrorPopup(BKVideoBaseActivity.this, getString(R.string.fail_content_upload) + "  (" + nResult + ")", null);
                            break;

                    }
                }
                break;

                case MSG_CUSTOM_ALARM:
                    String strMessage = (String) msg.obj;
                    int nResult = msg.arg1;

                    // -1 selects the error style; every other arg1 value uses the notice style.
                    if (nResult == -1) {
                        BKTools.AlertErrorPopup(BKVideoBaseActivity.this, strMessage, null);
                    } else {
                        BKTools.AlertNoticePopup(BKVideoBaseActivity.this, strMessage, null);
                    }
                    break;
                case MSG_MAKE_UPDATE_PRODUCTINFO:
                    final BKProductInfo pInfo = (BKProductInfo) msg.obj;

                    break;

                case MSG_NEEDS_CASH:
                    // Asks to buy cash; only the positive answer is forwarded, as what 606, to the
                    // main activity's handler.
                    BKTools.AlertConfirmPopup(BKVideoBaseActivity.this, getString(R.string.error_needscash), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                MainActivity.g_main.mHandler.sendEmptyMessage(606);
                            }
                        }
                    });
                    break;
                case MSG_SET_PLAYMODE:
                    // Lets code that holds only this handler, such as the crop capture callback,
                    // change the play mode on the main looper.
                    setPlayMode(msg.arg1);
                    break;

                case MSG_TOOBIG_UPLOADSIZE:
                    BKTools.AlertNoticePopup(BKVideoBaseActivity.this, getString(R.string.error_toobig_uploadsize), null);
                    break;

                case MSG_NEEDS_POSE_SETTING: {
                    // obj is the media file that has no stored pose times; a positive answer
                    // restarts this activity in pose-setting mode for that file.
                    final String strFilename = (String) msg.obj;

                    BKTools.AlertConfirmPopup(BKVideoBaseActivity.this, getString(R.string.notice_noposeinfo3), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                StartPoseSetting(BKVideoBaseActivity.this, strFilename);
                            }
                        }
                    });


                }
                break;

                case MSG_SET_BIGFILE_FILENAME:
                {
                    // Loads the .big file in obj into the ghost thumbnail list. Nothing happens
                    // when the list has no adapter yet.
                    ViewGroup rootview = findViewById(R.id.rootview);
                    final String strImageFile = (String) msg.obj;

                    RecyclerView listView = (RecyclerView) findViewById(R.id.listGhostThums);
                    BKThumsAdaptor adaptor = (BKThumsAdaptor) listView.getAdapter();

                    if (adaptor != null) {
                        adaptor.setImageList(strImageFile);
                        // Selects and scrolls to the last item, which after an append is the image
                        // just added.
                        adaptor.setSelected(adaptor.getItemCount() - 1);
                        listView.scrollToPosition(adaptor.getItemCount() - 1);

                        SeekBar bar = (SeekBar) rootview.findViewById(R.id.layGhostAlpha).findViewById(R.id.seekbar);
                        // Resets the alpha slider to 80 and the color slider to 30; their
                        // listeners pass 0.8 and 0.3 to the renderer.
                        bar.setProgress(80);

                        bar = (SeekBar) rootview.findViewById(R.id.layGhostColor).findViewById(R.id.seekbar);
                        bar.setProgress(30);

                        // Shifts layer 1 by 0.15 of the width so the ghost sits beside the video,
                        // then switches to ghost mode.
                        mVSurface.setDrawOffset(1, 0.15f, 0.0f);
                        setPlayMode(VIDEO_MODE_GHOST);
                    }
                }
                break;

                case MSG_SET_BIGFILE_OPTION: {
                    ViewGroup rootview = findViewById(R.id.rootview);

                    View appmenu = null;

                    // arg1 picks the option: 0 sets the alpha slider and 1 the color slider to
                    // arg2; 2 sets layer 1's horizontal offset to arg2 / 100, so 25 becomes 0.25.
                    switch (msg.arg1) {
                        case 0:// ALPHA
                            appmenu = rootview.findViewById(R.id.layGhostAlpha);
                            break;
                        case 1:// COLOR
                            appmenu = rootview.findViewById(R.id.layGhostColor);
                            break;
                        case 2:// offset
                            mVSurface.setDrawOffset(1, (float) msg.arg2 / 100.0f, 0.0f);
                            break;
                    }


                    if (appmenu != null) {
                        SeekBar bar = (SeekBar) appmenu.findViewById(R.id.seekbar);
                        bar.setProgress(msg.arg2);
                    }
                }
                break;

                case MSG_MAKE_GHOSTPOPUP: {
                    // The step number travels in arg1 and the product fields in the Bundle set by
                    // sendMakeBIGImageStep.
                    final int nReqFormat = msg.getData().getInt("req_format");
                    final int nReqType = msg.getData().getInt("req_type");
                    final int nReqQuality = msg.getData().getInt("req_quality");

                    Log.d(BKBillingActivity.TAG, "runMakeBIGImageStep  pre  :" + msg.arg1+", reqformat:"+nReqFormat+", reqtype:"+nReqType+", reqquality:"+nReqQuality);

                    runMakeBIGImageStep(msg.arg1, nReqFormat, nReqType, nReqQuality);
                }
                break;

                case MSG_MAKE_GHOSTPOPUP2:
                {
                    final String file1 = msg.getData().getString("file1");
                    final String file2 = msg.getData().getString("file2");
                    final int nReqFormat = msg.getData().getInt("req_format");
                    final int nReqType = msg.getData().getInt("req_type");
                    final int nReqQuality = msg.getData().getInt("req_quality");

                    Log.d(BKBillingActivity.TAG, " download test  req  file1:" + file1);
                    Log.d(BKBillingActivity.TAG, " download test  req:"+nReqType+", nReqFormat:"+ nReqFormat +", nReqQuality:"+nReqQuality);

                    // findCash2 returns 0 when a coupon or reward covers the product, so such
                    // requests pass the check below even with no cash.
                    final int nCash = findCash2(nReqType, nReqFormat, nReqQuality);

                    Log.d(BKBillingActivity.TAG, " download test  cash:" + (MainActivity.mProductInfo != null ? MainActivity.mProductInfo.cash : null) + ", price:" + nCash);
                    // Returns from handleMessage and shows the buy-cash prompt when product info
                    // is missing or the stored cash is below the price.
                    if (MainActivity.mProductInfo == null || MainActivity.mProductInfo.cash < nCash) {
                        mHandler.sendEmptyMessage(MSG_NEEDS_CASH);
                        return;
                    }

                    // The file title without path or extension becomes the name of the request and
                    // of the .big file.
                    final String strOnlyName = BKTools.getOnlyFiletitle(strFileURLMain);

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layPopup = inflater.inflate(R.layout.popup_progress, null);

                    final SeekBar progress = (SeekBar) layPopup.findViewById(R.id.mProgress);
                    progress.setMax(1000);
                    progress.setVisibility(View.GONE);
                    TextView txtInfo = (TextView) layPopup.findViewById(R.id.txtFielsize);
                    txtInfo.setText(strOnlyName);

                    final Handler handler = new Handler(Looper.getMainLooper());
                    AdView adView = layPopup.findViewById(R.id.adView);
                    // The progress popup loads a banner, then hides it for users holding the
                    // no-file-info-ad item.
                    MainActivity.bannerLoad(adView);
                    if (MainActivity.isPurchaseReg(BKBillingActivity.ITEM_PREG_NOFILEINFOAD)) {
                        adView.setVisibility(View.GONE);
                    }

                    // The dialog is built on the foreground activity and cannot be cancelled;
                    // every exit path of the worker thread below dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mForgroundActivity);
                    builder.setView(layPopup);
                    builder.setTitle(getString(R.string.title_processing));
                    builder.setCancelable(false);

                    final AlertDialog mDialog = builder.create();
                    mDialog.show();

                    // Sends file1 as the image and file2 as the video. reqMakeGhost attaches the
                    // video only for format 1, and its callbacks run from Volley's response
                    // delivery.
                    reqMakeGhost(nReqFormat, nReqType, nReqQuality, file1, strOnlyName, file2, new BKMultipartUtility.OnProgressListener() {
                        @Override
                        public void onClose(int nCode, String strName, final String strResponse) {

                            // The image download below uses blocking network calls, which Android
                            // does not allow on the main thread, so the whole reply is handled on
                            // a new thread.
                            new Thread() {
                                public void run() {
                                    int nReturn = 0;
                                    String strDownloadURL = "";
                                    try {
                                        // A failed parse leaves return at 0 and the URL empty;
                                        // after a Volley error the response is "", and the empty
                                        // URL then fails in new URL and takes the error path.
                                        JSONObject jsonOBJ = new JSONObject(strResponse);
                                        nReturn = jsonOBJ.getInt("return");
                                        strDownloadURL = jsonOBJ.getString("image_url");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Log.d(TAG, " download test  res:" + strResponse);
                                    Log.d(TAG, " download test  res: return:" + nReturn + ", url:" + strDownloadURL);

                                    // A negative server return ends here with an error popup that
                                    // shows the code.
                                    if (nReturn < 0) {
                                        final String strError = getString(R.string.error_ghost_process) + String.format(" (%d)", nReturn);

                                        mDialog.dismiss();

                                        mHandler.sendMessage(Message.obtain(mHandler, MSG_CUSTOM_ALARM, -1, 0, strError));
                                        return;
                                    }

                                    // The image is downloaded into a fixed temporary name under
                                    // the download folder and deleted once it is packed.
                                    final String strTempFile = BKTools.getDownloadFilename(getApplicationContext(), "pngtemp.tmp", false);

                                    Log.d(TAG, " download test  url:" + strDownloadURL + ", file:" + strTempFile);

                                    try {
                                        URL url = new URL(strDownloadURL);
                                        URLConnection ucon = url.openConnection();
                                        // Both the connect and the read wait are limited to 5
                                        // seconds.
                                        ucon.setConnectTimeout(5000);
                                        ucon.setReadTimeout(5000);

                                        int lenghtOfFile = 0;
                                        lenghtOfFile = ucon.getContentLength();

                                        // The data is read through ucon, so its timeouts apply to
                                        // the read. Both streams are closed on every path.
                                        try (InputStream is = ucon.getInputStream();
                                             FileOutputStream fos = new FileOutputStream(new File(strTempFile))) {
                                            DataInputStream dis = new DataInputStream(is);

                                            byte[] buffer = new byte[32768];

                                            // Copies up to 32 KiB per read until read returns 0 or
                                            // -1.
                                            while ((lenghtOfFile = dis.read(buffer)) > 0) {
                                                fos.write(buffer, 0, lenghtOfFile);
                                            }
                                        }

                                    } catch (MalformedURLException me) {
                                        Log.e(TAG, "COMM,DOWN,ASYNC,  malformed url error", me);
                                        MainActivity.g_main.mHandler.sendMessage(
                                                Message.obtain(MainActivity.g_main.mHandler, MSG_CUSTOM_ALARM, 1, 0, getString(R.string.notice_error_comm)));
                                        mDialog.dismiss();
                                        return;
                                    } catch (IOException ioe) {
                                        Log.e(TAG, "COMM,DOWN,ASYNC,  io error", ioe);
                                        MainActivity.g_main.mHandler.sendMessage(
                                                Message.obtain(MainActivity.g_main.mHandler, MSG_CUSTOM_ALARM, 1, 0, getString(R.string.notice_error_comm)));
                                        mDialog.dismiss();
                                        return;
                                    } catch (SecurityException se) {
                                        Log.e(TAG, "COMM,DOWN,ASYNC,  security error", se);
                                        MainActivity.g_main.mHandler.sendMessage(
                                                Message.obtain(MainActivity.g_main.mHandler, MSG_CUSTOM_ALARM, 1, 0, getString(R.string.notice_error_comm)));
                                        mDialog.dismiss();

                                        return;
                                    }

                                    // The downloaded PNG is packed into a .big image list named
                                    // after the video title.
                                    BKImageList bigimg = new BKImageList();

                                    String strTargetBIG = BKTools.getDownloadFilename(getApplicationContext(), BKTools.getOnlyFiletitle(strFileURLMain) + ".big", false);
                                    // If the .big file opens, the image is appended to it;
                                    // otherwise makeBig builds a new file from the image alone.
                                    // Either call returns 0 on success.
                                    int returnCode = bigimg.open(strTargetBIG, "", true);

                                    if (returnCode == 0) {// ADD IMAGE TO BIG
                                        returnCode = bigimg.addBody(strTempFile);
                                        bigimg.closefiles();
                                    } else {
                                        returnCode = bigimg.makeBig(strTempFile, strTargetBIG);
                                    }

                                    (new CheckCashTask(BKVideoBaseActivity.this, null)).start();
                                    // A failed append or build keeps the temp PNG and lists nothing.
                                    if (returnCode != 0) {
                                        MainActivity.g_main.mHandler.sendMessage(
                                                Message.obtain(MainActivity.g_main.mHandler, MSG_CUSTOM_ALARM, 1, 0, getString(R.string.error_ghost_process)));
                                        mDialog.dismiss();
                                        return;
                                    }
                                    // Adds the .big file to the big-file list and posts what 602
                                    // to the main activity's handler.
                                    BKBigFileAdaptor.addSingleItem(new File(strTargetBIG), 1, 0, 0);
                                    MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 602, 0, 0, 0));

                                    // AFTER DOWNLOADED : SET BIG FILENAME AND RELOAD GHOST OPTION
                                    mHandler.sendMessage(Message.obtain(mHandler, MSG_SET_BIGFILE_FILENAME, 0, 0, strTargetBIG));

                                    // REMOVE TEMP PNG
                                    File f = new File(strTempFile);
                                    if (f.exists()) {
                                        f.delete();
                                    }

                                    mDialog.dismiss();

                                }
                            }.start();


                        }

                        @Override
                        public void onProg(String strName, final long lDone, final long lTotal) {
                        }
                    });


                }

                break;


            }

        }

    };

    /**
     * Receives BKCore events; initRenderer routes them here by setting the static BKCore.mHandler.
     * Only the play-speed change event is handled.
     */
    public Handler mHandlerEvent = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // play speed changed
            if (msg.what == BKCore.E_EVENT_PLAYSPEED_CHAGNES) {
                if (mBKCore != null) {
                    Log.d(TAG, "E_EVENT_PLAYSPEED_CHAGNES : " + mBKCore.getPlaySpeed());

                    // Speed label rounded to one decimal, so 1.25 becomes "1.3x"; both speed
                    // buttons show it if present.
                    String strSpeed = String.format("%.1fx", Math.round(mBKCore.getPlaySpeed() * 10.0) / 10.0);
                    Button btnSpeeds = (Button) findViewById(R.id.btnSpeed);
                    if (btnSpeeds != null) {
                        btnSpeeds.setText(strSpeed);
                    }
                    btnSpeeds = (Button) findViewById(R.id.btnSpeed2);
                    if (btnSpeeds != null) {
                        btnSpeeds.setText(strSpeed);
                    }

                    // Calls setPlayMode with the current mode so button visibility follows the new
                    // speed.
                    setPlayMode(getPlayMode());

                    final BKJogCtrlView mJogView = (BKJogCtrlView) findViewById(R.id.imgJogCtrl);
                    if (mJogView != null) {
                        // Jog direction: forward speed or a stop at end of stream gives -1,
                        // reverse speed gives 1, and a stop elsewhere keeps the current direction.
                        if (mBKCore.getPlaySpeed() == 0.0f && mBKCore.isEndOfStream()) {
                            mJogView.setPlayDirection(-1);
                        } else if (mBKCore.getPlaySpeed() > 0.0f) {
                            mJogView.setPlayDirection(-1);
                        } else if (mBKCore.getPlaySpeed() < 0.0f) {
                            mJogView.setPlayDirection(1);
                        }
                    }

                }
            }
        }
    };

    /**
     * Product fields of an upload request, carried as obj to the MSG_RESPONSE_MESSAGE2 case so it
     * can choose the success text.
     */
    public static class BKGhostReq {
        int nReqFormat;
        int nReqType;
        int nReqQuality;

        BKGhostReq(int nFormat, int nType, int nQuality) {
            nReqFormat = nFormat;
            nReqType = nType;
            nReqQuality = nQuality;
        }
    }

    /**
     * Starts the player for a file: a non-empty second file selects BKVideoCompareActivity,
     * otherwise BKVideoActivity is used. The path is sent both as the intent data and as the extra
     * file, and a null first path becomes "".
     */
    public static void StartPlayer(Context context, String inputFile1, String inputFile2, boolean bUsingStreamURL)
    {
        Log.d(TAG, "StartPlayer : " + inputFile1);
        if (inputFile1 == null)
            inputFile1 = "";
        Class activityClass = BKVideoActivity.class;
        if ( inputFile2 != null && inputFile2.length() >= 1 ) {
            activityClass = BKVideoCompareActivity.class;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inputFile1), context, activityClass);
        intent.putExtra("file", inputFile1);
        intent.putExtra("usingstream", bUsingStreamURL);
        if ( inputFile1 != null )
            intent.putExtra("file2", inputFile2);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target activity, closing
        // the activities above it, instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * Opens BKVideoActivity for a file with the swingposeset extra, so onCreate enters pose
     * setting at once and the activity finishes after the fourth pose time.
     */
    public static void StartPoseSetting(Context context, String inputFile)
    {
        Log.d(TAG, "StartPoseSetting : " + inputFile);
        if (inputFile == null )
            inputFile = "";
        Class activityClass = BKVideoActivity.class;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inputFile), context, activityClass);
        intent.putExtra("file", inputFile);
        intent.putExtra("usingstream", false);
        intent.putExtra("swingposeset", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    public int getPlayMode() {
        return nPlayMode;
    }
    /**
     * Syncs the ghost controls with the thumbnail adapter and renderer: the list is shown only
     * when loaded, the second ghost panel and its collapse button only while renderer slot 1 is
     * configured (getConfigure(1) >= 0), and the jog play button is hidden for adapter type 1.
     */
    public void updateGhostThums()
    {
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.listGhostThums);
        BKThumsAdaptor thumsAdaptor = (BKThumsAdaptor)recyclerView.getAdapter();
        thumsAdaptor.setSelColor(1, R.color.colorBigThumbSel);
        if ( thumsAdaptor.isLoaded() ) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
        }

        if ( mVSurface != null ) {
            if ( mVSurface.getConfigure(1) >= 0 ) {
                findViewById(R.id.layGhostSub2).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGhostCollapse).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.layGhostSub2).setVisibility(View.GONE);
                findViewById(R.id.btnGhostCollapse).setVisibility(View.GONE);
            }
        }

        if ( thumsAdaptor.getType() == 1 ) {
            BKJogCtrlView jogView = (BKJogCtrlView)findViewById(R.id.imgJogCtrl);
            if ( jogView != null ) {
                jogView.setJogPlayButton(false);
            }
        }
        else {
            BKJogCtrlView jogView = (BKJogCtrlView)findViewById(R.id.imgJogCtrl);
            if ( jogView != null ) {
                jogView.setJogPlayButton(true);
            }
        }

    }
    /**
     * Stores the mode and derives visibility for every mode-dependent button from it. Each flag
     * starts true except the section-mode button; the switch clears flags per mode, then the
     * compare layout and stream playback clear more, and the results are applied at the end.
     */
    public void setPlayMode(int nPlayMode)
    {
        Log.d(TAG, "setPlayMode :" + nPlayMode);
        this.nPlayMode = nPlayMode;

        boolean bShowShowView = true;
        boolean bShowSectionView = true;
        boolean bShowSectionMode = false;
        boolean bShowSwingTrace = true;
        boolean bShowFlipY = true;
        boolean bShowTracer = true;
        boolean bShowGhostFit = true;
        boolean bShowGhost2Fit = true;
        boolean bShowSlowStep = true;

        // Clears the blinking animation first; only VIDEO_MODE_SECTION_PLAYING starts it again
        // below.
        findViewById(R.id.btnModeSectionRepeat).clearAnimation();

        switch (this.nPlayMode) {
            case VIDEO_MODE_SWINGTRACE_SETTINGS:
                bShowShowView = false;
                bShowSectionView = false;
                bShowFlipY = false;
                bShowTracer = false;
                bShowGhostFit = false;
                bShowGhost2Fit = false;
                break;
            case VIDEO_MODE_SECTION_SETTINGS:
                bShowShowView = false;
                bShowFlipY = false;
                bShowSwingTrace = false;
                bShowTracer = false;
                bShowGhostFit = false;
                bShowGhost2Fit = false;
                bShowSlowStep = false;
                break;
            case VIDEO_MODE_SECTION_PLAYING:
                bShowSectionMode = true;
                bShowSwingTrace = false;
                bShowTracer = false;
                bShowGhostFit = false;
                bShowGhost2Fit = false;
                bShowSlowStep = false;
                BKTools.showAnimTwingle(findViewById(R.id.btnModeSectionRepeat));
                break;
            case VIDEO_MODE_GHOST:
                bShowSectionView = false;
                bShowSwingTrace = false;
                bShowTracer = false;
                bShowSlowStep = false;
                break;
            case VIDEO_MODE_GHOSTMAKE:
                bShowShowView = false;
                bShowSectionView = false;
                bShowFlipY = false;
                bShowSwingTrace = false;
                bShowTracer = false;
                bShowGhostFit = false;
                bShowGhost2Fit = false;
                bShowSlowStep = false;
                break;
            case VIDEO_MODE_SWINGPOSE_SETTINGS:
                bShowShowView = false;
                bShowSectionView = false;
                bShowFlipY = false;
                bShowSwingTrace = false;
                bShowTracer = false;
                bShowGhostFit = false;
                bShowGhost2Fit = false;
                break;
        }

        // The compare layout always shows the tool menu, hides the open-folder and floating menu,
        // and turns off section, tracer, ghost-fit and slow-step buttons whatever the mode.
        if ( this instanceof  BKVideoCompareActivity) {
            findViewById(R.id.layToolMenu).setVisibility(View.VISIBLE);
            findViewById(R.id.btnModeOpenfolder).setVisibility(View.GONE);
            findViewById(R.id.layFABToolMenu).setVisibility(View.GONE);

            // With a visible ghost layer, alpha above 0, the compare screen follows the sensor;
            // otherwise it is locked to landscape.
            if ( mVSurface.getGhostAlpha() > 0 )
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            bShowSectionView = false;
            bShowSectionMode = false;
            bShowSwingTrace = false;

            bShowTracer = false;
            bShowGhostFit = false;
            bShowGhost2Fit = false;
            bShowSlowStep = false;
        } else {
            findViewById(R.id.layToolMenu).setVisibility(View.VISIBLE);
            findViewById(R.id.layFABToolMenu).setVisibility(View.GONE);
        }
        // Stream playback never offers the swing tracer, tracer or video ghost buttons.
        if(bUsingStreamURL) {
            bShowSwingTrace = false;
            bShowTracer = false;
            bShowGhost2Fit = false;
        }

        findViewById(R.id.btnModeDraw).setVisibility(bShowShowView?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeSectionRepeat).setVisibility(bShowSectionView?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeSectionRepeatMode).setVisibility(bShowSectionMode?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeFlipY).setVisibility(bShowFlipY?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeSwingTracer).setVisibility(bShowSwingTrace?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeTracer).setVisibility(bShowTracer?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeGhost).setVisibility(bShowGhostFit?View.VISIBLE:View.GONE);
        findViewById(R.id.btnModeGhost2).setVisibility(bShowGhost2Fit?View.VISIBLE:View.GONE);
        // During section playback the jog wheel gives way to the speed panel; in every other mode
        // the jog is shown and the panel hidden.
        findViewById(R.id.imgJogCtrl).setVisibility(getPlayMode()==VIDEO_MODE_SECTION_PLAYING?View.GONE:View.VISIBLE);
        findViewById(R.id.layPlaySpeed).setVisibility(getPlayMode()==VIDEO_MODE_SECTION_PLAYING?View.VISIBLE:View.GONE);
        findViewById(R.id.viewmode_ghost).setVisibility(getPlayMode()==VIDEO_MODE_GHOST?View.VISIBLE:View.GONE);
        findViewById(R.id.viewmode_ghost2).setVisibility(getPlayMode()==VIDEO_MODE_GHOST?View.VISIBLE:View.GONE);

        findViewById(R.id.btnSingleMove).setVisibility(bShowSlowStep?View.VISIBLE:View.GONE);

        // Leaving ghost mode clears the renderer's ghost image if slot 1 is still configured, so
        // the ghost never stays on screen in other modes.
        if ( getPlayMode() != VIDEO_MODE_GHOST ) {
            if ( mVSurface.getConfigure(1) >= 0 ) {
                mVSurface.setBKImage("", 0);
            }
        }
        // Ends by refreshing the ghost controls and the record buttons, since both depend on the
        // mode and renderer state just changed.
        updateGhostThums();
        updateRecStatus();
        Log.d(TAG, "setPlayMode :" + nPlayMode + ", bShowSectionMode:" + bShowSectionMode + ", bUsesSwingTrace:" + bShowSwingTrace);
    }

    /**
     * Shows text on the info overlay from any thread by posting MSG_UPDATE_TEXTINFO; type 1 shows
     * the brightness icon, 2 the volume icon, other values neither.
     */
    public void updateInfo(String msg, int type)
    {
        Message m = new Message();
        m.what = MSG_UPDATE_TEXTINFO;
        m.obj = msg;
        m.arg1 = type;
        mHandlerTextInfo.sendMessage(m);

    }

    /**
     * Fades a view in or out over 250 ms and leaves it VISIBLE with alpha 1 or GONE with alpha 0
     * when the animation ends.
     */
    public void showControl(final View view, final boolean bShow) {
        // Does nothing when the view is already in the asked state: visible for a show, anything
        // but visible for a hide.
        if ((bShow && view.getVisibility() == View.VISIBLE) || (!bShow && view.getVisibility() != View.VISIBLE)) {
            return;
        }
        if ( bShow ) {
            // A show starts from alpha 0 so the view fades in instead of appearing at full alpha.
            view.setAlpha(0.0f);
            view.setVisibility(View.VISIBLE);
        }
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(250)
                .alpha(bShow ? 1.0f : 0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The final state is set in the end listener, so a hidden view becomes
                        // GONE only after it has faded.
                        view.setVisibility(bShow ? View.VISIBLE : View.GONE);
                        view.setAlpha(bShow ? 1.0f : 0f);
                    }
                });
    }

    /**
     * Display density cached on the first dpToPx call; 0 means not read yet.
     */
    private float density = 0;
    public int dpToPx(int dp) {
        if ( density == 0 ) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            density = displayMetrics.density;
        }
        // Rounds dp times density; 200 dp at density 2.75 gives 550 px.
        return Math.round(dp * density);
    }

    /**
     * Current size of the default display in pixels; runPlayer passes it to both cores'
     * configuration.
     */
    public Point getScreenSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }
    /**
     * After a rotation, resizes the drawing and color property panels, recenters the crop
     * rectangle and switches to the ghost control row for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ( mDrawLayerView != null ) {
            resizePropLayer(mDrawLayerView);
        }
        if ( mColorView != null ) {
            resizePropLayer(mColorView);
        }

        if ( mPageCrop != null ) {
            final BKBaseDrawView mView = (BKBaseDrawView)findViewById(R.id.layCropDrawView);
            if ( mView.getObjectSize() > 0 ) {
                // The crop view is resized only after layout, so the rectangle is reset 200 ms
                // later from the new view size.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BKObjectItem item = mView.getObject(0);
                        if ( item != null ) {
                            // A 960-pixel square centered in the view; a 1080x1920 view gives (60,
                            // 480, 1020, 1440).
                            item.setRect(new Rect((mView.getWidth()-960)/2, (mView.getHeight()-960)/2, (mView.getWidth()+960)/2, (mView.getHeight()+960)/2));
                            mView.invalidate();
                        }
                    }
                }, 200);
            }
        }
        // Portrait shows objGhostCtrl, any other orientation objGhostCtrl2.
        if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            findViewById(R.id.objGhostCtrl).setVisibility(View.VISIBLE);
            findViewById(R.id.objGhostCtrl2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.objGhostCtrl2).setVisibility(View.VISIBLE);
            findViewById(R.id.objGhostCtrl).setVisibility(View.GONE);
        }
        updateGhostThums();
    }

    /**
     * Releases the cores, audio renderer and GL view through closePlayer before the activity is
     * torn down.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy 1");
        closePlayer();

        Log.d(TAG, "onDestroy 2");
        super.onDestroy();
        Log.d(TAG, "onDestroy 3");
    }
    /**
     * Shows the renderer again and keeps the screen on while it is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if ( mVSurface != null ) {
            mVSurface.setVisibility(View.VISIBLE);
            mVSurface.setKeepScreenOn(true);
        }
    }

    /**
     * Stops the renderer's per-frame callbacks while paused; onResume posts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Choreographer chroeo = Choreographer.getInstance();
        if ( mVSurface != null && mVSurface.mRenderThread != null && chroeo != null) {
            chroeo.removeFrameCallback(mVSurface);
        }
    }
    /**
     * Marks this as the foreground activity, restarts the renderer's frame callback, redraws the
     * drawing overlay and refreshes the record buttons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.mForgroundActivity = this;

        Choreographer chroeo = Choreographer.getInstance();
        if ( mVSurface != null && mVSurface.mRenderThread != null && chroeo != null) {
            chroeo.postFrameCallback(mVSurface);
        }
        mHandler.sendEmptyMessage(BKBaseDrawView.UPDATE_ITEM_DRAWING);
        updateRecStatus();
    }

    /**
     * Decides whether a touch applies to player index 0 or 1. With one loaded texture only index 0
     * responds; with two, ghost mode follows the left and right check boxes, and otherwise the
     * screen is split at half the surface width.
     */
    public boolean isUsesTouchActionThisIndex(MotionEvent event, int index)
    {
        boolean bTouchEnable = false;
        int nLoadedTexture = mVSurface.getLoadedTextureCount();
        Log.d(TAG, "isUsesTouchActionThisIndex  nLoadedTexture:" + nLoadedTexture +
                ", getConf:" + mVSurface.getConfigure(1) +
                ",  " );

        // Two loaded textures mean both layers are drawn on the same surface.
        if ( nLoadedTexture == 2 ) { // two video player, so divide by 2
            if ( mVSurface.getConfigure(1) >= 0 ) {
                // ghost mode
                RecyclerView recyclerView = (RecyclerView)findViewById(R.id.listGhostThums);
                BKThumsAdaptor thumsAdaptor = (BKThumsAdaptor)recyclerView.getAdapter();
                switch ( index ) {
                    case 0: {
                            CheckBox chkBox = (CheckBox)findViewById(R.id.chkGhostLeft);
                            if ( chkBox != null )
                                bTouchEnable = chkBox.isChecked();
                        }
                        break;
                    case 1: {
                            CheckBox chkBox = (CheckBox)findViewById(R.id.chkGhostRight);
                            if ( chkBox != null )
                                bTouchEnable = chkBox.isChecked();
                        }
                        break;


                }

            } else {
                // Touches right of the middle belong to index 1; on a 1080-pixel surface, x = 600
                // selects 1 and x = 400 selects 0.
                int touchIndex = mVSurface.getWidth() / 2 < event.getX() ? 1 : 0;
                bTouchEnable = touchIndex == index;
            }
        } else
            bTouchEnable = (index == 0);
        return bTouchEnable;
    }

    /**
     * Maps a player index to its core: -1 and 0 return the main core, 1 the compare core, anything
     * else null.
     */
    public BKCore getBKCore(int player)
    {
        switch ( player ) {
            case -1:
            case 0:
                return mBKCore;
            case 1:
                return mBKCoreCompare;
        }
        return null;
    }

    /**
     * True only when the layer and its inner viewmode_root are both visible; a null layer counts
     * as hidden.
     */
    boolean isVisibleLayer(View layView)
    {
        if ( layView != null && layView.getVisibility() == View.VISIBLE ) {
            View view = layView.findViewById(R.id.viewmode_root);
            if ( view != null && view.getVisibility() == View.VISIBLE )
                return true;
        }
        return false;
    }

    /**
     * Resets the zoom of every layer the tap applies to. It does nothing when the touch listener
     * has already consumed the event, or while the swing tracer panel is open.
     */
    void onGestureDoubleTapup(MotionEvent e, boolean bUsingScaleGesture)
    {
        if ( bUsingScaleGesture )
            return;
        if ( findViewById(R.id.viewmode_swingtracer).getVisibility() == View.VISIBLE )
            return;

        for (int i=0; i<2; i++) {
            if (!isUsesTouchActionThisIndex(e, i))
                continue;

            // The scale is passed through normalizeScale with its flag set to true and applied
            // with the same flag.
            float scale = mVSurface.normalizeScale(i, mVSurface.getDrawScale(i), true);

            mVSurface.setDrawScale(i, scale, true);

        }
    }
    /**
     * Vertical swipes step the video one frame per call in normal mode; always returns true, even
     * when nothing moved.
     */
    boolean onGestureStepmove(float dx, float dy, MotionEvent e, MotionEvent e2)
    {
        if ( getPlayMode() == VIDEO_MODE_NORMAL ) {
            // Ignores movements under 3 dp, 9 px at density 3, so slight hand shake does not step
            // frames.
            if ( Math.abs(dy) < dpToPx(3) )
                return false;

            for (int i=0; i<2; i++) {
                if (!isUsesTouchActionThisIndex(e, i))
                    continue;
                BKCore bkCore = getBKCore(i);
                if (bkCore==null)
                    continue;

                if ( dy > 0 )
                    bkCore.moveStep(1);
                else
                    bkCore.moveStep(-1);

                // Stepping also sets speed 0, which pauses playback.
                changePlaySpeed(0.f);
            }
        }
        return true;
    }
    /**
     * Changes window brightness by vertical drag unless the drawing, color or bookmark layer is
     * open, and stores the result in the brightness preference.
     */
    boolean onGestureBrightness(float dx, float dy, MotionEvent e, MotionEvent e2)
    {
        // brightness
        if ( isVisibleLayer(mDrawLayerView) )
            return false;
        if ( isVisibleLayer(mColorView) )
            return false;
        if ( isVisibleLayer(mBookmarkView) )
            return false;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The result reduces to -dy divided by the screen height: on a 2000-pixel screen, dy =
        // -100 raises brightness by 0.05.
        float velY = -dy / ((float)size.y*2.0f) * 2.0f;

        if ( velY == 0 )
            return false;

        float fValuePre = BKSystemControl.getBrightness(getWindow());
        float fValue = BKSystemControl.getBrightness(getWindow());

        Log.d(TAG, "BrightCtrl cur:" + BKSystemControl.getBrightness(getWindow())  + ",  tar:" + velY + ",  vel:" + dy + ",  fValuePre:" + fValuePre + ",  size.y:" + size.y);

        fValue += velY;

        // Clamped to the 0 to 1 range that window brightness uses.
        fValue = Math.max(0, fValue);
        fValue = Math.min(1, fValue);

        BKSystemControl.setBrightness(getWindow(), fValue);

        // Saved under the key brightness in the default shared preferences of the foreground
        // activity.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.mForgroundActivity);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("brightness", fValue);
        editor.apply();


        // Shown as a whole percentage; 0.437 displays as 43%.
        updateInfo(String.format("%d%%", (int)(fValue*100)),1);
        return true;

    }

    /**
     * Changes the media volume by vertical drag with the same scale as brightness; nothing happens
     * while playback speed is 0.
     */
    boolean onGestureVolume(float dx, float dy, MotionEvent e, MotionEvent e2)
    {
        if ( mBKCore.getPlaySpeed() == 0 )
            return false;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        float velY = -dy / ((float)size.y*2.0f) * 2.0f;

        if ( velY == 0 )
            return false;

        float fValue = BKSystemControl.getVolumn(getApplicationContext());

        fValue += velY;

        fValue = Math.max(0, fValue);
        fValue = Math.min(1, fValue);


        BKSystemControl.setVolumn(getApplicationContext(), fValue);
        updateInfo(String.format("%d%%", (int)(fValue*100)),2);
        return true;
    }
    /**
     * Pans each layer the touch applies to. The finger distance is divided by the surface width
     * and by that layer's scale, so zoomed layers move less per pixel; afterwards the mask is
     * rebuilt.
     */
    boolean onGestureDrag(float dx, float dy, float distanceX, float distanceY, MotionEvent e1, MotionEvent e2)
    {
        Log.d(TAG, "onGestureDrag : " + e1);
        for (int i=0; i<2; i++) {

            if (!isUsesTouchActionThisIndex(e1, i))
                continue;


            Log.d(TAG, "onGestureDrag2 : " + i);

			float offset[] = new float[2];
			mVSurface.getDrawOffset(i, offset);
			float prvOffsetX = offset[0];
			float prvOffsetY = offset[1];

			// Both axes divide by the surface width; width 1000 and scale 2 turn a distance of 100
			// into an offset change of 0.05.
			float dx1 = distanceX / mVSurface.getWidth() / mVSurface.getDrawScale(i);
			float dx2 = distanceY / mVSurface.getWidth() / mVSurface.getDrawScale(i);

            mVSurface.setDrawOffset(i, prvOffsetX+dx1, prvOffsetY+dx2);
        }
        // Posts a mask rebuild so mask effects follow the moved picture.
        updateMaskEffect();
        return true;
    }
    /**
     * Zooms each layer the touch applies to by the factor 1 + distanceX, then lets the renderer
     * normalize the result. It is skipped when either distance is 0 or while the swing tracer
     * panel is open.
     */
    boolean onGestureScale(float dx, float dy, float distanceX, float distanceY, MotionEvent e1, MotionEvent e2)
    {
        if ( distanceX == 0 ) {
            return true;
        }
        if ( distanceY == 0 ) {
            return true;
        }
        int visible = findViewById(R.id.viewmode_swingtracer).getVisibility();
        if ( visible == View.VISIBLE )
            return true;

        for (int i=0; i<2; i++) {
            if (!isUsesTouchActionThisIndex(e1, i))
                continue;

            float scale = mVSurface.getDrawScale(i);
            // For example, scale 1.5 with distanceX 0.1 becomes 1.65 before normalizeScale.
            float curScale =  scale * (1.0f + distanceX);
            curScale = mVSurface.normalizeScale(i, curScale, false);

            mVSurface.setDrawScale(i, curScale,false);
        }
        updateMaskEffect();

        return true;
    }


    /**
     * Looks up the file path stored in the media DATA column for a content URI; it returns "" when
     * there is no cursor, no row, or any error.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String result = "";
        // Uri로 부터 Cursor얻기
        Cursor cursor = getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);

        if (cursor != null) {
            //Cursor 유무 확인
            try {
                if (cursor.moveToFirst()) {
                    //Uri 타입을 파일 시스템의 경로로 바꿔주기
                    result = cursor.getCount() > 0 ? cursor.getString(0) : "";
                }
            } catch (Throwable t) {
            } finally {
                cursor.close();
            }
        }
        return result;

    }

	
	/**
	 * Sets up one ghost slider panel: type 0 controls ghost alpha starting at 100, types 1 and 2
	 * control extension value 0 starting at 50. The listener writes the value to the renderer as
	 * progress / 100, and mirrors it into a parent panel's slider when one is given.
	 */
	void setGhostProgSetting(View viewFrags, View viewFragsParent, int nType)
	{
		final TextView textAlpha = (TextView) viewFrags.findViewById(R.id.txtTextValue);
		final TextView textTitle = (TextView) viewFrags.findViewById(R.id.txtTextTitle);
		final ImageView imgIcon = (ImageView) viewFrags.findViewById(R.id.imgText);
		SeekBar seekValue = (SeekBar)viewFrags.findViewById(R.id.seekbar);
		
		switch (nType) {
		case 0:
			textTitle.setText(getString(R.string.menu_ghostalpha));
			imgIcon.setBackground(getResources().getDrawable(R.drawable.icon_alpha, null));
			seekValue.setProgress(100);
			textAlpha.setText("100");
			break;
		case 1:
		case 2:
			textTitle.setText(getString(R.string.menu_ghostcolor));
			imgIcon.setBackground(getResources().getDrawable(R.drawable.icon_color, null));
			seekValue.setProgress(50);
			textAlpha.setText("50");
		default:
			break;
		}

			seekValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					// Type 0 sends the alpha; all other types send extension value 0, so 50
					// becomes 0.5.
					if(nType == 0){
						mVSurface.setGhostAlpha((float)progress/100.0f);
					}
					else{
						mVSurface.setGhostExtValue(0, (float)progress/100.0f);
					}
					
					textAlpha.setText(String.format("%d", progress));
					
					// keep the parent view's seekbar in sync
					if(viewFragsParent != null){
						SeekBar tmpSeek = (SeekBar)viewFragsParent.findViewById(R.id.seekbar);
						tmpSeek.setProgress(progress);
					}
					
					Log.d(TAG, " setGhost Seek:" + nType + ",  value : " + (float)progress/100.0f);
					
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}});
	}
	

	/**
	 * Collects the media path and flags from the launch intent into strFileURLMain, strFileURLSub
	 * and the boolean fields. It only reads anything when the intent has an action; otherwise the
	 * fields keep their defaults.
	 */
	private void initFilename()
	{
		
		Intent intent = getIntent();
		String filename = null;
		String name = null;
		
		
		if(intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			if ((action.equals("android.intent.action.SEND")) || (action.equals("android.intent.action.VIEW"))) {
				// try to get from share
				Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri == null) {
					uri = intent.getData();
				}
				if (uri != null) {
					name = uri.toString();
						
					// A real file path is preferred; when the DATA lookup returns "" or one
					// character, the URI string is kept.
					filename = getRealPathFromURI(uri);
					if ((filename != null) && (filename.length() > 1)){
						strFileURLMain = filename;
					}else{
						strFileURLMain = name;
					}

				}else{
					Bundle extra = intent.getExtras();
					if (extra != null) {
						strFileURLMain = extra.getString(Intent.EXTRA_TEXT);
					}else
						strFileURLMain = "";
				}
				Log.d(TAG, "initVideoView  (send/view) :" + strFileURLMain);
			}
			
				
			// An empty main path falls back to the extra file that StartPlayer and
			// StartPoseSetting set, and the compare path always comes from file2.
			if(strFileURLMain != null){
				if (strFileURLMain.length() < 1 ) {
					strFileURLMain = intent.getStringExtra("file");
				}
				
				strFileURLSub = intent.getStringExtra("file2");
			}
			
			// These flags are read for every action, not only SEND and VIEW.
			bUsingStreamURL = intent.getBooleanExtra("usingstream", false);
			bProcessedURLParse = intent.getBooleanExtra("doneurlparse", false);
			bOpenSwingPoseSetting = intent.getBooleanExtra("swingposeset", false);
			

			
			// URI로 넘어온 경우에는 캐시 File로 복사
			if(strFileURLMain != null && (strFileURLMain.contains("content://") || strFileURLMain.contains("file://"))) {
	
				Uri contentUri = Uri.parse(strFileURLMain);
				
				Cursor c = getContentResolver().query(contentUri, null, null, null, null);
				if (c != null && c.moveToFirst()) {
					
					try {
						// Every launch writes the same cache file name, so each copy replaces the
						// previous one.
						File outputFile = new File(getCacheDir(), "icloo_temp");
						
						InputStream inputStream = getContentResolver().openInputStream(contentUri);
						FileOutputStream fos = new FileOutputStream(outputFile);
						try {
							// The buffer is sized from available(), capped at 1 MiB.
							int bufferSize = Math.min(inputStream.available(), 1024*1024);
							// available() may report 0, which would make read() return 0 forever
							byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 8192];
							while(true) {
								int rc = inputStream.read(buffer);
								if(rc == -1)
									break;
								fos.write(buffer, 0, rc);
							}

							Log.e(TAG, "BKCore  new file name : " + outputFile.getAbsolutePath());
							inputStream.close();
							fos.close();
							
							// The path is switched only after the whole copy succeeds; on
							// IOException or a missing source the URI string stays in place.
							strFileURLMain = outputFile.getAbsolutePath();
						}catch (IOException e) {
							e.printStackTrace();
						}
					}
					catch(FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			
			
			if(bProcessedURLParse == false && strFileURLMain != null){
				if(strFileURLMain.contains("http")){

				}
			}
		}
		
		
	}
	
	/**
	 * The banner is shown only when none of the listed no-ads, subscription, lifetime or banner
	 * items is registered and the player banner flag is on.
	 */
	@Override
	public boolean isBannerShow(){
		boolean bShow = false;
		if(MainActivity.isPurchaseReg(ITEM_PURPOSE_NOADS) == false && MainActivity.isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) == false &&
				MainActivity.isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) == false &&
				MainActivity.isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) == false &&
				MainActivity.isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR) == false &&
				MainActivity.isPurchaseReg(ITEM_PURPOSE_BUY_LIFETIME) == false &&
				MainActivity.isPurchaseReg(ITEM_PREG_BANNER) == false &&
				MainActivity.bShowPlayerBanner)
			bShow = true;
		
		return bShow;
	}

    /**
     * When true, ghost thumbnails are selected through setBKImage and the jog moves layers through
     * the renderer; when false, the adapter and cores are moved directly.
     */
    public static boolean USING_RENDERER_SYNCMOVE = true;

    /**
     * Builds the player screen in layer order: renderer, jog buttons, drawing layer, jog panel,
     * ghost panel, color, pose and bookmark layers, info and record overlays, swing and section
     * panels, crop page, guides and file property. Later views are added above earlier ones. It
     * then installs the gestures and listeners and starts runPlayer on a worker thread.
     */
    private void initVideoView() {
        final ViewGroup rootView = (ViewGroup)findViewById(R.id.rootview);
        View viewObj = null;
        // Reads the current window brightness and applies it back.
        float fBrightness = BKSystemControl.getBrightness(getWindow()) ;
        BKSystemControl.setBrightness(this.getWindow(), fBrightness);

        // Creates the cores and adds the GL view first, so every overlay added below is drawn
        // above the video.
        initRenderer();

        LayoutInflater vi = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewObj = vi.inflate(R.layout.viewmode_jogshutlebuttons, null);
        viewObj.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(viewObj);

        // The drawing layer gets mHandler, whose mask cases and UPDATE_ITEM_DRAWING case read this
        // view's bitmap.
        mDrawLayerView = new BKDrawView(this, mHandler);
        mDrawLayerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mDrawLayerView.setVisibility(View.GONE);
        rootView.addView(mDrawLayerView);

        viewObj = vi.inflate(R.layout.viewmode_jogshutle, null);
        viewObj.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(viewObj);
        rootView.findViewById(R.id.viewmode_jogshutle).setVisibility(View.GONE);

        // The jog panel's banner loads only when the player banner flag is on.
        AdView mAdView = (AdView)rootView.findViewById(R.id.adView_jog);
        if (MainActivity.bShowPlayerBanner)
            bannerAd(mAdView);
        Log.d(TAG, " setConf type:" + mVSurface.getConfigure(1));
        initLayout();

        findViewById(R.id.btnModeSwingTracer).setVisibility(View.GONE);
        findViewById(R.id.btnModeFlipY).setVisibility(View.VISIBLE);

        viewObj = vi.inflate(R.layout.viewmode_ghost, null);
        rootView.addView(viewObj);
        rootView.findViewById(R.id.viewmode_ghost).setVisibility(View.GONE);

        // Horizontal strip of ghost thumbnails; its adapter is shared by the click handlers and
        // the jog listener below.
        RecyclerView thumsRecyclerView = (RecyclerView)findViewById(R.id.listGhostThums);
        LinearLayoutManager thumsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        thumsRecyclerView.setLayoutManager(thumsLayoutManager);

        final BKThumsAdaptor thumsAdaptor = new BKThumsAdaptor(this, thumsRecyclerView, new BKThumsAdaptor.OnItemClickListener() {
            @Override
            public boolean onItemClick(BKThumsAdaptor adp, int index, BKTools.BKMetaData data) {
                // A negative index is ignored; a null entry clears the ghost image.
                if (index >= 0) {
                    if (data == null) {
                        mVSurface.setBKImage("", 0);
                    } else {
                        if (USING_RENDERER_SYNCMOVE) {
                            // setBKImage returns the image's position as a rate; when the left
                            // sync box is checked and the rate is not negative, the main core
                            // jumps to the matching frame.
                            float fPos = mVSurface.setBKImage(data.strFilename, (int)data.rec_key);
                            Log.d(TAG, "setBKImage :" + data.rec_key + ", rate:"+fPos);

                            CheckBox chkGhostLeft2 = (CheckBox)rootView.findViewById(R.id.chkGhostLeft2);
                            if (chkGhostLeft2 != null && chkGhostLeft2.isChecked() && fPos >= 0.0f) {
                                mBKCore.moveSyncFrameRate(fPos);
                            }
                        } else {
                            mVSurface.updateBKImage(data.strFilename, "", (int)data.rec_key, 1);
                            if (!adp.bPlayModeUpdateSkip)
                                setPlayMode(VIDEO_MODE_GHOST);
                        }
                    }
                }
                Log.d(TAG, " setConf type:" + mVSurface.getConfigure(1));
                return false;
            }
        });
        thumsRecyclerView.setAdapter(thumsAdaptor);

        // Keeps each pair of left and right check boxes from the two ghost control rows in sync,
        // so both orientations show the same choice.
        View.OnClickListener onClickListen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.chkGhostLeft:
                    {
                        CheckBox chkGhostLeft = (CheckBox)rootView.findViewById(R.id.chkGhostLeft);
                        CheckBox chkGhostLeft2 = (CheckBox)rootView.findViewById(R.id.chkGhostLeft2);
                        chkGhostLeft2.setChecked(chkGhostLeft.isChecked());
                        break;
                    }
                    case R.id.chkGhostRight:
                    {
                        CheckBox chkGhostRight = (CheckBox)rootView.findViewById(R.id.chkGhostRight);
                        CheckBox chkGhostRight2 = (CheckBox)rootView.findViewById(R.id.chkGhostRight2);
                        chkGhostRight2.setChecked(chkGhostRight.isChecked());
                        break;
                    }
                    case R.id.chkGhostLeft2:
                    {
                        CheckBox chkGhostLeft2 = (CheckBox)rootView.findViewById(R.id.chkGhostLeft2);
                        CheckBox chkGhostLeft = (CheckBox)rootView.findViewById(R.id.chkGhostLeft);
                        chkGhostLeft.setChecked(chkGhostLeft2.isChecked());
                        break;
                    }
                    case R.id.chkGhostRight2:
                    {
                        CheckBox chkGhostRight2 = (CheckBox)rootView.findViewById(R.id.chkGhostRight2);
                        CheckBox chkGhostRight = (CheckBox)rootView.findViewById(R.id.chkGhostRight);
                        chkGhostRight.setChecked(chkGhostRight2.isChecked());
                        break;
                    }
                }
            }
        };

        rootView.findViewById(R.id.chkGhostLeft).setOnClickListener(onClickListen);
        rootView.findViewById(R.id.chkGhostLeft2).setOnClickListener(onClickListen);
        rootView.findViewById(R.id.chkGhostRight).setOnClickListener(onClickListen);
        rootView.findViewById(R.id.chkGhostRight2).setOnClickListener(onClickListen);

        // Jog wheel: a tap starts forward or reverse play at the core's default speed, and turning
        // it steps frames on whichever sides are checked.
        BKJogCtrlView mJogCtrl = (BKJogCtrlView)rootView.findViewById(R.id.imgJogCtrl);
        final BKJogCtrlView fJogClt = mJogCtrl;
        mJogCtrl.setOnTouchListener(new BKJogCtrlView.OnBKJogCtrlTouchListener(mJogCtrl) {
            Object mMoveFrame = new Object();
            @Override
            public boolean onClickJogCtrl() {
                BKCore bkCore = getBKCore(0);
                // The jog's play-button direction picks forward or reverse play at the core's
                // default speed.
                if (fJogClt.getPlayButtonDirection() > 0) {
                    float fSpeed = bkCore.getDefaultSpeed();
                    bkCore.setPlaySpeed(fSpeed);
                } else {
                    float fSpeed = bkCore.getDefaultSpeed();
                    bkCore.setPlaySpeed(fSpeed*(-1.0f));
                }
                // The new direction is the negated speed cast to int: 1.0 gives -1, matching the
                // rule in mHandlerEvent, while magnitudes below 1 truncate to 0.
                fJogClt.setPlayDirection((int) (bkCore.getPlaySpeed() * -1.0f) );
                return true;
            }

            @Override
            public boolean onChangePosition(float fmdx, float mdy, float fDegree) {
                float fsensibility_Jog;
                // The sensitivity preference, default 4, sets the minimum turn: 1 needs 30, 2
                // needs 20, 3 needs 10, 4 needs 5, any other value needs 1.
                int valSensibility = MainActivity.getPref("setting_jogsensibility", 4);
                switch (valSensibility) {
                    case 1:
                        fsensibility_Jog = 30.0f;
                        break;
                    case 2:
                        fsensibility_Jog = 20.0f;
                        break;
                    case 3:
                        fsensibility_Jog = 10.0f;
                        break;
                    case 4:
                        fsensibility_Jog = 5.0f;
                        break;
                    default:
                        fsensibility_Jog = 1.0f;
                        break;
                }
                if(fsensibility_Jog < 1.0f)
                    fsensibility_Jog = 1.0f;

                // Only a turn larger than the threshold moves frames; with setting 4, fmdx = 6
                // steps one frame forward and fmdx = 3 does nothing.
                if (Math.abs(fmdx) > fsensibility_Jog) {

                    // jog
                    CheckBox[] chkGhost = new CheckBox[2];
                    chkGhost[0] = (CheckBox)rootView.findViewById(R.id.chkJogMain);
                    chkGhost[1] = (CheckBox)rootView.findViewById(R.id.chkJogSub);
                    // Renderer path: each checked side gets +1 or -1, and an unchecked or missing
                    // box gives 0.
                    if (USING_RENDERER_SYNCMOVE) {
                        if (chkGhost[0] == null) {
                            chkGhost[0] = (CheckBox) rootView.findViewById(R.id.chkGhostLeft);
                            chkGhost[1] = (CheckBox) rootView.findViewById(R.id.chkGhostRight);
                        }

                        int move_l = 0, move_r = 0;
                        if (fmdx > 0) {
                            move_l = move_r = 1;
                        } else if (fmdx < 0) {
                            move_l = move_r = -1;
                        }

                        // only checked sides move
                        if (chkGhost[0] == null || !chkGhost[0].isChecked())
                            move_l = 0;
                        // With both sides moving, moveFrameSync steps them together; otherwise
                        // moveFrame steps only the non-zero side.
                        if (chkGhost[1] == null || !chkGhost[1].isChecked())
                            move_r = 0;

                        // The listener's lock keeps two jog events from changing frames at the
                        // same time.
                        synchronized (mMoveFrame) {
                            if (move_l != 0 && move_r != 0) {
                                mVSurface.moveFrameSync(move_l, move_r);
                            } else {
                                mVSurface.moveFrame(move_l, move_r);
                            }
                        }
                    } else {
                        // Direct path: the main core steps when its box is checked, and the
                        // thumbnail adapter or the compare core steps for the right side; with no
                        // boxes visible, only the main core steps.
                        if (chkGhost[0] == null || chkGhost[1] == null) {
                            if (rootView.findViewById(R.id.objGhostCtrl).getVisibility() == View.VISIBLE && thumsAdaptor.getType() == 1) {
                                chkGhost[0] = (CheckBox) rootView.findViewById(R.id.chkGhostLeft);
                                chkGhost[1] = (CheckBox) rootView.findViewById(R.id.chkGhostRight);
                                if (fmdx > 0) {
                                    BKCore bkCore = getBKCore(0);
                                    if (bkCore != null && chkGhost[0] != null && chkGhost[0].isChecked() == true) {
                                        bkCore.moveStep(1);
                                    }

                                    if (chkGhost[1] != null && chkGhost[1].isChecked() == true) {
                                        thumsAdaptor.setFrameMove(mVSurface, 1);
                                    }
                                } else if (fmdx < 0) {
                                    BKCore bkCore = getBKCore(0);
                                    if (bkCore != null && chkGhost[0] != null && chkGhost[0].isChecked() == true) {
                                        bkCore.moveStep(-1);
                                    }

                                    if (chkGhost[1] != null && chkGhost[1].isChecked() == true) {
                                        thumsAdaptor.setFrameMove(mVSurface, -1);
                                    }
                                }
                            } else {
                                BKCore bkCore = getBKCore(0);
                                if (bkCore != null) {
                                    if (fmdx > 0) {
                                        bkCore.moveStep(1);
                                    } else {
                                        bkCore.moveStep(-1);
                                    }
                                }
                            }
                        } else {
                            BKCore bkCore0 = getBKCore(0);
                            BKCore bkCore1 = getBKCore(1);
                            if (fmdx > 0) {
                                if (chkGhost[0] != null && chkGhost[0].isChecked() == true) {
                                    bkCore0.moveStep(1);
                                }

                                if (chkGhost[1] != null && chkGhost[1].isChecked() == true) {
                                    bkCore1.moveStep(1);
                                }
                            } else if (fmdx < 0) {
                                if (chkGhost[0] != null && chkGhost[0].isChecked() == true) {
                                    bkCore0.moveStep(-1);
                                }

                                if (chkGhost[1] != null && chkGhost[1].isChecked() == true) {
                                    bkCore1.moveStep(-1);
                                }
                            }
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Color layer; initial values are copied from the renderer into the array returned by
        // getColor.
        mColorView = new BKColorView(this, mHandler);
        mColorView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(mColorView);
        if(mVSurface!=null)
            mVSurface.getColor(mColorView.getColor());

        // Pose setting view, hidden at first; its close button finishes the whole activity.
        mViewPoseSetting = new BKSwingPoseSettingView(this);
        mViewPoseSetting.setVisibility(View.GONE);
        rootView.addView(mViewPoseSetting);
        mViewPoseSetting.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The bookmark view reads the main core and pMain's file path, so pMain and initFilename
        // must both run before this point.
        mBookmarkView = new BKBookmarkView(pMain, mHandler, null, getBKCore(0), pMain.strFileURLMain);
        mBookmarkView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mBookmarkView.setVisibility(View.GONE);
        rootView.addView(mBookmarkView);

        // Info overlay used by the text-info handlers; it starts hidden.
        viewObj = vi.inflate(R.layout.viewmode_overinfo, null);
        viewInfoview = viewObj;
        if (viewObj != null) {
            viewInfoview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            viewInfoview.setVisibility(View.GONE);
            rootView.addView(viewInfoview);
        }

        // Record status overlay. One second after setup, the banner either hides along with the
        // ghost ad area or is shown, with the tool menus moved down by its height.
        viewObj = vi.inflate(R.layout.viewmode_recinfo, null);
        viewRecinfoview = viewObj;
        if (viewObj != null) {
            viewRecinfoview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            viewRecinfoview.setVisibility(View.GONE);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                boolean isBAnnerShow = isBannerShow();
                if (!isBAnnerShow) {
                    mAdView.setVisibility(View.GONE);
                    rootView.findViewById(R.id.layGhostAdsArea).setVisibility(View.GONE);
                    Log.d(TAG, "isBAnnerShow2 : GONE");
                } else {
                    // Banner height plus 30, or 50 when the ad size is unknown; each menu gets a
                    // top margin of that height plus 5.
                    int adViewHeight = 50;
                    AdSize size = mAdView.getAdSize();
                    if(size != null)
                        adViewHeight = size.getHeight()+30;

                    LinearLayout layOsdRecordButton = (LinearLayout)viewRecinfoview.findViewById(R.id.osdRecordButton);
                    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) layOsdRecordButton.getLayoutParams();
                    layoutParams2.setMargins(0, 10, 0, 0);
                    layOsdRecordButton.setLayoutParams(layoutParams2);

                    LinearLayout layToolMenu = (LinearLayout)findViewById(R.id.layToolMenu);
                    layoutParams2 = (FrameLayout.LayoutParams) layToolMenu.getLayoutParams();
                    layoutParams2.setMargins(0, adViewHeight + 5, 0, 0);
                    layToolMenu.setLayoutParams(layoutParams2);

                    LinearLayout layToolMenuLeft = (LinearLayout)findViewById(R.id.layToolMenuLeft);
                    layoutParams2 = (FrameLayout.LayoutParams) layToolMenuLeft.getLayoutParams();
                    layoutParams2.setMargins(0, adViewHeight+5, 0, 0);
                    layToolMenuLeft.setLayoutParams(layoutParams2);

                    LinearLayout layToolMenu3 = (LinearLayout)findViewById(R.id.layToolMenu3);
                    layoutParams2 = (FrameLayout.LayoutParams) layToolMenu3.getLayoutParams();
                    layoutParams2.setMargins(0, adViewHeight+5, 0, 0);
                    layToolMenu3.setLayoutParams(layoutParams2);

                    LinearLayout layMenuDrawTools = (LinearLayout)findViewById(R.id.viewmode_draw);
                    layoutParams2 = (FrameLayout.LayoutParams) layMenuDrawTools.getLayoutParams();
                    layoutParams2.setMargins(0, adViewHeight + 5, 0, 0);
                    layMenuDrawTools.setLayoutParams(layoutParams2);

                    bannerAd(mAdView);

                    rootView.findViewById(R.id.layGhostAdsArea).setVisibility(View.VISIBLE);

                    Log.d(TAG, "isBAnnerShow2 : VISIBLE");
                }
                }
            }, 1000);
            rootView.addView(viewRecinfoview);
        }

        // Swing tracer and section repeat panels start hidden; their visibility is what several
        // gestures and buttons test.
        viewObj = vi.inflate(R.layout.viewmode_swingtracer, null);
        rootView.addView(viewObj);
        rootView.findViewById(R.id.viewmode_swingtracer).setVisibility(View.GONE);

        viewObj = vi.inflate(R.layout.viewmode_sectionrepeat, null);
        rootView.addView(viewObj);
        rootView.findViewById(R.id.viewmode_sectionrepeat).setVisibility(View.GONE);

        // Layer for the swing mask rectangle, added above the panels so it can be edited.
        mSwingDrawLayerView = new BKBaseDrawView(this, mHandler);
        mSwingDrawLayerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(mSwingDrawLayerView);

        // Crop page for the image ghost; step 1 of runMakeBIGImageStep shows it, and
        // onConfigurationChanged recenters its rectangle.
        mPageCrop = (FrameLayout) vi.inflate(R.layout.viewmode_cropimage, null);
        mPageCrop.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mPageCrop.setVisibility(View.GONE);
        rootView.addView(mPageCrop);

        mPageGuide = (FrameLayout) vi.inflate(R.layout.viewmode_guide, null);
        mPageGuide.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mPageGuide.setVisibility(View.GONE);
        rootView.addView(mPageGuide);

		mPageGuide02 = (FrameLayout) vi.inflate(R.layout.viewmode_guide02, null);
        mPageGuide02.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mPageGuide02.setVisibility(View.GONE);
        rootView.addView(mPageGuide02);

		mPageGuide04 = (FrameLayout) vi.inflate(R.layout.viewmode_guide04, null);
        mPageGuide04.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mPageGuide04.setVisibility(View.GONE);
        rootView.addView(mPageGuide04);

		mPageGuide05 = (FrameLayout) vi.inflate(R.layout.viewmode_guide05, null);
        mPageGuide05.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mPageGuide05.setVisibility(View.GONE);
        rootView.addView(mPageGuide05);

        mPageGuide07 = (FrameLayout) vi.inflate(R.layout.viewmode_guide07, null);
        mPageGuide07.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mPageGuide07.setVisibility(View.GONE);
        rootView.addView(mPageGuide07);

        mPageGuide08 = (FrameLayout) vi.inflate(R.layout.viewmode_guide08, null);
        mPageGuide08.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mPageGuide08.setVisibility(View.GONE);
        rootView.addView(mPageGuide08);

        mPageGuide09 = (FrameLayout) vi.inflate(R.layout.viewmode_guide09, null);
        mPageGuide09.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mPageGuide09.setVisibility(View.GONE);
        rootView.addView(mPageGuide09);

        Log.d(TAG,"initVideoView 9");
        viewObj = vi.inflate(R.layout.viewmode_fileproperty, null);
        if (viewObj != null) {
            viewObj.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            rootView.addView(viewObj);
        }

        // Gesture Listener
        rootView.setOnTouchListener(new OnBKTouchListener2(new OnBKTouchListener2.OnCheckDragMode() {
            // Drag mode applies when the main layer is zoomed under the touch, or whenever the
            // touch falls on layer 1.
            @Override
            public boolean isDragMode(MotionEvent e) {
                if (isUsesTouchActionThisIndex(e, 0) && mVSurface.getDrawScale(0) != 1.0f) {
                    return true;
                }

                if (isUsesTouchActionThisIndex(e, 1)){
                    return true;
                }
                return false;
            }
        }) {
            @Override
            public void onTapUp(MotionEvent event, boolean isConsumed) {
                onGestureTapup(event, isConsumed);
            }
            @Override
            public void onDoubleTapUp(MotionEvent event, boolean isConsumed) {
                onGestureDoubleTapup(event, isConsumed);
            }

            @Override
            public boolean onBrightness(float dx, float dy, MotionEvent e1, MotionEvent e2) {
                // Logs the first five setting values on every brightness gesture.
                for (int i = 0; i < 5; i++) {
                    Log.d(TAG, "check getSettingInfo : " + i + ", " + MainActivity.getSettingInfo(i));
                }
                // Settings 1, 2 and 3 turn the brightness, volume and step gestures on when equal
                // to 1; the listener reports the event as handled either way.
                if (MainActivity.getSettingInfo(1) == 1){
                    onGestureBrightness(dx, dy, e1, e2);
                }
                return true;
            }

            @Override
            public boolean onVolume(float dx, float dy, MotionEvent e1, MotionEvent e2) {
                if (MainActivity.getSettingInfo(2) == 1){
                    onGestureVolume(dx, dy, e1, e2);
                }
                return true;
            }

            @Override
            public boolean onStepMove(float dx, float dy, MotionEvent e1, MotionEvent e2) {
                if (MainActivity.getSettingInfo(3) == 1){
                onGestureStepmove(dx, dy, e1, e2);
                }
                return true;
            }

            @Override
            public boolean onDrag(float dx, float dy, float x, float y, MotionEvent e1, MotionEvent e2) {
                onGestureDrag(dx, dy, x, y, e1, e2);
                return true;
            }

            @Override
            public boolean onScale(float dx, float dy, float x, float y, MotionEvent e1, MotionEvent e2) {
                onGestureScale(dx, dy, x, y, e1, e2);
                return true;
            }
        });

        Log.d(TAG,"initVideoView 10");
        // Alpha and color sliders start at 100 and 50 and send their values straight to the
        // renderer.
        setGhostProgSetting(rootView.findViewById(R.id.layGhostAlpha), null, 0);
        setGhostProgSetting(rootView.findViewById(R.id.layGhostColor), null, 1);

        // Toggles the ghost sub panel and swaps the collapse icon to match.
        rootView.findViewById(R.id.btnGhostCollapseImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            View layGhostSub = rootView.findViewById(R.id.layGhostSub);
            if (layGhostSub.getVisibility() == View.VISIBLE) {
                layGhostSub.setVisibility(View.GONE);
                rootView.findViewById(R.id.btnGhostCollapseImg).setBackgroundResource(R.drawable.btn_collapse_down);
            } else {
                layGhostSub.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnGhostCollapseImg).setBackgroundResource(R.drawable.btn_collapse_up);
            }
            }
        });

        // These buttons seek the main core one second back and forward; seekTime takes
        // milliseconds by this arithmetic.
        rootView.findViewById(R.id.btnSingleMoveBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBKCore.seekTime(mBKCore.getCurrentTime() - 1000L);
            }
        });

        rootView.findViewById(R.id.btnSingleMoveFoward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBKCore.seekTime(mBKCore.getCurrentTime() + 1000L);
            }
        });

        // Ghost thumbnail playback at speed 1, -1 or 0, which stops it.
        rootView.findViewById(R.id.btnGhostPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumsAdaptor.setPlay(mVSurface, 1.0f);
            }
        });

        rootView.findViewById(R.id.btnGhostPlayback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumsAdaptor.setPlay(mVSurface, -1.0f);
            }
        });

        rootView.findViewById(R.id.btnGhostPlaypause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumsAdaptor.setPlay(mVSurface, 0.0f);
            }
        });

        rootView.findViewById(R.id.layGhostPlay).setVisibility(View.GONE);
        rootView.findViewById(R.id.laySwingPoseTime).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnPoseSet).setVisibility(View.GONE);

        Log.d(TAG, "runPlayer  pre1");
        // Starts the first file off the main thread; the result returns to mHandler, where
        // MSG_START_MEDIA_OK and MSG_START_MEDIA_FAIL call onRunPlayer.
        new Thread() {
            public void run() {
                Log.d(TAG, "runPlayer  pre2");
                int nErrCode = runPlayer(strFileURLMain, strFileURLSub);
                // message 0 on error, 2 on first start
                if(nErrCode != 0)
                    mHandler.sendEmptyMessageDelayed(MSG_START_MEDIA_FAIL, 2);
                else
                    mHandler.sendEmptyMessageDelayed(MSG_START_MEDIA_OK, 2);
            }
        }.start();

        // All mode buttons share mBKClickListen; updateClickListen skips ids missing from the
        // current layout.
        updateClickListen(rootView.findViewById(R.id.btnModeDraw), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnModeOpenfolder), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnModeFlipY), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnModeSwingTracer), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnPoseSet), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnModeSectionRepeat), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnModeSectionRepeatMode), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnSectionrepeatMake), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnModeGhost), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnModeGhost2), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnModeTracer), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnCollapseRight), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnFABMenu), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnFABMenu1), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnFABMenu2), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnFABMenu3), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnFABMenu4), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnFABMenu5), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnCloseGuide), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnModeCapture2), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnRecord2), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnRecordPause2), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnRecordResume2), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnRecordStop2), mBKClickListen);

        findViewById(R.id.layPoseTime).setVisibility(View.GONE);
        updateClickListen(rootView.findViewById(R.id.btnSwingMake), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnSwingMask), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnCloseSwing), mBKClickListen);

        updateRecStatus();
        updateClickListen(rootView.findViewById(R.id.btnCloseGhost), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnCloseSectionRepeat), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnSectionrepeatMake), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnSpeedUp2), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnSpeedDown2), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnMoveBack3), mBKClickListen);
        updateClickListen(rootView.findViewById(R.id.btnMoveFoward3), mBKClickListen);
		// Guide 02 gets its own close buttons; never-show stores nevershow_guide02 = 1.
		mPageGuide02.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageGuide02.setVisibility(View.GONE);
            }
        });

        mPageGuide02.findViewById(R.id.btnCloseNeverShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageGuide02.setVisibility(View.GONE);
                MainActivity.setPref("nevershow_guide02", 1);
            }
        });

        // Guide 02 appears on each start until the never-show button is pressed, and only while
        // the main activity exists.
        if(MainActivity.g_main != null && MainActivity.getPref("nevershow_guide02", 0) == 0){
            mPageGuide02.setVisibility(View.VISIBLE);
        }

        mPageGuide04.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageGuide04.setVisibility(View.GONE);
            }
        });

        mPageGuide04.findViewById(R.id.btnCloseNeverShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageGuide04.setVisibility(View.GONE);
                MainActivity.setPref("nevershow_guide04", 1);
            }
        });

        mPageGuide05.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageGuide05.setVisibility(View.GONE);
            }
        });

        mPageGuide05.findViewById(R.id.btnCloseNeverShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageGuide05.setVisibility(View.GONE);
                MainActivity.setPref("nevershow_guide05", 1);
            }
        });

        mPageGuide07.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageGuide07.setVisibility(View.GONE);
            }
        });

        mPageGuide07.findViewById(R.id.btnCloseNeverShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageGuide07.setVisibility(View.GONE);
                MainActivity.setPref("nevershow_guide07", 1);
            }
        });

        mPageGuide08.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageGuide08.setVisibility(View.GONE);
            }
        });

        mPageGuide08.findViewById(R.id.btnCloseNeverShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageGuide08.setVisibility(View.GONE);
                MainActivity.setPref("nevershow_guide08", 1);
            }
        });

        // Settings 11 to 20 hide single tool buttons when 0: color, capture, record, draw, section
        // repeat, flip, swing tracer, ghost, tracer and video ghost, in that order.
        if (MainActivity.getSettingInfo(11) == 0) {
            if (rootView.findViewById(R.id.laybtnModeColor) != null)
                rootView.findViewById(R.id.laybtnModeColor).setVisibility(View.GONE);
            if (rootView.findViewById(R.id.layerFABmode) != null)
                rootView.findViewById(R.id.layerFABmode).setVisibility(View.GONE);
        }
        if (MainActivity.getSettingInfo(12) == 0) {
            rootView.findViewById(R.id.layCapture2).setVisibility(View.GONE);
            if (rootView.findViewById(R.id.layCapture) != null)
                rootView.findViewById(R.id.layCapture).setVisibility(View.GONE);
        }
        if (MainActivity.getSettingInfo(13) == 0) {
            rootView.findViewById(R.id.layRecord2).setVisibility(View.GONE);
            if (rootView.findViewById(R.id.layRecord) != null)
                rootView.findViewById(R.id.layRecord).setVisibility(View.GONE);
        }
        if (MainActivity.getSettingInfo(14) == 0) {
            rootView.findViewById(R.id.laybtnModeDraw).setVisibility(View.GONE);
        }
        if (MainActivity.getSettingInfo(15) == 0) {
            rootView.findViewById(R.id.laybtnModeSectionRepeat).setVisibility(View.GONE);
        }
        if (MainActivity.getSettingInfo(16) == 0) {
            rootView.findViewById(R.id.laybtnModeFlipY).setVisibility(View.GONE);
        }
        if (MainActivity.getSettingInfo(17) == 0) {
            rootView.findViewById(R.id.laybtnModeSwingTracer).setVisibility(View.GONE);
        }
        if (MainActivity.getSettingInfo(18) == 0) {
            rootView.findViewById(R.id.laybtnModeGhost).setVisibility(View.GONE);
        }
        if (MainActivity.getSettingInfo(19) == 0) {
            rootView.findViewById(R.id.laybtnModeTracer).setVisibility(View.GONE);
        }
        if (MainActivity.getSettingInfo(20) == 0) {
            rootView.findViewById(R.id.laybtnModeGhost2).setVisibility(View.GONE);
        }

    }
    /**
     * Back closes things one at a time: web view history, then the fragment back stack, then the
     * first guide, guide 02, the drawing layer, and only then the activity.
     */
    @Override
    public void onBackPressed() {
        WebView webview = (WebView)findViewById(R.id.webview);
        if(webview != null && webview.canGoBack()) {
            webview.goBack();
            return;
        }

        // A fragment on the back stack, such as the file property panel or big file list, is
        // popped first.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(fm.getBackStackEntryCount() > 0){
            fm.popBackStack();
            ft.commit();
            return;
        }

        if(mPageGuide != null && mPageGuide.getVisibility() == View.VISIBLE){
            showControl(mPageGuide, false);
            return;
        }
		else if(mPageGuide02 != null && mPageGuide02.getVisibility() == View.VISIBLE){
            showControl(mPageGuide02, false);
            return;
        }

        if(mDrawLayerView != null && mDrawLayerView.isVisibleLayer()) {
			BKBaseDrawView.showLayerAnim(mDrawLayerView, false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Swing-make step: 1 to 4 record pose times, and updatePoseState stores whatever step it is
     * given.
     */
    int nSwingSetStep = 1;

    /**
     * Sets up the full-screen window and layout, the shared click listener, the intent data and
     * the views, then wires the pose-next button and chooses the starting mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published before any view is built, since initVideoView and the click handlers read
        // pMain.
        pMain = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.video_main);
        Log.d(TAG, "ONcREATE");

        // Refreshes the user's cash and products in the background.
        new CheckCashTask(this, null).start();

        // One click listener dispatches every tool button by id, so one id can serve both layouts,
        // for example btnFABMenu2 and btnModeFlipY.
        mBKClickListen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main core is read once per click; closures created in this click keep that
                // reference.
                BKCore pP = mBKCore;
                ViewGroup root = (ViewGroup) findViewById(R.id.rootview);
                switch (v.getId()) {
                    case R.id.btnGuide:
                        showControl(mPageGuide, true);
                        break;
                    case R.id.btnCloseGuide:
                        showControl(mPageGuide, false);
                        break;

                    case R.id.btnCollapseRight:
                        mDrawLayerView.showLayerAnim2(mDrawLayerView, pMain, true);
                        break;
                    // Flips each loaded layer whose jog box is checked, or every layer when the
                    // box is absent. A flip state of 1 becomes 0 and any other value becomes 1.
                    case R.id.btnModeFlipY:
                    case R.id.btnFABMenu2: {
                        expandFabMenu(false);
                        CheckBox[] chkX = new CheckBox[2];
                        chkX[0] = (CheckBox) root.findViewById(R.id.chkJogMain);
                        chkX[1] = (CheckBox) root.findViewById(R.id.chkJogSub);
                        for (int i = 0; i < mVSurface.getLoadedTextureCount(); i++) {
                            if ((chkX[i] == null) || chkX[i].isChecked()) {
                                int nState = (mVSurface.getDrawFlip(i) == 1) ? 0 : 1;
                                mVSurface.setDrawFlip(i, nState);
                            }
                        }
                    }
                    break;

                    case R.id.btnFABMenu:
                        // Toggles the floating menu; expandFabMenu stores the new state in
                        // bExpandFAB.
                        expandFabMenu(!bExpandFAB);
                        break;
                    // Color layer: closes the floating menu, sizes the property panel for the
                    // orientation, then slides the layer in.
                    case R.id.btnFABMenu3:
                    case R.id.btnModeColor:
                    case R.id.btnFABmodeColor: {
                        expandFabMenu(false);
                        resizePropLayer(mColorView);
                        BKBaseDrawView.showLayerAnim(mColorView, true);
                    }
                    break;
                    case R.id.btnFABMenu1:
                    case R.id.btnModeDraw:
                        expandFabMenu(false);
                        resizePropLayer(mDrawLayerView);
                        mDrawLayerView.showLayerAnim2(mDrawLayerView, pMain, true);
                        break;
                    // Opens the file list; picking a file restarts runPlayer with the new main
                    // path and the current compare path.
                    case R.id.btnFABMenu4:
                    case R.id.btnModeOpenfolder:
                        expandFabMenu(false);
                        if (MainActivity.g_main != null)
                            MainActivity.g_main.popupFilelist(pMain,
                                    new BKFileFinderAdaptor.OnItemClickListener() {

                                        @Override
                                        public boolean onItemClick(Object
                                                                           sender, int pos, BKTools.BKMetaData item) {
                                            strFileURLMain = item.strFilename;
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (0 != runPlayer(strFileURLMain, strFileURLSub)) {
                                                        mHandler.sendEmptyMessageDelayed(MSG_START_MEDIA_FAIL, 2);
                                                    } else {
                                                        mHandler.sendEmptyMessageDelayed(MSG_START_MEDIA_OK, 2);
                                                    }
                                                }
                                            }.start();

                                            MainActivity.g_main.popupFilelistClose();
                                            return true;
                                        }
                                    });
                        break;
                    // Tracer product, ignored while section repeat is open. Users without a stored
                    // user_id are asked to log in; on yes the activity finishes and the main
                    // handler receives what 603 with the shortcut string.
                    case R.id.btnModeTracer: {
                        if (root.findViewById(R.id.viewmode_sectionrepeat).getVisibility() == View.VISIBLE)
                            return;
                        String strID = MainActivity.getPrefString("user_id");
                        if (strID == null || strID.length() < 1) {
                            BKTools.AlertConfirmPopup(BKVideoBaseActivity.this, getString(R.string.error_needtologinfirst),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                                finish();
                                                MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler,
                                                        603,
                                                        0, 0, "shortcut://11"));
                                            }
                                        }
                                    }
                            );
                        } else {
                            runPopup_templete(R.layout.popup_buyghost_select3, new OnRunPopupListener() {
                                @Override
                                public void onPrepare(View vw, AlertDialog dlg) {
                                    ImageView view = (ImageView) vw.findViewById(R.id.imgPreviewProduct);
                                    BKProductInfo.BKProductItem mItemHeadTracer = null;
                                    if (MainActivity.mProductInfo != null && MainActivity.mProductInfo.sproduct != null) {
                                        // Finds the first product with format 1 and type 13; a
                                        // null entry ends the search.
                                        for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct) {
                                            if (item == null)
                                                break;
                                            if (item.req_format == 1 && item.req_type == 13) {
                                                mItemHeadTracer = item;
                                                break;
                                            }
                                        }
                                    }
                                    // A default preview address is used unless the product has a
                                    // non-empty thumbnail URL.
                                    String strUrl = "http://tracer-host.example:5080/resource/tracer.gif";
                                    if (mItemHeadTracer != null) {
                                        Log.d(TAG, "mItemHeadTracer  :" + mItemHeadTracer.req_type + ", coupon:" + mItemHeadTracer.couponcount);
                                        if (mItemHeadTracer.thumb_url != null && mItemHeadTracer.thumb_url.length() > 0) {
                                            strUrl = mItemHeadTracer.thumb_url;
                                        }
                                        Log.d(TAG, "mItemHeadTracer  :" + mItemHeadTracer.req_type + ", coupon:" + mItemHeadTracer.couponcount);
                                        // Shows the cash price, or the coupon count in its place,
                                        // in which case the own-cash line is hidden.
                                        String strText = String.format(getString(R.string.title_buycontents_price), mItemHeadTracer.cash);

                                        if (mItemHeadTracer.couponcount != null && mItemHeadTracer.couponcount > 0) {
                                            strText = String.format(getString(R.string.desc_mycashcoupon), mItemHeadTracer.couponcount);
                                            vw.findViewById(R.id.txtMyCash).setVisibility(View.GONE);
                                        } else {
                                            vw.findViewById(R.id.txtMyCash).setVisibility(View.VISIBLE);
                                        }
                                        if (vw.findViewById(R.id.txtCash) != null)
                                            ((TextView) vw.findViewById(R.id.txtCash)).setText(strText);
                                    }

                                    Glide.with(root)
                                            .load(strUrl)
                                            .fitCenter()
                                            .into(view);
                                }

                                @Override
                                public boolean onComplete(View v, AlertDialog dlg) {
                                    // Confirm goes to step 4 of runMakeBIGImageStep with format 1,
                                    // type 13 and quality 1.
                                    sendMakeBIGImageStep(4, 1, 13, 1);
                                    return true;
                                }
                            });
                        }
                    }
                    break;

                    // Image ghost: pauses playback and needs product list sproduct2. Without it,
                    // users without a login get the login prompt and others get a not-available
                    // message.
                    case R.id.btnModeGhost2: {
                        if (pP != null) {
                            pP.setPlaySpeed(0.0f);
                        }

                        if (MainActivity.mProductInfo == null || MainActivity.mProductInfo.sproduct2 == null) {
                            if (MainActivity.getPrefString("user_id").length() < 1) {
                                BKTools.AlertConfirmPopup(MainActivity.mForgroundActivity, getString(R.string.error_needtologinfirst),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                                    finish();
                                                    MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler,
                                                            603,
                                                            0, 0, "shortcut://11"));
                                                }
                                            }
                                        }
                                );
                            } else
                                MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler,
                                        999, 1, 0, getString(R.string.error_not_available_item)));

                            return;
                        }
                        runPopup_templete(R.layout.popup_image_confirm, new OnRunPopupListener() {
                            @Override
                            public void onPrepare(View vw, AlertDialog dlg) {
                                // Grabs the current frame and rotates it by the media rotation
                                // before showing and saving it.
                                Bitmap bmp = mVSurface.getFrameToBitmap(-1, -1);
                                S_BKMEDIAINFO mi = new S_BKMEDIAINFO();
                                pP.getMediaInfo(mi);
                                Matrix mat = new Matrix();
                                if (mi.rotation != 0) {
                                    mat.postRotate(mi.rotation); /*시계방향, 반시계방향 90도,270도, 180도 회전*/
                                    Bitmap converted_bitmap = Bitmap.createBitmap(bmp, 0, 0,
                                            bmp.getWidth(), bmp.getHeight(), mat, false);
                                    bmp = converted_bitmap;
                                }
                                ((ImageView) vw.findViewById(R.id.imgThumbs)).setImageBitmap(bmp);
                                // The saved JPEG is the file the purchase in onComplete uploads.
                                BKTools.saveBitmap(bmp, BKTools.getPrivatePath(getApplicationContext()) + "/croptemp.jpg");
                                BKRadioButton2 btn = null;
                                if (vw.findViewById(R.id.chkPrice11) != null)
                                    ((BKRadioButton2) vw.findViewById(R.id.chkPrice11)).setTextColor(getColor(R.color.colorActionbarTitle),
                                            getColor(R.color.colorFocus));
                                boolean bValid11 = false;
                                boolean bValid12 = false;
                                // Type 14 products set the radio buttons: quality 0 shows
                                // chkPrice11, quality 1 shows chkPrice12, and the last match found
                                // is checked.
                                if (MainActivity.mProductInfo != null && MainActivity.mProductInfo.sproduct2 != null) {
                                    for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct2) {
                                        if (item == null)
                                            break;
                                        if (item.req_format == 0 && item.req_type == 14) {
                                            if (item.req_quality == 0) {
                                                btn = (BKRadioButton2) vw.findViewById(R.id.chkPrice11);
                                                bValid11 = true;
                                            }
                                            if (item.req_quality == 1) {
                                                btn = (BKRadioButton2) vw.findViewById(R.id.chkPrice12);
                                                bValid12 = true;
                                            }
                                        }

                                    }
                                }
                                if (btn != null)
                                    btn.setChecked(true);
                                vw.findViewById(R.id.chkPrice11).setVisibility(bValid11 ? View.VISIBLE : View.GONE);
                                vw.findViewById(R.id.chkPrice12).setVisibility(bValid12 ? View.VISIBLE : View.GONE);
                                View.OnClickListener pClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BKRadioButton2 chk1 = (BKRadioButton2) vw.findViewById(R.id.chkPrice11);
                                        BKRadioButton2 chk2 = (BKRadioButton2) vw.findViewById(R.id.chkPrice12);
                                        BKRadioButton2 chk3 = (BKRadioButton2) vw.findViewById(R.id.chkPrice13);
                                        // Checked chkPrice11 gives quality 0, chkPrice12 gives 1,
                                        // and anything else falls back to 0.
                                        int nQuality = (chk1.isChecked()) ? 0 : ((chk2.isChecked()) ? 1 : 0);

                                        if (MainActivity.mProductInfo != null && MainActivity.mProductInfo.sproduct2 != null) {
                                            for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct2) {
                                                if (item == null)
                                                    break;

                                                if (item.req_format == 0 && item.req_type == 14 && item.req_quality == nQuality) {
                                                    mItemCurrent = item;

                                                    Log.d(TAG, "mItemCurrent  req_type:" + item.req_type + ", format:" + item.req_format
                                                            + ", req_quality:" + item.req_quality);
                                                    Log.d(TAG, "mItemCurrent  cash:" + item.cash + ", couponcount" + item.couponcount);
                                                    break;
                                                }
                                            }
                                        }
                                        // The third option shows a price range over format-0 types
                                        // 10 to 12, starting the minimum at 9999; prices 30, 50
                                        // and 80 show the range 30 to 80 unless a coupon is
                                        // available.
                                        if (chk3.isChecked()) {
                                            TextView txt = (TextView) vw.findViewById(R.id.txtPrice);
                                            int nMinCash = 9999;
                                            int nMaxCash = 0;
                                            int nMaxCoupon = 0;
                                            if (MainActivity.mProductInfo != null && MainActivity.mProductInfo.sproduct2 != null) {
                                                for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct2) {
                                                    if (item.req_format == 0 && (
                                                            (item.req_type == 10) || (item.req_type == 11) || (item.req_type == 12))) {
                                                        nMinCash = Math.min(item.cash, nMinCash);
                                                        nMaxCash = Math.max(item.cash, nMaxCash);
                                                        if (item.couponcount != null)
                                                            nMaxCoupon = Math.max(item.couponcount, nMaxCoupon);
                                                    }
                                                }
                                            }
                                            String strText = String.format(getString(R.string.title_buycontents_price), nMinCash);
                                            strText += "~" + nMaxCash;
                                            if (nMaxCoupon > 0) {
                                                strText = String.format(getString(R.string.desc_mycashcoupon), nMaxCoupon);
                                                vw.findViewById(R.id.txtMyCash).setVisibility(View.GONE);
                                            } else {
                                                vw.findViewById(R.id.txtMyCash).setVisibility(View.VISIBLE);
                                            }
                                            txt.setText(strText);
                                        } else if (mItemCurrent != null) {
                                            TextView txt = (TextView) vw.findViewById(R.id.txtPrice);
                                            if (mItemCurrent.couponcount != null && mItemCurrent.couponcount > 0) {
                                                txt.setText(String.format(getString(R.string.desc_mycashcoupon), mItemCurrent.couponcount));
                                                vw.findViewById(R.id.txtMyCash).setVisibility(View.GONE);
                                            } else if (mItemCurrent.auto_ghost_reward != null && mItemCurrent.auto_ghost_reward > 0) {
                                                String strText = getString(R.string.desc_reward);
                                                txt.setText(strText);
                                                vw.findViewById(R.id.txtMyCash).setVisibility(View.GONE);
                                            } else {
                                                txt.setText(String.format(getString(R.string.title_buycontents_price), mItemCurrent.cash));
                                                vw.findViewById(R.id.txtMyCash).setVisibility(View.VISIBLE);
                                                ((TextView) vw.findViewById(R.id.txtMyCash)).setText(
                                                        String.format(getString(R.string.desc_mycash), MainActivity.mProductInfo.cash)
                                                );
                                            }
                                        }
                                    }
                                };

                                vw.findViewById(R.id.chkPrice11).setOnClickListener(pClickListener);
                                vw.findViewById(R.id.chkPrice12).setOnClickListener(pClickListener);
                                vw.findViewById(R.id.chkPrice13).setOnClickListener(pClickListener);
                                // Runs the listener once so the price shows before any click,
                                // preferring chkPrice12 when it is visible.
                                if (vw.findViewById(R.id.chkPrice12).getVisibility() == View.VISIBLE)
                                    pClickListener.onClick(vw.findViewById(R.id.chkPrice12));
                                else
                                    pClickListener.onClick(vw.findViewById(R.id.chkPrice11));
                            }

                            @Override
                            public boolean onComplete(View v, AlertDialog dlg) {
                                // Purchase for the image ghost: the third option goes to
                                // runMakeBIGImage; otherwise mItemCurrent decides between coupon,
                                // reward ad and cash. Returning true closes the dialog in every
                                // path.
                                String strPath = BKTools.getPrivatePath(getApplicationContext()) + "/croptemp.jpg";
                                BKRadioButton2 chk3 = (BKRadioButton2) v.findViewById(R.id.chkPrice13);
                                if (chk3.isChecked()) {
                                    runMakeBIGImage();
                                    return true;
                                }

                                if (mItemCurrent == null) {
                                    return true;
                                }
                                // Guide 07 shows until never-show is chosen; its close button only
                                // hides it.
                                if (MainActivity.getPref("nevershow_guide07", 0) == 0) {
                                    mPageGuide07.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mPageGuide07.setVisibility(View.GONE);
                                        }
                                    });
                                    mPageGuide07.setVisibility(View.VISIBLE);
                                }
                                Log.d(TAG, " download test  cash:" + mItemCurrent.cash +
                                        ", coupon:" + mItemCurrent.couponcount + ", reward:" + mItemCurrent.auto_ghost_reward +
                                        ",  noad_nocash:" + mItemCurrent.auto_ghost_no_ad_no_cash);

                                // Products with available below 1 get a not-available message
                                // instead.
                                if (mItemCurrent.available < 1) {
                                    MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler,
                                            999, 1, 0, getString(R.string.error_not_available_item)));
                                    return true;
                                }
                                if (mItemCurrent.couponcount != null && mItemCurrent.couponcount > 0) {
                                    sendMakeBIGImage(mItemCurrent.req_format, mItemCurrent.req_type, mItemCurrent.req_quality,
                                            strPath, null);
                                } else if (mItemCurrent.auto_ghost_reward != null && mItemCurrent.auto_ghost_reward > 0) {
                                    // Reward products upload at once when the no-ad flag is above
                                    // 0; otherwise a rewarded ad must finish before
                                    // sendMakeBIGImage runs.
                                    if (mItemCurrent.auto_ghost_no_ad_no_cash != null && mItemCurrent.auto_ghost_no_ad_no_cash > 0) {
                                        sendMakeBIGImage(mItemCurrent.req_format, mItemCurrent.req_type, mItemCurrent.req_quality,
                                                strPath, null);
                                    } else {
                                        BKTools.AlertConfirmPopup(MainActivity.mForgroundActivity, getString(R.string.notice_content_waitting),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (DialogInterface.BUTTON_POSITIVE == which) {
                                                            MainActivity.runRootProgress(MainActivity.mForgroundActivity,
                                                                    MainActivity.mForgroundActivity.getString(R.string.desc_showreward_waitting), true);
                                                            MainActivity.popupReward2(new MainActivity.popupRewardListener() {
                                                                @Override
                                                                public void onRewardOK() {
                                                                    Log.d(TAG, " download test  onReward OK ");
                                                                    MainActivity.runRootProgress(MainActivity.mForgroundActivity, "", false);
                                                                    sendMakeBIGImage(mItemCurrent.req_format, mItemCurrent.req_type, mItemCurrent.req_quality,
                                                                            strPath, null);
                                                                }

                                                                @Override
                                                                public void onRewardFailed(int nerrorCode) {
                                                                    Log.d(TAG, " download test  onReward fail " + nerrorCode);
                                                                    MainActivity.runRootProgress(MainActivity.mForgroundActivity, "", false);
                                                                    MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 999, 1,
                                                                            0, getString(R.string.error_content_pricecancel)));
                                                                }
                                                            }, getString(R.string.admob_down_reward));
                                                        }
                                                    }
                                                });

                                    }
                                } else if (mItemCurrent.cash != null && mItemCurrent.cash > 0) {
                                    // Products with neither coupon nor reward upload only when
                                    // cash is above 0.
                                    sendMakeBIGImage(mItemCurrent.req_format, mItemCurrent.req_type, mItemCurrent.req_quality,
                                            strPath, null);
                                }
                                return true;
                            }
                        });
                    }
                    break;
                    // Closes ghost mode: clears the ghost image, resets offset and scale of layers
                    // 0 and 1, and returns to normal mode.
                    case R.id.btnCloseGhost: {
                        if (USING_RENDERER_SYNCMOVE)
                            mVSurface.setBKImage("", 0);
                        else {
                            RecyclerView srt1 = (RecyclerView) findViewById(R.id.listGhostThums);
                            BKThumsAdaptor adt = (BKThumsAdaptor) srt1.getAdapter();
                            adt.setImageList(null);
                            mVSurface.updateBKImage("", "", 0, 1);
                        }
                        mVSurface.setDrawOffset(0, 0, 0);
                        mVSurface.setDrawScale(0, 1.0f, false);
                        mVSurface.setDrawOffset(1, 0, 0);
                        mVSurface.setDrawScale(1, 1.0f, false);
                        setPlayMode(VIDEO_MODE_NORMAL);
                    }
                    break;

                    case R.id.btnSpeedUp2:
                        // Steps the speed 0.1 away from zero for up and toward zero for down; 0.5
                        // becomes 0.6 or 0.4, and -0.5 becomes -0.6 or -0.4. A speed of 0 counts
                        // as forward.
                        changePlaySpeed(pP.getPlaySpeed() + ((pP.getPlaySpeed() >= 0) ? 1.0f : -1.0f) * 0.1f); break;
                    case R.id.btnSpeedDown2:
                        changePlaySpeed(pP.getPlaySpeed() - ((pP.getPlaySpeed() >= 0) ? 1.0f : -1.0f) * 0.1f); break;
                    case R.id.btnMoveFoward3:
                        // One-second seeks with the main core, guarded against null.
                        if (mBKCore != null)
                            mBKCore.seekTime(mBKCore.getCurrentTime() + 1000); break;
                    case R.id.btnMoveBack3:
                        if (mBKCore != null)
                            mBKCore.seekTime(mBKCore.getCurrentTime() - 1000); break;
                    case R.id.btnBack:
                        finish();
                        break;
                    case R.id.btnRecord:
                    case R.id.btnRecord2:
                        // Recording start and stop; both update the record buttons.
                        startRecord();
                        break;
                    case R.id.btnRecordStop:
                    case R.id.btnRecordStop2:
                        stopRecord();
                        break;
                    case R.id.btnRecordPause:
                    case R.id.btnRecordPause2:
                        // Pause toggles only while recording; resume clears the pause only while
                        // paused.
                        if (mVSurface.isRecord())
                            mVSurface.pauseRecord(!mVSurface.isPauseRecord());
                        updateRecStatus();
                        break;
                    case R.id.btnRecordResume:
                    case R.id.btnRecordResume2:
                        if (mVSurface.isPauseRecord())
                            mVSurface.pauseRecord(false);
                        updateRecStatus();
                        break;


                    case R.id.btnModeCapture:
                    case R.id.btnModeCapture2:
                        // Pushes the current drawing-layer bitmap to the renderer before asking
                        // for the capture.
                        mVSurface.updateOverlayImage(mDrawLayerView.getBitmap());

                        mVSurface.setCapture(new BKGLSurfaceViewCapturable.OnCaptureListener() {

                            @Override
                            public void onComplete(Bitmap bmp) {
                                // The capture file name comes from the main file and current time;
                                // the file is saved, media-scanned and announced by toast.
                                long lTime = getBKCore(0).getCurrentTime();
                                String strFileName = BKTools.getCaptureFilename(pMain, pMain.strFileURLMain, lTime);
                                BKTools.saveBitmap(bmp, strFileName);
                                Log.d(TAG, "Image capture :" + pMain.strFileURLMain + ", :" + strFileName);
                                BKTools.sendMediaScan(getApplicationContext(), strFileName);
                                String strDesc = getApplicationContext().getString(R.string.success_capture);
                                strDesc += "\n" + strFileName;
                                mHandlerTextInfo.sendMessage(Message.obtain(mHandlerTextInfo, MSG_TOAST_TEXT, strDesc));


                            }

                            @Override
                            public void onError(int errorCode) {
                            }
                        });
                        break;


                    // Marks the section: at step 1 the start time is taken, at step 2 the end
                    // time, then the next step runs. Pressing at step 1 and then at step 2 ends in
                    // step 3, which plays the marked section; pressing again at step 3 calls step
                    // 4, which falls to the default and turns repeat off.
                    case R.id.btnSectionrepeatMake: {
                        switch (nSectionSetStep) {
                            case 2: {
                                lSectionPose02 = mBKCore.getCurrentTime();
                            }
                            break;
                            case 1: {
                                lSectionPose01 = mBKCore.getCurrentTime();
                            }
                            break;
                        }
                        updateSectionState(nSectionSetStep + 1);
                        break;
                    }
                    case R.id.btnCloseSectionRepeat:
                        updateSectionState(0);
                        break;
                    // Ignored while the swing tracer is open. Outside the section modes it opens
                    // marking at step 1; inside them it goes to -1, whose default case closes
                    // section repeat.
                    case R.id.btnModeSectionRepeat:
                        if (root.findViewById(R.id.viewmode_swingtracer).getVisibility() == View.VISIBLE)
                            return;
                        if (nSectionSetStep > 0 && nSectionSetStep < 3) {
                            if (nSectionSetStep == 1) {
                            }
                        }

                        if ((getPlayMode() != VIDEO_MODE_SECTION_SETTINGS) && (getPlayMode() != VIDEO_MODE_SECTION_PLAYING))
                            updateSectionState(1);
                        else
                            updateSectionState(-1);
                        break;
                    case R.id.btnModeSectionRepeatMode: {
                        // Switches the replay type between 1 and 2; any other non-negative type
                        // becomes 1. Reverse speed is turned forward, and the button icon follows
                        // the type.
                        int nType = pP.getSectionReplayType();
                        Log.d(TAG, "  getSectionReplayType : " + nType);
                        if (nType >= 0) {
                            int nNextOne = (nType == 1) ? 2 : 1;
                            pP.setSectionReplay((nNextOne >= 1), -1, -1, nNextOne);
                            float fSpeed = pP.getPlaySpeed();
                            if (fSpeed < 0)
                                pP.setPlaySpeed(fSpeed * -1);
                            switch (nNextOne) {
                                case 1:
                                    findViewById(R.id.btnModeSectionRepeatMode).setBackground(getResources().getDrawable(R.drawable.btn_repeat_mode1, null));
                                    break;
                                case 2:
                                    findViewById(R.id.btnModeSectionRepeatMode).setBackground(getResources().getDrawable(R.drawable.btn_repeat_mode2, null));
                                    break;
                            }
                        }
                    }
                    break;
                    // Closing the swing panel calls updatePoseState(-1), whose default case hides
                    // the mask and returns to normal mode.
                    case R.id.btnCloseSwing:
                        root.findViewById(R.id.viewmode_swingtracer).setVisibility(View.GONE);
                        updatePoseState(-1);
                        break;
                    case R.id.btnModeSwingTracer: {

                        if (root.findViewById(R.id.viewmode_sectionrepeat).getVisibility() == View.VISIBLE) {
                            return;
                        }

                        // Ignored while section repeat is open; without the swing tracer item the
                        // purchase popup is shown instead.
                        if (!isCanUses(ITEM_PREG_SWINGTRACER)) {
                            popup_buyitem(ITEM_PURPOSE_SWINGTRACER, BKVideoActivity.pMain.getString(R.string.notice_buy_swingtrace), R.drawable.preview_item_swingtracer);
                            return;
                        }
                        if (root.findViewById(R.id.viewmode_swingtracer).getVisibility() == View.VISIBLE) {
                            root.findViewById(R.id.viewmode_swingtracer).setVisibility(View.GONE);
                            updatePoseState(-1);
                        } else {
                            root.findViewById(R.id.viewmode_swingtracer).setVisibility(View.VISIBLE);
                            updatePoseState(0);
                        }
                    }
                    break;
                    // Toggling the mask refreshes the panel with step 0 or 1, which also resets
                    // nSwingSetStep.
                    case R.id.btnSwingMask: {
                        bUsesMask = !bUsesMask;
                        updatePoseState((bUsesMask) ? 0 : 1);
                    }
                    break;
                    // Records one pose time per press into its field and edit box. After the
                    // fourth press nSwingSetStep becomes 5, updatePoseState(5) returns to normal
                    // mode, and the mask and times are handed over.
                    case R.id.btnSwingMake: {
                        switch (nSwingSetStep) {
                            case 4: {
                                lSwingPose04 = mBKCore.getCurrentTime();
                                ((TextView) findViewById(R.id.editValue4)).setText(String.format("%d", (int) lSwingPose04));
                            }
                            break;
                            case 3: {
                                ((TextView) findViewById(R.id.editValue3)).setText(String.format("%d", (int) (lSwingPose03 = mBKCore.getCurrentTime())));
                            }
                            break;
                            case 2: {
                                ((TextView) findViewById(R.id.editValue2)).setText(String.format("%d", (int) (lSwingPose02 = mBKCore.getCurrentTime())));
                            }
                            break;
                            case 1: {
                                ((TextView) findViewById(R.id.editValue1)).setText(String.format("%d", (int) (lSwingPose01 = mBKCore.getCurrentTime())));
                            }
                            break;
                        }
                        nSwingSetStep++;
                        updatePoseState(nSwingSetStep);
                        if (nSwingSetStep > 4) {

                            ArrayList<BKObjectItem> mOBJ = mSwingDrawLayerView.getCurOBJLIST();
                            final Canvas mCanvas;
                            Bitmap mBitmap = Bitmap.createBitmap(mSwingDrawLayerView.getWidth(), mSwingDrawLayerView.getHeight(), Bitmap.Config.ARGB_8888);
                            mCanvas = new Canvas(mBitmap);
                            // The bitmap is cleared, then filled white, and the mask shapes are
                            // drawn on it in red.
                            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            mCanvas.drawColor(0xFFFFFFFF);

                            for (int i = 0; i < mOBJ.size(); i++) {
                                BKObjectItem item = mOBJ.get(i);
                                if (item != null) {
                                    item.fShapeWidth = 0.0f;
                                    item.nShapeColor = 0x00FFFFFF;
                                    item.nShapeColor = 0xFF0000;
                                    item.fShapeAlpha = 1.0f;
                                    item.draw(mCanvas, false, false);
                                }
                            }
                            // getDrawRectLast fills four values that are used as x, y, width and
                            // height of the crop below.
                            float[] fPoints = new float[4];
                            float fImgX = mVSurface.getDrawRect().left;
                            float fImgY = mVSurface.getDrawRect().top;

                            float fImgW = mVSurface.getDrawRect().width();
                            float fImgH = mVSurface.getDrawRect().height();
                            mVSurface.getDrawRectLast(-1, fPoints);
                            BKVideoPoseSet mPreseSet = new BKVideoPoseSet();

                            Log.d(TAG, " btnSwingMake :" + (int) fPoints[0] + ", " + (int) fPoints[1] + ", " + (int) fPoints[2] + ", " + (int) fPoints[3]);
                            Log.d(TAG, " btnSwingMake  mBitmap :" + mBitmap.getWidth() + ",  " + mBitmap.getHeight());
                            // Only the origin is clamped to 0; width and height are used as given.
                            if (fPoints[0] < 0)
                                fPoints[0] = 0.0f;
                            if (fPoints[1] < 0)
                                fPoints[1] = 0.0f;
                            // The mask is cut only when masking is on; otherwise it is null.
                            if (bUsesMask && mBitmap != null)
                                mPreseSet.mMaskExclude = Bitmap.createBitmap(mBitmap, (int) fPoints[0], (int) fPoints[1], (int) fPoints[2], (int) fPoints[3]);
                            else
                                mPreseSet.mMaskExclude = null;
                            mPreseSet.strFilename = pMain.strFileURLMain;
                            mPreseSet.nValue1 = (int) lSwingPose01;
                            mPreseSet.nValue2 = (int) lSwingPose02;
                            mPreseSet.nValue3 = (int) lSwingPose03;
                            mPreseSet.nValue4 = (int) lSwingPose04;
                            // Posts the pose set as what 400 to the main activity's handler, 800
                            // ms later, then finishes this activity.
                            MainActivity.g_main.mHandler.sendMessageDelayed(Message.obtain(MainActivity.g_main.mHandler, 400, mPreseSet), 800);
                            finish();
                        }
                    }
                    break;
                    case R.id.btnPoseSet:
                        // With the pose view visible, enters pose settings and shows the setting
                        // view for the main file; otherwise shows the pose view and hides the
                        // setting view.
                        if (root.findViewById(R.id.viewmode_swingpose).getVisibility() == View.VISIBLE) {
                            setPlayMode(VIDEO_MODE_SWINGPOSE_SETTINGS);
                            mViewPoseSetting.show(mBKCore, strFileURLMain);
                        } else {
                            root.findViewById(R.id.viewmode_swingpose).setVisibility(View.VISIBLE);
                            mViewPoseSetting.hide();
                        }
                        break;
                    case R.id.btnModeBookmark: {
                        resizePropLayer(mBookmarkView);
                        BKBaseDrawView.showLayerAnim(mBookmarkView, true);
                    }
                    break;
                    // Resets the offset and scale of layers -1, 0 and 1, then opens the big file
                    // list.
                    case R.id.btnModeGhost:
                        if (MainActivity.g_main != null) {
                            findViewById(R.id.layGhostSub).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnGhostCollapseImg).setBackgroundResource(R.drawable.btn_collapse_up);
                            for (int i = -1; i < 2; i++) {
                                mVSurface.setDrawOffset(i, 0, 0);
                                mVSurface.setDrawScale(i, 1.0f, false);
                            }
                            BKFileFinderAdaptor.OnItemClickListener pItemClickListener = new BKFileFinderAdaptor.OnItemClickListener() {
                                @Override
                                public boolean onItemClick(Object sender, int pos, BKTools.BKMetaData item) {
                                    // The new-ghost entry leaves the list and starts the image
                                    // ghost flow through its button.
                                    if (item.type == BKBigfileFragment.TYPE_NEWGHOST || item.strFilename.equals(BKBigfileFragment.NAME_NEWGHOST)) {//new ghost create
                                        onBackPressed();
                                        findViewById(R.id.btnModeGhost2).callOnClick();
                                    } else {
                                        int nIsAvailable = 1;
                                        // Priced entries need the pro-download item; without it a
                                        // subscribe popup appears and the list stays open.
                                        if (item.db_price > 0) {
                                            if (!isCanUses(ITEM_PREG_USES_GHOSTPRODOWNLOAD)) {
                                                nIsAvailable = 0;
                                            }
                                        }
                                        if (nIsAvailable == 0) {
                                            new AlertDialog.Builder(BKVideoBaseActivity.this)
                                                    .setTitle(getString(R.string.notice))
                                                    .setMessage(getString(R.string.error_content_subscribe))
                                                    .setCancelable(true)
                                                    .setNeutralButton(getString(R.string.menu_purchase),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    popup_buysubscribe(BKVideoBaseActivity.this, MainActivity.mBiltools, ITEM_PURPOSE_DOWNLOAD);
                                                                }
                                                            })
                                                    .setPositiveButton(getString(R.string.ok), null)
                                                    .show();
                                            return true;
                                        } else {
                                            // A free or allowed entry loads into the thumbnail
                                            // list, selects the first image, closes the list and
                                            // switches to ghost mode.
                                            RecyclerView srt = (RecyclerView) findViewById(R.id.listGhostThums);
                                            BKThumsAdaptor adt = (BKThumsAdaptor) srt.getAdapter();
                                            if (adt != null) {
                                                adt.setImageList(item.strFilename);
                                                adt.setSelected(0);
                                                if (MainActivity.getPref("nevershow_guide05", 0) == 0)
                                                    mPageGuide05.setVisibility(View.VISIBLE);
                                                Log.d(TAG, "set BKThumbAdaptor : " + adt.getItemCount() + ",  :" + item.strFilename);
                                            }
                                            onBackPressed();
                                            setPlayMode(VIDEO_MODE_GHOST);
                                        }
                                    }
                                    updateGhostThums();
                                    return true;
                                }
                            };
                            // Asks the runtime to collect garbage before the list fragment loads.
                            System.gc();
                            MainActivity.addFragment(BKVideoBaseActivity.this, new BKBigfileFragment(pItemClickListener, true, false));
                        }
                        break;
                }
            }
        };

        Log.d(TAG, "ONcREATE1");
        // initFilename must come first, since initVideoView starts runPlayer with strFileURLMain
        // and creates views that read it.
        initFilename();
        Log.d(TAG, "ONcREATE2");
        initVideoView();

        Log.d(TAG, "ONcREATE3");
        // Pose-next button: writes the current time into one of four edit boxes, stores it as a
        // bookmark, and advances the step. After step 3 it resets, hides, and finishes when opened
        // for pose setting.
        mViewPoseSetting.getView().findViewById(R.id.btnSwingPoseNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative step only resets to 0 without recording.
                if (mViewPoseSetting.getStep() < 0) {
                    mViewPoseSetting.setStep(0);
                    return;
                }
                if (mBKCore != null && strFileURLMain != null && strFileURLMain.length() >= 1) {
                    long ltime = mBKCore.getCurrentTime();
                    TextView txt11 = null;
                    int nStep = mViewPoseSetting.getStep();
                    // Step 0 writes editValue1 and step 3 writes editValue4; any other step skips
                    // the text box.
                    switch (nStep) {
                        case 3:
                            txt11 = (TextView) mViewPoseSetting.findViewById(R.id.editValue4);
                            break;
                        case 2:
                            txt11 = (TextView) mViewPoseSetting.findViewById(R.id.editValue3);
                            break;
                        case 1:
                            txt11 = (TextView) mViewPoseSetting.findViewById(R.id.editValue2);
                            break;
                        case 0:
                            txt11 = (TextView) mViewPoseSetting.findViewById(R.id.editValue1);
                            break;
                    }
                    if (txt11 != null)
                        txt11.setText(String.valueOf(ltime));

                    SQLiteDatabase sql = BKBillingActivity.getDB();

                    if (sql != null) {
                        long key = -1;
                        // Single quotes in the path are doubled before the SQL text is formatted;
                        // a path such as a'b.mp4 becomes a''b.mp4.
                        Cursor pCursor = sql.rawQuery(String.format(BKBookmarkView.QUERY_GET_RECKEY, strFileURLMain.replace("'", "''")), null);
                        if (pCursor != null) {
                            if (pCursor.moveToFirst())
                                key = pCursor.getLong(0);
                            pCursor.close();
                        }
                        if (key >= 0) {
                            // nStep is 0 to 3, so the description ends in 1 to 4.
                            String strDesc = BKBookmarkView.BOOKMARK_POSE_PREFIX + (nStep + 1);

                            // Deletes any existing row with the same file and description first,
                            // so each step keeps one row.
                            sql.delete("TB_BOOKMARK", "file_key" + "=" + key
                                    + " and " + "description" + "=" + "'" + strDesc + "'", null);
                            ContentValues addRowValue = new ContentValues();
                            addRowValue.put("file_key", key);
                            addRowValue.put("position", ltime);
                            addRowValue.put("description", strDesc);
                            sql.insert("TB_BOOKMARK", "", addRowValue);
                        }
                    }
                    // The step advances even when no file key was found.
                    mViewPoseSetting.setStep(mViewPoseSetting.getStep() + 1);

                    if (mViewPoseSetting.getStep() > 3) {
                        mViewPoseSetting.setStep(0);
                        mViewPoseSetting.hide();
                        if (bOpenSwingPoseSetting) {
                            finish();
                        }
                    }
                }
            }
        });

        // Pose-setting launches open the setting view at once; all others start in normal mode.
        if (bOpenSwingPoseSetting) {
            setPlayMode(VIDEO_MODE_SWINGPOSE_SETTINGS);
            mViewPoseSetting.show(mBKCore, strFileURLMain);
        } else
            setPlayMode(VIDEO_MODE_NORMAL);
    }


    /**
     * Callbacks for runPopup_templete: onPrepare fills the inflated view before it is shown, and
     * onComplete handles OK, where returning false keeps the dialog open.
     */
    public interface OnRunPopupListener {
        boolean onComplete(View v, AlertDialog dlg);

        void onPrepare(View v, AlertDialog dlg);
    }

    /**
     * Data passed to the main activity after swing marking: the exclusion mask or null, four pose
     * times, the source file and an output name.
     */
    public static class BKVideoPoseSet {
        public Bitmap mMaskExclude;
        public int nValue1;
        public int nValue2;
        public int nValue3;
        public int nValue4;
        public String strFilename;
        public String strOutFilename;
    }

	/**
	 * Shows the swing panel for a step. It ensures one red mask rectangle exists, highlights the
	 * marker for steps 1 to 4, sets the text, stores the step and resets the zoom. Step 0 also
	 * shows guide 04, and other values return to normal mode.
	 */
	void updatePoseState( int nStep )
	{
		if( bUsesMask ) {
			findViewById(R.id.relPose01).setVisibility(View.VISIBLE);
			findViewById(R.id.relPose02).setVisibility(View.GONE);

			((Button)findViewById(R.id.btnSwingMask)).setText(getResources().getString(R.string.pose_mask_off));
		}
		else {
			findViewById(R.id.relPose01).setVisibility(View.GONE);
			findViewById(R.id.relPose02).setVisibility(View.VISIBLE);

			((Button)findViewById(R.id.btnSwingMask)).setText(getResources().getString(R.string.pose_mask_on));
		}

		findViewById( R.id.imgSwingFocus01 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus02 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus03 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus04 ).setVisibility( View.GONE );

		findViewById( R.id.imgSwingFocus201 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus202 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus203 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus204 ).setVisibility( View.GONE );

		mSwingDrawLayerView.setVisibility( bUsesMask ? View.VISIBLE :View.GONE );
		// The first rectangle gets half-extents of 0.15 in view-relative units, widened to 0.25 on
		// one axis by the video shape.
		if( mSwingDrawLayerView.getObjectSize() < 1 ) {
			BKObjectItem item = mSwingDrawLayerView.addNewObject( 0, BKObjectItem.SHAPE_RECT );
			item.fShapeWidth = 0.f;
			item.fShapeStokeAlpha = 0.f;
			item.fShapeAlpha = 0.3f;
			item.nShapeColor = 0xFF0000;

			float fStdW = 0.15f;
			float fStdH = 0.15f;
			// Portrait video, meaning rotation 0 with width below height or a rotation of 90 or
			// 270, widens the horizontal extent; all others widen the vertical one.
			if (mBKCore != null && mBKCore.getStatus() > BKCore.BKSTATUS_E_NOTLOAD)
			{
				S_BKMEDIAINFO mediaInfo = new S_BKMEDIAINFO();
				mBKCore.getMediaInfo(mediaInfo);
				// 세로 영상이면 가로 폭을, 가로 영상이면 세로 폭을 넓게
				if ((mediaInfo.rotation == 0 && mediaInfo.width < mediaInfo.height) || mediaInfo.rotation == 90 || mediaInfo.rotation == 270)
					fStdW = 0.25f;
				else
					fStdH = 0.25f;
			}
			// Corners of the rectangle around the center; portrait gives (0.25, 0.35) to (0.75,
			// 0.65), stored top-left, bottom-right, bottom-left, top-right.
			item.poObject[0] = new PointF(0.5f - fStdW, 0.5f - fStdH );
			item.poObject[1] = new PointF(0.5f + fStdW, 0.5f + fStdH );
			item.poObject[2] = new PointF(0.5f - fStdW, 0.5f + fStdH );
			item.poObject[3] = new PointF(0.5f + fStdW, 0.5f - fStdH );
		} else {
			// 이전 정보 정리
			ArrayList<BKObjectItem> lv = mSwingDrawLayerView.getCurOBJLIST();
			// Existing rectangles keep their positions and get only the fill and color restyled.
			for( int u = 0; u < lv.size(); ++u ) {
				BKObjectItem item = lv.get(u);
				if( item == null ) continue;
				item.fShapeWidth = 0.f;
				item.fShapeStokeAlpha = 0.f;
				item.fShapeAlpha = 0.3f;
				item.nShapeColor = 0xFF0000;
			}// for
		}// if-else

		switch( nStep )
		{
			case 0:
				if(MainActivity.getPref("nevershow_guide04", 0) == 0)
					mPageGuide04.setVisibility(View.VISIBLE);
				setPlayMode( VIDEO_MODE_SWINGTRACE_SETTINGS );
				break;

			case 1:
				findViewById( R.id.imgSwingFocus01 ).setVisibility( View.VISIBLE );
				findViewById( R.id.imgSwingFocus201 ).setVisibility( View.VISIBLE );

				setPlayMode( VIDEO_MODE_SWINGTRACE_SETTINGS );
				break;

			case 2:
				findViewById( R.id.imgSwingFocus02 ).setVisibility( View.VISIBLE );
				findViewById( R.id.imgSwingFocus202 ).setVisibility( View.VISIBLE );

				break;

			case 3:
				findViewById( R.id.imgSwingFocus03 ).setVisibility( View.VISIBLE );
				findViewById( R.id.imgSwingFocus203 ).setVisibility( View.VISIBLE );

				break;

			case 4:
				findViewById( R.id.imgSwingFocus04 ).setVisibility( View.VISIBLE );
				findViewById( R.id.imgSwingFocus204 ).setVisibility( View.VISIBLE );

				break;

			// Any other step hides the mask and leaves settings mode.
			default:
				mSwingDrawLayerView.setVisibility( View.GONE );

				setPlayMode( VIDEO_MODE_NORMAL );
				break;
		}// switch

		switch( nStep )
		{
			case 0: ((TextView)findViewById(R.id.txtSwingDesc)).setText( R.string.guide_swing_descript_5 ); break;
			case 1: ((TextView)findViewById(R.id.txtSwingDesc)).setText( R.string.guide_swing_descript_1 ); break;
			case 2: ((TextView)findViewById(R.id.txtSwingDesc)).setText( R.string.guide_swing_descript_2 ); break;
			case 3: ((TextView)findViewById(R.id.txtSwingDesc)).setText( R.string.guide_swing_descript_3 ); break;
			case 4: ((TextView)findViewById(R.id.txtSwingDesc)).setText( R.string.guide_swing_descript_4 ); break;
		}

		// Steps outside 0 to 4 are also stored, so the swing-make switch ignores them until a new
		// step is set.
		nSwingSetStep = nStep;

		// Resets layer -1's scale to 1.
		mVSurface.setDrawScale(-1, 1.f, true);
		Log.d( TAG, " setDrawScale  1.f   true" );
	}

	/**
	 * Moves section repeat to a step: 1 and 2 show the marking panel with the matching marker and
	 * text, 3 plays the marked range at speed 1, and 0 or any other value turns repeat off and
	 * stores 0.
	 */
	void updateSectionState( int nStep )
	{
		TextView txt = (TextView) findViewById( R.id.txtSectionDesc );
		switch( nStep )
		{
			default:
			case 0:
				setPlayMode( VIDEO_MODE_NORMAL );
				// Disabling uses -1 for both times.
				mBKCore.setSectionReplay( false, -1L, -1L, 1 );

				findViewById( R.id.viewmode_sectionrepeat ).setVisibility( View.GONE );

				findViewById( R.id.imgSectionFocus01 ).setVisibility( View.GONE );
				findViewById( R.id.imgSectionFocus02 ).setVisibility( View.GONE );

				nStep = 0;
				break;

			case 1:
				setPlayMode( VIDEO_MODE_SECTION_SETTINGS );
				findViewById( R.id.viewmode_sectionrepeat ).setVisibility( View.VISIBLE );

				findViewById( R.id.imgSectionFocus01 ).setVisibility( View.VISIBLE );
				findViewById( R.id.imgSectionFocus02 ).setVisibility( View.GONE );

				if( txt != null )
					txt.setText( getString( R.string.guide_section_repeat_1 ) );
				break;

			case 2:
				setPlayMode( VIDEO_MODE_SECTION_SETTINGS );
				findViewById( R.id.viewmode_sectionrepeat ).setVisibility( View.VISIBLE );

				findViewById( R.id.imgSectionFocus01 ).setVisibility( View.GONE );
				findViewById( R.id.imgSectionFocus02 ).setVisibility( View.VISIBLE );

				if( txt != null )
					txt.setText( getString( R.string.guide_section_repeat_2 ) );
				break;

			// Normal speed is restored before the range starts.
			case 3:
				changePlaySpeed( 1.f );

				setPlayMode( VIDEO_MODE_SECTION_PLAYING );
				findViewById( R.id.viewmode_sectionrepeat ).setVisibility( View.GONE );

				mBKCore.setSectionReplay( true, lSectionPose01, lSectionPose02, 1 );
				break;
		}
		nSectionSetStep = nStep;
	}
    /**
     * Creates the cores, audio renderer and GL view only when missing, so repeated calls keep
     * existing objects.
     */
    public void initRenderer()
    {
		if( mBKCore == null ) {
			mBKCore = new BKCore();
			// Routes BKCore events for the whole process to this activity's mHandlerEvent.
			BKCore.mHandler = mHandlerEvent;
		}

		if( mBKCoreCompare == null )
			mBKCoreCompare = new BKCore();

		// 오디오 렌더러
		if( mARenderer == null )
			mARenderer = new BKARenderAL();

		// 비디오 렌더러
		if( mVSurface == null )
		{
			// The GL view is added to the root when created, under anything added later.
			mVSurface = new BKVRenderGL( getApplicationContext() );
			((ViewGroup) findViewById( R.id.rootview )).addView( mVSurface );
		}
    }// initRenderer()

    /**
     * Stops and releases each core, the audio renderer and the GL view, nulling each so repeated
     * calls skip it. The last recording is media-scanned before the view goes.
     */
    public void closePlayer()
    {
		if( mBKCore != null ) {
			Log.d(TAG, "closePlayer... mBKCore");
			mBKCore.stopFile();
			mBKCore.native_release();
			mBKCore = null;
			Log.d(TAG, "closePlayer... mBKCore complete");
		}

		if( mBKCoreCompare != null ) {
			Log.d( TAG, "closePlayer... mBKCoreCompare" );
			mBKCoreCompare.stopFile();
			mBKCoreCompare.native_release();
			mBKCoreCompare = null;
			Log.d( TAG, "closePlayer... mBKCoreCompare complete" );
		}

		if( mARenderer != null ) {
			Log.d(TAG, "closePlayer... mARenderer ");
			mARenderer.native_release();
			mARenderer = null;
			Log.d(TAG, "closePlayer... mARenderer complete");
		}

		if( mVSurface != null ) {
			Log.d(TAG, "closePlayer... mVSurface ");
			// The last encoded file is media-scanned before release.
			if( mVSurface.getLastEncodeFilename() != null )
				BKTools.sendMediaScan( getApplicationContext(), mVSurface.getLastEncodeFilename() );

			mVSurface.release();
			mVSurface = null;
			Log.d(TAG, "closePlayer... mVSurface complete");
		}

		Log.d(TAG, "closePlayer... ALL complete");
		// Asks for a garbage collection after the native objects are released.
		System.gc();
    }

    /**
     * Starts recording when not already recording: the drawing overlay is reset then set, and the
     * output size follows the FHD item and the surface shape.
     */
    public void startRecord()
	{
		if(!mVSurface.isRecord())
		{
			// The overlay is cleared first, then set to the drawing layer's bitmap.
			mVSurface.updateOverlayImage( null );
			mVSurface.updateOverlayImage( mDrawLayerView.getBitmap() );

			String strFilename = BKTools.getRECFilename(pMain, pMain.strFileURLMain);
			Log.d(TAG, "BKPlayer startREC :" + strFilename);

			int nWidth = mVSurface.getWidth(), nHeight = mVSurface.getHeight();
			if( isCanUses( BKBillingActivity.ITEM_PREG_RECFHD ) )
				szRectOutputSize = new Point( 1920, 1080 );
			else
				szRectOutputSize = new Point( 1280, 720 );
			int nOutW, nOutH;
			// A surface wider than tall keeps landscape order; a 1080x2200 surface records
			// 720x1280 without FHD.
			if( nWidth > nHeight ) {
				nOutW = szRectOutputSize.x;
				nOutH = szRectOutputSize.y;
			}// if
			else {
				nOutW = szRectOutputSize.y;
				nOutH = szRectOutputSize.x;
			}// if-else

			boolean bIsCompare = ( this instanceof BKVideoCompareActivity );
			// Setting 21 equal to 1 sets the last flag of the recording start.
			mVSurface.startRecord( strFilename, nOutW, nOutH
					, MainActivity.getSettingInfo(21) == 1 );
		}// if
		updateRecStatus();
	}// startRecord()

    /**
     * Stops a running recording, then adds the file to the list and opens its property panel on a
     * worker thread behind a progress dialog.
     */
    public void stopRecord()
	{
		if( mVSurface != null && mVSurface.isRecord() )
		{
			Log.d( TAG, "stopRecord 1" );
			mVSurface.stopRecord();
			Log.d( TAG, "stopRecord 2" );

			// Sleeps the calling thread for one second after stopping, before reading the file
			// name.
			try { Thread.sleep( 1000 ); } catch( InterruptedException e ) { e.printStackTrace(); }

			boolean bIsCompare = ( this instanceof BKVideoCompareActivity );
			updateRecStatus();

			final String strTempFilename = mVSurface.getLastEncodeFilename();

			// Shows a non-cancelable progress dialog while the file is registered.
			final ProgressDialog progDlg = ProgressDialog.show( BKVideoBaseActivity.this, "", getString( R.string.desc_process_trimvideo ), true );
			Thread thrd = new Thread() {
				public void run() {
					super.run();

					String strPathnew = strTempFilename;

					File fleNew = new File(strPathnew);
					BKTools.sendMediaScan( BKVideoBaseActivity.this, strPathnew );
					// Adds the file to the list with its size and points the main list at its
					// folder.
					BKFileFinderAdaptor.addSingleItem(fleNew.getParent(), strPathnew
							, fleNew.length(), 0);

                    if (MainActivity.g_main != null) {
                        if (MainActivity.g_main.adapter != null) {
                            MainActivity.g_main.adapter.setPath(BKTools.getOnlyFilepath(strPathnew));
                            // The property panel opens only when the main list can find the new
                            // file.
                            BKTools.BKMetaData file = MainActivity.g_main.adapter.getItemFromFilename(strPathnew);
                            if (file != null) {
                                Log.d(TAG, "stopRecord 6  file:" + file.strFilename);
                                BKVideoBaseActivity.this.popupFileproperty(file);
                            }
                        }
                    }

					BKTools.LOGD("ViewCapture addNewFile src:" + strPathnew + ", size:" + fleNew.length());
					progDlg.dismiss();
				}// run()
			};
			thrd.start();
		}// if
	}// stopRecord()

	/**
	 * Loads pose times for a file from the bookmark table into a core. Descriptions with the pose
	 * prefix and D1 to D4 fill slots 0 to 3; slot 4 stays 0. Returns true only when slot 0 was
	 * found.
	 */
	public boolean setPose( BKCore core, String sPath )
	{
		ArrayList<BKBookmarkView.ItemBookMark> arr = new ArrayList<BKBookmarkView.ItemBookMark>();
		SQLiteDatabase db = getDB();
		if(db == null)
			return false;

		// Single quotes are doubled; a null path is formatted as text.
		Cursor cur = db.rawQuery( String.format( BKBookmarkView.QUERY_SELECT_BOOKMARK, sPath == null ? null : sPath.replace( "'", "''" ) ), null );
		long[] poPoseTimes = { -1, -1, -1, -1, 0 };
		while( cur != null && cur.moveToNext() )
		{
			BKBookmarkView.ItemBookMark item = new BKBookmarkView.ItemBookMark();
			item.filekey = cur.getInt(0);
			// Any file key below 1 closes the cursor and returns false.
			if( item.filekey < 1 ) { cur.close(); return false; }
			item.position = cur.getLong(1);
			item.desc = cur.getString(2);

			arr.add(item);

			if(item.desc.indexOf(BKBookmarkView.BOOKMARK_POSE_PREFIX)  == 0) {
                if (item.desc.contains("D1")) {
                    poPoseTimes[0] = item.position;
                } else if (item.desc.contains("D2")) {
                    poPoseTimes[1] = item.position;
                } else if (item.desc.contains("D3")) {
                    poPoseTimes[2] = item.position;
                } else if (item.desc.contains("D4")) {
                    poPoseTimes[3] = item.position;
                }
			}
		}
		if( cur != null )
			cur.close();

		// The times are sent only when the first pose exists; other slots may stay -1.
		if( poPoseTimes[0] >= 0 )
		{
			core.setPosePTS(poPoseTimes);
			return true;
		} else
			return false;
	}

	/**
	 * Opens the main file, and the compare file when given, attaches renderers, loads pose times,
	 * starts decoding, and applies rotation and flags. Returns 0 on success, -1 without a core,
	 * -10 for an empty path or failed main start, and -11 for a failed compare start.
	 */
	public int runPlayer(String sPathMain, String sPathCompare)
	{
		Log.d( TAG, "runPlayer :" + sPathMain );
		if (mBKCore == null) return -1;

		if (mVSurface != null)
		{
			mVSurface.setVisibility(View.VISIBLE);
			mVSurface.setKeepScreenOn(true);
		}

		// The audio renderer is attached only to the main core; both share the video surface.
		mBKCore.attachRendererA(mARenderer);
		mBKCore.attachRendererV(mVSurface);
		mBKCoreCompare.attachRendererV(mVSurface);

		// 메모리 할당 크기가 없으면 최대 크기로 설정
		if(BKCore.nSizeOfMemAlloc < 1)
			BKCore.nSizeOfMemAlloc = BKTools.getBKMaxMemsize(this);

		// The screen size is the decode target for both cores.
		Point poRect = getScreenSize();

		boolean bUsesHardDecodeCompare = BKCore.bNoUseComparevideo_downscale;

		if (sPathMain != null && sPathMain.length() >= 1)
		{
			if (sPathCompare != null && sPathCompare.length() >= 1)
			{
				// 두 영상이 메모리를 절반씩 나눠 씁니다.
				mBKCore.setConfigure(0, poRect.x, poRect.y, BKCore.nSizeOfMemAlloc / 2, 6, 1.f, 1.f);
				// In compare mode each core gets half the memory budget, so a budget of 800 gives
				// 400 each.
				mBKCoreCompare.setConfigure(1, poRect.x, poRect.y, BKCore.nSizeOfMemAlloc / 2, 6, 1.f, 1.f);

				Log.d(TAG, "BKCore startFile(compare) :" + sPathMain);
				if (isCanUses(ITEM_PREG_USES_PRODOWNLOAD))
					mBKCore.setEncProKey("PRO");
				mBKCore.setEncDecKey(BKTools.getAndroidID(getApplicationContext()));
				// Both files get stored pose times before decoding starts.
				setPose(mBKCore, sPathMain);
				setPose(mBKCoreCompare, sPathCompare);
				// Main decoding uses hardware unless software decode is set; the compare file
				// always starts with false.
				if (mBKCore.startFile(sPathMain, !BKCore.bUsesSWDecode) != 0)
					return -10;
				// 시작 시 재생하지 않으면 정지 상태로 둠
				if (!BKCore.bUseComparevideo_playonstart)
				{
					mBKCore.setPlaySpeed(0.f);
				}

				if (isCanUses(ITEM_PREG_USES_PRODOWNLOAD))
					mBKCoreCompare.setEncProKey("PRO");
				mBKCoreCompare.setEncDecKey(BKTools.getAndroidID(getApplicationContext()));
				if (mBKCoreCompare.startFile(sPathCompare, false) != 0)
					return -11;
				// 시작 시 재생하지 않으면 정지 상태로 둠
				if (!BKCore.bUseComparevideo_playonstart)
				{
					mBKCoreCompare.setPlaySpeed(0.f);
				}

				// 프레임 동기화 초기화
				mVSurface.initFrameSync();
			}// if
			else
			{
				mBKCore.setConfigure(0, poRect.x, poRect.y, BKCore.nSizeOfMemAlloc, 6, 1.f, 1.f);
				setPose( mBKCore, sPathMain );
				if (isCanUses(ITEM_PREG_USES_PRODOWNLOAD))
					mBKCore.setEncProKey("PRO");
				mBKCore.setEncDecKey(BKTools.getAndroidID(getApplicationContext()));
				if( mBKCore.startFile(sPathMain, !BKCore.bUsesSWDecode ) != 0 )
					return -10;
			}// if-else

			S_BKMEDIAINFO curMI = new S_BKMEDIAINFO();
			// With a loaded compare core, rotation is applied to layer 1 and then to layer 0;
			// encryption types 3 or 4 mark the content as downloaded.
			if (mBKCoreCompare != null && mBKCoreCompare.getStatus() > BKCore.BKSTATUS_E_NOTLOAD)
			{
				mBKCoreCompare.getMediaInfo(curMI);
				// 비디오 요기서 회전해야함
				if (mVSurface != null && curMI.rotation != 0)
					mVSurface.setDrawRotate(1, curMI.rotation);

				// Downloaded content hides the record buttons in updateRecStatus.
				if (curMI.enctype == 3 || curMI.enctype == 4)
					bIsDownloadContents = true;

				if (mBKCore != null && mBKCore.getStatus() > BKCore.BKSTATUS_E_NOTLOAD)
				{
					mBKCore.getMediaInfo(curMI);
					// 비디오 요기서 회전해야함
					if (mVSurface != null && curMI.rotation != 0)
						mVSurface.setDrawRotate(0, curMI.rotation);

					if (curMI.enctype == 3 || curMI.enctype == 4)
						bIsDownloadContents = true;
				}
			}// if
			else if (mBKCore != null && mBKCore.getStatus() > BKCore.BKSTATUS_E_NOTLOAD)
			{
				mBKCore.getMediaInfo(curMI);
				// 비디오 요기서 회전해야함
				if (mVSurface != null && curMI.rotation != 0)
					mVSurface.setDrawRotate(0, curMI.rotation);

				if (curMI.enctype == 3 || curMI.enctype == 4)
					bIsDownloadContents = true;
			}

			// The title is the file name before its last dot; /sdcard/Movies/swing.mp4 gives
			// swing. A path with no slash after position 0 keeps the old title.
			if (sPathMain != null && sPathMain.length() > 0) {
				int nFind = sPathMain.lastIndexOf("/");
				if (nFind > 0) {
					String sfile = sPathMain.substring(nFind + 1);
					int nPos = sfile.lastIndexOf(".");
					if (nPos >= 0)
						strFileTitle = sfile.substring(0, nPos);
				}
			}
			return 0;
		}// if
		return -10;
	}// runPlayer()

    // --------------------------------------------------------------------------
    // Variable
    // --------------------------------------------------------------------------
    static BKSwingTrace mBKSwingTrace = null;
    /**
     * Set by runPlayer for encryption types 3 and 4; updateRecStatus then hides recording.
     */
    boolean bIsDownloadContents = false;    //다운로드한 컨텐츠 인지 여부
    View viewRecinfoview = null;        // 녹화 정보 뷰
    boolean bExpandFAB;    //FAB 버튼 메뉴 펼침

    /**
     * Sizes a layer's property panel: 200x240 dp in portrait, and in landscape 200 dp wide by
     * screen height minus 200 dp. A bookmark list inside gets the same height, and the drawing
     * overlay is redrawn.
     */
    void resizePropLayer(View viewLayout) {
        //위치 및 사이즈를 재조정
        boolean isPortrate = true;

        int orien = BKTools.getRotation(this);
        if (orien == Surface.ROTATION_90 || orien == Surface.ROTATION_270)
            isPortrate = false;

        View viewPropLayer = viewLayout.findViewById(R.id.item_property);
        ViewGroup.LayoutParams lay = viewPropLayer.getLayoutParams();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int nScreenHeight = metrics.heightPixels;
        if (isPortrate) {
            lay.width = dpToPx(200);
            lay.height = dpToPx(240);
        } else {
            //동영상 컨트롤러 버튼부분의 높이다.
            int y = dpToPx(65);
            ViewGroup viewgroup_movie = (ViewGroup) findViewById(R.id.rootview);

            lay.width = dpToPx(200);
            // Landscape height is the screen minus 65 dp and 135 dp; 1080 pixels at density 2
            // gives 680.
            lay.height = (nScreenHeight - (y + dpToPx(135)));
        }
        viewPropLayer.setLayoutParams(lay);

        //! ListView Control
        ListView lv = (ListView) viewLayout.findViewById(R.id.bmlistview);
        if (lv != null)
            lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lay.height));

        mHandler.sendEmptyMessage(BKBaseDrawView.UPDATE_ITEM_DRAWING);
    }

    //! 녹화 상태에따라 버튼 UI 변경시키는 함수
    public void updateRecStatus() {
        // Sets the record, pause, resume, stop and capture buttons of both layouts from the
        // renderer state: while recording the capture buttons hide, pause and resume follow the
        // pause state, and stop shows.
        updateVisible(findViewById(R.id.btnRecordResume), View.GONE);
        updateVisible(findViewById(R.id.btnRecordResume2), View.GONE);

        // Needs viewRecinfoview from initVideoView.
        if (mVSurface != null && mVSurface.isRecord()) {
            viewRecinfoview.setVisibility(View.VISIBLE);
            viewRecinfoview.findViewById(R.id.imgRecording).clearAnimation();
            updateVisible(findViewById(R.id.btnModeCapture), View.GONE);
            updateVisible(findViewById(R.id.btnModeCapture2), View.GONE);

            if (mVSurface.isPauseRecord()) { //! Pause 상태
                updateVisible(viewRecinfoview.findViewById(R.id.imgRecording), View.GONE);
                updateVisible(viewRecinfoview.findViewById(R.id.imgRecordingPause), View.VISIBLE);
                updateVisible(findViewById(R.id.btnRecordResume), View.VISIBLE);
                updateVisible(findViewById(R.id.btnRecordResume2), View.VISIBLE);

                updateVisible(findViewById(R.id.btnRecord), View.GONE);
                updateVisible(findViewById(R.id.btnRecord2), View.GONE);
                updateVisible(findViewById(R.id.btnRecordPause), View.GONE);
                updateVisible(findViewById(R.id.btnRecordPause2), View.GONE);
            } else { //! 녹화 시작 중
                updateVisible(viewRecinfoview.findViewById(R.id.imgRecording), View.VISIBLE);
                updateVisible(viewRecinfoview.findViewById(R.id.imgRecordingPause), View.GONE);
                BKTools.showAnimTwingle(viewRecinfoview.findViewById(R.id.imgRecording));

                updateVisible(findViewById(R.id.btnRecord), View.GONE);
                updateVisible(findViewById(R.id.btnRecord2), View.GONE);
                updateVisible(findViewById(R.id.btnRecordPause), View.VISIBLE);
                updateVisible(findViewById(R.id.btnRecordPause2), View.VISIBLE);
            }
            updateVisible(findViewById(R.id.btnRecordStop), View.VISIBLE);
            updateVisible(findViewById(R.id.btnRecordStop2), View.VISIBLE);
        } else {
            viewRecinfoview.setVisibility(View.GONE);
            updateVisible(findViewById(R.id.btnModeCapture), View.VISIBLE);
            updateVisible(findViewById(R.id.btnModeCapture2), View.VISIBLE);
            updateVisible(findViewById(R.id.btnRecord), View.VISIBLE);
            updateVisible(findViewById(R.id.btnRecord2), View.VISIBLE);
            updateVisible(findViewById(R.id.btnRecordStop), View.GONE);
            updateVisible(findViewById(R.id.btnRecordPause), View.GONE);
            updateVisible(findViewById(R.id.btnRecordStop2), View.GONE);
            updateVisible(findViewById(R.id.btnRecordPause2), View.GONE);
        }

        // Downloaded content never shows a record button.
        if (bIsDownloadContents) {
            updateVisible(findViewById(R.id.btnRecord), View.GONE);
            updateVisible(findViewById(R.id.btnRecord2), View.GONE);
        }
    }

    /**
     * Shows overlay text through mHandler and hides it one second later. The second argument
     * travels as arg1, which the show case reads as the icon type, so 1 shows brightness and 2
     * volume.
     */
    public void showOverlayText(String text, int duration) {
        // 11: 오버레이 텍스트 표시, 12: 오버레이 텍스트 숨김
        mHandler.removeMessages(MSG_DISPLAY_OVERLAY_TEXTINFO);
        mHandler.removeMessages(MSG_DISPLAY_OVERLAY_TEXTINFOHIDE);
        Message msg = new Message();
        msg.what = MSG_DISPLAY_OVERLAY_TEXTINFO;
        msg.obj = text;
        msg.arg1 = duration;
        mHandler.sendMessage(msg);
        mHandler.sendEmptyMessageDelayed(MSG_DISPLAY_OVERLAY_TEXTINFOHIDE, 1000);
    }


    /**
     * Null-safe helpers; ids missing from a layout are skipped.
     */
    void updateClickListen(View view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }

    void updateVisible(View view, int mode) {
        if (view != null) view.setVisibility(mode);
    }

    /**
     * Returns the current frame with the drawing layer painted over it at frame scale, or null
     * when the grab fails.
     */
    public Bitmap getCaptureToBitmap() {
        android.graphics.Bitmap bmp = mVSurface.getFrameToBitmap(-1, -1);
        if ((bmp == null) || (bmp.getWidth() < 1) || (bmp.getHeight() < 1)) {
            Log.e(TAG, "getCaptureToBitmap failed");
            return null;
        }

        if (mDrawLayerView != null) {
            Canvas canvas = new Canvas(bmp);

            android.graphics.Bitmap bmpDraw = mDrawLayerView.getBitmap();
            if (!((bmpDraw == null) || (bmpDraw.getWidth() < 1) || (bmpDraw.getHeight() < 1))) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                RectF rcDst = mVSurface.getDrawDestRect();

                // The drawing is scaled by frame size over destination size; a 1920-wide frame in
                // a 960-wide destination starting at 60 draws the overlay from -120 to twice its
                // width minus 120.
                float right = (bmp.getWidth() / rcDst.width()) * bmpDraw.getWidth();
                float bottom = (bmp.getHeight() / rcDst.height()) * bmpDraw.getHeight();
                float left = (bmp.getWidth() / rcDst.width()) * -rcDst.left;
                float top = (bmp.getHeight() / rcDst.height()) * -rcDst.top;
                Rect rcSrc = new Rect(0, 0, bmpDraw.getWidth(), bmpDraw.getHeight());
                Rect rcDst2 = new Rect((int) left, (int) top, (int) (right + left), (int) (bottom + top));
                canvas.drawBitmap(bmpDraw, rcSrc, rcDst2, paint);
            }
            return bmp;
        } else {
            // Without a drawing layer a new frame is grabbed.
            return mVSurface.getFrameToBitmap(-1, -1);
        }
    }


    /**
     * Rounds to one decimal before setting the main core's speed; 1.26 becomes 1.3. Nothing
     * happens without a main core.
     */
    public void changePlaySpeed(float speed) {

        BKCore pBKCore = getBKCore(0);
        if (pBKCore == null) return;

        speed = (float) (Math.round(speed * 10.0) / 10.0);
        pBKCore.setPlaySpeed(speed);
    }

    /**
     * Opens the property fragment with slide animations and adds it to the back stack so back
     * closes it.
     */
    public void popupFileproperty(BKTools.BKMetaData itemdata) {
        BKFilePropertyFragment pItems = new BKFilePropertyFragment();
        pItems.setItemdata(itemdata);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close
                , R.anim.fileprop_open, R.anim.fileprop_close);
        ft.replace(R.id.fragmentContainer, pItems);
        ft.addToBackStack(null);
        // Committing with allowed state loss lets this run after the activity state is saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Posts CHANGE_MASK_EFFECT + 1, the only offset the loop covers.
     */
    public void updateMaskEffect() {
        for (int i = 1; i < 2; i++)
        {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(BKBaseDrawView.CHANGE_MASK_EFFECT + i);
            }
        }
    }


    /**
     * Draws a fixed white text with a black shadow on a transparent bitmap sized to it; text size
     * is the shorter side over 25, so 1080 gives 43.2.
     */
    public static Bitmap make_watermark(int nWidth, int nHeight) {
        int nShort = Math.min(nWidth, nHeight);
        Bitmap bitmap = null;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(nShort / 25f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(0xffffffff);
        paint.setShadowLayer(5, 2, 2, 0xff000000);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        Paint.FontMetrics fm = paint.getFontMetrics();
        float width = paint.measureText("CCTV Edition") + 10;
        float height = -(fm.ascent + fm.descent) * 2.0f + 10;

        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);//use ARGB_8888 for better quality
        Log.d(TAG, String.format("make_watermark  create %dx%d", (int) width, (int) height));
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawText("CCTV Edition", 5, height / 2 + 5, paint);
        }
        return bitmap;
    }


    /**
     * Memory header plus the core's log; null when no core is given.
     */
    public static String makeDebugInfoString(BKCore core) {
        String strDebug = null;
        if (core == null) return strDebug;

        String strTemp = "-------------------------------------\n" +
                "1. Tot(Max) Memory : " + ((int) (BKTools.ReadMaxMem(pMain) / 1024.0f)) + "MB\n" +
                "2. Available free Memory : " + ((int) (BKTools.ReadAvailableMem(pMain) / 1024.0f)) + "MB\n" +
                "-------------------------------------\n";

        strDebug = strTemp + core.getLogString();

        return strDebug;
    }

    /**
     * Position on a quarter arc of radius 220 from 90 to 180 degrees; with 4 items, index 0 lands
     * at (0, 220) and index 3 at (-220, 0).
     */
    public PointF calcFABMenuPos(int idx, int maxcount) {
        float angle = (90.0f / ((float) maxcount - 1.0f)) * idx + 90;
        float radius = 220;
        double radian = Math.toRadians(angle);

        PointF pt = new PointF();
        pt.x = (float) Math.cos(radian) * radius;
        pt.y = (float) Math.sin(radian) * radius;
        return pt;
    }

    /**
     * Moves four floating buttons to their arc positions, or back to 0, over 180 ms and stores the
     * state.
     */
    public void expandFabMenu(boolean bExpand) {
        for (int idx = 0; idx < 4; idx++) {
            FloatingActionButton fab = null;
            switch (idx) {
                case 0:
                    fab = (FloatingActionButton) findViewById(R.id.btnFABMenu1);
                    break;
                case 1:
                    fab = (FloatingActionButton) findViewById(R.id.btnFABMenu2);
                    break;
                case 2:
                    fab = (FloatingActionButton) findViewById(R.id.btnFABMenu3);
                    break;
                case 3:
                    fab = (FloatingActionButton) findViewById(R.id.btnFABMenu4);
                    break;
                case 4:
                    fab = (FloatingActionButton) findViewById(R.id.btnFABMenu5);
                    break;
                default:
                    continue;
            }
            if (fab == null) continue;
            PointF pt = calcFABMenuPos(idx, 4);
            ViewPropertyAnimator animator = fab.animate().translationX(pt.x * ((bExpand) ? 1 : 0));
            animator.translationY(pt.y * ((bExpand) ? 1 : 0)).setDuration(180).start();
        }
        bExpandFAB = bExpand;
    }


    //! 포즈 트레일러 실행~
    public static String runPoseTracer_new(String strProject
            , long llFirstFrame, long llLastframe
            , long llAddr_DownVColl, long llAddr_TopV
            , int nPlaySpeed, int nEstimateRef, int nPlaySpeed2, int nEstimateRef2, int nPlaySpeed3, int nEstimateRef3
            , boolean bSection1, boolean bSection2, boolean bSection3, boolean bPosition2, Handler handler, Bitmap bitmapMask) {
        // Runs the pose tracer on the calling thread with one shared tracer. Messages to the
        // handler mark start and end, and a watermark is added unless removed by purchase. Returns
        // the output file name, or "" after deleting the file on failure.
        if (mBKSwingTrace == null) mBKSwingTrace = new BKSwingTrace();

        if (handler != null) {
            Message msg = Message.obtain(handler, 1, 1, 0);
            handler.sendMessage(msg);
        }

        //아이콘을 얹어준다.
        mBKSwingTrace.setWatermark(null);
        if( ! isCanUses(BKBillingActivity.ITEM_PREG_REMOVE_WATERMARK) ) {
            Bitmap bitmap = BKTools.loadBitmap(MainActivity.g_main, R.drawable.watermark2);
            mBKSwingTrace.setWatermark(bitmap);
        }

        // Progress messages from the tracer go to this static handler.
        BKSwingTrace.mHandler = handler;

        // 마스크 표시
        Log.d(TAG, "Pose setBitmask :" + bitmapMask);
        mBKSwingTrace.setBitmask(bitmapMask);

        S_BKSWINGINFO info = new S_BKSWINGINFO();
        info.samplerate1 = nPlaySpeed;
        info.samplerate2 = nPlaySpeed2;
        info.samplerate3 = nPlaySpeed3;
        info.refinterval1 = nEstimateRef;
        info.refinterval2 = nEstimateRef2;
        info.refinterval3 = nEstimateRef3;
        info.bUsesSectino1 = bSection1;
        info.bUsesSectino2 = bSection2;
        info.bUsesSectino3 = bSection3;
        info.bUsesVer2 = bPosition2;

        String strFileName = BKTools.getPoseFilename(MainActivity.g_main, strProject);

        mBKSwingTrace.setEncDecKey( BKTools.getAndroidID(MainActivity.g_main), (MainActivity.isCanUses(ITEM_PREG_USES_PRODOWNLOAD)) ? "PRO" : "");
        // Success is the value 1; the file is then media-scanned.
        int isSucceess = mBKSwingTrace.runPoseTrace(strProject, strFileName, llFirstFrame, llLastframe, llAddr_DownVColl, llAddr_TopV, info);

        if (1 == isSucceess) {
            BKTools.sendMediaScan(BKVideoActivity.pMain, strFileName);
        } else {
            File f = new File(strFileName);
            f.delete();
            strFileName = "";
        }

        if (handler != null) {
            Message msg = Message.obtain(handler, 1, 3, 0);
            handler.sendMessage(msg);
        }

        return strFileName;
    }

    /**
     * Auto parameters shared by the sensitivity sliders; message 10 copies them here.
     */
    static int  nAuto_SampleRateValues[] = new int[6];

    /**
     * Shows the pose tracer dialog: a worker thread gets auto parameters, the make button runs the
     * tracer on another thread, and a main-looper handler updates progress and opens the result.
     */
    public static void popup_makePoseTracer(Context context, final String strSrcFilename,Bitmap mMask, int    nSwingValue01,  int    nSwingValue02, int    nSwingValue03,  int    nSwingValue04 ) {
        AlertDialog.Builder alertDialog =  new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.title_posetracer);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogview  = inflater.inflate(R.layout.popup_swingtrace, null);

        ((ImageView)dialogview.findViewById(R.id.imageView)).setImageResource(R.drawable.preview_item_protector);


        AdView adview  = (AdView) dialogview.findViewById(R.id.adView);
        MainActivity.popupSwingAd(adview);
        if ( MainActivity.isPurchaseReg(ITEM_PREG_NOFILEINFOAD) ) {
            adview.setVisibility(View.GONE);
        }

        dialogview.findViewById(R.id.adViewTop).setVisibility(View.GONE);



        // Message 1 shows status text, 2 shows progress, 3 registers the result, and 10 fills the
        // auto parameters.
        final Handler mHander = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch ( msg.what ) {
                    case 1: {
                        String szMsg = "";
                        switch( msg.arg1 ) {
                            case 1: szMsg = dialogview.getResources().getString(R.string.swing_progress_01);
                                dialogview.findViewById(R.id.laySwingProperty).setVisibility(View.GONE);
                                dialogview.findViewById(R.id.laySwingProgress).setVisibility(View.VISIBLE);
                                ((Button)dialogview.findViewById(R.id.btnMake)).setText(R.string.cancel);
                                break;

                            case 2: szMsg = String.format("%s %d", dialogview.getResources().getString(R.string.swing_progress_02), msg.arg2);
                                break;
                            case 3: szMsg = dialogview.getResources().getString(R.string.swing_progress_03);
                                break;

                            case -1: szMsg = dialogview.getResources().getString(R.string.swing_progress_04);
                                break;
                        }
                        ((TextView)dialogview.findViewById(R.id.txtLog)).setText(szMsg);
                    }
                    break;

                    case 2:
                        String szProgress = String.format("%d / %d",msg.arg1,msg.arg2);
                        // Progress percent: 45 of 180 gives 25%.
                        int nProgress = (int)((float)msg.arg1/(float)msg.arg2*100);
                        String szProgress2  = String.format("%d%%",nProgress);
                        ((TextView)dialogview.findViewById(R.id.txtLog)).setText(szProgress);
                        ((TextView)dialogview.findViewById(R.id.txtPercent)).setText(szProgress2);
                        ((ProgressBar)dialogview.findViewById(R.id.progressBar)).setProgress(nProgress);

                        Bitmap bmpResult = (Bitmap)msg.obj;

                        if( null != bmpResult ) {
                            ImageView img = (ImageView)dialogview.findViewById(R.id.imageView);
                            img.setImageBitmap(bmpResult);
                        }

                        break;

                    case 3:
                        // Adds the result to the file list and opens its property panel when
                        // found.
                        String szFilename = (String)msg.obj;
                        File fResult = new File(szFilename);
                        BKFileFinderAdaptor.addSingleItem(fResult.getParent(), szFilename, fResult.length(), 0);

                        //refresh list
                        if( MainActivity.g_main.adapter.getFilelistType() == 1){
                            MainActivity.g_main.adapter.setPath(BKFileFinderAdaptor.TAG_EMPTY);
                        }
                        else {
                            MainActivity.g_main.adapter.setPath(BKTools.getOnlyFilepath(szFilename));
                        }

                        BKTools.BKMetaData metainfo =  MainActivity.g_main.adapter.getItemFromFilename(szFilename);
                        if( null != metainfo ) {
                            MainActivity.g_main.popupFileproperty(metainfo);
                        }

                        break;

                    // Copies the six values, fills the edit boxes and enables the make button.
                    case 10:
                        int[] sampleRateValues = (int[])msg.obj;
                        for( int i=0; i< 6; i++) {
                            nAuto_SampleRateValues[i] = sampleRateValues[i];
                        }

                        if( null != dialogview.findViewById(R.id.editSR01) ) {
                            ((EditText) dialogview.findViewById(R.id.editSR01)).setText(String.valueOf(sampleRateValues[0]));
                            ((EditText) dialogview.findViewById(R.id.editRI01)).setText(String.valueOf(sampleRateValues[1]));
                            ((EditText) dialogview.findViewById(R.id.editSR02)).setText(String.valueOf(sampleRateValues[2]));
                            ((EditText) dialogview.findViewById(R.id.editRI02)).setText(String.valueOf(sampleRateValues[3]));
                            ((EditText) dialogview.findViewById(R.id.editSR03)).setText(String.valueOf(sampleRateValues[4]));
                            ((EditText) dialogview.findViewById(R.id.editRI03)).setText(String.valueOf(sampleRateValues[5]));
                        }

                        dialogview.findViewById(R.id.laySwingPrepare).setVisibility(View.GONE);
                        dialogview.findViewById(R.id.laySwingProperty).setVisibility(View.VISIBLE);
                        dialogview.findViewById(R.id.btnMake).setEnabled(true);

                        break;
                }
            }
        };


        alertDialog.setView(dialogview);
        alertDialog.setCancelable(false);

        // Prefills the four pose times.
        if( null != dialogview.findViewById(R.id.editValue1) ) {
            ((EditText) dialogview.findViewById(R.id.editValue1)).setText(String.valueOf(nSwingValue01));
            ((EditText) dialogview.findViewById(R.id.editValue2)).setText(String.valueOf(nSwingValue02));
            ((EditText) dialogview.findViewById(R.id.editValue3)).setText(String.valueOf(nSwingValue03));
            ((EditText) dialogview.findViewById(R.id.editValue4)).setText(String.valueOf(nSwingValue04));
        }




        final AlertDialog dialog = alertDialog.create();



        // Disables the button, reads the times, rates and check boxes, then runs the tracer off
        // the main thread and passes the result as message 3.
        dialogview.findViewById(R.id.btnMake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "Pose btnmake  clicked   brunPoseTracer:" + brunPoseTracer);

                ((Button)dialogview.findViewById(R.id.btnMake)).setEnabled(false);
                dialogview.findViewById(R.id.adViewTop).setVisibility(View.VISIBLE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Log.d(TAG, "Pose btnmake start thread");
                        int nSwingSectiontime1 =  BKTools.StringToInt(((EditText) dialogview.findViewById(R.id.editValue1)).getText().toString());
                        int nSwingSectiontime2 =  BKTools.StringToInt(((EditText) dialogview.findViewById(R.id.editValue2)).getText().toString());
                        int nSwingSectiontime3 =  BKTools.StringToInt(((EditText) dialogview.findViewById(R.id.editValue3)).getText().toString());
                        int nSwingSectiontime4 =  BKTools.StringToInt(((EditText) dialogview.findViewById(R.id.editValue4)).getText().toString());


                        int nSampleRate01     = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editSR01)).getText().toString() );
                        int nSampleRate02     = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editSR02)).getText().toString() );
                        int nSampleRate03     = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editSR03)).getText().toString() );
                        int nRefinterval01    = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editRI01)).getText().toString() );
                        int nRefinterval02    = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editRI02)).getText().toString() );
                        int nRefinterval03    = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editRI03)).getText().toString() );
                        boolean bPrecise      = ((CheckBox)dialogview.findViewById(R.id.checkBox1)).isChecked();
                        boolean bSlowmode     = ((CheckBox)dialogview.findViewById(R.id.checkBox2)).isChecked();
                        boolean bWithoutLast  = ((CheckBox)dialogview.findViewById(R.id.checkBox3)).isChecked();


                        long dwStart = System.currentTimeMillis();

                        // The four times map to the first, last, down and top frame arguments, and
                        // the three boxes to the section flags.
                        String szResultSrc = runPoseTracer_new(strSrcFilename, nSwingSectiontime1 , nSwingSectiontime2 ,nSwingSectiontime3 ,nSwingSectiontime4 ,
                                nSampleRate01, nRefinterval01, nSampleRate02, nRefinterval02, nSampleRate03, nRefinterval03,
                                bPrecise, bSlowmode, bWithoutLast, true, mHander,mMask);

                        long dwPassTime = System.currentTimeMillis() - dwStart;
                        Log.d(TAG, "PoseTrace check time  :" + dwPassTime);

                        dialog.dismiss();

                        if( null != mHander ) {
                            mHander.sendMessage(Message.obtain(mHander, 3, szResultSrc));
                        }
                        Log.d(TAG, "Pose btnmake end thread");
                    }
                }).start();




            }
        });


        // the offset is applied only for progress 0..4; other values keep the raw auto value
        ((SeekBar)dialogview.findViewById(R.id.seekSensitivity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Offsets: progress 0 gives -2, 1 gives -1, 2 gives 0, 3 gives +2, 4 gives +5, with a
            // floor of 1; an auto value of 3 becomes 1 at progress 0 and 8 at progress 4.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if( !fromUser ) {
                    return;
                }
                ((EditText)dialogview.findViewById(R.id.editRI01)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[1] :
                        Math.max(1, nAuto_SampleRateValues[1]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));

                ((EditText)dialogview.findViewById(R.id.editRI02)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[3] :
                        Math.max(1, nAuto_SampleRateValues[3]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));

                ((EditText)dialogview.findViewById(R.id.editRI03)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[5] :
                        Math.max(1, nAuto_SampleRateValues[5]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((SeekBar)dialogview.findViewById(R.id.seekSensitivity2)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The same offsets set the three sample rates from slots 0, 2 and 4.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if( !fromUser ) {
                    return;
                }

                ((EditText)dialogview.findViewById(R.id.editSR01)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[0] :
                        Math.max(1, nAuto_SampleRateValues[0]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));

                ((EditText)dialogview.findViewById(R.id.editSR02)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[2] :
                        Math.max(1, nAuto_SampleRateValues[2]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));

                ((EditText)dialogview.findViewById(R.id.editSR03)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[4] :
                        Math.max(1,nAuto_SampleRateValues[4]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Closing sets brunPoseTracer, stops any trace and dismisses.
        dialogview.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brunPoseTracer  = true;
                if (null != mBKSwingTrace) {
                    mBKSwingTrace.stopPoseTrace();
                }

                dialog.dismiss();
            }
        });

        dialogview.findViewById(R.id.laySwingPrepare).setVisibility(View.VISIBLE);
        dialogview.findViewById(R.id.laySwingProperty).setVisibility(View.GONE);
        dialogview.findViewById(R.id.laySwingProgress).setVisibility(View.GONE);
        dialogview.findViewById(R.id.btnMake).setEnabled(false);

        // The auto parameters run off the main thread; the button stays disabled until message 10
        // arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {


                S_BKSWINGINFO bkswinginfo = new S_BKSWINGINFO();

                BKSwingTrace mBKSwingTrace  = new BKSwingTrace();
                mBKSwingTrace.getAutoParameters(strSrcFilename, nSwingValue01, nSwingValue02, nSwingValue03, nSwingValue04, bkswinginfo );
                Log.d(TAG, String.format("BKSwingTrace  SetTime (time): %d,%d,%d,%d",nSwingValue01, nSwingValue02, nSwingValue03, nSwingValue04 ) );

                // A local array defaults to 1 and is sent as obj.
                int  nAuto_SampleRateValues[] = new int[6];
                for( int i=0; i< 6; i++ )
                {
                    nAuto_SampleRateValues[i] = 1;
                }

                nAuto_SampleRateValues[0] = bkswinginfo.samplerate1;
                nAuto_SampleRateValues[1] = bkswinginfo.refinterval1;
                nAuto_SampleRateValues[2] = bkswinginfo.samplerate2;
                nAuto_SampleRateValues[3] = bkswinginfo.refinterval2;
                nAuto_SampleRateValues[4] = bkswinginfo.samplerate3;
                nAuto_SampleRateValues[5] = bkswinginfo.refinterval3;
                Log.d(TAG, String.format("BKSwingTrace  getAutoParameters  :%d,%d, %d,%d, %d,%d",
                        nAuto_SampleRateValues[0], nAuto_SampleRateValues[1],
                        nAuto_SampleRateValues[2], nAuto_SampleRateValues[3],
                        nAuto_SampleRateValues[4], nAuto_SampleRateValues[5] ));
                if( null != mHander ) {
                    mHander.sendMessage(Message.obtain(mHander, 10, nAuto_SampleRateValues));
                }
            }
        }).start();




        dialogview.setKeepScreenOn(true);
        dialog.show();


        return ;
    }




    /**
     * Shows the description and preview for an option: 0 or 10 show description 1, 1 or 11
     * description 2, and 2 description 3.
     */
    private void switchDesc(View dialogview,final int idView, final int idDesc) {
        dialogview.findViewById(idView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( dialogview.findViewById(R.id.txtPriceDesc1)                                        != null )  dialogview.findViewById(R.id.txtPriceDesc1).setVisibility((idDesc==0||idDesc==10)?View.VISIBLE:View.GONE);
                if( dialogview.findViewById(R.id.txtPriceDesc2)                                        != null )  dialogview.findViewById(R.id.txtPriceDesc2).setVisibility((idDesc==1||idDesc==11)?View.VISIBLE:View.GONE);
                if( dialogview.findViewById(R.id.txtPriceDesc3)                                        != null )  dialogview.findViewById(R.id.txtPriceDesc3).setVisibility(idDesc==2?View.VISIBLE:View.GONE);

                ImageView img = (ImageView)dialogview.findViewById(R.id.imgPreviewProduct);
                if( img != null ) {
                    switch (idDesc) {
                        case 0: img.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.img_preview_g01));  break;
                        case 1: img.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.img_preview_g02));  break;
                        case 2: img.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.img_preview_g03));  break;
                        case 10: img.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.img_preview01)); break;
                        case 11: img.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.img_preview02)); break;
                    }
                }
            }
        });

    }

    /**
     * Equal to MSG_MAKE_GHOSTPOPUP and MSG_MAKE_GHOSTPOPUP2.
     */
    public static final int SEND_MAKEBIGIMAGESTEP		  = 20;
    public static final int SEND_MAKEBIGIMAGE             = 22;

    /**
     * Inflates a popup, refreshes cash for purchase layouts, wires close, cancel and OK, lets the
     * listener prepare, fills prices, scrolls down and shows it.
     */
    public void runPopup_templete(int nLayout, final OnRunPopupListener mOKListener)
    {
        Log.d(BKBillingActivity.TAG, "runPopup_templete  nLayout :" + nLayout );

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View dialogview = inflater.inflate( nLayout, null );
        builder.setView(dialogview);
        final AlertDialog alertDialog = builder.create();

        // 캐시 정보 갱신 (최대 5초 대기)
        if (nLayout == R.layout.popup_buyghost2 || nLayout == R.layout.popup_buyghost_select3)
        {
            {
                // Waits up to 50 checks of 100 ms, 5 seconds, on the calling thread.
                BKBillingActivity.CheckCashTask mCheckCashTask = new BKBillingActivity.CheckCashTask(this, null);
                mCheckCashTask.start();

                try {
                    for (int i = 0; i < 50; i++) {
                        if (mCheckCashTask.isAlive()) {
                            Thread.sleep(100);
                        } else
                            break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        dialogview.findViewById(R.id.btnClose).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

        dialogview.findViewById( R.id.btnCancel ).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

        // OK dismisses only when onComplete returns true or no listener is given.
        dialogview.findViewById( R.id.btnOK ).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mOKListener != null && mOKListener.onComplete(dialogview, alertDialog) != true)
                            return;
                        alertDialog.dismiss();
                    }
                });

        if (mOKListener != null)
            mOKListener.onPrepare(dialogview, alertDialog);

        // Prices are filled only with product info.
        if (MainActivity.mProductInfo != null)
        {
            TextView txtMycash = (TextView)dialogview.findViewById( R.id.txtMyCash );
            if (txtMycash != null)
                txtMycash.setText( String.format(getString(R.string.desc_mycash), MainActivity.mProductInfo.cash) );

            switch (nLayout) {
                case R.layout.popup_image_confirm:
                    break;

                case R.layout.popup_buyghost_select:
                case R.layout.popup_buyghost_select2:
                {
                    BKRadioButton2 rad11 = (BKRadioButton2)dialogview.findViewById(R.id.chkPrice11);
                    if (rad11 != null) {

                        int min_cash = 99999;
                        int max_cash = 0;
                        for ( BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2)
                        {
                            if (item.req_format == 0 )
                            {
                                min_cash = Math.min(item.cash, min_cash);
                                max_cash = Math.max(item.cash, max_cash);
                            }
                        }

                        rad11.setTextColor(getColor(R.color.colorActionbarTitle), getColor(R.color.colorFocus));
                        // Range over format-0 products; 30, 50 and 80 give 30~80.
                        String strPrice = String.format("%d~%d ", min_cash, max_cash) + getString(R.string.cash);
                        rad11.setString("", getString(R.string.title_makeghost_pname_format0), strPrice);
                        rad11.setVisibility(View.VISIBLE);
                    }

                    BKRadioButton2 rad12 = (BKRadioButton2)dialogview.findViewById(R.id.chkPrice12);
                    if (rad12 != null) {
                        BKProductInfo.BKProductItem finditem = null;
                        for ( BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2)
                            if (item.req_format == 1) {
                                finditem = item;
                                break;
                            }

                       if (finditem != null ) {

                           String strProductType = "";
                           switch (finditem.req_type) {
                               case 10:
                               case 11:
                               case 12:
                                   strProductType = getString(R.string.title_makeghost_pname_format1_type2);
                                   break;
                               default:
                                   break;
                           }

                           rad12.setTextColor(getColor(R.color.colorActionbarTitle), getColor(R.color.colorFocus));

                           // The second option shows the price of the first format-1 product.
                           String stringPrice = findCashString(finditem.req_type, finditem.req_format, finditem.req_quality);
                           rad12.setString("", strProductType, stringPrice);
                           rad12.setVisibility(View.VISIBLE);
                       }
                    }

                    switchDesc(dialogview, R.id.chkPrice11, 10);
                    switchDesc(dialogview, R.id.chkPrice12, 11);
                    break;
                }

                default:
                {
                    final RadioGroup rlSubscribe = (RadioGroup) dialogview.findViewById(R.id.chkPrice1);
                    if (rlSubscribe != null) {

                        synchronized (MainActivity.mProductInfo) {
                            // 상품마다 100부터 차례로 버튼 id 부여
                            int id = 100;
                            // Gives products ids from 100 in list order, so the third gets 102 and
                            // switchDesc gets 2.
                            for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
                                item.id = id;
                                id++;
                            }

                            boolean set_focus = true;
                            for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
                                if (item.req_format == 1)
                                    continue;

                                BKRadioButton2 newButton = new BKRadioButton2(getBaseContext());
                                newButton.setTextAppearance(R.style.txt_subscibe_radio_ghost);
                                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
                                LinearLayout.LayoutParams newparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                                newparam.weight = 1.0f;
                                newparam.topMargin = newparam.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                                newButton.setBackground(getDrawable(R.drawable.radio_subscribe3));
                                newButton.setButtonDrawable(getDrawable(R.color.colorTransparent));
                                // The first button added is checked.
                                if (item.req_format != 1 && set_focus == true) {
                                    newButton.setChecked(true);
                                    set_focus = false;
                                }

                                String strPrice;
                                // A coupon clears the price and shows the coupon count.
                                strPrice = item.cash.toString() + " " + getString(R.string.cash);
                                if ( item.couponcount != null && item.couponcount.intValue() > 0 ) {
                                    strPrice = "";

                                    txtMycash = (TextView)dialogview.findViewById( R.id.txtMyCash );
                                    if (txtMycash != null)
                                        txtMycash.setText("");

                                    txtMycash = (TextView)dialogview.findViewById( R.id.txtCash );
                                    if (txtMycash != null)
                                        txtMycash.setText( String.format( getString(R.string.desc_mycashcoupon), item.couponcount) );
                                }

                                newButton.setTextColor(getColor(R.color.colorActionbarTitle), getColor(R.color.colorFocus));
                                newButton.setString("", findItemName(item), strPrice);

                                newButton.setId(item.id);
                                Log.d(BKBillingActivity.TAG, "newButton reg_type(id) : " + item.id);

                                rlSubscribe.addView(newButton, newparam);
                                switchDesc(dialogview, item.id, item.id - 100);
                            }
                        }
                    }
                }
                break;
            }
        }

        // Scrolls to the bottom after layout.
        final ScrollView viewScroll = dialogview.findViewById(R.id.layScroll);
        if (viewScroll != null ) {
            viewScroll.post(new Runnable() {
                @Override
                public void run() {
                    viewScroll.fullScroll(View.FOCUS_DOWN);
                    Log.d(BKBillingActivity.TAG, "Scrollview Foucs-down");
                }
            });
        }

        alertDialog.show();
    }

    /**
     * Posts a step with product fields in a Bundle; it lands in MSG_MAKE_GHOSTPOPUP.
     */
    public void sendMakeBIGImageStep(int nStep, int req_format, int req_type, int req_quality) {
        Message msg = Message.obtain(mHandler, SEND_MAKEBIGIMAGESTEP, nStep, 0);
        Bundle b = new Bundle();
        b.putInt("req_format",  req_format);
        b.putInt("req_type",    req_type);
        b.putInt("req_quality", req_quality);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * Posts a purchase with files; it lands in MSG_MAKE_GHOSTPOPUP2.
     */
    public void sendMakeBIGImage(int req_format, int req_type, int req_quality, String filepath1, String filepath2) {
        Message msg = Message.obtain(mHandler, SEND_MAKEBIGIMAGE, 0, 0);
        Bundle b = new Bundle();
        b.putInt("req_format",  req_format);
        b.putInt("req_type",    req_type);
        b.putInt("req_quality", req_quality);
        if (filepath1 != null) b.putString("file1", filepath1);
        if (filepath2 != null) b.putString("file2", filepath2);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * Step-by-step flow for preparing and uploading a big image or video file as a ghost:
     * 0 select kind, 1 crop, 2 confirm crop, 3 select product, 4 login/guide check, 5 upload.
     */
    public void runMakeBIGImageStep(final int step, final int nReqFormat, final int nReqType, final int nReqQuality) {
        Log.d(TAG, "runMakeBIGImageStep  STEP:"+step+", nReqType:"+nReqType);

        if (step == 0) {
            runPopup_templete(R.layout.popup_buyghost_select2, new OnRunPopupListener() {
                @Override
                public void onPrepare(View mCView, AlertDialog alert) {

                }

                @Override
                public boolean onComplete(View mCView, AlertDialog alert) {
                    RadioGroup chkClip = (RadioGroup) mCView.findViewById(R.id.chkPrice1);
                    // The image option goes to crop step 1 as format 0; the video option uses the
                    // first format-1 product.
                    switch (chkClip.getCheckedRadioButtonId()) {
                        case R.id.chkPrice11:
                            sendMakeBIGImageStep(1,0, nReqType,nReqQuality);
                            break;
                        case R.id.chkPrice12:
                            // Stream playback gets result 2.
                            if (bUsingStreamURL){
                                mHandler.sendMessage(Message.obtain(mHandler, MSG_RESPONSE_MESSAGE, 2, 0));
                            }else {
                                for(BKProductInfo.BKProductItem ss:MainActivity.mProductInfo.product2) {
                                    if (ss.req_format == 1) {
                                        sendMakeBIGImageStep(4, ss.req_format, ss.req_type,ss.req_quality);
                                        break;
                                    }
                                }
                            }
                            break;

                    }
                    return true;
                }
            });
        }else if (step==1){
            final BKBaseDrawView mView = (BKBaseDrawView)findViewById(R.id.layCropDrawView);

            // The crop rectangle is created after 100 ms so the view has its size.
            if (mView.getObjectSize() < 1) {
                Handler mHanderSeekLoad = new Handler(Looper.getMainLooper());
                mHanderSeekLoad.postDelayed(new Runnable() {
                    public void run() {
                        mView.bUsingClip=true;
                        int ww = mView.getWidth();
                        int hh = mView.getHeight();
                        Log.d(TAG, "WEIGHT  :"  + ww + ", HEIGHT  :" + hh);
                        BKObjectItem oitem =  mView.addNewObject(0,BKObjectItem.SHAPE_CROP);
                        oitem.nLockRate = 1;
                        oitem.fShapeStokeAlpha = 1.0f;
                        oitem.fShapeAlpha = 0.3f;
                        oitem.nShapeColor = 0x50000000;
                        oitem.fShapeWidth = 2.0f;
                        oitem.fShapeAlpha = 0.0f;
                        oitem.nShapeColor = 0xffa0a0a0;
                        {
                            int nTop =0, nLeft=0,nRight=0, nBottom=0;
                            {
                                // The largest square up to 960 centered; a 720x1280 view gives (0,
                                // 280, 720, 1000).
                                int minWH = Math.min(mView.getWidth(),960);
                                minWH = Math.min(mView.getHeight(),minWH);
                                nLeft = (mView.getWidth() - minWH) / 2;
                                nTop = (mView.getHeight() - minWH) / 2;
                                nRight = (mView.getWidth() + minWH) / 2;
                                nBottom = (mView.getHeight() + minWH) / 2;
                            }
                            Rect mRect = new Rect( nLeft, nTop ,nRight, nBottom );
                            oitem.setRect(mRect);
                        }
                    }
                }, 100);
            }
            // Ghost-make mode hides the other tools.
            setPlayMode(VIDEO_MODE_GHOSTMAKE);
            mPageCrop.setVisibility(View.VISIBLE);
            mPageCrop.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

            mPageCrop.findViewById(R.id.btnCropCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPageCrop.setVisibility(View.GONE);
                    setPlayMode(VIDEO_MODE_NORMAL);
                }
            });
            // OK captures a frame and cuts the rectangle from it.
            mPageCrop.findViewById(R.id.btnCropOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPageCrop.setVisibility(View.GONE);
                    mVSurface.setCapture(new BKGLSurfaceViewCapturable.OnCaptureListener() {
                        @Override
                        public void onComplete(Bitmap mCapturedBitmap) {
                            BKObjectItem oitem  = mView.getObject(0);
                            if (oitem != null) {

                                Rect msRect = oitem.getCrop();
                                Log.d(TAG,"CROP BITMAP  mCapturedBitmap : " + mCapturedBitmap.getByteCount()+", "+mCapturedBitmap.getWidth()+", "+mCapturedBitmap.getHeight());
                                Log.d(TAG,"CROP BITMAP : " + msRect);
                                // Clamps the rectangle to the frame.
                                if (msRect.left<0) msRect.left = 0;
                                if (msRect.right>mCapturedBitmap.getWidth()) msRect.right = mCapturedBitmap.getWidth();
                                if (msRect.top<0) msRect.top = 0;
                                if (msRect.bottom>mCapturedBitmap.getHeight()) msRect.bottom = mCapturedBitmap.getHeight();
                                // Width and height are at most the frame size minus 5.
                                Bitmap mSaveBit = Bitmap.createBitmap(mCapturedBitmap, msRect.left, msRect.top, Math.min(mCapturedBitmap.getWidth()-5 ,msRect.width()), Math.min(mCapturedBitmap.getHeight()-5,msRect.height()));

                                g_mCropBit = mSaveBit;
                                String filename = BKTools.getPrivatePath(getApplicationContext()) + "/croptemp.jpg";
                                boolean bb = BKTools.saveBitmap(mSaveBit, filename);
                                Log.d(TAG,"CROP BITMAP  filename : " + filename+",  strFileTitle:"+strFileTitle+", bitmap:"+bb);

                                // Returns to normal through the handler and continues at step 2.
                                mHandler.sendMessage(Message.obtain(mHandler, MSG_SET_PLAYMODE, VIDEO_MODE_NORMAL, 0));
                                sendMakeBIGImageStep(2, 0,0,0 );
                            }

                        }

                        @Override
                        public void onError(int errcode) {

                        }
                    });
                }
            });
            if (MainActivity.getPref("nevershow_guide07",0)==0) {
                mPageGuide07.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPageGuide07.setVisibility(View.GONE);
                    }
                });
                mPageGuide07.setVisibility(View.VISIBLE);
            }

        }else if (step==2){
            runPopup_templete(R.layout.popup_cropimage_confirm, new OnRunPopupListener() {
                @Override
                public void onPrepare(View mCView, final AlertDialog alert) {
                    ImageView imgThumbs = (ImageView) mCView.findViewById(R.id.imgThumbs);
                    imgThumbs.setImageBitmap(g_mCropBit);
                    mCView.findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                            // Retry returns to crop; confirm goes to step 3 with type 0.
                            sendMakeBIGImageStep(1, nReqFormat, 0, nReqQuality);
                        }
                    });
                }

                @Override
                public boolean onComplete(View mCView, AlertDialog alert) {
                    sendMakeBIGImageStep(3, nReqFormat, 0, nReqQuality);
                    return true;
                }
            });
        }else if (step==3){
            runPopup_templete(R.layout.popup_buyghost2, new OnRunPopupListener() {
                @Override
                public void onPrepare(View mCView, AlertDialog alert) {
                   
                }

                @Override
                public boolean onComplete(View mCView, AlertDialog alert) {

                    // Finds the product whose id matches the checked radio.
                    int nresid = ((RadioGroup)mCView.findViewById(R.id.chkPrice1)).getCheckedRadioButtonId();
                    BKProductInfo.BKProductItem pitem_s = null;
                    for(BKProductInfo.BKProductItem pp:MainActivity.mProductInfo.product2) {
                        if (pp.id == nresid){
                           pitem_s = pp;
                        }
                    }
                    if (pitem_s != null){
                        Log.d(TAG, "runPopup_templete  SELECT reqtype:"+pitem_s.req_type);
                        sendMakeBIGImageStep(4, pitem_s.req_format, pitem_s.req_type,pitem_s.req_quality);
                    }
                    return true;
                }
            });
        }else if (step==4){
            // Requires login; format 1 shows guide 08, or 09 for type 13, before step 5.
            String userid = MainActivity.getPrefString("user_id");

            if (userid == null || userid.length() < 1) {
                BKTools.AlertConfirmPopup(BKVideoBaseActivity.this, getString(R.string.error_needtologinfirst),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    BKVideoBaseActivity.this.finish();
                                    MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 603,0, 0,"shortcut://11"));
                                }
                            }
                        });
            } else {
                FrameLayout mPage;
                String finalPREF_GUIDE;
                if (nReqFormat == 1) {
                    if (nReqType != 13) {
                        mPage = mPageGuide08;
                        finalPREF_GUIDE = "nevershow_guide08";
                    } else {
                        mPage = mPageGuide09;
                        finalPREF_GUIDE = "nevershow_guide09";
                    }
                    if (MainActivity.getPref(finalPREF_GUIDE, 0) == 0) {
                        mPage.findViewById(R.id.btnCloseGuide).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mPage.setVisibility(View.GONE);
                                sendMakeBIGImageStep(5, nReqFormat, nReqType,nReqQuality);
                            }
                        });
                        mPage.findViewById(R.id.btnCloseNeverShow).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mPage.setVisibility(View.GONE);
                                MainActivity.setPref(finalPREF_GUIDE, 1);
                                sendMakeBIGImageStep(5, nReqFormat, nReqType,nReqQuality);
                            }
                        });
                        mPage.setVisibility(View.VISIBLE);
                    }else
                    sendMakeBIGImageStep(5, nReqFormat, nReqType,nReqQuality);
                } else {
                    sendMakeBIGImageStep(5, nReqFormat, nReqType,nReqQuality);
                }
            }
        }
        else if (step==5){


            // A negative type stops here.
            if (nReqType<0) return;

            if (nReqFormat==1) {
                File ff = new File(strFileURLMain);
                long ll = ff.length();
                // Video above 524288000 bytes, 500 MiB, is refused.
                if (ll > 524288000L) {
                    mHandler.sendEmptyMessage(MSG_TOOBIG_UPLOADSIZE);
                    return;
                }
            }

            final int fcash_s = findCash2(nReqType, nReqFormat, nReqQuality);

            // Not enough cash posts 31, MSG_NEEDS_CASH.
            if (!(MainActivity.mProductInfo != null && MainActivity.mProductInfo.cash >= fcash_s)) {
                mHandler.sendEmptyMessage(31);
                return;
            }
            if (!isAvailItem(nReqType)) {
                mHandler.sendMessage(Message.obtain(mHandler, 999,0,0,getString(R.string.notice_notavailable_service)));
                return;
            }

            // Type 14 skips the upload: the URL read from the JSON literal above goes with the
            // price to the main activity as what 600.
            if (nReqType == 14){
                String filepath ="";
                try {
                    String jstr = "{\"image_url\":\"https://media.example/ghost/2022/05/26/sample_removed.png\",\"return\":\"0\",\"retDesc\":\"OK\",\"retDescKor\":\"OK\"}";
                    JSONObject jretObj = new JSONObject(jstr);
                    filepath = jretObj.getString("image_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BKJavaInterface.BKDownloadObj downobj = new BKJavaInterface.BKDownloadObj(filepath,"strname","image/",3, fcash_s);
                Message osmg = Message.obtain();
                osmg.what = 600;
                osmg.obj = downobj;
                MainActivity.g_main.mHandler.sendMessage(osmg);
               return;
            }

            runPopup_templete(R.layout.popup_buyghost_name, new OnRunPopupListener() {
                @Override
                public void onPrepare(View mCView, AlertDialog alert) {
                    if (nReqType == 13){
                        TextView txtTitle = (TextView) mCView.findViewById(R.id.txtTitle);
                        if (txtTitle!=null){
                            txtTitle.setText(getString(R.string.title_bigfilemake3));
                        }
                        TextView txtDesc = (TextView) mCView.findViewById(R.id.txtDesc);
                        if (txtDesc!=null){
                            txtDesc.setText(getString(R.string.desc_uploadghost_name3));
                        }
                    }
                    EditText et = (EditText)mCView.findViewById(R.id.txtGhostName);
                    if (et != null) {
                        // Opens the keyboard with the file title.
                        Window window = alert.getWindow();
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        et.setText(BKTools.getOnlyFiletitle(strFileURLMain));
                        et.requestFocusFromTouch();
                    }
                }

                @Override
                public boolean onComplete(View mCView, AlertDialog alert) {
                            String name = strFileTitle;
                            EditText et = (EditText)mCView.findViewById(R.id.txtGhostName);
                            if (et != null) {
                                name = et.getText().toString();
                                // An empty name keeps the dialog open.
                                if (name == null || name.length() < 1) {
                                    Toast.makeText(BKVideoBaseActivity.this, getString(R.string.desc_uploadghost_name), Toast.LENGTH_SHORT).show();
                                    et.setText(BKTools.getOnlyFiletitle(strFileURLMain));
                                    et.requestFocusFromTouch();
                                    return false;
                                }
                            }
                            final String ghostName = name;

                            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View mCView2 = factory.inflate(R.layout.popup_progress, null);
                            TextView txtDownloadDesc = (TextView) mCView2.findViewById(R.id.txtDownloadDesc);
                            final SeekBar mSeekbar = (SeekBar) mCView2.findViewById(R.id.mProgress);
                            AdView adView = (AdView) mCView2.findViewById(R.id.adView);
                            MainActivity.bannerLoad(adView);
                            if (MainActivity.isPurchaseReg(ITEM_PREG_NOFILEINFOAD)){
                                adView.setVisibility(View.GONE);
                            }

                            AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.mForgroundActivity);
                            dlg.setView(mCView2);
                            dlg.setTitle(getString(R.string.title_uploading));
                            dlg.setCancelable(false);
                            final AlertDialog mDialog = dlg.create();
                            final Handler mHanderSeekProgress = new Handler(Looper.getMainLooper());
                            mDialog.show();

                            Thread dloadThread = new Thread() {
                                public void run() {
                                    int nWaittime = MainActivity.mDeviceInfo.ghost_download_waittime;
                                    File fup = new File(strFileURLMain);
                                    if (nReqFormat == 1) {
                                        // Video above 15 MiB skips the wait.
                                        if (fup.length() > 15 * 1024 * 1024) {
                                            nWaittime = 0;
                                        }
                                    }
                                    Log.d(TAG, " UPload file size :"+fup.length()+", "+nWaittime);

                                    // Waits 90 times waittime times 10 ms, moving progress to 890;
                                    // a waittime of 20 takes 18 seconds.
                                    if (nWaittime > 0) {
                                        mSeekbar.setMax(1000);
                                        for (int jj = 0; jj < 90; jj++) {
                                            try {
                                                Thread.sleep(nWaittime * 10);
                                                final int prog_value = jj * 10;
                                                mHanderSeekProgress.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mSeekbar.setProgress(prog_value);
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }else{
                                        mSeekbar.setMax(1000);
                                    }

                                    String filepath = strFileURLMain;
                                    String filecrop = BKTools.getPrivatePath(getApplicationContext()) + "/croptemp.jpg";
                                    if (nReqFormat == 1) {
                                        BKCore mCore = new BKCore();
                                        String prekey = BKTools.getAndroidID(MainActivity.g_main);
                                        int nEncType = mCore.checkEncType(strFileURLMain, prekey);
                                        if (bUsingStreamURL)//Stream URL
                                            nEncType = 0;
                                       Log.d(TAG," checkEncType  "+strFileURLMain+" => TYPE:"+nEncType);
                                        String outPassword = prekey;
                                        // Type 0 is refused, type 1 is sent as is, and others are
                                        // repacked with a password.
                                        if (nEncType == 0){
                                            mDialog.dismiss();
                                            mHandler.sendMessage(Message.obtain(mHandler, MSG_RESPONSE_MESSAGE, 1,nReqType, null));
                                            return;
                                        }
                                        else if (nEncType == 1) {
                                            outPassword = "";
                                        }
                                        else if (nEncType == 2) {
                                            outPassword = "AES_KEY_PLACEHOLDER";
                                        }
                                        else if (nEncType == 4) {
                                            outPassword = "PRO"+prekey;
                                        }

                                        // encrypted sources are repacked into a temporary file before upload
                                        if (outPassword != null && outPassword.length()>0){
                                            String newfilepath = BKTools.getPrivatePath(getApplicationContext()) + "/repacktemp." + BKTools.getOnlyFileext(filepath);
                                            Log.d(TAG," repacking  "+strFileURLMain +" => "+newfilepath);

                                            mCore.repacking(strFileURLMain, newfilepath, outPassword, "");

                                            filepath = newfilepath;
                                        }

                                        // The thumbnail replaces the crop image.
                                        Bitmap msBit = ThumbnailUtils.createVideoThumbnail(filepath, MediaStore.Video.Thumbnails.MINI_KIND);
                                        BKTools.saveBitmap(msBit, filecrop);
                                    }
                                    final int waittime2 = nWaittime;

                                    reqMakeGhost(nReqFormat, nReqType,nReqQuality, filecrop, ghostName, filepath, new BKMultipartUtility.OnProgressListener() {
                                        @Override
                                        public void onProg(String idx, long uploadedBytes, long totalSize) {
                                            if (waittime2 > 0){
                                                // After a wait, upload fills 900 to 1000; without, 0
                                                // to 1000, so half of the file gives 950 or 500.
                                                final int prog_value = 900 + ((int)(uploadedBytes / (float)totalSize * (float) 100));
                                                mHanderSeekProgress.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mSeekbar.setProgress(prog_value);
                                                    }
                                                });
                                            }else{
                                                final int prog_value = ((int)(uploadedBytes / (float)totalSize * 1000) );
                                                mHanderSeekProgress.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mSeekbar.setProgress(prog_value);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onClose(int code, String extra,String extra2) {
                                            // Failures upload a log; cash refreshes and the result
                                            // goes to message 98.
                                            mDialog.dismiss();
                                            if (code != 0) {
                                                BKTools.sendLogfileUpload(MainActivity.mForgroundActivity, MainActivity.mDeviceInfo.uses_errorlogurl, "uploadfail");
                                            }
                                            (new BKBillingActivity.CheckCashTask(BKVideoBaseActivity.this, null)).start();

                                            mHandler.sendMessage(Message.obtain(mHandler, MSG_RESPONSE_MESSAGE2, code, 0,new BKGhostReq(nReqFormat, nReqType,nReqQuality)));
                                        }
                                    });

                                }
                            };
                            dloadThread.start();
                    return true;
                }
            });
        }
    }

    Bitmap g_mCropBit;

    FrameLayout mPageCrop = null;

	
	/**
	 * Needs login and products; with a format-1 product it asks image or video at step 0,
	 * otherwise it crops at step 1.
	 */
	public void runMakeBIGImage(){
		
		String user_id = MainActivity.getPrefString("user_id");
		
		if(user_id==null || user_id.length() < 1){
			BKTools.AlertConfirmPopup(this, getString(R.string.error_needtologinfirst), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(DialogInterface.BUTTON_POSITIVE == which){
						finish();
						MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 603, 0,0,"shortcut://11"));
					}
				}
			});
			return;
		}
		
		//billing Table check
		new BKBillingActivity.CheckCashTask(getBaseContext(), null).start();
		
		if(MainActivity.mProductInfo==null || MainActivity.mProductInfo.product2==null){
			Log.d(TAG, "runMakeBIGImage  fail  (MainActivity.mProductInfo.product2 is null)");
			return;
		}

		if(isExistSquenceItem())
			sendMakeBIGImageStep(0,0,0,0);
		else
			sendMakeBIGImageStep(1,0,0,0);
	}
	
	BKProductInfo.BKProductItem findProduct(int req_type){
		return null;
	}
	
	void onGestureTapup(MotionEvent e, boolean isConsumed) {
		
	}

	/**
	 * True when any product has format 1.
	 */
	boolean isExistSquenceItem(){
		if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.product2!=null){
			
			synchronized (MainActivity.mProductInfo) {
				if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.product2!=null){
					for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
						if(item.req_format==1 ) {
							return true;
						}
					}
				}
			}
		}		
		return false;
	}
	
	/**
	 * True when any of the three lists has a product of that type with available above 0.
	 */
	boolean isAvailItem(int req_type){
		synchronized (MainActivity.mProductInfo) {
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.product2!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash+",  reqtype:"+req_type);
					if(item.req_type == req_type && item.available>0) {
						return true;
					}
				}
			}
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.sproduct!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct) {
					if(item==null)
						break;
					
					Log.d(TAG, "item req (sproduct):"+item.req_type+", cash:"+item.cash+",  reqtype:"+req_type);
					if(item.req_type == req_type && item.available>0) {
						return true;
					}
				}
			}
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.sproduct2!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct2) {
					if(item==null)
						break;
					
					Log.d(TAG, "item req (sproduct2):"+item.req_type+", cash:"+item.cash+",  reqtype:"+req_type);
					if(item.req_type == req_type && item.available>0) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Price of the first match in product2 then sproduct; 0 when none.
	 */
	int findCash(int req_type, int req_format, int req_quality){
		synchronized (MainActivity.mProductInfo) {
			Log.d(TAG, "item req   :"+req_type + MainActivity.mProductInfo + MainActivity.mProductInfo.product2);
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.product2!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
					if(item==null)
						break;
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash);
					if(item.req_type == req_type && item.req_format==req_format && item.req_quality==req_quality) {
						return item.cash;
					}
				}
			}
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.sproduct!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct) {
					if(item==null)
						break;
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash);
					if(item.req_type == req_type && item.req_format==req_format && item.req_quality==req_quality) {
						return item.cash;
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Like findCash but 0 when a coupon, or in sproduct lists a reward, covers it.
	 */
	int findCash2(int req_type, int req_format, int req_quality){
		synchronized (MainActivity.mProductInfo) {
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.product2!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
					if(item==null)
						break;
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash);
					if(item.req_type == req_type && item.req_format==req_format && item.req_quality==req_quality) {
						if(item.couponcount!=null && item.couponcount>0)
							return 0;
						
						return item.cash;
					}
				}
			}
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.sproduct!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct) {
					if(item==null)
						break;
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash);
					if(item.req_type == req_type && item.req_format==req_format && item.req_quality==req_quality) {
						if(item.couponcount!=null && item.couponcount>0)
							return 0;
						
						if(item.auto_ghost_reward!=null && item.auto_ghost_reward>0)
							return 0;
						
						return item.cash;
					}
				}
			}
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.sproduct2!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct2) {
					if(item==null)
						break;
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash);
					if(item.req_type == req_type && item.req_format==req_format && item.req_quality==req_quality) {
						if(item.couponcount!=null && item.couponcount>0)
							return 0;
						if(item.auto_ghost_reward!=null && item.auto_ghost_reward>0)
							return 0;
						
						return item.cash;
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Price text; 0 gives the no-cash text.
	 */
	String findCashString(int req_type, int req_format, int req_quality){
		int cash = findCash(req_type,req_format,req_quality);
		if(cash>0){
			return Integer.toString(cash)+" "+getString(R.string.cash);
		}
		else if(cash==0){
			return getString(R.string.nocash);
		}
		return "";
	}
	
	/**
	 * Format 1 types 10 to 12 share a name; format 0 has one each; others give "".
	 */
	String findItemName(BKProductInfo.BKProductItem item){
		String strOut = "";
		
		if(item.req_format==1){
			switch(item.req_type){
			case 10:
				strOut= getString(R.string.title_makeghost_pname_format1_type2);
				break;
			case 11:
				strOut= getString(R.string.title_makeghost_pname_format1_type2);
				break;
			case 12:
				strOut= getString(R.string.title_makeghost_pname_format1_type2);
				break;
			}
		}
		else if(item.req_format==0){
			switch(item.req_type){
			case 10:
				strOut= getString(R.string.title_makeghost_pname_format0_type0);
				break;
			case 11:
				strOut= getString(R.string.title_makeghost_pname_format0_type1);
				break;
			case 12:
				strOut= getString(R.string.title_makeghost_pname_format0_type2);
				break;
			}
		}
		return strOut;
	}

	public void initLayout(){
		
	}
	
	/**
	 * Queue built on first use with the application context.
	 */
	static RequestQueue mGhostRequestQueue = null;

	/**
	 * Posts a signed multipart request with the image and, for format 1, the video. onClose gets
	 * the decoded return code, or -1 on a network error.
	 */
	public void reqMakeGhost(final int req_format, final int req_type, final int req_quality, final String makeBmpPath, final String fileName, final  String videoPath, final BKMultipartUtility.OnProgressListener mProgListener) {
		// get URL string.
		String url = MainActivity.mDeviceInfo.ghost_upload_url;

		Log.d(TAG, "reqMakeGhost url:"+url);
		
		SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, url, new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	            Log.d(TAG, "onResponse :"+response);
	            
				Log.d(TAG, "onResponse (dec) :"+BKTools.makeAuthResult(response));
				
				int retcode=0;
				String desc="";
				try {
					// The response is decoded before parsing; a failed parse keeps 0.
					JSONObject jobj = new JSONObject(BKTools.makeAuthResult(response)); 
					retcode = BKTools.getJSONInt(jobj, "return");
					desc = BKTools.getJSONString(jobj, "retDesc");	
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				if (mProgListener != null) {
		            	mProgListener.onClose(retcode, desc, BKTools.makeAuthResult(response));
		        }
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	            Log.e(TAG, "onErrorResponse :"+error);
	            
	            if (mProgListener != null) {
	            	mProgListener.onClose(-1,"","");
	            }
	        }
	    });
		
		Map<String,String> mapParam = new HashMap<String,String>(); 
		mapParam.put("req_format", Integer.toString(req_format));
		mapParam.put("req_type", Integer.toString(req_type));
		mapParam.put("req_quality", Integer.toString(req_quality));
		try {
			mapParam.put("filename", URLEncoder.encode(fileName,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mapParam.put("subscribe", MainActivity.getPrefString("subscribeid_last"));
		String auth_data = BKURLTools.makeAuthInfo(this, mapParam);
		String auth_info = BKTools.makeAuthString(getBaseContext(), auth_data);
		
		smr.addStringParam("authinfo", auth_info);
		if(makeBmpPath!=null){
			smr.addFile("image", makeBmpPath);
			Log.d(TAG, "CROP BITMAP  addFile image:"+makeBmpPath);
		}
		
		if(videoPath!=null && req_format==1){
			smr.addFile("video", videoPath);
			Log.d(TAG, "CROP BITMAP  addFile video:"+videoPath);
		}
		
		smr.setOnProgressListener(new Response.ProgressListener() {
	        @Override
	        public void onProgress(long transferredBytes, long totalSize) {
	            Log.d(TAG, "onProgress :"+transferredBytes +", "+totalSize);
	            
	            if (mProgListener != null) {
	            	mProgListener.onProg(null, transferredBytes, totalSize);
	            }
	        }
	    });
		
		// Fixed streaming sends the body without buffering it whole.
		smr.setFixedStreamingMode(true);
		
		// One request queue, on the application context, is built on the first call and reused by
		// later ones.
		if (mGhostRequestQueue == null)
			mGhostRequestQueue = Volley.newRequestQueue(getApplicationContext());
		mGhostRequestQueue.add(smr);
	}
	
	/**
	 * Synchronous upload; the last response line's return code wins, and an IOException gives -1.
	 */
	public int reqMakeGhost_old(int req_format, int req_type, int req_quality, String makeBmpPath, String fileName, String videoPath, BKMultipartUtility.OnProgressListener mProgListener) {
		String charset = "UTF-8";
		int retcode=0;

		String requestURL = MainActivity.mDeviceInfo.ghost_upload_url;
		Log.d(TAG, "reqMakeGhost  req_type:"+req_type+"  start :"+requestURL);

		try {
			File bmpFile =null;
			
			if(makeBmpPath!=null)
				bmpFile =  new File(makeBmpPath);
			
			File file =null;
			if(videoPath!=null)
				file = new File(videoPath);


			BKMultipartUtility multipart = new BKMultipartUtility(requestURL, charset, ((bmpFile != null ? bmpFile.length() : 0) + (file != null ? file.length() : 0)));

			multipart.addHeaderField("User-Agent", "CodeJava");
			multipart.addHeaderField("Test-Header", "Header-Value");

			Log.d(TAG, "CROP BITMAP  filename:"+fileName);

			Map<String,String> mapParam = new HashMap<String,String>(); 
			
			mapParam.put("req_format", Integer.toString(req_format));
			mapParam.put("req_type", Integer.toString(req_type));
			mapParam.put("req_quality", Integer.toString(req_quality));
			mapParam.put("filename", URLEncoder.encode(fileName,"UTF-8"));

			String auth_data = BKURLTools.makeAuthInfo(this, mapParam);
			String auth_info = BKTools.makeAuthString(getBaseContext(), auth_data);
			
			multipart.addFormField("authinfo", auth_info);
			
			Log.d(TAG, "reqMakeGhost  1:"+makeBmpPath +",  2:"+videoPath );
			
			// Types 0 to 2 send the image, 3 sends both, and others send by format.
			if ((req_type == 0) || (req_type == 1) || (req_type == 2)) {
				if (bmpFile != null) {
					if (bmpFile.exists()) {
						multipart.addFilePart("image", bmpFile, null);
					}
				}
			}
			else if (req_type == 3) {
				if (bmpFile != null) {
					if (bmpFile.exists()) {
						multipart.addFilePart("image", bmpFile, null);
					}
				}
				if (file != null) {
					if (file.exists()) {
						multipart.addFilePart("video", file, mProgListener);
					}
				}
			}
			else {
				if (req_format == 1) {	// 비디오 Ghost라면 영상 전송
					if (bmpFile != null) {
						if (bmpFile.exists()) {
							multipart.addFilePart("image", bmpFile, null);
						}
					}
					if (file != null) {
						if (file.exists()) {
							multipart.addFilePart("video", file, mProgListener);
						}
					}
				}
				if (req_format == 0) {	// 이미지 Ghost라면 이미지만 전송
					if (bmpFile != null) {
						if (bmpFile.exists()) {
							multipart.addFilePart("image", bmpFile, null);
						}
					}
				}
			}

			Log.d(TAG, "reqMakeGhost  2 file upload complete ");


			List<String> response = multipart.finish();

			for(String line : response) {
				Log.d(TAG, "reqMakeGhost  response:"+line);
			}

			for(String line : response) {

				JSONObject jobj;
				try {
					jobj = new JSONObject(BKTools.makeAuthResult(line));
					retcode = BKTools.getJSONInt(jobj, "return");
					BKTools.getJSONString(jobj, "retDesc");	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			Log.d(TAG, "reqMakeGhost  req_type:"+req_type+"  complete");
			
		} catch (IOException ex) {
			retcode = -1;
			Log.d(TAG, "reqMakeGhost  error  IOException :"+ex.getMessage());
			
			System.err.println(ex);
		}
		
		return retcode;
	}
	
	public void onRunPlayer(int type){

		
	}
}
