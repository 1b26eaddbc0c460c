/*
 * Hosts three screens as tabs: ChangePassWordActivity, LostCardActivity and CirLogSearchActivity.
 * A RadioGroup acts as the visible tab strip, and each checked button switches the TabHost by tag.
 * onCreate must call prepareIntent before setupIntent, because the tabs are built from those
 * intents. setupIntent must run before the first setCurrentTabByTag, because it assigns mTabHost.
 */
package com.velsavo.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class ReaderAntherTabActivily extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * These tags link each radio button in onCheckedChanged to the tab of the same tag.
	 */
	private static final String TAB_TAG_CHANGE = "tab_tag_change";
	private static final String TAB_TAG_LOST = "tab_tag_lost";
	private static final String TAB_TAG_CIR = "tab_tag_cir";

	private RadioGroup mainTab;

	private TabHost mTabHost;

	private Intent mChangePssword;
	private Intent mLostCard;
	private Intent mCirLog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readeranthertab);
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		prepareIntent();
		setupIntent();

		mTabHost.setCurrentTabByTag(TAB_TAG_CHANGE);
	}

	private void prepareIntent() {
		mChangePssword = new Intent(this, ChangePassWordActivity.class);
		mLostCard = new Intent(this, LostCardActivity.class);
		mCirLog = new Intent(this, CirLogSearchActivity.class);
	}

	private void setupIntent() {
		mTabHost = this.getTabHost();

		mTabHost.addTab(buildTabSpec(TAB_TAG_CHANGE, R.string.changepassword, R.drawable.changepassword,
				mChangePssword));
		mTabHost.addTab(buildTabSpec(TAB_TAG_LOST, R.string.lostcard, R.drawable.lostcard, mLostCard));
		mTabHost.addTab(buildTabSpec(TAB_TAG_CIR, R.string.cirlog, R.drawable.cirlog, mCirLog));
	}

	/**
	 * Each tab gets a label from a string resource and an icon from a drawable, and its content is
	 * the activity that the intent starts.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		switch (id) {
		case R.id.radio_button0:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_CHANGE);
			break;
		case R.id.radio_button1:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_LOST);
			break;
		case R.id.radio_button2:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_CIR);
			break;

		default:
			break;

		}

	}

}
