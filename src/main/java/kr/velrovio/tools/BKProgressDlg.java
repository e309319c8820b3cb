/*
 * Shows a dialog that contains only a description, built from the progress popup layout with its
 * progress bar, file-size text and ad view hidden in the constructor. setDescription and
 * setCancelable return this, so calls can be chained before show.
 */
package kr.velrovio.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import kr.velrovio.iclooplayer.R;

// 설명만 보이는 진행 팝업 (popup_progress)
public class BKProgressDlg {
    private final AlertDialog.Builder mBuilder;
    private final View mView;

    public BKProgressDlg(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.popup_progress, null);
        mView.findViewById(R.id.mProgress).setVisibility(View.GONE);
        mView.findViewById(R.id.txtFielsize).setVisibility(View.GONE);
        mView.findViewById(R.id.adView).setVisibility(View.GONE);
        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setView(mView);
    }

    public BKProgressDlg setDescription(String strDesc) {
        ((TextView) mView.findViewById(R.id.txtDownloadDesc)).setText(strDesc);
        return this;
    }

    public BKProgressDlg setCancelable(boolean bCancelable) {
        mBuilder.setCancelable(bCancelable);
        return this;
    }

    public AlertDialog show() {
        // Builds a new AlertDialog around the same inflated view and displays it at once.
        return mBuilder.show();
    }
}
