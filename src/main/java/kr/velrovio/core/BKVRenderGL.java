/*
 * Stand-in renderer: it draws no video frames (the engine stand-in decodes none), so each clip is
 * black, and it keeps the colour, filter and mask values it is given without drawing them. A
 * capture shows the ghost images and the drawing overlay over black.
 */
package kr.velrovio.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.Choreographer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.velrovio.BKEncorder.BKGLSurfaceViewCapturable;

/**
 * The player's video view. BKCore.attachRendererV hands it to the engine, which reports each
 * player's clip through setVideoInfo(). It keeps the drawing state of its layers and draws them
 * with OpenGL ES 2 on the GL thread, redrawn on every Choreographer frame while mRenderThread runs.
 * Layer index: -1 the whole picture, 0 the main video, 1 the compare video or the ghost image.
 * Offsets are fractions of the view width, scales multiply the fitted size.
 */
public class BKVRenderGL extends BKGLSurfaceViewCapturable implements Choreographer.FrameCallback {
    static final String TAG = "BKVRenderGL";

    static final float MIN_SCALE = 0.5f;
    static final float MAX_SCALE = 8.0f;

    /** The GL thread, set once the GL surface exists. */
    public Thread mRenderThread = null;

    final Object mLock = new Object();

    // per layer -1, 0, 1 (array index layer + 1)
    float[] mScale = { 1.f, 1.f, 1.f };
    float[] mOffsetX = { 0.f, 0.f, 0.f };
    float[] mOffsetY = { 0.f, 0.f, 0.f };
    int[] mFlip = { 0, 0, 0 };
    int[] mRotate = { 0, 0, 0 };

    // per player 0, 1: the clip the engine plays in that layer
    BKCore[] mCore = new BKCore[2];
    int[] mVideoWidth = { 0, 0 };
    int[] mVideoHeight = { 0, 0 };
    int nFrameSyncDelta = 0;

    // ghost image per layer 0, 1
    Bitmap[] mGhostBitmap = new Bitmap[2];
    int[] mGhostKey = { -1, -1 };
    BKImageList mGhostList = null;
    String mStrGhostFile = "";
    float mGhostAlpha = 0.f;
    float[] mGhostExtValue = { 1.f, 0.f, 0.f, 0.f };

    float[] mColor = null;
    float[] mFilter = null;
    Bitmap[] mMaskBitmap = new Bitmap[6];
    Bitmap mOverlayBitmap = null;

    public BKVRenderGL(Context context) {
        super(context);
        setRenderer(new Renderer());
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Called by the engine (libBKCore) when player nIndex starts a clip of nWidth x nHeight, and
     * with width 0 when it stops.
     */
    public void setVideoInfo(BKCore core, int nIndex, int nWidth, int nHeight) {
        if (nIndex < 0 || nIndex > 1)
            return;
        synchronized (mLock) {
            mCore[nIndex] = nWidth > 0 ? core : null;
            mVideoWidth[nIndex] = nWidth;
            mVideoHeight[nIndex] = nHeight;
        }
        requestRender();
    }

    @Override
    protected boolean isSurfaceReady() {
        return mRenderThread != null;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (mRenderThread == null)
            return;
        requestRender();
        // one pending callback at a time, however often it was posted
        Choreographer.getInstance().removeFrameCallback(this);
        Choreographer.getInstance().postFrameCallback(this);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // layer state
    ///////////////////////////////////////////////////////////////////////////////
    static int layer(int nIndex) {
        return Math.max(-1, Math.min(1, nIndex)) + 1;
    }

    /** bResetOffset also moves the layer back to the centre. */
    public void setDrawScale(int nIndex, float fScale, boolean bResetOffset) {
        synchronized (mLock) {
            mScale[layer(nIndex)] = fScale;
            if (bResetOffset) {
                mOffsetX[layer(nIndex)] = 0.f;
                mOffsetY[layer(nIndex)] = 0.f;
            }
        }
        requestRender();
    }

    public float getDrawScale(int nIndex) {
        synchronized (mLock) {
            return mScale[layer(nIndex)];
        }
    }

    /** bRestore (double tap): back to the fitted size 1.0; otherwise clamped to 0.5 .. 8. */
    public float normalizeScale(int nIndex, float fScale, boolean bRestore) {
        if (bRestore)
            return 1.f;
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, fScale));
    }

