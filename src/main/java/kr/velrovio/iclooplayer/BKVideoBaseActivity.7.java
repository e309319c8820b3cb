package kr.velrovio.iclooplayer;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKARenderAL;
import kr.velrovio.core.BKCore;
import kr.velrovio.core.BKVRenderGL;
import kr.velrovio.core.S_BKMEDIAINFO;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKTools;

public class BKVideoBaseActivity extends BKBillingActivity {

	public static BKVideoBaseActivity pMain = null;

	public BKCore mBKCore = null;
	public BKCore mBKCoreCompare = null;
	public BKVRenderGL mVSurface = null;
	public BKARenderAL mARenderer = null;

	public String strFileURLMain = "";
	public String strFileTitle = "";
	boolean bIsDownloadContents = false;

	BKDrawView mDrawLayerView = null;
	BKBaseDrawView mSwingDrawLayerView = null;

	FrameLayout mPageGuide04 = null;

	public Handler mHandlerEvent;

	void updatePoseState( int nStep )
	{
		if( bUsesMask ) {
			findViewById(R.id.relPose01).setVisibility(View.VISIBLE);
			findViewById(R.id.relPose02).setVisibility(View.GONE);

			((Button)findViewById(R.id.btnSwingMask)).setText(getResources().getString(R.string.pose_mask_off));
		}
		else {
			findViewById(R.id.relPose01).setVisibility(View.GONE);
			findViewById(R.id.relPose02).setVisibility(View.VISIBLE);

			((Button)findViewById(R.id.btnSwingMask)).setText(getResources().getString(R.string.pose_mask_on));
		}

		// Hide every focus marker first, so at most one pair is visible after the switch below.
		findViewById( R.id.imgSwingFocus01 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus02 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus03 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus04 ).setVisibility( View.GONE );

		findViewById( R.id.imgSwingFocus201 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus202 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus203 ).setVisibility( View.GONE );
		findViewById( R.id.imgSwingFocus204 ).setVisibility( View.GONE );

		mSwingDrawLayerView.setVisibility( bUsesMask ? View.VISIBLE :View.GONE );
		// A default mask is created only when the layer is empty. Existing masks keep their
		// positions and only have their style reset below.
		if( mSwingDrawLayerView.getObjectSize() < 1 ) {
			BKObjectItem item = mSwingDrawLayerView.addNewObject( 0, 2 );
			item.fShapeWidth = 0.f;
			item.fShapeStokeAlpha = 0.f;
			item.fShapeAlpha = 0.3f;
			item.nShapeColor = 0xFF0000;

			// Half-width and half-height of the default mask box. Without a started core both stay
			// 0.15, giving a 0.3 by 0.3 square.
			float fStdW = 0.15f;
			float fStdH = 0.15f;
			if (mBKCore != null && mBKCore.getStatus() > 0)
			{
				S_BKMEDIAINFO mediaInfo = new S_BKMEDIAINFO();
				mBKCore.getMediaInfo(mediaInfo);
				// 세로 영상이면 가로 폭을, 가로 영상이면 세로 폭을 넓게
				if ((mediaInfo.rotation == 0 && mediaInfo.width < mediaInfo.height) || mediaInfo.rotation == 90 || mediaInfo.rotation == 270)
					fStdW = 0.25f;
				else
					fStdH = 0.25f;
			}
			// Corners are in 0..1 view coordinates around the centre, in the order top-left,
			// bottom-right, bottom-left, top-right. A portrait clip gives fStdW 0.25 and fStdH
			// 0.15, so the box runs from (0.25, 0.35) to (0.75, 0.65). A landscape clip gives
			// (0.35, 0.25) to (0.65, 0.75).
			item.poObject[0] = new PointF(0.5f - fStdW, 0.5f - fStdH );
			item.poObject[1] = new PointF(0.5f + fStdW, 0.5f + fStdH );
			item.poObject[2] = new PointF(0.5f - fStdW, 0.5f + fStdH );
			item.poObject[3] = new PointF(0.5f + fStdW, 0.5f - fStdH );
		} else {
			// 이전 정보 정리
			ArrayList<BKObjectItem> lv = mSwingDrawLayerView.getCurOBJLIST();
			for( int u = 0; u < lv.size(); ++u ) {
				BKObjectItem item = lv.get(u);
				if( item == null ) continue;
				item.fShapeWidth = 0.f;
				item.fShapeStokeAlpha = 0.f;
				item.fShapeAlpha = 0.3f;
				item.nShapeColor = 0xFF0000;
			}// for
		}// if-else

		// Steps 0 and 1 force play mode 3, and steps 2 to 4 keep the current mode. Any other value
		// hides the mask layer and returns to mode 0.
		switch( nStep )
		{
			case 0:
				if(MainActivity.getPref("nevershow_guide04", 0) == 0)
					mPageGuide04.setVisibility(View.VISIBLE);
				setPlayMode( 3 );
				break;

			case 1:
				findViewById( R.id.imgSwingFocus01 ).setVisibility( View.VISIBLE );
				findViewById( R.id.imgSwingFocus201 ).setVisibility( View.VISIBLE );

				setPlayMode( 3 );
				break;

			case 2:
				findViewById( R.id.imgSwingFocus02 ).setVisibility( View.VISIBLE );
				findViewById( R.id.imgSwingFocus202 ).setVisibility( View.VISIBLE );

				break;

			case 3:
				findViewById( R.id.imgSwingFocus03 ).setVisibility( View.VISIBLE );
				findViewById( R.id.imgSwingFocus203 ).setVisibility( View.VISIBLE );

				break;

			case 4:
				findViewById( R.id.imgSwingFocus04 ).setVisibility( View.VISIBLE );
				findViewById( R.id.imgSwingFocus204 ).setVisibility( View.VISIBLE );

				break;

			default:
				mSwingDrawLayerView.setVisibility( View.GONE );

				setPlayMode( 0 );
				break;
		}// switch

		// Values outside 0 to 4 leave the previous description text in place, yet they are still
		// stored in nSwingSetStep.
		switch( nStep )
		{
			case 0: ((TextView)findViewById(R.id.txtSwingDesc)).setText( R.string.guide_swing_descript_5 ); break;
			case 1: ((TextView)findViewById(R.id.txtSwingDesc)).setText( R.string.guide_swing_descript_1 ); break;
			case 2: ((TextView)findViewById(R.id.txtSwingDesc)).setText( R.string.guide_swing_descript_2 ); break;
			case 3: ((TextView)findViewById(R.id.txtSwingDesc)).setText( R.string.guide_swing_descript_3 ); break;
			case 4: ((TextView)findViewById(R.id.txtSwingDesc)).setText( R.string.guide_swing_descript_4 ); break;
		}

		nSwingSetStep = nStep;

		mVSurface.setDrawScale(-1, 1.f, true);
		Log.d( TAG, " setDrawScale  1.f   true" );
	}

