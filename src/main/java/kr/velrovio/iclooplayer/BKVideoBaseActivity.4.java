package kr.velrovio.iclooplayer;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKVRenderGL;

public class BKVideoBaseActivity extends BKBillingActivity {
	
	public BKVRenderGL mVSurface = null;
	
	public String strFileURLMain = "";
	public String strFileURLSub = "";
	public boolean bUsingStreamURL = false;
	public boolean bProcessedURLParse = false;
	public boolean bOpenSwingPoseSetting = false;
	
	/**
	 * Sets up one ghost slider panel. nType 0 controls ghost alpha; 1 and 2 control ghost color.
	 * Any other value keeps the current title, icon and position but still attaches the listener.
	 */
	void setGhostProgSetting(View viewFrags, View viewFragsParent, int nType)
	{
		final TextView textAlpha = (TextView) viewFrags.findViewById(R.id.txtTextValue);
		final TextView textTitle = (TextView) viewFrags.findViewById(R.id.txtTextTitle);
		final ImageView imgIcon = (ImageView) viewFrags.findViewById(R.id.imgText);
		SeekBar seekValue = (SeekBar)viewFrags.findViewById(R.id.seekbar);
		
		switch (nType) {
		case 0:
			textTitle.setText(getString(R.string.menu_ghostalpha));
			imgIcon.setBackground(getResources().getDrawable(R.drawable.icon_alpha, null));
			// Each type resets the slider to its own starting value: 100 for alpha, 50 for color.
			seekValue.setProgress(100);
			textAlpha.setText("100");
			break;
		case 1:
		case 2:
			textTitle.setText(getString(R.string.menu_ghostcolor));
			imgIcon.setBackground(getResources().getDrawable(R.drawable.icon_color, null));
			seekValue.setProgress(50);
			textAlpha.setText("50");
		default:
			break;
		}

			seekValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					if(nType == 0){
						// The 0..100 progress becomes 0.0..1.0, so 50 becomes 0.5.
						mVSurface.setGhostAlpha((float)progress/100.0f);
					}
					else{
						mVSurface.setGhostExtValue(0, (float)progress/100.0f);
					}
					
					textAlpha.setText(String.format("%d", progress));
					
					// keep the parent view's seekbar in sync
					if(viewFragsParent != null){
						// Progress is copied to the parent panel's slider so both panels show the
						// same value.
						SeekBar tmpSeek = (SeekBar)viewFragsParent.findViewById(R.id.seekbar);
						tmpSeek.setProgress(progress);
					}
					
					Log.d(TAG, " setGhost Seek:" + nType + ",  value : " + (float)progress/100.0f);
					
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}});
	}
	

	private void initFilename()
	{
		
		Intent intent = getIntent();
		String filename = null;
		String name = null;
		
		
		if(intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			if ((action.equals("android.intent.action.SEND")) || (action.equals("android.intent.action.VIEW"))) {
				// try to get from share
				Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				// SEND shares carry the URI in EXTRA_STREAM, and VIEW carries it as data, so data
				// is the fallback.
				if (uri == null) {
					uri = intent.getData();
				}
				if (uri != null) {
					name = uri.toString();
						
					filename = getRealPathFromURI(uri);
					// A resolved path is used only if it has more than one character; otherwise
					// the raw URI string is kept.
					if ((filename != null) && (filename.length() > 1)){
						strFileURLMain = filename;
					}else{
						strFileURLMain = name;
					}

				}else{
					Bundle extra = intent.getExtras();
					if (extra != null) {
						strFileURLMain = extra.getString(Intent.EXTRA_TEXT);
					}else
						strFileURLMain = "";
				}
				Log.d(TAG, "initVideoView  (send/view) :" + strFileURLMain);
			}
			
				
			if(strFileURLMain != null){
				// An empty value falls back to the "file" extra. If EXTRA_TEXT was missing, the
				// value is null and neither "file" nor "file2" is read.
				if (strFileURLMain.length() < 1 ) {
					strFileURLMain = intent.getStringExtra("file");
				}
				
				strFileURLSub = intent.getStringExtra("file2");
			}
			
			bUsingStreamURL = intent.getBooleanExtra("usingstream", false);
			bProcessedURLParse = intent.getBooleanExtra("doneurlparse", false);
			bOpenSwingPoseSetting = intent.getBooleanExtra("swingposeset", false);
			

			
			// URI로 넘어온 경우에는 캐시 File로 복사
			if(strFileURLMain != null && (strFileURLMain.contains("content://") || strFileURLMain.contains("file://"))) {
	
				Uri contentUri = Uri.parse(strFileURLMain);
				
				Cursor c = getContentResolver().query(contentUri, null, null, null, null);
				// The copy happens only if the resolver returns at least one row for the URI.
				if (c != null && c.moveToFirst()) {
					
					try {
						// Every open writes to the same cache name, replacing the previous copy.
						File outputFile = new File(getCacheDir(), "icloo_temp");
						
						InputStream inputStream = getContentResolver().openInputStream(contentUri);
						FileOutputStream fos = new FileOutputStream(outputFile);
						try {
							// Buffer is capped at 1 MiB, so an available() of 5,000,000 gives
							// 1,048,576.
							int bufferSize = Math.min(inputStream.available(), 1024*1024);
							// available() may report 0, which would make read() return 0 forever
							byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 8192];
							while(true) {
								int rc = inputStream.read(buffer);
								if(rc == -1)
									break;
								fos.write(buffer, 0, rc);
							}

							Log.e(TAG, "BKCore  new file name : " + outputFile.getAbsolutePath());
							inputStream.close();
							fos.close();
							
							// The path is swapped only after a complete copy; on IOException the
							// content URI stays.
							strFileURLMain = outputFile.getAbsolutePath();
						}catch (IOException e) {
							e.printStackTrace();
						}
					}
					catch(FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			
			
			if(bProcessedURLParse == false && strFileURLMain != null){
				if(strFileURLMain.contains("http")){

				}
			}
		}
		
		
	}
	
	@Override
	public boolean isBannerShow(){
		boolean bShow = false;
		// The banner shows only when no listed purchase is registered and the player banner flag
		// is set.
		if(MainActivity.isPurchaseReg(ITEM_PURPOSE_NOADS) == false && MainActivity.isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) == false &&
				MainActivity.isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) == false &&
				MainActivity.isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) == false &&
				MainActivity.isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR) == false &&
				MainActivity.isPurchaseReg(ITEM_PURPOSE_BUY_LIFETIME) == false &&
				MainActivity.isPurchaseReg(ITEM_PREG_BANNER) == false &&
				MainActivity.bShowPlayerBanner)
			bShow = true;
		
		return bShow;
	}
	
	
	
}
