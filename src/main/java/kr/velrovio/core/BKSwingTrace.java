/*
 * Wraps the native BKSwingTrace library. Construction runs System.gc() and then init, and finalize
 * only logs, leaving release to callers. Progress comes back through the static EventCallback,
 * which forwards it to the shared Handler in mHandler.
 */
package kr.velrovio.core;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BKSwingTrace {
	
	static
	{		
		System.loadLibrary("BKSwingTrace");		
	}
	
	
    static final String TAG = BKSwingTrace.class.getSimpleName();
    /** init to null,  update from native code */
    private long mNativeContext;
    /** init to null,  update from native code */
    private long mNativeSurface;

    public BKSwingTrace()
    {
    	System.gc();
    	init();
    	Log.d(TAG, "init");
    }
    
    @Override
	protected void finalize() throws Throwable {
		super.finalize();
    	Log.d(TAG, "finalize");	
	}
    
    public native void init();
    public native void release();
    
    public native Object detectFace(String  filename);
    public native int getAutoParameters(String filename,long startpt_x,long startpt_y,long maskpt_x,long maskpt_y,Object filedata);
    public native int runPoseTrace(String filename,String movietree,long startpt_x,long startpt_y,long maskpt_x,long maskpt_y,Object filedata);
    public native void stopPoseTrace();
    public native int setBitmask(Object in_Byte_zz);

    public native void setEncDecKey(String enckey,String deckey);  // first : enc key, second : dec key (movietree)
    public native int setWatermark(Object bitmap);
    
    /**
     * Posts message what 2 with b and c each divided by 10 as arg1 and arg2, so b=57 and c=123
     * give 5 and 12. The argument a is ignored, and nothing is sent when mHandler is null.
     */
    public static void EventCallback(int a,int b,int c)
    {        	
    	if(mHandler!=null)
    		mHandler.sendMessage(Message.obtain(mHandler, 2, b/10, c/10,null));
    }
    public static Handler mHandler = null;
}
