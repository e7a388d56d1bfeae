/*
 * Shows the details of one delivery order passed in through Intent extras, and lets the courier
 * act on it according to the order status. initView reads the extras, parses the remark JSON for
 * coordinates and extra-service flags, sets which controls are visible for the status, and
 * registers the SMSSDK callback. onClick dispatches taps. The main button's current text chooses
 * between grabbing the order over HTTP (getOrder) and starting receipt verification
 * (checkMessage). Verification is a chain: SMSSDK sends a code to the receiver's phone, its
 * callback is routed through mHandler to open showCheckDialog, and the entered code goes to
 * checkSMS, which posts it to the server and switches the screen to completed on success.
 */
package com.example.dongdongshoucourier.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.example.dongdongshoucourier.Config;
import com.example.dongdongshoucourier.R;
import com.example.dongdongshoucourier.base.BaseActivity;
import com.example.dongdongshoucourier.entry.LoginEntry;
import com.example.dongdongshoucourier.entry.OrderStatus;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送订单详情界面
 */
public class OrderDetailSongActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * msure is the main action button, and its displayed text also acts as the state that onClick
	 * branches on; mcheck is the receipt-verification button.
	 */
	private TextView msure,mcheck,morderId,mtime,mprice,mremark; 		//订单编号、取货时间、取货费
	private TextView mstartName , mstartAddress;						//邮件人、邮件地址；
	private TextView mendName , mendAddress;							//收件人、收件地址；
	private TextView mgoodName,mvalue,mweight;							// 物品、价格、重量；
	private TextView msongWay;											//送货工具
	private TextView misTake,misComeBack,misOpenTop,misAddHeight;		//搬运、返程、开顶、加重
	private TextView mstartPhone,mendPhone;								//邮件人电话、收件人电话
	
	/**
	 * Singleton for the logged-in courier: its id and access token go into requests, and its
	 * current latitude and longitude are the navigation start point.
	 */
	LoginEntry loginEntry = LoginEntry.Instance();
	/**
	 * remarkJson holds the raw "remark" extra, which is a JSON object; remark is the plain note
	 * that initView extracts from it.
	 */
	private String status ,orderId, time, price,remark,remarkJson;		//状态、订单编号、取货时间、取货费、备注
	/**
	 * These are filled from remarkJson. optDouble yields NaN for a missing key, and they stay 0.0
	 * if parsing throws.
	 */
	private double start_la,start_lo,end_la,end_lo;
	private String startName ,startAddress;								//邮件人、邮件地址；
	private String endName ,endAddress;									//收件人、收件地址；
	private String goodName,value,weight;								//物品、价格、重量；
	private String songWay;												//送货方式
	private String isTake,isComeBack,isOpenTop,isAddHeight;				//搬运、返程、开顶、加重
	/**
	 * account is the number dialed by the telphone button; startPhone and endPhone are dialed by
	 * their icons.
	 */
	private String account,startPhone,endPhone;							//邮件人电话、收件人电话
	/**
	 * This is handed on to UpOrderFinishPhotoActivity together with orderId.
	 */
	private String orderFinishURL;                                      //订单完成照片url
	/**
	 * This field is shared by showTipDialod and showCheckDialog, so any dismiss() closes whichever
	 * dialog was created last.
	 */
	private AlertDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_detail_song);
		initView();
	}
	
	private void initView() {
		Intent intent = this.getIntent();
		// This assumes the extras bundle exists and carries "status", because status.equals below
		// would throw NullPointerException on null.
		status = intent.getExtras().getString("status");
		orderId = intent.getExtras().getString("orderId");
		time = intent.getExtras().getString("time");
		price = intent.getExtras().getString("price");
		remarkJson = intent.getExtras().getString("remark");
		
		startName = intent.getExtras().getString("startName");				//邮件人、邮件地址；
		startAddress = intent.getExtras().getString("startAddress");
		endName = intent.getExtras().getString("endName");					//收件人、收件地址；
		endAddress = intent.getExtras().getString("endAddress");			
		goodName = intent.getExtras().getString("goodName");				// 物品、价格、重量；
		value = intent.getExtras().getString("value");
		weight = intent.getExtras().getString("weight");
		songWay = intent.getExtras().getString("songWay");					//送货工具
		account = intent.getExtras().getString("account");					//商家电话
		startPhone = intent.getExtras().getString("startPhone");
		endPhone = intent.getExtras().getString("endPhone");
		orderFinishURL = intent.getExtras().getString("orderFinishURL");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.telphone).setOnClickListener(this);
		findViewById(R.id.uploadOrderFinishPhotoLL).setOnClickListener(this);
		findViewById(R.id.startPhoneIcon).setOnClickListener(this);
		findViewById(R.id.endPhoneIcon).setOnClickListener(this);
		findViewById(R.id.startpositionIcon).setOnClickListener(this);
		findViewById(R.id.endpositionIcon).setOnClickListener(this);
		msure = (TextView)findViewById(R.id.sure);							//立即抢单/已抢单：变色；
		msure.setOnClickListener(this);
		morderId = (TextView)findViewById(R.id.orderId);
		mtime = (TextView)findViewById(R.id.time);
		mprice = (TextView)findViewById(R.id.price);
		mremark = (TextView)findViewById(R.id.remark);
		mstartName = (TextView)findViewById(R.id.startName);
		mstartAddress = (TextView)findViewById(R.id.startAddress);
		mendName = (TextView)findViewById(R.id.endName);
		mendAddress = (TextView)findViewById(R.id.endAddress);
		mgoodName = (TextView)findViewById(R.id.goodName);
		mvalue = (TextView)findViewById(R.id.value);
		mweight = (TextView)findViewById(R.id.weight);
		msongWay = (TextView)findViewById(R.id.songWay);
		mstartPhone = (TextView)findViewById(R.id.startPhone);
		mendPhone = (TextView)findViewById(R.id.endPhone);
		mcheck = (TextView)findViewById(R.id.check);
		mcheck.setOnClickListener(this);
		
		misTake = (TextView)findViewById(R.id.isTake);
		misComeBack = (TextView)findViewById(R.id.isComeBack);
		misOpenTop = (TextView)findViewById(R.id.isOpenTop);
		misAddHeight = (TextView)findViewById(R.id.isAddHeight);
		
        // The status decides which controls appear. Only WAIT_FOR_PAY and ORDER_PAIED show the
        // phone and navigation icons, and only ORDER_PAIED shows the receipt-check row and the
        // photo upload. An unmatched status keeps the layout defaults and leaves msure's text
        // unchanged.
        if(status.equals(OrderStatus.ORDER_REQUESTED)){
        	// This exact text is what onClick compares to trigger getOrder, so both places must
        	// change together.
        	msure.setText("马上抢单");
        	findViewById(R.id.telphoneLL).setVisibility(View.GONE);
    		findViewById(R.id.startPhoneIcon).setVisibility(View.GONE);
    		findViewById(R.id.endPhoneIcon).setVisibility(View.GONE);
    		findViewById(R.id.startpositionIcon).setVisibility(View.GONE);
        	findViewById(R.id.endpositionIcon).setVisibility(View.GONE);
        }else if(status.equals(OrderStatus.WAIT_FOR_CHOICE)){
        	msure.setText("等待用户选择");
        	findViewById(R.id.telphoneLL).setVisibility(View.GONE);
    		findViewById(R.id.startPhoneIcon).setVisibility(View.GONE);
    		findViewById(R.id.endPhoneIcon).setVisibility(View.GONE);
    		findViewById(R.id.startpositionIcon).setVisibility(View.GONE);
        	findViewById(R.id.endpositionIcon).setVisibility(View.GONE);
        }else if(status.equals(OrderStatus.WAIT_FOR_PAY)){
        	msure.setText("等待用户付款");
        	findViewById(R.id.startPhoneIcon).setVisibility(View.VISIBLE);
    		findViewById(R.id.endPhoneIcon).setVisibility(View.VISIBLE);
    		findViewById(R.id.startpositionIcon).setVisibility(View.VISIBLE);
        	findViewById(R.id.endpositionIcon).setVisibility(View.VISIBLE);
        }else if(status.equals(OrderStatus.ORDER_PAIED)){
        	// This exact text makes onClick start SMS verification via sureFinish.
        	msure.setText("订单已付款");
        	findViewById(R.id.checkLL).setVisibility(View.VISIBLE);
        	findViewById(R.id.startPhoneIcon).setVisibility(View.VISIBLE);
    		findViewById(R.id.endPhoneIcon).setVisibility(View.VISIBLE);
    		findViewById(R.id.startpositionIcon).setVisibility(View.VISIBLE);
        	findViewById(R.id.endpositionIcon).setVisibility(View.VISIBLE);
        	findViewById(R.id.uploadOrderFinishPhotoLL).setVisibility(View.VISIBLE);
        }else if(status.equals(OrderStatus.ORDER_ACCOMPLISHED)){
        	msure.setText("订单已完成");
        	// The grey background marks a terminal state. This text matches neither branch in
        	// onClick, so further taps on the button do nothing.
        	msure.setBackgroundColor(0xffdcdcdc);
        	findViewById(R.id.telphoneLL).setVisibility(View.GONE);
        	findViewById(R.id.startPhoneIcon).setVisibility(View.GONE);
    		findViewById(R.id.endPhoneIcon).setVisibility(View.GONE);
    		findViewById(R.id.startpositionIcon).setVisibility(View.GONE);
        	findViewById(R.id.endpositionIcon).setVisibility(View.GONE);
        	findViewById(R.id.uploadOrderFinishPhotoLL).setVisibility(View.GONE);
        }else if(status.equals(OrderStatus.ORDER_OVERDUE)){
        	msure.setText("订单已过期");
        	msure.setBackgroundColor(0xffdcdcdc);
        	findViewById(R.id.telphoneLL).setVisibility(View.GONE);
        	findViewById(R.id.startPhoneIcon).setVisibility(View.GONE);
    		findViewById(R.id.endPhoneIcon).setVisibility(View.GONE);
    		findViewById(R.id.startpositionIcon).setVisibility(View.GONE);
        	findViewById(R.id.endpositionIcon).setVisibility(View.GONE);
        }else if(status.equals(OrderStatus.ORDER_BEEN_CANCELED)){
        	msure.setText("订单已取消");
        	msure.setBackgroundColor(0xffdcdcdc);
        	findViewById(R.id.telphoneLL).setVisibility(View.GONE);
        	findViewById(R.id.startPhoneIcon).setVisibility(View.GONE);
    		findViewById(R.id.endPhoneIcon).setVisibility(View.GONE);
    		findViewById(R.id.startpositionIcon).setVisibility(View.GONE);
        	findViewById(R.id.endpositionIcon).setVisibility(View.GONE);
        }
		
		// If remarkJson is not valid JSON, the exception is only printed and remark, the
		// coordinates and the flags keep their defaults.
		try {
			final JSONObject respJson = new JSONObject(remarkJson);
			remark = respJson.optString("remark");
			start_la = respJson.optDouble("start_la");
			start_lo = respJson.optDouble("start_lo");
			end_la = respJson.optDouble("end_la");
			end_lo = respJson.optDouble("end_lo");
			isTake = respJson.optString("isTake");
			isComeBack = respJson.optString("isComeBack");
			isOpenTop = respJson.optString("isOpenTop");
			isAddHeight = respJson.optString("isAddHeight");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The extras row is shown if any of the four flags is non-empty. Each flag shows its label
		// only when it equals "1" and is blank otherwise. For example, isTake="1" and
		// isComeBack="0" show 搬运 and an empty 返程 slot.
		if(!TextUtils.isEmpty(isTake)||(!TextUtils.isEmpty(isComeBack))||(!TextUtils.isEmpty(isOpenTop))||(!TextUtils.isEmpty(isAddHeight))){
			findViewById(R.id.otherLL).setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(isTake)&&isTake.equals("1")){
				misTake.setText("搬运");
			}else{
				misTake.setText("");
			}
			if(!TextUtils.isEmpty(isComeBack)&&isComeBack.equals("1")){
				misComeBack.setText("返程");
			}else{
				misComeBack.setText("");
			}
			if(!TextUtils.isEmpty(isOpenTop)&&isOpenTop.equals("1")){
				misOpenTop.setText("开顶");
			}else{
				misOpenTop.setText("");
			}
			if(!TextUtils.isEmpty(isAddHeight)&&isAddHeight.equals("1")){
				misAddHeight.setText("加重");
			}else{
				misAddHeight.setText("");
			}
		}
		morderId.setText("订单编号：" + orderId);
		mtime.setText(time);
		mprice.setText(price + "元");
		mtime.setText(time);
		mremark.setText("备注：" + remark);
		mstartName.setText(startName);
		mstartAddress.setText(startAddress);
		mendName.setText(endName);
		mendAddress.setText(endAddress);
		mstartPhone.setText(startPhone);
		mendPhone.setText(endPhone);
		mgoodName.setText(goodName);
		mvalue.setText(value);
		// The unit is appended only when a weight is present, so "5" becomes "5kg" and a missing
		// weight shows nothing.
		if(!TextUtils.isEmpty(weight)){
			mweight.setText(weight + "kg");
		}else{
			mweight.setText("");
		}
		// Tool codes map as follows: empty shows 不限, DPC shows 电瓶车, JC shows 驾车, and any other
		// value is shown unchanged.
		if(TextUtils.isEmpty(songWay)){
			msongWay.setText("不限");
		}else if(songWay.equals("DPC")){
			msongWay.setText("电瓶车");
		}else if(songWay.equals("JC")){
			msongWay.setText("驾车");
		}else{
			msongWay.setText(songWay);
		}
		//注册短信验证回调
		SMSSDK.registerEventHandler(eh); 
	}


	@Override
	public void onClick(View v) {
		//通用Intent对象
		Intent intent ;
		switch (v.getId()) {
		case R.id.back:
			//发送通知，刷新订单界面
    		sendOrderRefreshBroadCast();
			this.finish();
			break;
		case R.id.sure:
			// The button text acts as the action selector: 马上抢单 grabs the order and 订单已付款 starts
			// verification. Any other text, such as waiting, completed, expired or cancelled, is
			// ignored.
			String btString = msure.getText().toString();
			if(btString.equals("马上抢单")){
				//调抢单接口
				getOrder();
			}else if(btString.equals("订单已付款")){
				sureFinish();
			}
			break;
		case R.id.check:
			// This acts only while the button reads 收货验证. checkSMS changes the text to 已验证 on
			// success, so repeated taps do nothing.
			if(TextUtils.equals("收货验证", mcheck.getText().toString())){
				checkMessage();
			}
			break;
		case R.id.telphone:
			if(!TextUtils.isEmpty(account)){
				intent = new Intent();
				// ACTION_CALL dials immediately without the dialer's confirmation, which requires
				// the CALL_PHONE permission; an empty number skips the call.
				intent.setData(Uri.parse("tel:" + account));
				intent.setAction(Intent.ACTION_CALL);
				startActivity(intent);
			}
			break;
		case R.id.startPhoneIcon:
			if(!TextUtils.isEmpty(startPhone)){
				intent = new Intent();
				intent.setData(Uri.parse("tel:"+startPhone));
				intent.setAction(Intent.ACTION_CALL);
				startActivity(intent);
			}
			break;
		case R.id.endPhoneIcon:
			if(!TextUtils.isEmpty(endPhone)){
				intent = new Intent();
				intent.setData(Uri.parse("tel:"+endPhone));
				intent.setAction(Intent.ACTION_CALL);
				startActivity(intent);
			}
			break;
		case R.id.startpositionIcon:
			// Navigates from the courier's current position to the pickup point, using the
			// coordinates parsed from remarkJson.
			startNavi(loginEntry.getLatitude(), loginEntry.getLongitude(), start_la, start_lo);
			break;
		case R.id.endpositionIcon:
			startNavi(loginEntry.getLatitude(), loginEntry.getLongitude(), end_la, end_lo);
			break;
		//上传订单照片
		case R.id.uploadOrderFinishPhotoLL:
			// The upload screen gets the existing photo URL and the order id so it can show and
			// replace the photo for this order.
			Intent uploadOrderFinish = new Intent(OrderDetailSongActivity.this,UpOrderFinishPhotoActivity.class);
			uploadOrderFinish.putExtra("orderFinishURL", orderFinishURL);
			uploadOrderFinish.putExtra("orderId", orderId);
			startActivity(uploadOrderFinish);
			
			break;
		}
		
	}
	/**
	 * Completing a paid order goes through the same SMS receipt verification as the check button.
	 */
	private void sureFinish() {
		checkMessage();
	}
	/**
	 * 成功提示弹框
	 */
	private void showTipDialod() {
		// This dialog appears after a successful grab; its button opens MyOrderListActivity and
		// closes this screen.
		mDialog = new AlertDialog.Builder(this).create();// 先得到构造器
		mDialog.setCanceledOnTouchOutside(false);
		 //设置对话框居中
		mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		mDialog.show();
		// The custom layout replaces the window content, so the builder's default title and
		// buttons are not used.
		View view = getLayoutInflater().inflate(R.layout.dialog_custom_layout4, null);
		mDialog.getWindow().setContentView(view);//注意：一定要在show方法调用后再写设置dialog大小的代码，否则不起效果
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setWindowAnimations(R.style.Animation_Dialog_center_enter_exit);
		TextView mSure = (TextView)view.findViewById(R.id.sure);
		mSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent1 = new Intent(OrderDetailSongActivity.this, MyOrderListActivity.class);
				startActivity(intent1);
				OrderDetailSongActivity.this.finish();
			}
		});
	}
	/**
	 * 抢单
	 */
	private void getOrder() {
		// The progress dialog is hidden in both the failure and the success callbacks.
		showProgressDialog("正在抢单，请稍后...");
	
		AsyncHttpClient httpClient = new AsyncHttpClient();
		//请求超时时间
		httpClient.setTimeout(30*1000);//设置超时的时间
		RequestParams params = new RequestParams();

		params.put("accountId",loginEntry.getId());
		params.put("accessToken",loginEntry.getAccess_token());
		params.put("orderId",orderId);
		// The displayed price is sent as the money, with zero pickup and home-delivery fees.
		params.put("money",price);
		params.put("pickupFee",0);
		params.put("homeDeliveryFee",0);
		
		String url = Config.SERVER + "/Arrive/orderController/grabOrder";

		httpClient.post(url ,params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				hideProgressDialog();		//隐藏进度框
				showShortToast("抢单失败！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideProgressDialog();		//隐藏进度框
				//返回信息
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.out.println("抢单查询数据=" + result);
				JSONObject respJson;
				try {
					respJson = new JSONObject(result);
					// State 0 means success and shows the tip dialog, and 501 means the account is
					// logged in elsewhere. Any other state is appended to a generic toast, so
					// state 3 shows "…正确！3".
					if(respJson.getInt("state") == 0){
						try {
							showTipDialod();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(respJson.getInt("state") == 501){
						Toast.makeText(OrderDetailSongActivity.this, "发布失败，账号已在别处登陆，请重新登陆！"+respJson.getInt("state"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(OrderDetailSongActivity.this, "发布失败，请检查填报内容是否正确！"+respJson.getInt("state"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		});
	}
	
	//开始导航
	public void startNavi(double myLat, double myLon,double endLat,double endLon) {
		LatLng pt1 = new LatLng(myLat, myLon);
		LatLng pt2 = new LatLng(endLat, endLon);
		// 构建 导航参数
		NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2).startName("出发点").endName("结束点");
		try {
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 通过短信验证发送货物
	 */
	private void checkMessage() {
		//发送短信，输入短信，确定短信，确定发货
		if(!TextUtils.isEmpty(endPhone)){
			showProgressDialog("发送验证码中，请稍后...");
			// 86 is the country code for China. The result arrives asynchronously through eh, not
			// as a return value.
			SMSSDK.getVerificationCode("86", endPhone);
		}else{
			showShortToast("收货人电话为空！");
		}
	}

	/**
	 * Packs event, result and data into a Message for mHandler, so dialog and toast work runs on
	 * the thread that created the handler, which is the activity's thread.
	 */
	EventHandler eh=new EventHandler(){ 
		@Override 
		public void afterEvent(int event, int result, Object data) {
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * A Handler created without a looper binds to the creating thread's looper; this field is
	 * initialised while the activity is constructed.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// When getting the code succeeds, this hides the progress dialog and opens the
			// code-entry dialog. The submit event only shows a toast, because the code is checked
			// by the server in checkSMS rather than by SMSSDK.
			if (result == SMSSDK.RESULT_COMPLETE) {
				//回调完成
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT).show();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					//获取验证码成功
					hideProgressDialog();
					//验证
					showCheckDialog();
					Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
				}
			}else{
				// On failure, data is treated as a Throwable whose message is JSON. A non-empty
				// "detail" is shown and the method returns; otherwise, or if the cast or parse
				// throws, the generic failure toast is shown.
				hideProgressDialog();
				try {
					//如果操作失败
					((Throwable) data).printStackTrace();
					Throwable throwable = (Throwable) data;
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("detail");
				    object.optInt("status");
				    if (!TextUtils.isEmpty(des)) {
						  Toast.makeText(OrderDetailSongActivity.this, des, Toast.LENGTH_SHORT).show();	
						  return;
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				showShortToast("验证码发送失败！");
			}
		};
	};
	@Override 
	public void onDestroy() { 
		 super.onDestroy(); 
		 // Removes the SMS callbacks so the SDK stops delivering events for this finished
		 // activity.
		 SMSSDK.unregisterAllEventHandler(); 
	}
	
	private void showCheckDialog() {
		// Reassigns the shared mDialog field, using the same show-then-set-content order as
		// showTipDialod.
		mDialog = new AlertDialog.Builder(this).create();// 先得到构造器
		mDialog.setCanceledOnTouchOutside(false);
		 //设置对话框居中
		mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		mDialog.show();
		View view = getLayoutInflater().inflate(R.layout.dialog_custom_layout5, null);
		mDialog.getWindow().setContentView(view);//注意：一定要在show方法调用后再写设置dialog大小的代码，否则不起效果
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setWindowAnimations(R.style.Animation_Dialog_center_enter_exit);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText inside the
		// AlertDialog.
		mDialog.getWindow().clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		TextView mSure = (TextView)view.findViewById(R.id.sure);
		TextView mCancel = (TextView)view.findViewById(R.id.cancel);
		// Despite its id, this field holds the SMS verification code, not a password.
		final EditText mpayPassword = (EditText)view.findViewById(R.id.payPassword);
		mSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = mpayPassword.getText().toString();
				// An empty code is rejected locally, and the dialog stays open for another try.
				if(!TextUtils.isEmpty(code)){
					checkSMS(endPhone, code);
				}else{
					showShortToast("验证码不能为空！");;
				}
			}
		});
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 验证短信
	 * @param receiverContactTel 
	 */
	protected void checkSMS(String receiverContactTel, String captcha) {
		// The server checks the code against the receiver's phone. The dialog is dismissed only on
		// state 0, so a wrong code (state 526) leaves it open for a retry.
		showProgressDialog("正在验证，请稍后...");
		
		AsyncHttpClient httpClient = new AsyncHttpClient();
		//请求超时时间
		httpClient.setTimeout(15*1000);//设置超时的时间
		RequestParams params = new RequestParams();
		params.put("accountId", loginEntry.getId());
		params.put("orderId", orderId);
		params.put("receiverContactTel", receiverContactTel);
		params.put("captcha", captcha);
		params.put("device", "ANDROID");
		
		String url = Config.SERVER + "/Arrive/orderController/verifyOrderFinish";
		
		httpClient.post(url ,params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				hideProgressDialog();		//隐藏进度框
				showShortToast("验证失败！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideProgressDialog();		//隐藏进度框
				//返回信息
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.out.println("快递员短信验证订单完成返回数据=" + result);
				JSONObject respJson;
				try {
					respJson = new JSONObject(result);
					// On success the layout matches the ORDER_ACCOMPLISHED case, except that photo
					// upload stays visible so the courier can add a completion photo. The new
					// msure text also stops onClick from acting on it again.
					if(respJson.getInt("state") == 0){
						try {
							showShortToast("验证成功！");
							mDialog.dismiss();
							mcheck.setText("已验证");
							mcheck.setBackgroundColor(0xffdcdcdc);
							msure.setText("订单已完成");
							msure.setBackgroundColor(0xffdcdcdc);
							findViewById(R.id.checkLL).setVisibility(View.GONE);	//收货验证
			            	findViewById(R.id.telphoneLL).setVisibility(View.GONE);	//收货人：电话
							findViewById(R.id.startPhoneIcon).setVisibility(View.GONE);
							findViewById(R.id.endPhoneIcon).setVisibility(View.GONE);
							findViewById(R.id.startpositionIcon).setVisibility(View.GONE);
			            	findViewById(R.id.endpositionIcon).setVisibility(View.GONE);
			            	findViewById(R.id.uploadOrderFinishPhotoLL).setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else if(respJson.getInt("state") == 501){
						Toast.makeText(OrderDetailSongActivity.this, "验证失败，账号已在别处登陆，请重新登陆！"+respJson.getInt("state"), Toast.LENGTH_SHORT).show();
					}else if(respJson.getInt("state") == 526){
						Toast.makeText(OrderDetailSongActivity.this, "验证码不正确！"+respJson.getInt("state"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(OrderDetailSongActivity.this, "验证失败，请检查填报内容是否正确！"+respJson.getInt("state"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		});
		
	}
	
	
	/**
	 * 监听Back键按下事件：发送刷新广播并关闭当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the refresh broadcast and finishes. The event is still passed to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//发送通知，刷新订单界面
    		sendOrderRefreshBroadCast();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 发送广播 ，刷新订单
	 */
	private void sendOrderRefreshBroadCast(){
		// The action string must match the receiver registered by the order list screens;
		// "refresh" is the only payload.
		Intent intent = new Intent();
        intent.setAction("Broadcast_OrderRefresh_callBack"); 
        intent.putExtra("message", "refresh");
        //发送广播，刷新订单
        sendBroadcast(intent);
	}

}
