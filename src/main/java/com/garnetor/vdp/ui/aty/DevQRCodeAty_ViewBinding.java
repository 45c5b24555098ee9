/*
 * Looks up DevQRCodeAty's toolbar, title, page container, QR image and ID text in source and
 * stores them in its fields; unbind nulls them again. Construction must come first, and unbind
 * works only once.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class DevQRCodeAty_ViewBinding<T extends DevQRCodeAty> implements Unbinder {
    /**
     * Holds the activity only while bound; unbind's null check depends on it being cleared.
     */
    protected T target;

    @UiThread
    public DevQRCodeAty_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.lyAll = Utils.findRequiredViewAsType(source, R.id.ly_all, "field 'lyAll'", LinearLayout.class);
        // iv_qrcode must be an ImageView, since the activity sets the QR bitmap on it.
        target.ivQRCode = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'ivQRCode'", ImageView.class);
        target.tvDevId = Utils.findRequiredViewAsType(source, R.id.tv_dev_id, "field 'tvDevId'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.tvTitle = null;
        target.lyAll = null;
        target.ivQRCode = null;
        target.tvDevId = null;

        // From here on, any further unbind call throws IllegalStateException.
        this.target = null;
    }
}
