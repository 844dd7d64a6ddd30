/*
 * Generic list holder whose item view is a ViewGroup slot for an inner holder picked by the bound
 * BaseContainerData. On bind it creates the inner holder by reflection through its no-argument
 * constructor and adds the inner holder's view to the slot. Bind and unbind calls are then passed
 * on to the inner holder.
 */
package com.galmevo.view.recyview.container;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.view.recyview.BaseHolder;

public class SimpleContainerHolder extends BaseHolder<BaseContainerData> {
    private ViewGroup mContainer;
    private BaseContainerHolder mContainerHolder;
    /**
     * Class of the current inner holder, compared by reference with each new data's class to
     * decide whether to rebuild.
     */
    private Class<?> mViewTypeCls;

    public SimpleContainerHolder(View itemView) {
        super(itemView);
        mContainer = (ViewGroup) itemView;
    }

    @Override
    public void onBindView(BaseContainerData data, int position) {
        super.onBindView(data, position);
        // check view type
        Class clsRefer = data.getContainerHolderClass();
        // A new inner holder and view are built when the class changes or no inner holder exists.
        // The same class keeps the existing view and is just rebound.
        if (mContainerHolder == null || mViewTypeCls != clsRefer) {
            // The old inner view goes first, so a null class or a failed instantiation leaves the
            // slot empty with mContainerHolder null, and the next bind tries again.
            mContainer.removeAllViews();
            mContainerHolder = null;
            if (clsRefer == null) {
                return;
            }
            mViewTypeCls = clsRefer;
            try {
                // Needs an accessible no-argument constructor. On failure the error is only
                // printed.
                mContainerHolder = (BaseContainerHolder) clsRefer.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (mContainerHolder == null) {
                return;
            }
            mContainer.addView(mContainerHolder.onCreateView(mContainer,
                    LayoutInflater.from(mContainer.getContext())));
        }
        if (mContainerHolder != null) {
            mContainerHolder.onBindView(data);
        }
    }

    @Override
    public void onUnbindView() {
        super.onUnbindView();
        if (mContainerHolder != null) {
            mContainerHolder.onUnbindView();
        }
    }
}
