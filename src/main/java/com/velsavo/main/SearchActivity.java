/*
 * Search entry screen: typed text is sent to SearchRequestList as "SearchKay" in a Bundle under
 * "searchtag". The speak button starts the platform speech recognizer; its results come back
 * through onActivityResult and appear in a single-choice dialog whose positive button copies the
 * chosen phrase into the search box. If no recognizer is installed, a dialog offers to open a
 * download link built from the server address saved in shared preferences. ButtonOnClick tracks
 * the selected index between dialog clicks, and voiceResults holds the choices it indexes into.
 */
package com.velsavo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velsavo.function.Systeminformation;

import java.util.ArrayList;

public class SearchActivity extends Activity {
    public static final String SHARED_MAIN = "main";
    public static final String USER_NAME = "username";
    public static final String KEY_NUMBER = "number";

    /**
     * Choices of the most recent recognition dialog; ButtonOnClick indexes into it.
     */
    private String[] voiceResults;
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 4321;
    /**
     * Replaced by a new listener with index 0 before every recognition dialog, so its initial
     * index of 1 is not used by that dialog.
     */
    private ButtonOnClick buttonclick = new ButtonOnClick(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        Button btnSearch = (Button) findViewById(R.id.btnsearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                EditText editsearch = (EditText) findViewById(R.id.editsearchkay);
                // Only an exactly empty string is rejected; whitespace-only text is still sent as
                // a search.
                if (editsearch.getText().toString().compareTo("") == 0) {
                    Systeminformation.showDilog("提示","检索内容不能为空！请确认你的输入",
                            SearchActivity.this);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("SearchKay", editsearch.getText()
                            .toString());
                    intent.putExtra("searchtag", bundle);
                    intent.setClass(SearchActivity.this,
                            SearchRequestList.class);
                    startActivity(intent);
                    // Build.VERSION.SDK is a string, so it is parsed before comparing against the
                    // API level constant.
                    if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
                        // 翻页渐变效果
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                }
            }
        });

        Button btnSpeak = (Button) findViewById(R.id.btnspeak);
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "开始语音");
                    // Throws ActivityNotFoundException when no app handles the speech intent,
                    // which leads to the download prompt.
                    startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SearchActivity.this,
                            "ActivityNotFoundException(没有找到设备)", Toast.LENGTH_LONG)
                            .show();
                    Downloaddialog();
                }
            }
        });
        Button btnsearchcancel = (Button) findViewById(R.id.btnsearchcancel);
        btnsearchcancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
                && resultCode == RESULT_OK) {
            // The phrases are joined with commas and split again; for example ["a b", "c"] becomes
            // "a b,c," and splits back to two choices, since split drops the trailing empty entry,
            // but a phrase containing a comma becomes several choices.
            ArrayList<String> result = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String resultdata = "";
            //弹出对话框
            for (int i = 0; i < result.size(); i++) {
                resultdata = resultdata + result.get(i) + ",";
            }
            voiceResults = resultdata.split(",");
            // Index 0 matches the preselected item passed to setSingleChoiceItems, so pressing OK
            // without touching the list uses the first phrase.
            buttonclick = new ButtonOnClick(0);
            new AlertDialog.Builder(this)
                    .setTitle("选择数据")
                    .setSingleChoiceItems(voiceResults, 0, buttonclick)
                    .setPositiveButton("确定", buttonclick)
                    .setNegativeButton("取消", buttonclick).show();

            Toast.makeText(SearchActivity.this, resultdata, Toast.LENGTH_LONG)
                    .show();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void Downloaddialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
        builder.setMessage("您没有安装语音插件,确认要下载吗？");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences mShared = getSharedPreferences(
                                SearchActivity.SHARED_MAIN, MODE_PRIVATE);
                        String number = mShared.getString(
                                SearchActivity.KEY_NUMBER, "请填写服务器地址");
                        System.out.println("地址是=====" + number);

                        // Download URL is built from the saved host:port; if no address was saved,
                        // the preference default text is inserted instead.
                        Uri uri = Uri.parse("http://" + number
                                + "/ml/download/voice.apk");
                        Intent intent = (new Intent(Intent.ACTION_VIEW, uri));
                        startActivity(intent);
                        // This screen closes once the browser intent has been started.
                        SearchActivity.this.finish();
                    }
                });
        builder.setNegativeButton("取消", null);

        builder.create().show();
    }

    private class ButtonOnClick implements DialogInterface.OnClickListener {
        private int Index;

        public ButtonOnClick(int Index) {
            this.Index = Index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // List taps pass a position of 0 or more, while the buttons pass negative constants,
            // so the two cases never overlap; the negative button matches neither branch and
            // changes nothing.
            if (which >= 0) {
                Index = which;
            } else if (which == DialogInterface.BUTTON_POSITIVE) {// 点击确定按钮
                EditText myText = (EditText) findViewById(R.id.editsearchkay);
                myText.setText(voiceResults[Index]);
            }
        }
    }
}
