/*
 * Lets the user pick one of eight equipment types for the device named by the "handle" extra, and
 * saves the choice on leaving. onCreate turns the handle into a serial number. initSubView binds
 * the eight tiles, tags each with its type number 1 to 8 and greys them all. onStart asks
 * EplugBindEqipmentHelper for the bound type and highlights that tile. Each click greys every tile
 * again and highlights the clicked one, tracked in mBindEqId, and back from either button stores
 * that type through CommonDict before finishing.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.dict.CommonDict;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @className: EplugChooseEquipActivity
 * @description: 选择设备
 */
public class EplugChooseEquipActivity extends BaseActivity {
    /**
     * Upper bound checked by itemShowByChooseId; the tile types below run from 1 to 8, and type n
     * sits at list index n - 1.
     */
    public static final int EPLUG_EQ_TYPE_DEFULT_MAX = 9;
    public static final int EPLUG_EQ_TYPE_YSJ = 1;
    public static final int EPLUG_EQ_TYPE_START = EPLUG_EQ_TYPE_YSJ;
    public static final int EPLUG_EQ_TYPE_D = 2;
    public static final int EPLUG_EQ_TYPE_FS = 3;
    public static final int EPLUG_EQ_TYPE_RSQ = 4;
    public static final int EPLUG_EQ_TYPE_LY = 5;
    public static final int EPLUG_EQ_TYPE_BX = 6;
    public static final int EPLUG_EQ_TYPE_YX = 7;
    public static final int EPLUG_EQ_TYPE_OTHER = 8;
    private View mEq1;
    private View mEq2;
    private View mEq3;
    private View mEq4;
    private View mEq5;
    private View mEq6;
    private View mEq7;
    private View mEq8;
    private ImageView mImgEq1;
    private ImageView mImgEq2;
    private ImageView mImgEq3;
    private ImageView mImgEq4;
    private ImageView mImgEq5;
    private ImageView mImgEq6;
    private ImageView mImgEq7;
    private ImageView mImgEq8;
    private TextView mTxtEq1;
    private TextView mTxtEq2;
    private TextView mTxtEq3;
    private TextView mTxtEq4;
    private TextView mTxtEq5;
    private TextView mTxtEq6;
    private TextView mTxtEq7;
    private TextView mTxtEq8;
    
    /**
     * Tile names come from the eplug_eq_type string array and icon ids from
     * EplugBindEqipmentHelper, both indexed like the tile lists below.
     */
    private String[] mStrArrayName;
    private int[] mIdArrayImg;
    /**
     * Selected type: loaded from the helper in onStart, then replaced by the clicked tile's tag; 0
     * or less means nothing is saved on back.
     */
    private int mBindEqId;
    private Long mSn;

    /**
     * Parallel lists filled once in initSubView in tile order eq_1 to eq_8, so index i holds the
     * container, icon and label of type i + 1.
     */
    private List<View> mViewEqs = new ArrayList<View>();
    private List<ImageView> mImgEqs = new ArrayList<ImageView>();
    private List<TextView> mTxtEqs = new ArrayList<TextView>();

    /**
     * Appends the given views to res, or to a new list if res is null, and returns the list;
     * initSubView passes the non-null fields and ignores the result. The three overloads differ
     * only in element type.
     */
    private List<View> addListViews(List<View> res, View... views) {
        if (res == null) {
            res = new ArrayList<View>();
        }
        for (View view : views) {
            res.add(view);
        }
        return res;
    }

    private List<ImageView> addListViews(List<ImageView> res, ImageView... views) {
        if (res == null) {
            res = new ArrayList<ImageView>();
        }
        for (ImageView view : views) {
            res.add(view);
        }
        return res;
    }

