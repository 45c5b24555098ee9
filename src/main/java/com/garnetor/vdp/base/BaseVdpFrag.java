/*
 * Fragment base that binds ButterKnife views against the fragment's inflated mView and logs each
 * resume.
 */
package com.garnetor.vdp.base;

import butterknife.ButterKnife;

import com.garnetor.framework.base.BaseFragment;
import com.garnetor.framework.log.XLog;

public abstract class BaseVdpFrag extends BaseFragment {
    @Override
    protected void initBind() {
        ButterKnife.bind(this, mView);
    }

    @Override
    public void onResume() {
        super.onResume();
        XLog.e(TAG, "---------------------------onResume 2----------------------");
    }
}