	boolean bUsesMask = true;
	int nSwingSetStep = 1;

	void updateSectionState( int nStep )
	{
		TextView txt = (TextView) findViewById( R.id.txtSectionDesc );
		switch( nStep )
		{
			// Unknown steps fall through to case 0 and are stored as 0, which turns section replay
			// off.
			default:
			case 0:
				setPlayMode( 0 );
				mBKCore.setSectionReplay( false, -1L, -1L, 1 );

				findViewById( R.id.viewmode_sectionrepeat ).setVisibility( View.GONE );

				findViewById( R.id.imgSectionFocus01 ).setVisibility( View.GONE );
				findViewById( R.id.imgSectionFocus02 ).setVisibility( View.GONE );

				nStep = 0;
				break;

			case 1:
				setPlayMode( 4 );
				findViewById( R.id.viewmode_sectionrepeat ).setVisibility( View.VISIBLE );

				findViewById( R.id.imgSectionFocus01 ).setVisibility( View.VISIBLE );
				findViewById( R.id.imgSectionFocus02 ).setVisibility( View.GONE );

				if( txt != null )
					txt.setText( getString( R.string.guide_section_repeat_1 ) );
				break;

			case 2:
				setPlayMode( 4 );
				findViewById( R.id.viewmode_sectionrepeat ).setVisibility( View.VISIBLE );

				findViewById( R.id.imgSectionFocus01 ).setVisibility( View.GONE );
				findViewById( R.id.imgSectionFocus02 ).setVisibility( View.VISIBLE );

				if( txt != null )
					txt.setText( getString( R.string.guide_section_repeat_2 ) );
				break;

			case 3:
				// Replay starts at normal speed between the two stored section positions.
				changePlaySpeed( 1.f );

				setPlayMode( 5 );
				findViewById( R.id.viewmode_sectionrepeat ).setVisibility( View.GONE );

				mBKCore.setSectionReplay( true, lSectionPose01, lSectionPose02, 1 );
				break;
		}
		nSectionSetStep = nStep;
	}

	int nSectionSetStep = 1;
	long lSectionPose01 = 0;
	long lSectionPose02 = 0;


