/*
 * A target that speech can act on, such as a scene, rule, tag or device, with the actions and
 * parameter types it accepts and the ExecuteData that says what to run. The static builders set up
 * scene and tag executors. A null support array accepts every action or parameter type, and an
 * empty one accepts none. Each supported parameter can carry an action that a bare parameter
 * implies, which inferAction reads back. An executor may nest another one, whose key is appended
 * to form the full name.
 */
package com.galmevo.wukit.protocol.speech.data.word;

import android.support.annotation.NonNull;

import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

import java.util.List;

public class ExecutorItem extends SpeechItem {

    /**
     * Links a supported parameter type to the action it implies when spoken without one; a null
     * action name leaves inferActionType null.
     */
    public static class ParamInfer {
        public ParamType paramType;
        public ActionType inferActionType;

        public ParamInfer(@NonNull ParamType type, String inferAt) {
            paramType = type;
            if (inferAt != null) {
                // Throws IllegalArgumentException if the name is not an ActionType constant.
                inferActionType = ActionType.valueOf(inferAt);
            }
        }

        public ParamInfer(@NonNull String type, String inferAt) {
            this(ParamType.valueOf(type), inferAt);
        }
    }

    private ExecutorType mExeType;
    private ExecutorItem mNestExecutor;

    private ActionType[] mSupportActionType;
    private ParamInfer[] mSupportParamType;
    private boolean mSpecificDev;

    private ExecuteData mExecuteData;

    private ExecutorItem(@NonNull String keyStr, @NonNull ExecutorType er) {
        super(keyStr);
        mExeType = er;
    }

    public static ExecutorItem buildItem(String key, ExecutorType type) {
        return new ExecutorItem(key == null ? "" : key, type);
    }

    /**
     * 构建一个场景类型执行器
     * */
    public static ExecutorItem buildSceneItem(String sceneName, ExecutorType exeType, int... sceneId) {
        // Scenes accept only ACTION_EXECUTE and only PARAM_DONE, with no inferred action; a null
        // name becomes an empty key.
        ExecutorItem item = new ExecutorItem(sceneName == null ? "" : sceneName, exeType);
        item.setExecuteData(new ExecuteData(sceneId));
        item.setSupportAction(ActionType.ACTION_EXECUTE);
        item.setSupportParam(new ParamInfer(ParamType.PARAM_DONE, null));

        return item;
    }

    /**
     *构建一个标签类型执行器
     */
    public static ExecutorItem buildTagItem(String tagName, List<Long> devSns, int devType) {
        // Sets no support arrays, so a tag accepts every action and parameter type; the device
        // type is stored as ExecuteData's single id.
        ExecutorItem item = new ExecutorItem(tagName == null ? "" : tagName, ExecutorType.EXE_TAG);
        item.setExecuteData(new ExecuteData(devType,devSns));
        return item;
    }

    // EXE_SCENE, EXE_RULE, EXE_TAG 同等级, 另外几种优先级递减
    // EXE_SCENE, EXE_RULE, EXE_TAG, EXE_LOCAL_LINK, CMD_DEVICE, EXE_CLOUD, EXE_CLOCK
    private int getExePriority() {
        // Scene, rule and tag return their enum position; every other type returns 500, so a
        // device executor's priority is 1000 + 500 = 1500.
        if (mExeType == ExecutorType.EXE_SCENE
                || mExeType == ExecutorType.EXE_RULE
                || mExeType == ExecutorType.EXE_TAG) {
            return mExeType.ordinal();
        } else {
            return SF_PRIORITY_EXE_DEV;
        }
    }

    /**
     * Copies the support arrays by reference, but not the execute data, the nested executor or the
     * specific-device flag; the SpeechItem constructor normalizes the new key.
     */
    public ExecutorItem clone(@NonNull String keyWord, ExecutorType newExeType) {
        // Only a clone to the same type is allowed; any other type throws
        // IllegalArgumentException.
        if (newExeType != mExeType) {
            throw new IllegalArgumentException("error exe type:orig_type is \"" + mExeType
                    + "\", clone to \"" + newExeType + "\"");
        }
        ExecutorItem item = new ExecutorItem(keyWord, newExeType);
        item.setSupportAction(mSupportActionType);
        item.setSupportParam(mSupportParamType);
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (! (o instanceof ExecutorItem)) {
            return false;
        }

        ExecutorItem outher = (ExecutorItem) o;

        if (mExeType != outher.mExeType) {
            return false;
        }

        if (!mKeyStr.equals(outher.mKeyStr)) {
            return false;
        }

        // ExecuteData is compared by reference, so two executors with equal contents but separate
        // ExecuteData objects are not equal.
        if (mExecuteData != outher.mExecuteData) {
            return false;
        }

        return true;
    }

