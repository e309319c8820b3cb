/*
 * Keeps a list of stream links both in a RecyclerView and in a private preferences file. The
 * constructor reads the stored JSON array once. addLink updates the in-memory list and rewrites
 * the whole array on the main thread, and each view holder passes taps to the shared listener
 * together with the item at that position. mDataSet is read by binding and clicks and is changed
 * by addLink only inside a main-looper post.
 */
package kr.velrovio.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import kr.velrovio.iclooplayer.R;

/**
 * The stream links of the url tab, newest first, kept in the preferences as a JSON list. An item
 * carries the link in strFolder, its title in strFilename and its thumbnail url in strThumb.
 */
public class BKURLLinkAdaptor extends RecyclerView.Adapter<BKURLLinkAdaptor.BKViewHolder> {
    public static String TAG = "BKURLLinkAdaptor";
    static final String PREF_NAME      = "BKURLLink";
    static final String PREF_KEY_LINKS = "links";

    public ArrayList<BKTools.BKMetaData> mDataSet = new ArrayList<>();

    private Context mContext = null;
    private BKFileFinderAdaptor.OnItemClickListener listener = null;
    private Handler mHandlerMain = new Handler(Looper.getMainLooper());

    public BKURLLinkAdaptor(RecyclerView parent, BKFileFinderAdaptor.OnItemClickListener _listener) {
        mContext = parent.getContext();
        listener = _listener;

        try {
            // A missing key yields an empty array. Because the catch is empty, a parse error or an
            // entry without "url" stops loading at that entry and keeps the ones read before it;
            // optString turns an absent title or thumb into "".
            JSONArray arr = new JSONArray(getPref().getString(PREF_KEY_LINKS, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                mDataSet.add(makeItem(obj.getString("url"), obj.optString("title"), obj.optString("thumb")));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Opened on each call; MODE_PRIVATE limits the file to this app.
     */
    SharedPreferences getPref() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Does no null checks, so callers pass non-null title and thumb, because onBindViewHolder
     * calls strThumb.length(); both callers here ensure this through optString or the null-to-""
     * replacement.
     */
    static BKTools.BKMetaData makeItem(String url, String title, String thumb) {
        BKTools.BKMetaData item = new BKTools.BKMetaData();
        item.strFolder = url;
        item.strFilename = title;
        item.strThumb = thumb;
        return item;
    }

    /**
     * Adds a link at the top (a link already listed moves there) and stores the list. May be
     * called from any thread.
     */
    public void addLink(final String url, final String title, final String thumb) {
        // Posting to the main looper puts the list change and notifyDataSetChanged on the same
        // thread where RecyclerView reads mDataSet, which is why any thread may call addLink.
        mHandlerMain.post(new Runnable() {
            @Override
            public void run() {
                // Walks backwards so that removing index i does not shift entries still to be
                // checked, and drops every match: with [a, b, a], adding a removes indexes 2 and
                // 0, leaving [b], then inserts to give [a, b].
                for (int i = mDataSet.size() - 1; i >= 0; i--) {
                    if (mDataSet.get(i).strFolder.equals(url))
                        mDataSet.remove(i);
                }
                // Null title or thumb become "" so that both the stored JSON and the binding code
                // always see strings.
                mDataSet.add(0, makeItem(url, title == null ? "" : title, thumb == null ? "" : thumb));

                // The whole list is serialised again on each add, not appended; apply() writes the
                // preferences asynchronously.
                JSONArray arr = new JSONArray();
                try {
                    for (BKTools.BKMetaData item : mDataSet) {
                        JSONObject obj = new JSONObject();
                        obj.put("url", item.strFolder);
                        obj.put("title", item.strFilename);
                        obj.put("thumb", item.strThumb);
                        arr.put(obj);
                    }
                } catch (JSONException e) {
                }
                getPref().edit().putString(PREF_KEY_LINKS, arr.toString()).apply();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public BKViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_urllink_item, parent, false);
        return new BKViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BKViewHolder holder, int position) {
        BKTools.BKMetaData item = mDataSet.get(position);
        holder.txtTitle.setText(item.strFilename);
        holder.txtURL.setText(item.strFolder);
        // An empty thumb clears the image, so a recycled holder does not keep showing the previous
        // item's picture.
        if (item.strThumb.length() > 0)
            Glide.with(holder.viewThumb).load(item.strThumb).into(holder.viewThumb);
        else
            holder.viewThumb.setImageDrawable(null);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class BKViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView viewThumb;
        TextView txtTitle;
        TextView txtURL;

        public BKViewHolder(View view) {
            super(view);
            viewThumb = (ImageView) view.findViewById(R.id.videoImage);
            txtTitle = (TextView) view.findViewById(R.id.videoTitle);
            txtURL = (TextView) view.findViewById(R.id.txtLinkURL);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This is NO_POSITION (-1) while the holder is not bound to an adapter position, for
            // example during a data change, and such taps are ignored.
            int position = getAdapterPosition();
            if (position >= 0 && listener != null)
                listener.onItemClick(BKURLLinkAdaptor.this, position, mDataSet.get(position));
        }
    }
}
