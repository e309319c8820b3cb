package kr.velrovio.BKEncorder;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import kr.velrovio.BKEncorder.gles.WindowSurface;

/**
 * Writes the rendered frames into the video encoder: on the GL thread drawFrame() makes the
 * encoder's input surface current, lets the renderer draw the frame into it, swaps it with a
 * presentation time and asks the encoder to drain. The encoder's drain thread starts here.
 */
public class BKVideoTextureWriter {
    static final String TAG = "BKVideoTextureWriter";

    BKVideoEncoder mVideoEncoder = null;

    public BKVideoTextureWriter( BKVideoEncoder encoder )
    {
        mVideoEncoder = encoder;
        new Thread( mVideoEncoder, "BKVideoEncoder" ).start();
    }

    /**
     * Runs on the GL thread after the screen frame is drawn. The renderer's current EGL surface and
     * context are restored afterwards.
     */
    public void drawFrame( WindowSurface surface, int nWidth, int nHeight, Runnable drawer )
    {
        BKVideoEncoder encoder = mVideoEncoder;
        if ( encoder == null || surface == null || !surface.isValid() )
            return;

        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface( EGL14.EGL_DRAW );
        EGLSurface readSurface = EGL14.eglGetCurrentSurface( EGL14.EGL_READ );
        EGLContext context = EGL14.eglGetCurrentContext();

        surface.makeCurrent();
        GLES20.glViewport( 0, 0, nWidth, nHeight );
        drawer.run();
        surface.setPresentationTime( System.nanoTime() );
        if ( surface.swapBuffers() )
            encoder.frameAvailableSoon();

        if ( !EGL14.eglMakeCurrent( display, drawSurface, readSurface, context ) )
            Log.e( TAG, "restoring the renderer's EGL surface failed" );
    }

    public void stopRecording()
    {
        mVideoEncoder = null;
    }
}
