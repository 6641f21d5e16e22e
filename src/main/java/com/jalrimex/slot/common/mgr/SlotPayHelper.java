/*
 * Posts JSON bodies to the slot server named in the settings and turns each answer into a result
 * or an exception. getSlotOrder builds the order request and wraps the answer in a ServerPayInfo,
 * and SlotMgr.checkLogin calls post directly. Each call blocks on the network, so callers run it
 * off the main thread.
 */
package com.jalrimex.slot.common.mgr;

import com.alibaba.fastjson.JSONObject;
import com.jalrimex.slot.common.entry.ServerPayInfo;
import com.jalrimex.slot.common.entry.UserPayInfo;
import com.jalrimex.slot.common.param.SdkParam;
import com.jalrimex.slot.common.param.SdkParamItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Talks to the slot server: its answers are JSON objects whose code is 0 on success, and
 * otherwise carry the refusal in msg.
 */
public class SlotPayHelper {

	/**
	 * Each path is appended to the server setting to form the request URL.
	 */
	static final String ORDER_PATH = "/slot/order";
	static final String LOGIN_PATH = "/slot/login";

	/**
	 * Asks the slot server for an order. Throws with the server's or the connection's message when
	 * no order is made.
	 */
	public static ServerPayInfo getSlotOrder(UserPayInfo payInfo, int iSdkId,
			Map<String, String> otherParam, SdkParam param) throws Exception {
		JSONObject request = new JSONObject();
		request.put("price", payInfo.getPrice());
		request.put("sdkId", iSdkId);
		request.put("other", otherParam);
		JSONObject params = new JSONObject();
		for (SdkParamItem item : param.getItems()) {
			params.put(item.getName(), item.getValue());
		}
		request.put("params", params);
		JSONObject answer = post(ORDER_PATH, request.toString());
		// The order's price comes from the server's answer, not from payInfo, so the result
		// carries whatever price the server answered.
		return new ServerPayInfo(answer.getString("orderNum"), new UserPayInfo(
				answer.getIntValue("price")));
	}

	static JSONObject post(String path, String body) throws Exception {
		// Needs SlotMgr to have loaded its settings first; without a server setting, the URL
		// starts with null and fails to parse.
		HttpURLConnection conn = (HttpURLConnection) new URL(SlotMgr.getInstance()
				.getServerUrl() + path).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// For a status of 400 or more, the body comes from the error stream, so a refusal's
			// JSON msg still reaches the check below; that stream may be null when there is no
			// body.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while (in != null && (len = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, len);
			}
			if (in != null) {
				in.close();
			}
			// An empty or missing body leaves answer null, and the exception then reads HTTP plus
			// the status, for example HTTP 502.
			JSONObject answer = bytes.size() == 0 ? null : JSONObject.parseObject(bytes.toString("UTF-8"));
			if (answer == null || answer.getIntValue("code") != 0) {
				throw new Exception(answer != null ? answer.getString("msg") : "HTTP " + status);
			}
			return answer;
		} finally {
			conn.disconnect();
		}
	}
}
