/*
 * Builds the table of device-type descriptors held in the inherited wuDevs list. The constructor
 * calls setCommSupportTypes and then setSpecTypes, and each of these creates descriptor objects
 * bound to one or more main type numbers. All but two descriptors also get an extension-type array
 * with one row per main type. initSupportDtype later derives the S_DT_SUPPORT_ARR flags by mapping
 * each array index to an extension type and asking getDevTypeClass whether main type 30 has a
 * descriptor for it. Every descriptor is created with null headers.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.RFDevStatu;

/**
 * 设备类型Helper
 */
public class WuJiaTypeHelper extends DevTypeHelper
{
	/**
	 * Common descriptors are added before the special ones, so the setSpecTypes entries are added
	 * after all of them in wuDevs.
	 */
	public WuJiaTypeHelper()
	{
		setCommSupportTypes();
		
		//特殊的设备在setSpecTypes()中配置
		setSpecTypes();
	}
	
	/**
	 * Does nothing; all registration happens in the constructor.
	 */
	@Override
	public void setConfig()
	{
	
	}

	/**
	 * Index 0 is skipped and keeps whatever value it already has. For each i from 1,
	 * RFDevStatu.D_T_To_Exttype turns i into an extension type. The flag is true only when
	 * getDevTypeClass returns a class for main type 30 with that extension, so these flags say
	 * nothing about other main types.
	 */
	@Override
	public void initSupportDtype()
	{
		for (int i = 1; i < S_DT_SUPPORT_ARR.length; i++)
		{
			int ext_type = RFDevStatu.D_T_To_Exttype(i);
			S_DT_SUPPORT_ARR[i] = getDevTypeClass(30, ext_type)!=null;
		}
	}
	
