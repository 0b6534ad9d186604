package com.CyneLor.www;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request to the CyneLor web service and returns its reply. The request is the query
 * ("action=...&k=v..."), optionally followed by "~~memberId:password", which goes as Basic
 * authorization. The query is the UTF-8 body of a POST to the service address, the system property
 * cynelor.server (default: the server stand-in on this machine).
 */
public class HttpHelper {
	static final String SERVER_PROPERTY = "cynelor.server";
	static final String DEFAULT_SERVER = "http://localhost:8080/";

	public HttpHelper() {
	}

	/** The trimmed reply, or the literal "" on any failure or an empty reply. Never null, never throws. */
	public String DownloadText(String request, boolean flag) {
		HttpURLConnection conn = null;
		try {
			String query = request;
			String auth = null;
			int idx = request.lastIndexOf("~~");
			if (idx >= 0 && request.substring(idx + 2).matches("-?\\d+:.*")) {
				query = request.substring(0, idx);
				auth = request.substring(idx + 2);
			}
			conn = (HttpURLConnection) new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			if (auth != null) {
				conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(query.getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() / 100 != 2) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
			}
			String text = new String(body.toByteArray(), StandardCharsets.UTF_8).replace("\uFEFF", "").trim();
			return text.isEmpty() ? "" : text;
		} catch (Throwable e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