	// 녹화 출력 해상도 (HD 또는 FHD)
	static Point szRectOutputSize = new Point( 1280, 720 );
    public void initRenderer()
    {
		// Each object is created only once. The static core handler is set only together with the
		// first core, so mHandlerEvent must be assigned before this call.
		if( mBKCore == null ) {
			mBKCore = new BKCore();
			BKCore.mHandler = mHandlerEvent;
		}

		if( mBKCoreCompare == null )
			mBKCoreCompare = new BKCore();

		// 오디오 렌더러
		if( mARenderer == null )
			mARenderer = new BKARenderAL();

		// 비디오 렌더러
		if( mVSurface == null )
		{
			mVSurface = new BKVRenderGL( getApplicationContext() );
			((ViewGroup) findViewById( R.id.rootview )).addView( mVSurface );
		}
    }// initRenderer()

    public void closePlayer()
    {
		// Cores are stopped and released before the audio and video renderers that runPlayer
		// attaches to them. Each field is nulled so repeated calls do nothing and initRenderer can
		// recreate it.
		if( mBKCore != null ) {
			Log.d(TAG, "closePlayer... mBKCore");
			mBKCore.stopFile();
			mBKCore.native_release();
			mBKCore = null;
			Log.d(TAG, "closePlayer... mBKCore complete");
		}

		if( mBKCoreCompare != null ) {
			Log.d( TAG, "closePlayer... mBKCoreCompare" );
			mBKCoreCompare.stopFile();
			mBKCoreCompare.native_release();
			mBKCoreCompare = null;
			Log.d( TAG, "closePlayer... mBKCoreCompare complete" );
		}

		if( mARenderer != null ) {
			Log.d(TAG, "closePlayer... mARenderer ");
			mARenderer.native_release();
			mARenderer = null;
			Log.d(TAG, "closePlayer... mARenderer complete");
		}

		if( mVSurface != null ) {
			Log.d(TAG, "closePlayer... mVSurface ");
			// Scan the last recorded file while the surface still exists, since its name is read
			// from the surface.
			if( mVSurface.getLastEncodeFilename() != null )
				BKTools.sendMediaScan( getApplicationContext(), mVSurface.getLastEncodeFilename() );

			mVSurface.release();
			mVSurface = null;
			Log.d(TAG, "closePlayer... mVSurface complete");
		}

		Log.d(TAG, "closePlayer... ALL complete");
		System.gc();
    }

    public void startRecord()
	{
		if(!mVSurface.isRecord())
		{
			// Clear the overlay, then hand over the current drawing so the recording carries the
			// latest annotations.
			mVSurface.updateOverlayImage( null );
			mVSurface.updateOverlayImage( mDrawLayerView.getBitmap() );

			String strFilename = BKTools.getRECFilename(pMain, pMain.strFileURLMain);
			Log.d(TAG, "BKPlayer startREC :" + strFilename);

			int nWidth = mVSurface.getWidth(), nHeight = mVSurface.getHeight();
			if( isCanUses( BKBillingActivity.ITEM_PREG_RECFHD ) )
				szRectOutputSize = new Point( 1920, 1080 );
			else
				szRectOutputSize = new Point( 1280, 720 );
			int nOutW, nOutH;
			// Output follows the surface orientation. A 1080x1920 portrait surface records at
			// 720x1280, or at 1080x1920 with the FHD item. A square surface takes the portrait
			// branch.
			if( nWidth > nHeight ) {
				nOutW = szRectOutputSize.x;
				nOutH = szRectOutputSize.y;
			}// if
			else {
				nOutW = szRectOutputSize.y;
				nOutH = szRectOutputSize.x;
			}// if-else

			boolean bIsCompare = ( this instanceof BKVideoCompareActivity );
			mVSurface.startRecord( strFilename, nOutW, nOutH
					, MainActivity.getSettingInfo(21) == 1 );
		}// if
		// Runs even when a recording was already in progress.
		updateRecStatus();
	}// startRecord()

