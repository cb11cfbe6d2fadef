/*
 * Stand-in for the day care's server, which can't be had here. One HTTPS server answers for all
 * the hosts that the app names (stubs/server/hosts points them at this machine) in the reply
 * shapes that the app's parsers read, and keeps real state: PINs that bind a device id to a
 * parent, children and their reports, conversations and sent messages, newsletters, forms,
 * calendar events, invoices, coupons and push tokens. It serves the pages that the app opens in its
 * web view and small placeholder images. Its certificate is made by keytool at its first start.
 *
 *   java stubs/server/DayCareServer.java [keystore] [password] [port]
 *
 * Times are unix seconds, in this machine's time zone.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DayCareServer {

	static final String[] HOSTS = { "portal.nurseryhub.example", "portal.schoolhub.example",
			"portal.familyhub.example", "app.daycare-portal.example", "api.schoolapp.example",
			"www.school-portal.example" };
	static final int PAGE = 20;

	static HttpsServer server;

	// ---- state ----
	static class Parent {
		String name, email, pin;
		List<String> children = new ArrayList<>();
		List<Map<String, Object>> invoices = new ArrayList<>();
		List<String> pushTokens = new ArrayList<>();
	}

	static class Conversation {
		String id, staffName;
		List<Map<String, Object>> messages = new ArrayList<>();
	}

	static class Contact {
		String name, group;
	}

	static final Map<String, Parent> parentsByPin = new LinkedHashMap<>();
	static final Map<String, Parent> devices = new HashMap<>();
	/** Conversations by parent, then by contact name. */
	static final Map<Parent, Map<String, Conversation>> conversations = new HashMap<>();
	static final List<Contact> contacts = new ArrayList<>();
	/** Report dates (unix seconds) by kind, then by child name. */
	static final Map<String, Map<String, List<Long>>> reportDates = new HashMap<>();
	static final List<Map<String, Object>> events = new ArrayList<>();
	static int nextConversation = 1;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "target/standin.p12", args.length > 1 ? args[1] : "standin",
				args.length > 2 ? Integer.parseInt(args[2]) : 443);
		System.out.println("Day care server stand-in on port " + server.getAddress().getPort());
	}

	public static synchronized void start(String keystore, String password, int port) throws Exception {
		if (server != null) {
			return;
		}
		seed();
		if (!new File(keystore).exists()) {
			makeKeystore(keystore, password);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "day care stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", DayCareServer::handle);
		server.start();
	}

	static void makeKeystore(String keystore, String password) throws Exception {
		StringBuilder san = new StringBuilder("SAN=");
		for (String host : HOSTS) {
			san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
		}
		File parent = new File(keystore).getAbsoluteFile().getParentFile();
		parent.mkdirs();
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(),
				"-storetype", "PKCS12", "-keystore", keystore, "-storepass", password, "-keypass", password)
				.inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
	}

	// ---- the day care's data ----
	static void seed() {
		Parent anna = parent("Anna Miller", "anna@example.org", "1234", "Emma", "Liam");
		Parent omar = parent("Omar Haddad", "omar@example.org", "5678", "Sara");

		String[][] staff = { { "directors", "Grace Hopper" }, { "asst_directors", "Alan Kay" },
				{ "teachers", "Ada Byron" }, { "teachers", "Edsger Dijkstra" } };
		for (String[] s : staff) {
			Contact c = new Contact();
			c.group = s[0];
			c.name = s[1];
			contacts.add(c);
		}
		long now = System.currentTimeMillis() / 1000L;
		// Anna has talked with her child's teacher: 25 messages, so that older ones come on a
		// second page; an "initial" message opens each conversation.
		Conversation teacher = conversation(anna, "Ada Byron");
		addMessage(teacher, "staff", "initial", now - 30 * 3600);
		for (int i = 1; i <= 25; i++) {
			addMessage(teacher, i % 2 == 0 ? "parent" : "staff", "Message " + i, now - (26 - i) * 3600);
		}
		Conversation director = conversation(anna, "Grace Hopper");
		addMessage(director, "staff", "Welcome to the day care!", now - 48 * 3600);

		LocalDate today = LocalDate.now();
		Map<String, List<Long>> daily = new HashMap<>();
		daily.put("Emma", Arrays.asList(day(today.minusDays(2)), day(today.minusDays(1)), day(today)));
		daily.put("Sara", Arrays.asList(day(today)));
		reportDates.put("progress", daily);
		Map<String, List<Long>> weekly = new HashMap<>();
		weekly.put("Emma", Arrays.asList(day(today.minusDays(7)), day(today)));
		weekly.put("Liam", Arrays.asList(day(today)));
		reportDates.put("weeklyprogress", weekly);
		Map<String, List<Long>> incidents = new HashMap<>();
		incidents.put("Liam", Arrays.asList(day(today.minusDays(3))));
		reportDates.put("incident_reports", incidents);

		// Events on the 5th (two) and the 20th of every even month of this year, none in odd
		// months.
		int id = 1;
		for (int month = 2; month <= 12; month += 2) {
			LocalDate d = LocalDate.of(today.getYear(), month, 5);
			events.add(event(id++, "Parents' meeting", "Talk with the teachers", d.atTime(9, 0), 60));
			events.add(event(id++, "Music class", "Bring a small instrument ($5 rental)", d.atTime(14, 0), 45));
			events.add(event(id++, "Field trip", "Visit to the farm", d.withDayOfMonth(20).atTime(10, 0), 180));
		}

		invoice(anna, "Emma", "Full day", today.minusMonths(1), 900, true);
		invoice(anna, "Emma", "Full day", today, 900, false);
		invoice(anna, "Liam", "Half day", today, 500, false);
		invoice(omar, "Sara", "Full day", today.minusMonths(1), 900, true);
	}

	static Parent parent(String name, String email, String pin, String... children) {
		Parent p = new Parent();
		p.name = name;
		p.email = email;
		p.pin = pin;
		p.children.addAll(Arrays.asList(children));
		parentsByPin.put(pin, p);
		conversations.put(p, new LinkedHashMap<>());
		return p;
	}

	static Conversation conversation(Parent p, String staffName) {
		Conversation c = conversations.get(p).get(staffName);
		if (c == null) {
			c = new Conversation();
			c.id = String.valueOf(nextConversation++);
			c.staffName = staffName;
			conversations.get(p).put(staffName, c);
		}
		return c;
	}

	/**
	 * sender_name is the staff member of the conversation on every message, so that the app titles
	 * the conversation with that name; sender_type tells the parent's own messages apart.
	 */
	static void addMessage(Conversation c, String senderType, String body, long time) {
		Map<String, Object> m = map("conversation_id", c.id, "sender_name", c.staffName,
				"sender_type", senderType, "body", body, "timestamp", time);
		c.messages.add(m);
	}

	static Map<String, Object> event(int id, String title, String description, LocalDateTime start, int minutes) {
		return map("id", id, "title", title, "description", description, "starttime", unix(start),
				"endtime", unix(start.plusMinutes(minutes)));
	}

	static void invoice(Parent p, String child, String plan, LocalDate month, int fees, boolean paid) {
		int id = p.invoices.size() + 1;
		LocalDate from = month.withDayOfMonth(1);
		p.invoices.add(map("child_name", child, "plan_name", plan, "bill_period_from", day(from),
				"bill_period_to", day(from.plusMonths(1).minusDays(1)), "tutition_fees", fees,
				"convenience_fee", 5, "payment_gateway_commission", 2, "total_amount", fees + 7,
				"payment_status", paid, "url", "/invoice/" + p.pin + "-" + id + "/pay"));
	}

	static long day(LocalDate d) {
		return unix(d.atTime(8, 0));
	}

	static long unix(LocalDateTime t) {
		return t.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	// ---- requests ----
	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (path.startsWith("/images/")) {
				send(ex, 200, "image/png", image(path));
			} else if (path.startsWith("/api/v1/")) {
				Object[] reply;
				synchronized (DayCareServer.class) {
					reply = api(path.substring("/api/v1/".length()), q);
				}
				send(ex, (Integer) reply[0], "application/json", json(reply[1]).getBytes(StandardCharsets.UTF_8));
			} else {
				String page = page(path);
				send(ex, page == null ? 404 : 200, "text/html",
						(page == null ? "<html><body>Not found</body></html>" : page).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json", "{\"status\":false,\"message\":\"Server error\"}".getBytes());
			} catch (Exception ignored) {
			}
		}
	}

	static Object[] ok(Object body) {
		return new Object[] { 200, body };
	}

	static Map<String, Object> fail(String message) {
		return map("status", false, "message", message);
	}

	static Object[] api(String path, Map<String, String> q) {
		String[] parts = path.split("/");
		if (path.equals("resource/authorize")) {
			String pin = q.getOrDefault("otp_pin", "");
			if (pin.isEmpty()) {
				return ok(fail("Please enter the PIN that your day care gave you"));
			}
			Parent p = parentsByPin.get(pin);
			if (p == null) {
				return ok(fail("That PIN is not valid"));
			}
			devices.put(q.get("device_id"), p);
			return ok(map("status", true, "message", "PIN verified successfully"));
		}
		if (parts.length < 3 || !parts[0].equals("parent")) {
			return new Object[] { 404, fail("Unknown request") };
		}
		Parent p = devices.get(parts[1]);
		if (p == null) {
			return ok(fail("This device is not registered, please sign in again"));
		}
		String call = parts[2];
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		switch (call) {
		case "signout":
			devices.remove(parts[1]);
			return ok(map("status", true, "message", "Signed Out"));
		case "information":
			return ok(map("status", true, "parent", information(p)));
		case "coupons":
			List<Object> coupons = new ArrayList<>();
			for (int i = 1; i <= 3; i++) {
				coupons.add(map("title", "Coupon " + i, "image", "https://portal.familyhub.example/images/coupon" + i + ".png"));
			}
			return ok(map("status", true, "coupons", coupons));
		case "newsletters":
			List<Object> letters = new ArrayList<>();
			LocalDate today = LocalDate.now();
			// 25 newsletters, newest first, three a day; Omar's family has one page of 20.
			for (int i = 1; i <= (p.pin.equals("5678") ? 20 : 25); i++) {
				letters.add(map("subject", "Newsletter " + i, "link", "https://portal.familyhub.example/newsletter/" + i,
						"published", unix(today.minusDays((i - 1) / 3).atTime(17, 0).minusMinutes(i))));
			}
			return paged("newsletters", letters, page, "No more newsletters found");
		case "forms":
			List<Object> forms = new ArrayList<>();
			// 22 forms; Omar's family has one page of 20.
			for (int i = 1; i <= (p.pin.equals("5678") ? 20 : 22); i++) {
				forms.add(map("rapidfire_question_group",
						map("name", "Form " + i, "description", "Please fill in form " + i, "url", "/forms/" + i)));
			}
			return paged("rapidfire_question_groups", forms, page, "No more forms found");
		case "progress":
		case "weeklyprogress":
		case "incident_reports":
			return ok(progress(p, call, q.get("date")));
		case "conversations":
			return ok(parts[3].equals("inbox") ? inbox(p) : contacts(p));
		case "conversation":
			return conversationCall(p, parts, q, page);
		case "calendar":
			long from = Long.parseLong(q.get("start_time")), to = Long.parseLong(q.get("end_time"));
			List<Object> found = new ArrayList<>();
			for (Map<String, Object> e : events) {
				long start = (Long) e.get("starttime");
				if (start >= from && start <= to) {
					found.add(e);
				}
			}
			return ok(found.isEmpty() ? fail("No events in this period")
					: map("status", true, "fullcalendar_engine_events", found));
		case "calendarevent":
			for (Map<String, Object> e : events) {
				if (String.valueOf(e.get("id")).equals(q.get("event_id"))) {
					return ok(map("status", true, "fullcalendar_engine_event", e));
				}
			}
			return ok(fail("No such event"));
		case "push_token_android":
			p.pushTokens.add(parts[3]);
			return ok(map("status", true, "message", "Push alerts are on for this device"));
		case "invoices":
			return ok(p.invoices.isEmpty() ? fail("No invoices found") : map("status", true, "parent_invoices", p.invoices));
		default:
			return new Object[] { 404, fail("Unknown request") };
		}
	}

	static Object[] paged(String key, List<Object> all, int page, String none) {
		int from = (page - 1) * PAGE;
		if (from >= all.size()) {
			return ok(fail(none));
		}
		return ok(map("status", true, key, all.subList(from, Math.min(all.size(), from + PAGE))));
	}

	static Map<String, Object> information(Parent p) {
		List<Object> relatives = new ArrayList<>();
		for (int i = 0; i < p.children.size(); i++) {
			relatives.add(map("child", map("name", p.children.get(i), "gender", "", "classroom", "Sunflowers", "id", i + 1)));
		}
		Map<String, Object> dayCare = map("name", "Little Acorns Day Care", "address", "12 Oak Street, Springfield",
				"website", "https://portal.familyhub.example", "latitude", "39.7817", "longitude", "-89.6501",
				"phone", "2175550123", "logo", "/images/logo.png",
				"mission_statement", "Every child learns through play, care and curiosity.", "no_of_child", p.children.size());
		return map("name", p.name, "address", "4 Elm Road, Springfield", "mobile", "2175550199", "email", p.email,
				"day_care", dayCare, "relatives", relatives);
	}

	/**
	 * Each child's report of the given kind: the latest, or the one on the given date, with the
	 * dates of its neighbours; a child without one gets a message.
	 */
	static Map<String, Object> progress(Parent p, String kind, String date) {
		List<Object> children = new ArrayList<>();
		for (String child : p.children) {
			List<Long> dates = reportDates.get(kind).getOrDefault(child, new ArrayList<>());
			int at = date == null ? dates.size() - 1 : dates.indexOf(Long.parseLong(date));
			Map<String, Object> c = map("name", child);
			if (at < 0) {
				c.put("report_on", date == null ? day(LocalDate.now()) : Long.parseLong(date));
				c.put("message", "No report for " + child + " yet");
			} else {
				long on = dates.get(at);
				c.put("report_on", on);
				if (at > 0) {
					c.put("previous_on", dates.get(at - 1));
				}
				if (at < dates.size() - 1) {
					c.put("next_on", dates.get(at + 1));
				}
				report(c, kind, child, on);
			}
			children.add(c);
		}
		return map("status", true, "children", children);
	}

	static void report(Map<String, Object> c, String kind, String child, long on) {
		String day = LocalDate.ofEpochDay(on / 86400).toString();
		Map<String, Object> report = new LinkedHashMap<>();
		if (kind.equals("progress")) {
			report.put("Meals", map("Breakfast", "Oatmeal (" + day + ")", "Lunch", "Pasta", "Snack", "Apple"));
			report.put("Nap", map("From", "12:30", "To", "14:00", "Minutes", 90, "Hours", 1.5));
			report.put("Mood", map("Morning", "Happy", "Afternoon", child + " was calm"));
			report.put("Multimedia", Arrays.asList(map("content_type", "image/png", "url", "/images/" + child + "-" + on + ".png"),
					map("content_type", "video/mp4", "url", "/videos/" + child + "-" + on + ".mp4")));
		} else if (kind.equals("weeklyprogress")) {
			report.put("Week", map("Learning", "Counted to twenty", "Social", "Shared toys", "Week of", day));
		} else {
			report.put("Incident", map("What happened", "Scraped a knee on the playground", "Action taken", "Cleaned and bandaged"));
		}
		List<Object> order = new ArrayList<>();
		Map<String, Object> order2 = new LinkedHashMap<>();
		for (Map.Entry<String, Object> section : report.entrySet()) {
			if (section.getValue() instanceof Map) {
				order.add(section.getKey());
				order2.put(section.getKey(), new ArrayList<>(((Map<?, ?>) section.getValue()).keySet()));
			}
		}
		c.put("order", order);
		c.put("order2", order2);
		c.put("report", report);
	}

	static Map<String, Object> inbox(Parent p) {
		List<Object> list = new ArrayList<>();
		for (Conversation c : conversations.get(p).values()) {
			if (!c.messages.isEmpty()) {
				list.add(map("recipient_name", c.staffName, "conversation_id", c.id));
			}
		}
		return list.isEmpty() ? fail("No conversations yet") : map("status", true, "conversations", list);
	}

	/**
	 * The day care's staff in their groups, each with the conversation that the parent has, or
	 * will have, with them.
	 */
	static Map<String, Object> contacts(Parent p) {
		Map<String, Object> reply = map("status", true);
		for (String group : new String[] { "directors", "asst_directors", "teachers" }) {
			List<Object> list = new ArrayList<>();
			for (Contact c : contacts) {
				if (c.group.equals(group)) {
					list.add(map("name", c.name, "conversation_id", conversation(p, c.name).id));
				}
			}
			reply.put(group, list);
		}
		return reply;
	}

	static Object[] conversationCall(Parent p, String[] parts, Map<String, String> q, int page) {
		Conversation c = null;
		for (Conversation each : conversations.get(p).values()) {
			if (each.id.equals(parts[3])) {
				c = each;
			}
		}
		if (c == null) {
			return ok(fail("No such conversation"));
		}
		if (parts.length > 5 && parts[5].equals("send")) {
			String body = q.getOrDefault("message_body", "").trim();
			if (body.isEmpty()) {
				return new Object[] { 422, fail("The message is empty") };
			}
			addMessage(c, "parent", body, System.currentTimeMillis() / 1000L);
			return new Object[] { 201, map("status", true, "message", "Message sent") };
		}
		// Newest first: page 1 holds the newest twenty, later pages older ones.
		List<Object> newestFirst = new ArrayList<>(c.messages);
		Collections.reverse(newestFirst);
		return paged("messages", newestFirst, page, c.messages.isEmpty() ? "No messages yet" : "No more messages");
	}

	static String page(String path) {
		String title;
		if (path.equals("/static_page/about")) {
			title = "About Little Acorns Day Care";
		} else if (path.startsWith("/forms/")) {
			title = "Form " + path.substring(7);
		} else if (path.startsWith("/newsletter/")) {
			title = "Newsletter " + path.substring(12);
		} else if (path.matches("/invoice/[^/]+/pay")) {
			title = "Pay invoice " + path.split("/")[2];
		} else {
			return null;
		}
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
	}

	/** A small solid placeholder image whose colour follows its name. */
	static byte[] image(String path) throws Exception {
		BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- plumbing ----
	static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object item : (List<?>) o) {
				sb.append(sb.length() > 1 ? "," : "").append(json(item));
			}
			return sb.append(']').toString();
		}
		if (o instanceof String) {
			StringBuilder sb = new StringBuilder("\"");
			for (char ch : ((String) o).toCharArray()) {
				if (ch == '"' || ch == '\\') {
					sb.append('\\').append(ch);
				} else if (ch < 0x20) {
					sb.append(String.format("\\u%04x", (int) ch));
				} else {
					sb.append(ch);
				}
			}
			return sb.append('"').toString();
		}
		return String.valueOf(o);
	}
}
