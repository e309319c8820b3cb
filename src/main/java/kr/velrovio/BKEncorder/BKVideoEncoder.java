/*
 * Builds the H.264 encoder that takes frames from an input Surface, with a bit rate derived from
 * the resolution at 30fps and one key frame per second. On a codec or I/O error mEncoder and
 * mInputSurface are left null, which BKMediaRecorder.addVideo checks to drop video. Output
 * draining and muxing come from BKBaseEncoder.
 */
package kr.velrovio.BKEncorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;

public class BKVideoEncoder extends BKBaseEncoder {

    // parameters for the encoder
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video
    private static final int FRAME_RATE = 30;               // 30fps
    private static final float BPP = 0.25f;

    /**
     * Example: 1280x720 gives 1280*30*720*0.25 = 6,912,000 bits per second, logged as about 6.59
     * Mbps.
     */
    private int calcBitRate(int wigth, int height)
    {
        final int bitrate = (int)(wigth * FRAME_RATE * height * BPP);
        Log.i(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));

        return bitrate;
    }

    public BKVideoEncoder( BKMediaRecorder recorder, int width, int height ) {
        super( recorder );

        // drainEncoder fills this on every dequeueOutputBuffer call.
        mBufferInfo = new android.media.MediaCodec.BufferInfo();

        final MediaFormat format = MediaFormat.createVideoFormat( MIME_TYPE, width, height );
        // The surface color format pairs with createInputSurface below, so no input buffers are
        // queued by hand.
        format.setInteger( MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface );
        format.setInteger( MediaFormat.KEY_BIT_RATE, calcBitRate(width, height) );
        format.setInteger( MediaFormat.KEY_FRAME_RATE, FRAME_RATE );
        format.setInteger( MediaFormat.KEY_I_FRAME_INTERVAL, 1 ); // 1 seconds between I-frames
        format.setInteger( MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR );
        Log.d(TAG, "format: " + format );

        try {
            mEncoder = MediaCodec.createEncoderByType( MIME_TYPE );
            if ( mEncoder == null )
                Log.e( TAG, "mEncoder is null" );
            mEncoder.configure( format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE );
            // createInputSurface is only valid after configure and before start.
            mInputSurface = mEncoder.createInputSurface();  // API >= 18
            mEncoder.start();
        } catch ( MediaCodec.CodecException e ) {
            e.printStackTrace();
            mEncoder = null;
            mInputSurface = null;
            Log.e( TAG, "mEncoder is null (codec exception)" );
        } catch ( IOException e ) {
            e.printStackTrace();
            mEncoder = null;
            mInputSurface = null;
        }
    }
}
