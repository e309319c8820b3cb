package kr.velrovio.iclooplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.AdView;
import java.io.File;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKSwingTrace;
import kr.velrovio.core.S_BKSWINGINFO;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKTools;

public class BKVideoBaseActivity extends BKBillingActivity{
    public static boolean brunPoseTracer = false;

    static BKSwingTrace mBKSwingTrace = null;

    /**
     * Six auto values in the order samplerate1, refinterval1, samplerate2, refinterval2,
     * samplerate3, refinterval3. The seek bars apply their offsets to these values, not to the
     * values typed in the fields.
     */
    static int  nAuto_SampleRateValues[] = new int[6];

    /**
     * Builds and shows the pose tracer dialog for strSrcFilename, so it runs on the UI thread. One
     * background thread fills in auto parameters from the four swing values. btnMake then starts a
     * second thread that traces with whatever the fields hold at that moment.
     */
    public static void popup_makePoseTracer(Context context, final String strSrcFilename,Bitmap mMask, int    nSwingValue01,  int    nSwingValue02, int    nSwingValue03,  int    nSwingValue04 ) {
        AlertDialog.Builder alertDialog =  new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.title_posetracer);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogview  = inflater.inflate(R.layout.popup_swingtrace, null);

        ((ImageView)dialogview.findViewById(R.id.imageView)).setImageResource(R.drawable.preview_item_protector);


        AdView adview  = (AdView) dialogview.findViewById(R.id.adView);
        MainActivity.popupSwingAd(adview);
        // The ad was requested above and is hidden only when the purchase is registered.
        if ( MainActivity.isPurchaseReg(ITEM_PREG_NOFILEINFOAD) ) {
            adview.setVisibility(View.GONE);
        }

        // The top ad stays hidden until a trace is started.
        dialogview.findViewById(R.id.adViewTop).setVisibility(View.GONE);



