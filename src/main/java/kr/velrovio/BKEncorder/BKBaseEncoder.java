package kr.velrovio.BKEncorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Base for one encoder thread. run() drains output once per frameAvailableSoon() request until a
 * stop is requested, then drains to end of stream and releases the codec.
 */
public class BKBaseEncoder implements Runnable{
    public String TAG = BKBaseEncoder.class.getSimpleName();

    MediaCodec.BufferInfo mBufferInfo = null;
    /** 인코딩하기 위한 MediaCodec 인스턴스입니다. */
    public MediaCodec mEncoder = null;

    Surface         mInputSurface = null;
    /** 이 인코더의 트랙이 MediaMuxer에 추가되었는지를 나타내는 플래그입니다. */
    private boolean mMuxerStarted = false;

    /** MediaMuxer 인스턴스. */
    BKMediaRecorder mMediaMuxer = null;
    private int     mTrackIndex = -1;
    /** 인코딩 스레드를 중지하는 요청, 비동기 요청일 경우 사용합니다.(hard abort)
     * stopRecord()가 호출되고 인코딩 스레드에 의해 감지 될 때까지 true입니다. */
    boolean mRequestStop = false;
    /** 녹음 중 진행 중인지 여부를 나타냅니다.*/
    boolean mIsCapturing = false;
    /** EOS Request 여부*/
    protected boolean mIsEOS;

    boolean bReleasePause = false;

    /** 인코딩 스레드와 다른 스레드 간의 자동 동기화를위한 Object */
    Object  mSync = new Object();
    /** number of pending drain requests from frameAvailableSoon() */
    private int mRequestDrain = 0;
    /** microseconds */
    long    mTimeOffset = 0;
    /**
     * This starts one frame before zero: -1000000 / 30 = -33333 us. The pause-release offset in
     * getPTSUs() counts from the last written timestamp.
     */
    long    mPresentationTimeUs = -1000000L / 30L;      // 현재 인코딩 설정의 30fps 로 예상한다

    private long prevOutputPTSUs = 0;

    private long firstTimeUs = -1;
    private long mOutputPTSUs = 0;
    // Getter //////////////////////////////////////

    public Surface getInputSurface(){ return mInputSurface; }
    /**
     * One frame at 30fps in microseconds: 1000000 / 30 = 33333.
     */
    private static final long MSEC30US = ( ( 1 * 1000 * 1000 ) / 30 );

    // Manager Function //////////////////////////////////////

    public BKBaseEncoder( BKMediaRecorder recorder )
    {
        super();
        mTrackIndex = -1;
        mMediaMuxer = recorder;
        mMuxerStarted = false;
    }

    // Thread Function //////////////////////////////////////

    public void startRecord()
    {
        synchronized ( mSync ) {
            mIsCapturing = true;
            mRequestStop = false;
            mSync.notifyAll();
        }
    }

    public void stopRecord()
    {
        synchronized ( mSync ) {
            // A no-op if capturing has not started or a stop is already pending, so repeated calls
            // are harmless.
            if ( mIsCapturing == false || mRequestStop )
                return;

            mRequestStop = true;    // for rec_loop exit
            mSync.notifyAll();
        }
    }

