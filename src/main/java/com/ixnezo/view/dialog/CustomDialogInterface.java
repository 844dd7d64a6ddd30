package com.ixnezo.view.dialog;

/**
 * 自定义对话框的接口。
 */
public interface CustomDialogInterface {

    void dismiss();

    /** 点击按钮或列表项 */
    interface OnClickListener {
        /**
         * @param which 按钮(正按钮为-1, 负按钮为-2)或列表项的位置
         * @param text 按钮或列表项的文字
         */
        void onClick(CustomDialogInterface dialog, int which, CharSequence text);
    }
}
