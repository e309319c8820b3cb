/*
 * Plays raw PCM audio through an Android AudioTrack in streaming mode. write() compares the
 * requested format with the one kept from the last call, releases the track when they differ, and
 * builds a new one before passing the bytes to writeBuffer. relTrack and writeBuffer both lock on
 * the track object itself.
 */
package kr.velrovio.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.util.Vector;

public class BKAudioRenderer
{
	static final int MAX_BUFFER_BLOCK = 2;

	class AudioDataQ {
		public byte[] pBuffer	 ;
		public int nBufLen ;
	}

	private AudioTrack curTrack		= null		;
	private ByteBuffer abuffer		= null		;
	public byte[] buffAudio 		= null		;
	int nCurChannel = 0;
	int nCurBit = 0;
	int nCurSamplerate = 0;

	public byte[] getBuffer()
	{
		return buffAudio;
	}


	// about 40 ms of two-channel audio, rounded down to whole sample frames
	public int calcBlockSize(int nCha, int nBit, int nSRate)
	{
		// For 2 channels, 16 bits and 44100 Hz: 176400 bytes per second, times 4/100 gives 7056,
		// and a block align of 4 leaves 7056. A bit depth below 8 or zero channels makes the block
		// align zero, and the division throws ArithmeticException.
		int bufsize = (nSRate * nBit / 8 ) * 2;

		int nBlockAlign = nBit / 8 * nCha;
		bufsize = bufsize * 4 / 100;
		bufsize = bufsize / nBlockAlign * nBlockAlign;
		return bufsize;
	}


	public int write(byte[] data, int nLen, int nCha, int nBit, int nSRate)
	{
		/* init audio track */
		if ( curTrack != null )
		{
			// Any change in channels, bits or sample rate means the old track can't play the new
			// data, so it is dropped and rebuilt.
			if ( nCha != nCurChannel || nBit != nCurBit || nSRate != nCurSamplerate )
			{
				relTrack(  );
				nCurChannel = 0;
				nCurBit = 0;
				nCurSamplerate = 0;
			}
		}

		if ( curTrack == null )
			initTrack( nCha, nBit, nSRate );

		// initTrack returns null for parameters below 1 or a format the device rejects; then
		// nothing is played.
		if ( curTrack == null )
			return 0;
		nCurChannel = nCha;
		nCurBit = nBit;
		nCurSamplerate = nSRate;

		if (data == null)
			return 0;

		// The result of writeBuffer is ignored, so write returns 0 on every path.
		writeBuffer( curTrack, data, nLen );

		return 0;
	}

	public boolean isInit()
	{
		if ( curTrack != null)
			return true;

		return false;
	}

	public AudioTrack initTrack(int nCha, int nBit, int nSRate)
	{
		AudioTrack	track				;
		int audioFormat;
		int nChannelConfig;

		if ( nCha < 1 || nBit < 1 || nSRate < 1 )
			return null;

		if ( nCha == 1 )
		{
			nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}
		else if ( nCha == 2 )
			nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		else
		{
			nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_DEFAULT;
		}

		if (nBit==8)
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		else if (nBit==16)
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		else
			audioFormat = AudioFormat.ENCODING_DEFAULT;

		int bufsize = AudioTrack.getMinBufferSize(nSRate, nChannelConfig, audioFormat);
		// A format the device can't play gives an error code instead of a size, and no track.
		if (bufsize <= 0)
			return null;

		// Allocated only while null, so it keeps the size from the first successful init.
		if (buffAudio == null)
			buffAudio = new byte[ bufsize * MAX_BUFFER_BLOCK ];

		relTrack();

		// The track buffer is MAX_BUFFER_BLOCK times the minimum size the platform reports.
		track = new AudioTrack (AudioManager.STREAM_MUSIC, nSRate, nChannelConfig, audioFormat, bufsize * MAX_BUFFER_BLOCK, AudioTrack.MODE_STREAM);

		curTrack = track;

		return track;
	}

	public void relTrack()
	{
		if ( curTrack != null )
		{
			synchronized (curTrack) {
				// A track that failed to initialize can't be stopped, only released.
				if (curTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
					curTrack.stop();
				curTrack.release();
				curTrack = null;
			}
		}
	}

	public AudioTrack getTrack()
	{
		return curTrack;
	}

	public static int writeBuffer( AudioTrack track, byte[] data, int nLen )
	{
		if ( track == null )
			return -1;

		synchronized (track)
		{
			if (track.getState() == AudioTrack.STATE_UNINITIALIZED)
				return 0;

			// play() comes before every write, so a new track starts with its first data.
			track.play();
			track.write( data, 0, nLen );
		}
		return 0;
	}

	private Vector<AudioDataQ> vAudioDataQ = new Vector<AudioDataQ>();
}