    public void stopRecord()
	{
		if( mVSurface != null && mVSurface.isRecord() )
		{
			Log.d( TAG, "stopRecord 1" );
			mVSurface.stopRecord();
			Log.d( TAG, "stopRecord 2" );

			// Blocks the calling thread for one second between stopping the encoder and reading
			// the last encoded filename.
			try { Thread.sleep( 1000 ); } catch( InterruptedException e ) { e.printStackTrace(); }

			boolean bIsCompare = ( this instanceof BKVideoCompareActivity );
			updateRecStatus();

			final String strTempFilename = mVSurface.getLastEncodeFilename();

			final ProgressDialog progDlg = ProgressDialog.show( BKVideoBaseActivity.this, "", getString( R.string.desc_process_trimvideo ), true );
			// File registration and the property popup run off the calling thread. The progress
			// dialog is dismissed when that work ends.
			Thread thrd = new Thread() {
				public void run() {
					super.run();

					String strPathnew = strTempFilename;

					File fleNew = new File(strPathnew);
					BKTools.sendMediaScan( BKVideoBaseActivity.this, strPathnew );
					BKFileFinderAdaptor.addSingleItem(fleNew.getParent(), strPathnew
							, fleNew.length(), 0);

                    if (MainActivity.g_main != null) {
                        if (MainActivity.g_main.adapter != null) {
                            MainActivity.g_main.adapter.setPath(BKTools.getOnlyFilepath(strPathnew));
                            BKTools.BKMetaData file = MainActivity.g_main.adapter.getItemFromFilename(strPathnew);
                            if (file != null) {
                                Log.d(TAG, "stopRecord 6  file:" + file.strFilename);
                                BKVideoBaseActivity.this.popupFileproperty(file);
                            }
                        }
                    }

					BKTools.LOGD("ViewCapture addNewFile src:" + strPathnew + ", size:" + fleNew.length());
					progDlg.dismiss();
				}// run()
			};
			thrd.start();
		}// if
	}// stopRecord()

	public boolean setPose( BKCore core, String sPath )
	{
		ArrayList<BKBookmarkView.ItemBookMark> arr = new ArrayList<BKBookmarkView.ItemBookMark>();
		SQLiteDatabase db = getDB();
		if(db == null)
			return false;

		// Single quotes are doubled so the path stays one SQL string literal, e.g. O'Neil becomes
		// O''Neil.
		Cursor cur = db.rawQuery( String.format( BKBookmarkView.QUERY_SELECT_BOOKMARK, sPath == null ? null : sPath.replace( "'", "''" ) ), null );
		// The four pose slots start at -1, meaning not set. The fifth entry is passed as 0.
		long[] poPoseTimes = { -1, -1, -1, -1, 0 };
		while( cur != null && cur.moveToNext() )
		{
			BKBookmarkView.ItemBookMark item = new BKBookmarkView.ItemBookMark();
			item.filekey = cur.getInt(0);
			// A row with a key below 1 aborts the whole lookup, and no pose times are applied.
			if( item.filekey < 1 ) return false;
			item.position = cur.getLong(1);
			item.desc = cur.getString(2);

			arr.add(item);

			// Only descriptions starting with the pose prefix count. D1 is tested first, so a text
			// containing both D1 and D3 fills slot 0. A later row overwrites an earlier one for
			// the same slot.
			if(item.desc.indexOf(BKBookmarkView.BOOKMARK_POSE_PREFIX)  == 0) {
                if (item.desc.contains("D1")) {
                    poPoseTimes[0] = item.position;
                } else if (item.desc.contains("D2")) {
                    poPoseTimes[1] = item.position;
                } else if (item.desc.contains("D3")) {
                    poPoseTimes[2] = item.position;
                } else if (item.desc.contains("D4")) {
                    poPoseTimes[3] = item.position;
                }
			}
		}

		// Poses are applied only when D1 was found. Any missing D2 to D4 are passed as -1.
		if( poPoseTimes[0] >= 0 )
		{
			core.setPosePTS(poPoseTimes);
			return true;
		} else
			return false;
	}

