/*
 * Final step of adding a device: the Complete button closes the hosting activity, and destroying
 * the fragment posts EVENT_DEV_ADD_COMPLETE.
 */
package com.garnetor.vdp.ui.frag;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.konka.R;
import com.garnetor.vdp.constants.Constants;

//完成
public class AddStepOKFrag extends BaseDevAddFrag {

    @BindView(R.id.btn_complete)
    Button btnComplete;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_add_step_4;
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

        // Uses background level 2, like the Next button in AddStepInitFrag.
        btnComplete.getBackground().setLevel(2);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps flagged by ClickUtil.isFastClick are ignored, so quick repeated taps do not
                // call finish() again.
                if (!ClickUtil.isFastClick(getActivity(), v)) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }


    @Override
    public void onDestroy() {
        // EVENT_DEV_ADD_COMPLETE is posted on every destroy, whether reached through the button or
        // otherwise, before the superclass teardown.
        postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_ADD_COMPLETE);
        super.onDestroy();
    }
}
