package kr.velrovio.BKEncorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder for the microphone (44.1 kHz mono). Its own thread reads the microphone, feeds the
 * codec and drains it into the recorder's muxer. It needs the RECORD_AUDIO permission; without a
 * microphone the constructor throws and the recorder records video only.
 */
public class BKAudioEncoder extends BKBaseEncoder {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;

    AudioRecord mAudioRecord = null;
    int mReadSize = 0;

    public BKAudioEncoder( BKMediaRecorder recorder ) throws IOException
    {
        super( recorder );
        TAG = BKAudioEncoder.class.getSimpleName();

        mBufferInfo = new MediaCodec.BufferInfo();

        mReadSize = Math.max( 2048, AudioRecord.getMinBufferSize( SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT ) );
        try {
            mAudioRecord = new AudioRecord( MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mReadSize * 4 );
        } catch ( SecurityException | IllegalArgumentException e ) {
            throw new IOException( "no microphone: " + e );
        }
        if ( mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED ) {
            mAudioRecord.release();
            throw new IOException( "no microphone" );
        }

        final MediaFormat format = MediaFormat.createAudioFormat( MIME_TYPE, SAMPLE_RATE, 1 );
        format.setInteger( MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC );
        format.setInteger( MediaFormat.KEY_BIT_RATE, BIT_RATE );
        format.setInteger( MediaFormat.KEY_MAX_INPUT_SIZE, mReadSize );
        mEncoder = MediaCodec.createEncoderByType( MIME_TYPE );
        mEncoder.configure( format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE );
        mEncoder.start();
    }

    @Override
    public void startRecord()
    {
        super.startRecord();
        new Thread( this, "BKAudioEncoder" ).start();
    }

    /** Queues PCM (or, with null, end of stream) into the codec. */
    void encode( byte[] buffer, int length, boolean endOfStream )
    {
        int index = mEncoder.dequeueInputBuffer( 10000 );
        if ( index < 0 )
            return;
        ByteBuffer input = mEncoder.getInputBuffer( index );
        input.clear();
        if ( buffer != null )
            input.put( buffer, 0, length );
        mEncoder.queueInputBuffer( index, 0, buffer != null ? length : 0, System.nanoTime() / 1000,
                endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0 );
    }

    /**
     * Reads the microphone until a stop is requested. The end of stream goes in as an input buffer
     * (signalEndOfInputStream is for surface input only), then the rest is drained and released.
     */
    @Override
    public void run()
    {
        byte[] buffer = new byte[mReadSize];
        mAudioRecord.startRecording();
        while ( true ) {
            synchronized ( mSync ) {
                if ( mRequestStop || !mIsCapturing )
                    break;
            }
            int n = mAudioRecord.read( buffer, 0, buffer.length );
            if ( n > 0 && !mMediaMuxer.isPaused() )
                encode( buffer, n, false );
            drainEncoder( false );
        }
        mAudioRecord.stop();
        mAudioRecord.release();

        encode( null, 0, true );
        for ( int i = 0; i < 20; i++ )
            drainEncoder( false );
        release();
        Log.d( TAG, "Audio encoder thread exiting" );
    }
}
