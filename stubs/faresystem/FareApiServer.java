package faresystem;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the bus operator's fare system API (Default.aspx), which can't be had here. It
 * computes every answer from a network data file (stops, routes, journeys; see network.txt) and
 * answers by the "level" query parameter, whatever the host: the app keeps its URLs, and the
 * JVM's http.proxyHost and http.proxyPort point them at this server.
 *
 * Start: java stubs/faresystem/FareApiServer.java [port, 8080] [data file, stubs/faresystem/network.txt]
 */
public class FareApiServer {

	static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
	static final DateTimeFormatter JOURNEY_ID = DateTimeFormatter.ofPattern("yyyyMMdd-HHmm");
	static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH);
	static final int NEAREST = 5;
	static final int DEPARTURES = 5;

	record Stop(String naptan, String name, double lat, double lng) {}

	/** A route in one direction: its stops in running order with the minutes from the first. */
	static class Way {
		final String route, direction;
		final List<Stop> stops = new ArrayList<>();
		final List<Integer> minutes = new ArrayList<>();
		final List<Journey> journeys = new ArrayList<>();

		Way(String route, String direction) {
			this.route = route;
			this.direction = direction;
		}

		int indexOf(Stop stop) {
			return stops.indexOf(stop);
		}
	}

	record Journey(int start, Set<DayOfWeek> days) {}

	final Map<String, Stop> stops = new LinkedHashMap<>();
	final Map<String, Way> ways = new LinkedHashMap<>();

	FareApiServer(Path data) throws IOException {
		for (String line : Files.readAllLines(data)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			if (f[0].equals("stop")) {
				stops.put(f[1], new Stop(f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4])));
			} else if (f[0].equals("route")) {
				Way out = new Way(f[1], "Outbound"), in = new Way(f[1], "Inbound");
				String[] calls = f[2].split(",");
				int total = Integer.parseInt(calls[calls.length - 1].split(" ")[1]);
				for (int i = 0; i < calls.length; i++) {
					String[] outCall = calls[i].split(" "), inCall = calls[calls.length - 1 - i].split(" ");
					out.stops.add(stops.get(outCall[0]));
					out.minutes.add(Integer.parseInt(outCall[1]));
					in.stops.add(stops.get(inCall[0]));
					in.minutes.add(total - Integer.parseInt(inCall[1]));
				}
				ways.put(f[1] + "|Outbound", out);
				ways.put(f[1] + "|Inbound", in);
			} else if (f[0].equals("journeys")) {
				Set<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
				for (String day : f[3].split(" "))
					for (DayOfWeek d : DayOfWeek.values())
						if (d.name().startsWith(day.toUpperCase(Locale.ROOT)))
							days.add(d);
				for (String times : f[4].split(",")) {
					String[] range = times.split("[-/]");
					int first = minuteOfDay(range[0]);
					int last = range.length > 1 ? minuteOfDay(range[1]) : first;
					int every = range.length > 2 ? Integer.parseInt(range[2]) : 1;
					for (int t = first; t <= last; t += every)
						ways.get(f[1] + "|" + f[2]).journeys.add(new Journey(t, days));
				}
			}
		}
	}

	static int minuteOfDay(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	Stop stopNamed(String name) {
		for (Stop s : stops.values())
			if (s.name.equalsIgnoreCase(name.trim()))
				return s;
		return null;
	}

	/** The answer to one request, a JSON array; an unknown stop, journey or level gives []. */
	String answer(Map<String, String> q, LocalDateTime now) {
		List<Map<String, String>> rows = new ArrayList<>();
		try {
			switch (q.getOrDefault("level", "")) {
			case "1" -> nearestStops(rows, Double.parseDouble(q.get("sLat")), Double.parseDouble(q.get("sLng")));
			case "2" -> directions(rows, stopNamed(q.get("sCurrStageName")));
			case "3" -> departures(rows, ways.get(q.get("sRouteID") + "|" + q.get("sJourneyType")),
					stops.get(q.get("sNAPTAN")), now);
			case "4" -> laterStops(rows, ways.get(q.get("sRouteID") + "|" + q.get("sJourneyType")),
					q.get("sJourneyId"), stopNamed(q.get("sStageName")), now);
			case "11" -> stops.values().stream().map(Stop::name).sorted()
					.forEach(name -> rows.add(row("StageName", name)));
			case "12" -> timetable(rows, stopNamed(q.get("sFromStop")), stopNamed(q.get("sToStop")),
					LocalDate.parse(q.get("sDate").trim(), APP_DATE));
			default -> { }
			}
		} catch (RuntimeException malformed) {
			rows.clear();
		}
		return json(rows);
	}

	void nearestStops(List<Map<String, String>> rows, double lat, double lng) {
		double scale = Math.cos(Math.toRadians(lat));
		stops.values().stream()
				.sorted(Comparator.comparingDouble(s -> Math.hypot(s.lat - lat, (s.lng - lng) * scale)))
				.limit(NEAREST)
				.forEach(s -> rows.add(row("StageName", s.name, "NAPTAN", s.naptan)));
	}

	void directions(List<Map<String, String>> rows, Stop stop) {
		for (Way way : ways.values()) {
			int i = way.indexOf(stop);
			if (i >= 0 && i < way.stops.size() - 1)
				rows.add(row("StageName", way.stops.get(way.stops.size() - 1).name, "StageID", stop.naptan,
						"JourneyType", way.direction, "RouteID", way.route,
						"StLat", String.valueOf(stop.lat), "StLng", String.valueOf(stop.lng)));
		}
	}

	/** The next departures from now, going on into the following days when today's are over. */
	void departures(List<Map<String, String>> rows, Way way, Stop stop, LocalDateTime now) {
		int i = way.indexOf(stop);
		if (i < 0 || i == way.stops.size() - 1)
			return;
		List<LocalDateTime[]> found = new ArrayList<>();
		for (int day = 0; day <= 7 && found.size() < DEPARTURES; day++) {
			LocalDateTime midnight = now.toLocalDate().plusDays(day).atStartOfDay();
			for (Journey j : way.journeys) {
				LocalDateTime start = midnight.plusMinutes(j.start);
				LocalDateTime here = start.plusMinutes(way.minutes.get(i));
				if (j.days.contains(midnight.getDayOfWeek()) && !here.isBefore(now))
					found.add(new LocalDateTime[] { start, here });
			}
		}
		found.sort(Comparator.comparing(f -> f[1]));
		for (LocalDateTime[] f : found.subList(0, Math.min(DEPARTURES, found.size()))) {
			String time = f[1].format(HH_MM);
			rows.add(row("JnID", f[0].format(JOURNEY_ID), "JourneyType", way.direction, "Expected", time,
					"Scheduled", time, "LeavingIn", minutesFrom(now, f[1]) + " min"));
		}
	}

	/** The stops after the given one on a journey, with their times. */
	void laterStops(List<Map<String, String>> rows, Way way, String journeyId, Stop stop, LocalDateTime now) {
		LocalDateTime start = LocalDateTime.parse(journeyId, JOURNEY_ID);
		int i = way.indexOf(stop);
		if (i < 0 || way.journeys.stream().noneMatch(j -> j.start == start.getHour() * 60 + start.getMinute()
				&& j.days.contains(start.getDayOfWeek())))
			return;
		String leavingIn = minutesFrom(now, start.plusMinutes(way.minutes.get(i))) + " min";
		for (int k = i + 1; k < way.stops.size(); k++) {
			LocalDateTime there = start.plusMinutes(way.minutes.get(k));
			String time = there.format(HH_MM);
			rows.add(row("StageName_To", way.stops.get(k).name, "DueMin", String.valueOf(minutesFrom(now, there)),
					"Expected", time, "Scheduled", time, "LeavingIn", leavingIn));
		}
	}

	/** The journeys running on that day that call at from and later at to. */
	void timetable(List<Map<String, String>> rows, Stop from, Stop to, LocalDate date) {
		List<int[]> times = new ArrayList<>();
		for (Way way : ways.values()) {
			int i = way.indexOf(from), k = way.indexOf(to);
			if (i < 0 || k <= i)
				continue;
			for (Journey j : way.journeys)
				if (j.days.contains(date.getDayOfWeek()))
					times.add(new int[] { j.start + way.minutes.get(i), j.start + way.minutes.get(k) });
		}
		times.sort(Comparator.comparingInt(t -> t[0]));
		for (int[] t : times)
			rows.add(row("DeptTime", clock(t[0]), "ArrTime", clock(t[1])));
	}

	static long minutesFrom(LocalDateTime now, LocalDateTime then) {
		return Duration.between(now, then).toMinutes();
	}

	static String clock(int minuteOfDay) {
		return String.format("%02d:%02d", minuteOfDay / 60 % 24, minuteOfDay % 60);
	}

	static Map<String, String> row(String... keysAndValues) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		return row;
	}

	static String json(List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> row : rows) {
			sb.append(sb.length() > 1 ? ",{" : "{");
			String sep = "";
			for (Map.Entry<String, String> e : row.entrySet()) {
				sb.append(sep).append(quote(e.getKey())).append(':').append(quote(e.getValue()));
				sep = ",";
			}
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	public static HttpServer start(int port, Path data) throws IOException {
		FareApiServer api = new FareApiServer(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = api.answer(query(exchange.getRequestURI().getRawQuery()), LocalDateTime.now())
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/faresystem/network.txt");
		start(port, data);
		System.out.println("Fare system stand-in on 127.0.0.1:" + port + ", data " + data);
	}
}
