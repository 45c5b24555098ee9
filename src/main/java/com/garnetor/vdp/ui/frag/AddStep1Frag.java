/*
 * First step of the add-device flow. It shows a picture for the chosen device type group and a
 * Next button that hands control back to the host activity. The host must implement OnStep1Events,
 * and onAttach checks this before any views exist. The button calls gotoNextForStep1 on the host.
 * The picture is chosen by setting an image level from devTypeGroup, a field inherited from
 * BaseDevAddFrag.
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
import com.garnetor.vdp.version.VersionMgr;

/**
 *
 * 第一步
 *
 */
public class AddStep1Frag extends BaseDevAddFrag {

    @BindView(R.id.iv_dev_step)
    ImageView ivStep;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.tv_tips)
    TextView tvTips;

    /**
     * Set in onAttach, which runs before initViewsAndEvents, so the click handler never sees it
     * unset.
     */
    private OnStep1Events mListener;

    public AddStep1Frag() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStep1Events) {
            mListener = (OnStep1Events) context;
        } else {
            // Attaching to a host without the callback fails at once, rather than on the first
            // Next tap.
            throw new RuntimeException(context.toString() + " must implement OnStep1Events");
        }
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
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeat taps reported by ClickUtil.isFastClick do not advance the step
                // twice.
                if(!ClickUtil.isFastClick(getActivity(), v)) {
                    mListener.gotoNextForStep1();
                }
            }
        });

        // setImageLevel picks the drawable of the matching level in the image. For example, group
        // 4 gives level 5 when VersionMgr.isKONKA() is true and level 4 otherwise, and an unknown
        // group falls back to level 1. This follows DevTypeAdapter's choice of icon.
        switch (devTypeGroup.getTypeGroup()){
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
                if(VersionMgr.isKONKA()) {
                    ivStep.setImageLevel(5);
                }
                else{
                    ivStep.setImageLevel(4);
                }
                break;
            default:
                ivStep.setImageLevel(1);
                break;
        }
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Callback the host activity implements so this step can move the flow on.
     */
    public interface OnStep1Events {
        void gotoNextForStep1();
    }
}
