/*
 * Stand-in for the phone's media framework behind MediaMetadataRetriever: Robolectric, the host
 * here, knows only what a test registered. For any video file the app asks about, this reads what
 * the engine stand-in reads with libavformat (duration, width, height, rotation) and hands it to
 * Robolectric's retriever before that answers. Named in the tests' robolectric.properties, so the
 * start and every test have it.
 */
package stubhost;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import kr.velrovio.core.BKCore;
import kr.velrovio.core.S_BKMEDIAINFO;

@Implements(MediaMetadataRetriever.class)
public class MediaRetrieverShadow extends ShadowMediaMetadataRetriever {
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
            }
            core.native_release();
        }
        super.setDataSource(path);
    }
}
