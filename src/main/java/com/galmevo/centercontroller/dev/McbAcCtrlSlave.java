/*
 * Adapts an McbAcCtrlInfo into a MacbeeSlave device that controls several air-conditioner units.
 * Controller-wide commands go through native calls, and KitRs.clibRsMap maps their results. Each
 * record in mInfo.mDevs becomes a new McbSubCtrlAirconSlave on every request; the wrapper shares
 * the record and carries the controller's brand and mode codes. The list description, colour and
 * swipe actions depend on whether a supported brand code is set and on the units' on/off states.
 */
package com.galmevo.centercontroller.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.CenterCtrlInfo;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.McbAcCtrlInfo;
import com.galmevo.centercontroller.data.McbSubCtrlAirconInfo;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.impl.AcCtrlDetailInfoImpl;
import com.galmevo.centercontroller.impl.AcCtrlDevSettingImpl;
import com.galmevo.centercontroller.ui.AcCtrlSelectTypeFragment;
import com.galmevo.centercontroller.ui.AcCtrlTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;

import java.util.ArrayList;
import java.util.List;

public class McbAcCtrlSlave extends MacbeeSlave implements AbsAcCtrlDev
{

	private McbAcCtrlInfo mInfo;
	/**
	 * Reused across getSwipeActions calls, so a bit set earlier stays set until some branch clears
	 * it.
	 */
	private EnhBitSet mSwipeBitSet = new EnhBitSet();
	/**
	 * Both helpers are created on first request and then reused.
	 */
	private DefaultDevSettingImpl mDevSettingImpl;
	private DetailInfoInterface mDevInfoImpl;

	public McbAcCtrlSlave(McbAcCtrlInfo devInfo)
	{
		super(devInfo);
		mInfo = devInfo;
	}

	@NonNull
	private McbSubCtrlAirconSlave getSubCtrlAirconDev(ClibAcCtrlDev devInfo)
	{
		// Builds a fresh wrapper on each call. The digest is shared, the common info is cloned,
		// and the ClibAcCtrlDev itself is shared rather than copied. Setting mIsShowMain below
		// therefore also marks the record held in mInfo.mDevs.
		McbSubCtrlAirconInfo mcbSubCtrlAirconInfo = new McbSubCtrlAirconInfo();
		mcbSubCtrlAirconInfo.mDigest = getDigest();
		try
		{
			mcbSubCtrlAirconInfo.mCommonInfo = mInfo.mCommonInfo.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// If the clone fails, the stack trace is printed and the wrapper's mCommonInfo stays
			// unset.
			e.printStackTrace();
		}
		mcbSubCtrlAirconInfo.mDev = devInfo;
		// Saved per-unit settings are looked up by controller serial and unit id. Only an item
		// with isShowMain true sets the flag; this method never resets it to false.
		SubCtrlDevDataHelper.SubCtrlDevDataItem subCtrlDevDataItem = SubCtrlDevDataHelper.getHelper()
				.queryItem(getSn(), devInfo.mId);
		if (subCtrlDevDataItem != null && subCtrlDevDataItem.isShowMain)
		{
			// 显示在主页 将dev.isShowMain 设为true
			mcbSubCtrlAirconInfo.mDev.mIsShowMain = true;
		}
		// 将主控的品牌Code和类型Code设置到子项
		if (mInfo.mStat != null)
		{
			mcbSubCtrlAirconInfo.mBrandCode = mInfo.mStat.mBrandCode;
			mcbSubCtrlAirconInfo.mModeCode = mInfo.mStat.mModeCode;
		}
		return new McbSubCtrlAirconSlave(mcbSubCtrlAirconInfo);
	}

	@Override
	public String branchId()
	{
		// An unbound slave goes under its own branch id instead of the controller group.
		if (isUnBound())
		{
			return "branch.MacbeeUnbindSlave";
		}
		return AcCtrlBranchDev.sBranchId;
	}

