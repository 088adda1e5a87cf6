/*
 * Requests driving routes and reverse-geocoded addresses through HttpTask and reports the parsed
 * results to RouteCalcListener or RouteListener. For requestRoute and requestAlternateRoutes,
 * fetchAddresses first looks up both endpoint names and starts the route task only after both
 * replies, so the listener gets the addresses along with the shape. requestMultiRoute starts all
 * waypoint lookups and the route request together, counts replies down in pendingCount and posts
 * onDone at zero. The address, name, count and onDone fields hold one request's state at a time.
 */
package com.ralvivik.samaMap;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import sama.framework.assets.AssetUtils;

public class RouteManager {
	/**
	 * Set by requestMultiRoute's route reply, and posted once every lookup and the route have
	 * replied.
	 */
	Runnable onDone;
	ArrayList waypointNames;
	/**
	 * Counts the replies still outstanding in requestMultiRoute: one per waypoint plus one for the
	 * route.
	 */
	int pendingCount;
	String startAddress = "";
	String endAddress = "";

	private String apiKey = "YOUR_MAPQUEST_KEY";
	/**
	 * Built once per instance from the route_server setting. unit=k makes distances kilometres,
	 * which callers multiply by 1000.
	 */
	private String routeUrlPrefix = server("route_server", R.string.route_server) + "/directions/v2/route?" + "key=" + apiKey + "&outFormat=json&routeType=fastest&timeType=1&" + "enhancedNarrative=false&shapeFormat=raw&generalize=0&locale=en_US&unit=k&" + "drivingStyle=2&highwayEfficiency=21.0";
	private String reverseGeocodeUrl = server("geocode_server", R.string.geocode_server) + "/reverse?format=json&zoom=18&addressdetails=1&accept-language=fa";

	/** A server's base address: the app's setting of that name, by default the address in res/values. */
	static String server(String setting, int defaultAddress) {
		// Needs AssetUtils.appContext to be set before use. A missing setting falls back to the
		// resource string.
		Context context = AssetUtils.appContext;
		return PreferenceManager.getDefaultSharedPreferences(context).getString(setting, context.getString(defaultAddress));
	}

	private HttpTask createRouteTask(final int requestId, final RouteCalcListener listener, String url) {
		return new HttpTask(url, new MessageCallback() {
			@Override
			public void onMessage(String response) {
				try {
					// A failed HttpTask delivers the text "error", which fails to parse here and
					// so reaches onRouteError.
					JSONObject json = new JSONObject(response);
					json = json.getJSONObject("route");
					
					ArrayList points = parseShape(json);
					
					double distanceKm = json.getDouble("distance");
					if (listener != null) {
						// Kilometres become truncated whole metres, so 12.3456 km gives 12345.
						listener.onRouteReady(requestId, points, (int)(distanceKm * 1000), startAddress, endAddress);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) listener.onRouteError();
				}
			}
		});
	}
	
