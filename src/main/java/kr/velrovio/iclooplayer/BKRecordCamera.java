/*
 * Drives the record screen's camera in stages: updateCamInfo gathers every camera's 16:9 sizes
 * into mAllCamList and narrows them to one camera and mode in mCamList; setCamInfo picks an entry
 * and either opens that camera or rebuilds the session. startPreview builds a capture session
 * whose targets are the texture view's surface and, once startRecording has prepared one, the
 * MediaRecorder's surface. The recorder is therefore started inside the session's onConfigured
 * callback, not in startRecording. Camera callbacks and the one-second record timer all run on
 * mCamHandler, which uses the main looper. onPause stops any recording and releases the camera;
 * onResume opens it again.
 */
package kr.velrovio.iclooplayer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.velrovio.tools.BKTools;

/**
 * Camera part of the record screen: Camera2 preview on a BKRecordcamTextureView and MediaRecorder
 * recording. mCamList holds the recording sizes of one camera in one mode (normal 30 fps or slow
 * motion 120 fps) for the resolution menu, each CameraInfo.id being its index there. While
 * recording, the listener hears the elapsed seconds once a second (extra) and every
 * MediaRecorder.onInfo event.
 */
public class BKRecordCamera extends Fragment implements MediaRecorder.OnInfoListener {
    static final String TAG = "BKRecordCamera";

    public static final String PREF_RECORD_TIMER_START    = "record_timer_start";     // 녹화 시작 지연 (초)
    public static final String PREF_RECORD_TIMER_DURATION = "record_timer_duration";  // 자동 정지 (초)
    public static final String PREF_RECORD_SOUNDON        = "record_soundon";         // 타이머 소리 1:on 0:off
    /**
     * Written by setCamInfo and read by updateCamInfo, so the screen starts in the mode last used.
     */
    public static final String PREF_RECORD_FPS            = "record_fps";             // 마지막 녹화 fps

    /**
     * Matched in onRequestPermissionsResult to open the camera once access is granted.
     */
    static final int REQUEST_CAMERA_PERMISSION = 3001;
    static final int FPS_NORMAL = 30;
    /**
     * Any fps of at least this value counts as slow-motion mode in initCamera, isSupportsHighSpeed
     * and startPreview.
     */
    static final int FPS_HIGHSPEED = 120;

    /**
     * One recording choice: a camera id, a size and an fps. The same objects are shared between
     * mAllCamList and mCamList.
     */
    public static class CameraInfo {
        public int id;              // mCamList 의 위치
        public String strCamID;
        public Size size;
        public int fps;
    }

    public interface OnBKRecordCameraListener {
        void onRecordInfo(MediaRecorder mr, int what, int extra);
    }

    /**
     * Subset of mAllCamList for one camera and mode, kept in its descending-height order;
     * initCamera rebuilds it and renumbers each id.
     */
    ArrayList<CameraInfo> mCamList = new ArrayList<>();
    /**
     * Every camera, size and fps found, deduplicated by addCamInfo and sorted by height, highest
     * first.
     */
    ArrayList<CameraInfo> mAllCamList = new ArrayList<>();
    CameraInfo mCurCameraInfo = null;
    /**
     * getOrientationHint turns this into degrees as nOrientation * 90.
     */
    int nOrientation = 0;       // 0: 세로  1, 3: 가로  2: 거꾸로

    BKRecordcamTextureView mTextureView = null;
    OnBKRecordCameraListener mListener = null;
    CameraDevice mCameraDevice = null;
    CameraCaptureSession mSession = null;
    /**
     * True from the openCamera request until its callback or failure, so onResume does not start a
     * second open.
     */
    boolean bCameraOpening = false;

    MediaRecorder mMediaRecorder = null;
    String mStrRecordFile = null;
    /**
     * bRecording is set once the recorder is prepared; bRecorderStarted only after
     * MediaRecorder.start in onConfigured. The timer and pause need the latter.
     */
    boolean bRecording = false;
    boolean bRecorderStarted = false;
    boolean bRecordingPaused = false;
    int nRecordSec = 0;

