/*
 * Drives a screen for composing a community post, reply or edit: it lists the attached images and
 * videos, lets the user add more, and submits the text with the media IDs. mJSons is parsed in
 * onViewCreated into the adapter's BKNewPostInfo, which sets the title, the notice checkbox, the
 * upload limits and any existing media and text. New media go from the system picker through
 * BKVideoEditActivity into the adapter's list via onActivityResult and addItem. On OK, a
 * background thread fetches presigned URLs for items with no media ID, uploads each file, and then
 * posts the text with the media ID list for every item. The fragment and its adapter share one
 * item list, so mJSons must be set before the view is created.
 */
package kr.velrovio.iclooplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the item list and post settings in its adapter; the delete button on each row and the
 * fragment's own methods both edit that same list.
 */
public class BKNewPostFragment extends Fragment {
    public static final String TAG = "BKNewPostFragment";

    /**
     * Wait factor for the simulated progress before uploading. Each OK press copies it from the
     * device info, and it is zeroed when there are no items, when the new files exceed 50 MiB, or
     * once the first file has been uploaded.
     */
    int nDownloadWaittime = 0;
    BKNewPostContentAdaptor mAdapter = null;
    RecyclerView recyclerView = null;

    /**
     * JSON text with the post settings, read once in onViewCreated. When parseJson yields null,
     * the adapter keeps a default BKNewPostInfo.
     */
    public String mJSons = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       return inflater.inflate(R.layout.fragment_newpost, container, false);
    }

    /**
     * Removes by list index, so pos must be between 0 and size-1. Re-setting the adapter redraws
     * every row, which also refreshes the "n/max" labels that depend on position. Returns the
     * number of items left.
     */
    public int removeItem(int pos) {
        mAdapter.mData.remove(pos);
        if (recyclerView != null) {
            recyclerView.setAdapter(mAdapter);
        }
        return mAdapter.mData.size();
    }

    /**
     * Appends one item and returns the new count. media_id is empty for a newly picked file and
     * holds the server ID for media already attached to the post; the OK handler uploads only
     * items with an empty ID.
     */
    public int addItem(Uri uri, String media_id, String mime) {
        BKNewPostContentAdaptor.BKPostItem item = new BKNewPostContentAdaptor.BKPostItem();
        item.uri = uri;
        item.filename = BKVideoEditActivity.getPath(getContext(), uri);
        item.media_id = media_id;
        // Each item gets a unique, increasing id from the adapter's counter, and the adapter's
        // removeItem matches rows by this id.
        item.id = mAdapter.nRecIndex++;

        // The MIME type is resolved in this order: the given value, then the content resolver,
        // then the file extension. For example, a null mime on a URI ending in ".mp4" that the
        // resolver cannot type gives the extension "mp4" and the type "video/mp4".
        if (mime == null) {
            mime = getContext().getContentResolver().getType(item.uri);
        }

        if (mime == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(item.uri.toString());
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        item.mimetype = mime;
        mAdapter.mData.add(item);

        // recyclerView is null until onViewCreated runs, so an item added earlier is stored but
        // not shown.
        if (recyclerView != null)
            recyclerView.setAdapter(mAdapter);

        return mAdapter.mData.size();
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // This list is handed to the adapter by reference, so adds and removes made through
        // mAdapter.mData change this same list.
        ArrayList<BKNewPostContentAdaptor.BKPostItem> mData = new ArrayList<>();
        recyclerView = view.findViewById(R.id.listContent);
        mAdapter = new BKNewPostContentAdaptor(recyclerView, mData);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Puts focus on the text box and asks for the soft keyboard, so typing can start at once.
        view.findViewById(R.id.editPost).requestFocus();
        //키보드 보이게 하는 부분
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(((EditText)view.findViewById(R.id.editPost)), InputMethodManager.SHOW_IMPLICIT);

        Log.d(TAG, "onViewCreated mJSons : " + mJSons);

        BKNewPostContentAdaptor.BKNewPostInfo info = BKTools.parseJson(mJSons, BKNewPostContentAdaptor.BKNewPostInfo.class);
        if (info != null) {
            mAdapter.mPostInfo = info;
        }

        // Uploads default to S3 type 1; the switch below sets type 2 for replies and reply edits.
        mAdapter.mPostInfo.nS3Type = 1;
        mData.clear();

        // Only admins see the notice checkbox, and the next check hides it again for content types
        // 2 and 4 even for admins.
        if (mAdapter.mPostInfo.is_admin != null && mAdapter.mPostInfo.is_admin > 0) {
            view.findViewById(R.id.chkNotice).setVisibility(View.VISIBLE);
        }
        // replies (2) and reply edits (4) cannot be notices
        if (mAdapter.mPostInfo.content_type != null && (mAdapter.mPostInfo.content_type == 2 ||
                mAdapter.mPostInfo.content_type == 4)) {
            view.findViewById(R.id.chkNotice).setVisibility(View.GONE);
        }

        // Ticks the box for an existing notice. At submit time the box counts only while it is
        // visible, so a hidden, ticked box sends 0.
        if (mAdapter.mPostInfo.is_notice != null && mAdapter.mPostInfo.is_notice > 0) {
            CheckBox chkbox = view.findViewById(R.id.chkNotice);
            if (chkbox != null)
                chkbox.setChecked(true);
        }

        TextView viewTitle = view.findViewById(R.id.txtTitle);
        if (mAdapter.mPostInfo.content_type != null) {
            // Types 1 to 4 choose the title and the S3 type. Any other value keeps the layout's
            // default title and S3 type 1.
            switch (mAdapter.mPostInfo.content_type) {
                case 1:
                    viewTitle.setText(getString(R.string.title_newpost));
                    mAdapter.mPostInfo.nS3Type = 1;
                    break;
                case 2:
                    viewTitle.setText(getString(R.string.title_newpost_reply));
                    mAdapter.mPostInfo.nS3Type = 2;
                    break;
                case 3:
                    viewTitle.setText(getString(R.string.title_newpost_edit));
                    mAdapter.mPostInfo.nS3Type = 1;
                    break;
                case 4:
                    viewTitle.setText(getString(R.string.title_newpost_reply_edit));
                    mAdapter.mPostInfo.nS3Type = 2;
                    break;
            }
        }

        mAdapter.mPostInfo.print_debuglog();

        // For types above 1, the existing media and text are loaded. The URL, ID and MIME lists
        // are read by the same index, so the ID and MIME lists must be at least as long as the URL
        // list. Because these items have a nonempty media ID, they are not uploaded again.
        if (mAdapter.mPostInfo != null && mAdapter.mPostInfo.content_type != null
                && mAdapter.mPostInfo.content_type > 1) {
            if (mAdapter.mPostInfo.mMediaURLList != null && mAdapter.mPostInfo.mMediaURLList.size() > 0) {
                for (int i = 0; i < mAdapter.mPostInfo.mMediaURLList.size(); i++) {
                    String media_id = "";
                    String path = mAdapter.mPostInfo.mMediaURLList.get(i);
                    media_id = mAdapter.mPostInfo.mMediaIDList.get(i);
                    String mime = mAdapter.mPostInfo.mMediaMIMEList.get(i);
                    addItem(Uri.parse(path), media_id, mime);
                }
            }
            if (mAdapter.mPostInfo.text != null && mAdapter.mPostInfo.text.length() > 0) {
                EditText edit = view.findViewById(R.id.editPost);
                edit.setText(mAdapter.mPostInfo.text);
            }
        }
        
        recyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Opens the system picker for images and videos with multiple selection allowed. The
        // result comes back to onActivityResult under DEF_COMM_MEDIAREQ.
        view.findViewById(R.id.btnAddContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*,video/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, MainActivity.DEF_COMM_MEDIAREQ);
            }
        });

        // The anonymous listener keeps the progress dialog in mDialog so the upload thread can
        // close it. The dialog stays null when no waiting is done.
        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            final String DEF_AWS_GETSIGNED_URL = "https://play.media-app.example/aws/get_signed_url.php";
            final String DEF_NEWPORT_URL = "https://media-app.example/player/community/post_content.php";
            AlertDialog mDialog = null;

            @Override
            public void onClick(View v) {
                nDownloadWaittime = MainActivity.mDeviceInfo.ghost_download_waittime;

                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = inflater.inflate(R.layout.popup_progress, null);
                final SeekBar mSeekbar = popupView.findViewById(R.id.mProgress);
                mSeekbar.setMax(1000);
                final TextView txtView = popupView.findViewById(R.id.txtFielsize);
                // With nothing attached there is nothing to upload, so the wait and the dialog are
                // skipped.
                if (mAdapter == null || mAdapter.mData == null || mAdapter.mData.size() < 1) {
                    nDownloadWaittime = 0;
                }

                // The progress dialog cannot be cancelled. Its ad banner is hidden when the user
                // has bought ITEM_PREG_NOFILEINFOAD.
                if (nDownloadWaittime > 0) {
                    AdView mAdView = popupView.findViewById(R.id.adView);
                    MainActivity.bannerLoad(mAdView);

                    if (MainActivity.isPurchaseReg(BKBillingActivity.ITEM_PREG_NOFILEINFOAD))
                        mAdView.setVisibility(View.GONE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mForgroundActivity);
                    builder.setView(popupView);

                    builder.setTitle(BKNewPostFragment.this.getString(R.string.desc_process_post));
                    builder.setCancelable(false);
                    mDialog = builder.create();
                    mDialog.show();
                }

                // Waiting, network calls and uploads run on this worker thread so the UI thread is
                // not blocked.
                new Thread() {
                    public void run() {
                        super.run();
                        ArrayList<BKNewPostContentAdaptor.BKPostItem> mNewFileData = new ArrayList<>();
                        // Only items with an empty media_id are new files that need uploading.
                        // Items loaded from an existing post keep their IDs and are skipped.
                        for(BKNewPostContentAdaptor.BKPostItem item : mAdapter.mData) {
                            Log.d(TAG, " mData >> add :"+item.media_id);
                            if (item != null && item.media_id.length() < 1) {
                                mNewFileData.add(item);
                            }
                        }
                        Log.d(TAG, "Step1. mNewFileData  size:"+mNewFileData.size());
                        long ntotalsize = 0;
                        for(BKNewPostContentAdaptor.BKPostItem item : mNewFileData) {
                            File mfile = new File(item.filename);
                            ntotalsize += mfile.length();
                            Log.d(TAG, " check file :"+item.filename+",  size:"+mfile.length());
                        }
                        // The limit is 1024*1024*50 = 52,428,800 bytes. Above it the simulated
                        // wait is dropped, so the whole progress range is used by the real upload.
                        if (ntotalsize > 1024 * 1024 * 50)
                            nDownloadWaittime = 0;

                        boolean bUploadFailed = false;
                        // The bar has a maximum of 1000. Here it advances through 90 steps of
                        // nDownloadWaittime*10 ms each, from 0 to 890. For example, a wait of 5
                        // gives 50 ms steps and about 4.5 seconds in total. The upload then fills
                        // 900 to 1000.
                        if (nDownloadWaittime > 0) {
                            int nSeekStep;
                            for (nSeekStep = 0; nSeekStep < 90; nSeekStep++) {
                                try {
                                    Thread.sleep(nDownloadWaittime * 10);
                                    mSeekbar.setProgress(nSeekStep * 10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else
                            mSeekbar.setProgress(0);

                        if (mNewFileData.size() > 0) {
                            final Object lockObject = new Object();
                            // A one-element array lets the Volley callbacks hand the response back
                            // to this thread. lockObject guards it and signals arrival.
                            final String[] strResult = {""};
                            SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, DEF_AWS_GETSIGNED_URL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d(TAG, "onResponse :" + response);
                                    synchronized (lockObject) {
                                        strResult[0] = response;
                                        lockObject.notifyAll();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, "onErrorResponse :" + error);
                                    synchronized (lockObject) {
                                        strResult[0] = "";
                                        lockObject.notifyAll();
                                    }
                                }
                            });
                            // The request carries the auth JSON plus s3_type, a list of file IDs
                            // and a MIME list in the same order. For three new files the IDs are
                            // icloo_0001, icloo_0002 and icloo_0003, and the reply is keyed by
                            // these IDs.
                            JSONObject mJSon = BKURLTools.makeJson_Authinfo(getContext());
                            if (mJSon != null) {
                                try {
                                    int findex = 0;
                                    JSONArray jsonFiles = new JSONArray();
                                    JSONArray jsonMimeArray = new JSONArray();
                                    for(int j = 0; j < mNewFileData.size(); j++) {
                                        BKNewPostContentAdaptor.BKPostItem item = mNewFileData.get(j);
                                        String sFileID = String.format("icloo_%04d", ++findex);
                                        jsonFiles.put(sFileID);

                                        // The MIME type sent here is worked out again from the
                                        // URI, not taken from item.mimetype.
                                        String mime = getContext().getContentResolver().getType(item.uri);
                                        if (mime == null) {
                                            String extension = MimeTypeMap.getFileExtensionFromUrl(item.uri.toString());
                                            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                        }
                                        jsonMimeArray.put(mime);
                                        Log.d(TAG, " check URI to Mimetype :"+item.uri.toString()+",  MimeType:"+ mime+", size:"+ntotalsize);
                                    }
                                    mJSon.put("s3_type", String.valueOf(mAdapter.mPostInfo.nS3Type));
                                    mJSon.put("file_ids", jsonFiles);
                                    mJSon.put("mimetypes", jsonMimeArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            String jsonString = mJSon.toString();
                            String strAuthinfo = BKTools.makeAuthString(getContext(), jsonString);
                            // The JSON is sent only as the single "authinfo" form field, in the
                            // form produced by makeAuthString.
                            multiPartRequest.addStringParam("authinfo", strAuthinfo);
                            Log.d(TAG, "Step2. get presigned url...");
                            multiPartRequest.setFixedStreamingMode(true);

                            // A queue is made for this single request and stopped once the
                            // response has arrived.
                            RequestQueue queue = Volley.newRequestQueue(getContext());
                            queue.add(multiPartRequest);

                            // Blocks this thread until either Volley listener stores a result and
                            // calls notifyAll. On error the result is the empty string, so the
                            // parse below throws, no file is uploaded, and the post is not sent.
                            synchronized (lockObject) {
                                try {
                                    lockObject.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            queue.stop();
                            Log.d(TAG, "Step3. response (presigned url) :" + strResult[0]);
                            try {
                                // The expected reply is {"url_info": {"icloo_0001": {"media_id":
                                // ..., "presigned_url": ...}, ...}}. A missing key or an empty
                                // string throws, which the catch below turns into a failed upload.
                                JSONObject obj = new JSONObject(strResult[0]);
                                JSONObject url_info = obj.getJSONObject("url_info");
                                if (url_info != null) {
                                    for (int j = 0; j < mNewFileData.size(); j++) {
                                        BKNewPostContentAdaptor.BKPostItem item = mNewFileData.get(j);
                                        if (item != null) {
                                            // Only the first file shares the bar with the
                                            // simulated wait. Later files have the wait zeroed and
                                            // use the full 0 to 1000 range.
                                            if (j > 0)  //no wait for files after the first.
                                                nDownloadWaittime = 0;

                                            // Key j+1 matches the ID this file was given in the
                                            // request, because both loops walk mNewFileData in the
                                            // same order.
                                            JSONObject fileObject = url_info.getJSONObject(String.format("icloo_%04d", j+1));
                                            if (fileObject != null) {
                                                item.media_id = fileObject.getString("media_id");
                                                item.presiged_url = fileObject.getString("presigned_url");
                                                File uploadFile = new File(item.filename);
                                                // Uploads the local file to the presigned URL and
                                                // returns a status code. Progress is mapped onto the
                                                // bar: with a wait, 5 MB of 10 MB gives 900 + 50 =
                                                // 950; without one it gives 500.
                                                int res = BKURLTools.requestURL_put(getContext(), item.presiged_url, uploadFile, new BKURLTools.OnProgressListener() {
                                                    @Override
                                                    public void onProg(String sFilename, long curr, long totalsize) {
                                                        if (nDownloadWaittime > 0) {
                                                            mSeekbar.setProgress((int) (900 + 100 * curr / totalsize));
                                                        } else
                                                            mSeekbar.setProgress((int) (1000 * curr / totalsize));
                                                    }

                                                    @Override
                                                    public void onClose(int result, String filename) {

                                                    }
                                                });
                                                Log.d(TAG, "Step4. UploadFile to S3 :"+item.filename+" to "+item.presiged_url+" :"+res);
                                                // res / 100 equals 2 only for codes 200 to 299, so
                                                // any other code counts as a failure.
                                                if (res / 100 != 2) {   // 올라가지 않은 파일은 다음 시도에 다시 올린다.
                                                    item.media_id = "";
                                                    bUploadFailed = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                bUploadFailed = true;
                            }
                        }

                        // A file that was not uploaded stops the post: the dialog closes, the
                        // failure is shown and the screen stays open with its items.
                        if (bUploadFailed) {
                            if (mDialog != null)
                                mDialog.dismiss();
                            MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 999, 1, 0,
                                    MainActivity.g_main.getString(R.string.fail_content_upload)));
                            return;
                        }

                        // The final request describes the whole post. The file IDs and media IDs
                        // cover every item in list order, both old and new, so the server receives
                        // the complete media list. For example, one kept item and one new item
                        // give icloo_0001 and icloo_0002 with their two media IDs.
                        JSONObject mJSon = BKURLTools.makeJson_Authinfo(getContext());
                        if (mJSon != null) {
                            try {
                                JSONArray jsonFiles = new JSONArray();
                                JSONArray jsonMedIDs = new JSONArray();
                                JSONArray jsonMedURLs = new JSONArray();
                                for(int j = 0; j < mAdapter.mData.size(); j++) {
                                    BKNewPostContentAdaptor.BKPostItem item = mAdapter.mData.get(j);
                                    if (item != null) {
                                        String sFileID = String.format("icloo_%04d", j+1);
                                        jsonFiles.put(sFileID);
                                        jsonMedIDs.put(item.media_id);
                                        jsonMedURLs.put(item.presiged_url);
                                    }
                                }

                                CheckBox chkBox = view.findViewById(R.id.chkNotice);
                                // The notice flag is 1 only when the checkbox is visible and
                                // ticked, and 0 otherwise.
                                int nNotice = (chkBox != null && chkBox.getVisibility() == View.VISIBLE && chkBox.isChecked()) ? 1 : 0;
                                mJSon.put("is_notice", nNotice);
                                mJSon.put("content_type", String.valueOf(mAdapter.mPostInfo.content_type));
                                // content_id is sent only when it is present and greater than 1,
                                // which is the case when an existing entry is referenced.
                                if (mAdapter.mPostInfo.content_id != null && mAdapter.mPostInfo.content_id >1)
                                    mJSon.put("content_id", (int)mAdapter.mPostInfo.content_id);
                                mJSon.put("text", ((EditText)view.findViewById(R.id.editPost)).getText().toString());
                                // An empty list is left out of the body rather than sent as [].
                                if (jsonFiles.length() > 0)
                                    mJSon.put("file_ids", jsonFiles);
                                if (jsonMedIDs.length() > 0)
                                    mJSon.put("media_id_list", jsonMedIDs);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        String jsonString = mJSon.toString();
                        String strAuthinfo = BKTools.makeAuthString(getContext(), jsonString);
                        Log.d(TAG, "Step5. req posts..");

                        // The server reply is only logged. The dialog is closed and the screen is
                        // left whatever the reply says.
                        String sResult = BKURLTools.reqPost_step3(getContext(), DEF_NEWPORT_URL, strAuthinfo);
                        Log.d(TAG, "Step6. response  posts.. :"+sResult);

                        if (mDialog != null)
                            mDialog.dismiss();

                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        EditText edit = view.findViewById(R.id.editPost);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

                        // Deletes every file in the app's temp directory once the post has been
                        // sent.
                        File[] msgFiles = new File(BKTools.getTempPath(getContext())).listFiles();
                        if (msgFiles != null) {
                            for (File eachFile : msgFiles) {
                                BKTools.delete_file(getContext(), eachFile.getPath());
                            }
                        }
                        // Sends message 221 to the main handler after 30 ms, then closes this
                        // screen on the UI thread.
                        MainActivity.g_main.mHandler.sendEmptyMessageDelayed(221, 30);
                        final Activity activity = getActivity();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.onBackPressed();
                            }
                        });
                    }
                }.start();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult  requestCode:" + requestCode + ",  resultCode:"+resultCode);

        if (requestCode == MainActivity.DEF_COMM_MEDIAREQ) {
            Uri[] mURI = null;

            // The count starts at 1 for the single-URI path. When no URI came back, mURI stays
            // null and the loop below skips that slot.
            int uri_count = 1;

            // A multiple selection arrives as ClipData and a single selection as getData.
            if (data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                int cnt = data.getClipData().getItemCount();
                mURI = new Uri[cnt];
                for (int i = 0; i < cnt; i++) {
                    mURI[i] = data.getClipData().getItemAt(i).getUri();
                }
                uri_count = mURI.length;
            } else {
                if (data != null && data.getData() != null) {
                    mURI = new Uri[uri_count];
                    mURI[0] = data.getData();
                }
            }

            // Counts picked and already-attached media by substring match, so the limits apply to
            // the total. For example, with max_video_count 2 and one video attached, picking two
            // more videos gives 3, which is more than 2, and the whole pick is rejected.
            int video = 0;
            int image = 0;

            for (int j = 0; j < uri_count; j++) {
                if (mURI == null || mURI[j] == null)
                    continue;

                String type = getContext().getContentResolver().getType(mURI[j]);
                if (type == null) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(mURI[j].toString());
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }
                if (type == null)
                    continue;

                // A type containing neither "video" nor "image" is counted in neither total, and a
                // type with no MIME at all is skipped.
                if (type.contains("video")) {
                    video++;
                }
                if (type.contains("image"))
                    image++;
            }

            if (mAdapter != null && mAdapter.mData != null) {
                for (int i = 0; i < mAdapter.mData.size(); i++) {
                    BKNewPostContentAdaptor.BKPostItem item = mAdapter.mData.get(i);
                    if (item != null && item.mimetype != null) {
                        if (item.mimetype.contains("video"))
                            video++;
                        if (item.mimetype.contains("image"))
                            image++;
                    }
                }
            }
            Log.d(TAG, "To Add contents  video :"+video+",  Image :"+image);
            // The whole selection is rejected when a limit is exceeded.
            if (video > mAdapter.mPostInfo.max_video_count) {
                MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 999, 1, 0,
                        String.format(getString(R.string.notice_error_community_upload_limit_video), mAdapter.mPostInfo.max_video_count)));
                return;
            }

            if (image > mAdapter.mPostInfo.max_image_count) {
                MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 999, 1, 0,
                        String.format(getString(R.string.notice_error_community_upload_limit_image), mAdapter.mPostInfo.max_image_count)));
                return;
            }

            // The picked URIs go to BKVideoEditActivity under "uri" with usesArray 1. Its returned
            // "uri" list comes back here as DEF_COMM_MEDIARES.
            if (mURI != null && mURI.length > 0) {
                Intent intent = new Intent(getContext(), BKVideoEditActivity.class);
                ArrayList<Uri> mURIList = new ArrayList<>();
                for(Uri uri : mURI) {
                    mURIList.add(uri);
                }
                Log.d(TAG, "== Galary > MainActivity Uri Array== :"+mURIList.size());
                intent.putParcelableArrayListExtra("uri", mURIList);
                intent.putExtra("usesArray", 1);
                this.startActivityForResult(intent, MainActivity.DEF_COMM_MEDIARES);
            }
        }

        // Each returned URI is added with an empty media ID, so it is treated as a new upload. Its
        // MIME type is worked out in addItem.
        if (requestCode == MainActivity.DEF_COMM_MEDIARES) {
            if (data == null)
                return;
            ArrayList<Uri> mSelectedURI = data.getParcelableArrayListExtra("uri");
            if (mSelectedURI == null)
                return;

            Uri[] mallURI = new Uri[mSelectedURI.size()];

            for (int i = 0; i<mSelectedURI.size(); i++) {
                mallURI[i] = mSelectedURI.get(i);
            }

            Log.d(TAG, "=====onActivityResult URI ====");
            for (Uri selectedUri : mallURI) {
                if (selectedUri !=null) {
                    addItem(selectedUri, "", null);
                }
                Log.d(TAG, "onActivityResult URI :" + selectedUri.toString());
            }
        }
    }

    /**
     * Shows the attached media as rows. It shares its list and BKNewPostInfo with the fragment,
     * and after each change it refreshes by setting itself as the RecyclerView's adapter again.
     */
    public static class BKNewPostContentAdaptor extends RecyclerView.Adapter<BKNewPostContentAdaptor.BKViewHolder> {
        ArrayList <BKNewPostContentAdaptor.BKPostItem> mData;
        LayoutInflater inflater = null;
        Context mContext = null;
        RecyclerView mRecyclerView = null;
        BKNewPostInfo mPostInfo = new BKNewPostInfo();
        boolean 	bEnable = true;
        /**
         * Counter behind each item's id. It only increases, so ids stay unique even after items
         * are removed.
         */
        public int nRecIndex = 0;

        BKNewPostContentAdaptor(RecyclerView recyclerView, ArrayList <BKNewPostContentAdaptor.BKPostItem> data) {
            mData = data;
            mRecyclerView = recyclerView;
        }

        @NonNull
        @Override
        public BKViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The context is taken from the parent when a holder is created, and onBindViewHolder
            // uses it for strings and Glide.
            inflater = LayoutInflater.from(parent.getContext());
            mContext = parent.getContext();
            View view = inflater.inflate(R.layout.listview_post_content, parent, false) ;
            BKNewPostContentAdaptor.BKViewHolder vh = new BKNewPostContentAdaptor.BKViewHolder(view) ;

            return vh;
        }

        /**
         * Walks the list up to pos, counting images and videos separately, and returns the
         * "count/limit" label for the item at pos. For [image, video, image] with limits 10 and 2,
         * pos 1 gives "1/2" and pos 2 gives "2/10". An item with a null type repeats the previous
         * label, any other type gives "", and a pos past the end gives "".
         */
        public String getPositionString(int pos) {
            int nImage=0;
            int nVideo=0;
            String strPos = "";
            for(int i=0; i<mData.size(); i++) {
                BKPostItem item = mData.get(i);
                if (item != null) {
                    String type = item.mimetype;

                    if (type != null) {
                        if (type.contains("image")) {
                            nImage++;
                            strPos = String.format("%d/%d", nImage, mPostInfo.max_image_count);
                        } else if (type.contains("video")) {
                            nVideo++;
                            strPos = String.format("%d/%d", nVideo, mPostInfo.max_video_count);
                        } else
                            strPos = "";
                    }
                    Log.d(TAG, "getPositionString  uri:"+item.uri.toString()+", mime:"+type+"pos:"+pos+", image:"+nImage+", video:"+nVideo);
                }
                if (i == pos)
                    return strPos;
            }

            return "";
        }

        @Override
        public void onBindViewHolder(@NonNull final BKNewPostContentAdaptor.BKViewHolder holder, final int position) {
            final BKPostItem item = mData.get(position) ;
            if (item != null) {
                holder.mAdapator = this;
                holder.item = item;
                if (item.mimetype != null) {
                    if (item.mimetype.contains("image"))
                        holder.txtMime.setText(mContext.getString(R.string.title_content_image));
                    else if (item.mimetype.contains("video"))
                        holder.txtMime.setText(mContext.getString(R.string.title_content_video));
                }
                holder.txtView.setText(getPositionString(position));
                Glide.with(mContext)
                        .load(item.uri)
                        .fitCenter()
                        .into(holder.imgView);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size() ;
        }

        /**
         * Removes the first row whose id matches. The list is refreshed only if a row was actually
         * removed, and the remaining count is returned.
         */
        public int removeItem(BKPostItem item) {
            boolean bChanged = false;
            if (item != null) {
                for (int i = 0; i < mData.size(); i++) {
                    BKPostItem item2 = mData.get(i);
                    if (item2.id == item.id) {
                        Log.d(TAG, "Remove item   -index:" + i+", "+item2.id+", "+item2.uri.toString());
                        mData.remove(i);
                        bChanged = true;
                        break;
                    }
                }
            }
            if (mRecyclerView != null && bChanged)
                mRecyclerView.setAdapter(this);
            return mData.size();
        }

        /**
         * The delete button removes the item most recently bound to this holder. item and
         * mAdapator are set in onBindViewHolder, so a click before binding does nothing.
         */
        public static class BKViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView = null;
            public TextView txtMime = null;
            public TextView txtView = null;
            public BKPostItem item = null;
            public BKNewPostContentAdaptor mAdapator = null;

            public BKViewHolder(View itemView) {
                super(itemView);
                imgView = itemView.findViewById(R.id.videoImage);
                txtMime = itemView.findViewById(R.id.txtMime);
                txtView = itemView.findViewById(R.id.txtTitle);

                itemView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item != null) {
                            mAdapator.removeItem(item);
                        }
                    }
                });
            }
        }

        /**
         * filename is the local path used for the size check and the upload. presiged_url is
         * filled in only after a presigned URL has been received for a new file.
         */
        public static class BKPostItem {
            String   		filename;
            Uri 			uri;
            int      		id;
            String			media_id; //empty for a new file, otherwise the existing media id.
            String 			mimetype;
            String 			presiged_url;
        }

        /**
         * Post settings read from mJSons through the serialized names. nS3Type has no annotation;
         * it is set in onViewCreated from content_type and sent as s3_type.
         */
        public class BKNewPostInfo  {
            int     nS3Type = 1;
            @Expose
            @SerializedName("content_id")
            public Integer content_id;

            @Expose
            @SerializedName("content_type")
            public Integer content_type;

            @Expose
            @SerializedName("max_video_count")
            public Integer max_video_count = 2;

            @Expose
            @SerializedName("max_image_count")
            public Integer max_image_count = 10;

            @Expose
            @SerializedName("is_admin")
            public Integer is_admin;

            @Expose
            @SerializedName("is_notice")
            public Integer is_notice;

            @Expose
            @SerializedName("text")
            public  String text;

            @Expose
            @SerializedName("media_id_list")
            public List<String>  mMediaIDList;

            @Expose
            @SerializedName("media_url_list")
            public List<String>  mMediaURLList;

            @Expose
            @SerializedName("mimetype_list")
            public List<String>  mMediaMIMEList;

            BKNewPostInfo() {}

            public void print_debuglog() {
                Log.d(TAG, "BKNewPostInfo info   -content_type:" + content_type+", max_video_count:"+max_video_count+", max_image_count:"+max_image_count);
            }
        }
    }
}
