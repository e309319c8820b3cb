package kr.velrovio.iclooplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKARenderAL;
import kr.velrovio.core.BKCore;
import kr.velrovio.core.BKSwingTrace;
import kr.velrovio.core.BKVRenderGL;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.OnBKTouchListener;

/**
 * Base activity for the video playback screen: constants, shared state,
 * text-info / popup message handling and the debug-info refresh.
 */
public class BKVideoBaseActivity extends BKBillingActivity {

	/**
	 * Output rectangle size, 1280 x 720.
	 */
	static Point szRectOutputSize = new Point(1280, 720) ;

	/**
	 * Step applied per speed change, e.g. 1.0 becomes 1.1 after one step up.
	 */
	public static final float SPEED_INTERVAL = 0.1f ;

	/**
	 * Static handle to the current instance.
	 */
	public static BKVideoBaseActivity pMain = null ;
	public BKCore mBKCore = null ;
	public BKCore mBKCoreCompare = null ;
	public BKVRenderGL mVSurface = null ;
    public BKARenderAL mARenderer = null ;
    
    /* MUST BE defined for processing Tracer or not */
    public static final boolean USING_BKSWINGTRACE = true; 
    public static boolean brunPoseTracer = false;    // need to re-Trace to control point data
    static  BKSwingTrace mBKSwingTrace = null;
    static int[] nAuto_SampleRateValues = new int[6];
    static public boolean USING_NEWBIGFILELIST = true;		// true : using New ListView, false : using original code
		
	/* MUST BE defined for processing Media Rotate correction, NOT surface rotates */
    public static final boolean USING_MEDIA_ROTATE_CORRECTION = true;	// using media rotating correction  
    public static final boolean USING_SURFACE_ROTATE = false;			// using sensor rotating Surface 
    public static final boolean USING_OPENFOLDER = false;				// true : using pop-up list view browser folder, false : using new file list browser.
    public static final boolean USING_FIXED_RECORD_RATE = true;			// true : using fixed recording frame rate, false : using not fixed recording rate 
    
    public static  boolean USING_RENDERER_SYNCMOVE = true;			// true : using sync moving between renderer. if renderer is more 2. 
    
    public String strFileURLMain = "";
    public String strFileURLSub  = "";
    public String strFileTitle  = "";
    public boolean bUsingStreamURL = false;							// processing with stream url
    public boolean bProcessedURLParse = false;						// parsed stream url id
    public boolean bOpenSwingPoseSetting = false;					// start tracer setting with from detail view 

	OnBKTouchListener mBKTouchListener = null;
	View.OnClickListener mBKClickListen = null;
	/**
	 * Holds one of the VIDEO_MODE_* values below.
	 */
	int nPlayMode = VIDEO_MODE_NORMAL;
	boolean bIsDownloadContents = false;

	BKDrawView 		 mDrawLayerView = null;
	BKBaseDrawView	 mSwingDrawLayerView = null;
	FrameLayout 	mPageCrop = null;
	BKSwingPoseSettingView mViewPoseSetting = null;
	BKColorView 		mColorView = null;
	BKBookmarkView			mBookmarkView = null;
	FrameLayout mPageGuide = null;
    FrameLayout mPageGuide02 = null;
    FrameLayout mPageGuide04 = null;
    FrameLayout mPageGuide05 = null;
    FrameLayout mPageGuide07 = null;
    FrameLayout mPageGuide08 = null;
    FrameLayout mPageGuide09 = null;

	View	viewInfoview  = null;
	View	viewRecinfoview = null;

	public static final int VIDEO_MODE_NORMAL 	 		= 0;
	public static final int VIDEO_MODE_SWINGTRACE_SETTINGS 	= 3;
	public static final int VIDEO_MODE_SECTION_SETTINGS 	= 4;
	public static final int VIDEO_MODE_SECTION_PLAYING 	 	= 5;
	public static final int VIDEO_MODE_GHOST 	 		 	= 6;
    public static final int VIDEO_MODE_GHOSTMAKE = 7;
    public static final int VIDEO_MODE_SWINGPOSE_SETTINGS  	= 8;
    static final int MAX_MENU_COUNT = 4;
    /**
     * Blank finals: Java requires each of these to be assigned exactly once in every constructor.
     */
    public final int MSG_DISPLAY_OVERLAY_TEXTINFO;
    public final int MSG_DISPLAY_OVERLAY_TEXTINFOHIDE;
    public final int MSG_MAKE_GHOSTPOPUP;
    public final int MSG_MAKE_GHOSTPOPUP2;
    public final int MSG_MAKE_UPDATE_PRODUCTINFO;
    public final int MSG_NEEDS_CASH;
	public final int MSG_SET_PLAYMODE;
    public final int MSG_TOOBIG_UPLOADSIZE;
	public final int MSG_SET_BIGFILE_OPTION;
	public final int MSG_SET_BIGFILE_FILENAME;
	public final int MSG_NEEDS_POSE_SETTING;
	public final int MSG_RESPONSE_MESSAGE;
	public final int MSG_RESPONSE_MESSAGE2;
    public final int MSG_CUSTOM_ALARM;
    