    Handler mCamHandler = new Handler(Looper.getMainLooper());

    /**
     * Ticks only while the recorder is started; paused seconds are not counted, but the timer
     * keeps rescheduling itself so counting goes on after resume.
     */
    Runnable mRecordTimer = new Runnable() {
        @Override
        public void run() {
            if (!bRecorderStarted)
                return;
            if (!bRecordingPaused) {
                nRecordSec++;
                if (mListener != null)
                    mListener.onRecordInfo(mMediaRecorder, MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN, nRecordSec);
            }
            mCamHandler.postDelayed(this, 1000);
        }
    };

    public BKRecordCamera() {
    }

    //region camera list

    /**
     * Reads every camera's recording sizes (16:9 up to 2160p) at 30 fps and, where the camera
     * offers it, at 120 fps. Starts with the first camera in the mode of PREF_RECORD_FPS and returns
     * its largest size up to 1080p, or null when there is no camera.
     */
    public CameraInfo updateCamInfo() {
        mAllCamList.clear();
        String strFirstID = null;
        // getContext needs the fragment to be attached.
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String strCamID : manager.getCameraIdList()) {
                StreamConfigurationMap map = manager.getCameraCharacteristics(strCamID).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Cameras without a stream map are skipped; the first camera that has one becomes
                // the starting camera.
                if (map == null)
                    continue;
                if (strFirstID == null)
                    strFirstID = strCamID;

                for (Size size : map.getOutputSizes(MediaRecorder.class)) {
                    if (isVideoSize(size))
                        addCamInfo(strCamID, size, FPS_NORMAL);
                }
                // A size can report several fps ranges, so one high-speed size can match more than
                // once; addCamInfo drops the repeats.
                for (Size size : map.getHighSpeedVideoSizes()) {
                    for (Range<Integer> range : map.getHighSpeedVideoFpsRangesFor(size)) {
                        if (isVideoSize(size) && range.getUpper() >= FPS_HIGHSPEED)
                            addCamInfo(strCamID, size, FPS_HIGHSPEED);
                    }
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "updateCamInfo : " + e.getMessage());
        }

        // 해상도 높은 순
        Collections.sort(mAllCamList, new Comparator<CameraInfo>() {
            @Override
            public int compare(CameraInfo a, CameraInfo b) {
                // Descending height, e.g. 2160 before 1080 before 720. Heights are at most 2160,
                // so the subtraction cannot overflow.
                return b.size.getHeight() - a.size.getHeight();
            }
        });

        if (strFirstID == null)
            return null;

