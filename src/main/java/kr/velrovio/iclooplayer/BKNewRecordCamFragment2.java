/*
 * Drives a video-recording camera screen: it wires the preview surface,
 * resolution/mode/camera-swap controls, a start-delay and auto-stop timer, a translucent "ghost"
 * overlay image and still capture onto views inflated from fragment_recordcam2. Button clicks
 * arrive in onClick, which either acts at once or posts messages to a main-looper Handler; the
 * Handler starts and stops recording through the inherited recorder methods and refreshes timer
 * text. One CountDownTimer field is shared by the start countdown and the auto-stop timer, and the
 * start countdown clears it before posting the start message, so the two never run together. Timer
 * lengths and the sound switch live in MainActivity preferences that popup_timer writes and the
 * click and message paths read.
 */
package kr.velrovio.iclooplayer;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import kr.velrovio.core.BKImageList;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKThumsAdaptor;
import kr.velrovio.tools.BKTools;

public class BKNewRecordCamFragment2 extends BKRecordCamera implements View.OnClickListener , MediaRecorder.OnInfoListener
{
    /**
     * Log tag for the debug lines written by the capture and ghost-picker paths.
     */
    public static String TAG = "NSRecCamFrag";

    /**
     * Message codes for mHandler: 1 and 2 only refresh timer text, 10 and 11 start and stop the
     * recorder.
     */
    static  final int MSG_UPDATE_TIMER_STARTDESC = 1;
    static  final int MSG_UPDATE_TIMER_CURRENT = 2;

    static  final int MSG_RECORD_START = 10;
    static  final int MSG_RECORD_STOP = 11;


    /**
     * Holds whichever timer is live, the start-delay countdown or the auto-stop timer; null means
     * none, and every path that cancels or finishes one sets it back to null so the next press
     * sees a clean state.
     */
    CountDownTimer mCountdownTimer = null;

    //region Init

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIMER_STARTDESC:
                    TextView txtTimer =  (TextView)getView().findViewById(R.id.txtTimerCam);
                    if(txtTimer != null) {
                        // Shows the configured start delay with an "s" suffix, so a stored 5 reads
                        // "5s".
                        txtTimer.setText(String.format("%ds", MainActivity.getPref(PREF_RECORD_TIMER_START, 0)));
                    }
                    break;
                case MSG_UPDATE_TIMER_CURRENT:
                    TextView txtCountdown =  (TextView)getView().findViewById(R.id.txtRecordCountdown);
                    if(txtCountdown != null)
                    {
                        // Rounds milliseconds to whole seconds for display: a tick at 2990 ms
                        // gives 2.99, shown as "3", and the final message with 0 shows "0".
                        int nCountDown = Math.round(msg.arg1 /1000.f );
                        txtCountdown.setText(String.format("%d", nCountDown));
                    }
                    break;

                case MSG_RECORD_START:
                    // Recording starts first; only then is an auto-stop timer armed, so the
                    // configured duration counts from the moment the recorder was started.
                    startRecording();
                {
                    int nTime = 0;
                    nTime = MainActivity.getPref(PREF_RECORD_TIMER_DURATION, 0);
                    if(nTime > 0)
                    {
                        // Auto-stop after the duration preference in seconds, ticking each second
                        // but doing nothing on ticks; for 10 the stop fires after 10000 ms.
                        mCountdownTimer = new CountDownTimer(nTime * 1000, 1000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {

                                // Cleared before posting the stop so a later Record press does not
                                // treat a finished timer as a running countdown.
                                mCountdownTimer = null;
                                // Runs the same button animation as the Stop button, since the
                                // user did not press it here.
                                updateRecStatus(3);
                                mHandler.sendEmptyMessage(MSG_RECORD_STOP);

                                 // Sound id 3 marks an automatic end, while the start countdown
                                 // plays id 2; both are skipped when the sound preference is 0.
                                 if( MainActivity.getPref(PREF_RECORD_SOUNDON, 1) == 1)
                                    BKTools.shootSound(getContext(), 3);
                            }
                        }.start();

                    }
                }

                    break;

