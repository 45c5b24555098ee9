package com.garnetor.vdp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garnetor.framework.base.BaseApp;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseExpandListFrag;
import com.garnetor.vdp.ui.frag.RecordPhotoFrag;
import com.garnetor.vdp.ui.frag.RecordVideoFrag;

/**
 * Photo and video pages, plus helpers that let the hosting screen query and start deletion on a
 * given page.
 */
public class RecordPageAdapter extends FragmentPagerAdapter {

    // 每一页的Fragment Object
    private RecordPhotoFrag fragPhoto;
    private RecordVideoFrag fragVideo;

    // 每一页的Fragment titles
    String[] title = new String[]{
            BaseApp.context().getString(R.string.str_photo),
            BaseApp.context().getString(R.string.str_video)
    };

    private Bundle atyBundle;

    public RecordPageAdapter(FragmentManager fm, Bundle bundle) {
        super(fm);
        atyBundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {
        BaseExpandListFrag vdpFrag = null;
        // Any position other than 0 or 1 returns null.
        switch (position) {
            case 0:
                // Kept so deleteMenuEnable and gotoDelete can reach the page; null until
                // instantiateItem has given it.
                fragPhoto = new RecordPhotoFrag();
                if (atyBundle != null) {
                    fragPhoto.setArguments(atyBundle);
                }
                vdpFrag = fragPhoto;
                break;
            case 1:
                fragVideo = new RecordVideoFrag();
                if (atyBundle != null) {
                    fragVideo.setArguments(atyBundle);
                }
                vdpFrag = fragVideo;
                break;
        }
        return vdpFrag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page the fragment manager restored (after the screen is recreated) comes back without
        // getItem, so the fields take the fragment the pager really shows.
        Object frag = super.instantiateItem(container, position);
        if (frag instanceof RecordPhotoFrag) {
            fragPhoto = (RecordPhotoFrag) frag;
        } else if (frag instanceof RecordVideoFrag) {
            fragVideo = (RecordVideoFrag) frag;
        }
        return frag;
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }

    // 根据不同的pag类型返回删除菜单按钮是否可用
    public boolean deleteMenuEnable(int position) {
        // position is the pager position: 0 photo, 1 video. False if that page is not built yet,
        // is empty, or the position is unknown.
        switch (position) {
            case 0:
                if (fragPhoto != null) {
                    return !fragPhoto.isEmpty();
                }
                break;
            case 1:
                if (fragVideo != null) {
                    return !fragVideo.isEmpty();
                }
                break;
        }
        return false;
    }

    // 根据不同的pag类型跳转到删除页面
    public void gotoDelete(int position) {
        // Does nothing if the page has not been built yet or the position is unknown.
        switch (position) {
            case 0:
                if (fragPhoto != null) {
                    fragPhoto.gotoDelete();
                }
                break;
            case 1:
                if (fragVideo != null) {
                    fragVideo.gotoDelete();
                }
                break;
        }
    }
}
