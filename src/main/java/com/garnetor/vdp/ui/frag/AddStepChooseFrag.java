/*
 * Shows the three ways of adding a device as rows of a UITableView and passes a tap on a row to
 * the hosting activity through OnStepChooseEvents. The host is checked and stored when the
 * fragment attaches, so an activity that does not implement the interface fails with a
 * RuntimeException. initViewsAndEvents builds the rows and tags each with one ID_ constant. It
 * then installs a click listener that maps the tag back to gotoSmart, gotoLan or gotoQR.
 */
package com.garnetor.vdp.ui.frag;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import butterknife.BindView;

import com.garnetor.framework.tableview.CustomTableItem;
import com.garnetor.framework.tableview.UITableView;
import com.garnetor.framework.tableview.ViewItem;
import com.garnetor.konka.R;

/*
1 智能配置
2 局域网配置
3扫码添加
 */
public class AddStepChooseFrag extends BaseDevAddFrag {

    /**
     * Set in onAttachToContext; the click listener calls it directly, so it must be set before any
     * row can be tapped.
     */
    private OnStepChooseEvents mListener;

    /**
     * Row tags used only to route clicks in onTableClick; the three values must stay distinct from
     * each other.
     */
    private static final int ID_SMART = 11;
    private static final int ID_LAN = 12;
    private static final int ID_QR = 13;

    private CustomTableItem itemSmart, itemLan, itemQR;

    @BindView(R.id.tb_01)
    UITableView tb01;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * api 23 之前用
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and later the framework delivers onAttach(Context) too, and that path also
        // reaches this method, so the version check keeps onAttachToContext to a single call per
        // attach.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        if (!(context instanceof OnStepChooseEvents)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnStepChooseEvents");
        }
        mListener = (OnStepChooseEvents) context;
    }

    public interface OnStepChooseEvents {

        void gotoSmart();

        void gotoLan();

        void gotoQR();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_add_step_choose;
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

        itemSmart = new CustomTableItem(getActivity(), CustomTableItem.TYPE_DESC);
        itemLan = new CustomTableItem(getActivity(), CustomTableItem.TYPE_DESC);
        itemQR = new CustomTableItem(getActivity(), CustomTableItem.TYPE_DESC);

        itemSmart.setName(getStringForFrag(R.string.auto_config));
        itemSmart.setDesc(getStringForFrag(R.string.auto_desc));
        itemSmart.setIconImageResource(R.mipmap.ic_add_choose_1);
        // All three rows use the same minimum height, taken from table_min_height_v2.
        itemSmart.setMinHeight(getResources().getDimensionPixelSize(R.dimen.table_min_height_v2));

        itemLan.setName(getStringForFrag(R.string.lan_config));
        itemLan.setDesc(getStringForFrag(R.string.lan_desc));
        itemLan.setIconImageResource(R.mipmap.ic_add_choose_2);
        itemLan.setMinHeight(getResources().getDimensionPixelSize(R.dimen.table_min_height_v2));

        itemQR.setName(getStringForFrag(R.string.qrcode_config));
        itemQR.setDesc(getStringForFrag(R.string.qrcode_desc));
        itemQR.setIconImageResource(R.mipmap.ic_add_choose_3);
        itemQR.setMinHeight(getResources().getDimensionPixelSize(R.dimen.table_min_height_v2));


        // Rows are added between clear() and commit(); the id given to each ViewItem is what
        // getViewId() returns in the click handler below.
        tb01.clear();
        tb01.addViewItem(new ViewItem(itemSmart, ID_SMART));
        tb01.addViewItem(new ViewItem(itemLan, ID_LAN));
        tb01.addViewItem(new ViewItem(itemQR, ID_QR));
        tb01.commit();
        tb01.setTableClickListener(new UITableView.TableClickListener() {
            @Override
            public void onTableClick(ViewItem view) {
                // Any id other than the three constants falls to default and is ignored.
                switch (view.getViewId()) {
                    case ID_SMART:
                        mListener.gotoSmart();
                        break;
                    case ID_LAN:
                        mListener.gotoLan();
                        break;
                    case ID_QR:
                        mListener.gotoQR();
                        break;
                    default:
                        break;
                }

            }
        });

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
