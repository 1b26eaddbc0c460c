/*
 * Shows a paged list of reservation records ("预约到馆") loaded from a library server, ten records per
 * page. Each load runs on a worker thread that reads the server host:port from shared preferences,
 * fetches one page from the remote service, then fetches book details for every record to build
 * display rows. When the thread ends it posts to a Handler, which binds the rows to the ListView
 * on the UI thread, shows the page summary and dismisses the progress dialog. The toolbar moves
 * PageIndex and reloads, and tapping a row opens BookViewActivity. The worker writes listItem,
 * PageCount and SearchInfor, and the handler reads them.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.velsavo.gintf.api.service.IGdlisnetManager;
import cn.com.velsavo.gintf.api.util.ApiHelper;
import cn.com.velsavo.gintf.api.util.DateUtils;
import cn.com.velsavo.gintf.api.util.JsonToListUtils;
import cn.com.velsavo.gintf.api.util.ObjectUtils;

import com.velsavo.control.ToolBar;
import com.velsavo.function.Systeminformation;
import com.velsavo.handler.CrashHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservedListActivity extends Activity {

    /**
     * Preference file and key holding the server address; SearchActivity reads the same file and
     * key with the same string values.
     */
    public static final String SHARED_MAIN = "main";
    public static final String KEY_NUMBER = "number";

    /**
     * Parallel to MainMenu: position i gives the icon for menu entry i, and the toolbar click
     * switch relies on the same positions (0 first, 1 previous, 2 next, 3 last, 4 back).
     */
    public static int ItemImg[] = {android.R.drawable.ic_dialog_map,
            android.R.drawable.ic_dialog_dialer, android.R.drawable.ic_dialog_dialer, android.R.drawable.ic_dialog_map, android.R.drawable.ic_dialog_alert};
    public static String[] MainMenu = {"第一页", "上一页", "下一页", "最后一页", "返回"};
    /**
     * Rows for the list adapter, replaced with a fresh list at the start of every load and filled
     * on the worker thread before the handler reads it.
     */
    ArrayList<HashMap<String, Object>> listItem = null;
    /**
     * 1-based page number used to compute the request offset.
     */
    private int PageIndex = 1;
    /**
     * Total pages reported by the server; it stays 0 until a load succeeds or when the server
     * omits totalPage.
     */
    private int PageCount = 0;
    private ProgressDialog progressDialog;
    private String SearchInfor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expiredlist);

        // Registered before any data is loaded, so the handler is in place before the first
        // background request starts.
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);

        TextView titlecaption = (TextView) findViewById(R.id.titlecaption);
        titlecaption.setText("预约到馆");
        // Loads the first page at once; the toolbar and buttons only re-trigger this same method.
        BuindSearchList(1);
        ToolBar myTool = (ToolBar) findViewById(R.id.gridview_toolbar);
        myTool.setTollBarAdapter(MainMenu, ItemImg);
        // 监听toolbar
        myTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // arg2 is the toolbar position, matching the order of MainMenu.
                switch (arg2) {
                    case 0:
                        PageIndex = 1;
                        BuindSearchList(PageIndex);
                        break;
                    case 1:
                        if (PageIndex <= 1) {
                            Toast.makeText(ReservedListActivity.this, "已经是第一页了 :-)",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            PageIndex--;
                            BuindSearchList(PageIndex);
                        }
                        break;
                    case 2:
                        // With PageCount 0 (nothing loaded yet) this branch is always taken and
                        // PageIndex is pinned to 1, so "next" never requests a page past the
                        // reported total.
                        if (PageIndex >= PageCount) {
                            PageIndex = Math.max(PageCount, 1);
                            Toast.makeText(ReservedListActivity.this, "已经是最后一页了 :-)",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            PageIndex++;
                            BuindSearchList(PageIndex);
                        }
                        break;
                    case 3:
                        // Jumps to the reported last page; for example, PageCount 7 loads page 7,
                        // while PageCount 0 falls back to page 1 so the offset never goes
                        // negative.
                        PageIndex = Math.max(PageCount, 1);
                        BuindSearchList(PageIndex);
                        break;
                    case 4:
                        ReservedListActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        });

        Button buttonexpiredrefresh = (Button) findViewById(R.id.buttonexpiredrefresh);
        buttonexpiredrefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BuindSearchList(1);
            }
        });
        // Opens MyLibraryActivity on top of this screen rather than finishing it.
        Button buttonexpiredhome = (Button) findViewById(R.id.buttonexpiredhome);
        buttonexpiredhome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myintent = new Intent();
                myintent.setClass(ReservedListActivity.this,
                        MyLibraryActivity.class);
                startActivity(myintent);
            }
        });
    }

    /**
     * Sets PageIndex, shows a modal, non-cancelable progress dialog and starts a worker thread;
     * the dialog is dismissed only in the handler, which the thread always messages after its
     * try/catch, whether or not the load failed.
     */
    private void BuindSearchList(final int Page) {
        PageIndex = Page;
        progressDialog = ProgressDialog.show(this, null, "数据加载中,请等待...",
                true, false);
        Thread t = new Thread(new Runnable() {
            public void run() {
                SharedPreferences mShared = getSharedPreferences(
                        ReservedListActivity.SHARED_MAIN, MODE_PRIVATE);
                String number = mShared.getString(
                        ReservedListActivity.KEY_NUMBER, "请填写服务器地址");
                // number为服务器地址(主机:端口)
                String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
                // A new list is built each time, so rows from the previous page never mix with the
                // new ones.
                listItem = new ArrayList<HashMap<String, Object>>();
                try {
                    IGdlisnetManager iGdlisnetManager = ApiHelper
                            .createClient(webaddress, IGdlisnetManager.class, getClassLoader());
                    if (iGdlisnetManager == null)
                        throw new Exception("connect faild");

                    // Offset is (PageIndex - 1) * 10 with a page size of 10; page 3 asks for
                    // records 20 to 29.
                    String resultString = iGdlisnetManager
                            .getBespokenReturnQueryResult("", null,
                                    (PageIndex - 1) * 10, 10);
                    if (ObjectUtils.isNotEmpty(resultString)) {
                        Map<String, Object> object = JsonToListUtils
                                .getMap(resultString);
                        // 分页数据
                        String Inresultstr = String.valueOf((object
                                .get("pagination")));
                        // The response nests paging data under "pagination" as JSON, so that value
                        // is turned back into a string and parsed again.
                        Map<String, Object> Inobject = JsonToListUtils
                                .getMap(Inresultstr);

                        // 分页总页数
                        PageCount = ObjectUtils.isNotEmpty(Inobject.get("totalPage")) ? Integer
                                .parseInt(String.valueOf(Inobject
                                        .get("totalPage"))) : 0;
                        // 记录总数
                        Integer TotalCount = ObjectUtils.isNotEmpty(Inobject.get("totalRecord")) ? Integer
                                .parseInt(String.valueOf(Inobject
                                        .get("totalRecord"))) : 0;
                        // Summary line shown above the list; it reflects the page requested, not a
                        // clamped value.
                        SearchInfor = "记录数:" + TotalCount + "  页数:" + PageCount + "  当前第"
                                + (PageIndex) + "页";
                        // items数据
                        String mapresultstr = String.valueOf(object.get("items"));
                        if (ObjectUtils.isNotEmpty(mapresultstr)) {
                            // 将JSON转换为List
                            List<Map<String, Object>> MapList = JsonToListUtils
                                    .getList(mapresultstr);
                            // Each reservation costs one more remote call for its book details, so
                            // a full page makes up to 11 requests.
                            for (Map<String, Object> listmap : MapList) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("ItemImage", R.drawable.mm_submenu_normal);
                                // 获取书的编号
                                long bookbarcode = Long.parseLong(String
                                        .valueOf(listmap.get("主键码")));
                                // 请求书的资料
                                String resultstrbook = iGdlisnetManager
                                        .getBookInforByMainKey(bookbarcode);
                                // A non-numeric or missing 主键码 makes parseLong throw, which skips
                                // to the generic catch; rows already added stay in listItem and
                                // are still shown.
                                Map<String, Object> mapbook = JsonToListUtils
                                        .getMap(resultstrbook);
                                map.put("ItemTitle", mapbook.get("题名2"));
                                // Detail text is built only from fields that are present, each
                                // later one prefixed with a line break, so a record with only 姓名
                                // starts with that line break.
                                String bookmessage = "";
                                if (ObjectUtils.isNotEmpty(mapbook.get("责任者2"))) {
                                    bookmessage = bookmessage
                                            + "责任者:"
                                            + String.valueOf(mapbook.get("责任者2"));
                                }
                                if (ObjectUtils.isNotEmpty(mapbook.get("出版者2"))) {
                                    bookmessage = bookmessage
                                            + "\n\r出版者:"
                                            + String.valueOf(mapbook.get("出版者2"));
                                }
                                if (ObjectUtils.isNotEmpty(listmap.get("读者条码"))) {
                                    bookmessage = bookmessage
                                            + "\n\r读者条码:"
                                            + String.valueOf(listmap.get("读者条码"));
                                }
                                if (ObjectUtils.isNotEmpty(listmap.get("姓名"))) {
                                    bookmessage = bookmessage
                                            + "\n\r姓名:"
                                            + String.valueOf(listmap.get("姓名"));
                                }
                                if (ObjectUtils.isNotEmpty(listmap.get("单位"))) {
                                    bookmessage = bookmessage
                                            + "\n\r单位:"
                                            + String.valueOf(listmap.get("单位"));
                                }
                                // 通知时间 is read as a numeric value and turned into a Date before
                                // formatting.
                                if (ObjectUtils.isNotEmpty(listmap.get("通知时间"))) {
                                    Date date = DateUtils.longToDate(Long
                                            .parseLong(String.valueOf(listmap
                                                    .get("通知时间"))));
                                    bookmessage = bookmessage
                                            + "\n\r通知时间:"
                                            + DateUtils.DateToString(date);
                                }
                                map.put("ItemText", bookmessage);
                                // Keeps the raw 主键码 on the row so a tap can pass it on to the
                                // detail screen.
                                map.put("Itemkay", listmap.get("主键码"));
                                listItem.add(map);
                            }
                        }
                    }
                } catch (IOException e1) {
                    // All three catch blocks show the same dialog text; only the exception message
                    // differs.
                    Systeminformation.showDilog("错误", "错误信息:" + e1.getMessage(), ReservedListActivity.this);
                    e1.printStackTrace();
                } catch (SQLException e2) {
                    Systeminformation.showDilog("错误", "错误信息:" + e2.getMessage(), ReservedListActivity.this);
                    e2.printStackTrace();
                } catch (Exception e3) {
                    Systeminformation.showDilog("错误", "错误信息:" + e3.getMessage(), ReservedListActivity.this);
                    e3.printStackTrace();
                }
                // Sent after any outcome, so the UI thread always rebinds the list and the dialog
                // is always dismissed.
                handler.sendEmptyMessage(0);
            }
        });
        t.start();
    }

    /**
     * Runs on the thread that created the activity, which is the UI thread, so view updates happen
     * here rather than in the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextView txtsearchinfor = (TextView) findViewById(R.id.txtsearchinfor);
            txtsearchinfor.setText("  " + SearchInfor);

            // Maps the four row keys to the four views in requestlistitem by position; an absent
            // ItemTitle leaves that view empty.
            SimpleAdapter listItemAdapter = new SimpleAdapter(
                    ReservedListActivity.this, listItem,
                    R.layout.requestlistitem, new String[]{"ItemImage",
                    "ItemTitle", "ItemText", "Itemkay"}, new int[]{R.id.ItemImage,
                    R.id.ItemTitle, R.id.ItemText, R.id.Itemkay});
            ListView list = (ListView) findViewById(R.id.listView1);
            list.setAdapter(listItemAdapter);

            // item单击的监听
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // Reads the key back from the clicked row map and passes it as "MainKay"
                    // inside a Bundle under "tag".
                    String strkay = String.valueOf(((HashMap<String, Object>) arg0
                            .getItemAtPosition(arg2)).get("Itemkay"));
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("MainKay", strkay);
                    intent.putExtra("tag", bundle);
                    intent.setClass(ReservedListActivity.this,
                            BookViewActivity.class);
                    startActivity(intent);
                }
            });
            // Dismisses the dialog created by the most recent load call.
            progressDialog.dismiss();
        }
    };
}
