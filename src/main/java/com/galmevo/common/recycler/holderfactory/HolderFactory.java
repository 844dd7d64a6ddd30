/*
 * Provides one shared factory that turns a RecyclerView view type into a holder. The view type is
 * itself a layout resource id: the factory inflates that layout and wraps it in the matching
 * holder. Types it does not recognise are rejected.
 */
package com.galmevo.common.recycler.holderfactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderFactory;

public class HolderFactory extends BaseHolderFactory {
    private static HolderFactory sInstance;

    private HolderFactory() {

    }

    public static HolderFactory getInstance() {
        // Created on the first call and reused by every later call.
        if (sInstance == null) {
            sInstance = new HolderFactory();
        }

        return sInstance;
    }

    @Override
    public BaseHolder buildHolder(ViewGroup parent, int type) {
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        BaseHolder holder;
        // Switching on the layout id matches what MusicFolderHolderData puts in mLayoutId.
        switch (type) {
            case R.layout.music_ablum_edit_item:
                // The view is inflated against the parent for its layout params but not attached,
                // leaving the RecyclerView to add it.
                holder = new MusicFolderHolder(inflater.inflate(type, parent, false));
                break;
            default:
                // Any other view type throws, so a new row layout needs its own case here.
                throw new IllegalArgumentException("Holder factory: build which layout?");
        }

        return holder;
    }

}
