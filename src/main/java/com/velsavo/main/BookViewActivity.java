/*
 * Hosts three tabs for one book: details, holdings and MARC, each started with the "MainKay" value
 * from the incoming bundle. Horizontal flings step through the tabs and wrap around, and each
 * change slides the new tab in from the side it came from. dispatchTouchEvent feeds every touch to
 * the gesture detector. onFling works out the next index and calls setCurrentTab, and the
 * tab-change listener compares that index with the currentView field to pick the animation before
 * storing it. Because onFling changes only a local copy, the field still holds the old index when
 * the listener runs.
 */
package com.velsavo.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.velsavo.handler.CrashHandler;

/**
 * 书籍详细信息
 */
public class BookViewActivity extends TabActivity {

	private GestureDetector gestureDetector;
	
	View.OnTouchListener gestureListener;
	private TabHost tabHost;

	private TabHost.TabSpec tabSpec;

	private Intent intentSet;

	/**
	 * Together with the two constants below: a fling counts only if it moves more than 120
	 * horizontally, drifts at most 250 vertically, and exceeds 200 in horizontal velocity.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;

	private static final int SWIPE_MAX_OFF_PATH = 250;

	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * 最后一个tab的下标
	 */
	private static int maxTabIndex = 2;

	/**
	 * 当前显示的tab
	 */
	int currentView = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler  
		crashHandler.init(this);

		// The detector is created before onCreate returns, so dispatchTouchEvent has it before any
		// touch arrives.
		initTableHost();
		
		// 绑定监听器
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	private void initTableHost() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("tag");
		// The same key is forwarded unchanged to all three tabs.
		String str = bundle.getString("MainKay"); 
		Log.i("BookViewActivity","接收到字符串:"+str);
		/** 主页的Intent */
		Intent intent1 = new Intent();
		Bundle b = new Bundle();  
		b.putString("MainKay", str);
		intent1.putExtra("tag", b);
		/** 预约的Intent */
		Intent intent2 = new Intent();
		Bundle b2 = new Bundle();  
		b2.putString("MainKay", str);
		intent2.putExtra("tag", b2);
		// 取出TabActivity中的TabHost
		tabHost = super.getTabHost();

		LayoutInflater.from(this).inflate(R.layout.tabs,
				tabHost.getTabContentView(), true);

		intentSet = intent1.setClass(this, BaseViewActivity.class);
		tabSpec = tabHost
				.newTabSpec("tab1")
				.setIndicator("书目信息",
						getResources().getDrawable(R.drawable.tab_address_pressed))
				.setContent(intentSet);
		tabHost.addTab(tabSpec);

		intentSet = intent2.setClass(this,
				SubscribelistActivity.class);
		tabSpec = tabHost
				.newTabSpec("tab2")
				.setIndicator("馆藏信息",
						getResources().getDrawable(R.drawable.tab_weixin_normal))
				.setContent(intentSet);
		tabHost.addTab(tabSpec);

		// The MARC tab reuses bundle b from the first tab; it carries the same key.
		tabSpec = tabHost.newTabSpec("tab3").setIndicator("MARC",
				getResources().getDrawable(R.drawable.tab_settings_normal))
				.setContent(new Intent(this, MarcViewActivity.class).putExtra("tag", b));
		tabHost.addTab(tabSpec);

		// Starting on tab 0 matches currentView's initial value, so the first comparison is
		// correct.
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				View currentTabView = getTabHost().getCurrentView();
				// if going right, new panel in from right
				if (getTabHost().getCurrentTab() > currentView) {
					currentTabView
							.setAnimation(inFromRightAnimation());
				}
				// if going left, new panel in from left
				else {
					currentTabView
							.setAnimation(inFromLeftAnimation());
				}
				// Stores the index for the next change's direction test.
				currentView = getTabHost().getCurrentTab();
			}
		});

	}

	public Animation inFromRightAnimation() {

		// Starts one parent width to the right and slides to rest over 240 ms, speeding up as it
		// goes.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(240);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public Animation inFromLeftAnimation() {
		// Mirror of inFromRightAnimation, starting one parent width to the left.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(240);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event handled, it is turned into a cancel so child views
		// abandon their gesture; the event is still dispatched either way.
		if (gestureDetector.onTouchEvent(ev))
			ev.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 手势监测器
	 */
	class MyGestureDetector extends SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			TabHost tabHost = getTabHost();
			// 局部下标：onTabChanged 仍以字段中的原下标判断滑动方向
			int currentView = BookViewActivity.this.currentView;
			System.out.println("************");
				try {
					// Too much vertical travel means this is not a horizontal swipe.
					if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
						return false;
					// right to left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						Log.i("test", "right");
						// Right-to-left advances and wraps past the last tab: 1 goes to 2, 2 goes
						// to 0.
						if (currentView == maxTabIndex) {
							currentView = 0;
						} else {
							currentView++;
						}
						tabHost.setCurrentTab(currentView);
					}
					// left to right swipe
					else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						Log.i("test", "left");
						// Left-to-right goes back and wraps: 1 goes to 0, 0 goes to maxTabIndex
						// (2).
						if (currentView == 0) {
							currentView = maxTabIndex;
						} else {
							currentView--;
						}
						tabHost.setCurrentTab(currentView);
					}
				} catch (Exception e) {
				}
			// The fling is never reported as consumed.
			return false;
		}
	}

}
