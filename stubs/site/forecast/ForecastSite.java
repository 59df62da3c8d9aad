// Stand-in for the forecast site that MeteoDataProvider scrapes; the real site can't be reached
// here. It renders, from its data file (forecast.tsv beside this folder), the two pages the
// provider reads:
//   /forecast/letter.html?sign=S      a link to each city whose name starts with S
//   /forecast/summary.html?place=ID   that city's forecast as table cells, a day per "date" cell
// The app keeps the site's address: point the JVM at this server with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT and it answers requests for the site's URLs.
// Run: java stubs/site/forecast/ForecastSite.java PORT [DATA_FILE]
package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForecastSite {
	/** City id to name, in the data file's order. */
	private final Map<String, String> mNames = new LinkedHashMap<String, String>();
	/** City id to its "day" and "hour" lines, each split into fields. */
	private final Map<String, List<String[]>> mForecasts = new LinkedHashMap<String, List<String[]>>();
	/** Each request's path and query, in the order they came. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer mServer;

	public ForecastSite(String dataFile) throws IOException {
		List<String[]> current = null;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\t");
			if (f[0].equals("city")) {
				mNames.put(f[1], f[2]);
				current = new ArrayList<String[]>();
				mForecasts.put(f[1], current);
			} else {
				current.add(f);
			}
		}
	}

	/** Starts serving on the port (0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/forecast/letter.html", ex -> answer(ex, letterPage(param(ex, "sign"))));
		mServer.createContext("/forecast/summary.html", ex -> answer(ex, summaryPage(param(ex, "place"))));
		mServer.start();
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private String param(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		requests.add(ex.getRequestURI().getPath() + "?" + query);
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		}
		return "";
	}

	private String letterPage(String sign) {
		StringBuilder page = new StringBuilder("<html><body>");
		for (Map.Entry<String, String> city : mNames.entrySet()) {
			if (!sign.isEmpty() && city.getValue().startsWith(sign)) {
				page.append("<a title=\"Погода в г. ").append(city.getValue())
					.append("\" href=\"/forecast/summary.html?place=").append(city.getKey()).append("\">")
					.append(city.getValue()).append("</a><br>");
			}
		}
		return page.append("</body></html>").toString();
	}

	private String summaryPage(String place) {
		List<String[]> lines = mForecasts.get(place);
		if (lines == null)
			return null;
		StringBuilder page = new StringBuilder("<html><body><h1>").append(mNames.get(place)).append("</h1><table>");
		boolean odd = true;
		for (String[] f : lines) {
			if (f[0].equals("day")) {
				page.append("<tr><td class=\"date\">").append(f[1]).append("</td></tr>");
				odd = true;
				continue;
			}
			// hour: time, temperature, arrow image, direction, wind, max wind, humidity, clouds,
			// rain, pressure, border
			page.append("<tr>").append(cell("hour " + (odd ? "odd" : "even"), f[1]))
				.append(cell("213 temp", f[2]))
				.append(cell("wind_dir_pic pic", "<img src=\"/images/wind/" + f[3] + ".png\">"))
				.append(cell("wind_dir dir", f[4])).append(cell("wind speed", f[5]))
				.append(cell("332 gust", f[6])).append(cell("215 hum", f[7]))
				.append(cell("248 cloud", f[8])).append(cell("222 rain", f[9]))
				.append(cell("327 pres", f[10])).append(cell("pbl_h border", f[11])).append("</tr>");
			odd = !odd;
		}
		return page.append("</table></body></html>").toString();
	}

	private static String cell(String cls, String content) {
		return "<td class=\"" + cls + "\">" + content + "</td>";
	}

	private static void answer(HttpExchange ex, String page) throws IOException {
		byte[] body = (page == null ? "<html><body>Not found</body></html>" : page).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		ForecastSite site = new ForecastSite(args.length > 1 ? args[1] : "stubs/site/forecast.tsv");
		System.out.println("Forecast site stand-in on port " + site.start(Integer.parseInt(args[0])));
	}
}
