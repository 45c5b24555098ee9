/*
 * Callback interface with one method and no arguments, for reacting to a cancelled dialog.
 */
package com.garnetor.framework.interf;

/**
 * 加载框被用户取消时的回调
 */
public interface DlgCancelCallback {
    void onCancel();
}
