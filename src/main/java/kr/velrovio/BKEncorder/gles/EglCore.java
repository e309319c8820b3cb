/*
 * Sets up EGL for drawing into an encoder's input surface. The constructor initializes the default
 * display, picks one recordable RGBA8888 ES2 config and creates a context on it. Window surfaces
 * are made from that display and config, then made current, stamped with a presentation time,
 * swapped and destroyed through the surface methods. release() destroys only the context, so each
 * window surface has to go through releaseSurface first.
 */
package kr.velrovio.BKEncorder.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * EGL display, config and an OpenGL ES 2 context that shares its objects (textures, programs)
 * with the given context, so frames drawn for the screen can be drawn again into an encoder's
 * input surface. The config is recordable (EGL_RECORDABLE_ANDROID).
 */
public class EglCore {
    static final String TAG = "EglCore";

    EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    EGLConfig mEGLConfig = null;

    /** Must be called on a thread where sharedContext is current (or with EGL_NO_CONTEXT). */
    public EglCore( EGLContext sharedContext )
    {
        mEGLDisplay = EGL14.eglGetDisplay( EGL14.EGL_DEFAULT_DISPLAY );
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor into version[1];
        // both are logged once the context exists.
        if ( !EGL14.eglInitialize( mEGLDisplay, version, 0, version, 1 ) )
            throw new RuntimeException( "unable to initialize EGL14" );

        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested, and a call that succeeds with zero matches is also treated
        // as failure by the numConfigs check.
        if ( !EGL14.eglChooseConfig( mEGLDisplay, attribList, 0, configs, 0, 1, numConfigs, 0 ) || numConfigs[0] < 1 )
            throw new RuntimeException( "unable to find a recordable RGBA8888 config" );
        mEGLConfig = configs[0];

        int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
        mEGLContext = EGL14.eglCreateContext( mEGLDisplay, mEGLConfig,
                sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext, contextAttribs, 0 );
        if ( mEGLContext == null || mEGLContext == EGL14.EGL_NO_CONTEXT )
            throw new RuntimeException( "eglCreateContext failed: 0x" + Integer.toHexString( EGL14.eglGetError() ) );
        Log.d( TAG, "EGL context created, version " + version[0] + "." + version[1] );
    }

    public EGLSurface createWindowSurface( Object surface )
    {
        int[] surfaceAttribs = { EGL14.EGL_NONE };
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface( mEGLDisplay, mEGLConfig, surface, surfaceAttribs, 0 );
        if ( eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE )
            throw new RuntimeException( "eglCreateWindowSurface failed: 0x" + Integer.toHexString( EGL14.eglGetError() ) );
        return eglSurface;
    }

    public void makeCurrent( EGLSurface eglSurface )
    {
        // The same surface serves for both draw and read; a failure is only logged, so GL calls
        // that follow still go to whatever was current before.
        if ( !EGL14.eglMakeCurrent( mEGLDisplay, eglSurface, eglSurface, mEGLContext ) )
            Log.e( TAG, "eglMakeCurrent failed" );
    }

    public boolean swapBuffers( EGLSurface eglSurface )
    {
        // The result reaches WindowSurface.swapBuffers, and BKVideoTextureWriter wakes the encoder
        // only when it is true.
        return EGL14.eglSwapBuffers( mEGLDisplay, eglSurface );
    }

    /** nsecs is the frame's presentation time handed to the encoder. */
    public void setPresentationTime( EGLSurface eglSurface, long nsecs )
    {
        EGLExt.eglPresentationTimeANDROID( mEGLDisplay, eglSurface, nsecs );
    }

    public void releaseSurface( EGLSurface eglSurface )
    {
        EGL14.eglDestroySurface( mEGLDisplay, eglSurface );
    }

    public void release()
    {
        // Because the fields are reset below, a second release() skips eglDestroyContext; the
        // display itself is never terminated here.
        if ( mEGLDisplay != EGL14.EGL_NO_DISPLAY ) {
            EGL14.eglDestroyContext( mEGLDisplay, mEGLContext );
        }
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLConfig = null;
    }
}
