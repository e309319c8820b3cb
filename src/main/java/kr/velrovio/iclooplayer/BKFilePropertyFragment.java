/*
 * Shows and edits one media file's properties (file name, three tags, duration and thumbnail) and
 * offers buttons to play, share, delete, edit or save it. setItemdata has to run before the view
 * is created, because onViewCreated and the delayed updateData both read mItemData to fill in and
 * hide controls. onStart schedules updateData through mHandler. updateData reloads the tags from
 * the shared database and schedules itself again after 300 ms while the duration is still below 1.
 * updateFileinfo writes the edits back on Save and again in onStop: it renames the file on disk,
 * updates its database row and adds new tags to the tag list.
 */
package kr.velrovio.iclooplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKTools;

public class BKFilePropertyFragment extends Fragment implements View.OnClickListener {
    static final String TAG = "BKFilePropertyFragment";
    /**
     * The fragment's own item. A null value hides the file buttons and makes updateFileinfo and
     * updateData return without doing anything.
     */
    BKTools.BKMetaData  mItemData = null;
    /**
     * Opens an ACTION_SEND chooser with the file as EXTRA_STREAM and a MIME type guessed from the
     * file name. Returns true once the chooser has been started, and false if any step throws, for
     * example when FileProvider cannot map the path.
     */
    boolean share_file(String strFilename) {
        File f = new File(strFilename);

        Intent intent = new Intent(Intent.ACTION_SEND);
        try{
            String mimeType = URLConnection.guessContentTypeFromName(strFilename);
            intent.setType(mimeType);
            if(Build.VERSION.SDK_INT >= 24){
                Uri video_uri = FileProvider.getUriForFile(getActivity(),getActivity().getPackageName() + ".fileprovider",f);
                intent.putExtra(Intent.EXTRA_STREAM, video_uri);
            }
            else
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + strFilename));
            startActivity(Intent.createChooser(intent, getString(R.string.menu_share)));

