/*
 * Tab host for the book-recommendation section. onCreate adds three tabs in order: catalogue
 * recommendation, web recommendation and the reader's own recommendations. Each tab's content is a
 * separate activity started from an Intent, and the first tab is selected by default.
 */
package com.velsavo.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * 书刊推荐：书目荐购、网络荐购、我的荐购
 */
public class RecommendTabActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab("tab1", R.string.recommendsearch, R.drawable.recommandsearch, RecommandSearchActivity.class);
		addTab("tab2", R.string.recommendinter, R.drawable.recommandintert, RecommandIntertSearchActivity.class);
		addTab("tab3", R.string.mycommand, R.drawable.mycommand, MyCommandBookActivity.class);
		// Index 0 is the first tab added, the catalogue recommendation search; the indices follow
		// the order of the addTab calls above.
		getTabHost().setCurrentTab(0);
	}

	/**
	 * Builds one tab: the tag identifies the tab within the host, the label and icon are resolved
	 * from resources, and the content is an explicit Intent to the given activity class, which the
	 * TabHost starts as an embedded child activity.
	 */
	private void addTab(String tag, int resLabel, int resIcon, Class<?> content) {
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(new Intent(this, content)));
	}
}