	/**
	 * Joins the non-empty parts in the order state, city, suburb, road, so state A, no city,
	 * suburb B and road C give "A, B, C". Missing keys read as empty, and an unparsable reply
	 * gives "" but never null.
	 */
	private String parseAddress(String response) {
		String result = "";
		try {
			JSONObject json = new JSONObject(response);
			json = json.getJSONObject("address");
			String state = json.optString("state");
			state += (state.length()>0)?", ":"";
			String city = json.optString("city");
			city += (city.length()>0)?", ":"";
			String area = json.optString("suburb");
			area += (area.length()>0)?", ":"";
			String road = json.optString("road");
			result = state + city + area + road;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	final void notifyIfReady() {
		// The Handler belongs to the calling thread, which is the UI thread because replies arrive
		// through onPostExecute. Posting runs onDone after the current callback returns.
		if (pendingCount == 0) new Handler().post(onDone);
	}
	
	/**
	 * Both lookups start together, and the route task runs from the later of the two replies, so
	 * both addresses are this request's when the route is reported.
	 */
	private void fetchAddresses(double startLat, double startLon, double 
										endLat, double endLon, final HttpTask httpTask) {
		
		// %f writes six decimals, with Locale.US digits and point.
		String startAddressUrl = reverseGeocodeUrl + String.format(Locale.US, "&lat=%f&lon=%f", startLat, startLon);
		String endAddressUrl = reverseGeocodeUrl + String.format(Locale.US, "&lat=%f&lon=%f", endLat, endLon);
		
		// null marks a lookup as not yet answered. parseAddress never returns null, so whichever
		// reply comes second starts httpTask, and only once.
		startAddress = null;
		endAddress = null;
		HttpTask startAddressRequest = new HttpTask(startAddressUrl, new MessageCallback() {
			@Override
			public void onMessage(String response) {
				startAddress = parseAddress(response);
				if (endAddress != null) httpTask.execute();
			}
		});
		
		HttpTask endAddressRequest = new HttpTask(endAddressUrl, new MessageCallback() {
			@Override
			public void onMessage(String response) {
				endAddress = parseAddress(response);
				
				if (startAddress != null) httpTask.execute();
			}
		});
		
		startAddressRequest.execute();
		endAddressRequest.execute();
		
	}
	
	/**
	 * shapePoints is a flat list of alternating latitude and longitude, so [a, b, c, d] gives the
	 * points (a, b) and (c, d). An odd length ends in JSONException.
	 */
	ArrayList parseShape(JSONObject json) throws JSONException {
		json = json.getJSONObject("shape");
		JSONArray arr = json.getJSONArray("shapePoints");
		ArrayList result = new ArrayList();
		int arrLen = arr.length();
		for (int i=0; i<arrLen; i+=2) {
			double lat = arr.getDouble(i);
			double lng = arr.getDouble(i+1);
			com.renvinor.geometry.MapPos point = new com.renvinor.geometry.MapPos(lat, lng);
			result.add(point);
		}
		return result;
	}
	
	public void requestAlternateRoutes(final int requestId, final double startLat, final double 
			startLon, final double endLat, final double endLon, final RouteListener listener) {
		String url = server("route_server", R.string.route_server) + "/directions/v2/alternateroutes?key=" + apiKey + "&maxRoutes=2&locale=en_US&unit=k&timeOverage=1000";
		url += String.format(Locale.US, "&from=%f,%f&to=%f,%f", startLat, startLon, endLat, endLon);
		
		HttpTask httpTask = new HttpTask(url, new MessageCallback() {
			@Override
			public void onMessage(String response) {
				try {
					JSONObject json = new JSONObject(response);
					json = json.getJSONObject("route");
					
					ArrayList result = new ArrayList();
					ArrayList routeDistances = new ArrayList();
					ArrayList points = parseShape(json);
					// Index 0 of both lists is the main route, and the alternates follow in reply
					// order, so result and routeDistances stay aligned.
					routeDistances.add((int)(json.getDouble("distance") * 1000));
					result.add(points);
					if (json.has("alternateRoutes")) {
						JSONArray routes = json.getJSONArray("alternateRoutes");
						for (int i = 0; i < routes.length(); i ++) {
							JSONObject item = routes.getJSONObject(i);
							item = item.getJSONObject("route");
							ArrayList altPoints = parseShape(item);
							result.add(altPoints);
							routeDistances.add((int)(item.getDouble("distance") * 1000));
						}
					}
					listener.onRoutesReady(requestId, result, routeDistances, startAddress, endAddress);
				} catch (JSONException e2) {
					listener.onRouteError();
					e2.printStackTrace();
				}			
			}
		});
		
		// The alternate-routes request also waits for both address lookups.
		fetchAddresses(startLat, startLon, endLat, endLon, httpTask);
		
	}
	
	public void requestRoute(final int requestId, double startLat, double startLon, double endLat, double endLon, final RouteCalcListener listener) {
		String params = String.format(Locale.US, "&from=%f,%f&to=%f,%f", startLat, startLon, endLat, endLon);
		
		HttpTask httpTask = createRouteTask(requestId, listener, routeUrlPrefix + params);
		fetchAddresses(startLat, startLon, endLat, endLon, httpTask);
	}
	
	public void requestMultiRoute(final ArrayList waypoints, final RouteCalcListener listener) {
		// At least one waypoint is required: the first becomes from, and each later one adds a to
		// parameter, in order.
		String params = String.format(Locale.US, "&from=%f,%f", ((com.renvinor.geometry.MapPos) waypoints.get(0)).x, ((com.renvinor.geometry.MapPos) waypoints.get(0)).y);
		String url = routeUrlPrefix + params;
		final int len = waypoints.size();
		waypointNames = new ArrayList(len);
		// One count per waypoint lookup plus one for the route, so three waypoints start at 4.
		pendingCount = len + 1;
		for (int i = 0; i < len; i++) {
			if (i>0) url += String.format(Locale.US, "&to=%f,%f", ((com.renvinor.geometry.MapPos) waypoints.get(i)).x, ((com.renvinor.geometry.MapPos) waypoints.get(i)).y);
			String revUrl = reverseGeocodeUrl + String.format(Locale.US, "&lat=%f&lon=%f", ((com.renvinor.geometry.MapPos) waypoints.get(i)).x, ((com.renvinor.geometry.MapPos) waypoints.get(i)).y);
			waypointNames.add("");
			final int index = i;
			new HttpTask(revUrl, new MessageCallback() {
				@Override
				public void onMessage(String response) {
					// index is captured per task, so each name lands in its own waypoint's slot
					// whatever order the replies come in.
					waypointNames.set(index, parseAddress(response));
					pendingCount--;
					notifyIfReady();
				}
				
			}).execute();
		}
		
		HttpTask routeTask = new HttpTask(url, new MessageCallback() {
			@Override
			public void onMessage(String response) {
				try {
					JSONObject json = new JSONObject(response);
					json = json.getJSONObject("route");
					
					final ArrayList points = parseShape(json);
					
					final double distanceKm = json.getDouble("distance");
					
					// onDone is set before the count drops, so it is ready to post when the route
					// reply comes last. A parse failure reports onRouteError and leaves the count
					// above zero, so onMultiRouteReady then never fires.
					onDone = new Runnable() {
						public void run() {
							if (listener != null) {
								listener.onMultiRouteReady(points, (int)(distanceKm * 1000), waypointNames);
							}
						}
					};
					pendingCount--;
					notifyIfReady();
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) listener.onRouteError();
				}
			}
		});
		routeTask.execute();
	}
}