            return  true;
        }catch (Exception ex){
            return  false;
        }
    }
    /**
     * Keeps the result of item.clone(), so renames and duration updates made here act on that
     * object; item must not be null.
     */
    public void setItemdata(BKTools.BKMetaData item) {
        mItemData = item.clone();
    }

    public BKFilePropertyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fileproperty, container, false);
    }

    /**
     * Writes the screen's edits back: a changed title renames the file, then the tag fields are
     * saved to the file's row. Returns early without mItemData, and otherwise needs getView() to
     * be non-null because it reads the EditTexts.
     */
    void updateFileinfo() {
        if (mItemData == null)
            return;

        SQLiteDatabase db = BKBillingActivity.getDB();
        String str_tags[] = {
                ((EditText) getView().findViewById(R.id.txtTag1)).getText().toString(),
                ((EditText) getView().findViewById(R.id.txtTag2)).getText().toString(),
                ((EditText) getView().findViewById(R.id.txtTag3)).getText().toString(),
        };
        //파일명이 변경되었는지 체크한다.
        String new_filename = ((EditText) getView().findViewById(R.id.txtFilename)).getText().toString();
        // Only the bare title is compared, and the new path reuses the old folder and extension.
        // For example, if the helpers split "/x/clip.mp4" into "/x", "clip" and "mp4", the title
        // "swing" gives "/x/swing.mp4".
        String old_filename = BKTools.getOnlyFiletitle(mItemData.strFilename);
        if (!new_filename.equals(old_filename)) {
            String strNewFilepath = BKTools.getOnlyFilepath(mItemData.strFilename) + "/" + new_filename + "." + BKTools.getOnlyFileext(mItemData.strFilename);
            Log.d(TAG, "FILE-RENAME :" + old_filename + "  TO  >> " + strNewFilepath);
            // The media scan, the database update and the notification run only when rename_file
            // reports success. On failure mItemData keeps the old path.
            if (MainActivity.g_main.rename_file(mItemData.strFilename, strNewFilepath)) {
                BKTools.sendMediaScan(getActivity(), strNewFilepath);
                // The new path is passed through quoteSqlText because String.format places it
                // inside a quoted SQL literal.
                String strUpdateQuery = String.format(BKFileFinderAdaptor.QUERY_UPDATE_FILEINFO, quoteSqlText(strNewFilepath), mItemData.rec_key);
                Log.d(TAG, "FILE-RENAME :" + strUpdateQuery);
                db.execSQL(strUpdateQuery);
                // Message 199 carries the old path as obj, so it must be sent before
                // mItemData.strFilename is replaced on the next line.
                MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 199, 0, 0, mItemData.strFilename));
                // Storing the new path means a second call, such as Save followed by onStop, sees
                // the title as unchanged and does not rename again.
                mItemData.strFilename = strNewFilepath;
            }
        }

        //Tag를 설정한다.
        String strTag = "#" + str_tags[0] + "#" + str_tags[1] + "#" + str_tags[2] + "#";
        // All tags are stored as one string with '#' around each one, and empty tags keep their
        // place. For example, "a", "" and "c" become "#a##c#", which updateData splits back by
        // position.
        db.execSQL(String.format(BKFileFinderAdaptor.QUERY_UPDATE_FILETAGS, quoteSqlText(strTag), mItemData.rec_key));
        //TagList에 Tag를 추가한다.
        for(int i = 0; i < 3; i++) {
            // Empty tags are skipped. A non-empty tag is inserted only when the tag-list lookup
            // returns no row, so a tag repeated across the three fields is added once.
            if(str_tags[i] != null && str_tags[i].length() >= 1) {
                Cursor c = db.rawQuery(String.format(BKFileFinderAdaptor.QUERY_SELECT_RECKEY_TAGLIST, quoteSqlText(str_tags[i])), null);
                if (c != null && c.moveToNext()) {
                    c.close();
                } else {
                    if (c != null) c.close();
                    db.execSQL(String.format(BKFileFinderAdaptor.QUERY_INSERT_TAGLIST, quoteSqlText(str_tags[i])));
                }
            }

        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Connects every button, shows or hides them according to mItemData, and looks up the
        // duration if it is unknown. The text fields are filled in later by updateData.
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        View mInterstitial_bar = view.findViewById(R.id.layerAdView);

        MainActivity.bannerLoad(mAdView);
        // The banner is always requested, then hidden when the purchase item is registered.
        if(MainActivity.isPurchaseReg(BKBillingActivity.ITEM_PREG_NOFILEINFOAD)) {
            mAdView.setVisibility(View.GONE);
        }
        mInterstitial_bar.setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.btnPlayBack).setOnClickListener(this);
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        view.findViewById(R.id.btnDelete).setOnClickListener(this);
        view.findViewById(R.id.btnShare).setOnClickListener(this);
        view.findViewById(R.id.btnEdit).setOnClickListener(this);
        view.findViewById(R.id.btnModeSwingTracer).setOnClickListener(this);

        // Without a file path, the four file actions are hidden and setup stops here. Because the
        // hiding further down is not reached, btnModeSwingTracer stays visible in this case.
        if(mItemData == null || mItemData.strFilename == null || mItemData.strFilename.length() < 1) {
            view.findViewById(R.id.btnShare).setVisibility(View.GONE);
            view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
            view.findViewById(R.id.btnEdit).setVisibility(View.GONE);
            view.findViewById(R.id.btnPlayBack).setVisibility(View.GONE);
            return;
        } else {
            // Share is hidden when the file's folder string contains the app's private path, which
            // also covers subfolders.
            if(BKTools.getOnlyFilepath(mItemData.strFilename).contains(BKTools.getPrivatePath(getContext()))) {
                view.findViewById(R.id.btnShare).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
            }
        }
        // For a real file, Edit and the swing tracer button are always hidden.
        view.findViewById(R.id.btnEdit).setVisibility(View.GONE);
        view.findViewById(R.id.btnModeSwingTracer).setVisibility(View.GONE);
        if(mItemData == null) {
            Log.e(TAG, "mItemData is null");
            return;
        }
        // A duration below 1 means it is unknown. If the lookup fails, the value is left as it is
        // and updateData keeps retrying.
        if(mItemData.lDuration < 1) {
            //비디오 파일의 길이를 얻어온다.
            BKTools.BKMetaData mediaData = BKTools.getMediadata(getActivity(), mItemData.strFilename);
            if(mediaData != null) mItemData.lDuration = mediaData.lDuration;
        }
    }

    final int REQUEST_CODE_DELETE = 1010;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal: "Bob's clip"
     * becomes "Bob''s clip". Null is returned as null.
     */
    private static String quoteSqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Prefers the thumbnail blob stored in the database and loads it into imgThumb through Glide.
     * With no row or a null blob, it builds a video thumbnail on the calling thread and also reads
     * the duration into mItemData and the duration text.
     */
    private void updateThumnail(final String filename, ImageView imgThumb) {
        SQLiteDatabase db = BKBillingActivity.getDB();
        boolean bHasThumb = false;
        Cursor cursor = db.rawQuery(String.format(BKFileFinderAdaptor.QUERY_FILE_THUMB_FROM_FILENAME, quoteSqlText(filename)), null);
        if (cursor != null && cursor.moveToNext()) {
            byte[] bImage = cursor.getBlob(0);
            if (bImage != null) {
                Glide.with(getActivity())
                        .load(bImage)
                        .into(imgThumb);
                bHasThumb = true;
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }


        if(!bHasThumb) {
            //Thumnail이 없다.. 만들자..
            for(int i = 0; i < 3; i++) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Images.Thumbnails.MINI_KIND);
                // A null, recycled or zero-sized result is retried once straight away. Either way
                // the loop ends on its first pass because both branches break.
                if(bitmap == null || bitmap.isRecycled() || bitmap.getWidth() < 1 || bitmap.getHeight() < 1)
                    bitmap = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Images.Thumbnails.MINI_KIND);
                if(bitmap != null) {
                    Log.d(TAG, "updateThumbnail found create new thumb");
                    imgThumb.setImageBitmap(bitmap);
                    break;
                } else {
                    // 메인 스레드에서 기다리지 않는다. 길이를 모르면 updateData 가 300ms 뒤 다시 찾는다.
                    Log.e(TAG, "updateThumbnail not found create new thumb");
                    break;
                }
            }
            //비디오 파일의 길이를 얻어온다.
            final View view = getView();
            // The duration is read here only when there was no stored thumbnail. view is checked
            // because getView() returns null once the view is gone.
            BKTools.BKMetaData mediaData = BKTools.getMediadata(getActivity(), filename);
            if(mediaData != null && view != null) {
                mItemData.lDuration = mediaData.lDuration;
                ((TextView) view.findViewById(R.id.videoDuration)).setText(BKTools.makeDurationFromSec((int) mediaData.lDuration/1000));
            }

        }
    }

    @Override
    public void onStop() {
        // Edits are saved before super.onStop while the view still exists, then the keyboard is
        // hidden using the view's window token.
        updateFileinfo();
        super.onStop();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(MainActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(),0);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Message 1 runs updateData on the main looper 10 ms later instead of inside onStart.
        mHandler.sendEmptyMessageDelayed(1, 10);
    }
    /**
     * Looks up the path in MediaStore's external files table by the DATA column and keeps the _ID
     * of the last matching row. Returns 0 when no row matches or the query returns null.
     */
    public long getFilePathToMediaID(String filePath, Context ctx) {
        long id = 0;
        ContentResolver contentResolver = ctx.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[] { filePath };
        String sortOrder = null;
        Cursor cursor = contentResolver.query(
                uri,
                new String[] {MediaStore.MediaColumns._ID},
                selection,
                selectionArgs,
                sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
            }
            cursor.close();
        }
        return id;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPlayBack :
                // Playback starts 200 ms later on the main looper. An existing player handler is
                // first sent message 3, then StartPlayer opens the path and strLastFilename
                // records it. Any exception is ignored.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (BKVideoBaseActivity.pMain != null && BKVideoBaseActivity.pMain.mHandler != null) {
                                BKVideoBaseActivity.pMain.mHandler.sendEmptyMessage(3);
                            }
                            BKVideoBaseActivity.StartPlayer(getContext(), mItemData.strFilename, null, false);
                            MainActivity.strLastFilename = mItemData.strFilename;
                        }catch (Exception ex) {
                        }
                    }
                }, 200);
                break;
            case R.id.btnDelete : {
                ArrayList<Uri> uris = new ArrayList<>();
                Uri[] list = {Uri.parse(mItemData.strFilename)};
                Collections.addAll(uris, list);

                // The file is deleted only after confirmation. Any button other than the positive
                // one returns without leaving the screen.
                BKTools.AlertConfirmPopup(getActivity(),
                        getActivity().getString(R.string.notice_delete_file),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (id != DialogInterface.BUTTON_POSITIVE)
                                    return;
                                Log.d(TAG, "Delete FILE : " + mItemData.strFilename);
                                // The database row is removed and message 202 with rec_key is sent
                                // only when delete_file succeeds. After any positive answer,
                                // whatever the result, the fragment goes back.
                                if (MainActivity.g_main.delete_file(mItemData.strFilename, mItemData.rec_key)) {
                                    SQLiteDatabase db = BKBillingActivity.getDB();
                                    String strQuery = String.format(BKFileFinderAdaptor.QUERY_DELETE_FILE, mItemData.rec_key);
                                    db.execSQL(strQuery);
                                    MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 202, mItemData.rec_key));
                                }
                                getActivity().onBackPressed();
                            }
                        });

            }
            break;
            case R.id.btnShare :
                share_file(mItemData.strFilename);
                break;
            case R.id.btnEdit : {
                // The path is passed as the data Uri of the editor intent. The two log lines show
                // the raw path and the path resolved by getPath.
                Uri uri = Uri.parse(mItemData.strFilename);
                Intent it = new Intent(getContext(), BKVideoEditActivity.class);
                it.setData(uri);

                Log.d("BKCore", " loadMedia (PRE) :" + uri.getPath());
                Log.d("BKCore", " loadMedia (PRE2) :" + BKVideoEditActivity.getPath(getContext(), uri));
                startActivity(it);
            }
            break;
            case R.id.btnSave :
                // Save writes the edits and goes back. onStop then writes them again, and after a
                // rename it finds the title unchanged.
                updateFileinfo();
                getActivity().onBackPressed();
                break;
            case R.id.btnBack :
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Main-looper handler. Message 1 refreshes the screen through updateData; message 2 shows a
     * zero duration and schedules a refresh 500 ms later.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1 : {
                    updateData();
                    break;
                }
                case 2 : {
                    ((TextView) getView().findViewById(R.id.videoDuration)).setText(BKTools.makeDurationFromSec(0));
                    mHandler.sendEmptyMessageDelayed(1, 500);
                    break;
                }
            }
        }
    };

    /**
     * Fills in the path, title, duration and tags from mItemData and the database. It also sets
     * Delete and title editing by whether the folder is writable, then loads the thumbnail. Does
     * nothing without mItemData or a view.
     */
    void updateData() {
        View view = getView();
        if(mItemData != null && view != null) {
            ((TextView) view.findViewById(R.id.txtFilepath)).setText(BKTools.getOnlyFilepath(mItemData.strFilename));
            TextView txtTitle = ((TextView) view.findViewById(R.id.txtFilename));
            String strFiletitle = BKTools.getOnlyFiletitle(mItemData.strFilename);
            // Falls back to the full file name when the title part is null or empty.
            if(strFiletitle == null || strFiletitle.length() < 1) {
                txtTitle.setText(BKTools.getOnlyFilename(mItemData.strFilename));
            } else {
                txtTitle.setText(strFiletitle);
            }
            ((TextView) view.findViewById(R.id.videoDuration)).setText(BKTools.makeDurationFromSec((int) mItemData.lDuration/1000));
            // For a folder that is not writable, Delete is hidden and the file name field is
            // disabled, so no rename can be entered.
            if(BKTools.isWritable(BKTools.getOnlyFilepath(mItemData.strFilename)) == false) {
                view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
                view.findViewById(R.id.txtFilename).setEnabled(false);
            } else {
                view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                view.findViewById(R.id.txtFilename).setEnabled(true);
            }

            // 파일의 tags정보를 조회하여 설정한다.
            String strTag = "";
            SQLiteDatabase db = BKBillingActivity.getDB();
            Cursor cursor = db.rawQuery(String.format(BKFileFinderAdaptor.QUERY_SELECT_FILETAGS, mItemData.rec_key), null);
            if (cursor != null && cursor.moveToNext()) {
                strTag = cursor.getString(0);
                if(strTag == null) strTag = "";
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            // "#a##c#" splits into "", "a", "", "c". Index 0 is the empty part before the first
            // '#', so the fields use indexes 1 to 3. split drops trailing empty parts: "#a###"
            // gives length 2, and the length check clears fields 2 and 3.
            String[] strTags = strTag.split("#");
            for(int i = 1; i <= 3; i++) {
                EditText txtTag = null;
                switch (i) {
                    case 1 :
                        txtTag = (EditText) view.findViewById(R.id.txtTag1);
                        BKTools.applyTextlimit(txtTag);
                        break;
                    case 2 :
                        txtTag = (EditText) view.findViewById(R.id.txtTag2);
                        BKTools.applyTextlimit(txtTag);
                        break;
                    case 3 :
                        txtTag = (EditText) view.findViewById(R.id.txtTag3);
                        BKTools.applyTextlimit(txtTag);
                        break;
                }
                if(strTags != null && strTags.length > i && strTags[i] != null) {
                    txtTag.setText(strTags[i]);
                } else {
                    txtTag.setText("");
                }
            }

            updateThumnail(mItemData.strFilename, (ImageView) view.findViewById(R.id.videoImage));
            // While the duration is still unknown, the whole refresh runs again in 300 ms.
            if(mItemData.lDuration < 1) {
                mHandler.sendEmptyMessageDelayed(1, 300);
            }
        }
    }

}
