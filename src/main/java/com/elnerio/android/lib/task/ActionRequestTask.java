/*
 * call() posts the JSON built by request() to one of two servers, picked by AppState's IS_SANDBOX
 * flag, and returns the parsed reply. Subclasses override request() to send other commands the
 * same way. Values are read from AppState when the request is built, and a null one leaves its key
 * out, because JSONObject.put removes a key whose value is null.
 */
package com.elnerio.android.lib.task;

import android.content.Context;

import com.elnerio.android.lib.AppState;
import com.elnerio.android.lib.core.ZoozException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Asks the payment server for a new symmetric key, a token and the fund sources. */
public class ActionRequestTask {
	/**
	 * Used when IS_SANDBOX is true; PRODUCTION_URL otherwise, including when the flag is absent.
	 */
	public static final String SANDBOX_URL = "http://sandbox.elnerio.com/mobile/checkout";
	public static final String PRODUCTION_URL = "http://app.elnerio.com/mobile/checkout";
	/**
	 * Kept for subclasses; PrepareRequestTask reads preferences with it.
	 */
	protected final Context context;

	public ActionRequestTask(Context context) {
		this.context = context;
	}

	protected JSONObject request() throws JSONException {
		final AppState state = AppState.getInstance();
		return new JSONObject().put("cmd", "getKey").put("appKey", state.get("APP_KEY"))
				.put("operatorName", state.get("MOBILE_OPERATOR_NAME"))
				.put("operatorCountry", state.get("MOBILE_OPERATOR_COUNTRY"));
	}

	/** Sends the request as JSON; an error reply or an unreachable server throws. */
	public JSONObject call() throws ZoozException {
		try {
			final HttpURLConnection connection = (HttpURLConnection) new URL(AppState
					.getInstance().getBoolean("IS_SANDBOX") ? SANDBOX_URL : PRODUCTION_URL)
					.openConnection();
			// Enabling output makes HttpURLConnection send a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request().toString().getBytes(StandardCharsets.UTF_8));
			}
			// Below 400 the body is read normally, and otherwise from the error stream, so the
			// JSON body of a server error still yields its message.
			try (InputStream in = connection.getResponseCode() < 400
					? connection.getInputStream() : connection.getErrorStream()) {
				final JSONObject reply = new JSONObject(
						new String(in.readAllBytes(), StandardCharsets.UTF_8));
				// A reply with an "error" key throws with that text, which InitTask shows.
				if (reply.has("error")) {
					throw new ZoozException(reply.getString("error"));
				}
				return reply;
			}
		} catch (IOException | JSONException e) {
			// Network faults and unparsable bodies become a ZoozException holding the exception's
			// description, so callers catch one type.
			throw new ZoozException(e.toString());
		}
	}
}