    private List<TextView> addListViews(List<TextView> res, TextView... views) {
        if (res == null) {
            res = new ArrayList<TextView>();
        }
        for (TextView view : views) {
            res.add(view);
        }
        return res;
    }

    
    private int mHandle;
    /**
     * A missing "handle" key yields 0; with no extras at all it shows an error toast and finishes,
     * and onCreate still goes on to look up a serial number for handle 0.
     */
    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AlertToast.showAlert(this, getString(R.string.error_param));
            finish();
            return;
        }
        mHandle = bundle.getInt("handle", 0);

    }  
    
    /**
     * Lights only the tile for mBindEqId, at full opacity with dark text, so callers reset the
     * others first. Example: type 3 lights index 2, the eq_3 tile; values outside 1 to
     * EPLUG_EQ_TYPE_DEFULT_MAX are ignored.
     */
    private void itemShowByChooseId(){
        if(mBindEqId >=1 && mBindEqId <= EPLUG_EQ_TYPE_DEFULT_MAX){
            //先获取当前绑定设备的id，初始化页面
            int index = mBindEqId - 1;
            mImgEqs.get(index).setImageResource(mIdArrayImg[index]);
            mImgEqs.get(index).setAlpha(1.0f);
            mTxtEqs.get(index).setText(mStrArrayName[index]);
            mTxtEqs.get(index).setTextColor(getResources().getColor(R.color.black_85));
        }
    }

    //显示默认状态
    private void showEqDefualtItem(){
        //默认设备名字，图标,背景切换灰色
        if(mStrArrayName != null){
            // The loop is bounded by the names array, so the tile lists and mIdArrayImg need at
            // least as many entries as eplug_eq_type has names.
            for (int i = 0; i < mStrArrayName.length; i++) {
                mImgEqs.get(i).setImageResource(mIdArrayImg[i]);
                mImgEqs.get(i).setAlpha(0.3f);
                mTxtEqs.get(i).setText(mStrArrayName[i]);
                mTxtEqs.get(i).setTextColor(getResources().getColor(R.color.black_30));
            } 
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eplug_new_choose_eq);
        setTitle(getString(R.string.eplug_eq_type));

        getExtras();
        // mSn is both the key for the bound-type lookup in onStart and the key the choice is saved
        // under in onBackBtnClick.
        mSn = UserManager.sharedUserManager().findSnByHandle(mHandle); 
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        //获取当前绑定设备ID
        mBindEqId = EplugBindEqipmentHelper.getEqipIdBySn(mSn);
        // Re-read on every start, so the highlight shows the stored type rather than an earlier
        // unsaved click.
        itemShowByChooseId();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        
        mEq1 = findViewById(R.id.eq_1);
        mEq1.setTag(EPLUG_EQ_TYPE_YSJ);
        mImgEq1 = (ImageView) mEq1.findViewById(R.id.img_eq);
        mTxtEq1 = (TextView) mEq1.findViewById(R.id.txt_eq_name);

        mEq2 = findViewById(R.id.eq_2);
        mEq2.setTag(EPLUG_EQ_TYPE_D);
        mImgEq2 = (ImageView) mEq2.findViewById(R.id.img_eq);
        mTxtEq2 = (TextView) mEq2.findViewById(R.id.txt_eq_name);
        

        mEq3 = findViewById(R.id.eq_3);
        mEq3.setTag(EPLUG_EQ_TYPE_FS);
        mImgEq3 = (ImageView) mEq3.findViewById(R.id.img_eq);
        mTxtEq3 = (TextView) mEq3.findViewById(R.id.txt_eq_name);
        
        mEq4 = findViewById(R.id.eq_4);
        mEq4.setTag(EPLUG_EQ_TYPE_RSQ);
        mImgEq4 = (ImageView) mEq4.findViewById(R.id.img_eq);
        mTxtEq4 = (TextView) mEq4.findViewById(R.id.txt_eq_name);

        mEq5 = findViewById(R.id.eq_5);
        mEq5.setTag(EPLUG_EQ_TYPE_LY);
        mImgEq5 = (ImageView) mEq5.findViewById(R.id.img_eq);
        mTxtEq5 = (TextView) mEq5.findViewById(R.id.txt_eq_name);

        mEq6 = findViewById(R.id.eq_6);
        mEq6.setTag(EPLUG_EQ_TYPE_BX);
        mImgEq6 = (ImageView) mEq6.findViewById(R.id.img_eq);
        mTxtEq6 = (TextView) mEq6.findViewById(R.id.txt_eq_name);

        mEq7 = findViewById(R.id.eq_7);
        mEq7.setTag(EPLUG_EQ_TYPE_YX);
        mImgEq7 = (ImageView) mEq7.findViewById(R.id.img_eq);
        mTxtEq7 = (TextView) mEq7.findViewById(R.id.txt_eq_name);

        mEq8 = findViewById(R.id.eq_8);
        mEq8.setTag(EPLUG_EQ_TYPE_OTHER);
        mImgEq8 = (ImageView) mEq8.findViewById(R.id.img_eq);
        mTxtEq8 = (TextView) mEq8.findViewById(R.id.txt_eq_name);


        addListViews(mViewEqs, mEq1, mEq2, mEq3 ,mEq4 ,mEq5 ,mEq6 ,mEq7 ,mEq8);
        addListViews(mImgEqs, mImgEq1, mImgEq2, mImgEq3 ,mImgEq4 ,mImgEq5 ,mImgEq6 ,mImgEq7 ,mImgEq8);
        addListViews(mTxtEqs, mTxtEq1, mTxtEq2, mTxtEq3 ,mTxtEq4 ,mTxtEq5 ,mTxtEq6 ,mTxtEq7 ,mTxtEq8);
        
        setOnClickListner(mEq1, mEq2, mEq3, mEq4, mEq5, mEq6, mEq7, mEq8);
        // Names and icons must be loaded before showEqDefualtItem, which indexes both arrays.
        mStrArrayName = getResources().getStringArray(R.array.eplug_eq_type);

        mIdArrayImg = EplugBindEqipmentHelper.mIdArrayImg;
        
        //默认状态
        showEqDefualtItem();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        //切换到默认状态
        showEqDefualtItem();
        
        // The tag is the type constant set in initSubView for each of the eight tiles.
        mBindEqId = (Integer) v.getTag();
        //显示当前的选择
        itemShowByChooseId();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key down the same save-and-finish path as the title-bar back
        // button.
        onBackBtnClick();
    }
    
    @Override
    protected void onBackBtnClick() {

        if (mBindEqId > 0) {
            //设备类型编号从1000开始保存
            int id = mBindEqId + 1000 - 1;
            CommonDict.setName(mSn, 0, String.valueOf(id), CommonDict.getValidNum(mHandle));
        }
        finish();
    }

}
