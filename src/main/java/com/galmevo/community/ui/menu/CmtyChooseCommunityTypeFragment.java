/*
 * Lets the user pick a type for a new community whose name comes in the page arguments, then asks
 * the community interface to create it. The type list is fetched over HTTPS when the view is
 * built, parsed from JSON, posted through TimeOutHandler and turned into rows whose clicks create
 * the community with that type id; the title-bar button creates it without a type. An accepted
 * create call registers for kit events, arms a 60-second timeout on the same handler and shows a
 * spinning dialog, and a success or fail event, the timeout or onStop ends that wait.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.menu.data.CmtyCommunityTypeItemData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.https.ICallBack;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmtyChooseCommunityTypeFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Cmty name
     */
    public final static String KEY_CMTY_NAME = "cmty.name";
    /**
     * Timeout delay
     */
    private static final int TIMEOUT_DELAY = 60000;
    /**
     * Create community timeout
     */
    private static final int MSG_WHAT_CREATE_COMMUNITY_TIMEOUT = 1;
    /**
     * Got community result
     */
    private static final int MSG_WHAT_GOT_COMMUNITY_TYPE = 2;

    /**
     * Built on the first showLoadingDialog call and reused for every later create attempt.
     */
    private MsgDialogFragment mLoadingDialog = null;

    /**
     * Created lazily by startTimeOut or dispatchResult, whichever runs first; it holds the
     * fragment only weakly.
     */
    private TimeOutHandler mTimeOutHandler;

    /**
     * Row data handed to the list; cleared and refilled on each non-empty type result.
     */
    private List<CmtyCommunityTypeItemData> mHolderDataList = new ArrayList<>();

    private CmntyUserInterface mCmntyUserInterface;

    private String mCmtyName;

    private IItemClickListener mItemClickListener = null;

    /**
     * Opens this page in a SimpleActivity; a null name is replaced by the default community name
     * string before it goes into the bundle.
     */
    public static void showThisPage(Context context, String cmtyName) {
        Bundle bundle = new Bundle();
        if (cmtyName == null) {
            cmtyName = ThemeManager.getString(R.string.cmty_def_community_name);
        }
        bundle.putString(KEY_CMTY_NAME, cmtyName);

        SimpleActivity.startFragment(context, CmtyChooseCommunityTypeFragment.class.getName(), bundle);
    }

    @Override
    protected boolean initDatas() {
        // Only a CmntyApiFactory can supply the interface; any other factory, or a null interface,
        // leaves the field null and makes this return false.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
            CmntyUserInterface cmntyUserInterface = factory.getLnkgInterface();
            if (cmntyUserInterface != null) {
                this.mCmntyUserInterface = cmntyUserInterface;
            }
        }
        return mCmntyUserInterface != null;
    }

    @Override
    protected void initField() {
        mCmtyName = mExtra.getString(KEY_CMTY_NAME);
        setTitle(getString(R.string.cmty_create_community_choose_family_type_title));
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView.setBackgroundColor(mMainColor);

        // Fetches the type list once per view creation; rows appear only when the handler delivers
        // a non-empty parsed result.
        getFamilyType();
        mCtrlBarHelper.addRightTextButton(R.string.cmty_create_community_choose_family_later, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 使用默认社区类型并创建家庭
                UserAnalysisAgent.Click.defHomeType(getContext());
                // The analytics click is recorded before the create call, whether or not creation
                // then succeeds.
                doCreateCommunity();
            }
        });
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Events stop being delivered once the page pauses, while a pending timeout keeps running;
        // registration is renewed only by the next accepted create call, not on resume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
    }

    @Override
    public void onKitEventReceived(int eventId, int clibHandle, int err) {
        UiUtils.Dev.logKitEvent(this, eventId, clibHandle, err);

        switch (eventId) {
            case CmntyEventMapper.CME_CMNTY_CREATE_SUCCESS:
                // The event's handle names the created community, which becomes the current one
                // before the page closes.
                mCmntyUserInterface.setCurCmnty(clibHandle);
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_create_community_success));
                finish();
                break;
            case CmntyEventMapper.CME_CMNTY_CREATE_FAIL:
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_create_community_failed));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending timeout and hides the dialog so neither outlasts the stopped page.
        removeTimeOut();
        dismissLoadingDialog();
    }

    /**
     * Create community without community type id
     */
    private void doCreateCommunity() {
        // createCmnty returns 0 when the request is accepted; a null interface is treated as -1
        // and takes the failure branch. Events are registered only after acceptance.
        int ret = mCmntyUserInterface != null ? mCmntyUserInterface.createCmnty(mCmtyName) : -1;
        if (ret != 0) {
            removeTimeOut();
            Log.Activity.e("DEBUG create community failed, ret = " + ret);
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_create_community_failed));
        } else {
            registerEvent();
            startTimeOut();
            showLoadingDialog();
        }
    }

    /**
     * Create community with community type id
     */
    private void doCreateCommunityWithTypeId(CmtyCommunityTypeItemData data) {
        // The cast keeps only the low 8 bits of the type id: an id of 3 is sent as 3, while 260
        // would be sent as 4.
        int ret = mCmntyUserInterface != null ? mCmntyUserInterface.createCmntyWithType(mCmtyName, (byte) data.mId) : -1;
        // Logs the chosen type name for analytics before the result of the create call is checked.
        UserAnalysisAgent.Click.homeType(getContext(), data.mName);
        if (ret != 0) {
            removeTimeOut();
            Log.Activity.e("DEBUG create community failed, ret = " + ret);
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_create_community_failed));
        } else {
            registerEvent();
            startTimeOut();
            showLoadingDialog();
        }
    }

    /**
     * 注册事件
     */
    private void registerEvent() {
        // Dropping any earlier registration first keeps a second create attempt from registering
        // this page twice.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 552);
        // Cmty create fail
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 503);
    }

    /**
     * 开始创建超时
     */
    private void startTimeOut() {
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Each call queues one more delayed message; removeTimeOut removes all messages of this
        // code at once.
        mTimeOutHandler.sendEmptyMessageDelayed(MSG_WHAT_CREATE_COMMUNITY_TIMEOUT, TIMEOUT_DELAY);
    }

    /**
     * 移除创建超时
     */
    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(MSG_WHAT_CREATE_COMMUNITY_TIMEOUT);
        }
    }

    /**
     * 显示Loading dialog
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(
                    getString(R.string.cmty_create_community_doing), R.drawable.comm_loading);
            // 设置非竖向
            mLoadingDialog.setViewHzMode(false);
            // 内容居中
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));

            // Spins the loading icon about its own center, 0 to 359 degrees every 800 ms,
            // repeating Integer.MAX_VALUE times.
            Animation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(800);
            animation.setRepeatCount(Integer.MAX_VALUE);
            // 设置保持动画最后的状态
            animation.setFillAfter(true);
            mLoadingDialog.setAnimation(animation);
        }
        mLoadingDialog.show(this);
    }

    /**
     * 隐藏loading dialog
     */
    private void dismissLoadingDialog() {
        // Does nothing when no dialog has been built yet, so the fail, timeout and stop paths can
        // call it unconditionally.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private void getFamilyType() {
        HashMap<String, String> headers = new HashMap<>();
        // The same headers map given to the provider is sent with the GET request.
        String url = UiShareData.sPrivProvider.getCommunityTypeUrl(headers);
        // With no URL the request is skipped and the list stays empty, with no message to the
        // user.
        if (SysUtils.Text.isEmpty(url)) {
            Log.Fragment.e("request community type url is empty.");
            return;
        }

        CommHttpsHelper.getInstance().get(url, headers, new ICallBack<String>() {
            @Override
            public Class<String> getGenericClass() {
                return String.class;
            }

            @Override
            public ResultType getResultType() {
                return ResultType.TEXT_STR;
            }

            @Override
            public void onError(Throwable e) {
                Log.Activity.e("DEBUG error = " + e.toString());
                // A null result still goes through the handler, where it only dismisses the
                // loading dialog; the list is not refreshed.
                dispatchResult(null);
                setEmptyViewVisible(true);
            }

            @Override
            public void onFinish() {
                // Closes the wait dialog opened in onStart.
                dismissWaitDialog();
            }

            @Override
            public void onStart() {
                setEmptyViewVisible(false);
                showWaitDialog("");
            }

            @Override
            public void onSuccess(String json) {
                Log.Activity.d("DEBUG o = " + json);
                // Parsing happens here in the callback; the parsed object is then posted to the
                // handler, which updates the list on its looper thread.
                dispatchResult(new CommunityTypeResult(json));
            }

            @Override
            public void progress(String url, long progress, long total) {

            }
        });
    }

    private void refreshCommunityType(List<CommunityTypeResultItem> items) {
        // A null or empty list, which a parse failure or an empty JSON array yields, keeps the
        // rows currently shown.
        if (items == null || items.size() == 0) {
            return;
        }

        mHolderDataList.clear();

        for (CommunityTypeResultItem item: items) {
            CmtyCommunityTypeItemData data = new CmtyCommunityTypeItemData();
            data.mId = item.id;
            data.mName = item.name;
            data.mLabel = item.label;
            // All rows share one listener instance, created on first use.
            data.mItemClickListener = getItemClickListener();

            mHolderDataList.add(data);
        }

        updateListDatas(mHolderDataList);
    }

    private IItemClickListener getItemClickListener() {
        if (mItemClickListener == null) {
            mItemClickListener = new IItemClickListener<CmtyCommunityTypeItemData>() {
                @Override
                public void onItemClick(View view, CmtyCommunityTypeItemData data) {
                    doCreateCommunityWithTypeId(data);
                }
            };
        }
        return mItemClickListener;
    }

    private void dispatchResult(CommunityTypeResult result) {
        // Handler() binds to the looper of the thread that runs this line, and handleMessage runs
        // on that thread.
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        Message message = mTimeOutHandler.obtainMessage();
        message.what = MSG_WHAT_GOT_COMMUNITY_TYPE;
        message.obj = result;
        mTimeOutHandler.sendMessage(message);
    }

    /**
     * 创建超时及社区类型结果处理
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> activityWeakReference;

        private TimeOutHandler(Fragment fragmentActivity) {
            this.activityWeakReference = new WeakReference<Fragment>(fragmentActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets a queued 60-second message outlive a closed page without
            // keeping it alive; a collected fragment turns the message into a no-op.
            CmtyChooseCommunityTypeFragment fragment = (CmtyChooseCommunityTypeFragment) activityWeakReference.get();
            if (fragment != null) {
                // Runs for both message codes, so delivering the type list also hides any loading
                // dialog.
                fragment.dismissLoadingDialog();
                if (MSG_WHAT_CREATE_COMMUNITY_TIMEOUT == msg.what) {
                    AlertToast.showAlert(fragment, getStringSafely(R.string.cmty_create_community_failed));
                } else if (MSG_WHAT_GOT_COMMUNITY_TYPE == msg.what
                        && (msg.obj instanceof CommunityTypeResult)) {
                    CommunityTypeResult result = (CommunityTypeResult) msg.obj;
                    fragment.refreshCommunityType(result.result);
                }
            }
        }
    }

    /**
     * Parsed form of the type-list response, expected to be a JSON array of objects. result stays
     * null when the text is not a valid array or the array is empty; a failure partway keeps the
     * items already added.
     */
    private class CommunityTypeResult {
        public List<CommunityTypeResultItem> result;

        public CommunityTypeResult(String json) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                if (jsonArray.length() > 0) {
                    int size = jsonArray.length();
                    result = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        result.add(new CommunityTypeResultItem(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One type entry read from keys id (int), name and label (string array). A missing or mistyped
     * key stops reading at that point, so later fields keep their defaults: id 0, name or label
     * null.
     */
    private class CommunityTypeResultItem {
        public int id;
        public String name;
        public String[] label;

        public CommunityTypeResultItem(JSONObject jsonObject) {
            try {
                id = jsonObject.getInt("id");
                name = jsonObject.getString("name");
                JSONArray labels = jsonObject.getJSONArray("label");
                label = new String[labels.length()];
                for (int i = 0; i < labels.length(); i++) {
                    label[i] = labels.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
