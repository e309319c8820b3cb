/*
 * Builds one row per incoming media URI, each with a keep checkbox and, for videos only, start and
 * end second fields. When OK is tapped, runEdit reads the checkboxes and fields on the UI thread.
 * A worker thread then sends each kept video with a positive bound through trimVideo, which copies
 * the chosen samples with MediaExtractor and MediaMuxer. getPath and getDataColumn turn a URI into
 * a file path, used for the row label and for the extension-based MIME fallback. mURIList and
 * mItemViews are filled in the same order, so index i in one matches index i in the other.
 */
package kr.velrovio.iclooplayer;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import kr.velrovio.tools.BKTools;

/**
 * Keep or trim the picked media before they are attached. Input: the extra "uri" (a list, with
 * "usesArray" = 1) or the intent data. Each item can be dropped; a video can be cut to a start and
 * end second, written as a new MP4 in the temp folder. Result: the extra "uri" with the kept items
 * (the trimmed ones as file URIs).
 */
public class BKVideoEditActivity extends AppCompatActivity {
    static final String TAG = "BKVideoEditActivity";

    /**
     * Source URIs in display order; runEdit pairs entry i with the row view at mItemViews index i.
     */
    ArrayList<Uri> mURIList = new ArrayList<>();
    /**
     * Inflated rows, one per mURIList entry, read back when OK is tapped.
     */
    ArrayList<View> mItemViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoedit);

        Intent intent = getIntent();
        // The list form is used only when usesArray is exactly 1; otherwise the single data URI is
        // taken, and with neither the list stays empty and no rows are shown.
        if (intent.getIntExtra("usesArray", 0) == 1) {
            // A missing extra gives null, which leaves the list empty.
            ArrayList<Uri> list = intent.getParcelableArrayListExtra("uri");
            if (list != null)
                mURIList.addAll(list);
        } else if (intent.getData() != null) {
            mURIList.add(intent.getData());
        }

        LinearLayout layList = findViewById(R.id.layVideoEditList);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Uri uri : mURIList) {
            View item = inflater.inflate(R.layout.listview_videoedit_item, layList, false);
            // The label falls back to the full URI string when no file path can be resolved, for
            // example for a content URI whose provider has no data column.
            String strPath = getPath(this, uri);
            ((CheckBox) item.findViewById(R.id.chkKeep)).setText(strPath != null ? BKTools.getOnlyFilename(strPath) : uri.toString());
            // 자르기는 동영상만
            item.findViewById(R.id.layTrim).setVisibility(isVideo(uri) ? View.VISIBLE : View.GONE);
            layList.addView(item);
            mItemViews.add(item);
        }

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled view gets no further clicks, so a second tap cannot start another
                // worker thread and set a second result.
                v.setEnabled(false);
                runEdit();
            }
        });
    }

    /**
     * Asks the content resolver for the MIME type first; if it returns none, the extension of the
     * resolved path is mapped instead (clip.MP4 gives mp4, then video/mp4). Any type starting with
     * video counts.
     */
    boolean isVideo(Uri uri) {
        String mime = getContentResolver().getType(uri);
        if (mime == null) {
            String strPath = getPath(this, uri);
            if (strPath != null)
                mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(BKTools.getOnlyFileext(strPath).toLowerCase());
        }
        return mime != null && mime.startsWith("video");
    }

    /**
     * Returns the field value in seconds, or -1 when it is blank or not a number: " 12.5 " gives
     * 12.5 and "abc" gives -1. A typed negative number is returned as it is.
     */
    static double readSec(View item, int nID) {
        String strValue = ((EditText) item.findViewById(nID)).getText().toString().trim();
        if (strValue.length() == 0)
            return -1;
        try {
            return Double.parseDouble(strValue);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Trims on a worker thread, then returns the kept list.
     */
    void runEdit() {
        // All three lists are built here on the UI thread because the row views are read here;
        // mRanges has one entry per source, null for an unchecked row.
        final ArrayList<Uri> mResult = new ArrayList<>();
        // A copy, so the worker walks a fixed list with the same indexes as mRanges.
        final ArrayList<Uri> mSource = new ArrayList<>(mURIList);
        final ArrayList<long[]> mRanges = new ArrayList<>();
        for (int i = 0; i < mSource.size(); i++) {
            View item = mItemViews.get(i);
            if (!((CheckBox) item.findViewById(R.id.chkKeep)).isChecked()) {
                mRanges.add(null);
                continue;
            }
            double fStart = readSec(item, R.id.editTrimStart);
            double fEnd = readSec(item, R.id.editTrimEnd);
            // Seconds become microseconds. The start is clamped at 0, and the end becomes -1 when
            // it is not positive. Start 2.5 and end 10 give {2500000, 10000000}; both blank give
            // {0, -1}, which isTrim treats as no trim.
            mRanges.add(new long[]{(long) (Math.max(fStart, 0) * 1000000), fEnd > 0 ? (long) (fEnd * 1000000) : -1});
        }

        // Remuxing reads and writes whole files, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mSource.size(); i++) {
                    long[] range = mRanges.get(i);
                    if (range == null)
                        continue;
                    Uri uri = mSource.get(i);
                    if (isTrim(uri, range)) {
                        // The name joins the current time and the row index, so two outputs from
                        // one run never share a path.
                        String strDest = BKTools.getTempPath(BKVideoEditActivity.this) + "/trim_" + System.currentTimeMillis() + "_" + i + ".mp4";
                        try {
                            // If trimming throws, the catch keeps the original URI, so the item is
                            // still returned, untrimmed.
                            trimVideo(BKVideoEditActivity.this, uri, strDest, range[0], range[1]);
                            uri = Uri.fromFile(new File(strDest));
                        } catch (IOException | RuntimeException e) {
                            Log.e(TAG, "trimVideo : " + e.getMessage());
                        }
                    }
                    mResult.add(uri);
                }

                // The result is set and the activity finished back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("uri", mResult);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Trimming is asked for when either bound is positive; {0, -1} is not, and an item that is not
     * a video is never trimmed whatever its range.
     */
    boolean isTrim(Uri uri, long[] range) {
        return (range[0] > 0 || range[1] > 0) && isVideo(uri);
    }

    /**
     * Copies the samples of the video and audio tracks from lStartUs (from the key frame before it)
     * to lEndUs (-1: to the end) into a new MP4, without re-encoding.
     */
    static void trimVideo(Context ctx, Uri uri, String strDest, long lStartUs, long lEndUs) throws IOException {
        // The extractor reads encoded samples from the source and the muxer writes them to strDest
        // unchanged.
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(ctx, uri, null);

        MediaMuxer muxer = new MediaMuxer(strDest, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Maps each source track index to its muxer track, or to -1 for tracks that are neither
        // video nor audio; those are not selected, so their samples are not read.
        int[] tracks = new int[extractor.getTrackCount()];
        // The read buffer starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of a kept
        // track, so one whole sample fits.
        int nBufSize = 1024 * 1024;
        for (int i = 0; i < tracks.length; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            tracks[i] = -1;
            if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
                    nBufSize = Math.max(nBufSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            }
        }

        // Rotation is copied as an orientation hint, which must be set before muxer.start(). A
        // failure here only loses the rotation; the trim goes on.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(ctx, uri);
            String strRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (strRotation != null)
                muxer.setOrientationHint(Integer.parseInt(strRotation));
        } catch (RuntimeException e) {
            Log.e(TAG, "rotation : " + e.getMessage());
        }
        retriever.release();

        muxer.start();
        // Seeking to the previous sync sample makes the output begin on a key frame, so it can
        // start before lStartUs: a 5 s start with key frames every 2 s begins at 4 s.
        extractor.seekTo(lStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        ByteBuffer buffer = ByteBuffer.allocate(nBufSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Time of the first copied sample. Each later timestamp is shifted by it so the output
        // starts at 0.
        long lFirstUs = -1;
        while (true) {
            info.offset = 0;
            // A negative size means no samples are left.
            info.size = extractor.readSampleData(buffer, 0);
            if (info.size < 0)
                break;
            long lTime = extractor.getSampleTime();
            // Samples come in the extractor's interleaved order, and the first one past lEndUs on
            // any track ends the copy for all tracks.
            if (lEndUs > 0 && lTime > lEndUs)
                break;
            if (lFirstUs < 0)
                lFirstUs = lTime;
            int nTrack = tracks[extractor.getSampleTrackIndex()];
            if (nTrack >= 0) {
                // With the first sample at 4000000 µs, a sample at 4500000 is written at 500000; a
                // sample earlier than the first is clamped to 0, not negative.
                info.presentationTimeUs = Math.max(lTime - lFirstUs, 0);
                // Only the sync flag is carried over, as the key frame flag the muxer takes.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(nTrack, buffer, info);
            }
            extractor.advance();
        }

        muxer.stop();
        muxer.release();
        extractor.release();
    }

    /**
     * File path of a file, plain-path or content URI (media store and document URIs), or null.
     */
    public static String getPath(Context context, Uri uri) {
        // A null URI gives null; a URI with no scheme is treated as a plain path and returned as
        // it is.
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        if (scheme == null)
            return uri.toString();
        if ("file".equalsIgnoreCase(scheme))
            return uri.getPath();
        // Schemes other than file and content give null.
        if (!"content".equalsIgnoreCase(scheme))
            return null;

        // Document URIs are resolved by authority. The document id is split at ':' so that
        // split[0] is the volume or media type and split[1] the relative path or row id.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume maps to a path: primary:DCIM/a.mp4 becomes the
                    // external storage directory plus /DCIM/a.mp4. Other volumes give null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    return null;
                case "com.android.providers.downloads.documents":
                    // A raw: id already holds the path after its four-character prefix.
                    if (docId.startsWith("raw:"))
                        return docId.substring(4);
                    // Otherwise the id must be numeric to build the downloads content URI; a
                    // non-numeric id gives null.
                    try {
                        return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                case "com.android.providers.media.documents": {
                    // The id is looked up by _ID in the collection chosen by split[0], so video:42
                    // queries the video media for _ID 42. Other types use the general files
                    // collection.
                    Uri contentUri = MediaStore.Files.getContentUri("external");
                    if ("video".equals(split[0]))
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    else if ("image".equals(split[0]))
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    else if ("audio".equals(split[0]))
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
            }
        }
        // Other content URIs, and document URIs of any other authority, are queried directly for
        // their data column.
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Returns the DATA column of the first matching row. It returns null when the query gives no
     * row or throws, and the cursor is closed in either case.
     */
    static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String strPath = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
                strPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch (RuntimeException e) {
            Log.e(TAG, "getDataColumn : " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return strPath;
    }
}
