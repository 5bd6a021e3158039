/*
 * Lists the logged-in user's service orders a page at a time in a pull-down list, and opens a
 * tapped order in OrderformActivity. The first load, pull-to-refresh and load-more each build a
 * request from the "userId" saved in the "landing" preferences. Each calls the "PushMyOrderList"
 * web method on a new thread, parses the JSON reply with getjson and posts the result to
 * mUIHandler. The handler runs on the main thread and is the only code that changes list, the
 * adapter and the pull view state. page and returnCount are written from the worker threads and
 * read on the main thread.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.adaptey.ServiceSalaAdaptey;
import com.jalvovo.ifindyou.commerce.entity.ServiceSala;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;
import com.jalvovo.ifindyou.commerce.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务订单
 */
public class ServiceSalaActivity extends Activity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private ServiceSalaAdaptey mAdapter;
    private int divisor;
    /**
     * Taken from the last element of each parsed reply. onMore parses it as an int when it holds
     * one; it stays null until a load succeeds and is empty when the reply lacked the count.
     */
    private String returnCount;
    /**
     * Number of the last requested page. It starts at 1 and onMore raises it before each request,
     * so the first load-more asks for page 2, and lowers it again when that request fails.
     * onRefresh sets it back to 1.
     */
    private int page = 1;
    private PullDownView mPullDownView;
    private View frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.service_sala);

        mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
        mPullDownView.setOnPullDownListener(this);
        mListView = mPullDownView.getListView();

        frame = findViewById(R.id.frame);
        mListView.setOnItemClickListener(this);
        // initview starts the first load, whose reply comes back as WHAT_DID_LOAD_DATA and is
        // appended to list.
        initview();
    }

    @Override
    protected void onStop() {
        // Finishing in onStop ends this screen whenever another one covers it, so coming back
        // needs a fresh launch, and that reloads page 1.
        finish();
        super.onStop();
    }

    private void initview() {
        SharedPreferences preferences = this.getSharedPreferences(
                "landing", MODE_PRIVATE);
        // When no user is stored this is null, and the request carries null for userId.
        String sp_id = preferences.getString("userId", null);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", sp_id);
        // Asking for page 1 here matches page's starting value, so the first load-more asks for
        // page 2.
        map.put("page", "1");
        map.put("pagesize", "10");
        // With no network nothing is sent and no message is posted, so the pull view gets no
        // notification.
        if (NetworkUtil.isNetwork(ServiceSalaActivity.this)) {
            new Thread() {
                @Override
                public void run() {
                    String method = "PushMyOrderList";
                    String namespace = "http://webService.ifindyou.com/";
                    // Blocks this worker thread. A null reply and "-500" are both handled as
                    // failure.
                    String returnedvalue = WEBUtil.getService(method, map, namespace, Utils.ORDERSERVICE);
                    if (returnedvalue != null) {
                        if ("-500".equals(returnedvalue)) {
                            Message msg = mUIHandler.obtainMessage(ERROR);
                            msg.sendToTarget();
                        } else {
                            List<ServiceSala> data = getjson(returnedvalue);
                            // An empty reply posts WUSHUJU and then still posts WHAT_DID_LOAD_DATA
                            // with the empty list. The handler takes them in that order: it shows
                            // the empty-state frame, then attaches an adapter that has no rows.
                            if (data.size() <= 0) {
                                Message msg = mUIHandler.obtainMessage(WUSHUJU);
                                msg.sendToTarget();
                            }
                            DLog.log(data.size() + "-------CSCSCS-------");
                            Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                            msg.obj = data;
                            msg.sendToTarget();
                        }
                    } else {
                        Message msg = mUIHandler.obtainMessage(ERROR);
                        msg.sendToTarget();
                    }
                }
            }.start();
        }
    }

    /**
     * Message codes shared by the three loaders and mUIHandler.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    public static final int ERROR = 3;
    public static final int ERRORDIVISOR = 4;
    public static final int WUSHUJU = 5;
    /**
     * Backing rows for every adapter this activity builds. onItemClick reads from it by position.
     */
    LinkedList<ServiceSala> list = new LinkedList<ServiceSala>();
    /**
     * Created on the main thread when the activity is constructed, so its messages are handled on
     * the main thread no matter which thread posts them.
     */
    private Handler mUIHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 获取到数据后显示；无数据对象时落入下一分支
                case WHAT_DID_LOAD_DATA: {
                    if (msg.obj != null) {
                        List<ServiceSala> lists = (List<ServiceSala>) msg.obj;
                        list.addAll(lists);
                        if (lists != null && !lists.isEmpty()) {
                            // The first order in the reply is passed to DataUtil.setMaxOrder.
                            DataUtil.setMaxOrder(ServiceSalaActivity.this, lists.get(0));
                        }
                        // Each update builds a new adapter over the same list instead of reusing
                        // mAdapter.
                        mAdapter = new ServiceSalaAdaptey(ServiceSalaActivity.this, list);
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        mPullDownView.notifyDidLoad();
                        break;
                    }
                }
                // 刷新数据显示；无数据对象时落入下一分支
                case WHAT_DID_REFRESH: {
                    if (msg.obj != null) {
                        // Clearing first makes a refresh replace every row, including pages that
                        // load-more added.
                        list.clear();
                        List<ServiceSala> lists = (List<ServiceSala>) msg.obj;
                        list.addAll(lists);
                        if (lists != null && !lists.isEmpty()) {
                            DataUtil.setMaxOrder(ServiceSalaActivity.this, lists.get(0));
                            // Orders came in, so the empty-state frame no longer covers the list.
                            frame.setVisibility(View.GONE);
                        }
                        mAdapter = new ServiceSalaAdaptey(ServiceSalaActivity.this, list);
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        mPullDownView.notifyDidRefresh();
                        break;
                    }
                }
                // 加载更多数据后显示
                case WHAT_DID_MORE: {
                    // onMore posts WHAT_DID_MORE only with a non-empty list, so tmp holds at least
                    // one order.
                    List<ServiceSala> tmp = (List<ServiceSala>) msg.obj;
                    list.addAll(tmp);
                    mAdapter = new ServiceSalaAdaptey(ServiceSalaActivity.this, list);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mPullDownView.notifyDidMore();
                }
                break;
                case ERROR: {
                    // ERROR keeps the current rows and ends the pull view's load-more and refresh
                    // states.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Both notifications are sent because the first load, refresh and load-more
                    // all post ERROR, and the message does not say which one failed.
                    mPullDownView.notifyDidMore();
                    mPullDownView.notifyDidRefresh();
                }
                break;

                case ERRORDIVISOR: {
                    // Posted when a load-more reply has no orders. page keeps its raised value: if
                    // page 2 comes back empty, page stays 2 and the next onMore asks for 3.
                    mPullDownView.notifyDidMore();
                }
                break;

                case WUSHUJU: {
                    // Posted when the first load or a refresh returns no orders.
                    mPullDownView.setBackgroundResource(R.drawable.dd);
                    frame.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // Refresh reloads page 1, so the next load-more asks for page 2.
        page = 1;
        SharedPreferences preferences = this.getSharedPreferences(
                "landing", MODE_PRIVATE);
        String sp_id = preferences.getString("userId", null);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", sp_id);
        map.put("page", "1");
        map.put("pagesize", "10");
        // The request matches initview's, but the reply is posted as WHAT_DID_REFRESH so the
        // handler clears the list first.
        if (NetworkUtil.isNetwork(ServiceSalaActivity.this)) {
            new Thread() {
                @Override
                public void run() {
                    String method = "PushMyOrderList";
                    String namespace = "http://webService.ifindyou.com/";
                    String returnedvalue = WEBUtil.getService(method, map, namespace, Utils.ORDERSERVICE);
                    if (returnedvalue != null) {
                        if ("-500".equals(returnedvalue)) {
                            Message msg = mUIHandler.obtainMessage(ERROR);
                            msg.sendToTarget();
                        } else {
                            List<ServiceSala> data = getjson(returnedvalue);
                            if (data.size() <= 0) {
                                Message msg = mUIHandler.obtainMessage(WUSHUJU);
                                msg.sendToTarget();
                            }
                            DLog.log(data.size() + "-------CSCSCS-------");
                            Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                            msg.obj = data;
                            msg.sendToTarget();
                        }
                    } else {
                        Message msg = mUIHandler.obtainMessage(ERROR);
                        msg.sendToTarget();
                    }
                }
            }.start();
        }
    }

    @Override
    public void onMore() {
        // Raised on the main thread before the worker starts, so two quick load-more pulls ask for
        // consecutive pages.
        page += 1;
        if (returnCount != null && !"".equals(returnCount)) {
            Integer.parseInt(returnCount);
        }
        SharedPreferences preferences = this.getSharedPreferences(
                "landing", MODE_PRIVATE);
        String sp_id = preferences.getString("userId", null);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", sp_id);
        // Example: after two successful load-mores page is 3, so this request sends "3".
        map.put("page", page + "");
        map.put("pagesize", "10");
        if (NetworkUtil.isNetwork(ServiceSalaActivity.this)) {
            new Thread() {
                @Override
                public void run() {
                    String method = "PushMyOrderList";
                    String namespace = "http://webService.ifindyou.com/";
                    String returnedvalue = WEBUtil.getService(method, map, namespace, Utils.ORDERSERVICE);
                    if (returnedvalue != null) {
                        if ("-500".equals(returnedvalue)) {
                            // The page failed, so the next load-more asks for it again.
                            page -= 1;
                            mUIHandler.obtainMessage(ERROR).sendToTarget();
                        } else {
                            List<ServiceSala> data = getjson(returnedvalue);
                            // One order is enough to count as a new page. An empty page is posted
                            // as ERRORDIVISOR.
                            if (data.size() >= 1) {
                                Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
                                msg.obj = data;
                                msg.sendToTarget();
                            } else {
                                Message msg = mUIHandler.obtainMessage(ERRORDIVISOR);
                                msg.sendToTarget();
                            }
                        }
                    } else {
                        // Same rollback as the "-500" case: if page 3 fails, page goes back to 2
                        // and the next onMore asks for 3 again.
                        page -= 1;
                        mUIHandler.obtainMessage(ERROR).sendToTarget();
                    }
                }
            }.start();
        }

    }

    /**
     * Treats every array element except the last as an order, and reads returnCount from the last
     * one. A reply of three objects gives two orders. An empty array gives no orders and leaves
     * returnCount unchanged. Fields that are missing become empty strings through optString. This
     * runs on the worker threads, so returnCount is written from there.
     */
    private List<ServiceSala> getjson(String json) {
        List<ServiceSala> infos = new ArrayList<ServiceSala>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A single-element reply is only the count holder and yields an empty list.
                if (i == jsonArray.length() - 1) {
                    returnCount = jsonObject.optString("returnCount");
                } else {
                    ServiceSala info = new ServiceSala();
                    info.setId(jsonObject.optString("id"));
                    info.setOrderId(jsonObject.optString("orderId"));
                    info.setUserId(jsonObject.optString("userId"));
                    info.setDistance(jsonObject.optString("distance"));
                    info.setOrderTime(jsonObject.optString("orderTime"));
                    info.setOrderArea(jsonObject.optString("orderArea"));
                    info.setOrderAddr(jsonObject.optString("orderAddr"));
                    info.setContactMobile(jsonObject.optString("contactMobile"));
                    info.setUserName(jsonObject.optString("userName"));
                    info.setOrderDemo(jsonObject.optString("orderDemo"));
                    info.setVoiceUrl(jsonObject.optString("voiceUrl"));
                    info.setTransmissionType(jsonObject.optString("transmissionType"));
                    info.setOrderType(jsonObject.optString("orderType"));
                    info.setSubOrderNum(jsonObject.optString("subOrderNum"));
                    info.setOrderPrice(jsonObject.optString("orderPrice"));
                    info.setContent(jsonObject.optString("content"));
                    info.setpOrderId(jsonObject.optString("pOrderId"));
                    infos.add(info);
                }
            }
            return infos;
        } catch (JSONException e) {
            // If parsing fails partway, the orders read so far are still returned. A reply that is
            // not a JSON array gives an empty list.
            e.printStackTrace();
        }
        return infos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Copies the tapped order's fields into extras, then finishes this screen. The user name
        // goes under "realName" and the order demo under "orderDemoo".
        Intent intent = new Intent(ServiceSalaActivity.this, OrderformActivity.class);
        intent.putExtra("id", list.get(position).getId());
        intent.putExtra("realName", list.get(position).getUserName());
        intent.putExtra("userId", list.get(position).getUserId());
        intent.putExtra("orderId", list.get(position).getOrderId());
        intent.putExtra("orderType", list.get(position).getOrderType());
        intent.putExtra("transmissionType", list.get(position).getTransmissionType());
        intent.putExtra("orderDemoo", list.get(position).getOrderDemo());
        intent.putExtra("voiceUrl", list.get(position).getVoiceUrl());
        intent.putExtra("orderTime", list.get(position).getOrderTime());
        intent.putExtra("distance", list.get(position).getDistance());
        intent.putExtra("orderArea", list.get(position).getOrderArea());
        intent.putExtra("orderAddr", list.get(position).getOrderAddr());
        intent.putExtra("contactMobile", list.get(position).getContactMobile());
        intent.putExtra("orderPrice", list.get(position).getOrderPrice());
        intent.putExtra("subOrderNum", list.get(position).getSubOrderNum());
        intent.putExtra("content", list.get(position).getContent());
        startActivity(intent);
        finish();

    }

    // 返回按钮
    public void bt_returnsala(View view) {
        // Finishes without opening another screen, unlike backView and the back key.
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Opens IPositionActivity with no flags, unlike backView, which adds
            // FLAG_ACTIVITY_CLEAR_TOP.
            Intent intent = new Intent(ServiceSalaActivity.this, IPositionActivity.class);
            startActivity(intent);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    // 返回按钮
    public void backView(View v) {
        Intent intent = new Intent(ServiceSalaActivity.this, IPositionActivity.class);
        // 清除目标之上的Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @SuppressWarnings("unused")
    private void onstop() {

        finish();

    }

}
