/*
 * Java side of a native media player and recorder. The static block loads the FFmpeg and OpenAL
 * libraries and then BKCore, and most methods are native calls on the state set up by native_init,
 * which the constructor runs. The configuration statics and status constants are plain values for
 * callers to read and pass on. Events reach the UI through the shared static mHandler in
 * SEventCallback.
 */
package kr.velrovio.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BKCore {
	/**
	 * The five FFmpeg libraries and OpenAL load before BKCore. A failed load throws
	 * UnsatisfiedLinkError, and the class then cannot be initialised.
	 */
	static
	{
		System.loadLibrary("avutil");
		System.loadLibrary("avformat");
		System.loadLibrary("avcodec");
		System.loadLibrary("swresample");
		System.loadLibrary("swscale");
		System.loadLibrary("openal");
		System.loadLibrary("BKCore");		
	}
	
    /** init to null,  update from native code */
    private long mNativeContext;
    /** init to null,  update from native code */
    private long mNativeSurface;

    /**
     * System.gc() runs before native_init on every construction. finalize only logs and does not
     * call native_release, so releasing native state is left to callers.
     */
    public BKCore()
    {
    	System.gc();
    	native_init();
    	Log.d("BKCore", "BKCore init");
    }
    
    @Override
	protected void finalize() throws Throwable {
		super.finalize();
    	Log.d("BKCore", "BKCore finalize");	
	}
    
    public native void native_init();
    public native void native_release();

    
    /**
     * No method in this class reads these statics. setConfigure takes its values as arguments, so
     * changing a field has no effect until it is passed to that call.
     */
    public static int nSizeOfMemAlloc = 0;

    public static boolean bUseColorSpaceTran = false;
    public static int nColor = -1;
	public static int nColorScaleWidth = 1;
	public static int nColorScaleHeight = 1;
	public static boolean bShowDebugInfo = true;


	public static boolean bUsesSWDecode = true;

	public static boolean bSuperAccept = false;
	public static boolean bNoUseComparevideo_downscale = false;
	public static boolean bUseComparevideo_playonstart = false;

    public static final int E_EVENT_STATUS_CHANGES = 1;
    public static final int E_EVENT_PLAYSPEED_CHAGNES = 2;

    public native void setConfigure(int nSizeOfMemAlloc, int nColorScaleWidth, int nColorScaleHeight, int nColor, int bEnableJPegEncode, float defaultPlaySpeed, float SyncFrameRate);
    
    public String strFilename = null;
    public String strRecFilename = null;
    
    public native int startFile(String filename,boolean is_onvifvideo);
    public static native int exeFFMPEG(String filename);
    
    public native boolean connect(long a,int b);
    
    public native int getStatus();
    /**
     * Values to compare with getStatus(); 6 to 8 have no constant here.
     */
    public static final int BKSTATUS_E_NOTLOAD = 0;
    public static final int BKSTATUS_E_STOPPING = 1;
    public static final int BKSTATUS_E_STOPPED = 2;
    public static final int BKSTATUS_E_ENDPOS = 3;
    public static final int BKSTATUS_E_PLAYING = 4;
    public static final int BKSTATUS_E_PAUSE = 5;
    public static final int BKSTATUS_E_PKT_BUFFERING = 9;

    public native int getABufferSize();
    public native int getABuffer(int len,byte[] buffer);
    public native int getABuffer_clear();
    public native int getSampleRate();
    public native int getBitPerSample();
    public native int getChannel();
    public native int moveStep(int step);
    public native void stopFile();
    
    public native long[] getPosePTS();
    public native void setPosePTS(long[] posePTS);
    public native void setPlaySpeed(float speed);
    public native float getPlaySpeed();
    public native int getMediaInfo(Object imageinfoc);

    public native int getMediaInfo2(Object imageinfoc,boolean fastload);
    public native int getMediaInfo3(String filename,Object res);
    
    public native int initSurface(Object surface);
    
    public native int attachRenderer(Object renderer);    
    public native int attachRendererA(Object rendererA);
    public native int attachRendererV(Object rendererV);
    

    
    public native long getCurrentTime();
    public native boolean isEndOfStream();
    public native int seekTime(long time);

    public native float getSyncFrameRate();
    public native void moveSyncFrameRate(float rate);
    public native boolean isApplySyncData();
    
    

	public native String getLogString();
	
	public native int startREC(String filename,boolean withZoom);
	public native boolean getlockBufferClearing();
	public native void lockBufferClearing(boolean lockbufferclearing);
	public native int stopREC();
    
    /**
     * Posts a Message whose what is e and whose obj is v boxed. For example,
     * SEventCallback(E_EVENT_STATUS_CHANGES, BKSTATUS_E_PLAYING) posts what 1 with obj Integer 4.
     * With no handler set, the event is dropped.
     */
    public static void SEventCallback(int e, int v)
    {        	
    	// Read once, so a handler set to null meanwhile on the UI thread is not read again.
    	Handler handler = mHandler;
    	if(handler!=null)
    	{
    		handler.sendMessage(Message.obtain(handler,e, Integer.valueOf(v)));
    	}
    }
    
    /**
     * The instance variant only logs the pair and does not forward it to mHandler.
     */
    public void EventCallback(int e, int v)
    {
    	   	
        Log.d("BKCore", String.format("EventCallback %d=%d", e, v));
    }

    
    /**
     * Static, so one handler serves every BKCore instance, and setting it replaces the receiver
     * for all of them.
     */
    public static Handler mHandler = null;

	public native Bitmap extractThumbnailBitmap(String filepath,String UUID);

	public native int checkEncType(String filename,String UUID);
	
	public native int test(String filename,boolean faststart);
	public native int test_step(String filename,boolean faststart);

	public native boolean isREC();
	public native int setWatermark(Bitmap bitmap4addimage);

	public native void setEncDecKey(String key);
	public native void setEncProKey(String key);
	public native int repacking(String src, String dst, String orgfileuuid,String chkfileuuid);

	public native float getDefaultSpeed();
	public native void setSectionReplay(boolean enable,long start_time,long end_time,int delta_time);
	public native int getSectionReplayType();


	
}
