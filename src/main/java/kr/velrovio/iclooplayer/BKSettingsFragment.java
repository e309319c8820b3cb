/*
 * Builds the settings list when the view is created and writes every change at once, so there is
 * no separate save step. Each check box writes MainActivity.setSettingInfo for its type, and the
 * jog seek bar writes its level through MainActivity.setPref. Both listeners are attached after
 * the initial values are set, so showing the stored values writes nothing back.
 */
package kr.velrovio.iclooplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

/**
 * Settings screen. Each check box is one MainActivity.getSettingInfo value (1 on, 0 off): the player
 * gestures 1-3, the player toolbar buttons 11-20 and recording with zoom 21; only the ones that
 * MainActivity.isFuncSupportsInfo allows are listed. The jog sensitivity level (1..4) is stored in
 * "setting_jogsensibility", which the player's jog control reads.
 */
public class BKSettingsFragment extends Fragment {
    static final String TAG = "BKSettingsFragment";

    /**
     * Parallel to SETTING_NAMES: the entry at each index names the type at the same index, so both
     * arrays need the same length and order.
     */
    static final int[] SETTING_TYPES = {1, 2, 3, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
    static final int[] SETTING_NAMES = {
            R.string.screens_setting_gesture01, R.string.screens_setting_gesture02, R.string.screens_setting_gesture03,
            R.string.screens_setting_visible11, R.string.screens_setting_visible12, R.string.screens_setting_visible13,
            R.string.screens_setting_visible14, R.string.screens_setting_visible15, R.string.screens_setting_visible16,
            R.string.screens_setting_visible17, R.string.screens_setting_visible18, R.string.screens_setting_visible19,
            R.string.screens_setting_visible20, R.string.screens_setting_record21};

    public BKSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back uses the activity's back handling rather than closing the fragment
                // directly.
                getActivity().onBackPressed();
            }
        });

        // 설정 항목 : 체크하면 1, 해제하면 0
        LinearLayout laySettingList = view.findViewById(R.id.laySettingList);
        for (int i = 0; i < SETTING_TYPES.length; i++) {
            final int nType = SETTING_TYPES[i];
            // An unsupported type is skipped but i still advances, so the names stay matched to
            // their types.
            if (!MainActivity.isFuncSupportsInfo(nType))
                continue;

            CheckBox chkSetting = new CheckBox(getContext());
            chkSetting.setText(SETTING_NAMES[i]);
            // Only a stored 1 shows as checked; any other value shows unchecked and is stored as 0
            // or 1 on the first toggle.
            chkSetting.setChecked(MainActivity.getSettingInfo(nType) == 1);
            chkSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MainActivity.setSettingInfo(nType, isChecked ? 1 : 0);
                }
            });
            laySettingList.addView(chkSetting);
        }

        // 조그 감도 : 1(둔함) ~ 4(민감), 기본 4
        SeekBar seekJog = view.findViewById(R.id.seekJogSensibility);
        // Stored levels 1..4 become progress 0..3, so the default 4 shows as progress 3.
        seekJog.setProgress(MainActivity.getPref("setting_jogsensibility", 4) - 1);
        seekJog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check ignores the initial setProgress, and progress + 1 turns it
                // back into a level of 1..4.
                if (fromUser)
                    MainActivity.setPref("setting_jogsensibility", progress + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