    public @NonNull ExecutorType[] getChildExeType() {
        return mExeType.getChildType();
    }

    public ExecutorType getExeType() {
        return mExeType;
    }

    public @NonNull ExecuteData getExecuteData() {
        if (mExecuteData == null) {
            // A fresh empty ExecuteData is returned on each call when none is set, so changes made
            // to it are not kept.
            return new ExecuteData();
        }
        return mExecuteData;
    }

    /**
     * <p>
     *     获取带嵌套关系的执行器名称
     * <pre>
     *     例如 客厅 空调 ，客厅为吸顶灯，空调为空调对象，那么该关键字为客厅空调
     * </pre>
     * </p>
     * */
    public String getExecutorName() {
        if (mNestExecutor != null) {
            // Appends only the nested item's key word, not its own nested name, so the name covers
            // two levels at most.
            return getKeyWord() + mNestExecutor.getKeyWord();
        } else {
            return getKeyWord();
        }
    }

    /**
     * <p>
     *     嵌套的执行器
     * <pre>
     *     例如"空调" ， 需要标注所在的房间
     * </pre>
     * </p>
     * */
    public ExecutorItem getNestExecutor() {
        return mNestExecutor;
    }

    @Override
    protected int getPriority() {
        return super.getPriority() + SF_PRIORITY_EXE + getExePriority();
    }

    public boolean hasChildExeType() {
        return getChildExeType().length > 0;
    }

    public ActionType inferAction(@NonNull ParamItem paramItem) {
        // Returns null for an unsupported type, and also when no support array is set, because the
        // loop below is then skipped even though every type counts as supported.
        if (!isSupportParam(paramItem.getParamType())) {
            return null;
        }

        if (mSupportParamType != null) {
            for (ParamInfer infer : mSupportParamType) {
                if (infer.paramType == paramItem.getParamType()) {
                    return infer.inferActionType;
                }
            }
        }
        return null;
    }

    /**
     * 初始化执行器
     * <p>继承克隆句柄</p>
     * */
    public void initExecutor(@NonNull ExecutorItem exe) {
        // Fills only the arrays that are still null, sharing them with exe rather than copying
        // them.
        if (mSupportActionType == null) {
            mSupportActionType = exe.mSupportActionType;
        }

        if (mSupportParamType == null) {
            mSupportParamType = exe.mSupportParamType;
        }
    }

    /**
     * <p>
     *     是否为场景类型执行器
     * <pre>
     *     调用执行器相关 \"场景\" 相关执行器
     * </pre>
     * </p>
     * */
    public boolean isSceneItem() {
        return getExeType() == ExecutorType.EXE_SCENE || getExeType() == ExecutorType.EXE_RULE;
    }

    public boolean isSpecificDev() {
        return mSpecificDev;
    }

    public boolean isSupportAction(@NonNull ActionType at) {
        if (mSupportActionType == null) {
            return true;
        }

        for (ActionType action : mSupportActionType) {
            if (action == at) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportParam(@NonNull ParamType pt) {
        if (mSupportParamType == null) {
            return true;
        }
        for (ParamInfer infer : mSupportParamType) {
            if (infer.paramType == pt) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     *     是否为类型执行器
     * <pre>
     *     该执行器真实设备为设备类型
     * </pre>
     * </p>
     * */
    public boolean isTypeDev() {
        return getChildExeType().length > 0;
    }

    public void setExecuteData(ExecuteData exe) {
        mExecuteData = exe;
    }

    public void setNestExecutor(ExecutorItem nest) {
        mNestExecutor = nest;
    }

    public void setSpecificDev(boolean specific) {
        mSpecificDev = specific;
    }

    /**
     * Called with no arguments this stores an empty array, which rejects every action; passing
     * null restores the accept-all state.
     */
    public void setSupportAction(ActionType... arg) {
        mSupportActionType = arg;
    }

    public void setSupportParam(ParamInfer... arg) {
        mSupportParamType = arg;
    }

    @Override
    protected SpeechItem simpleClone() {
        // Unlike clone, also copies the execute data, the nested executor and the specific-device
        // flag, all by reference; numberSwitchItem then replaces the keys on the copy.
        ExecutorItem exe = new ExecutorItem(mKeyStr, mExeType);
        exe.mSupportActionType = this.mSupportActionType;
        exe.mSupportParamType = this.mSupportParamType;
        exe.mExecuteData = this.mExecuteData;
        exe.mSpecificDev = this.mSpecificDev;
        exe.mNestExecutor = this.mNestExecutor;
        return exe;
    }
}
