/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud, which no registry serves), called members
 * only. The text understander, created only; the app's own
 * semantic engine does the understanding.
 */
package com.iflytek.cloud;

import android.content.Context;

public class TextUnderstander {
    public static TextUnderstander createTextUnderstander(Context context, InitListener listener) {
        return new TextUnderstander();
    }
}
