package kr.velrovio.core;

import android.util.Log;

/**
 * Java side of the engine's audio renderer. BKCore.attachRendererA hands it to the engine; its
 * natives live in libBKCore, and native_release must be called explicitly.
 */
public class BKARenderAL {
	static
	{
		System.loadLibrary("BKCore");
	}

    /** init to null,  update from native code */
    private long mNativeContext;

    public BKARenderAL()
    {
    	native_init();
    	Log.d("BKARenderAL", "init");
    }

    public native void native_init();
    public native void native_release();
}