	/**
	 * The extension array has one row per main type, in the same order: {21, 22} with {{1}, {1}}
	 * lists extension 1 for 21 and again for 22. Within main type 30, no two descriptors in this
	 * method list the same extension number.
	 */
	private void setCommSupportTypes()
	{
		WukongBSDev wukong_bs = new WukongBSDev(new int[]{16}, new int[][]{{2, 50}}, null);
		wuDevs.add(wukong_bs);	
		WukongENHDev wukong_enh = new WukongENHDev(new int[]{16}, new int[][]{{7,11}}, null);
		wuDevs.add(wukong_enh);
		// Main type 0xFE appears four times in this method: extension 1 here, and 2, 3 and 4 for
		// the gateway group, lamp control and virtual infrared descriptors below. It is distinct
		// from 0xFF, which UnkownDev claims.
		WuKongRcPanelDev wukongRcPanel = new WuKongRcPanelDev(new int[]{0xFE}, new int[][]{{1}}, null);
		wuDevs.add(wukongRcPanel);
		
		WunengDev wuneng = new WunengDev(new int[]{21, 22}, new int[][]{{1}, {1}}, null);		//插座,多路插座
		wuDevs.add(wuneng);
		WunengUsbDev wunengUsb = new WunengUsbDev(new int[]{21, 22}, new int[][]{{2}, {2}}, null);		//插座usb体验
		wuDevs.add(wunengUsb);
		JnbInternationalDev jnbInter = new JnbInternationalDev(new int[]{21,22},new int[][]{{3,7,8,9},{3,7,8,9}},null);
		wuDevs.add(jnbInter);
		JnbDripDev JnbDrip = new JnbDripDev(new int[]{21,22},new int[][]{{4},{4}},null);
		wuDevs.add(JnbDrip);
		Wuneng86Dev wuneng86 = new Wuneng86Dev(new int[]{21}, new int[][]{{19}}, null);
		wuDevs.add(wuneng86);
		WunengS8Dev wunengS8 = new WunengS8Dev(new int[]{21}, new int[][]{{32}}, null);
		wuDevs.add(wunengS8);

		LedeLightDev ledeLight = new LedeLightDev(new int[]{26}, new int[][]{{1}}, null);
		wuDevs.add(ledeLight);
		LedeWunengL5LightDev ledeWunengL5Light = new LedeWunengL5LightDev(new int[]{26}, new int[][]{{2,4}}, null);
		wuDevs.add(ledeWunengL5Light);
		CameraNoPTZDev cameraNoPTZDev = new CameraNoPTZDev(new int[]{55}, new int[][]{{2}}, null);
		wuDevs.add(cameraNoPTZDev);
		// Type 55 cameras split by extension: 2 goes to CameraNoPTZDev above, and 0, 1, 3 and 255
		// come here.
		CameraNewDev cameraNewDev = new CameraNewDev(new int[]{55}, new int[][]{{0,1,3,255}}, null);
		wuDevs.add(cameraNewDev);
		// Registered without an extension array, as is HomeServerDev for main type 146 further
		// down.
		CameraDev cameraDev = new CameraDev(new int[]{3},  null);
		wuDevs.add(cameraDev);
		PadMusicDev padMusicDev = new PadMusicDev(new int[]{100}, new int[][]{{1}}, null);
		wuDevs.add(padMusicDev);
		
		RFGWDev rfgw = new RFGWDev(new int[]{30}, new int[][]{{1,2}}, null);
		wuDevs.add(rfgw);
		RFGWS3Dev rfgws3 = new RFGWS3Dev(new int[]{30}, new int[][]{{3}}, null);
		wuDevs.add(rfgws3);
		RFGWS9Dev rfgws9 = new RFGWS9Dev(new int[]{30}, new int[][]{{104}}, null);
		wuDevs.add(rfgws9);
		RFGWS4Dev rfgws4 = new RFGWS4Dev(new int[]{30}, new int[][]{{4}}, null);
		wuDevs.add(rfgws4);
		// This row holds 19 extension numbers: 34, 42, 77 and the run 80 through 95.
		RFLightDev lightdev = new RFLightDev(new int[]{30}, new int[][]{{34,42,77,80,81,82,83,84,85,86,87,88,89,90,91,92,93,94,95}}, null);
		wuDevs.add(lightdev);
		
		RFDoorLockDev rfDoorLock = new RFDoorLockDev(new int[]{30}, new int[][]{{35}}, null);
		wuDevs.add(rfDoorLock);
		RFDoorMagnetDev rfDoormagNet = new RFDoorMagnetDev(new int[]{30}, new int[][]{{36, 39, 43, 67}}, null);
		wuDevs.add(rfDoormagNet);
		RFSmartBoxDev rfDSmartBox = new RFSmartBoxDev(new int[]{30}, new int[][]{{114}}, null);
		wuDevs.add(rfDSmartBox);
		RFRemoterSmartBoxDev rfremoterSmartBox = new RFRemoterSmartBoxDev(new int[]{30}, new int[][]{{113}}, null);
		wuDevs.add(rfremoterSmartBox);
		RFWuneng86BoxDev rfwuneng86Box = new RFWuneng86BoxDev(new int[]{30}, new int[][]{{124}}, null);
		wuDevs.add(rfwuneng86Box);
		RFInductionDev rfInduction = new RFInductionDev(new int[]{30}, new int[][]{{40}}, null);
		wuDevs.add(rfInduction);
		RFTemperHumDev rfTemperHumDev = new RFTemperHumDev(new int[]{30}, new int[][]{{41}}, null);
		wuDevs.add(rfTemperHumDev);
		// 0x1e equals 30, so this door lock sits under the same main type as its neighbours, with
		// extension 38.
		RFYTDoorLockDev rfYTDoorLockDev = new RFYTDoorLockDev(new int[]{0x1e}, new int[][]{{38}}, null);
		wuDevs.add(rfYTDoorLockDev);
		
		RFHeatingValveDev rfHeatingValve = new RFHeatingValveDev(new int[]{30}, new int[][]{{53,110,122}}, null);
		wuDevs.add(rfHeatingValve);
		RfWunengDev rfWuneng = new RfWunengDev(new int[]{30}, new int[][]{{48}}, null);
		wuDevs.add(rfWuneng);
		RFJdWunengDev rfJdWuneng = new RFJdWunengDev(new int[]{30}, new int[][]{{118}}, null);
		wuDevs.add(rfJdWuneng);
		RFGasDev rfgas = new RFGasDev(new int[]{30}, new int[][]{{50}}, null);
		wuDevs.add(rfgas);
		RFWaterSensorDev rfwater = new RFWaterSensorDev(new int[]{30}, new int[][]{{51}}, null);
		wuDevs.add(rfwater);
		RFHmRemoterDev rfRemoter = new RFHmRemoterDev(new int[]{30}, new int[][]{{64}}, null);
		wuDevs.add(rfRemoter);
		
		//rf升级模块的各种类型
		RFDWRmtUpgradeDev rfdwRmtUpgrade = new RFDWRmtUpgradeDev(new int[]{30}, new int[][]{{52,72}}, null);
		wuDevs.add(rfdwRmtUpgrade);
		
		RFRemoterDw86Dev rfRemoterDw86 = new RFRemoterDw86Dev(new int[]{30}, new int[][]{{123}}, null);
		wuDevs.add(rfRemoterDw86);
		
		RFYSRmtDev rfYsRemoter = new RFYSRmtDev(new int[]{30}, new int[][]{{98}}, null);
		wuDevs.add(rfYsRemoter);
		
		RFGWGroupDev rfgwGroup = new RFGWGroupDev(new int[]{0xFE}, new int[][]{{2}}, null);
		wuDevs.add(rfgwGroup);
		
		RFLampRmtCtrlDev rfLampCtrl = new RFLampRmtCtrlDev(new int[]{0xFE}, new int[][]{{3}}, null);
		wuDevs.add(rfLampCtrl);
		
		RFSmokeSensorDev rfSmoke = new RFSmokeSensorDev(new int[]{30}, new int[][]{{56}}, null);
		wuDevs.add(rfSmoke);
		RFCoSensorDev rfCo = new RFCoSensorDev(new int[]{30}, new int[][]{{54}}, null);
		wuDevs.add(rfCo);
		RFCoSensorWuAnDev rfCoWuAn = new RFCoSensorWuAnDev(new int[]{30}, new int[][]{{120}}, null);
		wuDevs.add(rfCoWuAn);
		
		RFSosSensorDev rfSos = new RFSosSensorDev(new int[]{30}, new int[][]{{57}}, null);
		wuDevs.add(rfSos);
		RFWuKongDev rfWuKong = new RFWuKongDev(new int[]{30}, new int[][]{{65}}, null);
		wuDevs.add(rfWuKong);
		RFWuKongGLDev rfWuKongGL = new RFWuKongGLDev(new int[]{30}, new int[][]{{97}}, null);
		wuDevs.add(rfWuKongGL);
		
		HutlonDev hutlonDev = new HutlonDev(new int[]{30}, new int[][]{{49}}, null);
		wuDevs.add(hutlonDev);
		RFCurtainDev rfcurtain = new RFCurtainDev(new int[]{30}, new int[][]{{66}}, null);
		wuDevs.add(rfcurtain);
		RFCh2oDev rfch2o = new RFCh2oDev(new int[]{30}, new int[][]{{55}}, null);
		wuDevs.add(rfch2o);
		
		RFCpRemoterDev cpRemoter = new RFCpRemoterDev(new int[]{30}, new int[][]{{99}}, null);
		wuDevs.add(cpRemoter);
		
		RFJdRemoterDev jdRemoter = new RFJdRemoterDev(new int[]{30}, new int[][]{{117}}, null);
		wuDevs.add(jdRemoter);
		
		RFTTenRemoterDev tTenRemoter = new RFTTenRemoterDev(new int[]{30}, new int[][]{{154}}, null);
		wuDevs.add(tTenRemoter);
		
		RFLightSenseDev rfLightSense = new RFLightSenseDev(new int[]{30}, new int[][]{{100}}, null);
		wuDevs.add(rfLightSense);
		
		// Rows need not be sorted; this one lists 106 ahead of 37 and spans 37 to 156.
		RFLHXSwitchDev rfLHXSwitch = new RFLHXSwitchDev(new int[]{30}, new int[][]{{106,37,75,76,102,145,146,156}}, null);
		wuDevs.add(rfLHXSwitch);
		
		RFInductionS6Dev rfInductionS6 = new RFInductionS6Dev(new int[]{30}, new int[][]{{108}}, null);
		wuDevs.add(rfInductionS6);
		
		RFInfrMagnet2in1Dev rfInfrMagnet2in1 = new RFInfrMagnet2in1Dev(new int[]{30}, new int[][]{{155}}, null);
		wuDevs.add(rfInfrMagnet2in1);
		
		// Main type 96 carries three descriptors, with extensions 8, 10 and 9 in that order of
		// registration.
		ThermostDev wuneng8 = new ThermostDev(new int[]{96}, new int[][]{{8}}, null);
		wuDevs.add(wuneng8);
		ThermostBSDev thermostBs = new ThermostBSDev(new int[]{96}, new int[][]{{10}}, null);
		wuDevs.add(thermostBs);
		LinkonDev linkonDev = new LinkonDev(new int[]{96}, new int[][]{{9}}, null);
		wuDevs.add(linkonDev);
		YinsuLightDev yinsuLightDev = new YinsuLightDev(new int[]{113}, new int[][]{{2}}, null);
		wuDevs.add(yinsuLightDev);
		RFSoundLightDev rfsoundlight = new RFSoundLightDev(new int[]{30}, new int[][]{{74}}, null);
		wuDevs.add(rfsoundlight);
		
		HomeServerDev homeServer = new HomeServerDev(new int[]{146}, null);
		wuDevs.add(homeServer);
		
		RFJd3in1Dev rfJd3in1 = new RFJd3in1Dev(new int[]{30}, new int[][]{{115}}, null);
		wuDevs.add(rfJd3in1);
		RFJdIrtDev rfJdIrt = new RFJdIrtDev(new int[]{30}, new int[][]{{119}}, null);
		wuDevs.add(rfJdIrt);
		
		RFJd4in1Dev rfJd4in1 = new RFJd4in1Dev(new int[]{30}, new int[][]{{116}}, null);
		wuDevs.add(rfJd4in1);
		
		RFSensor6in1Dev rfsensor6in1 = new RFSensor6in1Dev(new int[]{30}, new int[][]{{125}}, null);
		wuDevs.add(rfsensor6in1);
		RFVirtualIrtDev rfVirtualIrt = new RFVirtualIrtDev(new int[]{0xfe}, new int[][]{{4}}, null);
		wuDevs.add(rfVirtualIrt);

		IFanBoxDev iFanBox = new IFanBoxDev(new int[]{150},new int[][]{{1}}, null);
		wuDevs.add(iFanBox);
	}
	
	/**
	 * Runs after setCommSupportTypes from the constructor. The type-16 extensions here, 1, 3, 4,
	 * 5, 6, 9, 12, 14 and 49, overlap neither {2, 50} nor {7, 11}, which go to the other two
	 * type-16 descriptors.
	 */
	public void setSpecTypes()
	{
		WukongDev wukong = new WukongDev(new int[]{16}, new int[][]{{1, 3, 4, 5, 6, 9, 49, 12, 14}}, null);
		wuDevs.add(wukong);

		IFanBoxDev iFanBox = new IFanBoxDev(new int[]{150},new int[][]{{1}}, null);
		wuDevs.add(iFanBox);
	}
}
