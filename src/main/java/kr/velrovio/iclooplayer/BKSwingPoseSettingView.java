/*
 * Provides a panel that walks through four swing-pose steps, numbered 0 to 3. Each step shows a
 * preview image with a matching title and description. Every constructor inflates the pose layout
 * into this LinearLayout through initView and opens on step 0. show makes the panel visible and
 * stores a core and a file name, and hide sets it to GONE. Neither of these changes the current
 * step.
 */
package kr.velrovio.iclooplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import kr.velrovio.core.BKCore;

public class BKSwingPoseSettingView extends LinearLayout {
    /**
     * Index of the step last passed to setStep; a value outside 0 to 3 is still stored but leaves
     * the screen unchanged.
     */
    int nCurStep = 0;
    View viewClient = null;
    BKCore mBKCore = null;
    /**
     * File name kept from the last show call.
     */
    String mFilename = null;

    public BKSwingPoseSettingView(Context context) {
        super(context);
        initView();
    }

    public BKSwingPoseSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BKSwingPoseSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates without attaching and then adds the view by hand; viewClient must be assigned
     * before setStep(0), because setStep calls methods on it.
     */
    private View initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.viewmode_swingpose, this, false);
        addView(view);
        viewClient = view;
        setStep(0);
        return view;
    }

    public View getView()
    {
        return viewClient;
    }

    public int getStep()
    {
        return nCurStep;
    }

    public void setStep(int step)
    {
        nCurStep = step;

        // Preview images do not follow the step number: step 0 uses img_swingpose02, step 1 uses
        // 01, step 2 uses 03 and step 3 uses 04, while the titles and descriptions run in order 1
        // to 4.
        switch (step)
        {
            case 0:
                viewClient.findViewById(R.id.imgSwingPosePreview).setBackgroundResource(R.drawable.img_swingpose02);
                TextView txt;
                // findViewById on this layout also searches the inflated child, so these lookups
                // find the same views that viewClient holds.
                txt = (TextView) findViewById(R.id.txtSwingPoseDesc);
                txt.setText(R.string.guide_swingpose_descript_1);
                txt = (TextView) findViewById(R.id.txtPoseTitle);
                txt.setText(R.string.title_pose1);
                break;
            case 1:
                viewClient.findViewById(R.id.imgSwingPosePreview).setBackgroundResource(R.drawable.img_swingpose01);
                txt = (TextView) findViewById(R.id.txtSwingPoseDesc);
                txt.setText(R.string.guide_swingpose_descript_2);
                txt = (TextView) findViewById(R.id.txtPoseTitle);
                txt.setText(R.string.title_pose2);
                break;
            case 2:
                viewClient.findViewById(R.id.imgSwingPosePreview).setBackgroundResource(R.drawable.img_swingpose03);
                txt = (TextView) findViewById(R.id.txtSwingPoseDesc);
                txt.setText(R.string.guide_swingpose_descript_3);
                txt = (TextView) findViewById(R.id.txtPoseTitle);
                txt.setText(R.string.title_pose3);
                break;
            case 3:
                viewClient.findViewById(R.id.imgSwingPosePreview).setBackgroundResource(R.drawable.img_swingpose04);
                txt = (TextView) findViewById(R.id.txtSwingPoseDesc);
                txt.setText(R.string.guide_swingpose_descript_4);
                txt = (TextView) findViewById(R.id.txtPoseTitle);
                txt.setText(R.string.title_pose4);
                break;
        }
    }

    /**
     * Older variant of setStep: it hides all four focus images and then shows one, using the same
     * mapping of step 0 to focus 02 and step 1 to 01; it needs those four ids in the layout.
     */
    public void setStep_old(int step)
    {
        nCurStep = step;

        findViewById(R.id.imgSwingPoseFocus01).setVisibility(View.GONE);
        findViewById(R.id.imgSwingPoseFocus02).setVisibility(View.GONE);
        findViewById(R.id.imgSwingPoseFocus03).setVisibility(View.GONE);
        findViewById(R.id.imgSwingPoseFocus04).setVisibility(View.GONE);

        switch (step)
        {
            case 0:
                viewClient.findViewById(R.id.imgSwingPoseFocus02).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.txtSwingPoseDesc)).setText(R.string.guide_swingpose_descript_1);
                break;
            case 1:
                viewClient.findViewById(R.id.imgSwingPoseFocus01).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.txtSwingPoseDesc)).setText(R.string.guide_swingpose_descript_2);
                break;
            case 2:
                viewClient.findViewById(R.id.imgSwingPoseFocus03).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.txtSwingPoseDesc)).setText(R.string.guide_swingpose_descript_3);
                break;
            case 3:
                viewClient.findViewById(R.id.imgSwingPoseFocus04).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.txtSwingPoseDesc)).setText(R.string.guide_swingpose_descript_4);
                break;
        }
    }

    /**
     * Only changes visibility and stored references; the shown step stays whatever setStep last
     * set.
     */
    public void show(BKCore bkCore, String sFilename)
    {
        setVisibility(View.VISIBLE);
        mBKCore = bkCore;
        mFilename = sFilename;
    }

    public void hide()
    {
        setVisibility(View.GONE);
    }
}
