package com.galmevo.lnkg.api;

import com.galmevo.base.api.BaseDev;
import com.galmevo.lnkg.data.ClibDeviceScene;
import com.galmevo.lnkg.data.ClibDeviceSceneRule;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgLiteTemplate;
import com.galmevo.lnkg.parse.LnkgManifestCfgGroup;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgManifestMutexItem;
import com.galmevo.lnkg.parse.LnkgPanelRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.parse.LnkgTemplateRule;

import java.util.List;

/**
 * 用户所在的社区(家庭)对象接口类
 *
 */
public interface LnkgCmntyInterface {

	/**
	 * 获取社区(家庭)当前的id
	 *
	 * @return 当前id
	 */
	int getId();

	/**
	 * 获取社区(家庭)名称
	 *
	 * @return 名称
	 */
	String getName();

	/**
	 * 删除某个联动规则
	 *
	 * @param ruleId 要删除的规则id
	 * @return 错误码, 0表示成功
	 */
	int delLnkgRule(int ruleId);

	/**
	 * 查询是否有联动规则
	 *
	 * @return true表示有, false表示没有
	 */
	boolean hasLnkgRule();

	/**
	 * 根据设备列表获取设备id
	 *
	 * @return 设备id
	 */
	String getDeviceId(List<BaseDev> subDevs);

	/**
	 * 获取所有联动规则
	 * 
	 * @return 联动规则数组, 为空表示没有联动规则;
	 */
	List<LnkgRuleBase> getLnkgRules();
	
	/**
	 * 获取相关联动规则
	 * 
	 * @param id 规则id
	 * @return 联动规则
	 */
	LnkgRuleBase getLnkgRule(int id);
	
	/**
	 * 获取自定义设配类型
	 * 
	 * @return 设备类型列表
	 */
	List<LnkgDevUiInfo> getCustomLnkgDevTypes(boolean isBump);
	
	/**
	 * 获取自定义设配信息
	 * 
	 * @param devType 设备类型
	 * @return 设备信息
	 */
	LnkgDevUiInfo getCustomLnkgDevType(String devType);
	
	/**
	 * 获取自定义配置项组(按类别分)
	 * 
	 * @return 配置项组列表
	 */
	List<LnkgManifestCfgGroup> getCustomLnkgCfsItems(List<Long> selectChanIds, 
			String deviceType, boolean isSingleChannel);
	
	/**
	 * 互斥规则判断
	 * 
	 * @return 互斥类型
	 */
	LnkgManifestMutexItem.ExcludeType checkMutex(String sceneName,
			List<LnkgManifestCfgItemV2> cfgItems,
			LnkgManifestCfgItemV2 cfgItemV2, boolean bCycleTime);
	
	/**
	 * 轻模式添加联动时, 获取相关单双开
	 * 
	 * @return 设备列表
	 */
	List<BaseDev> getLiteLnkgDevs(boolean isSingleChoozen);

	/**
	 * 获取轻模式联动设备信息
	 *
	 * @return 设备信息
	 */
	LnkgDevUiInfo getLiteLnkgDevType(BaseDev dev);

	/**
	 * 获取轻模式联动规则
	 *
	 * @return 联动规则列表
	 */
	List<LnkgRuleBase> getLiteLnkgRules(boolean isSingleChoozen);
	
	/**
	 * 获取自定义延时任务时
	 * 
	 * @return 规则版式
	 */
	LnkgManifestCfgItemV2 getCustomLnkgDelayCfg();
	
	/**
	 * 获取自定义周期时
	 * 
	 * @return 规则版式
	 */
	LnkgManifestCfgItemV2 getCustomLnkgTimerCfg();

	/**
	 * 获取自定义延时启用功能
	 *
	 * @return 规则版式
	 */
	LnkgManifestCfgItemV2 getCustomLnkgEnablePeriodCfg();
	
