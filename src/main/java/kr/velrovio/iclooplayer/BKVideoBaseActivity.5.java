package kr.velrovio.iclooplayer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.core.BKVRenderGL;
import kr.velrovio.tools.BKSystemControl;
import kr.velrovio.tools.BKThumsAdaptor;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.OnBKTouchListener2;

/**
 * Player activity that stacks the video renderer, control overlays, guide pages and ads on one
 * root view. pMain is static, so code elsewhere can reach the current instance.
 */
public class BKVideoBaseActivity extends BKBillingActivity {
    /**
     * Selects renderer-driven frame sync for ghost overlays and jogging. When false, the cores and
     * the thumbnail adaptor are stepped directly.
     */
    public static boolean USING_RENDERER_SYNCMOVE = true;
    public static BKVideoBaseActivity pMain = null;

    public BKCore mBKCore = null;
    public BKVRenderGL mVSurface = null;

    public String strFileURLMain = "";
    public String strFileURLSub = "";
    View.OnClickListener mBKClickListen = null;

    BKDrawView mDrawLayerView = null;
    BKBaseDrawView mSwingDrawLayerView = null;
    FrameLayout mPageCrop = null;
    BKSwingPoseSettingView mViewPoseSetting = null;

    BKColorView mColorView = null;
    BKBookmarkView mBookmarkView = null;

    FrameLayout mPageGuide = null;
	FrameLayout mPageGuide02 = null;
	FrameLayout mPageGuide04 = null;
	FrameLayout mPageGuide05 = null;
    FrameLayout mPageGuide07 = null;
    FrameLayout mPageGuide08 = null;
    FrameLayout mPageGuide09 = null;

    View viewInfoview = null;
    View viewRecinfoview = null;
    public Handler mHandler;

