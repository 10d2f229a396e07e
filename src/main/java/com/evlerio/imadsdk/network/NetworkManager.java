/*
 * Runs HTTP requests on a fixed pool of worker threads: request wraps a URL in a GET RequestTask
 * and submits it, returning a Future that later yields a Response. Each task opens a connection,
 * applies headers, writes a POST body if one is given, reads the whole reply into memory and
 * returns it with its args as the Response tag. A Response counts as successful only for a 200
 * status whose body was fully read. I/O errors are logged and produce an unsuccessful Response
 * instead of an exception, while a null URL yields null.
 */
package com.evlerio.imadsdk.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkManager implements HttpClient {

	/**
	 * Ten threads, so at most ten requests run at once and later submissions wait in the
	 * executor's queue.
	 */
	public ExecutorService executor = Executors.newFixedThreadPool(10);

	@Override
	public Future<Response> request(String url) {
		return executor.submit(new RequestTask(url, "GET", null, null, null));
	}
	
	public static class RequestTask implements Callable<Response>{
		
		/**
		 * Handed back as the Response tag so callers can match a result to its request.
		 */
		public Object[] args;
		public String url;
		public String method;
		public Map<String,String> headers;
		public String body;

		
		public RequestTask(String url, String method, Map<String, String> headers, String body, Object[] args) {
			super();
			this.url = url;
			this.method = method;
			this.body = body;
			this.headers = headers;
			this.args = args;
		}

		@Override
		public Response call() {
			// Nothing to request without a URL
			if (url == null) {
				return null;
			}

			// Initialize variables
			HttpURLConnection conn = null;
			BufferedWriter writer = null;
			BufferedInputStream bis = null;
			byte[] byteresponse = null;
			// Stays non-null (failure) unless a 200 response body was fully read
			String code = "-50";

			if (method == null) {
				method = "GET";
			}

			// Downloading target file
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("Accept", "*/*");
				
				if(headers != null){
					for(String key : headers.keySet()){
						conn.setRequestProperty(key, headers.get(key));
					}
				}

				conn.setRequestMethod(method);
				// Only POST writes a body; a body given with any other method is never sent.
				if (method.equalsIgnoreCase("POST")) {
					conn.setDoOutput(true);
					if (body != null) {
						writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
						writer.write(body);
						writer.flush();
						writer.close();
					}
					Log.d("NetworkManager", "After writing output");
				}

				int responseCode = conn.getResponseCode();
				String status;
				// A null status marks success, and any other code is kept as text, so 404 becomes
				// "404" and the Response reports failure.
				if(responseCode == HttpURLConnection.HTTP_OK){
					status = null;
				} else{
					status = ""+responseCode;
				}
				Log.d("NetworkManager", "HTTP Code : "+responseCode);

				// For error statuses this call throws IOException, so the catch leaves code at its
				// failure value.
				bis = new BufferedInputStream(conn.getInputStream());

				int len; int size=2048;
				byte[] buf = new byte[size];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((len = bis.read(buf, 0, size)) > 0) {
					bos.write(buf, 0, Math.min(len, size));
				}
				bos.flush();
				byteresponse = bos.toByteArray();
				bos.close();
				code = status;
			} catch (ConnectTimeoutException cte) {
				cte.printStackTrace();
			} catch (SocketTimeoutException ste) {
				ste.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Covers an exception thrown after the writer was opened but before its own close
				// ran.
				if (writer != null) {
					try {
						writer.close();
					} catch (Throwable th) {
						
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (Throwable th) {
						
					}
				}
				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Throwable th) {
						
					}
				}
			}
			return new Response(url, code==null, args, byteresponse);
		}
		
	}


}
