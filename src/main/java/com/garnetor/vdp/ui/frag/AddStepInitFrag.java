/*
 * Shows the preparation illustration for the selected device group and a Next button that calls
 * the host's gotoNextForStep1. The host activity must implement OnStep1Events; otherwise onAttach
 * throws a RuntimeException. The reference cast in onAttach is what the click handler uses.
 */
package com.garnetor.vdp.ui.frag;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.konka.R;

/**
 * 操作说明
 */
public class AddStepInitFrag extends BaseDevAddFrag {

    private OnStep1Events mListener;

    @BindView(R.id.iv_dev_step)
    ImageView ivStep;

    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.btn_next)
    Button btnNext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnStep1Events)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnStep1Events");
        }
        mListener = (OnStep1Events) context;
    }

    public interface OnStep1Events {

        void gotoNextForStep1();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_add_step_1;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    protected void initViewsAndEvents() {

        // Selects level 2 of the button's background drawable, as AddStepOKFrag does for its
        // button.
        btnNext.getBackground().setLevel(2);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtil.isFastClick flags are ignored, so rapid repeats do not call
                // gotoNextForStep1 again.
                if (!ClickUtil.isFastClick(getActivity(), v)) {
                    mListener.gotoNextForStep1();
                }
            }
        });

        // Same group-to-level mapping as AddStepConfigFrag: group 4 shows level 10, and unknown
        // groups show level 1.
        switch (devTypeGroup.getTypeGroup()) {
            case 1:
                ivStep.setImageLevel(1);
                break;
            case 2:
                ivStep.setImageLevel(2);
                break;
            case 3:
                ivStep.setImageLevel(3);
                break;
            case 4:
                ivStep.setImageLevel(10);
                break;
            case 5:
                ivStep.setImageLevel(5);
                break;
            default:
                ivStep.setImageLevel(1);
                break;
        }

    }

    @Override
    protected void lazyLoad() {

    }

}
