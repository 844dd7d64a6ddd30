/*
 * Runs a full-screen onboarding pager of five fragments: four fixed guide pages, then a last page
 * that is the speech guide when the language is Chinese and speech control is supported, and the
 * fifth guide otherwise. initSubView builds the fragment list, then initView attaches the adapter,
 * the page listener and a dot indicator that follows the selected page. Selecting a page starts
 * that fragment's animations. The current page is saved to preferences on pause, read back on
 * resume and reset to zero on destroy.
 */
package com.galmevo.guidenew;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.PagerPoint;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class NewGuideMainActivity extends BaseActivity {
	
	private ViewPager pager;
	private PagerPoint pagerPointView;
	
	/**
	 * Page order for the adapter. Index i here is pager position i, which onPageSelected relies on
	 * when it picks the fragment to animate.
	 */
	private ArrayList<Fragment> list;
	private NewFragmentGuide1 guide1;
	private NewFragmentGuide2 guide2;
	private NewFragmentGuide3 guide3;
	private NewFragmentGuide4 guide4;
	private NewFragmentGuide5 guide5;
	private NewFragmentGuideSpeech guideSpeech;
	private MyAdapter adapter;
	public static final float width = 1440, height = 2560;
	public static final String CURRENTPOSTION = "CurrentPostion";
	
	private int curPage;
	private RelativeLayout relGuide;
	/**
	 * Serves fragments straight from list, which initSubView fills; the adapter keeps no list of
	 * its own.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			System.out.println("---position: " + position);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	/**
	 * Requires pager, list and relGuide to be set by initSubView. The indicator's dot count comes
	 * from the list, so the list must be complete before this runs.
	 */
	private void initView() {

		adapter = new MyAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		
		adapter.notifyDataSetChanged();
		
		pager.setCurrentItem(curPage);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Stored so onPause can save it under CURRENTPOSTION.
				curPage=position;
				if (pagerPointView != null) {
					// the last page hides the page indicator
					if(position!=list.size()-1){
						pagerPointView.setVisibility(View.VISIBLE);
						pagerPointView.setSelectedPoint(position);
					}else{
						pagerPointView.setVisibility(View.GONE);
					}
					
				}
				switch (position) {
				case 0:
					guide1.startAnims();
					break;
				case 1:
					guide2.startAnims();
					break;
				case 2:
					guide3.startAnims();
					break;
				case 3:
					guide4.startAnims();
					break;
				case 4:
					// Uses the same test as initSubView, so the fragment animated here is the one
					// that was added at position 4.
					if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)
							&& ConfigUtils.is_support_speech_control){
						guideSpeech.startAnims();
					}else{
						guide5.startAnims();
					}
					break;
				}
			}
		});
		
		pagerPointView = new PagerPoint(this);
		pagerPointView.setNormalColor(getResources().getColor(R.color.transparent));
		pagerPointView.setSelectedColor(Color.parseColor("#ff99C3D4"));
		pagerPointView.setNormalStrokeColor(Color.parseColor("#ff99C3D4"));
		// Sizes are pixels of a 2560-pixel-high layout, scaled to the real screen height. At a
		// height of 1920 the factor is 0.75, which gives stroke 1 (1.5 truncated), dot 11 and
		// spacing 18.
		pagerPointView.setStrokeSize((int)(2f / 2560 * ScreenUtil.getScreenHeight()));
		pagerPointView.setPointSize((int)(15f / 2560 * ScreenUtil.getScreenHeight()));
		pagerPointView.setSpaceSize((int)(24f / 2560 * ScreenUtil.getScreenHeight()));
		pagerPointView.setPositionY(0.9410156F);
		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
		relGuide.addView(pagerPointView, -2, -2);
		pagerPointView.setTotalPointNum(list.size());
		pagerPointView.setSelectedPoint(curPage);
		
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		relGuide = (RelativeLayout)subFindViewById(R.id.rel_guide);
		guide1 = new NewFragmentGuide1();
		guide2 = new NewFragmentGuide2();
		guide3 = new NewFragmentGuide3();
		guide4 = new NewFragmentGuide4();
		pager = (ViewPager) findViewById(R.id.middle_pager);
		list = new ArrayList<Fragment>();
		list.add(guide1);
		list.add(guide2);
		list.add(guide3);
		list.add(guide4);
		if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)
				&& ConfigUtils.is_support_speech_control){
			guideSpeech = new NewFragmentGuideSpeech();
			list.add(guideSpeech);
		}else{
			guide5 = new NewFragmentGuide5();
			list.add(guide5);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the show-guide setting in Config after the inherited back handling has run.
		Config.getInstance(CLibApplication.getAppContext()).setShowGuide(false);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, passed as both value and mask, so
		// the status bar is hidden.
		window.setFlags(1024, 1024);
		setContentView(R.layout.page_new_guide);
		
		
		setTitleVisibility(false);
		// initView uses the views and the list that initSubView sets, so those must exist by this
		// point.
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the saved page so the next launch of this screen starts at the first page.
		ihomePref.edit().putInt(CURRENTPOSTION, 0).commit();
		System.gc();
		pager = null;
		list.clear();
		list = null;
	}
	@Override
	protected void onPause() {
		super.onPause();
		ihomePref.edit().putInt(CURRENTPOSTION, curPage).commit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the page that onPause saved.
		curPage = ihomePref.getInt(CURRENTPOSTION, 0);
	}
	
}
