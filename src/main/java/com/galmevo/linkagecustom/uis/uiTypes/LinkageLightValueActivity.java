/*
 * Edits a light setting in a LinkageLightView and returns it through the "key.arr" integer list
 * with result code 10002. The intent supplies a title, a style (STYLE_RGB or STYLE_WARM) and up to
 * two values. In RGB style a single value packs brightness into its top byte and the colour into
 * the low 24 bits; in warm style the panel value and the progress travel as two separate values.
 * getExtraData fills the fields that onCreate pushes into the view, and pageBackAction reads them
 * back from the view when OK is tapped.
 */
package com.galmevo.linkagecustom.uis.uiTypes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.uis.view.LinkageLightView;

import java.util.ArrayList;

public class LinkageLightValueActivity extends BaseActivity {
	public static final int STYLE_RGB         = 0;  // RGB 样式
	public static final int STYLE_WARM        = 1;  // 暖光 样式

	private LinkageLightView mLightView;
    
    private String title;
    private int mViewStyle = STYLE_RGB;  // view style
    private int mValue1; // 上报值1
    private int mValue2; // 上报值2

    // 临时值
    private int color;
	private int progress;

    /**---------------------------------------------
	 * 								数据管理
	 *---------------------------------------------**/
    private void getExtraData() {
      Bundle bundle = getIntent().getExtras();
      if ( bundle != null ) {
          title = bundle.getString("title");
          mViewStyle = bundle.getInt("key.style", 0);
          ArrayList<Integer> intArr = bundle.getIntegerArrayList("key.arr");

          if (intArr != null) {
          		// Any value not supplied stays 0.
          		if (intArr.size() > 0) {
					mValue1 = intArr.get(0);
				}
				if (intArr.size() > 1) {
					mValue2 = intArr.get(1);
				}
          }

		  if (mViewStyle == STYLE_RGB) {
			  // For example, mValue1 0x80FF0000 gives color 0xFF0000 and progress 0x80, which is
			  // 128.
			  color = mValue1 & 0xFFFFFF; // 去除透明度
        	  progress = Color.alpha(mValue1); // 取出透明度做亮度
		  }
      }
    }
    
    /**
	 * 点击确定时回传设置结果
	 */
    private void pageBackAction() {
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      ArrayList<Integer> intArr = new ArrayList<Integer>();

      if (mViewStyle == STYLE_RGB) {
        color = mLightView.getPanelValue();
        progress = mLightView.getProgress();
        // This reverses the unpacking: progress 128 and color 0xFF0000 give 0x80FF0000, which is a
        // negative int because the top bit is set.
        mValue1 = (progress << 24) | (color & 0xFFFFFF);
        intArr.clear();
        intArr.add(mValue1);
        bundle.putIntegerArrayList("key.arr", intArr);
      } else { // Warm
        mValue1 = mLightView.getPanelValue();
        mValue2 = mLightView.getProgress();
        intArr.clear();
        intArr.add(mValue1);
        intArr.add(mValue2);
        bundle.putIntegerArrayList("key.arr", intArr);
      }
      
      intent.putExtras(bundle);
      setResult(10002, intent);
    }

    /**
     * Only the values are put in the bundle, so the page opens with no title and its style falls
     * back to STYLE_RGB.
     */
    public static void showThisPage(@NonNull Activity activity, @NonNull int[] arr,
			int requestCode) {
		Bundle bundle = new Bundle();
		Intent in = new Intent(activity, LinkageLightValueActivity.class);

		ArrayList<Integer> intArr = new ArrayList<Integer>();
		for (int v : arr) {
			intArr.add(v);
		}
		bundle.putIntegerArrayList("key.arr", intArr);
  
	    in.putExtras(bundle);
	    activity.startActivityForResult(in, requestCode);
    }
    
	/* Activity 生命周期方法 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getExtraData();

        mLightView = new LinkageLightView(this);
        setContentView(mLightView);
		
		setTitleVisibility(true);//设置标题是否可见
		setTitle(title);
		// The style is set first, and the value pair sent to the view is then chosen by that
		// style.
		mLightView.setPanelStyle(mViewStyle);
		if (mViewStyle == STYLE_RGB) {
		    mLightView.setPanelValue(color);
			mLightView.setProgress(progress);
		} else {
		    mLightView.setPanelValue(mValue1);
		    mLightView.setProgress(mValue2);
		}
		
		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is stored before finish, so the calling activity receives it.
				pageBackAction();
				finish();
			}
		});
	}
}
