/*
 * A load-more footer for a list, built from an inflated layout that is the width of the screen and
 * the height of the action bar. Its public methods switch the bound text, arrow and progress views
 * between the idle, pull, loading, complete and no-more states.
 */
package com.garnetor.vdp.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnetor.framework.utils.AppDevice;
import com.garnetor.konka.R;

public class FooterLoadmore extends LinearLayout {

    @BindView(R.id.footer_text_view)
    TextView footerTextView;
    @BindView(R.id.footer_image_view)
    ImageView footerImageView;
    @BindView(R.id.footer_pb_view)
    ProgressBar footerProgressBar;
    @BindView(R.id.root)
    View rootView;

    private Context mContext;
    private View view;
    /**
     * The pixel height of the action bar, which sizes the inflated footer row.
     */
    private int barHeight;

    public FooterLoadmore(Context context) {
        this(context, null);
    }

    public FooterLoadmore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterLoadmore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        mContext = context;
        // Inflated with no parent, so the size comes from the addView call below rather than from
        // layout params of a parent.
        view = LayoutInflater.from(context).inflate(R.layout.common_footer, null);
        barHeight = getResources().getDimensionPixelSize(R.dimen.actionBarSize);
        // The fields must be bound before resetLoadMore, because that method sets them.
        ButterKnife.bind(this, view);
        resetLoadMore();
        addView(view, AppDevice.getScreenWidth(), barHeight);
    }

    public void showLoading() {
        footerTextView.setText(R.string.footer_hint_loading);
        footerImageView.setVisibility(View.GONE);
        footerProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the hint and the arrow. The arrow points at 0° when pushing is true and turns
     * to 180° when it is false; the progress bar is not touched.
     */
    public void showPushing(boolean pushing) {
        footerTextView.setText(pushing ? R.string.footer_hint_ready : R.string.footer_hint_normal);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setRotation(pushing ? 0 : 180);
    }

    /**
     * Hides the progress bar and shows the arrow again but leaves the text as it was.
     */
    public void showLoadComplete() {
        footerImageView.setVisibility(View.VISIBLE);
        footerProgressBar.setVisibility(View.GONE);
    }

    public void resetLoadMore() {
        footerProgressBar.setVisibility(View.GONE);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.xlistview_arrow);
        footerTextView.setText(R.string.footer_hint_normal);
    }

    /**
     * The end state: no arrow and no progress bar, only the all-loaded hint.
     */
    public void showNoMore() {
        footerProgressBar.setVisibility(View.GONE);
        footerImageView.setVisibility(View.GONE);
        footerTextView.setText(R.string.footer_hint_load_all);
    }

}