    public void setDrawOffset(int nIndex, float fX, float fY) {
        synchronized (mLock) {
            mOffsetX[layer(nIndex)] = fX;
            mOffsetY[layer(nIndex)] = fY;
        }
        requestRender();
    }

    public void getDrawOffset(int nIndex, float[] offset) {
        synchronized (mLock) {
            offset[0] = mOffsetX[layer(nIndex)];
            offset[1] = mOffsetY[layer(nIndex)];
        }
    }

    /** 1: mirrored left to right. */
    public void setDrawFlip(int nIndex, int nFlip) {
        synchronized (mLock) {
            mFlip[layer(nIndex)] = nFlip;
        }
        requestRender();
    }

    public int getDrawFlip(int nIndex) {
        synchronized (mLock) {
            return mFlip[layer(nIndex)];
        }
    }

    /** Degrees clockwise the clip of player nIndex is shown turned (its media rotation). */
    public void setDrawRotate(int nIndex, int nDegree) {
        synchronized (mLock) {
            mRotate[layer(nIndex)] = ((nDegree % 360) + 360) % 360;
        }
        requestRender();
    }

    /** Layers showing a picture: the loaded clips plus a ghost image on a layer without a clip. */
    public int getLoadedTextureCount() {
        synchronized (mLock) {
            int nCount = 0;
            for (int i = 0; i < 2; i++) {
                if (mVideoWidth[i] > 0 || mGhostBitmap[i] != null)
                    nCount++;
            }
            return nCount;
        }
    }

