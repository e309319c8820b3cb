package kr.velrovio.iclooplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * "Reloading the file list" screen. MainActivity.showReloadUI shows it on message 210 and removes
 * it on 211; while its view is visible the back key is swallowed.
 */
public class BKFilereloadFragment extends Fragment {
    static final String TAG = "BKFilereloadFragment";

    public BKFilereloadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 전체 화면을 덮어 목록 갱신 중에는 다른 조작을 막는다.
        return inflater.inflate(R.layout.fragment_filereload, container, false);
    }
}
