/*
 * Stand-in for the SMS code service's client (the real service is a server that is not to be had here).
 * getVerificationCode asks the stand-in server (Config.SERVER, smsController/getVerificationCode) to text a code
 * to the phone, then reports EVENT_GET_VERIFICATION_CODE with RESULT_COMPLETE, or with RESULT_ERROR and a
 * Throwable whose message is the JSON answer holding "detail", to every registered handler.
 */
package cn.smssdk;

import com.example.dongdongshoucourier.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SMSSDK {
	public static final int RESULT_ERROR = 0;
	public static final int RESULT_COMPLETE = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 1;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(final String zone, final String phone) {
		new Thread() {
			@Override
			public void run() {
				int result;
				Object data = null;
				try {
					JSONObject answer = post("zone=" + URLEncoder.encode(zone, "UTF-8") + "&phone="
							+ URLEncoder.encode(phone == null ? "" : phone, "UTF-8"));
					result = answer.optInt("state", -1) == 0 ? RESULT_COMPLETE : RESULT_ERROR;
					if (result == RESULT_ERROR) {
						data = new Throwable(answer.toString());
					}
				} catch (Exception e) {
					result = RESULT_ERROR;
					data = new Throwable("{\"detail\":" + JSONObject.quote("验证码发送失败：" + e.getMessage()) + "}");
				}
				for (EventHandler handler : handlers) {
					handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
				}
			}
		}.start();
	}

	private static JSONObject post(String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Config.SERVER
				+ "/Arrive/smsController/getVerificationCode").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			body.write(buffer, 0, len);
		}
		in.close();
		return new JSONObject(body.toString("UTF-8"));
	}
}
