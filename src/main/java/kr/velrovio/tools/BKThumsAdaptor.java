/*
 * A RecyclerView adapter that loads every image of one image-list file in a single pass. It keeps
 * one metadata item and one downsampled thumbnail per image, at matching indexes. Clicks,
 * setSelected, setFrameMove and timed playback all move one selected index through select, which
 * redraws the old and new rows and scrolls the new one into view. setFrameMove and playback also
 * push the chosen image to a renderer. Playback reposts one Runnable on a main-looper Handler, so
 * each step runs on the main thread.
 */
package kr.velrovio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.velrovio.core.BKImageList;
import kr.velrovio.core.BKVRenderGL;
import kr.velrovio.iclooplayer.R;

/**
 * The image strip of one ghost (.big) file. Item i stands for image i of the file: strFilename is
 * the .big path and rec_key the image index, as BKVRenderGL.setBKImage takes them.
 */
public class BKThumsAdaptor extends RecyclerView.Adapter<BKThumsAdaptor.BKViewHolder> {
    public static String TAG = "BKThumsAdaptor";

    public interface OnItemClickListener {
        /**
         * Called after the selection has already moved to position.
         */
        boolean onItemClick(BKThumsAdaptor adaptor, int position, BKTools.BKMetaData item);
    }

    // 썸네일 최대 크기 (px)
    static final int THUMB_MAX_SIZE = 160;
    // 속도 1.0 일 때 이미지 한 장의 시간 (ms)
    static final long PLAY_FRAME_TIME = 33;

    /** true while the adaptor itself calls the listener (setSelected), so the caller skips its own play mode update */
    public boolean bPlayModeUpdateSkip = false;

    private Context mContext = null;
    private RecyclerView parentView = null;
    private OnItemClickListener listener = null;
    /**
     * mDataSet and mThumbs are parallel lists: index i of each belongs to image i. setImageList
     * clears and fills them together.
     */
    private ArrayList<BKTools.BKMetaData> mDataSet = new ArrayList<>();
    private ArrayList<Bitmap> mThumbs = new ArrayList<>();
    private String strImageFile = null;
    private int nType = 0;
    /**
     * -1 means nothing is selected; any other value is an index into mDataSet.
     */
    private int nSelected = -1;
    // 0: 일반 배경, 1: 선택 배경
    private int[] nSelColor = new int[]{Color.TRANSPARENT, Color.TRANSPARENT};

    private Handler mHandlerPlay = new Handler(Looper.getMainLooper());
    private BKVRenderGL mPlayRenderer = null;
    /**
     * The sign gives the direction and the magnitude scales the interval between steps. 0 means
     * stopped.
     */
    private float fPlaySpeed = 0;
    private Runnable mRunPlay = new Runnable() {
        @Override
        public void run() {
            // Moves one image in the playback direction. Reaching either end, or finding the speed
            // reset to 0, stops playback because nothing is reposted.
            int next = nSelected + (fPlaySpeed > 0 ? 1 : -1);
            if (fPlaySpeed == 0 || next < 0 || next >= getItemCount()) {
                fPlaySpeed = 0;
                return;
            }
            moveTo(mPlayRenderer, next);
            // Faster speed means a shorter delay: 33 / 2.0 gives 16 ms per image, and 33 / 0.5
            // gives 66 ms.
            mHandlerPlay.postDelayed(this, (long)(PLAY_FRAME_TIME / Math.abs(fPlaySpeed)));
        }
    };

    public BKThumsAdaptor(Context context, RecyclerView parent, OnItemClickListener _listener) {
        mContext = context;
        parentView = parent;
        listener = _listener;
        // Only the selected colour is read from resources. The normal background stays transparent
        // unless setSelColor changes it.
        nSelColor[1] = ContextCompat.getColor(context, R.color.colorBigThumbSel);
    }

    /**
     * Reads the images of a .big file into the strip; null empties it.
     */
    public void setImageList(String strFile) {
        // Playback is stopped first so that a pending step cannot run against the list being
        // replaced.
        setPlay(null, 0);
        mDataSet.clear();
        mThumbs.clear();
        nSelected = -1;
        nType = 0;
        strImageFile = strFile;

        if (strFile != null && strFile.length() > 0) {
            BKImageList imgList = new BKImageList();
            // A return value of 0 from open is the success case here. Any other value leaves the
            // strip empty.
            if (imgList.open(strFile, "", false) == 0) {
                nType = imgList.getType();
                int nCount = imgList.getLength();
                for (int i = 0; i < nCount; i++) {
                    BKTools.BKMetaData item = new BKTools.BKMetaData();
                    item.strFilename = strFile;
                    item.rec_key = i;
                    mDataSet.add(item);
                    // Every thumbnail is decoded right here on the calling thread, so the time
                    // this call takes grows with the number of images.
                    mThumbs.add(decodeThumb(imgList.getThumbItemData2(i)));
                }
                imgList.closefiles();
            }
            // closefiles runs only after a successful open, but native_release runs in every case.
            imgList.native_release();
        }
        Log.d(TAG, "setImageList :" + strFile + ", count:" + mDataSet.size() + ", type:" + nType);
        notifyDataSetChanged();
    }

