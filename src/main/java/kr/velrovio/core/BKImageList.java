/*
 * Holds a native image-list context. Loading the class loads the BKImageList library, and the
 * constructor runs System.gc() and native_init. The other methods apart from finalize are native
 * calls on that context. finalize only logs and leaves native_release to callers. BKImageFileItem
 * is a plain holder pairing a filename with an index.
 */
package kr.velrovio.core;

import android.util.Log;

public class BKImageList {
	static
	{		
		System.loadLibrary("BKImageList");		
	}
	
	
    static final String TAG = BKImageList.class.getSimpleName();
    /** init to null,  update from native code */
    private long mNativeContext;
    /** init to null,  update from native code */
    private long mNativeSurface;

    public BKImageList()
    {
    	System.gc();
    	native_init();
    	Log.d(TAG, "init");
    }
    
    @Override
	protected void finalize() throws Throwable {
		super.finalize();
    	Log.d(TAG, "finalize");	
	}
    
    public native void native_init();
    public native void native_release();
    
    
    public native int open(String dir,String desc,boolean vset);
    public native String getDesc();
    public native String getTitle();
    public native int getLength();
    public native int getRealLength(); 
    public native void test(byte[] tt);
    public native void closefiles();
    public native int getType(); 
    public native byte[] getThumbItemData();
    public native byte[] getThumbItemData2(int index);
    public native int getThumbCount();
	public native int getThumbItemData_index(int index);
	public native byte[] getItemData(int index);
    
    public native int addBody(String filename);
    public native int makeBig(String dir,String desc);
    public native int addBody_big(String filename,int nWidthAsJpg);
    public native int makebig_empty(String dir,String desc);
    
    public static class BKImageFileItem
    {
    	public String filename;
    	public int index;
    }
}