	@Override
	public int ctrlAcCode(byte devId, byte code)
	{
		return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlAcCode(getHandle(), devId, code));
	}

	@Override
	public int ctrlAllDevOnOff(boolean onOff)
	{
		// Passes 0 as the unit argument for this all-unit command; ctrlAllDevPolicy does the same.
		return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlOnOff(getHandle(), (byte) 0, onOff));
	}

	@Override
	public int ctrlAllDevPolicy(byte policy)
	{
		return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlPolicy(getHandle(), (byte) 0, policy));
	}

	@Override
	public int ctrlDevAttr(@NonNull BaseFragment bf, int attr, int subAttr)
	{
		// Sends nothing and always returns 0; getDevAttr likewise returns 0.
		return 0;
	}

	@Override
	public int ctrlPolicyParam(byte policyId, byte newParam)
	{
		return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlPolicyParam(getHandle(), policyId, newParam));
	}

	@Override
	public int doSwipeAction(@NonNull BaseFragment bf, int action)
	{
		// Each handled action returns 0 whatever the command's result. Energy applies policy value
		// 1 to all units, and any other action falls through to the base class.
		switch (action)
		{
			// 开启所有设备
			case EnhBitSet.ACTION_OPEN_ALL:
				ctrlAllDevOnOff(true);
				return 0;
			// 关闭所有设备
			case EnhBitSet.ACTION_CLOSE_ALL:
				ctrlAllDevOnOff(false);
				return 0;
			case EnhBitSet.ACTION_ENERGY:
				ctrlAllDevPolicy((byte) 1);
				return 0;
		}
		return super.doSwipeAction(bf, action);
	}

	@Override
	public ClibAcCtrlStat getAcCtrlStat()
	{
		if (mInfo != null)
			return mInfo.mStat;
		return null;
	}

	@Override
	public ClibAcCtrlDev[] getClibAcCtrlDevs()
	{
		// Null both without info and without an array; an empty array is returned as is.
		if (mInfo != null && mInfo.mDevs != null)
			return mInfo.mDevs;
		return null;
	}

	@Override
	public ClibMcbCommInfo getCommMcbInfo()
	{
		if (mInfo != null)
			return mInfo.mCommonInfo;
		return null;
	}

	@Override
	public DetailInfoInterface getDetailInfoInterface()
	{
		if (mDevInfoImpl == null)
		{
			mDevInfoImpl = new AcCtrlDetailInfoImpl(this);
		}
		return mDevInfoImpl;
	}

	@Override
	public int getDevAttr()
	{
		return 0;
	}

	@Override
	public DefaultDevSettingImpl getDevSettingInterface()
	{
		if (mDevSettingImpl == null)
		{
			mDevSettingImpl = new AcCtrlDevSettingImpl();
		}
		// The handle is set on every call, not only when the object is created.
		mDevSettingImpl.setHandle(getHandle());
		return mDevSettingImpl;
	}

	@Override
	public List<DevUiInterface> getDevUIInterface()
	{
		List<DevUiInterface> uiList = super.getDevUIInterface();
		// After the base entries, adds a wrapper for each unit marked for the main page, but only
		// while the info is active. Wrappers are built anew on each call.
		if (mInfo != null && mInfo.isActive() && mInfo.mDevs != null &&
				mInfo.mDevs.length > 0)
		{
			for (ClibAcCtrlDev dev : mInfo.mDevs)
			{
				McbSubCtrlAirconSlave mcbSubCtrlAirconSlave = getSubCtrlAirconDev(dev);
				if (mcbSubCtrlAirconSlave.getIsShowMain())
					uiList.add(mcbSubCtrlAirconSlave);
			}
		}

		return uiList;
	}

	@Override
	protected ClibDevDigest getDigest()
	{
		if (mInfo != null)
			return mInfo.mDigest;
		return null;
	}

	@Override
	public int getIconRid()
	{
		return R.drawable.acctrl_dev_icon;
	}

	@Override
	public int getIconRidInGwPage()
	{
		return R.drawable.acctrl_dev_icon_in_gw;
	}

	@Override
	public int getMajorColorRid()
	{
		int devStatusRes = getCommDevStatusRes(true);
		// A zero from getCommDevStatusRes selects comm_main instead.
		devStatusRes = devStatusRes == 0 ? R.color.comm_main : devStatusRes;
		return devStatusRes;
	}

	@Override
	public SpannableStringBuilder getMajorDesc(Context context)
	{
		SpannableStringBuilder desc = new SpannableStringBuilder();

		int devStatusRes = getCommDevStatusRes(false);
		// Only a zero status result leads to the unit and type summary; any other result shows the
		// status text alone.
		if (devStatusRes == 0)
		{
			// 已关联品牌代码
			if (mInfo != null && isSetBrandCode())
			{
				// 0个温控设备
				int subDevNum = getClibAcCtrlDevs() != null ? getClibAcCtrlDevs().length : 0;
				// For three units the text starts with "3", the unit string and a space. Because
				// the count is always appended here, the empty check below fires only when mInfo
				// is null or no supported brand code is set.
				desc.append(subDevNum + ThemeManager.getString(R.string.acctrl_sub_dev_num_unit) + " ");
				// 空调模式
				if (mInfo.mStat != null)
				{
					// For this brand, a mode code other than the two listed adds no label, leaving
					// only the count.
					if (mInfo.mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN)
					{
						// 老大金
						if (mInfo.mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD)
							desc.append(ThemeManager.getString(R.string.acctrl_type_old_dajin));
						// 新大金
						else if (mInfo.mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW)
							desc.append(ThemeManager.getString(R.string.acctrl_type_new_dajin));
					}
					else if (mInfo.mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI)
					{
						// 格力
						desc.append(ThemeManager.getString(R.string.acctrl_type_geli));
					}
				}
			}
			// 未设置类型
			if (desc.toString().isEmpty())
			{
				desc.append(ThemeManager.getString(R.string.acctrl_no_set_type));
			}
		}
		else
		{
			desc.append(ThemeManager.getString(devStatusRes));
		}

		// The whole text, whichever branch built it, takes the colour from getMajorColorRid.
		desc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, desc.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return desc;
	}

	@Override
	public int getMasterHandle()
	{
		if (mInfo != null && mInfo.mCommonInfo != null)
			return mInfo.mCommonInfo.getMasterHandle();
		return 0;
	}

	@Override
	public int getNameRid()
	{
		return R.string.acctrl_dev_name;
	}

	@NonNull
	@Override
	public McbSlaveType getSlaveType()
	{
		return McbSlaveType.MCB_AC_CTRL;
	}

	@Override
	public BaseDev getSubCtrlDevById(byte id)
	{
		// Linear search by id: the first match gets a new wrapper, and null means no unit has that
		// id.
		if (mInfo != null && mInfo.mDevs != null && mInfo.mDevs.length > 0)
		{
			for (ClibAcCtrlDev dev : mInfo.mDevs)
			{
				if (dev.getId() == id)
				{
					return getSubCtrlAirconDev(dev);
				}
			}
		}
		return null;
	}

	@Override
	public List<BaseDev> getSubCtrlDevs()
	{
		// Returns null, not an empty list, when there are no units.
		if (mInfo != null && mInfo.mDevs != null && mInfo.mDevs.length > 0)
		{
			List<BaseDev> devList = new ArrayList<>();
			for (ClibAcCtrlDev dev : mInfo.mDevs)
			{
				devList.add(getSubCtrlAirconDev(dev));
			}
			return devList;
		}
		return null;
	}

	@Override
	public EnhBitSet getSwipeActions()
	{
		if (isOnline() && isSetBrandCode())
		{
			// With no units, both checks return true, so the all-on branch runs: bit 14 is cleared
			// and close-all and energy are offered.
			if (!isAllSubCtrlDevOpen(true))
			{
				if (isAllSubCtrlDevOpen(false))
				{
					// 所有设备都关闭时，显示开启所有设备
					mSwipeBitSet.set(EnhBitSet.ACTION_OPEN_ALL);
					// Bits 15 and 16 are cleared by number so that actions set by earlier calls do
					// not linger on the reused set.
					mSwipeBitSet.clear(15);
					mSwipeBitSet.clear(16);
				}
				else
				{
					mSwipeBitSet.set(EnhBitSet.ACTION_OPEN_ALL);
					mSwipeBitSet.set(EnhBitSet.ACTION_CLOSE_ALL);
					mSwipeBitSet.set(EnhBitSet.ACTION_ENERGY);
				}
			}
			else
			{
				// 全部设备开启时，不显示开启所有设备
				mSwipeBitSet.clear(14);
				mSwipeBitSet.set(EnhBitSet.ACTION_CLOSE_ALL);
				mSwipeBitSet.set(EnhBitSet.ACTION_ENERGY);
			}
		}
		else
		{
			// Offline or without a supported brand, bits 14 to 16 are cleared, leaving edit as the
			// only action added below.
			mSwipeBitSet.clear(14);
			mSwipeBitSet.clear(15);
			mSwipeBitSet.clear(16);
		}
		// Edit is offered in every state.
		mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
		return mSwipeBitSet;
	}

	@Override
	public boolean gotoControlPage(Context context, boolean checkType)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("bf.k.handle", getHandle());
		bundle.putBoolean("bf.k.st", true);
		Class className = null;
		if (checkType)
		{
			UserAnalysisAgent.Dev.camera(context);//中控温控面板点击统计
			// 判断是否关联品牌类型
			if (getAcCtrlStat() == null || getAcCtrlStat().getBrandCode() == 0)
			{
				className = AcCtrlSelectTypeFragment.class;
			}
			else
			{
				className = AcCtrlTabFragment.class;
			}
		}
		else
		{
			className = AcCtrlTabFragment.class;
		}
		SimpleActivity.startFragmentSingleTop(context, className, bundle);
		// The result is simply checkType, not whether a page was opened.
		return checkType;
	}

	@Override
	public boolean isAllSubCtrlDevOpen(boolean isFindDevOn)
	{
		if (mInfo != null && mInfo.mDevs != null)
		{
			// isFindDevOn为true查询是否全部打开，为false查询是否全部关闭
			for (ClibAcCtrlDev dev : mInfo.mDevs)
			{
				if (dev.isOnOff() != isFindDevOn)
					return false;
			}
		}
		// Also true when mInfo or the array is null or empty, so with no units the controller
		// counts as both all on and all off.
		return true;
	}

	/**
	 * Only the two listed brand constants count; any other code, or a missing status, means no
	 * brand is set.
	 */
	public boolean isSetBrandCode(){
		if(getAcCtrlStat() != null){
			byte brandCode = getAcCtrlStat().getBrandCode();
			return brandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN || brandCode == ClibAcCtrlStat.TYPE_BRAND_GELI;
		}
		return false;
	}
}