    /**
     * Builds every overlay layer on rootview. Later addView calls draw above earlier ones, so the
     * order of the additions is the stacking order: jog buttons, draw layer, jog panel, ghost,
     * color, pose, bookmark, info, record info, swing tracer, section repeat, swing draw, crop,
     * guides, then file property.
     */
    private void initVideoView() {
        final ViewGroup rootView = (ViewGroup)findViewById(R.id.rootview);
        View viewObj = null;
        // Reads the window's current brightness and writes it straight back, so the window carries
        // that value explicitly.
        float fBrightness = BKSystemControl.getBrightness(getWindow()) ;
        BKSystemControl.setBrightness(this.getWindow(), fBrightness);

        // initRenderer must run before anything here dereferences mVSurface, starting with
        // getConfigure a few lines below.
        initRenderer();

        LayoutInflater vi = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewObj = vi.inflate(R.layout.viewmode_jogshutlebuttons, null);
        viewObj.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(viewObj);

        mDrawLayerView = new BKDrawView(this, mHandler);
        mDrawLayerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mDrawLayerView.setVisibility(View.GONE);
        rootView.addView(mDrawLayerView);

        viewObj = vi.inflate(R.layout.viewmode_jogshutle, null);
        viewObj.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(viewObj);
        // The inflated layout must be added to rootView before its id can be found and hidden.
        rootView.findViewById(R.id.viewmode_jogshutle).setVisibility(View.GONE);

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

        RecyclerView thumsRecyclerView = (RecyclerView)findViewById(R.id.listGhostThums);
        LinearLayoutManager thumsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        thumsRecyclerView.setLayoutManager(thumsLayoutManager);

        final BKThumsAdaptor thumsAdaptor = new BKThumsAdaptor(this, thumsRecyclerView, new BKThumsAdaptor.OnItemClickListener() {
            @Override
            public boolean onItemClick(BKThumsAdaptor adp, int index, BKTools.BKMetaData data) {
                // A negative index changes nothing, but the configuration is still logged. The
                // listener always returns false.
                if (index >= 0) {
                    // A null item clears the overlay image with an empty name and key 0.
                    if (data == null) {
                        mVSurface.setBKImage("", 0);
                    } else {
                        if (USING_RENDERER_SYNCMOVE) {
                            // setBKImage returns a position rate. The main video is moved to it
                            // only when the rate is non-negative and chkGhostLeft2 is checked.
                            float fPos = mVSurface.setBKImage(data.strFilename, (int)data.rec_key);
                            Log.d(TAG, "setBKImage :" + data.rec_key + ", rate:"+fPos);

                            CheckBox chkGhostLeft2 = (CheckBox)rootView.findViewById(R.id.chkGhostLeft2);
                            if (chkGhostLeft2 != null && chkGhostLeft2.isChecked() && fPos >= 0.0f) {
                                mBKCore.moveSyncFrameRate(fPos);
                            }
                        } else {
                            // Without renderer sync, the image is updated in place. Play mode 6 is
                            // set unless the adaptor asked to skip that update.
                            mVSurface.updateBKImage(data.strFilename, "", (int)data.rec_key, 1);
                            if (!adp.bPlayModeUpdateSkip)
                                setPlayMode(6);
                        }
                    }
                }
                Log.d(TAG, " setConf type:" + mVSurface.getConfigure(1));
                return false;
            }
        });
        thumsRecyclerView.setAdapter(thumsAdaptor);

        // Keeps chkGhostLeft/chkGhostLeft2 and chkGhostRight/chkGhostRight2 in step. A CheckBox
        // has already toggled when onClick runs, so isChecked() is the new state. setChecked()
        // does not fire onClick, so mirroring the partner cannot loop back.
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

        BKJogCtrlView mJogCtrl = (BKJogCtrlView)rootView.findViewById(R.id.imgJogCtrl);
        final BKJogCtrlView fJogClt = mJogCtrl;
        mJogCtrl.setOnTouchListener(new BKJogCtrlView.OnBKJogCtrlTouchListener(mJogCtrl) {
            Object mMoveFrame = new Object();
            @Override
            public boolean onClickJogCtrl() {
                // A tap sets the default speed, forward when the play button points forward and
                // reversed otherwise.
                BKCore bkCore = getBKCore(0);
                if (fJogClt.getPlayButtonDirection() > 0) {
                    float fSpeed = bkCore.getDefaultSpeed();
                    bkCore.setPlaySpeed(fSpeed);
                } else {
                    float fSpeed = bkCore.getDefaultSpeed();
                    bkCore.setPlaySpeed(fSpeed*(-1.0f));
                }
                // The play direction is the negated current speed truncated to int, so speed 1.0
                // gives -1 and speed -2.0 gives 2. A fractional speed such as 0.5 truncates to 0.
                fJogClt.setPlayDirection((int) (bkCore.getPlaySpeed() * -1.0f) );
                return true;
            }

            @Override
            public boolean onChangePosition(float fmdx, float mdy, float fDegree) {
                float fsensibility_Jog;
                // Maps the stored sensitivity level to a minimum horizontal delta: 1→30, 2→20,
                // 3→10 and 4→5. Any other value gives 1. When nothing is stored, the default level
                // 4 gives 5.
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

                // Only a horizontal movement past the threshold counts as a jog step, and then
                // true is returned. Smaller movements, and all vertical ones, return false.
                // Because the threshold is at least 1, fmdx is never 0 inside this branch.
                if (Math.abs(fmdx) > fsensibility_Jog) {

                    // jog
                    CheckBox[] chkGhost = new CheckBox[2];
                    chkGhost[0] = (CheckBox)rootView.findViewById(R.id.chkJogMain);
                    chkGhost[1] = (CheckBox)rootView.findViewById(R.id.chkJogSub);
                    // Sync mode prefers the jog checkboxes and falls back to the ghost checkboxes
                    // when chkJogMain is absent from the layout. Each checked side moves one frame
                    // in the direction of fmdx, and an unchecked side moves 0.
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
                        if (chkGhost[1] == null || !chkGhost[1].isChecked())
                            move_r = 0;

                        // The lock belongs to this listener instance, so moveFrame and
                        // moveFrameSync calls from it never overlap.
                        synchronized (mMoveFrame) {
                            // Both sides moving together go through moveFrameSync. Any other
                            // combination, including both sides at 0, goes through moveFrame.
                            if (move_l != 0 && move_r != 0) {
                                mVSurface.moveFrameSync(move_l, move_r);
                            } else {
                                mVSurface.moveFrame(move_l, move_r);
                            }
                        }
                    } else {
                        // Non-sync mode with a jog checkbox missing: the ghost checkboxes are used
                        // only while objGhostCtrl is visible and the adaptor type is 1. In that
                        // case the left side steps core 0 and the right side steps the adaptor's
                        // frames. Otherwise core 0 alone steps.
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
                            // Both jog checkboxes exist, so each checked side steps its own core:
                            // main is core 0 and sub is core 1.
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

        mColorView = new BKColorView(this, mHandler);
        mColorView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(mColorView);
        // The color view is created before this, so the renderer can be handed its color. This is
        // skipped when there is no renderer.
        if(mVSurface!=null)
            mVSurface.getColor(mColorView.getColor());

        mViewPoseSetting = new BKSwingPoseSettingView(this);
        mViewPoseSetting.setVisibility(View.GONE);
        rootView.addView(mViewPoseSetting);
        // Closing the pose settings view finishes the whole activity.
        mViewPoseSetting.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Relies on the static pMain already being set when this runs. The bookmark view takes
        // core 0 and the main file URL at construction, not later.
        mBookmarkView = new BKBookmarkView(pMain, mHandler, null, getBKCore(0), pMain.strFileURLMain);
        mBookmarkView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mBookmarkView.setVisibility(View.GONE);
        rootView.addView(mBookmarkView);

        viewObj = vi.inflate(R.layout.viewmode_overinfo, null);
        viewInfoview = viewObj;
        if (viewObj != null) {
            viewInfoview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            viewInfoview.setVisibility(View.GONE);
            rootView.addView(viewInfoview);
        }

        viewObj = vi.inflate(R.layout.viewmode_recinfo, null);
        viewRecinfoview = viewObj;
        if (viewObj != null) {
            viewRecinfoview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            viewRecinfoview.setVisibility(View.GONE);
            // Runs one second later on the main looper. By then viewRecinfoview, which is added
            // just after this call, is attached. The delay also gives isBannerShow() time to
            // settle before the banner area is shown or hidden.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                boolean isBAnnerShow = isBannerShow();
                if (!isBAnnerShow) {
                    mAdView.setVisibility(View.GONE);
                    rootView.findViewById(R.id.layGhostAdsArea).setVisibility(View.GONE);
                    Log.d(TAG, "isBAnnerShow2 : GONE");
                } else {
                    // With a banner, the tool menus are pushed below it. For an ad height of 50,
                    // adViewHeight is 80 and each top margin is 85. With no ad size, adViewHeight
                    // stays 50 and the margin is 55.
                    int adViewHeight = 50;
                    AdSize size = mAdView.getAdSize();
                    if(size != null)
                        adViewHeight = size.getHeight()+30;

                    LinearLayout layOsdRecordButton = (LinearLayout)viewRecinfoview.findViewById(R.id.osdRecordButton);
                    // The casts require osdRecordButton, layToolMenu, layToolMenuLeft,
                    // layToolMenu3 and viewmode_draw to sit directly inside FrameLayouts, or a
                    // ClassCastException is thrown.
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

        viewObj = vi.inflate(R.layout.viewmode_swingtracer, null);
        rootView.addView(viewObj);
        rootView.findViewById(R.id.viewmode_swingtracer).setVisibility(View.GONE);

        viewObj = vi.inflate(R.layout.viewmode_sectionrepeat, null);
        rootView.addView(viewObj);
        rootView.findViewById(R.id.viewmode_sectionrepeat).setVisibility(View.GONE);

        mSwingDrawLayerView = new BKBaseDrawView(this, mHandler);
        mSwingDrawLayerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(mSwingDrawLayerView);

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
            @Override
            public boolean isDragMode(MotionEvent e) {
                // Touches count as drag when pointer index 0 touches while the video is zoomed
                // (scale not 1.0), or whenever pointer index 1 is involved.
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
            public void onTapUp(MotionEvent event, boolean isInDrawMode) {
                onGestureTapup(event, isInDrawMode);
            }
            @Override
            public void onDoubleTapUp(MotionEvent event, boolean isInDrawMode) {
                onGestureDoubleTapup(event, isInDrawMode);
            }

            @Override
            public boolean onBrightness(float dx, float dy, MotionEvent e1, MotionEvent e2) {
                // Logs settings 0 to 4 on every brightness gesture event.
                for (int i = 0; i < 5; i++) {
                    Log.d(TAG, "check getSettingInfo : " + i + ", " + MainActivity.getSettingInfo(i));
                }
                // Settings 1, 2 and 3 enable brightness, volume and step gestures. The handlers
                // return true even when disabled, so the gesture is consumed either way.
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
        // Index 0 binds the alpha control and index 1 the color control.
        setGhostProgSetting(rootView.findViewById(R.id.layGhostAlpha), null, 0);
        setGhostProgSetting(rootView.findViewById(R.id.layGhostColor), null, 1);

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

        rootView.findViewById(R.id.btnSingleMoveBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-second steps with no clamping here. Below 1000 ms, a negative time is passed
                // to seekTime.
                mBKCore.seekTime(mBKCore.getCurrentTime() - 1000L);
            }
        });

        rootView.findViewById(R.id.btnSingleMoveFoward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBKCore.seekTime(mBKCore.getCurrentTime() + 1000L);
            }
        });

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
        // runPlayer runs on a worker thread. Its result reaches the UI only through mHandler, so
        // mHandler must be assigned before this thread sends.
        new Thread() {
            public void run() {
                Log.d(TAG, "runPlayer  pre2");
                int nErrCode = runPlayer(strFileURLMain, strFileURLSub);
                // message 0 on error, 2 on first start
                if(nErrCode != 0)
                    mHandler.sendEmptyMessageDelayed(0, 2);
                else
                    mHandler.sendEmptyMessageDelayed(2, 2);
            }
        }.start();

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

        // Guide 02 appears on start only when MainActivity.g_main exists and the user has not
        // chosen never-show. The never-show button stores 1 under "nevershow_guide02".
        if(MainActivity.g_main != null && MainActivity.getPref("nevershow_guide02", 0) == 0){
            mPageGuide02.setVisibility(View.VISIBLE);
        }

        // Guides 04, 05, 07 and 08 get close and never-show handlers here, but this method does
        // not show them.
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

        // Settings 11 to 20 equal to 0 hide the matching toolbar buttons. Ids guarded by a null
        // check may be missing from the layout. The unguarded ones must exist.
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
     * Back handling goes in priority order: web history, then the fragment back stack, then an
     * open guide page, then the draw layer. Only when none of these applies does the activity
     * close.
     */
    @Override
    public void onBackPressed() {
        WebView webview = (WebView)findViewById(R.id.webview);
        if(webview != null && webview.canGoBack()) {
            webview.goBack();
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Pops one fragment entry and consumes the back press.
        if(fm.getBackStackEntryCount() > 0){
            fm.popBackStack();
            ft.commit();
            return;
        }

        // Only the first guide and guide 02 are dismissed by back. Other visible guides fall
        // through.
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

}
