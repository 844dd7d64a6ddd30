/*
 * Fetches the widget's rule list from a server and runs rules on it. The server's domain and key
 * come from a JNI query, or from shared preferences when that query gave nothing. Each request is
 * a GET to the domain's /cgi-bin/homequery path carrying a mode, user id, home id and key. Most
 * replies go through buildBundle: result 0 has explorRule parse the rules, reorder them by a
 * locally saved order, lay them into six-per-page slots in mShellInfo and broadcast an update.
 * Result 1 starts a new JNI widget query, and result 2 on an execution reply sends the user to the
 * app's main page. The singleton also holds the current page, which addPage and descPage move and
 * sendNoticeToWidget publishes.
 */
package com.galmevo.lnkg.ui.widget.data;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.data.ClibWidgetInfo;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.lnkg.ui.widget.WidgetInner;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetHelper extends AbsConfigHelper {

	private static WidgetHelper instance = null;

	/* 控制快捷规则首页按钮点击刷新间隔机制：过滤3秒 */
	private boolean isDelayStatus = false;
	/**
	 * Created on the first hookUpdateWidgetInfo call, so the 3-second reset runs on the looper of
	 * the thread that made that call.
	 */
	private Handler mDelayHandler;

	/**
	 * Filled in place by the JNI widget query; its domain and key take priority over the copies
	 * stored in preferences.
	 */
	public ClibWidgetInfo mWidgetInfo = new ClibWidgetInfo();

	/**
	 * Replaced as a whole each time a rule list is parsed; the paging methods read mTotalPage from
	 * it.
	 */
	public WidgetShellBean mShellInfo = new WidgetShellBean();

	/* 第一次下载数据 */
	private boolean isFirstCommand;
	/* 当前widget的显示页码 */
	private int mCurPage;

	/**
	 * Double-checked lazy creation of the single shared helper.
	 */
	public static WidgetHelper getInstance() {
		if (instance == null) {
			synchronized (WidgetHelper.class) {
				if (instance == null) {
					instance = new WidgetHelper();
				}
			}
		}
		return instance;
	}

	private WidgetHelper() {
		// Settings live under the config name scene_local_config and are read and written through
		// the inherited mSharedPrfHelper.
		super("scene_local_config");
	}

	private boolean takeWidgetEnable() {
		return mSharedPrfHelper.take("is.widget.enable", false);
	}

    public void saveDoname(String data) {
        mSharedPrfHelper.save("key.store.doname",data);
    }

    public void saveWidgetKey(String data) {
        mSharedPrfHelper.save("key.store.wdgt.key",data);
    }

    public void saveWidgetEnable(boolean enable){
        mSharedPrfHelper.save("is.widget.enable",enable);
	}

    public void updateWidgetInfo(){
        //查询widget信息
        LnkgInfo.jniGetWidgetInfo(JniUtil.toJniClassName(ClibWidgetInfo.class), mWidgetInfo);
		// Storing the domain and key lets getDoname and getWidgetKey fall back to them when the
		// in-memory info is empty.
		if( mWidgetInfo != null){
            saveDoname(mWidgetInfo.mDoname);
            saveWidgetKey(mWidgetInfo.mKey);
		}
	}

	/**
	 * 手动触发获取Widget信息
	 */
	public void hookUpdateWidgetInfo(){
		if (mDelayHandler == null) {
			mDelayHandler = new Handler();
		}
		// A call within 3 seconds of an accepted call is dropped, because the flag stays set until
		// the delayed runnable clears it.
		if (!isDelayStatus) {
            isDelayStatus = true;
			queryWidgetData();
            mDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isDelayStatus = false;
				}
			}, 3000L);
		}
	}

    private String takeDoname(){
		return mSharedPrfHelper.take("key.store.doname","");
	}

    private String takeWidgetKey(){
		return mSharedPrfHelper.take("key.store.wdgt.key","");
	}

    private int takeUserId() {
		return mSharedPrfHelper.take("wdgt.user.id", 0);
	}

    private void saveUserId(int id){
		mSharedPrfHelper.save("wdgt.user.id",id);
	}

    private int takeHomeId(){
		return mSharedPrfHelper.take("wdgt.home.id", 0);
	}

    private void saveHomeId(int id) {
		mSharedPrfHelper.save("wdgt.home.id",id);
	}

	/**
	 * widget已启用时启动widget服务
	 */
	public void startService() {
        // Starts the service only when the stored enable flag is already true, so the save that
        // follows writes back the same value.
        if( takeWidgetEnable() ) {
			getInstance().saveWidgetEnable(true);
            Intent intent = new Intent(ShareData.sAppContext, WidgetInner.class);
            intent.putExtra("commad", -100);
            ShareData.sAppContext.startService(intent);
        }
	}

    /**
	 * 点击按钮执行具体的情景
	 * @param id	情景id
	 */
    public void excuteWidget(int id){
		// Runs a rule with the stored user and home ids. The reply goes to buildBundle with enable
		// false, so result 2 also jumps to the main page.
		String url = getWidgetUrl();
        if( SysUtils.Text.isEmpty(url) ){
			Log.Tools.e("excuteWidget url is null.");
			return;
		}

		final Map<String, String> param = new HashMap<>();
		param.put("mode", "execlinkage");
        param.put("rule_id", String.valueOf(id));
        param.put("user_id", String.valueOf(getUserId()));
        param.put("home_id", String.valueOf(getHomeId()));
		param.put("key", getWidgetKey());
        CommHttpsHelper.getInstance().get(url, param, new CallBack<String>() {

            @Override
            public void onError(Throwable t) {
                super.onError(t);
				Log.Http.e("excuteWidget error");
            }

            @Override
            public void onSuccess(String s) {
                buildBundle(s, false);
            }

        });
	}

    /**
     * Sends the same request as excuteWidget, but with user and home ids supplied by the caller.
     */
    public void execNotiScene(int userid, int homeid, int ruleId) {
        String url = getWidgetUrl();
        if( SysUtils.Text.isEmpty(url) ){
            Log.Tools.e("execNotiScene url is null.");
            return;
        }

        final Map<String, String> param = new HashMap<>();
        param.put("mode", "execlinkage");
        param.put("rule_id", String.valueOf(ruleId));
        param.put("user_id", String.valueOf(userid));
        param.put("home_id", String.valueOf(homeid));
        param.put("key", getWidgetKey());

        CommHttpsHelper.getInstance().get(url, param, new CallBack<String>() {

            @Override
            public void onError(Throwable t) {
                super.onError(t);
				Log.Http.e("execNotiScene error");
            }

            @Override
            public void onSuccess(String s) {
                buildBundle(s, false);
            }

        });
    }

    /**
     * Sends the same request, but the reply is judged here rather than in buildBundle, and the
     * user sees only a success or failure toast.
     */
    public void execLauncherScene(int userid, int homeid, int ruleId) {
        String url = getWidgetUrl();
        if( SysUtils.Text.isEmpty(url) ){
            Log.Tools.e("execLauncherScene url is null.");
            return;
        }

        final Map<String, String> param = new HashMap<>();
        param.put("mode", "execlinkage");
        param.put("rule_id", String.valueOf(ruleId));
        param.put("user_id", String.valueOf(userid));
        param.put("home_id", String.valueOf(homeid));
        param.put("key", getWidgetKey());

        Log.Tools.e("execLauncherScene param = %s, url = %s.", param, url);

        CommHttpsHelper.getInstance().get(url, param, new CallBack<String>() {

            private void doBackResult(int ret) {
                Log.Tools.d("launcher exc finish : ret " + ret);
                // 0 shows the success toast. 1 and 2 first refresh the widget info through JNI and
                // then fall through to the failure toast, as does any other code, -1 included.
                switch (ret) {
                    case 0:
                        AlertToast.showAlert(ShareData.sAppContext
                                , ThemeManager.getString(R.string.cmty_wdgt_btn_execute_success));
                        break;
                    case 1:
                    case 2:
                        getInstance().updateWidgetInfo();
                    default:
                        AlertToast.showAlert(ShareData.sAppContext
                                , ThemeManager.getString(R.string.cmty_wdgt_btn_execute_fail));
                        break;
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                doBackResult(-1);
                Log.Tools.e("execLauncherScene error");
            }

            @Override
            public void onSuccess(String s) {
                // Stays -1 when the body is empty, is not valid JSON or has no result key, and -1
                // leads to the failure toast.
                int ret = -1;
                if( !TextUtils.isEmpty(s) ){
                    try {
                        JSONObject object = new JSONObject(s);
                        if( object.has("result") ) {
                            ret = object.getInt("result");
                        }
                        Log.Tools.d("widget response=" + s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                doBackResult(ret);
            }

        });
    }

    /**
     * 查询widget首页展示数据
	 */
    public void queryWidgetData(){
		// Asks for the rule list. The reply goes to buildBundle with enable true, so result 2 is
		// ignored here; only execution replies redirect to the main page.
		String url = getWidgetUrl();
        if( SysUtils.Text.isEmpty(url) ){
			Log.Tools.e("queryWidgetData url is null.");
			return;
		}

		final Map<String, String> param = new HashMap<>();
		param.put("mode", "querylinkage");
        param.put("user_id", String.valueOf(getUserId()));
        param.put("home_id", String.valueOf(getHomeId()));
		param.put("key", getWidgetKey());
		param.put("app_version", BsLogicUtils.Apk.getAppVersionName());
        CommHttpsHelper.getInstance().get(url, param, new CallBack<String>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
				Log.Http.e("queryWidgetData error");
            }

            @Override
            public void onSuccess(String s) {
                buildBundle(s, true);
            }
        });
    }

    /**
     * Parses the linkage array into slot entries and fills a fresh 24-slot bean. The bean is
     * swapped into mShellInfo only after it is complete.
     */
    private void explorRule(String data) throws  JSONException{

		List<WidgetData> itemData = new ArrayList<>();
		List<WidgetData> children = new ArrayList<>();

        WidgetShellBean bean = new WidgetShellBean();

		JSONObject jsonRule = new JSONObject(data);

		if( jsonRule.has("linkage") ) {

			String info = jsonRule.getString("linkage");

			JSONArray array = new JSONArray(info);

			bean.mItemDatas = new WidgetData[24];

			// Reads at most 24 array entries. A missing field defaults to an empty name, rule id
			// 0, index 0 or time 0.
			for (int n = 0; (n < array.length()) && (n < bean.mItemDatas.length);  n++) {
				JSONObject object = array.getJSONObject(n);
				String ruleName = "";
                if( object.has("name") ) {
					ruleName = object.getString("name");
				}

				int ruleid = 0;
				if( object.has("rule_id")) {
					ruleid = object.getInt("rule_id");
				}

				int Index = 0;
                if( object.has("index")) {
					Index = object.getInt("index");
				}

				int time = 0;
                if( object.has("ctime") ){
					time = object.getInt("ctime");
				}

				/* 24个情景规则 */
				if( Index <= 24 ) {
					// Server indexes start at 1: index 1 lands in slot 0 and index 24 in slot 23.
					// Entries above 24 are dropped, and a missing index becomes slot -1.
					itemData.add(new WidgetData(ruleid , ruleName, Index-1, time));
				}
			}

			// The locally saved order is applied before slots are laid out, so the reordered
			// indexes decide where each rule sits.
			handleLocalData(itemData);

			/* 补充没有显示的rule */
			for( int i = 0; i <= 5; i++ ){
				// Slots 0 to 5 are always filled. Each takes the first entry whose index matches
				// it, or an empty placeholder if none does.
				WidgetData itemTmp = null;
				for (WidgetData item : itemData) {
                    if (item.mIndex == i) {
						itemTmp = item;
						break;
					}
				}

				if(null == itemTmp) {
					itemTmp = new WidgetData(i);
				}

				children.add(itemTmp);
			}

			// Entries past slot 5 are appended in list order, so their array position, not mIndex,
			// decides their page.
			List<WidgetData> extra = new ArrayList<>();
			for (WidgetData item : itemData) {
                if (item.mIndex > 5) {
					extra.add(item);
				}
			}

			children.addAll(extra);
			for (int n = 0; n < children.size(); n++) {
				bean.mItemDatas[n] = children.get(n);
			}
			mCurPage = 1;
			int totalPage = 1;
			// The page count follows the highest filled array position, six per page. For example,
			// eight entries end at position 7, which gives 2 pages, and anything past position 17
			// gives 4.
			for (int i = 0; i < bean.mItemDatas.length; i++) {

				if (bean.mItemDatas[i] != null) {
					if( i > 17 ){
						totalPage = 4;
					} else if( i > 11 ){
						totalPage = 3;
					} else if( i > 5 ) {
						totalPage = 2;
					} else {
						totalPage = 1;
					}
				}
			}

			bean.mTotalPage = totalPage;

			getInstance().mShellInfo = bean;

			// When the flag is set, a second query is sent and the flag is cleared afterwards.
			if (isFirstCommand) {
				getInstance().queryWidgetData();
			}

			isFirstCommand = false;
			if (mCurPage > totalPage) {
				mCurPage = 1;
			}

			// The page was reset to 1 above, so every new rule list is shown from its first page.
			sendNoticeToWidget(mCurPage);

		} else {
			// A result-0 reply without a linkage list shows the execute-success toast.
			AlertToast.showAlert(ThemeManager.getString(R.string.cmty_wdgt_btn_execute_success));
		}
	}

	/**
	 * 下载数据进行解析
	 */
	private void buildBundle(String data, boolean enable) {

        Log.Http.d("lllyyy widget response : " + data);

		try {

			// Acts on the reply's result code. A missing result key, or a body that is not JSON,
			// does nothing beyond printing a stack trace.
			JSONObject jsonObject = new JSONObject(data);

			if( jsonObject.has("result") ){
				int ret = jsonObject.getInt("result");

				switch (ret) {

					case 0:
						/* 请求成功 */
						explorRule(data);

						break;

					case 1:
						/* 重新查询widget信息 */
						needUpdateWidget();

						break;
					case 2:

						/* 跳转回应用主页 */
						if(!enable) {
							// Acts only on execution replies: it refreshes the widget info, shows
							// a toast and opens the main page 2 seconds later.
							needUpdateWidget();
							AlertToast.showAlert(ShareData.sAppContext,
									ThemeManager.getString(R.string.cmty_wdgt_jump_to_app));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									UiShareData.sCmpgManager.gotoMainPage(ShareData.sAppContext, null);
								}
							}, 2000L);
						}

						break;
					default:
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Moves forward only while the current page is below the total, so nothing is broadcast at the
     * last page.
     */
    public void addPage() {
		/* 切换到下一页 */
        if (mCurPage < getInstance().mShellInfo.mTotalPage) {
			mCurPage = mCurPage + 1;
			sendNoticeToWidget(mCurPage);
		}
    }

    /**
     * Stops at page 1. Like addPage, it broadcasts only when the page actually changes.
     */
    public void descPage() {
		/* 切换到上一页 */
		if (mCurPage > 1) {
			mCurPage = mCurPage - 1;
			sendNoticeToWidget(mCurPage);
		}
	}

	private void needUpdateWidget(){
		LnkgInfo.jniWidgetQuery();
	}

	/**
	 * Returns null when no domain is known, and each caller checks for an empty URL before
	 * sending.
	 */
	private String getWidgetUrl(){
		String doname = getDoname();
        if( SysUtils.Text.isEmpty(doname) ){
            return null;
        }
		return SysUtils.Text.format("https://%s/cgi-bin/homequery",doname);

	}

	/**
	 * The in-memory key is used first; the stored key is used when that one is empty.
	 */
	private String getWidgetKey(){
		String key = "";
		if(null != mWidgetInfo){
			key = mWidgetInfo.mKey;
		}
        if( SysUtils.Text.isEmpty(key) ) {
            key = takeWidgetKey();
        }
		return key;
	}

	/**
	 * A non-zero session id that differs from the stored one is saved and returned; otherwise the
	 * stored id is used. For example, session 0 with stored 42 returns 42, and session 0 with
	 * nothing stored returns 0.
	 */
	private int getHomeId(){
		CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
		CmntyInterface session = apiFactory.getCmntyInterface();
		int id = 0;
		if(null != session){
			id = session.getId();
		}
		int homeid = takeHomeId();
        if( id != 0 && homeid != id ){
            saveHomeId(id);
		} else {
			id = homeid;
		}
		return id;
	}

	/**
	 * Applies the same rule as getHomeId, but to the user id.
	 */
	private int getUserId(){
		CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
		CmntyUserInterface session = apiFactory.getLnkgInterface();
		int id = 0;
		if(null != session){
			id = session.getUserId();
		}
		int userid = takeUserId();
        if( id != 0 && userid != id ){
            saveUserId(id);
		} else {
			id = userid;
		}
		return id;
	}

	private String getDoname(){
		String doname = "";
		if(null != mWidgetInfo){
			doname = mWidgetInfo.mDoname;
		}
        if( TextUtils.isEmpty(doname) ){
			doname = takeDoname();
		}
		return doname;
	}

	/**
	 * The page is passed through mShellInfo.mCurPage, not the intent, which carries only the
	 * action and this package. Page 0, or a page past the total, is reset to 1.
	 */
	private void sendNoticeToWidget(int curPage){
		/* 告诉widget刷新界面 */
		Intent intent = new Intent();
		intent.setAction("android.fastrules.widgets.UPDATE");
		intent.setPackage(ShareData.sAppContext.getPackageName());

		if ((curPage == 0) ||
				(curPage > getInstance().mShellInfo.mTotalPage)) {
			curPage = 1;
		}

		getInstance().mShellInfo.mCurPage = curPage;

		ShareData.sAppContext.sendBroadcast(intent);
	}

	/**
	 * The saved order is keyed by the device handle from the community interface, or by handle 0
	 * when that interface is unavailable.
	 */
	private String getLocalOrder(){
		CmntyInterface apiInter = null;
		if( UiShareData.sApiFactory != null ) {
			CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
			apiInter = apiFactory.getCmntyInterface();
		}
		int sub_dev_id = 0;
		if( apiInter != null) {
			sub_dev_id = apiInter.getHandle();
		}

		return mSharedPrfHelper.take("scene_sort_result_" + sub_dev_id, "");
	}

    /**
     * The saved order is a JSON object mapping rule id strings to slot indexes, such as {"12":0}.
     * Entries listed in it take that index; the others keep their own.
     */
    private void handleLocalData( List<WidgetData> itemDatas ){

		String localOrder = getLocalOrder();
        if( TextUtils.isEmpty(localOrder) || SysUtils.Arrays.isEmpty(itemDatas)){
			return;
		}
		/* 按本地保存的排序重新排列规则 */
        Log.Tools.d("lllyyy local Order Data=" + localOrder);
		final List<WidgetData> itemNew = new ArrayList<>();
		final List<WidgetData> itemOld = new ArrayList<>();

        try {
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(localOrder);
            for (int n = 0; n < itemDatas.size(); n++) {
                WidgetData item = itemDatas.get(n);
                Integer index = jsonObject.getInteger("" + item.mRuleId);
                if (null != index) {
                    itemNew.add(new WidgetData(item, index));
                } else {
                    itemOld.add(new WidgetData(item, item.mIndex));
                }
            }

            // Only the entries with a saved position are sorted, ascending by that position, and
            // they go first in the list.
            Collections.sort(itemNew, new Comparator<WidgetData>() {
                @Override
                public int compare(WidgetData item, WidgetData item2) {
                    return item.mIndex - item2.mIndex;
                }
            });
            itemDatas.clear();
            itemDatas.addAll(itemNew);

            // Entries without a saved position follow. Once the list holds more than five entries,
            // those with an index below 5 are skipped.
            for (int i = 0; i < itemOld.size(); i++) {
                WidgetData item = itemOld.get(i);
                if (itemDatas.size() > 5
                        && item.mIndex < 5) {
                    continue;
                }
                itemDatas.add(item);
            }
        } catch (Exception e) {
            // Parsing and the lookups both happen before the list is cleared, so a failure there
            // leaves the list in server order.
            e.printStackTrace();
            return;
        }
    }
}