    /**
     * While the muxer is paused this returns at once, and output stays queued in the codec. With
     * endofstream false it stops at the first empty poll. With true it keeps polling until the
     * end-of-stream flag arrives or capturing ends.
     */
    public void drainEncoder( boolean endofstream )
    {
        if ( mMediaMuxer != null && mMediaMuxer.isPaused() )
            return;

        if ( endofstream )
        {
            Log.d( TAG, "sending EOS to encoder" );
            if ( mEncoder != null )
                mEncoder.signalEndOfInputStream();     // API >= 18
        }

        while ( mIsCapturing )
        {
            // The timeout is 10000 us (10 ms) per poll.
            int encoderStatus = mEncoder.dequeueOutputBuffer( mBufferInfo, 10000 );
            if ( encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER )
            {
                if ( !endofstream )
                    break;
                else
                    Log.d( TAG, "no output available, spinning to await EOS" );
            }
            else if ( encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED )
            {
                // A muxer track can be added only once, so a second format change cannot be
                // handled.
                if ( mMuxerStarted )
                    throw new RuntimeException( "format changed twice" );

                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d( TAG, "encoder output format changed: " + newFormat );
                // Addtrack으로 MediaMuxer가 인스턴스 화되고 트랙이 추가 됨
                // 다른 트랙 (비디오 또는 오디오)이 트랙을 추가하거나 started() 하거나 MediaMuxer 작동이 계속되는 것을 기다린다.

                try {
                    // The last encoder to add its track starts the muxer. Earlier ones poll the
                    // recorder monitor every 100 ms until it has started, so no sample is written
                    // before start.
                    mTrackIndex = mMediaMuxer.mMuxer.addTrack( newFormat );
                    mMuxerStarted = true;

                    // Start muxer if all confired
                     if ( mMediaMuxer.onStartRecord())
                        continue;
                    else
                        synchronized ( mMediaMuxer ) {
                        while ( !mMediaMuxer.isRecorderStated() ) {
                            try {
                                mMediaMuxer.wait(100);
                            }catch ( InterruptedException e ) {
                                break;
                            }
                        }
                    }
                } catch (IllegalStateException e){
                    Log.e(TAG, "mMediaMuxer exception");
                }
            }
            else if ( encoderStatus < 0 )
            {
                Log.w( TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus );
            }
            else // encoderStatus >= 0
            {
                ByteBuffer encodedData = mEncoder.getOutputBuffer( encoderStatus );
                if ( encodedData == null )
                {
                    throw new RuntimeException( "encoderOutputBuffer " + encoderStatus +
                            " was null" );
                }

                if ( ( mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG ) != 0 )
                {
                    // 여기서는 SPS, PPS 바이트열을 적용 할 필요 없음
                    // mBufferInfo.size = 0;로 설정하면 writeSampleData ()를 호출하지 않습니다.
                    Log.d( TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG" );
                    mBufferInfo.size = 0;
                }

                if ( mBufferInfo.size != 0 )
                {
                    if ( !mMuxerStarted )
                        throw new RuntimeException( "muxer hasn't started" );

                    // 인코딩된 데이터를 MediaMuxer에서 설정합니다. 인코딩 된 바이트열에서 mBufferInfo/writeSampleData()에 의해 표시됩니다.
                    encodedData.position( mBufferInfo.offset );
                    // The buffer window covers exactly this sample, [offset, offset + size).
                    encodedData.limit( mBufferInfo.offset + mBufferInfo.size );

                    // The codec timestamp is replaced with the clock-based one from getPTSUs(), so
                    // pause gaps are removed.
                    mBufferInfo.presentationTimeUs = getPTSUs();
                    mMediaMuxer.mMuxer.writeSampleData( mTrackIndex, encodedData, mBufferInfo );
                    mPresentationTimeUs = mBufferInfo.presentationTimeUs;
                }
                // Every dequeued buffer must go back to the codec, including zero-size ones, or
                // the codec runs out of output buffers.
                mEncoder.releaseOutputBuffer( encoderStatus, false );

                if ( ( mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM ) != 0 )
                {
                    if ( !endofstream )
                        Log.w( TAG, "reached end of stream unexpectedly" );
                    else
                        Log.d( TAG, "end of stream reached" );
                    break;      // out of while
                }

            }
        }
    }

    /**
     * Returns microseconds elapsed since the first call, adjusted by mTimeOffset. It stays frozen
     * at the last value while the muxer is paused.
     */
    protected long getPTSUs()
    {
        // mPresentationTimeUs로는 다시 사용 불가
        if ( firstTimeUs < 0 )
            firstTimeUs = System.nanoTime() / 1000;

        long result = ( System.nanoTime() / 1000 ) - firstTimeUs;
        if ( result < prevOutputPTSUs )
        {
            long gap = prevOutputPTSUs - result + 8333;
            result += gap;
            firstTimeUs += gap;
        }

        // The offset makes the first timestamp after a pause equal the last written one plus a
        // frame. For example, with last 5000000, now 8000000: offset = 5000000 - 8000000 + 33333 =
        // -2966667, so the result is 5033333.
        if ( bReleasePause )
        {
            mTimeOffset = mPresentationTimeUs - result + MSEC30US;
            Log.d(TAG, "PAUSE RELEASED... mTimeOffset:"+mTimeOffset);
            bReleasePause = false;
        }

        result += mTimeOffset;

        if ( mMediaMuxer != null
          && mMediaMuxer.isPaused() )
            result = mOutputPTSUs;
        else
            mOutputPTSUs = result;

        return result;
    }

    /**
     * Each call queues one drain for the encoder thread. Returns false, and queues nothing, when
     * not capturing or when stopping.
     */
    public boolean frameAvailableSoon()
    {
        synchronized ( mSync ) {
            if (!mIsCapturing || mRequestStop)
                return false;

            mRequestDrain++;
            mSync.notifyAll();
        }

        return true;
    }

    /**
     * The codec is stopped before release. The muxer is told afterwards, so it only stops once
     * this track writes no more.
     */
    public void release()
    {
        Log.d( TAG, "releasing encoder objects" );
        mIsCapturing = false;
        if ( mEncoder != null )
        {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if ( mMediaMuxer != null ) {
            mMediaMuxer.onStopRecord();
        }
    }

    @Override
    public void run() {
        synchronized ( mSync )
        {
            mRequestStop = false;
            mRequestDrain = 0;
            mSync.notify();
        }

        while ( true )
        {
            boolean endOfStream = false;
            boolean local_request_drain;
            synchronized ( mSync )
            {
                endOfStream = mRequestStop;
                local_request_drain = ( mRequestDrain > 0 );
                if ( local_request_drain ) {
                    mRequestDrain--;
                }
            }   // end of synchronized ( mSync )

            // A stop request takes priority over pending drains. Drains run outside the mSync lock
            // so frameAvailableSoon() is not blocked.
            if ( !endOfStream ) {
                if ( local_request_drain ) {
                    // frameAvailableSoon()으로 요청된 만큼 인코더 출력을 처리한다.
                    // 드레인은 mSync 잠금 밖에서 수행한다.
                    drainEncoder(false);
                } else {
                    synchronized ( mSync ) {
                        try {
                            // A stop or drain requested since the flags were read has already
                            // notified, so it is not waited for.
                            if ( !mRequestStop && mRequestDrain == 0 )
                                mSync.wait();
                        } catch (final InterruptedException e) {
                            break;
                        }
                    }
                }
                continue;
            }

            // 루프가 여기에 올 때 종료 요청이 왔기 때문에 루프를 종료합니다.
            drainEncoder(true);
            release();
            break;
        }

        Log.d( TAG, "Encoder thread exiting" );

        // mark as stopped
        synchronized ( mSync )
        {
            // Marked stopped so later stopRecord() and frameAvailableSoon() calls do nothing.
            mRequestStop = true;
            mIsCapturing = false;
        }
    }
}
