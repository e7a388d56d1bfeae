/*
 * Handles push broadcasts, reading the int extra "action" to choose a path. Action 10002 stores
 * the client id in shared preferences and starts UpdateAliasService with it, while action 10001
 * parses the JSON payload. For payload push_type 1, 6, 7 or 10 it speaks a fixed phrase through
 * the iFlytek synthesizer, broadcasts an order-refresh intent, and deserializes the embedded order
 * with Gson into the orderEntry field. It then posts a notification. showNotification reads that
 * field to build its tap intent, so the order must be parsed before it is called.
 */
package com.example.dongdongshoucourier.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.activity.OrderDetailMaiActivity;
import com.example.dongdongshoucourier.activity.OrderDetailSongActivity;
import com.example.dongdongshoucourier.entry.OrderEntry;
import com.example.dongdongshoucourier.service.UpdateAliasService;
import com.example.dongdongshoucourier.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import org.json.JSONObject;

public class PushBroadcastReceiver extends BroadcastReceiver {
    /**
     * Shared state between onReceive and showNotification: onReceive replaces it with each parsed
     * order, and showNotification reads it to choose the detail screen and fill the extras. It
     * starts as a freshly constructed OrderEntry, so the field is non-null before the first
     * payload.
     */
    private OrderEntry orderEntry = new OrderEntry();
    /**
     * Rebuilt from the incoming context on every onReceive; only the client-id branch uses it.
     */
    private SharedPreferencesUtil sp;
    /** 语音合成 */
    private SynthesizerListener mSynListener = new SynthesizerListener() {
        // Every callback in this listener has an empty body, so playback progress, events and any
        // error passed to onCompleted are dropped.
        @Override
        public void onSpeakBegin() {//开始播放
        }

        @Override
        public void onSpeakPaused() {//暂停播放
        }

        @Override
        public void onSpeakResumed() {//继续播放
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onCompleted(SpeechError error) {//结束播放
        }

        @Override
        public void onEvent(int eventType, int param1, int param2, Bundle obj) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {//播放进度
        }
    };

    /**
     * Codes other than 10001 and 10002 reach default and do nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("PushBroadcastReceiver onReceive");
        sp = new SharedPreferencesUtil(context);
        Bundle bundle = intent.getExtras();
        // Runs on every broadcast, before any branch can call toSpeak, because the synthesizer
        // needs the utility to exist first.
        SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APPID");
        switch (bundle.getInt("action")) {
            case 10002:
                // 获取ClientID(CID)
                System.out.println("接收到推送消息GET_CLIENTID");
                String clientId = bundle.getString("clientid");
                System.out.println("clientId="+clientId);
                sp.saveString("clientId", clientId);
                // The service gets the id directly as the "clientId" extra as well as through the
                // saved preference.
                Intent intents=new Intent(context,UpdateAliasService.class);
                intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents.putExtra("clientId", clientId);
                context.startService(intents);
                break;

            case 10001:
                // 获取透传(payload)数据
                byte[] payload = bundle.getByteArray("payload");
                // A null payload skips all handling, and the outer break still ends the case.
                if (payload != null) {
                    System.out.println("接收到推送消息="+new String(payload));
                    try {
                        // new String(payload) decodes with the platform default charset. Each case
                        // below runs speak, refresh broadcast, parse, then notify, in that order.
                        // An exception in parsing or notifying therefore lands in the catch with
                        // the speech and refresh already done and only the notification missing.
                        JSONObject jsonObject =new JSONObject(new String(payload));
                        Gson gsons = new Gson();
                        // getInt throws if push_type is absent or not numeric, which sends control
                        // to the catch.
                        int push_type = jsonObject.getInt("push_type");
                        // Only types 1, 6, 7 and 10 match a case; any other value is printed above
                        // and then ignored.
                        switch (push_type){
                            case 1://接到新订单
                                toSpeak(context, "您收到新的订单");
                                sendBroadCast(context);
                                // optString returns an empty string instead of throwing when
                                // "order" is missing; the TypeToken resolves to plain OrderEntry.
                                orderEntry = gsons.fromJson(jsonObject.optString("order") ,new TypeToken<OrderEntry>() {}.getType());
                                // Every case posts with id 1, so a newer order notification
                                // replaces the one already shown instead of adding a second.
                                showNotification(context, 1, R.drawable.ic_launcher,"收到新订单", "订单通知",
                                        "收到新订单");
                                break;
                            case 6://用户已付款
                                toSpeak(context, "用户已付款");
                                sendBroadCast(context);
                                orderEntry = gsons.fromJson(jsonObject.optString("order") ,new TypeToken<OrderEntry>() {}.getType());
                                showNotification(context, 1, R.drawable.ic_launcher,"用户已付款", "订单通知",
                                        "用户已付款");
                                break;
                            case 7://用户已支付
                                toSpeak(context, "用户已支付");
                                sendBroadCast(context);
                                orderEntry = gsons.fromJson(jsonObject.optString("order") ,new TypeToken<OrderEntry>() {}.getType());
                                showNotification(context, 1, R.drawable.ic_launcher,"用户已支付", "订单通知",
                                        "用户已支付");
                                break;
                            case 10://被用户选择
                                toSpeak(context, "您被用户选择");
                                sendBroadCast(context);
                                orderEntry = gsons.fromJson(jsonObject.optString("order") ,new TypeToken<OrderEntry>() {}.getType());
                                showNotification(context, 1, R.drawable.ic_launcher,"你被用户选择", "订单通知",
                                        "你被用户选择");
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 发送刷新订单列表广播
     * @param context
     */
    private void sendBroadCast(Context context) {
        // Implicit broadcast: any receiver registered for this action string gets it, with the
        // fixed extra "message" set to "refresh".
        Intent intent = new Intent();
        intent.setAction("Broadcast_OrderRefresh_callBack");
        intent.putExtra("message", "refresh");
        context.sendBroadcast(intent);
    }

    /**
     * 弹出通知
     * @param id
     * @param icon
     * @param tickertext
     * @param title
     * @param content
     */
    @SuppressLint("NewApi")
    public void showNotification(Context context, int id, int icon,
                                 String tickertext, String title, String content) {
        // Depends on onReceive having set orderEntry first. Both branches call
        // getBooker().getAccount(), so an order without a booker throws here, and onReceive's
        // catch absorbs it.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //构建点击后发出的意图
        Intent intent = new Intent();
        // Volume 10000 or 30000 opens the delivery screen, which gets sender, receiver, goods,
        // weight and vehicle extras. Any other value, for example 20000, opens the purchase
        // screen, which gets a file URL instead.
        if (orderEntry.getVolume() == 10000 || orderEntry.getVolume() == 30000) {//送
            intent.setClass(context, OrderDetailSongActivity.class);
            intent.putExtra("status", orderEntry.getStatus());
            intent.putExtra("orderId",orderEntry.getId());
            intent.putExtra("time",orderEntry.getDateOfArrival());
            intent.putExtra("price", orderEntry.getPrice());
            intent.putExtra("remark", orderEntry.getRemark());
            intent.putExtra("startName", orderEntry.getBookerName());
            intent.putExtra("startAddress", orderEntry.getStartPointDetail());
            intent.putExtra("endName", orderEntry.getReceiverName());
            intent.putExtra("endAddress", orderEntry.getDestinationDetail());
            intent.putExtra("goodName", orderEntry.getGoodsName());
            intent.putExtra("value", orderEntry.getNumber());
            intent.putExtra("weight", orderEntry.getWeight());
            intent.putExtra("startPhone", orderEntry.getBookerContactTel());
            intent.putExtra("endPhone", orderEntry.getReceiverContactTel());
            intent.putExtra("songWay", orderEntry.getCarType());
            intent.putExtra("account", orderEntry.getBooker().getAccount());
            intent.putExtra("orderFinishURL", orderEntry.getOrderFinishURL());
        }else {//买
            intent.setClass(context, OrderDetailMaiActivity.class);
            intent.putExtra("status", orderEntry.getStatus());
            intent.putExtra("orderId",orderEntry.getId());
            intent.putExtra("time",orderEntry.getDateOfArrival());
            intent.putExtra("price", orderEntry.getPrice());
            intent.putExtra("remark", orderEntry.getRemark());
            intent.putExtra("startAddress", orderEntry.getStartPointDetail());
            intent.putExtra("endAddress", orderEntry.getDestinationDetail());
            intent.putExtra("fileUrl", orderEntry.getFileURL());
            intent.putExtra("account", orderEntry.getBooker().getAccount());
            intent.putExtra("orderFinishURL", orderEntry.getOrderFinishURL());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_CANCEL_CURRENT, a new pending intent for the same detail
        // screen cancels the earlier one. An older tap target then stops working, and only the
        // latest order's extras are delivered.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Auto-cancel removes the notification when it is tapped, and DEFAULT_SOUND plays
        // alongside the spoken phrase.
        Notification n = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher).setTicker(tickertext)
                .setContentTitle(title).setDefaults(Notification.DEFAULT_SOUND)
                .setContentText(content).setContentIntent(pi)
                .setAutoCancel(true).build();

        nm.notify(id, n);
    }

    /**
     * 开始合成播放语音
     * @param speakObj -String 要合成的语音文本信息
     */
    public void toSpeak(Context context,String speakObj) {
        // 设置语音合成参数
        SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(context, null);
        mTts.setParameter("voice_name","xiaoyan");//设置发音人
        mTts.setParameter("speed","50");//设置语速
        mTts.setParameter("volume","80");//设置音量
        mTts.setParameter("engine_type", "cloud"); //设置云端
        // Builds a new synthesizer on each call. It depends on SpeechUtility.createUtility, which
        // onReceive runs before any call here.
        mTts.startSpeaking(speakObj, mSynListener);
    }

}