	public int runPlayer(String sPathMain, String sPathCompare)
	{
		Log.d( TAG, "runPlayer :" + sPathMain );
		// Return codes are -1 for no core, -10 for a main start failure or an empty main path, -11
		// for a compare start failure, and 0 for success. mBKCoreCompare and mVSurface must exist,
		// as initRenderer ensures.
		if (mBKCore == null) return -1;

		if (mVSurface != null)
		{
			mVSurface.setVisibility(View.VISIBLE);
			mVSurface.setKeepScreenOn(true);
		}

		// Both cores render to the same surface.
		mBKCore.attachRendererA(mARenderer);
		mBKCore.attachRendererV(mVSurface);
		mBKCoreCompare.attachRendererV(mVSurface);

		// 메모리 할당 크기가 없으면 최대 크기로 설정
		if(BKCore.nSizeOfMemAlloc < 1)
			BKCore.nSizeOfMemAlloc = BKTools.getBKMaxMemsize(this);

		Point poRect = getScreenSize();

		boolean bUsesHardDecodeCompare = BKCore.bNoUseComparevideo_downscale;

		if (sPathMain != null && sPathMain.length() >= 1)
		{
			// Compare mode splits the memory budget, e.g. 512 becomes 256 per core.
			if (sPathCompare != null && sPathCompare.length() >= 1)
			{
				// 두 영상이 메모리를 절반씩 나눠 씁니다.
				mBKCore.setConfigure(0, poRect.x, poRect.y, BKCore.nSizeOfMemAlloc / 2, 6, 1.f, 1.f);
				mBKCoreCompare.setConfigure(1, poRect.x, poRect.y, BKCore.nSizeOfMemAlloc / 2, 6, 1.f, 1.f);

				Log.d(TAG, "BKCore startFile(compare) :" + sPathMain);
				if (isCanUses(ITEM_PREG_USES_PRODOWNLOAD))
					mBKCore.setEncProKey("PRO");
				mBKCore.setEncDecKey(BKTools.getAndroidID(getApplicationContext()));
				// Pose times are set before startFile.
				setPose(mBKCore, sPathMain);
				setPose(mBKCoreCompare, sPathCompare);
				// Only the main clip may use hardware decoding. The compare clip always passes
				// false.
				if (mBKCore.startFile(sPathMain, !BKCore.bUsesSWDecode) != 0)
					return -10;
				// 시작 시 재생하지 않으면 정지 상태로 둠
				if (!BKCore.bUseComparevideo_playonstart)
				{
					mBKCore.setPlaySpeed(0.f);
				}

				if (isCanUses(ITEM_PREG_USES_PRODOWNLOAD))
					mBKCoreCompare.setEncProKey("PRO");
				mBKCoreCompare.setEncDecKey(BKTools.getAndroidID(getApplicationContext()));
				if (mBKCoreCompare.startFile(sPathCompare, false) != 0)
					return -11;
				// 시작 시 재생하지 않으면 정지 상태로 둠
				if (!BKCore.bUseComparevideo_playonstart)
				{
					mBKCoreCompare.setPlaySpeed(0.f);
				}

				// 프레임 동기화 초기화
				mVSurface.initFrameSync();
			}// if
			else
			{
				mBKCore.setConfigure(0, poRect.x, poRect.y, BKCore.nSizeOfMemAlloc, 6, 1.f, 1.f);
				setPose( mBKCore, sPathMain );
				if (isCanUses(ITEM_PREG_USES_PRODOWNLOAD))
					mBKCore.setEncProKey("PRO");
				mBKCore.setEncDecKey(BKTools.getAndroidID(getApplicationContext()));
				if( mBKCore.startFile(sPathMain, !BKCore.bUsesSWDecode ) != 0 )
					return -10;
			}// if-else

			S_BKMEDIAINFO curMI = new S_BKMEDIAINFO();
			// curMI is reused, so when both cores run it ends up holding the main clip's info.
			// Rotation index 1 goes to the compare core and 0 to the main core.
			if (mBKCoreCompare != null && mBKCoreCompare.getStatus() > 0)
			{
				mBKCoreCompare.getMediaInfo(curMI);
				// 비디오 요기서 회전해야함
				if (mVSurface != null && curMI.rotation != 0)
					mVSurface.setDrawRotate(1, curMI.rotation);

				// An enctype of 3 or 4 marks downloaded content. The flag is only set here, never
				// cleared.
				if (curMI.enctype == 3 || curMI.enctype == 4)
					bIsDownloadContents = true;

				if (mBKCore != null && mBKCore.getStatus() > 0)
				{
					mBKCore.getMediaInfo(curMI);
					// 비디오 요기서 회전해야함
					if (mVSurface != null && curMI.rotation != 0)
						mVSurface.setDrawRotate(0, curMI.rotation);

					if (curMI.enctype == 3 || curMI.enctype == 4)
						bIsDownloadContents = true;
				}
			}// if
			else if (mBKCore != null && mBKCore.getStatus() > 0)
			{
				mBKCore.getMediaInfo(curMI);
				// 비디오 요기서 회전해야함
				if (mVSurface != null && curMI.rotation != 0)
					mVSurface.setDrawRotate(0, curMI.rotation);

				if (curMI.enctype == 3 || curMI.enctype == 4)
					bIsDownloadContents = true;
			}

			// "/sdcard/a/clip.mp4" gives the title "clip". A name without a dot, or with its only
			// slash at index 0, leaves the previous title.
			if (sPathMain != null && sPathMain.length() > 0) {
				int nFind = sPathMain.lastIndexOf("/");
				if (nFind > 0) {
					String sfile = sPathMain.substring(nFind + 1);
					int nPos = sfile.lastIndexOf(".");
					if (nPos >= 0)
						strFileTitle = sfile.substring(0, nPos);
				}
			}
			return 0;
		}// if
		return -10;
	}// runPlayer()

}// class
