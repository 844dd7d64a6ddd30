package com.galmevo.view.recyview.container;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.view.recyview.BaseHolderData;

/**
 * This is a plain object, not a ViewHolder. SimpleContainerHolder creates it with
 * Class.newInstance, so subclasses need an accessible no-argument constructor.
 */
public abstract class BaseContainerHolder<T extends BaseHolderData> {

    /**
     * override this method to create your view holder instance
     *
     * @param parent Parent ViewGroup
     * @param inflater Layout inflater
     * @return the holder's view
     */
    @NonNull
    protected abstract View onCreateView(@NonNull ViewGroup parent,
                                         @NonNull LayoutInflater inflater);

    /**
     * override this method to implement bind data view operation.
     *
     * @param data Your bind data.
     */
    protected abstract void onBindView(T data);

    /**
     * override this method to restore bind data view.
     */
    protected abstract void onUnbindView();
}