    /** The ghost image index shown in layer nIndex (0 or 1), -1 when it shows none. */
    public int getConfigure(int nIndex) {
        if (nIndex < 0 || nIndex > 1)
            return -1;
        synchronized (mLock) {
            return mGhostKey[nIndex];
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // ghost image
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * Shows image nKey of the .big list strFile (or the image file strFile) as the ghost in layer
     * 1; "" clears it. Returns the image's place in the list as a pose rate 0..3 (the first image
     * 0, the last 3), -1 when nothing was loaded.
     */
    public float setBKImage(String strFile, int nKey) {
        int nLength = loadGhost(strFile, nKey, 1);
        if (nLength < 1)
            return -1.f;
        return nLength == 1 ? 0.f : 3.f * nKey / (nLength - 1);
    }

    /** Shows image nIndex of strFile in layer nLayer; "" clears it. strSubFile is not used. */
    public void updateBKImage(String strFile, String strSubFile, int nIndex, int nLayer) {
        loadGhost(strFile, nIndex, nLayer);
    }

    /** Returns the number of images in the list the ghost came from, 0 when none was loaded. */
    int loadGhost(String strFile, int nIndex, int nLayer) {
        int l = Math.max(0, Math.min(1, nLayer));
        Bitmap bmp = null;
        int nLength = 0;
        if (strFile != null && strFile.length() > 0) {
            if (strFile.toLowerCase().endsWith(".big")) {
                if (mGhostList == null || !strFile.equals(mStrGhostFile)) {
                    closeGhostList();
                    mGhostList = new BKImageList();
                    if (mGhostList.open(strFile, "", false) != 0)
                        closeGhostList();
                    else
                        mStrGhostFile = strFile;
                }
                if (mGhostList != null) {
                    nLength = mGhostList.getLength();
                    byte[] data = mGhostList.getItemData(nIndex);
                    if (data != null)
                        bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } else {
                bmp = BitmapFactory.decodeFile(strFile);
                nLength = 1;
            }
        }
        synchronized (mLock) {
            mGhostBitmap[l] = bmp;
            mGhostKey[l] = bmp != null ? nIndex : -1;
        }
        requestRender();
        return bmp != null ? nLength : 0;
    }

    void closeGhostList() {
        if (mGhostList != null)
            mGhostList.native_release();
        mGhostList = null;
        mStrGhostFile = "";
    }

    public void setGhostAlpha(float fAlpha) {
        synchronized (mLock) {
            mGhostAlpha = fAlpha;
        }
        requestRender();
    }

    public float getGhostAlpha() {
        synchronized (mLock) {
            return mGhostAlpha;
        }
    }

    /** nType 0: the ghost's colour, 0 grey .. 1 full colour. */
    public void setGhostExtValue(int nType, float fValue) {
        if (nType < 0 || nType >= mGhostExtValue.length)
            return;
        synchronized (mLock) {
            mGhostExtValue[nType] = fValue;
        }
        requestRender();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // colour, masks, overlay
    ///////////////////////////////////////////////////////////////////////////////
    public void applyColor(float fBrightness, float fContrast, float fSaturation, float fHue, float fGamma) {
        synchronized (mLock) {
            mColor = new float[] { fBrightness, fContrast, fSaturation, fHue, fGamma };
        }
        requestRender();
    }

    public void applyFilter(float fSharpness, float fBlur) {
        synchronized (mLock) {
            mFilter = new float[] { fSharpness, fBlur };
        }
        requestRender();
    }

    /** Copies the colour last applied into fColor; before any applyColor it is left as it is. */
    public void getColor(float[] fColor) {
        synchronized (mLock) {
            if (mColor != null && fColor != null)
                System.arraycopy(mColor, 0, fColor, 0, Math.min(mColor.length, fColor.length));
        }
    }

    /** The mask drawing of effect nType (1 mosaic .. 5 edge); null clears it. */
    public void applyMask(int nType, Bitmap bitmap) {
        if (nType < 0 || nType >= mMaskBitmap.length)
            return;
        synchronized (mLock) {
            mMaskBitmap[nType] = bitmap;
        }
        requestRender();
    }

    /** The drawing layer shown over the picture in captures and recordings; null clears it. */
    public void updateOverlayImage(Bitmap bitmap) {
        synchronized (mLock) {
            mOverlayBitmap = bitmap;
        }
        requestRender();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // frame moves
    ///////////////////////////////////////////////////////////////////////////////
    /** Starts counting the frame distance between the two players from here. */
    public void initFrameSync() {
        synchronized (mLock) {
            nFrameSyncDelta = 0;
        }
    }

    /** Steps each side by its own count: the clip of that player, or else its ghost image. */
    public void moveFrame(int nMoveLeft, int nMoveRight) {
        moveLayer(0, nMoveLeft);
        moveLayer(1, nMoveRight);
        synchronized (mLock) {
            nFrameSyncDelta += nMoveRight - nMoveLeft;
        }
    }

    /** Steps both sides together, keeping their distance. */
    public void moveFrameSync(int nMoveLeft, int nMoveRight) {
        moveLayer(0, nMoveLeft);
        moveLayer(1, nMoveRight);
    }

    void moveLayer(int nLayer, int nMove) {
        if (nMove == 0)
            return;
        BKCore core;
        int nKey;
        synchronized (mLock) {
            core = mCore[nLayer];
            nKey = mGhostKey[nLayer];
        }
        if (core != null)
            core.moveStep(nMove);
        else if (nKey >= 0 && mGhostList != null)
            loadGhost(mStrGhostFile, Math.max(0, Math.min(mGhostList.getLength() - 1, nKey + nMove)), nLayer);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // geometry
    ///////////////////////////////////////////////////////////////////////////////
    /** The size layer l (0 or 1) shows, turned by its rotation; 0 x 0 when it shows nothing. */
    float[] contentSize(int l) {
        if (mVideoWidth[l] > 0) {
            boolean bTurned = mRotate[l + 1] == 90 || mRotate[l + 1] == 270;
            return new float[] { bTurned ? mVideoHeight[l] : mVideoWidth[l], bTurned ? mVideoWidth[l] : mVideoHeight[l] };
        }
        if (mGhostBitmap[l] != null)
            return new float[] { mGhostBitmap[l].getWidth(), mGhostBitmap[l].getHeight() };
        return new float[] { 0, 0 };
    }

    /**
     * Layer l's rect in a nWidth x nHeight picture: fitted into its area (the whole picture, or
     * its half when two clips play), then, with bZoom, scaled about the area's centre and moved
     * by the layer's and the whole picture's scale and offset. Call with mLock held.
     */
    RectF layerRect(int l, float nWidth, float nHeight, boolean bZoom) {
        RectF area = new RectF(0, 0, nWidth, nHeight);
        if (mVideoWidth[0] > 0 && mVideoWidth[1] > 0)
            area = (l == 0) ? new RectF(0, 0, nWidth / 2, nHeight) : new RectF(nWidth / 2, 0, nWidth, nHeight);
        float[] size = contentSize(l);
        if (size[0] <= 0 && l == 1)
            size = contentSize(0);
        if (size[0] <= 0 || size[1] <= 0)
            size = new float[] { area.width(), area.height() };
        float fit = Math.min(area.width() / size[0], area.height() / size[1]);
        float scale = bZoom ? mScale[0] * mScale[l + 1] : 1.f;
        float w = size[0] * fit * scale;
        float h = size[1] * fit * scale;
        float cx = area.centerX(), cy = area.centerY();
        if (bZoom) {
            cx -= (mOffsetX[0] + mOffsetX[l + 1]) * nWidth * scale;
            cy -= (mOffsetY[0] + mOffsetY[l + 1]) * nWidth * scale;
        }
        return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    /** The main clip's rect in the view, fitted, without zoom. */
    public RectF getDrawRect() {
        synchronized (mLock) {
            return layerRect(0, getWidth(), getHeight(), false);
        }
    }

    /** The main clip's rect in the view as drawn, with zoom and offsets. */
    public RectF getDrawDestRect() {
        synchronized (mLock) {
            return layerRect(0, getWidth(), getHeight(), true);
        }
    }

    /** Layer nIndex's rect as drawn (-1: the main clip) into fRect: x, y, width, height. */
    public void getDrawRectLast(int nIndex, float[] fRect) {
        RectF rc;
        synchronized (mLock) {
            rc = layerRect(Math.max(0, Math.min(1, nIndex)), getWidth(), getHeight(), true);
        }
        fRect[0] = rc.left;
        fRect[1] = rc.top;
        fRect[2] = rc.width();
        fRect[3] = rc.height();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // frames
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * The main clip's current frame, nWidth x nHeight (-1: the clip's own size, before rotation).
     * The engine decodes no frames here, so the frame is black. Null when nothing is shown.
     */
    public Bitmap getFrameToBitmap(int nWidth, int nHeight) {
        int w = nWidth, h = nHeight;
        if (w < 1 || h < 1) {
            synchronized (mLock) {
                w = mVideoWidth[0];
                h = mVideoHeight[0];
            }
        }
        if (w < 1 || h < 1) {
            w = getWidth();
            h = getHeight();
        }
        if (w < 1 || h < 1)
            return null;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLACK);
        return bmp;
    }

    /** The view's picture drawn with Canvas: black clips, the ghost image, the overlay. */
    @Override
    protected Bitmap getCaptureBitmap() {
        int w = getWidth(), h = getHeight();
        if (w < 1 || h < 1)
            return null;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        synchronized (mLock) {
            for (int l = 0; l < 2; l++) {
                if (mGhostBitmap[l] == null)
                    continue;
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(mGhostExtValue[0]);
                paint.setColorFilter(new ColorMatrixColorFilter(cm));
                paint.setAlpha((int) (255 * (mVideoWidth[l] > 0 ? 1.f : mGhostAlpha)));
                RectF rc = layerRect(l, w, h, true);
                if (mFlip[l + 1] == 1) {
                    canvas.save();
                    canvas.scale(-1.f, 1.f, rc.centerX(), rc.centerY());
                    canvas.drawBitmap(mGhostBitmap[l], null, rc, paint);
                    canvas.restore();
                } else
                    canvas.drawBitmap(mGhostBitmap[l], null, rc, paint);
            }
            if (mOverlayBitmap != null)
                canvas.drawBitmap(mOverlayBitmap, null, new RectF(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return bmp;
    }

    public void release() {
        stopRecord();
        mRenderThread = null;
        Choreographer.getInstance().removeFrameCallback(this);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseEncoderContext();
            }
        });
        synchronized (mLock) {
            mCore[0] = mCore[1] = null;
            mVideoWidth[0] = mVideoWidth[1] = 0;
            mGhostBitmap[0] = mGhostBitmap[1] = null;
            mGhostKey[0] = mGhostKey[1] = -1;
            mOverlayBitmap = null;
            for (int i = 0; i < mMaskBitmap.length; i++)
                mMaskBitmap[i] = null;
        }
        closeGhostList();
        Log.d(TAG, "release");
    }

    ///////////////////////////////////////////////////////////////////////////////
    // GL
    ///////////////////////////////////////////////////////////////////////////////
    static final String VERTEX_SHADER =
            "attribute vec2 aPos;\n" +
            "attribute vec2 aTex;\n" +
            "varying vec2 vTex;\n" +
            "void main() {\n" +
            "  gl_Position = vec4(aPos, 0.0, 1.0);\n" +
            "  vTex = aTex;\n" +
            "}\n";
    static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTex;\n" +
            "uniform float uAlpha;\n" +
            "uniform float uSaturation;\n" +
            "varying vec2 vTex;\n" +
            "void main() {\n" +
            "  vec4 c = texture2D(uTex, vTex);\n" +
            "  float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "  gl_FragColor = vec4(mix(vec3(g), c.rgb, uSaturation), c.a * uAlpha);\n" +
            "}\n";

    /** Draws on the GL thread: the clips' area black, the ghost images, the overlay. */
    class Renderer implements GLSurfaceView.Renderer {
        int mProgram = 0;
        int[] mTexture = new int[3];      // ghost 0, ghost 1, overlay
        Bitmap[] mTextureBitmap = new Bitmap[3];
        int mSurfaceWidth = 0, mSurfaceHeight = 0;
        FloatBuffer mQuad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            mProgram = buildProgram();
            mTexture = new int[3];
            mTextureBitmap = new Bitmap[3];
            initEncoderContext();
            mRenderThread = Thread.currentThread();
            post(new Runnable() {
                @Override
                public void run() {
                    Choreographer.getInstance().postFrameCallback(BKVRenderGL.this);
                }
            });
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            Bitmap[] bitmaps;
            synchronized (mLock) {
                bitmaps = new Bitmap[] { mGhostBitmap[0], mGhostBitmap[1], mOverlayBitmap };
            }
            for (int i = 0; i < 3; i++)
                updateTexture(i, bitmaps[i]);

            drawScene(mSurfaceWidth, mSurfaceHeight, true);
            readCapture(mSurfaceWidth, mSurfaceHeight);
            writeRecordFrame(new Runnable() {
                @Override
                public void run() {
                    drawScene(mRecordWidth, mRecordHeight, bRecordWithZoom);
                }
            });
        }

        void drawScene(int nWidth, int nHeight, boolean bZoom) {
            GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (mProgram == 0 || nWidth < 1 || nHeight < 1)
                return;
            GLES20.glUseProgram(mProgram);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            synchronized (mLock) {
                for (int l = 0; l < 2; l++) {
                    if (mTexture[l] != 0)
                        drawQuad(mTexture[l], layerRect(l, nWidth, nHeight, bZoom), nWidth, nHeight,
                                mFlip[l + 1] == 1, mVideoWidth[l] > 0 ? 1.f : mGhostAlpha, mGhostExtValue[0]);
                }
            }
            if (mTexture[2] != 0)
                drawQuad(mTexture[2], new RectF(0, 0, nWidth, nHeight), nWidth, nHeight, false, 1.f, 1.f);
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        void drawQuad(int nTexture, RectF rc, int nWidth, int nHeight, boolean bFlip, float fAlpha, float fSaturation) {
            float x0 = rc.left / nWidth * 2 - 1, x1 = rc.right / nWidth * 2 - 1;
            float y0 = 1 - rc.top / nHeight * 2, y1 = 1 - rc.bottom / nHeight * 2;
            float u0 = bFlip ? 1 : 0, u1 = bFlip ? 0 : 1;
            mQuad.clear();
            mQuad.put(new float[] { x0, y1, u0, 1, x1, y1, u1, 1, x0, y0, u0, 0, x1, y0, u1, 0 });
            int aPos = GLES20.glGetAttribLocation(mProgram, "aPos");
            int aTex = GLES20.glGetAttribLocation(mProgram, "aTex");
            mQuad.position(0);
            GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(aPos);
            mQuad.position(2);
            GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(aTex);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, nTexture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTex"), 0);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uAlpha"), fAlpha);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uSaturation"), fSaturation);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        /** Uploads bmp into texture i when it changed; no bitmap deletes the texture. */
        void updateTexture(int i, Bitmap bmp) {
            if (bmp == mTextureBitmap[i])
                return;
            mTextureBitmap[i] = bmp;
            if (bmp == null) {
                GLES20.glDeleteTextures(1, mTexture, i);
                mTexture[i] = 0;
                return;
            }
            if (mTexture[i] == 0)
                GLES20.glGenTextures(1, mTexture, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        }

        int buildProgram() {
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                return 0;
            }
            return program;
        }

        int loadShader(int nType, String strSource) {
            int shader = GLES20.glCreateShader(nType);
            GLES20.glShaderSource(shader, strSource);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
