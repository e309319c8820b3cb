package kr.velrovio.BKEncorder.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on a Surface (the encoder's input), drawn with an EglCore's context.
 * setFPSLimit(n) lets swapBuffers() pass at most n frames a second (0: no limit).
 */
public class WindowSurface {
    EglCore mEglCore;
    EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    Surface mSurface;
    boolean bReleaseSurface;

    int mFPSLimit = 0;
    long mLastSwapNs = 0;

    /** Without a core or a surface (no EGL on the host) nothing is created and nothing is drawn. */
    public WindowSurface( EglCore eglCore, Surface surface, boolean releaseSurface )
    {
        mEglCore = eglCore;
        mSurface = surface;
        bReleaseSurface = releaseSurface;
        if ( mEglCore != null && mSurface != null )
            mEGLSurface = mEglCore.createWindowSurface( mSurface );
    }

    public boolean isValid() { return mEGLSurface != EGL14.EGL_NO_SURFACE; }

    public void setFPSLimit( int fps ) { mFPSLimit = fps; }

    public void makeCurrent()
    {
        if ( isValid() )
            mEglCore.makeCurrent( mEGLSurface );
    }

    public void setPresentationTime( long nsecs )
    {
        if ( isValid() )
            mEglCore.setPresentationTime( mEGLSurface, nsecs );
    }

    /** Returns false when the frame was dropped by the FPS limit or could not be swapped. */
    public boolean swapBuffers()
    {
        if ( !isValid() )
            return false;
        long now = System.nanoTime();
        if ( mFPSLimit > 0 && mLastSwapNs != 0 && now - mLastSwapNs < 1000000000L / mFPSLimit )
            return false;
        mLastSwapNs = now;
        return mEglCore.swapBuffers( mEGLSurface );
    }

    public void release()
    {
        if ( isValid() )
            mEglCore.releaseSurface( mEGLSurface );
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        if ( bReleaseSurface && mSurface != null )
            mSurface.release();
        mSurface = null;
    }
}
