/*
 * Shows a titled single-choice list in a centred dialog. Callers set the title, item list, current
 * item and listener through chained setters before showing, and initDialog reads them once to
 * build the list. Each row prints String.valueOf of its item and shows a check mark when the item
 * equals the current choice. Tapping a row reports its position and item to the listener, then
 * dismisses the dialog.
 */
package com.garnetor.vdp.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnetor.framework.base.BaseDialog;
import com.garnetor.framework.base.BaseXAdapter;
import com.garnetor.konka.R;

import java.util.List;

/**
 * 单选列表对话框：每项显示其toString()，当前选中项打勾，点击一项即返回并关闭
 */
public class ChooseDialog<T> extends BaseDialog {
    private String title;
    private List<T> mDatas;
    private T choosedItem;
    private OnItemChooseListener<T> mListener;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.list_choose)
    ListView listChoose;

    @Override
    protected void initDialog(Dialog dialog) {
        setDialogGravity(Gravity.CENTER);

        //关联布局文件
        View view = inflateContentView(R.layout.dialog_choose);
        ButterKnife.bind(this, view);

        // A null title leaves the layout's own text in place.
        if (title != null) {
            tvTitle.setText(title);
        }
        // mDatas must be set before the dialog is built, because both the adapter and the click
        // handler read it.
        listChoose.setAdapter(new ChooseAdapter(getActivity(), mDatas));
        listChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The item is read from the same list the adapter shows, so the row position
                    // maps directly to it.
                    mListener.onItemChoose(position, mDatas.get(position));
                }
                // Dismisses even when no listener is set, so every tap closes the dialog.
                dismiss();
            }
        });

        dialog.setContentView(view);
    }

    public ChooseDialog<T> setTitle(String title) {
        this.title = title;
        return this;
    }

    public ChooseDialog<T> setListDatas(List<T> datas) {
        this.mDatas = datas;
        return this;
    }

    /**
     * 当前选中项，按equals比较
     */
    public ChooseDialog<T> setChoosedItem(T item) {
        this.choosedItem = item;
        return this;
    }

    public ChooseDialog<T> setOnItemChooseListener(OnItemChooseListener<T> listener) {
        this.mListener = listener;
        return this;
    }

    private class ChooseAdapter extends BaseXAdapter<T> {

        ChooseAdapter(Context context, List<T> datas) {
            super(context, datas);
        }

        @Override
        protected ViewHolder<T> newItemView() {
            return new ViewHolder<T>() {
                TextView tvName;
                ImageView ivCheck;

                @Override
                public int inflateViewId() {
                    return R.layout.item_choose;
                }

                @Override
                public void initBind(View rootView) {
                    tvName = rootView.findViewById(R.id.tv_name);
                    ivCheck = rootView.findViewById(R.id.iv_check);
                }

                @Override
                public void bindingData(View rootView, T data) {
                    // A null item prints as "null".
                    tvName.setText(String.valueOf(data));
                    // equals is called on the row item, so a null row never gets the check mark
                    // and a null chosen item matches nothing.
                    ivCheck.setVisibility(data != null && data.equals(choosedItem) ? View.VISIBLE : View.INVISIBLE);
                }
            };
        }
    }

    public interface OnItemChooseListener<T> {
        void onItemChoose(int position, T data);
    }
}
