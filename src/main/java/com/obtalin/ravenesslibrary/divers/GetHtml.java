/*
 * Builds a URL-encoded form body from plain and list-valued parameters, POSTs it over
 * HttpURLConnection and reads the whole reply as UTF-8 text. The two-argument get passes an empty
 * list map, and addParam is where every pair is encoded and joined.
 */
package com.obtalin.ravenesslibrary.divers;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POSTs form parameters to a URL and returns the reply body as text.
 */
public class GetHtml {

	public GetHtml(Context context) {
	}

	public String get(String url, HashMap<String,String> params) throws Exception {
		// An empty array map adds no pairs, so the body holds only params.
		return get(url, params, new HashMap<String,List<String>>());
	}

	/**
	 * Each value of an array parameter is sent under its key, e.g. challenged[]=1&challenged[]=2.
	 * An error status without a body gives "".
	 */
	public String get(String url, HashMap<String,String> params, HashMap<String,List<String>> arrayParams) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String,String> e : params.entrySet())
			addParam(form, e.getKey(), e.getValue());
		for (Map.Entry<String,List<String>> e : arrayParams.entrySet())
			for (String value : e.getValue())
				addParam(form, e.getKey(), value);

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			// Statuses of 400 and above are read from the error stream, so the server's error body
			// comes back as text; getInputStream would throw for them instead.
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			if (in == null)
				return "";
			StringBuilder body = new StringBuilder();
			Reader reader = new InputStreamReader(in, "UTF-8");
			char[] buf = new char[4096];
			// Reads up to 4096 chars at a time until read returns -1, appending only the n chars
			// each read filled.
			for (int n; (n = reader.read(buf)) != -1; )
				body.append(buf, 0, n);
			reader.close();
			return body.toString();
		} finally {
			con.disconnect();
		}
	}

	private static void addParam(StringBuilder form, String key, String value) throws Exception {
		// The separator goes before every pair but the first, e.g. a=1 then b=2 gives "a=1&b=2".
		if (form.length() > 0)
			form.append('&');
		form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}