                case MSG_RECORD_STOP:
                    // stopRecording returns the saved file's path; a null or one-character result
                    // is treated as no file, and then only the preview restarts.
                    String strPath = stopRecording();
                    if(strPath != null && strPath.length()> 1)
                    {
                        // The new file is handed to the media scanner, added to the finder list
                        // under its parent folder, the main list is pointed at that folder, and
                        // its property popup opens if the list can find its entry by filename.
                        BKTools.sendMediaScan(MainActivity.g_main,strPath);

                        // 파일 목록에 추가
                        File file = new File(strPath);
                        BKFileFinderAdaptor.addSingleItem(file.getParent(), strPath, file.length(), 0);
                        MainActivity.g_main.adapter.setPath(BKTools.getOnlyFilepath(strPath));

                        // 추가된 항목 팝업 창 실행
                        BKTools.BKMetaData metaData = MainActivity.g_main.adapter.getItemFromFilename(strPath);
                        if(metaData != null)
                        {
                            MainActivity.g_main.popupFileproperty(metaData);
                        }
                    }


                    // Runs whether or not a file was saved, so the camera returns to preview after
                    // every stop message.
                    startPreview();
                    break;
            }
        }
    };

    /**
     * Switches the recording controls by status code: 0 record, 1 pause, 2 resume, 3 stop. Codes 0
     * and 3 chain two animations, hiding one control and revealing the other only when the hide
     * animation ends, so the two never show together; 1 and 2 only swap the pause button's icon.
     */
    void updateRecStatus(int nStatus)
    {
        final View mRecordStopLay = getView().findViewById(R.id.layRecordButton);
        final View mRecordStart =  getView().findViewById(R.id.btnRecord);
        final View mRecordStop =  getView().findViewById(R.id.btnRecordStop);
        final View mRecordPause = getView().findViewById(R.id.btnRecordPause);
        View mRecordMenu = getView().findViewById(R.id.layerRecordMenu);


        // Loaded fresh on each call, so each listener below belongs to this call's animation only.
        final Animation anim_show = AnimationUtils.loadAnimation(getContext(), R.anim.recordcam_show);
        final Animation anim_hide = AnimationUtils.loadAnimation(getContext(), R.anim.recordcam_hide);

        switch (nStatus)
        {
            case 0:     // record
                anim_hide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        mRecordStart.setVisibility(View.INVISIBLE);
                        mRecordStopLay.setVisibility(View.VISIBLE);
                        mRecordStopLay.startAnimation(anim_show);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mRecordStart.startAnimation(anim_hide);
                // The settings menu is hidden for the whole recording and shown again by status 3.
                mRecordMenu.setVisibility(View.INVISIBLE);

                break;
            case 1:     // pause
                // While paused the button shows the resume icon; status 2 puts the pause icon
                // back.
                mRecordPause.setBackground(getResources().getDrawable(R.drawable.btn_cameraresume3, null));
                break;
            case 2:     // resume
                mRecordPause.setBackground(getResources().getDrawable(R.drawable.btn_camerapause3, null));
                break;
            case 3:
            {
                anim_hide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        mRecordStopLay.setVisibility(View.INVISIBLE);
                        mRecordStart.setVisibility(View.VISIBLE);
                        mRecordStart.startAnimation(anim_show);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                mRecordStopLay.startAnimation(anim_hide);
                mRecordMenu.setVisibility(View.VISIBLE);

                break;
            }
        }


    }


    /**
     * Refreshes the mode and resolution buttons from the camera entry matching the current id,
     * size and fps. A rate at or above FPS_HIGHSPEED labels the mode as slow, anything lower as
     * normal, and the resolution reads as the frame height, so 1920x1080 shows "1080p". The
     * ghost-guide button is hidden on every refresh.
     */
    void updateCurCameraOptions()
    {
        // 설정 창에 필요한 값을 표시
        Button buttonMode = (Button)getView().findViewById(R.id.btnRecordMode);
        CameraInfo info = findCamInfo(mCurCameraInfo.strCamID, mCurCameraInfo.size, mCurCameraInfo.fps);
        if(info.fps >= FPS_HIGHSPEED)
            buttonMode.setText(getActivity().getString(R.string.menu_record_slow));
        else
            buttonMode.setText(getActivity().getString(R.string.menu_record_normal));


        // 해상도 표시
        Button buttonResolution = (Button)getView().findViewById(R.id.btnRecordRes);
        buttonResolution.setText(String.format("%dp", info.size.getHeight()));
        getView().findViewById(R.id.btnGhostGuide).setVisibility(View.INVISIBLE);
    }


    /**
     * Maps nGhostGuideType to which of the two guide images is visible and to the button's
     * background: 0 hides both, 1 shows the first, 2 shows the second; any other value changes
     * nothing.
     */
    void updateCameraGhost()
    {


        switch (nGhostGuideType)
        {
            case 0:
                getView().findViewById(R.id.imgGhostGuide01).setVisibility(View.GONE);
                getView().findViewById(R.id.imgGhostGuide02).setVisibility(View.GONE);
                getView().findViewById(R.id.btnGhostGuide).setBackground(getResources().getDrawable(R.drawable.btn_swingghost01, null));
                break;
            case 1:
                getView().findViewById(R.id.imgGhostGuide01).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.imgGhostGuide02).setVisibility(View.GONE);
                getView().findViewById(R.id.btnGhostGuide).setBackground(getResources().getDrawable(R.drawable.btn_swingghost02, null));
                break;
            case 2:
                getView().findViewById(R.id.imgGhostGuide01).setVisibility(View.GONE);
                getView().findViewById(R.id.imgGhostGuide02).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btnGhostGuide).setBackground(getResources().getDrawable(R.drawable.btn_swingghost00, null));
                break;
        }
    }

    //endregion

    int nGhostGuideType = 0;    // 0: off          1: 1                2: 2
    /**
     * Kept as a field because popup_timer's Apply listener reads it after the dialog has been
     * built.
     */
    CheckBox mCheckBoxSoundOn = null;
    /**
     * Created in onViewCreated and disabled in onDestroyView, so those two calls must stay paired.
     */
    OrientationEventListener orientationEventListener = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recordcam2, container, false);
        // Not attached here; attachToRoot is false so the fragment manager adds the view to the
        // container itself.
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both timers are reset to 0 each time the view is created, so a delay or duration chosen
        // earlier does not carry into a new session; the sound preference is left as stored.
        MainActivity.setPref(PREF_RECORD_TIMER_START, 0);
        MainActivity.setPref(PREF_RECORD_TIMER_DURATION, 0);;

        // The listener's extra value is passed straight to makeDurationFromSec and shown as the
        // elapsed recording time.
        initSurface((BKRecordcamTextureView)view.findViewById(R.id.texture), new OnBKRecordCameraListener() {
            @Override
            public void onRecordInfo(MediaRecorder mr, int what, int extra) {

                // 녹화 시간 표시
                TextView txtDuration = (TextView)getView().findViewById(R.id.txtRecDuration);
                if(txtDuration != null) {
                    txtDuration.setText(BKTools.makeDurationFromSec(extra));
                }
            }
        });


        view.findViewById(R.id.btnRecordRes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {


                final PopupMenu popupMenu = new PopupMenu(getContext(), getView().findViewById(R.id.btnRecordRes));
                popupMenu.getMenuInflater().inflate(R.menu.menu_recordresolution_empty, popupMenu.getMenu());
                Menu menu = popupMenu.getMenu();
                // Each camera entry becomes a menu item whose item id is that entry's id; the
                // click handler looks the entry up with that id as an index into mCamList, so ids
                // have to match list positions.
                for(CameraInfo info : mCamList)
                {
                    String strDesc = String.format("%dp", info.size.getHeight());
                    menu.add(Menu.NONE, info.id, 0, strDesc);
                }

                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                CameraInfo newInfo = mCamList.get(item.getItemId());
                                // The chosen entry is applied before the buttons refresh, since
                                // updateCurCameraOptions reads mCurCameraInfo.
                                setCamInfo(newInfo);

                                // 현재 상태 정보 표시
                                updateCurCameraOptions();


                                // 옵션 수행
                                return onOptionsItemSelected(item);
                            }
                        });

                popupMenu.show();

            }
        });

        // record mode
        view.findViewById(R.id.btnRecordMode).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                final PopupMenu popupMenu = new PopupMenu(getContext(), getView().findViewById(R.id.btnRecordMode));
                popupMenu.getMenuInflater().inflate(R.menu.menu_recordmode, popupMenu.getMenu());

                Menu menu = popupMenu.getMenu();
                if (menu != null) {
                    menu.findItem(R.id.menu_record_normal).setEnabled(true);

                    // The slow option is offered only when the current camera reports high-speed
                    // support, and the checked item follows the stored fps preference rather than
                    // the live camera.
                    if (!isSupportsHighSpeed(mCurCameraInfo.strCamID)) {
                        menu.findItem(R.id.menu_record_slow).setEnabled(false);
                    }else {
                        menu.findItem(R.id.menu_record_slow).setEnabled(true);
                    }

                    boolean isSlow = MainActivity.getPref(PREF_RECORD_FPS, FPS_NORMAL)>=FPS_HIGHSPEED;
                    if(isSlow) {
                        menu.findItem(R.id.menu_record_slow).setChecked(true);
                        menu.findItem(R.id.menu_record_normal).setChecked(false);
                    }else{
                        menu.findItem(R.id.menu_record_slow).setChecked(false);
                        menu.findItem(R.id.menu_record_normal).setChecked(true);
                    }
                }

                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                boolean is120Fps = false;
                                // Any item other than the slow option, including the normal one,
                                // selects the normal rate.
                                switch (item.getItemId()) {
                                    case R.id.menu_record_slow:
                                        is120Fps = true;
                                        break;
                                }

                                // The camera is reinitialised for the chosen rate before the
                                // matching entry is looked up, keeping the current id and size.
                                initCamera(mCurCameraInfo.strCamID, is120Fps);
                                CameraInfo newInfo = findCamInfo(mCurCameraInfo.strCamID, mCurCameraInfo.size, is120Fps ? FPS_HIGHSPEED : FPS_NORMAL);
                                setCamInfo(newInfo);

                                // 현재 상태 정보 표시
                                updateCurCameraOptions();


                                // 옵션 수행
                                return onOptionsItemSelected(item);
                            }
                        });

                popupMenu.show();

            }
        });


        view.findViewById(R.id.btnSwapCam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Toggles between camera ids "0" and "1": "1" gives (1+1)%2 = 0, "0" gives 1. A
                // non-numeric id would make Integer.valueOf throw.
                String strCamID = String.valueOf((Integer.valueOf(mCurCameraInfo.strCamID) + 1 ) % 2);
                boolean is120Fps = mCurCameraInfo.fps >= FPS_HIGHSPEED;
                initCamera(strCamID, is120Fps);

                // Tries to keep the current size and fps on the other camera, and falls back to
                // the normal rate at the same size when that camera has no such entry.
                CameraInfo newInfo = findCamInfo(strCamID, mCurCameraInfo.size, mCurCameraInfo.fps );
                if(newInfo == null)
                    newInfo = findCamInfo(strCamID, mCurCameraInfo.size, FPS_NORMAL);

                setCamInfo(newInfo);

                updateCurCameraOptions();
            }
        });


        // Only a non-null best entry is applied; otherwise the buttons keep their layout text.
        CameraInfo best =updateCamInfo();
        if(best != null) {
            setCamInfo(best);
            updateCurCameraOptions();
        }


        orientationEventListener = new OrientationEventListener(getContext())
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                // Buckets the device angle into four quarter turns centred on 0, 90, 180 and 270
                // degrees: 100 gives 1, 200 gives 2, 300 gives 3, and 350 or 30 give 0. The
                // unknown value -1 falls into the first test, since it is at most 45, and also
                // gives 0.
                int nNewOrientation = 0;
                if(orientation > 315 || orientation <=45)
                {
                    nNewOrientation = 0;
                }
                else{
                    if (orientation > 45 && orientation <= 135) {
                        // 가로로 돌아간 상태 (반시계 방향으로 돌린 상태를  270 도로 함)
                        nNewOrientation = 1;
                    } else if (orientation > 135 && orientation <= 225) {
                        // 거꾸로 세운 상태
                        nNewOrientation = 2;
                    } else if (orientation > 225 && orientation <= 315) {
                        // 가로로 돌린 상태 (시계 방향으로 돌린 상태를 90도로 함)
                        nNewOrientation = 3;
                    }
                }
                // Stored in the inherited nOrientation field, which this class only writes.
                nOrientation = nNewOrientation;
            }
        };

        // Enabled only on devices that can detect orientation; otherwise nOrientation keeps its
        // prior value.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }

        //----------------------------------------------------------
        // click listeners
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.btnRecord).setOnClickListener(this);
        view.findViewById(R.id.btnRecordPause).setOnClickListener(this);
        view.findViewById(R.id.btnRecordStop).setOnClickListener(this);
        view.findViewById(R.id.btnGhostGuide).setOnClickListener(this);
        view.findViewById(R.id.btnTimerCam).setOnClickListener(this);
        view.findViewById(R.id.btnCapture).setOnClickListener(this);

        view.findViewById(R.id.btnGhostCollapseImg).setOnClickListener(this);

        //----------------------------------------------------------
        // ghost 변수
        RecyclerView listImage = (RecyclerView)getView().findViewById(R.id.listGhostThums);

        // Horizontal strip of thumbnails from the picked ghost file, filled later by the
        // btnGhostGuide picker.
        listImage.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        listImage.setAdapter(new BKThumsAdaptor(getContext(), listImage, new BKThumsAdaptor.OnItemClickListener() {
            @Override
            public boolean onItemClick(BKThumsAdaptor adapter, int position, BKTools.BKMetaData item) {

                Log.d(TAG, "onItemClick :" + item.strFilename);

                // ghost mode
                BKImageList imgList = new BKImageList();
                // The tapped position indexes into the image list stored in the file, and its
                // bytes are decoded into the ghost bitmap.
                imgList.open(item.strFilename, "", false);

                byte[] arrImg = imgList.getItemData(position);
                Bitmap bitmap = BitmapFactory.decodeByteArray(arrImg, 0, arrImg.length);

                SubsamplingScaleImageView photo = getView().findViewById(R.id.imgGhostGuide03);
                photo.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_OUTSIDE);
                photo.setMinScale(0.3f);
                photo.setMaxScale(3.f);

                // Scale and centre are read before the image is replaced and reapplied after, so
                // swapping ghost frames keeps the user's zoom and pan.
                float fScale = photo.getScale();
                PointF center = photo.getCenter();
                photo.setImage(ImageSource.bitmap(bitmap));
                photo.setScaleAndCenter(fScale, center);

                photo.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.layGhost).setVisibility(View.VISIBLE);

                // Returning false leaves the event to the adapter's own handling.
                return false;
            }
        }));



        // ghost
        getView().findViewById(R.id.layMoveBtns).setVisibility(View.GONE);
        getView().findViewById(R.id.layGhostColor).setVisibility(View.GONE);
        getView().findViewById(R.id.layGhostPlay).setVisibility(View.GONE);

        View layAlpha =  getView().findViewById(R.id.layGhostAlpha);
        SeekBar seekbar = layAlpha.findViewById(R.id.seekbar);
        if(seekbar != null)
        {
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    SubsamplingScaleImageView photo = getView().findViewById(R.id.imgGhostGuide03);
                    // Ghost opacity follows the slider as a fraction of 100, so a progress of 50
                    // gives alpha 0.5; capture reads this alpha back.
                    photo.setAlpha(progress / 100.f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        getView().findViewById(R.id.btnCloseGhost).setOnClickListener(this);
        // The ghost panel starts hidden until a thumbnail is tapped.
        getView().findViewById(R.id.layGhost).setVisibility(View.GONE);

    }

    /**
     * The view's orientation listener and a pending start countdown or auto-stop timer end with
     * the view.
     */
    @Override
    public void onDestroyView() {
        orientationEventListener.disable();
        if(mCountdownTimer != null)
        {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        super.onDestroyView();
    }




    /**
     * Dispatches every button registered with this fragment as listener; the resolution, mode and
     * swap buttons have their own listeners and do not come here.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId())
        {

            case R.id.btnCapture:
            {
                // 화면을 캡쳐하기 위해 다음 과정을 수행
                BKRecordcamTextureView textureView = getView().findViewById(R.id.texture);

                // getBitmap copies the current preview frame at the texture view's size, which
                // also sizes the composed output.
                Bitmap bmpCam = textureView.getBitmap();

                // ghost 이미지를 그대로 추가 배치(scale 때문에 사이즈가 다를 수 있음,   default:0.3 ~ 3배)
                SubsamplingScaleImageView ghostImg = getView().findViewById(R.id.imgGhostGuide03);
                // The ghost view is rendered through its drawing cache so the capture holds what
                // is on screen at its current scale and pan.
                ghostImg.setDrawingCacheEnabled(true);
                ghostImg.buildDrawingCache();

                Bitmap    bmBitmap = ghostImg.getDrawingCache();

                Bitmap bmpDest = Bitmap.createBitmap(bmpCam.getWidth(), bmpCam.getHeight(), bmpCam.getConfig());

                Canvas canvas = new Canvas(bmpDest);
                // The preview sits at the view's top left, as the ghost does, so the frame fills
                // the canvas from its origin.
                canvas.drawBitmap(bmpCam, 0, 0, null);
                if(ghostImg.getVisibility() == View.VISIBLE)
                {
                    Paint paint = new Paint();
                    // The view's alpha becomes the paint alpha, so 0.5 gives 127; a hidden ghost
                    // is left out entirely.
                    paint.setAlpha((int)(ghostImg.getAlpha() * 255));
                    // An identity matrix places the cached ghost at the canvas origin, matching
                    // the view-relative layout.
                    canvas.drawBitmap(bmBitmap, new Matrix(), paint);
                }

                Log.d(TAG, "CAPTURE SIZE  bmpCam:" + bmpCam.getWidth() + "," + bmpCam.getHeight() +  "    bmBitmap:" + (bmBitmap == null ? "null" : bmBitmap.getWidth() + "," + bmBitmap.getHeight()));

                // 파일로 저장하고 이미지 스캔을 날려야 한다.
                String strFilepath = BKTools.getCaptureFilename(getContext(), "", 1);
                BKTools.saveBitmap(bmpDest, strFilepath);
                BKTools.sendMediaScan(getContext(), strFilepath);

                // The cache is released after the file is written so the next capture rebuilds it
                // from the current view.
                ghostImg.destroyDrawingCache();

                String strMessage = getContext().getString(R.string.success_capture);;
                strMessage += "\n";
                strMessage += strFilepath;
                Toast.makeText(getContext(), strMessage, Toast.LENGTH_SHORT).show();

            }
            break;

            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnGhostCollapseImg:
            {
                // 현재 상태가 펼쳐진 상태이면 접는다!
                View layGhostSub = getView().findViewById(R.id.layGhostSub);
                // Toggles the ghost sub-panel and swaps the arrow icon to match: visible becomes
                // gone with the down arrow, anything else becomes visible with the up arrow.
                if(layGhostSub.getVisibility() == View.VISIBLE) {
                    layGhostSub.setVisibility(View.GONE);
                    getView().findViewById(R.id.btnGhostCollapseImg).setBackgroundResource(R.drawable.btn_collapse_down);
                }
                else {
                    layGhostSub.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.btnGhostCollapseImg).setBackgroundResource(R.drawable.btn_collapse_up);
                }

            }
            break;

            case R.id.btnGhostGuide:
            {
                //여기서 컨텐츠 리스트에 이미지를 표시
                getView().findViewById(R.id.layGhostSub).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btnGhostCollapseImg).setBackgroundResource(R.drawable.btn_collapse_up);

                BKFileFinderAdaptor.OnItemClickListener listener = new BKFileFinderAdaptor.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(Object sender, int nRefID, BKTools.BKMetaData item) {

                        RecyclerView listImage = (RecyclerView)getView().findViewById(R.id.listGhostThums);
                        Log.d(TAG, "onItemClick  : " + nRefID);
                        BKThumsAdaptor adaptor = (BKThumsAdaptor)listImage.getAdapter();
                        if(adaptor != null) {
                            // The picked file fills the thumbnail strip and its first image is
                            // marked selected.
                            adaptor.setImageList(item.strFilename);
                            adaptor.setSelected(0);

                            Log.d(TAG, "set BKThumbAdaptor : " + adaptor.getItemCount() + ",  :" + item.strFilename);
                        }

                        // bigfileFragment 정리
                        MainActivity.g_main.onBackPressed();
                        return true;
                    }
                };

                BKBigfileFragment fragment = new BKBigfileFragment(listener, true, true);
                // The picker is pushed onto MainActivity's fragment stack, so this fragment's view
                // stays alive under it.
                MainActivity.addFragment(MainActivity.g_main, fragment);
            }
            break;

            case R.id.btnCloseGhost:
            {
                // Hides both the panel and the image, so a later thumbnail tap must show them
                // again.
                getView().findViewById(R.id.layGhost).setVisibility(View.GONE);
                getView().findViewById(R.id.imgGhostGuide03).setVisibility(View.GONE);
                break;
            }

            case R.id.btnRecord:
            {
                // Record doubles as Stop while recording, though without the status-3 animation
                // that the Stop button plays.
                if(isRecording())
                {
                    mHandler.sendEmptyMessage(MSG_RECORD_STOP);
                }else{
                    // The button animation runs at once, before any countdown starts.
                    updateRecStatus(0);

                    int nTime = 0;
                    nTime = MainActivity.getPref(PREF_RECORD_TIMER_START, 0);
                    if(nTime > 0)
                    {
                        TextView txtViewCountdown = (TextView)getView().findViewById(R.id.txtRecordCountdown);

                        // 이미 카운트 다운 중이면 중지만 하고 no record
                        if(mCountdownTimer != null)
                        {
                            mCountdownTimer.cancel();
                            mCountdownTimer = null;
                            txtViewCountdown.setVisibility(View.GONE);
                            if( isRecording() )  mHandler.sendEmptyMessage(MSG_RECORD_STOP);
                        }
                        else {
                            // The first count is posted at once, because CountDownTimer's first
                            // tick can come slightly under the full time.
                            mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATE_TIMER_CURRENT, nTime * 1000, 0, null));
                            txtViewCountdown.setVisibility(View.VISIBLE);

                            mCountdownTimer = new CountDownTimer(nTime * 1000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    // Each tick posts the remaining milliseconds as arg1; the cast
                                    // to int holds for the 3, 5 or 10 second delays the dialog
                                    // offers.
                                    mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATE_TIMER_CURRENT, (int) millisUntilFinished, 0, null));
                                }

                                public void onFinish() {
                                    mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATE_TIMER_CURRENT, 0, 0, null));
                                    txtViewCountdown.setVisibility(View.GONE);

                                    // Cleared before the start message is posted so
                                    // MSG_RECORD_START can put the auto-stop timer into the same
                                    // field.
                                    mCountdownTimer = null;

                                    if( MainActivity.getPref(PREF_RECORD_SOUNDON, 1) == 1)
                                        BKTools.shootSound(getContext(), 2);

                                    mHandler.sendEmptyMessage(MSG_RECORD_START);
                                }
                            }.start();
                        }
                    }else{
                        // With no delay set, recording starts on the next pass of the main loop.
                        mHandler.sendEmptyMessage(MSG_RECORD_START);
                    }
                }
            }
            break;

            case R.id.btnRecordPause:
            {
                if(isRecording())
                {
                    // The icon is picked from the state before pauseRecording is called: a paused
                    // recording gets the pause icon back, a running one gets the resume icon.
                    // Presses while not recording are ignored.
                    if (isRecordingPaused())
                        updateRecStatus(2);
                    else
                        updateRecStatus(1);

                    pauseRecording();
                }
            }
            break;


            case R.id.btnRecordStop:
                // A pending start countdown or auto-stop timer ends with the stop.
                if(mCountdownTimer != null)
                {
                    mCountdownTimer.cancel();
                    mCountdownTimer = null;
                    getView().findViewById(R.id.txtRecordCountdown).setVisibility(View.GONE);
                }
                // Controls animate back to the idle layout before the stop message is handled.
                updateRecStatus(3);
                mHandler.sendEmptyMessage(MSG_RECORD_STOP);
                break;
            case R.id.btnTimerCam:
                popup_timer();
                break;
        }
    }

    /**
     * Builds the timer dialog on MainActivity's static instance and preselects its radios from the
     * stored values. Only 0, 3, 5 and 10 have radios, so any other stored value leaves that group
     * unchecked. Apply saves the choices and posts a refresh of the start-delay label; Cancel
     * changes nothing.
     */
    public void popup_timer()
    {
        final AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.g_main);
        dlg.setTitle(MainActivity.g_main.getString(R.string.title_timer));

        LayoutInflater inflater = (LayoutInflater)MainActivity.g_main.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog supplies the container.
        final  View dialogview = inflater.inflate(R.layout.popup_seltimer, null);

        switch (MainActivity.getPref(PREF_RECORD_TIMER_START, 0))
        {
            case 0:   ((RadioButton)dialogview.findViewById(R.id.chkTimerStart01)).setChecked(true);  break;
            case 3:   ((RadioButton)dialogview.findViewById(R.id.chkTimerStart02)).setChecked(true);  break;
            case 5:   ((RadioButton)dialogview.findViewById(R.id.chkTimerStart03)).setChecked(true);  break;
            case 10:   ((RadioButton)dialogview.findViewById(R.id.chkTimerStart04)).setChecked(true); break;
        }

        switch (MainActivity.getPref(PREF_RECORD_TIMER_DURATION, 0)) {
            case 0:
                ((RadioButton) dialogview.findViewById(R.id.chkTimerEnd01)).setChecked(true);
                break;
            case 3:
                ((RadioButton) dialogview.findViewById(R.id.chkTimerEnd02)).setChecked(true);
                break;
            case 5:
                ((RadioButton) dialogview.findViewById(R.id.chkTimerEnd03)).setChecked(true);
                break;
            case 10:
                ((RadioButton) dialogview.findViewById(R.id.chkTimerEnd04)).setChecked(true);
                break;
        }

        mCheckBoxSoundOn = dialogview.findViewById(R.id.chkUsesRecrodSound);
        // Sound defaults to on; only a stored 0 unchecks the box.
        if(MainActivity.getPref(PREF_RECORD_SOUNDON, 1) == 0)
            mCheckBoxSoundOn.setChecked(false);
        else
            mCheckBoxSoundOn.setChecked(true);


        dlg.setView(dialogview);

        dlg.setNegativeButton(MainActivity.g_main.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.setPositiveButton(MainActivity.g_main.getString(R.string.apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                int nStartTime = 0;
                int nDurationTime = 0;

                // The first checked radio wins, and with none checked the value stays 0, meaning
                // no delay or no auto-stop.
                if(((RadioButton)dialogview.findViewById(R.id.chkTimerStart01)).isChecked()) {}
                else if (((RadioButton)dialogview.findViewById(R.id.chkTimerStart02)).isChecked()) nStartTime = 3;
                else if (((RadioButton)dialogview.findViewById(R.id.chkTimerStart03)).isChecked()) nStartTime = 5;
                else if (((RadioButton)dialogview.findViewById(R.id.chkTimerStart04)).isChecked()) nStartTime = 10;

                if(((RadioButton)dialogview.findViewById(R.id.chkTimerEnd01)).isChecked()) {}
                else if (((RadioButton)dialogview.findViewById(R.id.chkTimerEnd02)).isChecked()) nDurationTime = 3;
                else if (((RadioButton)dialogview.findViewById(R.id.chkTimerEnd03)).isChecked()) nDurationTime = 5;
                else if (((RadioButton)dialogview.findViewById(R.id.chkTimerEnd04)).isChecked()) nDurationTime = 10;

                MainActivity.setPref(PREF_RECORD_TIMER_START, nStartTime);
                MainActivity.setPref(PREF_RECORD_TIMER_DURATION, nDurationTime);
                MainActivity.setPref(PREF_RECORD_SOUNDON, mCheckBoxSoundOn.isChecked() ? 1 : 0);

                // 카메라 녹화 시작 시간 변경되었으면 이를 표시해주어야 한다.
                mHandler.sendEmptyMessage(MSG_UPDATE_TIMER_STARTDESC);
            }
        });


        // Shown on MainActivity's context, so the dialog does not depend on this fragment's view.
        AlertDialog dialog = dlg.create();
        dialog.show();
    }

}
