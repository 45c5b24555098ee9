/*
 * Shows the last screen of the add-device flow, with result views bound by ButterKnife and a
 * Complete button that closes the hosting activity.
 */
package com.garnetor.vdp.ui.frag;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.konka.R;
import com.garnetor.vdp.constants.Constants;

public class AddStep4Frag extends BaseDevAddFrag {
    @Override
    protected int getLayoutId() {
        return R.layout.frag_add_step_4;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {}

    @BindView(R.id.iv_result) ImageView ivResult;
    @BindView(R.id.tv_result) TextView tvResult;
    @BindView(R.id.btn_complete) Button btnComplete;

    @Override
    protected void initViewsAndEvents() {
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickUtil.isFastClick returning true makes a rapid repeat click do nothing, so
                // finish isn't triggered twice.
                if (ClickUtil.isFastClick(getActivity(), view))
                    return;
                getActivity().finish();
            }
        });
    }

    @Override
    protected void lazyLoad() {}

    @Override
    public void onDestroy() {
        // EVENT_DEV_ADD_COMPLETE is posted whenever this screen is destroyed, including when the
        // Complete button finishes the activity.
        postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_ADD_COMPLETE);
        super.onDestroy();
    }

}
