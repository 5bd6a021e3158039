/*
 * Shows the signed-in user's order history in a pull-down list, fetched ten orders per page from
 * the getMyOrderList web service. loaddata, onRefresh and onMore each build a request from the
 * userId kept in the "landing" preferences. Each calls the service on a new thread, parses the
 * reply with getData and posts a result code to mUIHandler. Only mUIHandler changes list, the
 * adapter and the counters, and it does so on the UI thread. getData also stores two totals from
 * the last elements of the reply in static fields, which the initial-load branch shows. Tapping a
 * row opens HistoryDetailsActivity, while back and the grade-rule link replace this screen with
 * another.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.adaptey.MyIndentAdapter;
import com.jalvovo.ifindyou.commerce.entity.MyOrderForm;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;
import com.jalvovo.ifindyou.commerce.view.PullDownView;
import com.jalvovo.ifindyou.commerce.view.PullDownView.OnPullDownListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own pull-down listener (refresh and load-more), row click listener and button
 * click listener.
 */
public class HistoryIndentActivity extends Activity implements OnPullDownListener, OnItemClickListener, OnClickListener {
    private TextView tx;
    private View frame;
    /**
     * Posted to mUIHandler when a request fails, gets no reply or finds no network; it ends any
     * refresh or load-more that is running.
     */
    public static final int ERRORD = 5;// 错误状态
    private PullDownView mPullDownView;
    private ListView mListView;
    /**
     * Posted when a load-more reply has no orders.
     */
    public static final int ERRORDIVISOR = 3;// 没有更多数据
    /**
     * Posted by onRefresh when the first page has no orders.
     */
    public static final int NONEWDATA = 4;// 没有最新数据
    /**
     * Posted when a reply has no orders; the handler shows the empty-list notice.
     */
    public static final int WUSHUJU = 6;// 没有数据
    /**
     * Taken from the last element of the latest parsed reply and shown with the complaint label on
     * initial load; static, so every instance shares it.
     */
    private static String returncpCount;
    /**
     * Taken from the second-to-last element of the latest parsed reply and shown in
     * tv_count_indent on initial load.
     */
    private static String returnCount;
    private TextView ordersize;
    private TextView promisesize;
    private TextView tv_count_indent;
    private TextView tv_count_complaint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the feature is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_indent);
        // Runs before the views below are found, which is fine: the worker's messages are handled
        // on this same UI thread only after onCreate returns, by which time every field is set.
        loaddata();
        tv_grade_rule = (TextView) findViewById(R.id.grade_rule);
        tv_count_indent = (TextView) findViewById(R.id.tv_count_indent);
        tv_count_complaint = (TextView) findViewById(R.id.tv_count_complaint);
        frame = findViewById(R.id.frame);
        tx = (TextView) findViewById(R.id.tx);
        mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
        mPullDownView.setOnPullDownListener(this);
        mListView = mPullDownView.getListView();
        mListView.setOnItemClickListener(this);
        tv_grade_rule.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the second grade-rule screen and closes this one, so returning from it
                // does not come back here.
                Intent intent = new Intent(HistoryIndentActivity.this,GradeRuleActivity2.class);
                HistoryIndentActivity.this.startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back goes to the settings screen and finishes this one rather than popping the
                // back stack.
                Intent intent = new Intent(HistoryIndentActivity.this, SetingActivity.class);
                HistoryIndentActivity.this.startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void loaddata() {
        SharedPreferences sharedPreferences = HistoryIndentActivity.this.getSharedPreferences("landing",
                Context.MODE_PRIVATE);
        // A missing id is null, and the string concatenation below turns it into the text "null"
        // in the request.
        final String sp_id = sharedPreferences.getString("userId", null);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", sp_id+"");
        map.put("page", "1");
        map.put("pagesize", "10");
        // With no network nothing is requested and no message is posted, so the list stays empty.
        if (NetworkUtil.isNetwork(HistoryIndentActivity.this)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String returnStr = WEBUtil.getService("getMyOrderList", map,
                            "http://webService.orders.example/", Utils.ORDERSERVICE);
                    // A null reply ends the thread without posting anything, unlike the refresh
                    // and load-more paths.
                    if (returnStr == null) {
                        return;
                    }
                    DLog.log(returnStr + "shuju");
                    if ("-500".equals(returnStr)) {
                        // 状态错误
                        Message msg = mUIHandler.obtainMessage(ERRORD);
                        msg.sendToTarget();
                    } else {
                        List<MyOrderForm> data = getData(returnStr);
                        // An empty reply posts WUSHUJU and then still posts WHAT_DID_LOAD_DATA
                        // with the empty list. The handler shows the empty notice and then sets an
                        // adapter over the unchanged list.
                        if (data.size() <= 0) {
                            Message msg = mUIHandler.obtainMessage(WUSHUJU);
                            msg.sendToTarget();
                        }
                        DLog.log("初始化datasizi" + data.size());
                        // 状态正确
                        Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                        msg.obj = data;
                        msg.sendToTarget();
                    }

                }
            }

            ) {
            }.start();

        }
    }

    /**
     * Number of the last page appended to list; starts at 1 because loaddata fetches page 1, and
     * only the WHAT_DID_MORE branch raises it.
     */
    private int page = 1;

    @Override
    public void onRefresh() {
        // The worker compares against a copy taken here, while only the UI thread changes list.
        final List<MyOrderForm> shown = new ArrayList<MyOrderForm>(list);
        if (NetworkUtil.isNetwork(HistoryIndentActivity.this)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    SharedPreferences sharedPreferences = HistoryIndentActivity.this.getSharedPreferences("landing",
                            MODE_PRIVATE);
                    String sp_id = sharedPreferences.getString("userId", null);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userId", sp_id);
                    // Refresh always re-reads page 1, so only orders newer than those already
                    // shown can appear; page is left unchanged.
                    map.put("page", "1");
                    map.put("pagesize", "10");
                    String returnStr = WEBUtil.getService("getMyOrderList", map,
                            "http://webService.orders.example/", Utils.ORDERSERVICE);
                    if (returnStr == null) {
                        Message msg = mUIHandler.obtainMessage(ERRORD);
                        msg.sendToTarget();
                        return;
                    }
                    if ("-500".equals(returnStr)) {
                        // 状态错误
                        Message msg = mUIHandler.obtainMessage(ERRORD);
                        msg.sendToTarget();
                    } else {
                        List<MyOrderForm> data = getData(returnStr);
                        DLog.log("刷新时的datasazi");
                        // An empty page 1 posts both WUSHUJU and then NONEWDATA, because the size
                        // check below fails as well.
                        if (data.size() <= 0) {
                            Message msg = mUIHandler.obtainMessage(WUSHUJU);
                            msg.sendToTarget();
                        }

                        if (data.size() >= 1) {
                            DLog.log(data.size() + "------datasazi--");
                            List<MyOrderForm> tmp = new ArrayList<MyOrderForm>();
                            /**
                             * 循环找出最新的数据集合，
                             */
                            for (int i = 0; i < data.size(); i++) {
                                MyOrderForm newOrder = data.get(i);
                                boolean has = false;
                                /** 将每一条新的数据与老数据列表对比，相当于老数据不少变动 */
                                for (int j = 0; j < shown.size(); j++) {
                                    MyOrderForm existingOrder = shown.get(j);
                                    if (newOrder.getId().equals(existingOrder.getId())) {
                                        /** 老列表的数据已存在 */
                                        has = true;
                                        break;
                                    }
                                }

                                /** 若老列表的数据已存在，那么该数据就无用，需剔除， 若老数据中没有则添加该最新数据到新数据的列表 */
                                if (!has) {
                                    tmp.add(newOrder);
                                }
                            }

                            // tmp can be empty when every order is already shown; it is still
                            // posted as a refresh, which rebuilds the adapter and ends the
                            // refresh.
                            Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                            msg.obj = tmp;
                            msg.sendToTarget();
                        } else {
                            Message msg1 = mUIHandler.obtainMessage(NONEWDATA);
                            msg1.sendToTarget();
                        }
                    }

                }
            }) {
            }.start();

        } else {
            // Posted from the UI thread itself, so it is handled after onRefresh returns.
            Message msg = mUIHandler.obtainMessage(ERRORD);
            msg.sendToTarget();
        }
    }

    @Override
    public void onMore() {
        // The next page is asked for; page advances only when WHAT_DID_MORE brings it.
        SharedPreferences sharedPreferences = HistoryIndentActivity.this.getSharedPreferences("landing", MODE_PRIVATE);
        String sp_id = sharedPreferences.getString("userId", null);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", sp_id);
        // Evaluated left to right as (page + 1) + "", so with page 1 the request asks for "2".
        map.put("page", page + 1 + "");
        map.put("pagesize", "10");
        if (NetworkUtil.isNetwork(HistoryIndentActivity.this)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String returnStr = WEBUtil.getService("getMyOrderList", map,
                            "http://webService.orders.example/", Utils.ORDERSERVICE);
                    if (returnStr == null) {
                        Message msg = mUIHandler.obtainMessage(ERRORD);
                        msg.sendToTarget();
                        return;
                    }
                    if ("-500".equals(returnStr)) {
                        // 状态错误
                        Message msg = mUIHandler.obtainMessage(ERRORD);
                        msg.sendToTarget();
                    } else {
                        List<MyOrderForm> data = getData(returnStr);
                        DLog.log(data.size()+"加载");
                        // Only a non-empty page is passed on; an empty one ends load-more with a
                        // toast and leaves page unchanged.
                        if (data.size() >= 1) {
                            Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
                            msg.obj = data;
                            msg.sendToTarget();
                        } else {
                            Message msg1 = mUIHandler.obtainMessage(ERRORDIVISOR);
                            msg1.sendToTarget();
                        }
                    }
                }

            }) {
            }.start();

        } else {
            Message msg = mUIHandler.obtainMessage(ERRORD);
            msg.sendToTarget();
        }
    }

    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    private MyIndentAdapter mAdapter;
    LinkedList<MyOrderForm> list = new LinkedList<MyOrderForm>();
    /**
     * Created when the activity is built on the main thread, so every message from the workers is
     * handled on the UI thread.
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA:
                    // Shows the totals that getData stored while parsing this reply's last two
                    // elements.
                    tv_count_indent.setText(returnCount);
                    tv_count_complaint.setText("被投诉  " + returncpCount);
                    // loaddata always sends a non-null list, since getData never returns null. A
                    // null obj would fall through into the refresh branch below.
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<MyOrderForm> lists = (List<MyOrderForm>) msg.obj;
                        list.addAll(lists);
                        // Every adapter is built over the same list, so list alone holds the
                        // shown rows and onItemClick indexes into it.
                        mAdapter = new MyIndentAdapter(HistoryIndentActivity.this, list);
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        mPullDownView.notifyDidLoad();
                        break;
                    }
                    // 无数据时继续执行刷新分支
                case WHAT_DID_REFRESH:
                    @SuppressWarnings("unchecked")
                    List<MyOrderForm> tmp = (List<MyOrderForm>) msg.obj;
                    // Prepends the new orders, keeping their reply order, so the newest appear at
                    // the top.
                    list.addAll(0, tmp);
                    mAdapter = new MyIndentAdapter(HistoryIndentActivity.this, list);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mPullDownView.notifyDidRefresh();
                    break;
                case WHAT_DID_MORE:
                    @SuppressWarnings("unchecked")
                    List<MyOrderForm> tmp1 = (List<MyOrderForm>) msg.obj;
                    page = page + 1;
                    // The adapter already holds list, so notifying it keeps the scroll position.
                    list.addAll(tmp1);
                    mAdapter.notifyDataSetChanged();
                    mPullDownView.notifyDidMore();
                    break;
                // Load-more found nothing: a toast is shown and the pull-down footer is reset so
                // it can be pulled again.
                case ERRORDIVISOR:
                    Toast.makeText(HistoryIndentActivity.this, "没有更多订单可加载", Toast.LENGTH_LONG).show();
                    mPullDownView.notifyDidMore();
                    break;
                // A toast is shown and the refresh header is reset.
                case NONEWDATA:
                    Toast.makeText(HistoryIndentActivity.this, "当前以是最新值，无需刷新", Toast.LENGTH_LONG).show();
                    mPullDownView.notifyDidRefresh();
                    break;
                case ERRORD:
                    // An error, no reply or no network ends the refresh or load-more under way.
                    mPullDownView.notifyDidRefresh();
                    mPullDownView.notifyDidMore();
                    break;
                case WUSHUJU:
                    // Swaps the pull view's background and reveals the frame with the empty-list
                    // text; nothing here hides it again.
                    mPullDownView.setBackgroundResource(R.drawable.dd);
                    tx.setText("当前没有订单");
                    frame.setVisibility(View.VISIBLE);
                    break;
            }
        }

    };
    private TextView tv_grade_rule;

    /**
     * 解析订单列表数据并返回结果
     */
    public static List<MyOrderForm> getData(String str) {
        // Expects a JSON array of orders followed by two count objects. Example: with 5 elements,
        // indices 0–2 become orders, index 3 gives returnCount and index 4 gives returncpCount.
        // With a single element, only returncpCount is read and no orders are returned.
        List<MyOrderForm> infos = new ArrayList<MyOrderForm>();
        MyOrderForm info = null;
        try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Overwrites the shared static totals on every parse, including refresh and
                // load-more replies, though only the initial-load branch displays them.
                if (i == jsonArray.length() - 1) {
                    returncpCount = jsonObject.optString("returncpCount");
                }
                if (i == jsonArray.length() - 2) {
                    returnCount = jsonObject.optString("returnCount");
                }
                DLog.log("----" + returncpCount + "----------" + returnCount);

                // A new object is made for every element, including the two count elements, but
                // only those before them are added.
                info = new MyOrderForm();

                // Every element but the two count objects at the end is an order.
                if (i < (jsonArray.length() - 2)) {
                    info.setId(jsonObject.optString("id"));
                    info.setOrderId(jsonObject.optString("orderId"));
                    info.setUserId(jsonObject.optString("userId"));
                    info.setDistance(jsonObject.optString("distance"));
                    info.setOrderTime(jsonObject.optString("orderTime"));
                    info.setOrderArea(jsonObject.optString("orderArea"));
                    info.setOrderAddr(jsonObject.optString("orderAddr"));
                    info.setContactMobile(jsonObject.optString("contactMobile"));
                    info.setUserName(jsonObject.optString("userName"));
                    info.setEvaluateLevel(jsonObject.optString("evaluateLevel"));
                    info.setOrderDemo(jsonObject.optString("orderDemo"));
                    info.setVoiceUrl(jsonObject.optString("voiceUrl"));
                    info.setTransmissionType(jsonObject.optString("transmissionType"));
                    info.setOrderType(jsonObject.optString("orderType"));
                    info.setOrderPrice(jsonObject.optString("orderPrice"));
                    info.setContent(jsonObject.optString("content"));
                    infos.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 通过intent打开详情界面
        Intent intent = new Intent(this, HistoryDetailsActivity.class);
        // position is used directly as an index into list, and each field of that order is passed
        // as a string extra for the detail screen to read.
        intent.putExtra("userName", list.get(position).getUserName());
        intent.putExtra("voiceUrl", list.get(position).getVoiceUrl());
        intent.putExtra("orderDemo", list.get(position).getOrderDemo());// 备注
        intent.putExtra("orderId", list.get(position).getOrderId());// 订单流水号
        intent.putExtra("userId", list.get(position).getUserId());
        intent.putExtra("contactMobile", list.get(position).getContactMobile());// 电话
        intent.putExtra("orderType", list.get(position).getOrderType());// 类型
        intent.putExtra("transmissionType", list.get(position).getTransmissionType());// 方式
        intent.putExtra("orderTime", list.get(position).getOrderTime());// 时间
        intent.putExtra("distance", list.get(position).getDistance());// 距离
        intent.putExtra("orderArea", list.get(position).getOrderArea());// 区域
        intent.putExtra("orderAddr", list.get(position).getOrderAddr());// 地点
        intent.putExtra("orderPrice", list.get(position).getOrderPrice());// 价格
        intent.putExtra("content", list.get(position).getContent());// 内容
        intent.putExtra("evaluateLevel", list.get(position).getEvaluateLevel());
        startActivity(intent);
    }

    /**
     * For the view with id grade_rule, opens GradeRuleActivity and closes this screen; other ids
     * do nothing.
     */
    public void backView(View v) {
        switch (v.getId()) {
            case R.id.grade_rule:
                Intent intent = new Intent(HistoryIndentActivity.this, GradeRuleActivity.class);
                HistoryIndentActivity.this.startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes to the settings screen and finishes this one, the same as the
        // btn_back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(HistoryIndentActivity.this, SetingActivity.class);
            HistoryIndentActivity.this.startActivity(intent);
            finish();
        }
        // Still passes the event to the default handling and returns its result, including for the
        // back key.
        return super.onKeyDown(keyCode, event);
    }

}
