/*
 * Builds the six-item function list shown for a bath heater, choosing the base or the advanced
 * arrangement from the status object's mode. It also derives the heat level and the
 * room-temperature validity from the same status object. getModeItemFunc dispatches to
 * getBaseModeFunc or getAdvModeFunc. Each of these returns six items in a fixed order, and when
 * the status is null the items carry no listener and show as closed. Labels come from the
 * application context held in ShareData, so that context must be set before any list is built. The
 * singleton itself holds no state.
 */
package com.galmevo.mcbbathheater.helper;

import android.support.annotation.StringRes;

import com.galmevo.mcbbathheater.R;
import com.galmevo.mcbbathheater.data.ClibBathHeaterStat;
import com.galmevo.mcbbathheater.ui.BthhFuncHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;

import java.util.ArrayList;
import java.util.List;

/** 浴霸控制助手类 */
public final class BathHeaterHelper {
    /**
     * Values compared against ClibBathHeaterStat.mMode. Only BATH_ADV is tested, so every other
     * value, BATH_BASE included, yields the base layout.
     */
    public final static int BATH_BASE = 0;
    public final static int BATH_ADV = 1;

    /**
     * Heat levels returned by getHeatStatus, ordered by how many of the two heating stages are on.
     */
    public final static int HEAT_OFF = 0;
    public final static int HEAT_WEAK = 1;
    public final static int HEAT_STRO = 2;

    private static BathHeaterHelper _instance;

    private BathHeaterHelper() {
    }

    /**
     * Lazily creates the single instance, checking again inside the class lock so that two threads
     * racing on the first call create only one object.
     */
    public static BathHeaterHelper getInstance() {
        if (_instance == null) {
            synchronized (BathHeaterHelper.class) {
                if (_instance == null) {
                    _instance = new BathHeaterHelper();
                }
            }
        }
        return _instance;
    }

    public List<BthhFuncHolderData> getModeItemFunc(ClibBathHeaterStat heaterStat, IItemClickListener<BthhFuncHolderData> listener){
        // A null status, or any mode other than 1, falls through to the base layout, which handles
        // null itself.
        if(heaterStat != null && heaterStat.mMode == BATH_ADV){
            return getAdvModeFunc(heaterStat,listener);
        }
        return getBaseModeFunc(heaterStat,listener);
    }

