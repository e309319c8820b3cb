/*
 * Stand-in for the phone's media framework behind MediaMetadataRetriever: Robolectric, the host
 * here, knows only what a test registered. For any video file the app asks about, this reads what
 * the engine stand-in reads with libavformat (duration, width, height, rotation) and hands it to
 * Robolectric's retriever before that answers. The engine stand-in decodes no frames, so a frame
 * asked of such a file, at any time, is a plain black one of the video's size (or of the asked size
 * where a scaled frame is asked), as the renderer stand-in shows. Named in the tests'
 * robolectric.properties, so the start and every test have it.
 */
package stubhost;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import kr.velrovio.core.BKCore;
import kr.velrovio.core.S_BKMEDIAINFO;

@Implements(MediaMetadataRetriever.class)
public class MediaRetrieverShadow extends ShadowMediaMetadataRetriever {
    private int width;
    private int height;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        if (path != null && new File(path).isFile()) {
            S_BKMEDIAINFO mi = new S_BKMEDIAINFO();
            BKCore core = new BKCore();
            if (core.getMediaInfo3(path, mi) == 0) {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(mi.duration));
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(mi.width));
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(mi.height));
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(mi.rotation));
                width = mi.width;
                height = mi.height;
            }
            core.native_release();
        }
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        return frame(width, height);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
                                          MediaMetadataRetriever.BitmapParams params) {
        return frame(dstWidth, dstHeight);
    }

    private Bitmap frame(int w, int h) {
        if (width <= 0 || w <= 0 || h <= 0)
            return null;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLACK);
        return bmp;
    }
}