        // The saved mode is used only if this camera actually has 120 fps entries; otherwise it
        // falls back to normal 30 fps.
        boolean bHighSpeed = MainActivity.getPref(PREF_RECORD_FPS, FPS_NORMAL) >= FPS_HIGHSPEED && isSupportsHighSpeed(strFirstID);
        initCamera(strFirstID, bHighSpeed);
        // mCamList is ordered by descending height, so the first entry at or below 1080 is the
        // largest such size; e.g. 2160, 1080, 720 gives 1080. If every size is taller, the largest
        // is returned.
        for (CameraInfo info : mCamList) {
            if (info.size.getHeight() <= 1080)
                return info;
        }
        return mCamList.isEmpty() ? null : mCamList.get(0);
    }

    boolean isVideoSize(Size size) {
        // Exact 16:9 test: 1920x1080 passes since 1920*9 == 1080*16, 1440x1080 fails; 3840x2160
        // passes the height limit, 7680x4320 does not.
        return size.getWidth() * 9 == size.getHeight() * 16 && size.getHeight() <= 2160;
    }

    void addCamInfo(String strCamID, Size size, int fps) {
        if (findCamInfo(strCamID, size, fps) != null)
            return;
        CameraInfo info = new CameraInfo();
        info.strCamID = strCamID;
        info.size = size;
        info.fps = fps;
        mAllCamList.add(info);
    }

    /**
     * Fills mCamList with the sizes of one camera in one mode (120 fps when bHighSpeed).
     */
    public void initCamera(String strCamID, boolean bHighSpeed) {
        mCamList.clear();
        for (CameraInfo info : mAllCamList) {
            // The mode test compares the fps class with bHighSpeed, so normal and slow-motion
            // entries never mix in one list.
            if (info.strCamID.equals(strCamID) && (info.fps >= FPS_HIGHSPEED) == bHighSpeed) {
                // ids are overwritten on every call because the objects are shared, so an id is
                // valid only for the current mCamList.
                info.id = mCamList.size();
                mCamList.add(info);
            }
        }
    }

    public CameraInfo findCamInfo(String strCamID, Size size, int fps) {
        for (CameraInfo info : mAllCamList) {
            if (info.strCamID.equals(strCamID) && info.size.equals(size) && info.fps == fps)
                return info;
        }
        return null;
    }

    public boolean isSupportsHighSpeed(String strCamID) {
        for (CameraInfo info : mAllCamList) {
            if (info.strCamID.equals(strCamID) && info.fps >= FPS_HIGHSPEED)
                return true;
        }
        return false;
    }

    /**
     * Uses the camera, size and fps of info (null: the first entry of mCamList); opens the camera
     * when it changes, else restarts the preview in the new size.
     */
    public void setCamInfo(CameraInfo info) {
        if (info == null && !mCamList.isEmpty())
            info = mCamList.get(0);
        if (info == null)
            return;

        // A different camera needs a new device; the same camera only needs a new session for the
        // new size or fps.
        boolean bReopen = mCameraDevice == null || !mCameraDevice.getId().equals(info.strCamID);
        mCurCameraInfo = info;
        // Saved so the next updateCamInfo starts in this mode.
        MainActivity.setPref(PREF_RECORD_FPS, info.fps);

        // 세로 화면 : 가로 해상도를 돌려서 표시
        if (mTextureView != null)
            mTextureView.setAspectRatio(info.size.getHeight(), info.size.getWidth());

        // After a reopen the preview is started from onOpened.
        if (bReopen)
            openCamera(info.strCamID);
        else
            startPreview();
    }

    //endregion

    //region camera

    public void initSurface(BKRecordcamTextureView textureView, OnBKRecordCameraListener listener) {
        mTextureView = textureView;
        mListener = listener;

        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                // startPreview returns early until both the camera and this surface exist;
                // whichever arrives second builds the session.
                startPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });

        // When permission is missing the camera cannot open yet; onRequestPermissionsResult opens
        // it after it is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reopens only if a camera was already chosen while permission was missing.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mCurCameraInfo != null)
            openCamera(mCurCameraInfo.strCamID);
    }

    void openCamera(String strCamID) {
        // Closing first means at most one device and session are held at a time.
        closeCamera();
        // 권한이 없으면 권한 허용 후 다시 연다.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;

        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            bCameraOpening = true;
            manager.openCamera(strCamID, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    bCameraOpening = false;
                    mCameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    bCameraOpening = false;
                    camera.close();
                    // Only clears the field when it still refers to this device, so a late
                    // callback for an older device does not drop the current one.
                    if (mCameraDevice == camera)
                        mCameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    Log.e(TAG, "camera error : " + error);
                    // Errors are handled the same way as a disconnect: the device is closed and
                    // forgotten.
                    onDisconnected(camera);
                }
            }, mCamHandler);
        } catch (CameraAccessException e) {
            bCameraOpening = false;
            Log.e(TAG, "openCamera : " + e.getMessage());
        }
    }

    void closeSession() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
    }

    void closeCamera() {
        closeSession();
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    /**
     * (Re)starts the capture session: the preview, plus the recorder while a recording is
     * prepared. The recorder starts once the session is configured.
     */
    public void startPreview() {
        if (mCameraDevice == null || mCurCameraInfo == null)
            return;
        // Any running session is closed first, since the surface set changes between preview-only
        // and recording.
        closeSession();

        final boolean bHighSpeed = mCurCameraInfo.fps >= FPS_HIGHSPEED;
        List<Surface> surfaces = new ArrayList<>();
        SurfaceTexture texture = mTextureView != null ? mTextureView.getSurfaceTexture() : null;
        if (texture != null) {
            // The preview buffer uses the recording size; the TextureView then scales it to the
            // ratio set in setCamInfo.
            texture.setDefaultBufferSize(mCurCameraInfo.size.getWidth(), mCurCameraInfo.size.getHeight());
            surfaces.add(new Surface(texture));
        }
        // The recorder surface is added only after startRecording has prepared a recorder.
        if (mMediaRecorder != null)
            surfaces.add(mMediaRecorder.getSurface());
        // 미리보기 화면이 준비되면 다시 호출된다.
        if (surfaces.isEmpty())
            return;

        try {
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(
                    mMediaRecorder != null ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
            for (Surface surface : surfaces)
                builder.addTarget(surface);
            if (bHighSpeed)
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(FPS_HIGHSPEED, FPS_HIGHSPEED));

            CameraCaptureSession.StateCallback callback = new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    mSession = session;
                    try {
                        if (bHighSpeed) {
                            // The cast holds because bHighSpeed sessions are created with
                            // createConstrainedHighSpeedCaptureSession below.
                            CameraConstrainedHighSpeedCaptureSession hsSession = (CameraConstrainedHighSpeedCaptureSession) session;
                            hsSession.setRepeatingBurst(hsSession.createHighSpeedRequestList(builder.build()), null, mCamHandler);
                        } else {
                            session.setRepeatingRequest(builder.build(), null, mCamHandler);
                        }
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "setRepeatingRequest : " + e.getMessage());
                    }

                    // 녹화 준비 상태이면 녹화 시작
                    if (mMediaRecorder != null && bRecording && !bRecorderStarted) {
                        mMediaRecorder.start();
                        bRecorderStarted = true;
                        nRecordSec = 0;
                        // The count restarts at zero and the first tick comes one second after
                        // start.
                        mCamHandler.postDelayed(mRecordTimer, 1000);
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.e(TAG, "onConfigureFailed");
                }
            };

            if (bHighSpeed)
                mCameraDevice.createConstrainedHighSpeedCaptureSession(surfaces, callback, mCamHandler);
            else
                mCameraDevice.createCaptureSession(surfaces, callback, mCamHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "startPreview : " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens only when a camera was chosen, none is open and no open is pending.
        if (mCurCameraInfo != null && mCameraDevice == null && !bCameraOpening)
            openCamera(mCurCameraInfo.strCamID);
    }

    @Override
    public void onPause() {
        // The recording is finished before the camera closes; the returned path is not used here.
        if (bRecording)
            stopRecording();
        closeCamera();
        // Cleared so onResume can open again even if an open was still pending when paused.
        bCameraOpening = false;
        super.onPause();
    }

    //endregion

    //region record

    /**
     * Prepares the recorder for the current camera info into a new recording file; it starts when
     * the camera session with its surface is configured.
     */
    public void startRecording() {
        if (mCurCameraInfo == null)
            return;

        mStrRecordFile = BKTools.getRECFilename(getContext(), "");
        int nWidth = mCurCameraInfo.size.getWidth();
        int nHeight = mCurCameraInfo.size.getHeight();

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setOnInfoListener(this);
        // MediaRecorder needs this order: sources before the output format, and the format before
        // encoders, size, rate and bit rate.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoSize(nWidth, nHeight);
        mMediaRecorder.setVideoFrameRate(mCurCameraInfo.fps);
        // Bit rate is a quarter of pixels per second: 1920*1080*30/4 = 15552000 bps; the largest
        // case, 3840*2160*120 = 995328000 before dividing, still fits in an int.
        mMediaRecorder.setVideoEncodingBitRate(nWidth * nHeight * mCurCameraInfo.fps / 4);
        mMediaRecorder.setOrientationHint(getOrientationHint());

        try {
            // The file is opened only to pass its descriptor, and it is closed in finally whether
            // prepare succeeds or fails.
            RandomAccessFile file = new RandomAccessFile(mStrRecordFile, "rw");
            try {
                mMediaRecorder.setOutputFile(file.getFD());
                mMediaRecorder.prepare();
            } finally {
                file.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "startRecording : " + e.getMessage());
            // On failure the recorder is dropped and bRecording stays unchanged, so the session
            // keeps showing only the preview.
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }

        bRecording = true;
        bRecorderStarted = false;
        bRecordingPaused = false;
        // Rebuilds the session with the recorder surface; the recorder then starts in
        // onConfigured.
        startPreview();
    }

    int getOrientationHint() {
        // 90 degrees is assumed when the camera does not report its sensor orientation.
        int nSensor = 90;
        boolean bFront = false;
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics cc = manager.getCameraCharacteristics(mCurCameraInfo.strCamID);
            Integer sensor = cc.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Integer facing = cc.get(CameraCharacteristics.LENS_FACING);
            if (sensor != null)
                nSensor = sensor;
            bFront = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (CameraAccessException e) {
            Log.e(TAG, "getOrientationHint : " + e.getMessage());
        }
        int nDevice = nOrientation * 90;
        // Example: a back camera with sensor 90 and nOrientation 1 gives 180; a front camera with
        // sensor 270 and nOrientation 1 gives (270 - 90 + 360) % 360 = 180. Adding 360 keeps the
        // front result non-negative.
        return bFront ? (nSensor - nDevice + 360) % 360 : (nSensor + nDevice) % 360;
    }

    /**
     * Stops and returns the recorded file, or null when nothing was recorded.
     */
    public String stopRecording() {
        String strPath = null;
        // The timer is stopped first so it makes no more listener calls during teardown.
        mCamHandler.removeCallbacks(mRecordTimer);
        if (mMediaRecorder != null) {
            // A recorder that was prepared but never started is only released; stop is not called
            // on it.
            if (bRecorderStarted) {
                try {
                    mMediaRecorder.stop();
                    // The path is returned only after stop succeeds.
                    strPath = mStrRecordFile;
                } catch (RuntimeException e) {
                    // 녹화된 데이터가 없는 경우
                    Log.e(TAG, "stopRecording : " + e.getMessage());
                }
            }
            // The session still targets the recorder surface, so it is closed before the recorder
            // is released; the preview comes back only when startPreview runs again.
            closeSession();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // When no usable recording was made, the prepared file is deleted.
        if (strPath == null && mStrRecordFile != null)
            new File(mStrRecordFile).delete();

        mStrRecordFile = null;
        bRecording = false;
        bRecorderStarted = false;
        bRecordingPaused = false;
        return strPath;
    }

    /**
     * Pauses a running recording, or resumes a paused one.
     */
    public void pauseRecording() {
        // Only a started recorder can be paused; mRecordTimer stops counting while
        // bRecordingPaused is set.
        if (mMediaRecorder == null || !bRecorderStarted)
            return;
        if (bRecordingPaused) {
            mMediaRecorder.resume();
            bRecordingPaused = false;
        } else {
            mMediaRecorder.pause();
            bRecordingPaused = true;
        }
    }

    public boolean isRecording() {
        return bRecording;
    }

    public boolean isRecordingPaused() {
        return bRecordingPaused;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (mListener != null)
            mListener.onRecordInfo(mr, what, extra);
    }

    //endregion
}