    /**
     * Selects an image and hands it to the listener as a click would.
     */
    public void setSelected(int position) {
        // Out-of-range positions are ignored, which covers every position while nothing is loaded.
        if (position < 0 || position >= getItemCount())
            return;
        select(position);
        if (listener != null) {
            // The flag is true only for the duration of the callback. This lets the listener tell
            // this programmatic selection apart from a user click.
            bPlayModeUpdateSkip = true;
            listener.onItemClick(this, position, mDataSet.get(position));
            bPlayModeUpdateSkip = false;
        }
    }

    public void setSelColor(int index, int colorRes) {
        // index must be 0 (normal) or 1 (selected). colorRes is a colour resource id and is
        // resolved here.
        nSelColor[index] = ContextCompat.getColor(mContext, colorRes);
        notifyDataSetChanged();
    }

    public boolean isLoaded() {
        return getItemCount() > 0;
    }

    /** The type of the loaded image list (BKImageList.getType), 0 when nothing is loaded. */
    public int getType() {
        return nType;
    }

    /**
     * Steps the selected image by nStep and shows it on the renderer.
     */
    public void setFrameMove(BKVRenderGL renderer, int nStep) {
        if (!isLoaded())
            return;
        // The target is clamped to the list. With 10 images, selection 8 and nStep 5, it stops at
        // 9. With no selection (-1) and nStep -1, it goes to 0.
        int next = Math.max(0, Math.min(getItemCount() - 1, nSelected + nStep));
        // When clamping leaves the selection unchanged, neither the rows nor the renderer are
        // updated.
        if (next != nSelected)
            moveTo(renderer, next);
    }

    /**
     * Plays the images onto the renderer: 1 forward, -1 backward, 0 stops. Playback stops at the
     * last (first) image; started there, it begins again from the other end.
     */
    public void setPlay(BKVRenderGL renderer, float fSpeed) {
        // Removing the pending step first keeps at most one playback Runnable queued.
        mHandlerPlay.removeCallbacks(mRunPlay);
        fPlaySpeed = fSpeed;
        mPlayRenderer = renderer;
        if (fSpeed == 0 || !isLoaded()) {
            fPlaySpeed = 0;
            return;
        }
        // Starting forward on the last image, or backward on the first, jumps to the other end
        // first. With no selection, forward playback reaches image 0 on its first tick, while
        // backward playback jumps to the last image here.
        if (fSpeed > 0 && nSelected >= getItemCount() - 1)
            moveTo(renderer, 0);
        else if (fSpeed < 0 && nSelected <= 0)
            moveTo(renderer, getItemCount() - 1);
        // The first step waits one interval, like every later step.
        mHandlerPlay.postDelayed(mRunPlay, (long)(PLAY_FRAME_TIME / Math.abs(fSpeed)));
    }

    private void moveTo(BKVRenderGL renderer, int position) {
        // The selection moves even when the renderer is null; only setBKImage is skipped.
        select(position);
        if (renderer != null)
            renderer.setBKImage(strImageFile, position);
    }

    private void select(int position) {
        int old = nSelected;
        nSelected = position;
        // The previous row is redrawn so that its highlight is cleared.
        if (old >= 0)
            notifyItemChanged(old);
        notifyItemChanged(position);
        parentView.scrollToPosition(position);
    }

    /**
     * First reads only the dimensions, then doubles the sample size while one more halving would
     * still leave a side of at least 160 px. A 1920x1080 image gets inSampleSize 8 and decodes to
     * 240x135. Null data returns null.
     */
    static Bitmap decodeThumb(byte[] data) {
        if (data == null)
            return null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        int nSample = 1;
        while (opt.outWidth / (nSample * 2) >= THUMB_MAX_SIZE || opt.outHeight / (nSample * 2) >= THUMB_MAX_SIZE)
            nSample *= 2;
        // A fresh Options object clears inJustDecodeBounds, so this second call returns pixels.
        opt = new BitmapFactory.Options();
        opt.inSampleSize = nSample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
    }

    @Override
    public BKViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_ghostthumb_item, parent, false);
        return new BKViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BKViewHolder holder, int position) {
        // A null thumbnail clears the ImageView, so a recycled row does not show a stale image.
        holder.viewThumb.setImageBitmap(mThumbs.get(position));
        holder.itemView.setBackgroundColor(nSelColor[position == nSelected ? 1 : 0]);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class BKViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView viewThumb;

        public BKViewHolder(View view) {
            super(view);
            viewThumb = (ImageView) view.findViewById(R.id.videoImage);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while the item is being removed or the adapter has
            // pending updates, and such clicks are dropped.
            int position = getAdapterPosition();
            if (position < 0)
                return;
            // Unlike setSelected, a click calls the listener with bPlayModeUpdateSkip left false.
            select(position);
            if (listener != null)
                listener.onItemClick(BKThumsAdaptor.this, position, mDataSet.get(position));
        }
    }
}
