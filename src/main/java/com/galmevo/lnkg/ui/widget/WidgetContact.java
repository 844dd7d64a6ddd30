/*
 * Holds the 24 number labels "1" to "24". Index i holds the text for i + 1.
 */
package com.galmevo.lnkg.ui.widget;

/**
 * 小部件按钮上显示的序号, 每个位置一个: 每页6个, 最多4页.
 */
class WidgetContact {
    static final String[] mSerialNum = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
}
