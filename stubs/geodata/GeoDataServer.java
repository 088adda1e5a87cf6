/*
 * Stand-in for the geo-data SOAP server that the advanced map's HttpTask names (which cannot be
 * had here): a small HTTP server on this machine (127.0.0.1, a free port) that answers the three
 * operations of /portal/soapServices.php (getAllBaseCatgerories, getAllSubCatgerories, getAllPoints)
 * from a local data file of the class path. Each line of the file is a row, tab-separated:
 * "base id name icon", "sub id name base-id" or "point id name latitude longitude sub-id"; lines
 * starting with # are comments. An answer lists the rows of its kind as <item>s of named fields.
 */
package geodata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class GeoDataServer implements HttpHandler {
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private final List<String[]> rows = new ArrayList<String[]>();
	private final HttpServer server;

	/** Serves the data file of the class path (such as "/geodata/geo-data.txt") on a free port. */
	public GeoDataServer(String dataFile) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(GeoDataServer.class.getResourceAsStream(dataFile), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;)
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t"));
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/portal/soapServices.php", this);
		server.start();
	}

	/** The server's address, for the setting geo_data_server. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String operation;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody()).getElementsByTagNameNS(SOAP, "Body").item(0);
			operation = body.getElementsByTagName("*").item(0).getLocalName();
		} catch (Exception e) {
			operation = "";
		}
		String kind;
		String[] fields;
		if (operation.equals("getAllBaseCatgerories")) {
			kind = "base";
			fields = new String[] {"id", "name", "icon"};
		} else if (operation.equals("getAllSubCatgerories")) {
			kind = "sub";
			fields = new String[] {"id", "name", "parent"};
		} else if (operation.equals("getAllPoints")) {
			kind = "point";
			fields = new String[] {"id", "name", "latitude", "longitude", "category"};
		} else {
			answer(exchange, 500, "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>no operation "
					+ escape(operation) + "</faultstring></SOAP-ENV:Fault>");
			return;
		}
		StringBuilder items = new StringBuilder();
		for (String[] row : rows)
			if (row[0].equals(kind)) {
				items.append("<item>");
				for (int i = 0; i < fields.length; i++)
					items.append('<').append(fields[i]).append('>').append(escape(row[i + 1])).append("</").append(fields[i]).append('>');
				items.append("</item>");
			}
		answer(exchange, 200, "<ns1:" + operation + "Response xmlns:ns1=\"urn:buslines\"><return>" + items
				+ "</return></ns1:" + operation + "Response>");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP
				+ "\"><SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
