/*
 * Shows three tabs, each backed by its own activity, and lets the user switch between them by
 * tapping or by a horizontal fling anywhere on the screen. Every touch passes through
 * dispatchTouchEvent into a gesture detector. Its fling handler picks the next or previous tab
 * index and wraps at both ends. Any tab change, by tap or by fling, fires the tab-change listener.
 * The listener slides the new content in from the right or the left by comparing the new index
 * with currentView, then stores the new index there.
 */
package com.velsavo.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

public class ReaderTableActivity extends TabActivity {
	private Intent intentSet;
	private TabHost.TabSpec tabSpec;
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTableHost();
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	private void initTableHost() {
		tabHost = super.getTabHost();
		// Tab content layout is inflated into the host's content view before any tab is added.
		LayoutInflater.from(this).inflate(R.layout.tabs,
				tabHost.getTabContentView(), true);
		// intentSet and tabSpec are reused for each tab; indexes 0, 1 and 2 follow the addTab
		// order, which maxTabIndex matches.
		intentSet = new Intent(this, ReaderBaseInforActivity.class);
		tabSpec = tabHost.newTabSpec("tab1")
				.setIndicator("读者信息", getResources().getDrawable(R.drawable.userinofr))
				.setContent(intentSet);
		tabHost.addTab(tabSpec);
		intentSet = new Intent(this, test2Activity.class);
		tabSpec = tabHost.newTabSpec("tab2")
				.setIndicator("我的借阅", getResources().getDrawable(R.drawable.xjtushu))
				.setContent(intentSet);
		tabHost.addTab(tabSpec);
		intentSet = new Intent(this, ReaderAntherTabActivily.class);
		tabSpec = tabHost.newTabSpec("tab3")
				.setIndicator("其他", getResources().getDrawable(R.drawable.anther))
				.setContent(intentSet);
		tabHost.addTab(tabSpec);
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				View currentViewNow = getTabHost().getCurrentView();
				// Example: going from tab 0 to tab 2 slides in from the right, while a wrap from 2
				// back to 0 slides in from the left.
				if (getTabHost().getCurrentTab() > currentView) {
					currentViewNow.setAnimation(inFromRightAnimation());
				} else {
					currentViewNow.setAnimation(inFromLeftAnimation());
				}
				// This must come after the comparison so the next change is measured against this
				// tab.
				currentView = getTabHost().getCurrentTab();
			}
		});
	}
	//点击tab时候的效果
    
    int currentView=0;
    
    public Animation inFromRightAnimation() {
         
        // Starts one parent width to the right and ends in place, with no vertical movement; over
        // 240 ms it starts slow and speeds up.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
                );
        inFromRight.setDuration(240);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }
 
    public Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(240);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }
    //手势检测
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    /**
     * Thresholds in pixels and pixels per second: a swipe needs over 120 px horizontal travel,
     * over 200 px/s horizontal speed and at most 250 px vertical drift.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    //最后一个tab的索引
    private static int maxTabIndex = 2 ;
    
	 @Override
	  public boolean dispatchTouchEvent(MotionEvent ev) {
	     // When the detector reports the event as consumed, the event becomes ACTION_CANCEL before
	     // normal dispatch, so child views drop the gesture they were tracking.
	     if (gestureDetector.onTouchEvent(ev)) {
	             ev.setAction(MotionEvent.ACTION_CANCEL);
	     }
	    return super.dispatchTouchEvent(ev);
	   }
	 
        class MyGestureDetector extends GestureDetector.SimpleOnGestureListener{
        @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
            	  final TabHost tabHost= getTabHost();
            	  // Uses a local copy so the field still holds the old index when the listener
            	  // compares it.
            	  int currentView = ReaderTableActivity.this.currentView;
                try
                {
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                        return false;
 
                    // right to left swipe
                    if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        Log.i("test","right");
                        // Example: down at x=400 and up at x=250 gives 150 px, which is over 120,
                        // so the index moves forward; from tab 2 it wraps to 0.
                        if (currentView == maxTabIndex){
                        	currentView=0;
                        }else{
                        	currentView++;
                        }
                        // This fires onTabChanged, which compares with the field's previous index
                        // and then updates it.
                        tabHost.setCurrentTab(currentView);
                    }
 
                    // left to right swipe
                    else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        Log.i("test","left");
                        if (currentView == 0){
                        	currentView=maxTabIndex;
                        }else{
                        	currentView--;
                        }
                        tabHost.setCurrentTab(currentView);
                    }
                }
                catch (Exception e)
                {
                }
                // Every branch returns false, so this callback never reports the fling as
                // consumed.
                return false;
            }
        }
        
}
