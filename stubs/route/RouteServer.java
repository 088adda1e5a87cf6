/*
 * Stand-in for the two servers RouteManager asks, which cannot be had here: the directions server
 * (MapQuest's directions/v2 "route" and "alternateroutes") and the reverse-geocoding server
 * (Nominatim's "reverse"). A small HTTP server on this machine (127.0.0.1) that routes with
 * GraphHopper 0.3 on the app's own graph (the asset <map>.zip) and names a place by the nearest
 * named place of the street file beside it (<map>.osm) and the nearest road of the graph. It answers
 * with the fields RouteManager reads: route.distance (km), route.shape.shapePoints (lat, lng, ...)
 * and address.suburb / address.road. GraphHopper 0.3 finds no alternative routes, so an
 * "alternateroutes" answer holds the route alone, as MapQuest's does when it finds none.
 */
package route;

import android.content.res.AssetManager;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EdgeFilter;
import com.graphhopper.storage.index.QueryResult;
import com.graphhopper.util.PointList;
import com.graphhopper.util.shapes.GHPoint;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class RouteServer implements HttpHandler {
	private final GraphHopper hopper = new GraphHopper().forMobile();
	private final List<Element> places = new ArrayList<Element>();
	private final HttpServer server;

	/** Loads the map's graph and places from the app's assets and serves on the port of this machine. */
	public RouteServer(AssetManager assets, String map, int port) throws Exception {
		File folder = Files.createTempDirectory("routeServer").toFile();
		ZipInputStream zip = new ZipInputStream(assets.open(map + ".zip"));
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			File file = new File(folder, entry.getName());
			if (!entry.isDirectory()) {
				file.getParentFile().mkdirs();
				Files.copy(zip, file.toPath());
			}
		}
		zip.close();
		hopper.setCHShortcuts("fastest");
		hopper.load(new File(folder, map).getPath());
		InputStream osm = assets.open(map + ".osm");
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(osm).getElementsByTagName("node");
		osm.close();
		for (int i = 0; i < nodes.getLength(); i++)
			if (((Element) nodes.item(i)).getElementsByTagName("tag").getLength() > 0)
				places.add((Element) nodes.item(i));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		List<GHPoint> points = new ArrayList<GHPoint>();
		double lat = 0, lon = 0;
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String name = pair.substring(0, pair.indexOf('=')), value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
			if (name.equals("from") || name.equals("to"))
				points.add(new GHPoint(Double.parseDouble(value.split(",")[0]), Double.parseDouble(value.split(",")[1])));
			else if (name.equals("lat"))
				lat = Double.parseDouble(value);
			else if (name.equals("lon"))
				lon = Double.parseDouble(value);
		}
		byte[] body;
		try {
			body = (exchange.getRequestURI().getPath().endsWith("/reverse") ? reverse(lat, lon) : route(points)).toString().getBytes("UTF-8");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The route through the points, or, when GraphHopper finds none, the reasons and no route. */
	private JSONObject route(List<GHPoint> points) throws JSONException {
		GHResponse response = hopper.route(new GHRequest(points));
		JSONObject answer = new JSONObject();
		if (response.hasErrors()) {
			JSONArray messages = new JSONArray();
			for (Throwable error : response.getErrors())
				messages.put(String.valueOf(error.getMessage()));
			return answer.put("info", new JSONObject().put("statuscode", 402).put("messages", messages)).put("route", new JSONObject());
		}
		JSONArray shape = new JSONArray();
		PointList line = response.getPoints();
		for (int i = 0; i < line.getSize(); i++)
			shape.put(line.getLatitude(i)).put(line.getLongitude(i));
		return answer.put("route", new JSONObject().put("distance", response.getDistance() / 1000).put("time", response.getMillis() / 1000)
				.put("shape", new JSONObject().put("shapePoints", shape)));
	}

	/** The nearest named place of the street file and the nearest road of the graph. */
	private JSONObject reverse(double lat, double lon) throws JSONException {
		JSONObject address = new JSONObject();
		double best = Double.MAX_VALUE;
		for (Element place : places) {
			double dLat = Double.parseDouble(place.getAttribute("lat")) - lat, dLon = (Double.parseDouble(place.getAttribute("lon")) - lon) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLon * dLon < best) {
				best = dLat * dLat + dLon * dLon;
				NodeList tags = place.getElementsByTagName("tag");
				for (int i = 0; i < tags.getLength(); i++)
					if (((Element) tags.item(i)).getAttribute("k").equals("name"))
						address.put("suburb", ((Element) tags.item(i)).getAttribute("v"));
			}
		}
		QueryResult road = hopper.getLocationIndex().findClosest(lat, lon, EdgeFilter.ALL_EDGES);
		if (road.isValid())
			address.put("road", road.getClosestEdge().getName());
		return new JSONObject().put("lat", lat).put("lon", lon).put("address", address);
	}
}
