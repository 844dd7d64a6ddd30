/*
 * Screen where the user picks a home type for a family about to be created, or skips the choice.
 * onCreate reads the family name from the launching intent and installs a title button that
 * creates the family without a type. It then asks the server for the list of types in the app's
 * language, and the list goes to the adapter built in initSubView. Picking a type or skipping
 * starts creation through LinkageManager and shows a loading dialog. The outcome arrives later as
 * an event in CallbackHandler, which passes it to handleChange to return a result to the caller
 * and close; mClickedOk keeps a second creation from starting while one is pending.
 */
package com.galmevo.linkage.family;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.utils.Log;
import com.ixnezo.view.LayoutManager.ChoiseFamilyTypeManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.common.https.CommHttpHelper;
import com.galmevo.linkage.datas.FamilyTypeBean;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseRecyclerViewAdapter;
import com.galmevo.rf.hutlon.view.LoadingDialog;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiseFamilyTypeActivity extends BaseActivity {

    private Bundle extra;
    private Intent mIntent;

    private RecyclerView mRecyclerView;
    private FamilyTypeAdapter mAdapter;

    private String mFamilyName;
    private LoadingDialog mLoadingDialog;

    /**
     * Null until getLabelInfo runs, which the click handler checks; afterwards it holds whatever
     * types the server response yielded.
     */
    private List<FamilyTypeBean> mTypelist;

    /**
     * True from the moment a creation request is sent until a failure event arrives. handleChange
     * acts only when it is set, so events arriving with no request pending are ignored.
     */
    private boolean mClickedOk = false;

    /**
     * Community count taken before creation. handleChange compares against it to tell whether a
     * new community appeared.
     */
    private int mBeforeCreateCnt = 0;
    /**
     * The same language number goes to the server query and to communityCreateWithType, so the
     * listed type names and the created family share one language.
     */
    private byte lang = 0;


    /**
     * Expects the launching intent to carry extras with "FamilyName"; with no extras, getString
     * would be called on null.
     */
    private void getExtraData() {
        this.extra = getIntent().getExtras();
        mIntent = getIntent();
        mFamilyName = extra.getString("FamilyName");
    }

    /**
     * Takes the community count here, before any create can be clicked, then queries the home
     * types. Languages other than zh, en and pl fall back to 1, the same as Chinese.
     */
    private void getLabelInfo() {
        mTypelist = new ArrayList<>();
        mBeforeCreateCnt = LinkageManager.getInstance().getCommunityNum();
        Map<String, String> param = new HashMap<>();
        param.put("mode", "hometype");
        // 语言编号: 1=中文, 2=英文, 4=波兰语
        if ("zh".equals(language)) {
            lang = 1;
        } else if ("en".equals(language)) {
            lang = 2;
        } else if ("pl".equals(language)) {
            lang = 4;
        } else {
            lang = 1;
        }
        param.put("lang", String.valueOf(lang));
        CommHttpHelper.getInstance().get("https://api.vendor.example/cgi-bin/homequery", param,
                new CallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            // Each entry needs id, name and a label array. A missing key throws
                            // JSONException, which ends the loop, and the beans parsed before it
                            // are still shown.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int arrLen = jsonArray.length();
                                for (int i = 0; i < arrLen; i++) {
                                    FamilyTypeBean typeBean = new FamilyTypeBean();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    typeBean.id = jsonObject.getInt("id");
                                    typeBean.name = jsonObject.getString("name");
                                    JSONArray labelArray = jsonObject.getJSONArray("label");
                                    typeBean.label = new String[labelArray.length()];
                                    for (int iLabel = 0; iLabel < labelArray.length(); iLabel++) {
                                        typeBean.label[iLabel] = labelArray.getString(iLabel);
                                    }
                                    mTypelist.add(typeBean);
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Relies on mAdapter already existing from initSubView. An empty or
                        // unparsable response hands the adapter whatever was parsed, possibly an
                        // empty list.
                        mAdapter.setFamilyTypeData(mTypelist);
                    }
                });
    }

    /**
     * Does nothing unless a request is pending. On success, if the count rose above
     * mBeforeCreateCnt, the newest community becomes current: for example, 2 before and 3 now
     * switches to getLastCommunityId(). The result code is always RESULT_OK and the outcome
     * travels in CreateFamilySuccess, so the caller must read that extra.
     */
    private void handleChange(boolean success) {

        if (mClickedOk) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            Intent intent = new Intent();
            intent.putExtra("NewCreateFamily", mFamilyName);
            if (success) {
                intent.putExtra("CreateFamilySuccess", true);
                if (LinkageManager.getInstance().getCommunityNum() > mBeforeCreateCnt) {
                    int newCommunityID = LinkageManager.getInstance().getLastCommunityId();
                    LinkageManager.getInstance().setCurrentCommunity(newCommunityID);
                }
            } else {
                intent.putExtra("CreateFamilySuccess", false);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void CallbackHandler(int msg_id, int arg1, int arg2) {
        super.CallbackHandler(msg_id, arg1, arg2);
        Log.Activity.d("family event:" + msg_id);
        // Events 2101 and 2102 are treated as success and 2110 and 2116 as failure; any other
        // event is only logged.
        switch (msg_id) {
            case 2101:
            case 2102:
                handleChange(true);
                break;
            case 2110:
            case 2116:
                handleChange(false);
                mClickedOk = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mRecyclerView = (RecyclerView) findViewById(R.id.choise_fimily_type_list);
        mAdapter = new FamilyTypeAdapter(this);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks are ignored while a creation is pending or before the type list exists.
                if (ChoiseFamilyTypeActivity.this.mTypelist == null || position > mTypelist.size() ||
                        mClickedOk) {
                    return;
                }
                FamilyTypeBean typeBean = mTypelist.get(position);
                UserAnalysisAgent.Click.homeType(ChoiseFamilyTypeActivity.this, typeBean.name);

                // The type id is narrowed to a byte, so ids above 127 wrap to negative values; for
                // example, 200 becomes -56.
                int ret = LinkageManager.getInstance().communityCreateWithType((byte)typeBean.id, lang, mFamilyName);
                // A nonzero return means the request was not started. The flag stays false and no
                // dialog appears, so the user can pick again.
                if (ret != 0) {
                    Log.Activity.d("lllyyy create result = " + ret);
                    mClickedOk = false;
                } else {
                    // The dialog is created once and reused by both the type click and the skip
                    // button.
                    if (mLoadingDialog == null) {
                        mLoadingDialog = LoadingDialog.getInstance(ChoiseFamilyTypeActivity.this);
                        mLoadingDialog.setLoadingTxt(R.string.gw_vase_adding);
                    }
                    mLoadingDialog.show(getBaseView());
                    mClickedOk = true;
                }
            }
        });

        RecyclerView.LayoutManager layoutManager = new ChoiseFamilyTypeManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();
        setContentView(R.layout.activity_choise_family_type);
        setTitle(getString(R.string.choise_family_type_title));
        addTitleButton(getString(R.string.remind_later), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Skip path: the flag is set before the call, so a second tap during creation does
                // nothing. The family is created without a type, and its outcome comes back
                // through the same events.
                if (!ChoiseFamilyTypeActivity.this.mClickedOk) {
                    UserAnalysisAgent.Click.defHomeType(ChoiseFamilyTypeActivity.this);

                    mClickedOk = true;
                    LinkageManager.getInstance().communityCreate(mFamilyName);

                    if (mLoadingDialog == null) {
                        mLoadingDialog = LoadingDialog.getInstance(ChoiseFamilyTypeActivity.this);
                        mLoadingDialog.setLoadingTxt(R.string.gw_vase_adding);
                    }
                    mLoadingDialog.show(getBaseView());
                }
            }
        });

        getLabelInfo();
    }
}