    /** 普通模式控制功能排列(灯\风\燃气\即热一段\即热二段\智能延时) */
    public List<BthhFuncHolderData> getBaseModeFunc(ClibBathHeaterStat heaterStat, IItemClickListener<BthhFuncHolderData> listener){
        List<BthhFuncHolderData> datas = new ArrayList<>();
        // With no status, the three-argument constructor is used (no listener, closed), so the
        // grid keeps the same six positions but does not react to taps.
        if(heaterStat == null)
        {
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_light_close,getString(R.string.bthh_bath_heater_light),false));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_wind_close,getString(R.string.bthh_bath_heater_wind),false));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_gas,getString(R.string.bthh_bath_heater_gas),false));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_close,getString(R.string.bthh_bath_heater_hot_pass1),false));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_close,getString(R.string.bthh_bath_heater_hot_pass2),false));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_auto_power,getString(R.string.bthh_bath_heater_auto_power),false));
        }else {
            datas.add(new BthhFuncHolderData(heaterStat.mLight ? R.drawable.bthh_bath_light_open : R.drawable.bthh_bath_light_close, getString(R.string.bthh_bath_heater_light), heaterStat.mLight, listener));
            datas.add(new BthhFuncHolderData(heaterStat.mWind ? R.drawable.bthh_bath_wind_open : R.drawable.bthh_bath_wind_close, getString(R.string.bthh_bath_heater_wind), heaterStat.mWind, listener));
            // The gas icon is fixed whatever the state; only the open flag passed to the item
            // changes.
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_gas, getString(R.string.bthh_bath_heater_gas), heaterStat.mGasEnable, listener));
            datas.add(new BthhFuncHolderData(heaterStat.mHeat1 ? R.drawable.bthh_bath_heat_open : R.drawable.bthh_bath_heat_close, getString(R.string.bthh_bath_heater_hot_pass1), heaterStat.mHeat1, listener));
            datas.add(new BthhFuncHolderData(heaterStat.mHeat2 ? R.drawable.bthh_bath_heat_open : R.drawable.bthh_bath_heat_close, getString(R.string.bthh_bath_heater_hot_pass2), heaterStat.mHeat2, listener));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_auto_power, getString(R.string.bthh_bath_heater_auto_power), heaterStat.mSmartWait, listener));
        }
        return datas;
    }

    /** 进阶模式控制功能排列(灯\风\即热\燃气\淋浴\智能延时) */
    public List<BthhFuncHolderData> getAdvModeFunc(ClibBathHeaterStat heaterStat, IItemClickListener<BthhFuncHolderData> listener) {
        List<BthhFuncHolderData> datas = new ArrayList<>();
        if(heaterStat == null){
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_light_close,getString(R.string.bthh_bath_heater_light),false));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_wind_close,getString(R.string.bthh_bath_heater_wind),false));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_close,getString(R.string.bthh_bath_heater_hot),false));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_gas,getString(R.string.bthh_bath_heater_gas),false));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_auto_shower_close,getString(R.string.bthh_bath_heater_auto_shower),false));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_auto_power,getString(R.string.bthh_bath_heater_auto_power),false));
        }else{
            datas.add(new BthhFuncHolderData(heaterStat.mLight ? R.drawable.bthh_bath_light_open : R.drawable.bthh_bath_light_close, getString(R.string.bthh_bath_heater_light), heaterStat.mLight, listener));
            datas.add(new BthhFuncHolderData(heaterStat.mWind ? R.drawable.bthh_bath_wind_open : R.drawable.bthh_bath_wind_close, getString(R.string.bthh_bath_heater_wind), heaterStat.mWind, listener));
            // One heat item replaces the two stage items. Both stages on gives the hot_q label,
            // exactly one on gives hot_r, and none gives the plain label with the closed icon. For
            // example, mHeat1 true with mHeat2 false takes the second branch.
            if (heaterStat.mHeat1 && heaterStat.mHeat2) {
                datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_open, getString(R.string.bthh_bath_heater_hot_q),isHeat(heaterStat), listener));
            } else if(isHeat(heaterStat)){
                datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_open, getString(R.string.bthh_bath_heater_hot_r),isHeat(heaterStat), listener));
            }else{
                datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_heat_close, getString(R.string.bthh_bath_heater_hot), isHeat(heaterStat),listener));
            }
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_gas, getString(R.string.bthh_bath_heater_gas), heaterStat.mGasEnable, listener));
            datas.add(new BthhFuncHolderData(heaterStat.mAutoBath ? R.drawable.bthh_bath_auto_shower_open : R.drawable.bthh_bath_auto_shower_close, getString(R.string.bthh_bath_heater_auto_shower), heaterStat.mAutoBath, listener));
            datas.add(new BthhFuncHolderData(R.drawable.bthh_bath_auto_power, getString(R.string.bthh_bath_heater_auto_power), heaterStat.mSmartWait, listener));
        }
        return datas;
    }

    /** 获取即热档位 */
    public int getHeatStatus(ClibBathHeaterStat heaterStat){
        // Both stages on gives HEAT_STRO (2), exactly one gives HEAT_WEAK (1), and none or a null
        // status gives HEAT_OFF (0).
        if(heaterStat != null){
            if(heaterStat.mHeat1 && heaterStat.mHeat2){
                return  HEAT_STRO;
            }else if(heaterStat.mHeat1 || heaterStat.mHeat2){
                return HEAT_WEAK;
            }
        }
        return HEAT_OFF;
    }

    /** 室内温度是否有效(-20度以上 ~ 60度之间) */
    public boolean roomTempEffect(byte roomTemp){
        // The lower bound is exclusive and the upper bound inclusive: -20 gives false, -19 gives
        // true, 60 gives true and 61 gives false.
        return roomTemp > -20 && roomTemp <=60;
    }

    /** 是否开启即热(一段开启 || 二段开启)*/
    public boolean isHeat(ClibBathHeaterStat heaterStat){
        return heaterStat != null && (heaterStat.mHeat1 || heaterStat.mHeat2);
    }

    /**
     * Resolves text through the static application context, not a fragment's context, so the
     * helper can build labels without a view.
     */
    private String getString(@StringRes int res){
        return ShareData.sAppContext.getString(res);
    }
}
