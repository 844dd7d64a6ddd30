package com.ixnezo.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment anchored to the bottom of the screen, with a title, a grid of items and
 * cancel/ok buttons. Setters return this so calls can be chained before show.
 */
public class BottomRecyclerDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Semantics interface, call click event of positive and negative.
     */
    public interface IOnButtonClickListener
    {
        public void onClick(View view, BottomRecyclerDialogFragment dialog);
    }

    private View mParentView;
    /**
     * Guards against adding the fragment twice. It is set in show() before the transaction and on
     * attach, and cleared only on detach.
     */
    private boolean mShowed;

    private TextView mTvTitle;
    private RecyclerView mRecyclerView;
    private TextView mTvButtonCancel;
    private TextView mTvButtonOk;

    private String mTitle;
    private IOnButtonClickListener mPositiveClickListener;
    private IOnButtonClickListener mNegativeClickListener;

    private List<BaseHolderData> mHolderDataList = new ArrayList<BaseHolderData>();
    private SimpleRecyclerAdapter mRecyclerAdapter;
    private int mSpanCount = 4;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mShowed = true;
    }

    @Override
    public void onClick(View view)
    {
        // Without a listener a button just dismisses. With one, the listener gets this dialog and
        // must dismiss it itself if needed.
        int id = view.getId();
        if(R.id.bsvw_dialog_button_cancel == id)
        {
            if(null == mNegativeClickListener)
            {
                this.dismiss();
            }
            else
            {
                mNegativeClickListener.onClick(view, this);
            }
        }
        else if(R.id.bsvw_dialog_button_ok == id)
        {
            if(null == mPositiveClickListener)
            {
                this.dismiss();
            }
            else
            {
                mPositiveClickListener.onClick(view, this);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.bsvw_strip_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mParentView = inflater.inflate(R.layout.bsvw_layout_dialog_recycler, container, false);

        return mParentView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mShowed = false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Window attributes are applied here because the dialog window exists by now. The
        // background is transparent so only the layout's own background shows.
        Window window = getDialog().getWindow();
        if(null != window)
        {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // These lookups depend on mParentView, which is only set in onCreateView.
        mTvTitle = findSubViewById(R.id.bsvw_dialog_tile);
        mRecyclerView = findSubViewById(R.id.bsvw_dialog_recycler);
        mTvButtonCancel = findSubViewById(R.id.bsvw_dialog_button_cancel);
        mTvButtonOk = findSubViewById(R.id.bsvw_dialog_button_ok);

        // Applies a title set before the view existed. Later setTitle calls update the view
        // directly.
        mTvTitle.setText(mTitle);
        mTvButtonCancel.setOnClickListener(this);
        mTvButtonOk.setOnClickListener(this);

        // Initialize adapter and set it to recycler.
        mRecyclerAdapter = new SimpleRecyclerAdapter();
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Initialize layout manager and set it to recycler.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), mSpanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // The span lookup gets the same span count as the manager so item spans are computed
        // against the same grid width.
        layoutManager.setSpanSizeLookup(new SimpleGridSpan(mRecyclerAdapter, mSpanCount));
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Bind item decoration to the parent recycler view.
     * @param itemDecoration The decoration to apply to items.
     * @return This instance.
     */
    public final BottomRecyclerDialogFragment addItemDecoration(RecyclerView.ItemDecoration itemDecoration)
    {
        // Before the view is created this silently does nothing, and setLayoutManager behaves the
        // same way.
        if(null != mRecyclerView && null != itemDecoration)
        {
            mRecyclerView.addItemDecoration(itemDecoration);
        }

        return this;
    }

    /**
     * Unchecked cast. A wrong target type fails with ClassCastException at the caller's
     * assignment.
     */
    protected final <T extends View> T findSubViewById(@IdRes int id)
    {
        return (T) mParentView.findViewById(id);
    }

    /**
     * Notify dialog the data have changes, and refresh data set.
     * @return This instance.
     */
    public final BottomRecyclerDialogFragment notifyDataSetChanged()
    {
        // Before the adapter exists this is a no-op. The data stays in mHolderDataList until a
        // later call.
        if(null != mRecyclerAdapter)
        {
            mRecyclerAdapter.updateData(mHolderDataList);
            mRecyclerAdapter.notifyDataSetChanged();
        }

        return this;
    }

    /**
     * Set layout manager to the parent recycler view.
     * @param layoutManager The layout manager for recycler.
     * @return This instance.
     */
    public final BottomRecyclerDialogFragment setLayoutManager(RecyclerView.LayoutManager layoutManager)
    {
        if(null != mRecyclerView && null != layoutManager)
        {
            mRecyclerView.setLayoutManager(layoutManager);
        }

        return this;
    }

    /**
     * Set the negative button click listener.
     * @param negativeClickListener The negative button click listener.
     * @return This instance.
     */
    public final BottomRecyclerDialogFragment setNegativeClickListener(IOnButtonClickListener negativeClickListener)
    {
        mNegativeClickListener = negativeClickListener;
        return this;
    }

    /**
     * Set the positive button click listener.
     * @param positiveClickListener The positive button click listener.
     * @return This instance.
     */
    public final BottomRecyclerDialogFragment setPositiveClickListener(IOnButtonClickListener positiveClickListener)
    {
        mPositiveClickListener = positiveClickListener;
        return this;
    }

    /**
     * Set the span count for simple grid mLayoutManager.
     * @param spanCount The span count for simple grid mLayoutManager.
     * @return This instance.
     */
    public final BottomRecyclerDialogFragment setSpanCount(int spanCount)
    {
        mSpanCount = spanCount;
        return this;
    }

    /**
     * Set title text for title text view.
     * @param title The title text for title text view.
     * @return This instance.
     */
    public BottomRecyclerDialogFragment setTitle(String title)
    {
        mTitle = title;

        if(null != mTvTitle)
        {
            mTvTitle.setText(mTitle);
        }

        return this;
    }

    /**
     * Show dialog fragment, it will delay 50 ms to notify data set changed, then check show status to
     * decide whether to show.
     * @param activity Should be an activity.
     */
    public final void show(FragmentActivity activity)
    {
        // Auto hide input method.
        View decorView = activity.getWindow().peekDecorView();
        if(null != decorView)
        {
            InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }

        // Delay notify data set changed, then decide whether to show.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                notifyDataSetChanged();
            }
        }, 50);

        // Already added, visible, being removed or attached: do not show again.
        if(isAdded() || isVisible() || isRemoving() || mShowed)
        {
            return;
        }
        else
        {
            // Set before the transaction commits, so a second show() before onAttach does not add
            // a second instance.
            mShowed = true;
        }

        show(activity.getSupportFragmentManager(), getClass().getName());
    }

    /**
     * All new data will replace old data.
     * @param holderDataList New data list want to show.
     * @return This instance.
     */
    public final BottomRecyclerDialogFragment updateData(@NonNull List<? extends BaseHolderData> holderDataList)
    {
        // The caller's list is copied, so later changes to it are not shown. New data reaches the
        // grid only through notifyDataSetChanged or show.
        mHolderDataList.clear();
        mHolderDataList.addAll(holderDataList);
        return this;
    }
}
