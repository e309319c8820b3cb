/*
 * Adds a two-player comparison layer on top of the base video player. initLayout must run first:
 * it inflates a control overlay and a pose panel into the root view, wires the seek and pose
 * buttons, and stores the two lock checkboxes. Seek buttons step the main player (mBKCore) or the
 * compare player (mBKCoreCompare) by 1000 time units. Pose buttons ask each player whose lock box
 * is checked to jump to sync rate 0 to 3. When onRunPlayer reports status 0 and both players have
 * sync data, a main-thread poll mirrors the locked player's sync rate onto a seek bar and drops
 * the pose highlight once the rate leaves the chosen preset; fRatePosSelected is the state shared
 * between clicks and that poll.
 */
package kr.velrovio.iclooplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import kr.velrovio.core.BKCore;

public class BKVideoCompareActivity extends BKVideoBaseActivity implements View.OnClickListener {
    /**
     * Lock boxes choose which player follows pose presets and the poll; they stay null until
     * initLayout runs, so every reader checks for null.
     */
    private CheckBox chkLockMain = null;
    private CheckBox chkLockSub = null;

    @Override
    public void initLayout() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) findViewById(R.id.rootview);
        View viewmode_compare_control = inflater.inflate(R.layout.viewmode_compare_control, null);

        // Inflating with a null parent discards the layout's root size attributes, so match-parent
        // params are set here before the view is attached.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewmode_compare_control.setLayoutParams(layout);
        rootView.addView(viewmode_compare_control);


        ///////////////////////////////////////////////////////////////////////////////////////
        // HEADER
        ///////////////////////////////////////////////////////////////////////////////////////
        View objFindHead = rootView.findViewById(R.id.btnBack);
        objFindHead.setOnClickListener(mBKClickListen);
        View viewObjHeadCtrl = rootView.findViewById(R.id.objLockCtrl);
        viewObjHeadCtrl.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btnMoveBack).setOnClickListener(this);
        rootView.findViewById(R.id.btnMoveFoward).setOnClickListener(this);
        rootView.findViewById(R.id.btnMoveBack2).setOnClickListener(this);
        rootView.findViewById(R.id.btnMoveFoward2).setOnClickListener(this);

        ///////////////////////////////////////////////////////////////////////////////////////
        // JOG SHUTLE //
        ///////////////////////////////////////////////////////////////////////////////////////
        View viewObjJogShuttle = rootView.findViewById(R.id.viewmode_jogshutle);
        BKJogCtrlView jogCtrlView;
        viewObjJogShuttle.setVisibility(View.VISIBLE);
        jogCtrlView = (BKJogCtrlView)rootView.findViewById(R.id.imgJogCtrl);
        if(jogCtrlView != null) {
            jogCtrlView.USING_JOG_PLAYCONTROL = false;   /// 균비교모드에서는 비활성 한다.
        }



        ///////////////////////////////////////////////////////////////////////////////////////
        // COMPARE MATCH Pose //
        ///////////////////////////////////////////////////////////////////////////////////////
        View viewObjMenuComparePose = inflater.inflate(R.layout.viewmode_comparepose, null);
        rootView.addView(viewObjMenuComparePose);

        rootView.findViewById(R.id.imgPose01).setOnClickListener(this);
        rootView.findViewById(R.id.imgPose02).setOnClickListener(this);
        rootView.findViewById(R.id.imgPose03).setOnClickListener(this);
        rootView.findViewById(R.id.imgPose04).setOnClickListener(this);

        rootView.findViewById(R.id.btnPoseCollapse).setOnClickListener(this);
        // The pose panel starts hidden.
        viewObjMenuComparePose.setVisibility(View.GONE);



        // Looked up after both layouts are attached, since the checkboxes may live in either one.
        chkLockMain = (CheckBox) rootView.findViewById(R.id.chkJogMain);
        chkLockSub = (CheckBox) rootView.findViewById(R.id.chkJogSub);
    }


    ///////////////////////////////////////////////////////////
    // DEVICE ORIENT
    ///////////////////////////////////////////////////////////
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //////////////////////////////////////////////////////////////////////
    // ON CLICK MANAGER
    //////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View view) {
        BKCore coreSelect = mBKCore;
        ViewGroup rootView = (ViewGroup) findViewById(R.id.rootview);

        switch (view.getId()) {
        case R.id.btnPoseCollapse:
            View viewPoseSet = rootView.findViewById(R.id.layPoseset);
            if(viewPoseSet.getVisibility() == View.VISIBLE) {
                viewPoseSet.setVisibility(View.GONE);
                rootView.findViewById(R.id.btnPoseCollapseImg).setBackgroundResource(R.drawable.btn_collapse_down);
            } else {
                viewPoseSet.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnPoseCollapseImg).setBackgroundResource(R.drawable.btn_collapse_up);
            }
            break;

        // Each seek button moves its player from its current time by 1000, e.g. from 5000 to 4000;
        // the buttons ending in 2 drive the compare player, the others the main player.
        case R.id.btnMoveBack2:
            if(mBKCoreCompare != null) {
                mBKCoreCompare.seekTime( mBKCoreCompare.getCurrentTime() - 1000);
            }
            break;
        case R.id.btnMoveFoward2:
            if(mBKCoreCompare != null) {
                mBKCoreCompare.seekTime( mBKCoreCompare.getCurrentTime() + 1000);
            }
            break;

        case R.id.btnMoveBack:
            if(mBKCore != null) {
                mBKCore.seekTime( mBKCore.getCurrentTime() - 1000);
            }
            break;
        case R.id.btnMoveFoward:
            if(mBKCore != null) {
                mBKCore.seekTime( mBKCore.getCurrentTime() + 1000);
            }
            break;

        case R.id.imgPose01:
        case R.id.imgPose02:
        case R.id.imgPose03:
        case R.id.imgPose04:
            ImageView imgPoseCtrl;
            // Button index maps to a rate: imgPose01 gives 0f, imgPose02 1f, imgPose03 2f,
            // imgPose04 3f.
            float fRateSelect = 0f;
            if(view.getId() == R.id.imgPose02) {
                fRateSelect = 1f;
            }
            else if(view.getId() == R.id.imgPose03) {
                fRateSelect = 2f;
            }
            else if(view.getId() == R.id.imgPose04) {
                fRateSelect = 3f;
            }

            // Must run before fRatePosSelected is set below, because clearing also resets it to
            // -1; it also leaves only the tapped preset highlighted.
            clearPosePresetSelected();
            imgPoseCtrl = (ImageView) rootView.findViewById(view.getId());
            if(imgPoseCtrl != null) {
                imgPoseCtrl.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.colorAccentTrans));
                fRatePosSelected = fRateSelect;
            }
            // Only players whose lock box is checked move, so with both checked both jump to the
            // same rate; the rate is still sent even if the highlight lookup failed.
            if( (chkLockMain != null) && (chkLockMain.isChecked()) && (mBKCore != null) ) {
                mBKCore.moveSyncFrameRate(fRateSelect);
            }
            if( (chkLockSub != null) && (chkLockSub.isChecked()) && (mBKCoreCompare != null) ) {
                mBKCoreCompare.moveSyncFrameRate(fRateSelect);
            }
            break;
        }
    }

    /**
     * Removes the highlight from all four preset images and sets the selection to -1, which
     * matches no preset rate.
     */
    private void clearPosePresetSelected() {
        ViewGroup rootView = (ViewGroup) findViewById(R.id.rootview);
        int idImgPose[] = {
                R.id.imgPose01, R.id.imgPose02, R.id.imgPose03, R.id.imgPose04
        };
        ImageView imgPoseCtrl;
        for(int iPos=0; iPos<idImgPose.length; iPos++) {
            imgPoseCtrl = (ImageView) rootView.findViewById(idImgPose[iPos]);
            // Assumes all four preset images exist in the tree; a missing one would throw here.
            imgPoseCtrl.setBackgroundColor(Color.TRANSPARENT);
        }
        fRatePosSelected = -1;
    }

    /////////////////////////////////////////////////////////////
    // SYNC , COMPARE SETPOSE
    /////////////////////////////////////////////////////////////
    float fRatePosSelected = -1F;
    /**
     * Bound to the main looper so the runnable can touch views directly.
     */
    private Handler mHandlerUpdatePos = new Handler(Looper.getMainLooper());
    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            // stops polling until the player reaches status 4 or later
            if(mBKCore == null) return;
            // Returning here skips the repost at the end, so the chain ends and only a later
            // status 0 in onRunPlayer starts it again.
            if(mBKCore.getStatus() < BKCore.BKSTATUS_E_PLAYING) return;

            ViewGroup rootView = (ViewGroup) findViewById(R.id.rootview);
            BKCore core = null;
            // When both boxes are checked, the compare player wins.
            if( (chkLockSub!= null) && (chkLockSub.isChecked())) {
                core = mBKCoreCompare;
            }
            else if( (chkLockMain!= null) && (chkLockMain.isChecked())) {
                core = mBKCore;
            }

            if(core != null) {
                int status = core.getStatus();
                if( (status == BKCore.BKSTATUS_E_PLAYING) || (status == BKCore.BKSTATUS_E_PAUSE)) {
                    // Exact float compare: with preset 2f selected, a reported rate of 2.0 keeps
                    // the highlight, while 1.5 clears it.
                    if (fRatePosSelected != core.getSyncFrameRate()) {
                        clearPosePresetSelected();
                    }
                    SeekBar objPose = (SeekBar) rootView.findViewById(R.id.seekPosePercent);
                    if(objPose != null) {
                        // Rate is scaled by 100 and truncated, e.g. 2.0 becomes progress 200 and
                        // 1.257 becomes 125.
                        int nPos = (int) (core.getSyncFrameRate() * 100);
                        objPose.setProgress(nPos);
                    }
                }
            }
            // Reposts every 100 ms while the main player is at least playing, even when no lock
            // box is checked.
            mHandlerUpdatePos.postDelayed(this, 100);
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////
    // STATUS CHANGED
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onRunPlayer(int iStatus) {
        // Only status 0 is handled here; other statuses leave the panel and the poll unchanged.
        if(iStatus == 0) {
            ViewGroup rootView = (ViewGroup) findViewById(R.id.rootview);
            View viewComparePose = rootView.findViewById(R.id.layComparePose);
            // The pose panel appears only when both players have sync data applied; otherwise it
            // is hidden and no new poll is started.
            if((mBKCore.isApplySyncData()) && (mBKCoreCompare.isApplySyncData()) ) {
                viewComparePose.setVisibility(View.VISIBLE);
                // A chain already running is dropped first, so one status 0 after another keeps
                // a single one.
                mHandlerUpdatePos.removeCallbacks(updateTimerThread);
                mHandlerUpdatePos.postDelayed(updateTimerThread, 0);
            } else {
                viewComparePose.setVisibility(View.GONE);
            }
        }
    }

}