	/**
	 * 获取自定义周期类型时
	 * 
	 * @return 设备信息
	 */
	LnkgDevUiInfo getCustomLnkgTimer();

	/**
	 * 获取自定义安防规则配置项组(按类别分)
	 * 
	 * @return 配置项组列表
	 */
	List<LnkgManifestCfgGroup> getCustomLnkgRuleCfsItems(List<LnkgCfgItemBase> vec, List<Long> produIds,
			String deviceType, boolean isSingleChannel);

	/**
	 * 根据规则id删除安防规则
	 * 
	 * @param ruleId 规则id
	 */
	int delSceneRule(int ruleId);

	/**
	 * 查询是否有相关安防联动规则
	 * 
	 * @param dstDevId 目标设备id
	 * @param dstChan 目标通道
	 * @param action 动作
	 * @return 面板规则
	 */
	LnkgPanelRule getPanleRule(long dstDevId, long dstChan, int action);

	/**
	 * 添加联动规则
	 *
	 * @param json 规则内容
	 * @return 添加成功的规则id, 0表示添加失败
	 */
	int addLnkgRule(String json);

	/**
	 * 编辑联动规则
	 *
	 * @param ruleId 规则id
	 * @param json   规则内容
	 * @return 错误码, 0表示成功
	 */
	int editLnkgRule(int ruleId, String json);

	/**
	 * 启用/禁用联动规则
	 *
	 * @param ruleId 规则id
	 * @param enable 启用/禁用
	 * @return 错误码, 0表示成功
	 */
	int enableLnkgRule(int ruleId, boolean enable);

	/**
	 * 执行联动规则
	 *
	 * @param ruleId 规则id
	 * @return 错误码, 0表示成功
	 */
	int execLnkgRule(int ruleId);

	/**
	 * 获取该社区对应的联动模板
	 *
	 * @return 联动模板
	 */
	List<LnkgTemplateRule> getLnkgModules();

	/**
	 * 获取所有轻量模块
	 */
	List<LnkgLiteTemplate> getLiteLnkgModules();

	/**
	 * 获取该id对应的轻量模块
	 */
	LnkgLiteTemplate getLiteLnkgModule(int id);

	/**
	 * 判断此设备是否是单模块
	 */
	boolean isLnkgDevSingleChoozen(String devlanIp, boolean isBump);

	/**
	 * 获取该联动设备
	 * 
	 * @return 相关联设备
	 */
	List<BaseDev> getLnkgDevs(String cfsId, boolean mustOnline, boolean acceptBump);

	/**
	 * 获取设备场景数据
	 */
	ClibDeviceScene[] getDeviceScene();

	/**
	 * 获取社区场景数据
	 */
	ClibLnkgScene[] getScenes();

	/**
	 * 分配本地联动序号
	 */
	int preAllocRuleId(int modNumber);

	/**
	 * 编辑设备场景
	 */
	int editDevScene(int modIndex, byte dim, ClibDeviceSceneRule[] rule);

	/**
	 * 
	 * 清除安防状态
	 */
	int clearDevScene(int panleNumber);

	/**
	 * 
	 * 下发本地自定义安防状态
	 */
	int execDevScene(int panleNumber);

	/**
	 * 查询该家庭当前句柄
	 */
	int getHandle();

	/**
	 * 判断家庭下用户是否在线
	 * 
	 * @return true在线, 否则false
	 */
	boolean isOnline();

	/**
	 * 修改安防状态名称
	 */
	int modSceneRuleName(int panleNumber, String name);

	/**
	 * 下发安防到设备
	 */
	int dispatchDevScene(int[] didArr);

	/**
	 * 添加或设置场景规则
	 */
	int addOrSetSceneRule(LnkgSceneRule rule);

	/**
	 * 增加一个安防规则并分配序号 
	 * 
	 * @param puid 自定义模式序号
	 * @param mode 自定义模式名称
	 */
	int addPreAllocRule(int puid, String mode);
}
