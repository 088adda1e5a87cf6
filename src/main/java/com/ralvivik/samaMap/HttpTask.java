/*
 * Runs one HTTP request off the UI thread and hands the reply text to a MessageCallback.
 * doInBackground calls fetch, which picks either a plain GET of the given URL or a SOAP POST
 * chosen by requestType, and stores the result in responseBody. onPostExecute then passes that
 * body to the callback on the UI thread, or the word "error" when it is null. Each instance
 * carries a single request, since an AsyncTask executes only once.
 */
package com.ralvivik.samaMap;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpTask extends AsyncTask<Void, Integer, Void> {
	private String url;
	private String responseBody;
	private MessageCallback callback;
	private RoutingBackend mode;
	/**
	 * Selects the SOAP operation: 0, 1 and 2 pick the three envelopes in fetchSoap, and simple
	 * requests set it to 0.
	 */
	private int requestType;
	
	//Simple request
	public HttpTask(String url, MessageCallback callback) {
		this.mode = RoutingBackend.simple;
		this.requestType = 0;
		this.url = url;
		this.callback = callback;
	}
	
	//Soap request
	public HttpTask(String url, int requestType, RoutingBackend mode, MessageCallback callback) {
		this.mode = mode;
		this.requestType = requestType;
		this.url = url;
		this.callback = callback;
	}
	
	/**
	 * Lines are joined without separators, so a body of lines a and b comes back as "ab". The
	 * stream is closed in finally even if a read fails.
	 */
	private static String readStream(InputStream in) throws IOException {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    String line = "";
	    String res ="";
	    try {
	        while((line = reader.readLine()) != null)
	          res +=line;
	    } finally {
	        in.close();
	    }
	    return res;
	}
	
	/**
	 * Posts the envelope to soapServices.php on the geo_data_server setting. The SOAPAction header
	 * is the service namespace plus the operation name, so requestType 2 adds /getAllPoints.
	 */
	private String fetchSoap(String url) {
		String envelopeStr = "";
		String action = "http://203.0.113.10/soap/buslines";
		if (requestType == 0) {
			action += "/getAllBaseCatgerories";
			envelopeStr = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><getAllBaseCatgerories xmlns=\"http://203.0.113.10/soap/buslines\"><dump></dump></getAllBaseCatgerories></soap:Body></soap:Envelope>";
		} else if (requestType == 1) {
			action += "/getAllSubCatgerories";
			envelopeStr = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><getAllSubCatgerories xmlns=\"http://203.0.113.10/soap/buslines\"><dump></dump></getAllSubCatgerories></soap:Body></soap:Envelope>";
		} else if (requestType == 2) {
			action += "/getAllPoints";
			envelopeStr = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><getAllPoints xmlns=\"http://203.0.113.10/soap/buslines\"><dump></dump></getAllPoints></soap:Body></soap:Envelope>";
		} else {
			envelopeStr = null;
		}
		
		// Create HTTP Client; the server is the setting geo_data_server
		HttpPost httpRequest = new HttpPost(RouteManager.server("geo_data_server", R.string.geo_data_server) + "/portal/soapServices.php");

		// SOAP Envelope
		StringEntity reqEntity;
		try {
			
			// Chunked transfer sends the envelope without a Content-Length header.
			reqEntity = new StringEntity(envelopeStr, "UTF-8");
			reqEntity.setChunked(true);

			// Set SOAP Envelope to POST body
			httpRequest.setEntity(reqEntity);
			httpRequest.addHeader("Accept", "text/xml");
			httpRequest.addHeader("Content-Type", "text/xml; charset=UTF-8");
			httpRequest.addHeader("SOAPAction", action);
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 20000;
			// Only connecting is bounded, at 20000 ms, which is 20 s.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			
			// Get HTTP Response
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity resEntity = httpResponse.getEntity();
			// A reply without an entity leaves responseBody null, so the callback receives
			// "error".
			if (resEntity != null) {
				   responseBody = EntityUtils.toString(resEntity);
			}
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// After any caught failure, responseBody is still null, which onPostExecute reports as
		// "error".
		return responseBody;
	}
	
	private String fetchSimple(String url) {
		// Failures return null, so the callback gets "error", as for a failed SOAP request.
		String body = "";
		
		try
        {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 20000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
             
            HttpGet httpget = new HttpGet();
            httpget.setURI(new URI(url));
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            InputStream instream = entity.getContent();
            
            // A null content stream yields the text "Did not work!", which reaches the callback as
            // an ordinary reply.
            if (instream != null) {
            	body = readStream(instream);
            } else {
            	body = "Did not work!";
            }
            httpclient.getConnectionManager().shutdown();

        }
        catch(Exception e)
        {
            // Any failure, a malformed URL included, is only logged under the tag InputStream.
            Log.d("InputStream", String.valueOf(e));
            body = null;
        }
		
		return body;
	}
	
	/**
	 * Dispatches on mode: RoutingBackend.simple uses a GET of url, and any other mode uses the
	 * SOAP POST.
	 */
	public String fetch (String url) {
		String result = "";
		if (this.mode == RoutingBackend.simple) {
			result = fetchSimple(url);
		} else {
			result = fetchSoap(url);
		}
		return result;
	}
	
	@Override
	protected Void doInBackground(Void... args) {
		// Runs on the worker thread. Only the result field is written here, and the callback is
		// left to onPostExecute.
		responseBody = fetch(url);
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
	}
	
	@Override
	protected void onPostExecute(Void args) {
		// Runs on the UI thread, so callbacks may touch views. A null callback simply drops the
		// reply.
		if (responseBody != null) {
			if (callback != null) callback.onMessage(responseBody);
		} else {
			if (callback != null) callback.onMessage("error");
		}
		
		super.onPostExecute(args);
	}
	
		
}