    public Handler mHandler         = null;
    public Handler mHandlerEvent = null;

	/**
	 * Codes for media start and stop messages; their values overlap the text-info codes below.
	 */
	public static final int MSG_START_MEDIA_FAIL = 0;
	public static final int MSG_START_MEDIA 	= 1;
	public static final int MSG_START_MEDIA_OK 	= 2;
	public static final int MSG_STOP_MEDIA 		= 3;

	public static final int MSG_UPDATE_TEXTINFO 		= 1;
	public static final int MSG_HIDE_TEXTINFO 		    = 2;
    public  static final int MSG_TOAST_TEXT		        = 3;
    public  static final int MSG_POPUP_TEXT		        = 4;
    public  static final int MSG_FORCE_STOP_RECORD      = 5;
    public  static final int MSG_POPUP_FILEPROPERTY     = 6;

	private float density = 0.0f;

    Handler mThreadDebuginfo = null;	// debug info refresh
    /**
     * Bound to the main looper, so every case runs on the UI thread. This handler's codes (1 to 6)
     * reuse values of MSG_START_MEDIA_* (0 to 3), so each set must only be sent to its own
     * handler.
     */
    public Handler mHandlerTextInfo = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_TEXTINFO: {
					// Cancelling the pending hide first means repeated updates keep the overlay
					// up; it hides 1000 ms after the last update, not the first.
					mHandlerTextInfo.removeMessages(MSG_HIDE_TEXTINFO);
					// arg1 picks the icon: 1 shows the brightness icon, 2 the volume icon, any
					// other value shows neither.
					final int nTextType = msg.arg1;
					final String strLastInfotxt = (String)msg.obj;
					runOnUiThread(new Runnable() {
						public void run() {
                            ((TextView)viewInfoview.findViewById(R.id.txt_info)).setText(strLastInfotxt);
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
                            // Alpha is reset to 1 so an overlay that was faded by a previous hide
                            // shows fully again.
                            viewInfoview.setAlpha(1.0f);
							mHandlerTextInfo.sendEmptyMessageDelayed(MSG_HIDE_TEXTINFO, 1000) ;
						}
					}) ;
				}	break ;
				case MSG_HIDE_TEXTINFO:	{
                    showControl(viewInfoview, false);
				}	break ;
				case MSG_TOAST_TEXT: {
					String TouchMessage = (String) msg.obj;
					Toast.makeText(getApplicationContext(), TouchMessage, Toast.LENGTH_SHORT).show();
				} break;
				case MSG_POPUP_TEXT: {
					String strDetail = (String) msg.obj;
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
					// Recording is stopped first, whether or not the notice below is shown.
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
								// Ticking the box records the choice through
								// setNeedReclimitNotice(1); leaving it unticked changes nothing,
								// so the notice shows again next time.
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
					// A null metadata object shows no popup.
					if(meta != null) {
						popupFileproperty(meta);
					}
				default:
					break;
				}
		}
	} ;

    /**
     * Reposts itself every 500 ms, so it keeps running until it is removed from mThreadDebuginfo.
     * That handler must be non-null before this is first posted.
     */
    Runnable updateTimerThread = new Runnable() {
        public void run() {
            // The layout must contain txtDebugInfo, or setText throws on every tick.
            TextView txtDebugInfo = (TextView) findViewById(R.id.txtDebugInfo);
            txtDebugInfo.setText( makeDebugInfoString(getBKCore(0)) );
            mThreadDebuginfo.postDelayed(this, 500);
        }
    };

	boolean bUsesMask = true;

	/**
	 * Steps start at 1, not 0.
	 */
	int nSwingSetStep = 1;
	long lSwingPose01 = 0, lSwingPose02 = 0, lSwingPose03 = 0, lSwingPose04 = 0;
	int nSectionSetStep = 1;
	long lSectionPose01 = 0, lSectionPose02 = 0;

	BKBigfileFragment fragBigFile = null;

    boolean bExpandFAB;
    Bitmap g_mCropBit;
    BKProductInfo.BKProductItem mItemCurrent = null;
	
}
