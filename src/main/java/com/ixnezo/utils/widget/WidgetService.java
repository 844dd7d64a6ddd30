/*
 * Runs a started service that backs a home-screen widget of quick scenes, fetching and running
 * them over HTTP. onStartCommand reads an int "command" extra: 0 loads the scene list, 900 and 901
 * page forward and back, and any other value runs that rule. A notification path runs a rule for a
 * home and user given in the intent. Each GET response is parsed into a Bundle and posted to a
 * Handler, and getResult then branches on its "result" code. List responses are laid out by
 * exproleRule into up to 24 slots, six per page, and broadcast to the widget. isFirstCommand and
 * rule_id hold a rule request until the first list has loaded.
 */
package com.ixnezo.utils.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.WidgetConfig;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.common.https.CommHttpHelper;
import com.galmevo.wukit.tools.https.ICallBack;
import com.galmevo.deviceslist.shortcut.SceneUtils;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneMode;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneModeExport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetService extends Service {
	/**
	 * 首次加载完成前收到的待执行规则id
	 */
	int rule_id;
	WidgetConfig mConfig;
	/**
	 * Snapshot of the home and user from Config, sent with every request and compared in
	 * isChanged.
	 */
	int cur_homeid = 0;
	int cur_userId = 0;

	private static final int REQUEST_RETURN = 0;

	/**
	 * Its rule array is rebuilt on each list response and sent whole with each widget broadcast.
	 */
	FastRuleListBean mBean;
	//当前页
	private int curPage;
	//总页数
	private int total;

	/**
	 * Bundle key holding the raw response body.
	 */
	public static final String SHORTCAT_RESPONSE = "short_cat_response";
	/**
	 * 从网络获取解析出来的规则名称、索引值、规则id
	 */
	public static final String JSONRESULT = "result";
	public static final String JSONLINKAGE = "linkage";
	public static final String JSONRULEID = "rule_id";
	public static final String JSONCRTIME = "ctime";
	public static final String JSONRULENAME = "name";
	public static final String JSONINDEX = "index";

	/**
	 * Stays true until the first list response has been parsed.
	 */
	boolean isFirstCommand;

	/**
	 * Built when the service is created, so getResult runs on that thread's looper; this one
	 * handles list queries.
	 */
	private Handler queryHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_RETURN:
				getResult(msg.getData(), true);
				break;
			}
			return true;
		}
	});
	private Handler execHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_RETURN:
				getResult(msg.getData(), false);
				break;
			}
			return true;
		}
	});

	public WidgetService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		mConfig = new WidgetConfig();
		mBean = new FastRuleListBean();
		mConfig.key = Config.getInstance().getWidgetKey();
		mConfig.doname = Config.getInstance().getWdigetDoname();
		cur_userId = Config.getInstance().getAppUserId();
		cur_homeid = Config.getInstance(getBaseContext()).getCurLinkageCommunityId();
		curPage = Config.getInstance().getCurrentWidgetPage();
		isFirstCommand = true;
	}

	/**
	 * Wraps the body in a Bundle and hands it to a Handler, so parsing the result and any UI work
	 * run on the service's looper.
	 */
	private ICallBack<String> callQueryBack = new CallBack<String>() {
		@Override
		public void onSuccess(String retString) {
			Message msg = Message.obtain();
			msg.setData(buildBundle(retString));
			queryHandler.sendMessage(msg);
			return;
		}

	};
	private ICallBack<String> callExecBack = new CallBack<String>() {
		@Override
		public void onSuccess(String retString) {
			Message msg = Message.obtain();
			msg.setData(buildBundle(retString));
			execHandler.sendMessage(msg);
			return;
		}

	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		Log.Activity.d("xxxddd linkage widget.doname = " + mConfig.doname + "  home_id=" + cur_homeid
				+ "  cur_userId=" + cur_userId);
		// A missing extra reads as 0, which asks for a list refresh.
		int new_rule_id = intent.getIntExtra("command", 0);
		boolean isFastNotiScene = intent.getBooleanExtra("exec_noti_scene", false);
		// This path skips the widget-enabled check and sends the home and user from the intent
		// instead of the snapshot.
		if (isFastNotiScene && new_rule_id != 0) {
			isChanged();
			SoundUtls su = initSound(WidgetService.this);
			su.playSound(1);
			su.release();
			int homeId = intent.getIntExtra("scene_home_id", 0);
			int userId = intent.getIntExtra("scene_user_id", 0);
			execNotiScene(getBaseContext(), userId, homeId, new_rule_id);
		} else {
			if (!Config.getInstance().getWidgetEnable()) {
				return super.onStartCommand(intent, flags, startId);
			}
			Log.Activity.e("xxxddd linkage WidgetService rule_id=" + new_rule_id);
			// Reloads the Config snapshot before building a request; the return value is not used.
			isChanged();
			if (new_rule_id == 0) {
				queryRules(getBaseContext(), true, 0);
			} else if (new_rule_id == 900) {
				/**
				 * 下一页
				 */
				if (curPage < total) {
					// Bounded by total, which stays 0 until a list has been parsed, so paging does
					// nothing before that.
					curPage++;
					Config.getInstance().setCurrentWidgetPage(curPage);
					sendNoticeToWidget(curPage);
				}

			} else if (new_rule_id == 901) {
				/**
				 * 上一页
				 */
				if (curPage > 1) {
					curPage--;
					Config.getInstance().setCurrentWidgetPage(curPage);
					sendNoticeToWidget(curPage);
				}
			} else {
				// On the first command the list is loaded first. For example, rule 42 is stored,
				// and after parsing exproleRule calls queryRules(false, 42).
				if (!isFirstCommand) {
					queryRules(getBaseContext(), false, new_rule_id);
				} else {
					rule_id = new_rule_id;
					queryRules(getBaseContext(), true, 0);
				}

			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private SoundUtls initSound(Context context) {
		Config config = Config.getInstance(context);
		SoundUtls localSoundUtls = new SoundUtls();
		localSoundUtls.initNormalSoundPool(context);
		boolean isSound = config.getSoundEnable();
		boolean isViabrate = config.getViabrateEnable();
		localSoundUtls.setSoundAndViabrate(isSound, isViabrate);
		return localSoundUtls;
	}

	/**
	 * @Description: 检查小组件配置是否变化，变化时重新读取配置
	 */
	private boolean isChanged() {
		// Any difference in key, domain, home or user between the snapshot and Config rebuilds the
		// snapshot.
		if (mConfig == null || !mConfig.key.equals(Config.getInstance().getWidgetKey())
				|| !mConfig.doname.equals(Config.getInstance().getWdigetDoname())
				|| cur_homeid != Config.getInstance().getCurLinkageCommunityId()
				|| cur_userId != Config.getInstance().getAppUserId()) {
			mConfig = new WidgetConfig();
			mConfig.key = Config.getInstance().getWidgetKey();
			mConfig.doname = Config.getInstance().getWdigetDoname();
			cur_userId = Config.getInstance().getAppUserId();
			cur_homeid = Config.getInstance(getBaseContext()).getCurLinkageCommunityId();
			return true;
		}
		return false;
	}

	/**
	 * @Description: 获取网络请求结果
	 */
	private void getResult(Bundle bundle, boolean isQuery) {
		// Bundle.getInt gives 0 when the key is absent, so a body without "result" is handled as
		// case 0; a body that fails to parse carries -1 and is ignored.
		int result = bundle.getInt(JSONRESULT);
		switch (result) {
		case 0:
			exproleRule(bundle.getString(SHORTCAT_RESPONSE));
			break;
		case 1:
			CLib.ClUpdateWidgetInfo();
			break;
		case 2:
			// Only execute responses prompt the user. The app opens after 2000 ms, and the intent
			// needs FLAG_ACTIVITY_NEW_TASK because it starts from a service.
			if (!isQuery) {
				AlertToast.showAlertOutSide(getBaseContext(), getString(R.string.linkage_widget_jump_to_app));
				execHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(CLibApplication.getAppContext(), SplashActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}, 2000);

			}
			break;

		default:
			break;
		}
	}

	/**
	 * @Description: 查询或执行小组件快捷场景
	 */
	private void queryRules(final Context context, boolean isQuery, int rule_id) {
		// With no domain or key, no request is made and no callback fires.
		if (TextUtils.isEmpty(mConfig.doname) || TextUtils.isEmpty(mConfig.key)) {
			return;
		}
		String postUrl = "https://" + mConfig.doname + "/cgi-bin/homequery";
		Map<String, String> params = new HashMap<String, String>();
		if (isQuery) {
			params.put("mode", "querylinkage");
		} else {
			params.put("mode", "execlinkage");
			params.put("rule_id", String.valueOf(rule_id));

		}
		params.put("user_id", String.valueOf(cur_userId));
		params.put("home_id", String.valueOf(cur_homeid));
		params.put("key", mConfig.key);
		params.put("app_version", String.valueOf(Config.getInstance(context).getLocalVersion()));
		CommHttpHelper.getInstance()
				.get(postUrl, params, isQuery ? callQueryBack : callExecBack);
	}

	/**
	 * Sends the same execute request as queryRules, but with the user and home taken from the
	 * arguments.
	 */
	private void execNotiScene(Context context, int userId, int homeId, int ruleId) {
		if (TextUtils.isEmpty(mConfig.doname) || TextUtils.isEmpty(mConfig.key)) {
			return;
		}
		String postUrl = "https://" + mConfig.doname + "/cgi-bin/homequery";
		Map<String, String> params = new HashMap<String, String>();
		params.put("mode", "execlinkage");
		params.put("rule_id", String.valueOf(ruleId));
		params.put("user_id", String.valueOf(userId));
		params.put("home_id", String.valueOf(homeId));
		params.put("key", mConfig.key);
		params.put("app_version", String.valueOf(Config.getInstance(context).getLocalVersion()));
		CommHttpHelper.getInstance()
				.get(postUrl, params, callExecBack);
	}

	/**
	 * @Description: 解析规则
	 * @param str
	 */
	private void exproleRule(String str) {
		Log.Activity.d("lllyyy widget quest responce:" + str);
		if (TextUtils.isEmpty(str)) {
			return;
		}
		JSONObject object;
		int i;
		final List<LnkgSceneModeExport> ruleInfoList;
		List<LnkgSceneModeExport> ruleNewInfoList;
		List<LnkgSceneModeExport> ruleSortListByTime;

		ruleInfoList = new ArrayList<LnkgSceneModeExport>();
		ruleNewInfoList = new ArrayList<LnkgSceneModeExport>();
		try {
			object = new JSONObject(str);
			// A body with "linkage" is a list; any other body reaching here comes from a
			// successful execute.
			if (object.has(JSONLINKAGE)) {
				String linkageStr = object.getString(JSONLINKAGE);
				JSONArray array = new JSONArray(linkageStr);
				// 24 slots fill four widget pages of six.
				mBean.mFastRules = new FastRules[24];
				for (i = 0; i < array.length() && i < mBean.mFastRules.length; i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					String name = "";
					int rule_id = 0, index = 0, ctime = 0;
					if (jsonObject.has(JSONRULENAME)) {
						name = jsonObject.getString(JSONRULENAME);
					}
					if (jsonObject.has(JSONRULEID)) {
						rule_id = jsonObject.getInt(JSONRULEID);
					}
					if (jsonObject.has(JSONINDEX)) {
						index = jsonObject.getInt(JSONINDEX);
					}
					if (jsonObject.has(JSONCRTIME)) {
						ctime = jsonObject.getInt(JSONCRTIME);
					}
					LnkgSceneMode info = new LnkgSceneMode(name, rule_id, index, ctime);
					LnkgSceneModeExport extend = new LnkgSceneModeExport(info, false);
					ruleNewInfoList.add(extend);
				}
				Collections.sort(ruleNewInfoList, new Comparator<LnkgSceneModeExport>() {

					public int compare(LnkgSceneModeExport o1, LnkgSceneModeExport o2) {
						return o1.mInner.rawIndex - o2.mInner.rawIndex;
					}
				});
				// Indexes 1 to 5 are fixed positions; gaps get empty placeholders with timestamp
				// 0. With indexes 1 and 3 present, the result is [r1, blank, r3, blank, blank].
				for (i = 1; i <= 5; i++) {
					LnkgSceneModeExport temp = null;
					for (LnkgSceneModeExport one : ruleNewInfoList) {
						if (one.mInner.rawIndex == i) {
							temp = one;
							break;
						}
					}

					if (temp != null) {
						ruleInfoList.add(temp);
					} else { // 这说明当前索引上没有规则
						ruleInfoList.add(new LnkgSceneModeExport(new LnkgSceneMode("", rule_id, i, 0), false));
					}
				}
				// Rules with an index above 5 follow, oldest timestamp first. Rules with an index
				// of 0 or below are not shown.
				ruleSortListByTime = new ArrayList<LnkgSceneModeExport>();
				for (LnkgSceneModeExport one : ruleNewInfoList) {
					if (one.mInner.rawIndex > 5) {
						ruleSortListByTime.add(one);
					}
				}
				if (ruleSortListByTime.size() > 0) {
					Collections.sort(ruleSortListByTime, new Comparator<LnkgSceneModeExport>() {
						@Override
						public int compare(LnkgSceneModeExport object1, LnkgSceneModeExport object2) {
							return object1.mInner.timestamp - object2.mInner.timestamp;
						}
					});
					ruleInfoList.addAll(ruleSortListByTime);
				}
				SceneUtils.getSortResult(ruleInfoList);
				int listSize = ruleInfoList.size();
				for (i = 0; i < listSize && i < mBean.mFastRules.length; i++) {
					LnkgSceneModeExport tmp = ruleInfoList.get(i);
					FastRules rules = new FastRules();
					rules.rule_id = tmp.mInner.bindRuleId;
					rules.rule_name = tmp.mInner.name;

					// Timestamp 0 marks a placeholder. These fill only the first five slots, as
					// invalid entries, and later slots stay null.
					if (tmp.mInner.timestamp != 0) {
						rules.isVaild = true;
						mBean.mFastRules[i] = rules;
					} else {
						if (i < 5) {
							rules.isVaild = false;
							mBean.mFastRules[i] = rules;
						}
					}

				}

				if (ruleInfoList.size() < 1) {
					total = 1;
				}
				// total is the page of the last non-null slot: slot 13 gives page 3, since pages
				// hold slots 0–5, 6–11, 12–17 and 18–23.
				for (int j = 0; j < mBean.mFastRules.length; j++) {
					if (mBean.mFastRules[j] != null) {
						if (j > 17) {
							total = 4;
						} else if (j > 11) {
							total = 3;
						} else if (j > 5) {
							total = 2;
						} else {
							total = 1;
						}
					}
				}
				mBean.totalPage = total;
				// Runs the rule that was held during the first load, then clears the deferral
				// state.
				if (isFirstCommand && rule_id != 0) {
					queryRules(getBaseContext(), false, rule_id);
				}
				isFirstCommand = false;
				rule_id = 0;
				// Goes back to page 1 if the stored page no longer exists.
				if (curPage > total) {
					curPage = 1;
				}
				sendNoticeToWidget(curPage);
			} else {
				AlertToast.showAlertOutSide(getBaseContext(), getString(com.galmevo.airplug.R.string.quick_btn_execute_success));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * @Description: 构建bundle，获得请求结果
	 */
	private Bundle buildBundle(String str) {
		// The raw body is stored only if it parses; "result" is copied only when present.
		Bundle bundle = new Bundle();
		JSONObject object;
		try {
			object = new JSONObject(str);
			if (object != null) {
				if (object.has(JSONRESULT)) {
					bundle.putInt(JSONRESULT, object.getInt(JSONRESULT));
				}
			}
			bundle.putString(SHORTCAT_RESPONSE, str);
		} catch (JSONException e) {
			e.printStackTrace();
			bundle.putInt(JSONRESULT, -1);
		}
		return bundle;
	}

	/**
	 * The package restriction means only this app's receivers get the update. A page of 0 or past
	 * totalPage becomes 1 before it is written into the bean.
	 */
	private void sendNoticeToWidget(int curpage) {
		Intent i = new Intent();
		i.setAction("android.fastrules.widgets.UPDATE");
		i.setPackage(getBaseContext().getPackageName());
		if (mBean != null) {
			if (curpage == 0 || curpage > mBean.totalPage) {
				curpage = 1;
			}
			mBean.curPage = curpage;
			i.putExtra("name", mBean);
		}
		sendBroadcast(i);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
