/*
 * Keyword form for the web-recommendation tab. An empty keyword shows a notice dialog; otherwise
 * the keyword is passed in a Bundle to RecommandIntertrRequestActivity, which runs the search and
 * shows the results.
 */
package com.velsavo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velsavo.function.Systeminformation;

/**
 * 网络荐购：输入关键词，检索结果由RecommandIntertrRequestActivity显示
 */
public class RecommandIntertSearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendintertsearch);
		final EditText editText1 = (EditText) findViewById(R.id.editText1);
		Button button = (Button) findViewById(R.id.btnrecommandintertsearch);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// compareTo("") returns 0 only for an exactly empty string, so input made only of
				// spaces is not treated as empty and is sent as a keyword.
				if (editText1.getText().toString().compareTo("") == 0) {
					// The dialog is given getParent(), the hosting tab activity when this screen
					// runs as a tab of RecommendTabActivity, as its owner rather than this
					// embedded activity.
					Systeminformation.showDilog("提示", "关键词不能为空！请确认你的输入", RecommandIntertSearchActivity.this.getParent());
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("keywords", editText1.getText().toString());
					// The keyword travels inside a Bundle stored under the extra "tag", with the
					// key "keywords", so the receiving screen must read it through
					// getBundleExtra("tag").
					intent.putExtra("tag", bundle);
					intent.setClass(RecommandIntertSearchActivity.this, RecommandIntertrRequestActivity.class);
					startActivity(intent);
				}
			}
		});
	}
}