        // Worker threads post here so all view changes run on the main looper. what=1 is a status
        // text, 2 is progress with an optional preview bitmap, 3 is the finished result filename,
        // and 10 means the auto parameters are ready.
        final Handler mHander = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch ( msg.what ) {
                    case 1: {
                        String szMsg = "";
                        switch( msg.arg1 ) {
                            case 1: szMsg = dialogview.getResources().getString(R.string.swing_progress_01);
                                dialogview.findViewById(R.id.laySwingProperty).setVisibility(View.GONE);
                                dialogview.findViewById(R.id.laySwingProgress).setVisibility(View.VISIBLE);
                                ((Button)dialogview.findViewById(R.id.btnMake)).setText(R.string.cancel);
                                break;

                            // The status line is followed by msg.arg2.
                            case 2: szMsg = String.format("%s %d", dialogview.getResources().getString(R.string.swing_progress_02), msg.arg2);
                                break;
                            case 3: szMsg = dialogview.getResources().getString(R.string.swing_progress_03);
                                break;

                            case -1: szMsg = dialogview.getResources().getString(R.string.swing_progress_04);
                                break;
                        }
                        ((TextView)dialogview.findViewById(R.id.txtLog)).setText(szMsg);
                    }
                    break;

                    case 2:
                        String szProgress = String.format("%d / %d",msg.arg1,msg.arg2);
                        // Percentage from done/total. For example 30/120 gives 25. If arg2 is 0,
                        // the float division yields infinity or NaN, which the int cast turns into
                        // Integer.MAX_VALUE or 0.
                        int nProgress = (int)((float)msg.arg1/(float)msg.arg2*100);
                        String szProgress2  = String.format("%d%%",nProgress);
                        ((TextView)dialogview.findViewById(R.id.txtLog)).setText(szProgress);
                        ((TextView)dialogview.findViewById(R.id.txtPercent)).setText(szProgress2);
                        ((ProgressBar)dialogview.findViewById(R.id.progressBar)).setProgress(nProgress);

                        Bitmap bmpResult = (Bitmap)msg.obj;

                        // Progress messages may carry no bitmap, in which case the last preview
                        // stays.
                        if( null != bmpResult ) {
                            ImageView img = (ImageView)dialogview.findViewById(R.id.imageView);
                            img.setImageBitmap(bmpResult);
                        }

                        break;

                    case 3:
                        String szFilename = (String)msg.obj;
                        File fResult = new File(szFilename);
                        // Registers the new file with its parent folder and current size so the
                        // list can show it before any rescan.
                        BKFileFinderAdaptor.addSingleItem(fResult.getParent(), szFilename, fResult.length(), 0);

                        //refresh list
                        if( MainActivity.g_main.adapter.getFilelistType() == 1){
                            MainActivity.g_main.adapter.setPath(BKFileFinderAdaptor.TAG_EMPTY);
                        }
                        else {
                            MainActivity.g_main.adapter.setPath(BKTools.getOnlyFilepath(szFilename));
                        }

                        BKTools.BKMetaData metainfo =  MainActivity.g_main.adapter.getItemFromFilename(szFilename);
                        // The property popup opens only if the refreshed list actually contains
                        // the new file.
                        if( null != metainfo ) {
                            MainActivity.g_main.popupFileproperty(metainfo);
                        }

                        break;

                    case 10:
                        int[] sampleRateValues = (int[])msg.obj;
                        // Keeps the auto values so later seek bar moves are offsets from them.
                        // msg.obj must hold at least six ints.
                        for( int i=0; i< 6; i++) {
                            nAuto_SampleRateValues[i] = sampleRateValues[i];
                        }

                        // Layouts without the sample rate fields skip the fill but still leave the
                        // prepare state below.
                        if( null != (EditText)dialogview.findViewById(R.id.editSR01) ) {
                            ((EditText) dialogview.findViewById(R.id.editSR01)).setText(String.valueOf(sampleRateValues[0]));
                            ((EditText) dialogview.findViewById(R.id.editRI01)).setText(String.valueOf(sampleRateValues[1]));
                            ((EditText) dialogview.findViewById(R.id.editSR02)).setText(String.valueOf(sampleRateValues[2]));
                            ((EditText) dialogview.findViewById(R.id.editRI02)).setText(String.valueOf(sampleRateValues[3]));
                            ((EditText) dialogview.findViewById(R.id.editSR03)).setText(String.valueOf(sampleRateValues[4]));
                            ((EditText) dialogview.findViewById(R.id.editRI03)).setText(String.valueOf(sampleRateValues[5]));
                        }

                        dialogview.findViewById(R.id.laySwingPrepare).setVisibility(View.GONE);
                        dialogview.findViewById(R.id.laySwingProperty).setVisibility(View.VISIBLE);
                        // btnMake starts disabled and becomes usable only once the auto parameters
                        // have arrived.
                        dialogview.findViewById(R.id.btnMake).setEnabled(true);

                        break;
                }
            }
        };


        alertDialog.setView(dialogview);
        // Back and outside touches do not close the dialog. Only btnClose or the end of a trace
        // dismisses it.
        alertDialog.setCancelable(false);

        // Some layouts lack the swing value fields, so they are only filled when present.
        if( null != (EditText)dialogview.findViewById(R.id.editValue1) ) {
            ((EditText) dialogview.findViewById(R.id.editValue1)).setText(String.valueOf(nSwingValue01));
            ((EditText) dialogview.findViewById(R.id.editValue2)).setText(String.valueOf(nSwingValue02));
            ((EditText) dialogview.findViewById(R.id.editValue3)).setText(String.valueOf(nSwingValue03));
            ((EditText) dialogview.findViewById(R.id.editValue4)).setText(String.valueOf(nSwingValue04));
        }




        final AlertDialog dialog = alertDialog.create();



        dialogview.findViewById(R.id.btnMake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "Pose btnmake  clicked   brunPoseTracer:" + brunPoseTracer);

                ((Button)dialogview.findViewById(R.id.btnMake)).setEnabled(false);
                dialogview.findViewById(R.id.adViewTop).setVisibility(View.VISIBLE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Log.d(TAG, "Pose btnmake start thread");
                        // All parameters are read once when the thread starts. Edits made during
                        // the run do not affect it.
                        int nSwingSectiontime1 =  BKTools.StringToInt(((EditText) dialogview.findViewById(R.id.editValue1)).getText().toString());
                        int nSwingSectiontime2 =  BKTools.StringToInt(((EditText) dialogview.findViewById(R.id.editValue2)).getText().toString());
                        int nSwingSectiontime3 =  BKTools.StringToInt(((EditText) dialogview.findViewById(R.id.editValue3)).getText().toString());
                        int nSwingSectiontime4 =  BKTools.StringToInt(((EditText) dialogview.findViewById(R.id.editValue4)).getText().toString());


                        int nSampleRate01     = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editSR01)).getText().toString() );
                        int nSampleRate02     = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editSR02)).getText().toString() );
                        int nSampleRate03     = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editSR03)).getText().toString() );
                        int nRefinterval01    = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editRI01)).getText().toString() );
                        int nRefinterval02    = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editRI02)).getText().toString() );
                        int nRefinterval03    = BKTools.StringToInt( ((EditText) dialogview.findViewById(R.id.editRI03)).getText().toString() );
                        boolean bPrecise      = ((CheckBox)dialogview.findViewById(R.id.checkBox1)).isChecked();
                        boolean bSlowmode     = ((CheckBox)dialogview.findViewById(R.id.checkBox2)).isChecked();
                        boolean bWithoutLast  = ((CheckBox)dialogview.findViewById(R.id.checkBox3)).isChecked();


                        long dwStart = System.currentTimeMillis();

                        // Progress and status are reported through mHander. The returned filename
                        // is passed on as message 3 after the dialog closes.
                        String szResultSrc = runPoseTracer_new(strSrcFilename, nSwingSectiontime1 , nSwingSectiontime2 ,nSwingSectiontime3 ,nSwingSectiontime4 ,
                                nSampleRate01, nRefinterval01, nSampleRate02, nRefinterval02, nSampleRate03, nRefinterval03,
                                bPrecise, bSlowmode, bWithoutLast, true, mHander,mMask);

                        long dwPassTime = System.currentTimeMillis() - dwStart;
                        Log.d(TAG, "PoseTrace check time  :" + dwPassTime);

                        // The dialog is dismissed before the result message, so the file property
                        // popup opens without it.
                        dialog.dismiss();

                        if( null != mHander ) {
                            mHander.sendMessage(Message.obtain(mHander, 3, szResultSrc));
                        }
                        Log.d(TAG, "Pose btnmake end thread");
                    }
                }).start();




            }
        });


        // the offset is applied only for progress 0..4; other values keep the raw auto value
        ((SeekBar)dialogview.findViewById(R.id.seekSensitivity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rewrite the fields, so setting progress in code leaves typed
                // values alone.
                if( !fromUser ) {
                    return;
                }
                ((EditText)dialogview.findViewById(R.id.editRI01)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[1] :
                        Math.max(1, nAuto_SampleRateValues[1]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));

                ((EditText)dialogview.findViewById(R.id.editRI02)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[3] :
                        Math.max(1, nAuto_SampleRateValues[3]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));

                ((EditText)dialogview.findViewById(R.id.editRI03)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[5] :
                        Math.max(1, nAuto_SampleRateValues[5]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((SeekBar)dialogview.findViewById(R.id.seekSensitivity2)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if( !fromUser ) {
                    return;
                }

                ((EditText)dialogview.findViewById(R.id.editSR01)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[0] :
                        Math.max(1, nAuto_SampleRateValues[0]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));

                ((EditText)dialogview.findViewById(R.id.editSR02)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[2] :
                        Math.max(1, nAuto_SampleRateValues[2]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));

                ((EditText)dialogview.findViewById(R.id.editSR03)).setText( String.valueOf(
                        (progress<0||progress>4) ? nAuto_SampleRateValues[4] :
                        Math.max(1,nAuto_SampleRateValues[4]+
                                (progress==0?-2:
                                        (progress==1?-1:
                                                (progress==2?0:
                                                        (progress==3?+2:
                                                                (progress==4?+5:
                                                                        0))))))));


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        dialogview.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before stopping so it is already set when the trace reacts to
                // the stop. The stop call is made only when mBKSwingTrace has been assigned.
                brunPoseTracer  = true;
                if (null != mBKSwingTrace) {
                    mBKSwingTrace.stopPoseTrace();
                }

                dialog.dismiss();
            }
        });

        // Initial state shows only the prepare layout with btnMake off until message 10 switches
        // to the property layout.
        dialogview.findViewById(R.id.laySwingPrepare).setVisibility(View.VISIBLE);
        dialogview.findViewById(R.id.laySwingProperty).setVisibility(View.GONE);
        dialogview.findViewById(R.id.laySwingProgress).setVisibility(View.GONE);
        dialogview.findViewById(R.id.btnMake).setEnabled(false);

        // Same handler under a second name, captured by the auto parameter thread.
        final Handler mHandler = mHander;

        new Thread(new Runnable() {
            @Override
            public void run() {


                S_BKSWINGINFO bkswinginfo = new S_BKSWINGINFO();

                // Local instance used only to compute the auto parameters. It does not change the
                // static mBKSwingTrace that btnClose stops.
                BKSwingTrace mBKSwingTrace  = new BKSwingTrace();
                mBKSwingTrace.getAutoParameters(strSrcFilename, nSwingValue01, nSwingValue02, nSwingValue03, nSwingValue04, bkswinginfo );
                Log.d(TAG, String.format("BKSwingTrace  SetTime (time): %d,%d,%d,%d",nSwingValue01, nSwingValue02, nSwingValue03, nSwingValue04 ) );

                // This local array is what the message carries. The handler copies it into the
                // static array on the main thread.
                int  nAuto_SampleRateValues[] = new int[6];
                for( int i=0; i< 6; i++ )
                {
                    nAuto_SampleRateValues[i] = 1;
                }

                nAuto_SampleRateValues[0] = bkswinginfo.samplerate1;
                nAuto_SampleRateValues[1] = bkswinginfo.refinterval1;
                nAuto_SampleRateValues[2] = bkswinginfo.samplerate2;
                nAuto_SampleRateValues[3] = bkswinginfo.refinterval2;
                nAuto_SampleRateValues[4] = bkswinginfo.samplerate3;
                nAuto_SampleRateValues[5] = bkswinginfo.refinterval3;
                Log.d(TAG, String.format("BKSwingTrace  getAutoParameters  :%d,%d, %d,%d, %d,%d",
                        nAuto_SampleRateValues[0], nAuto_SampleRateValues[1],
                        nAuto_SampleRateValues[2], nAuto_SampleRateValues[3],
                        nAuto_SampleRateValues[4], nAuto_SampleRateValues[5] ));
                if( null != mHandler ) {
                    mHandler.sendMessage(Message.obtain(mHandler, 10, nAuto_SampleRateValues));
                }
            }
        }).start();




        // Keeps the screen awake while the dialog is shown, since tracing can run for a long time.
        dialogview.setKeepScreenOn(true);
        dialog.show();


        return ;
    }




    /**
     * Makes idView show the price text and preview image for idDesc. Ids 0 and 10 show desc1, ids
     * 1 and 11 show desc2, and id 2 shows desc3. Any other id hides all three texts and leaves the
     * image unchanged.
     */
    private void switchDesc(View dialogview,final int idView, final int idDesc) {
        dialogview.findViewById(idView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each description is touched only if the layout has it, so one handler serves
                // layouts with fewer price texts.
                if( dialogview.findViewById(R.id.txtPriceDesc1)                                        != null )  dialogview.findViewById(R.id.txtPriceDesc1).setVisibility((idDesc==0||idDesc==10)?View.VISIBLE:View.GONE);
                if( (TextView)dialogview.findViewById(R.id.txtPriceDesc2)                       != null )  dialogview.findViewById(R.id.txtPriceDesc2).setVisibility((idDesc==1||idDesc==11)?View.VISIBLE:View.GONE);
                if( (TextView)dialogview.findViewById(R.id.txtPriceDesc3)                       != null )  dialogview.findViewById(R.id.txtPriceDesc3).setVisibility(idDesc==2?View.VISIBLE:View.GONE);

                ImageView img = (ImageView)dialogview.findViewById(R.id.imgPreviewProduct);
                if( img != null ) {
                    switch (idDesc) {
                        case 0: img.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.img_preview_g01));  break;
                        case 1: img.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.img_preview_g02));  break;
                        case 2: img.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.img_preview_g03));  break;
                        case 10: img.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.img_preview01)); break;
                        case 11: img.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.img_preview02)); break;
                    }
                }
            }
        });

    }

}
