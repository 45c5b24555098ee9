/*
 * Holds a two-tab photo/video pager and a delete icon for the page being shown. Tab clicks move
 * the pager, and page changes select the matching tab and ask the page adapter whether the delete
 * icon applies. The pager and its adapter are only built once the root view has a real height.
 * Views come from HomeRecordFrag_ViewBinding, and event-bus messages recheck the delete icon.
 */
package com.garnetor.vdp.ui.frag;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.framework.widget.XViewPager;
import com.garnetor.konka.R;
import com.garnetor.vdp.adapter.RecordPageAdapter;
import com.garnetor.vdp.base.BaseVdpFrag;
import com.garnetor.vdp.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class HomeRecordFrag extends BaseVdpFrag implements View.OnClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ic_del)
    ImageView ivDelete;
    @BindView(R.id.tv_photo)
    TextView tvPhoto;
    @BindView(R.id.tv_video)
    TextView tvVideo;
    @BindView(R.id.vp_picvideo)
    XViewPager mViewPager;
    @BindView(R.id.root_view)
    View rootView;

    /**
     * Position in this list equals the pager page index, which selectTab relies on.
     */
    private List<TextView> mTabs = new ArrayList<>();
    private RecordPageAdapter mAdapter;
    /**
     * Keeps initData to a single run, whether it is reached directly or from the layout listener.
     */
    private boolean firstShow = true;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_home_record;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    protected void initViewsAndEvents() {
        ivDelete.setImageResource(R.mipmap.ic_menu_del_kj);
        // tabs
        mTabs.clear();
        mTabs.add(tvPhoto);
        mTabs.add(tvVideo);
        // viewpager
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                ivDelete.setVisibility(mAdapter.deleteMenuEnable(position)?View.VISIBLE:View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // listener..
        tvPhoto.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
    }

    @Override
    protected void lazyLoad() {
        // A height above 100 is taken as proof the layout is done; otherwise setup waits for the
        // next global layout pass.
        if (rootView.getHeight() > 100 && firstShow) {
            firstShow = false;
            initData();
        } else {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so later layout passes don't
                    // run it again.
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (firstShow) {
                        firstShow = false;
                        initData();
                    }
                }
            });
        }
    }

    private void initData() {
        // Child fragment manager, so the page fragments belong to this fragment and not to the
        // activity.
        mAdapter = new RecordPageAdapter(getChildFragmentManager(), null);
        mViewPager.setAdapter(mAdapter);						// 加载Pager adapter
        // A limit of 2 keeps both pages alive when switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);							// 默认选中
        mViewPager.setEnableScroll(true);
        // The pager's listener does not fire for the initial item, so the first tab and icon are
        // set here by hand.
        selectTab(0);
        ivDelete.setVisibility(mAdapter.deleteMenuEnable(0)?View.VISIBLE:View.GONE);
    }

    /**
     * 选中指定的tab按钮
     */
    private void selectTab(int position) {
        // Out-of-range positions are ignored and leave the selection unchanged.
        if (mTabs != null && mTabs.size() > position) {
            for (TextView view : mTabs) {
                view.setSelected(false);
            }
            mTabs.get(position).setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Quick repeated clicks are dropped before any tab or delete action.
        if (ClickUtil.isFastClick(getActivity(), v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_photo: {
                mViewPager.setCurrentItem(0);
                break;
            }
            case R.id.tv_video: {
                mViewPager.setCurrentItem(1);
                break;
            }
            case R.id.ic_del: {
                // The adapter opens the delete flow for whichever page is current.
                mAdapter.gotoDelete(mViewPager.getCurrentItem());
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean ignoreEventSelf() {
        return true;
    }

    @Override
    protected void onXEventRecv(EdwinEvent<?> event) {
        super.onXEventRecv(event);
        XLog.e(TAG, "receive event : " + event.getEventCode());
        switch (event.getEventCode()) {
            case Constants.EdwinEventType.EVENT_PHOTO_VIDEO_DEL_REFRESH:
                // EVENT_PHOTO_VIDEO_DEL_REFRESH checks the delete icon again for the current page.
                ivDelete.setVisibility(mAdapter.deleteMenuEnable(mViewPager.getCurrentItem())?View.VISIBLE:View.GONE);
                break;

            default:
                break;
        }
    }
}
