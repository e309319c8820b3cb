package kr.velrovio.iclooplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.velrovio.tools.BKTools;

/**
 * A web page in a fragment, opened by MainActivity.popupWebview (message 908) and closed by the
 * back stack (message 907 or back). strURL is loaded as it is; bShowTopHeader shows the header with
 * the back button and the page title.
 */
public class BKWebViewFragment extends Fragment implements View.OnClickListener {
    static final String TAG = "BKWebViewFragment";

    public String strURL = null;
    public boolean bShowTopHeader = true;

    WebView mWebView = null;

    public BKWebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.layWebHeader).setVisibility(bShowTopHeader ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btnBack).setOnClickListener(this);

        mWebView = view.findViewById(R.id.webview);
        BKTools.initWebview(mWebView, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:   // 페이지 로딩 완료 : 제목 표시
                        if (getView() != null && mWebView != null) {
                            TextView txtTitle = getView().findViewById(R.id.txtTitle);
                            txtTitle.setText(mWebView.getTitle());
                        }
                        break;
                }
            }
        }, 0);

        Log.d(TAG, "loadUrl : " + strURL);
        if (strURL != null)
            mWebView.loadUrl(strURL);
    }

    @Override
    public void onDestroyView() {
        // 재생 중인 미디어가 있으면 같이 멈추도록 웹뷰를 정리한다.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                if (mWebView != null && mWebView.canGoBack())
                    mWebView.goBack();
                else
                    getActivity().onBackPressed();
                break;
        }
    }
}
