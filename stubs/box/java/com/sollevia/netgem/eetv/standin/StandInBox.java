// Stand-in for the TV set-top box and the operator's cloud services (not part of the app, which reaches it only over
// the network): the SSDP answer, the description and info, pairing, the box API, the cloud API (under /cloud/), the
// Twitter search and the help page (/help), all on one HTTP port of 127.0.0.1. What the box receives (keys, volume,
// zaps, flicks, external URLs, pairings, programme searches, favourites set, events sent) is logged and read back with
// GET /standin/log.
// Run: java -cp <classes>:gson.jar com.sollevia.netgem.eetv.standin.StandInBox [--port N] [--ssdp-port N] [--data file]
package com.sollevia.netgem.eetv.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static com.sollevia.netgem.eetv.standin.Tv.m;
import static com.sollevia.netgem.eetv.standin.Tv.s;

public class StandInBox {
	public static final String DEVICE_TYPE = "urn:netgem:device:Netbox:1";
	public static final String DEFAULT_DATA = "stubs/box/data/standin.json";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();

	/** An answer other than 200. */
	static class Fail extends RuntimeException {
		final int code;
		final Object body;

		Fail(int code, Object body) {
			super(String.valueOf(code));
			this.code = code;
			this.body = body;
		}
	}

	static class Dev {
		String appId, push, deviceKey, challenge, token;
		long expiry;
	}

	private final Tv tv;
	private final HttpServer http;
	private final DatagramSocket udp;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final List<Map<String, Object>> log = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	private final Map<String, String> subscribers = new ConcurrentHashMap<>();
	private final Map<String, Dev> devices = new ConcurrentHashMap<>();
	private final Set<String> secrets = ConcurrentHashMap.newKeySet();
	private final Map<String, String> repeats = new ConcurrentHashMap<>();
	private final Map<String, String> deviceSessions = new ConcurrentHashMap<>();
	private final AtomicInteger seq = new AtomicInteger();
	// what the TV shows
	private Tv.Ch channel;
	private Tv.Rec playing;
	private long position;
	private double speed = 1;
	private int volume;
	private boolean muted;

	private StandInBox(Tv tv, int port, int ssdpPort) throws IOException {
		this.tv = tv;
		volume = tv.cfg.volume;
		channel = tv.d.channels.isEmpty() ? null : tv.d.channels.get(0);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), ssdpPort));
		tv.baseUrl = baseUrl();
		tv.events = this::event;
		http.start();
		pool.execute(this::ssdp);
	}

	/** Starts the stand-in on the given ports (0: any free port) with the data file (null: the default one). */
	public static StandInBox start(int port, int ssdpPort, File data) throws IOException {
		File f = data != null ? data : new File(System.getProperty("standin.data", DEFAULT_DATA));
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			return new StandInBox(new Tv(GSON.fromJson(r, Tv.Data.class)), port, ssdpPort);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public int ssdpPort() {
		return udp.getLocalPort();
	}

	/** The value for the app's system property eetv.ssdp.address. */
	public String ssdpAddress() {
		return "127.0.0.1:" + ssdpPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** Everything logged so far, oldest first: each entry has "time" (ms), "kind" and the request's values. */
	public List<Map<String, Object>> log() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	public void stop() {
		http.stop(0);
		udp.close();
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = 8089, ssdp = 1900;
		File data = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if ("--port".equals(args[i])) port = Integer.parseInt(args[i + 1]);
			else if ("--ssdp-port".equals(args[i])) ssdp = Integer.parseInt(args[i + 1]);
			else if ("--data".equals(args[i])) data = new File(args[i + 1]);
		}
		StandInBox box = start(port, ssdp, data);
		System.out.println("Stand-in box on " + box.baseUrl() + ", SSDP on " + box.ssdpAddress());
	}

	private void log(String kind, Object... kv) {
		Map<String, Object> e = m("time", Tv.now(), "kind", kind);
		e.putAll(m(kv));
		log.add(e);
	}

	// ---- discovery and events
	private void ssdp() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
				String s = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				// Only searches whose text holds this device type or ssdp:all get an answer; a
				// UPnP device also answers searches for upnp:rootdevice and for its own uuid,
				// which get nothing from this stub.
				if (!s.startsWith("M-SEARCH") || !s.contains(DEVICE_TYPE) && !s.contains("ssdp:all")) continue;
				byte[] r = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nST: " + DEVICE_TYPE
						+ "\r\nUSN: uuid:" + tv.cfg.applicationId + "::" + DEVICE_TYPE + "\r\nLOCATION: " + baseUrl()
						+ "/description.xml\r\n\r\n").getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
			} catch (IOException e) {
				if (udp.isClosed()) return;
			}
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Sends a UPnP NOTIFY with one property to every subscriber, the way PairingService reads it. */
	private void event(String name, String value) {
		log("event", "name", name, "value", value);
		for (Map.Entry<String, String> s : subscribers.entrySet()) {
			// One counter shared by all subscribers (and by the repeat-key ids) gives SEQ,
			// starting at 1; UPnP numbers each subscription's events on their own, from 0.
			int n = seq.incrementAndGet();
			pool.execute(() -> notify(s.getKey(), s.getValue(), n, name, value));
		}
	}

	private void notify(String sid, String callback, int n, String name, String value) {
		try {
			URL u = new URL(callback);
			String host = u.getHost().isEmpty() ? "127.0.0.1" : u.getHost();
			int port = u.getPort() < 0 ? 80 : u.getPort();
			byte[] b = ("<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><"
					+ name + ">" + esc(value) + "</" + name + "></e:property></e:propertyset>").getBytes(StandardCharsets.UTF_8);
			try (Socket so = new Socket()) {
				so.connect(new InetSocketAddress(host, port), 3000);
				so.setSoTimeout(5000);
				OutputStream out = so.getOutputStream();
				out.write(("NOTIFY " + (u.getPath().isEmpty() ? "/" : u.getPath()) + " HTTP/1.1\r\nHOST: " + host + ":" + port
						+ "\r\nCONTENT-TYPE: text/xml\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: " + sid + "\r\nSEQ: " + n
						+ "\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(b);
				out.flush();
				BufferedReader in = new BufferedReader(new InputStreamReader(so.getInputStream(), StandardCharsets.UTF_8));
				log("notified", "sid", sid, "name", name, "answer", in.readLine());
			}
		} catch (IOException e) {
			log("notifyFailed", "sid", sid, "name", name, "error", String.valueOf(e));
		}
	}

	// ---- HTTP
	private void handle(HttpExchange x) throws IOException {
		Object out;
		int code = 200;
		try {
			String path = x.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> q = new LinkedHashMap<>();
			String raw = x.getRequestURI().getRawQuery();
			if (raw != null)
				for (String kv : raw.split("&")) {
					int i = kv.indexOf('=');
					if (!kv.isEmpty()) q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = x.getRequestBody().read(buf)) > 0; ) b.write(buf, 0, n);
			String body = new String(b.toByteArray(), StandardCharsets.UTF_8);
			JsonElement json = body.trim().isEmpty() ? null : JsonParser.parseString(body);
			out = path.startsWith("/cloud/") ? cloud(path.substring(6), q, json, x) : box(x.getRequestMethod(), path, q, json, x);
		} catch (Fail f) {
			code = f.code;
			out = f.body;
		} catch (RuntimeException e) {
			code = 400;
			out = m("error", String.valueOf(e));
		}
		byte[] b = (out == null ? "" : out instanceof String ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
		if (!x.getResponseHeaders().containsKey("Content-Type"))
			x.getResponseHeaders().set("Content-Type", out instanceof String ? "text/xml" : "application/json");
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	private static JsonObject obj(JsonElement e) {
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private Object box(String method, String path, Map<String, String> q, JsonElement body, HttpExchange x) throws IOException {
		Tv.Cfg c = tv.cfg;
		switch (path) {
			case "/description.xml":
				return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><deviceType>" + DEVICE_TYPE
						+ "</deviceType><friendlyName>" + esc(c.friendlyName) + "</friendlyName><manufacturer>Stand-in</manufacturer>"
						+ "<modelName>Netbox</modelName><modelNumber>" + esc(c.modelNumber) + "</modelNumber><modelDescription>Software version "
						+ esc(c.softwareVersion) + "</modelDescription><macAddress>" + esc(c.macAddress) + "</macAddress><UDN>uuid:"
						+ esc(c.applicationId) + "</UDN><serviceList><service><serviceType>urn:netgem:service:BoxEvents:1</serviceType>"
						+ "<serviceId>urn:netgem:serviceId:BoxEvents</serviceId><SCPDURL>/scpd.xml</SCPDURL><controlURL>/UPnP/Control</controlURL>"
						+ "<eventSubURL>" + baseUrl() + "/UPnP/Event</eventSubURL></service></serviceList></device></root>";
			case "/UPnP/Device/getInfo":
				if (!sha1(c.appVersion).equals(q.get("appKey"))) throw new Fail(403, m("error", "unknown appKey"));
				return m("userrights", m("available", c.available, "expired", c.expired),
						"ooh", m("applicationId", c.applicationId, "subscriberId", c.subscriberId, "configuration",
								m("stblistpollingdelay", c.stbListPollingDelay, "commandspollingdelay", c.commandsPollingDelay,
										"npvrpollingdelay", c.npvrPollingDelay)),
						"epg", m("warningWords", c.warningWords), "twitter", m("url", baseUrl() + "/cloud/twitter/"));
			case "/UPnP/Event":
				if ("SUBSCRIBE".equals(method)) {
					// A renewal, which UPnP sends with a SID header and no CALLBACK, is refused
					// with 412 here, whereas a UPnP device renews the subscription.
					String cb = x.getRequestHeaders().getFirst("CALLBACK"), sid = "uuid:" + UUID.randomUUID();
					if (cb == null) throw new Fail(412, null);
					subscribers.put(sid, cb.replaceAll("[<>]", "").trim());
					log("subscribe", "sid", sid, "callback", cb);
					x.getResponseHeaders().set("SID", sid);
					// The timeout is announced but never applied: a subscriber stays until
					// UNSUBSCRIBE or stop. A UPnP device drops a subscription that is not renewed
					// in time, and sends the new subscriber an initial event, which this stub does
					// not send.
					x.getResponseHeaders().set("TIMEOUT", "Second-" + 180);
					return null;
				}
				if ("UNSUBSCRIBE".equals(method) && subscribers.remove(String.valueOf(x.getRequestHeaders().getFirst("SID"))) != null) {
					log("unsubscribe", "sid", x.getRequestHeaders().getFirst("SID"));
					return null;
				}
				throw new Fail(412, null);
			case "/Subscription/Pair/Preregister": {
				JsonObject o = obj(body);
				String app = s(o, "applicationId");
				if (app == null || !hmac(app, c.pin).equals(s(o, "challenge"))) return m("success", false, "reason", "pin");
				if (devices.size() >= c.maxDevices && !devices.containsKey(app)) return m("success", false, "reason", "10503");
				String cloud = baseUrl() + "/cloud/";
				return m("success", true, "subscriberId", c.subscriberId, "hosts", m("pvr", cloud + "pvr/", "epg", cloud + "epg/",
						"cmd", cloud + "cmd/", "crm", cloud + "crm/", "authdevice", cloud + "auth/", "upgradedevice", cloud + "upgrade/"));
			}
			case "/api/v2/device/list":
			case "/Live/Channels/getList":
				return tv.channels(q);
			case "/EPG/Programs/getProgram":
				return tv.programs(q.get("channelId"), obj(body));
			case "/EPG/Programs/getProgramCollection": {
				List<Object> out = new ArrayList<>();
				for (JsonElement e : body.getAsJsonArray()) out.add(tv.programs(null, e.getAsJsonObject()));
				return out;
			}
			case "/EPG/Programs/find":
				log("find", "fieldName", q.get("fieldName"), "fieldValue", q.get("fieldValue"), "zap", q.get("zap"));
				return tv.find(q);
			case "/EPG/Programs/setFavorites":
				log("favorites", "body", String.valueOf(body));
				if (c.refuseFavorites) throw new Fail(503, m("error", "favourites refused"));
				tv.favorites(body);
				return null;
			case "/Live/Channels/zap":
			case "/Live/CurrentContent/setLiveChannel":
				synchronized (this) {
					Tv.Ch ch = tv.ch(q.get("channelId"), q.get("zap"));
					if (ch == null) throw new Fail(404, m("error", "no channel " + q));
					channel = ch;
					playing = null;
					speed = 1;
					log(path.endsWith("zap") ? "zap" : "flickLive", "zap", ch.zap, "channelId", ch.id);
					return contentChanged();
				}
			case "/Live/CurrentContent/setRecording":
				synchronized (this) {
					Tv.Rec r = tv.recOr404(q.get("recordId"));
					playing = r;
					// the app sends the UTC time (ms) to play from, or 0 for the start
					position = Math.max(r.p.start, Long.parseLong(q.getOrDefault("position", "0")));
					speed = 1;
					log("flickRecording", "recordId", r.id, "position", q.get("position"), "summary", q.get("summary"),
							"offsetSeconds", (position - r.p.start) / 1000);
					return contentChanged();
				}
			case "/Live/CurrentContent/getInfo":
				return content();
			case "/Live/CurrentContent/setPosition":
				synchronized (this) {
					position = Long.parseLong(q.get("position"));
					log("position", "position", position);
					return content();
				}
			case "/Live/CurrentContent/setPlaySpeed":
				synchronized (this) {
					speed = Double.parseDouble(q.get("playSpeed"));
					log("playSpeed", "playSpeed", speed);
					return content();
				}
			case "/Live/CurrentContent/setTrack":
				log("track", "type", q.get("type"), "id", q.get("id"));
				return null;
			case "/Live/CurrentContent/setExternalUrl":
				return externalUrl(q);
			case "/Live/Channels/session": {
				Tv.Ch ch = tv.ch(q.get("channelId"), q.get("zap"));
				Tv.Prog p = tv.at(ch, Tv.now());
				if (p == null) throw new Fail(404, m("error", "nothing on " + q.get("channelId")));
				return logged(tv.session(p, "live", ch.blocked ? "channelBlocked" : p.s.lock, obj(body), Tv.now(), sid(q)), q);
			}
			case "/PVR/Records/session": {
				Tv.Rec r = tv.recOr404(q.get("recordId"));
				return logged(tv.session(r.p, "1".equals(q.get("summary")) ? "summary" : "record", r.p.s.lock, obj(body),
						r.positionSeconds * 1000L, sid(q)), q);
			}
			case "/PVR/Records/getVideo": {
				String playlist = tv.stream(q.get("sessionId"), Long.parseLong(q.getOrDefault("position", "0")));
				x.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
				return playlist;
			}
			case "/PVR/Records/killSession":
				if (!tv.kill(q.get("sessionId"))) throw new Fail(404, m("error", "no session"));
				log("killSession", "sessionId", q.get("sessionId"));
				return null;
			case "/PVR/Records/getList":
				return tv.recordings(q.get("type"));
			case "/PVR/Records/keepReplay":
				synchronized (tv) {
					tv.recOr404(q.get("recordId")).isCatchup = false;
				}
				return null;
			case "/PVR/Records/hasBestBitsSummary": {
				Tv.Rec r = tv.recOr404(q.get("recordId"));
				return r.bestBits ? m("success", true) : m("success", false, "reason", "noSummary");
			}
			case "/PVR/Records/delete":
				return tv.delete(q.get("recordId"), s(obj(body), "pinCode"));
			case "/PVR/Records/deleteBatch":
				return tv.deleteBatch(body.getAsJsonArray());
			case "/PVR/Status/getInfo":
				return tv.miscInfo();
			case "/Live/Settings/checkCode": {
				boolean ok = tv.parental(q.get("pinCode"));
				log("checkCode", "success", ok);
				return m("success", ok);
			}
			case "/EPG/Timers/getList":
				return tv.timers();
			case "/EPG/Timers/getData":
				return tv.timerData(q.get("timerId"));
			case "/EPG/Timers/recordEvent": {
				Tv.Prog p = tv.at(tv.ch(q.get("channelId"), q.get("zap")), Long.parseLong(q.getOrDefault("time", "0")) * 1000);
				return tv.schedule(p, "1".equals(q.get("isSeries")), "1".equals(q.get("ignoreConflict")),
						"1".equals(q.get("downloadToGo")), q.get("deviceId"), null);
			}
			case "/EPG/Timers/delete":
				if (!tv.deleteTimer(q.get("timerId"))) throw new Fail(404, m("error", "no timer"));
				return null;
			case "/EPG/Timers/unskipOccurrence":
				return tv.unskip(q.get("timerId"), q.get("occurrenceId"), Long.parseLong(q.getOrDefault("occurrenceDate", "-1")),
						"1".equals(q.get("ignoreConflict")));
			case "/EPG/Reminders/getList":
				return tv.reminders();
			case "/EPG/Reminders/remindEvent":
				return tv.remind(tv.at(tv.ch(q.get("channelId"), q.get("zap")), Long.parseLong(q.getOrDefault("time", "0")) * 1000));
			case "/EPG/Reminders/delete":
				if (!tv.deleteReminder(q.get("reminderId"))) throw new Fail(404, m("error", "no reminder"));
				return null;
			case "/RemoteControl/KeyHandling/sendKey":
				key(q.get("key"));
				log("key", "key", q.get("key"), "avoidLongPress", q.get("avoidLongPress"));
				return null;
			case "/RemoteControl/KeyHandling/sendKBKey":
				log("keyboard", "keyCode", q.get("keyCode"), "charCode", q.get("charCode"));
				return null;
			case "/RemoteControl/KeyHandling/startRepeatKey": {
				String id = "K" + seq.incrementAndGet();
				repeats.put(id, String.valueOf(q.get("key")));
				key(q.get("key"));
				log("repeatKeyStart", "key", q.get("key"), "id", id);
				return m("id", id, "hangup", 3000);
			}
			case "/RemoteControl/KeyHandling/keepAliveRepeatKey":
			case "/RemoteControl/KeyHandling/stopRepeatKey": {
				boolean stop = path.endsWith("stopRepeatKey");
				String key = stop ? repeats.remove(String.valueOf(q.get("id"))) : repeats.get(String.valueOf(q.get("id")));
				if (key == null) throw new Fail(404, m("error", "no repeat key " + q.get("id")));
				if (!stop) key(key);
				log(stop ? "repeatKeyStop" : "repeatKeyKeepAlive", "key", key, "id", q.get("id"));
				return null;
			}
			case "/RemoteControl/Volume/get":
				synchronized (this) {
					return m("volume", volume, "muted", muted);
				}
			case "/RemoteControl/Volume/set":
				synchronized (this) {
					volume = Math.max(0, Math.min(100, Integer.parseInt(q.get("volume"))));
					if (q.containsKey("muted")) muted = "1".equals(q.get("muted"));
					log("volume", "volume", volume, "muted", muted);
					return null;
				}
			case "/1.1/search/tweets.json":
				// Answers without looking at any authorization header, unlike Twitter's search
				// API, which refuses a request without a valid token.
				return tv.search(q);
			case "/standin/log":
				return log();
			case "/help":
				x.getResponseHeaders().set("Content-Type", "text/html");
				return "<html><body><h1>Help</h1><p>The stand-in box's help page.</p></body></html>";
			default:
				throw new Fail(404, m("error", "no such endpoint " + method + " " + path));
		}
	}

	/** One video session per device and content: a request without a sessionId gets the device's open one again. */
	private String sid(Map<String, String> q) {
		String sid = q.get("sessionId");
		return sid != null ? sid : deviceSessions.get(q.get("deviceId") + "|" + q.get("channelId") + "|" + q.get("recordId"));
	}

	/** Logs a video session opened or kept (the asked sessionId), with its id, type and pcState. */
	private Map<String, Object> logged(Map<String, Object> session, Map<String, String> q) {
		deviceSessions.put(q.get("deviceId") + "|" + q.get("channelId") + "|" + q.get("recordId"), String.valueOf(session.get("id")));
		log("session", "id", session.get("id"), "type", session.get("type"), "pcState", session.get("pcState"), "asked", q.get("sessionId"),
				"channelId", q.get("channelId"), "recordId", q.get("recordId"));
		return session;
	}

	/** Keys that change what the box shows. */
	private synchronized void key(String key) {
		if ("volume_up".equals(key)) volume = Math.min(100, volume + 5);
		else if ("volume_down".equals(key)) volume = Math.max(0, volume - 5);
		else if ("mute".equals(key)) muted = !muted;
		else if (("channel_up".equals(key) || "channel_down".equals(key)) && channel != null) {
			List<Tv.Ch> l = tv.d.channels;
			channel = l.get((l.indexOf(channel) + ("channel_up".equals(key) ? 1 : l.size() - 1)) % l.size());
			playing = null;
		}
	}

	private synchronized Map<String, Object> content() {
		if (channel == null && playing == null) return m("type", "none", "timestamp", Tv.now());
		Tv.Prog p = playing != null ? playing.p : tv.at(channel, Tv.now());
		Tv.Ch ch = playing != null ? playing.p.ch : channel;
		List<Object> audio = Collections.singletonList(m("id", 1, "name", "English", "language", "eng"));
		return m("type", playing != null ? "record" : speed == 1 ? "live" : "timeshift", "timestamp", Tv.now(),
				"channel", tv.channel(ch), "info", m("event", p == null ? null : tv.prog(p), "channelZap", ch.zap,
						"position", String.valueOf(playing != null ? position : Tv.now()), "start", p == null ? null : p.start,
						"end", p == null ? null : p.end, "speed", speed, "speedList", Arrays.asList(-16, -8, -4, -2, 1, 2, 4, 8, 16),
						"volume", volume, "tracks", m("audio", m("list", audio), "subtitles", m("list", new ArrayList<>()))));
	}

	private Map<String, Object> contentChanged() {
		Map<String, Object> c = content();
		event("CurrentContent", GSON.toJson(m("content", c)));
		return c;
	}

	/** The box fetches the URL it is told to show and records how many bytes arrived. */
	private Object externalUrl(Map<String, String> q) {
		long n = 0;
		String error = null;
		try {
			URLConnection u = new URL(q.get("url")).openConnection();
			u.setConnectTimeout(5000);
			u.setReadTimeout(10000);
			try (InputStream in = u.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int r; (r = in.read(buf)) > 0; ) n += r;
			}
		} catch (IOException | RuntimeException e) {
			error = String.valueOf(e);
		}
		Map<String, Object> e = m("time", Tv.now(), "kind", "externalUrl", "bytes", n, "error", error);
		e.putAll(q);
		log.add(e);
		return null;
	}

	// ---- cloud
	private Object cloud(String path, Map<String, String> q, JsonElement body, HttpExchange x) {
		JsonObject o = obj(body);
		Tv.Cfg c = tv.cfg;
		switch (path) {
			case "/crm/device/challenge": {
				String secret = random();
				secrets.add(secret);
				return m("challenge", secret);
			}
			case "/crm/device/register": {
				String ch = s(o, "challenge");
				if (!c.subscriberId.equals(s(o, "subscriberId")) || ch == null || !secrets.remove(ch)
						|| !hmac(ch, c.registerKey).equals(s(o, "hmac")) || s(o, "applicationId") == null)
					throw new Fail(401, m("error", "register refused"));
				Dev d = new Dev();
				d.appId = s(o, "applicationId");
				d.push = s(o, "pushNotificationId");
				d.deviceKey = random();
				devices.put(d.appId, d);
				log("paired", "applicationId", d.appId, "friendlyName", s(o, "friendlyName"), "model", s(o, "model"));
				return m("deviceKey", d.deviceKey);
			}
			case "/auth/authenticate": {
				Dev d = devices.get(String.valueOf(s(o, "applicationId")));
				if (d == null || !c.subscriberId.equals(s(o, "subscriberId"))) throw new Fail(401, m("error", "not paired"));
				d.challenge = random();
				return m("challenge", d.challenge);
			}
			case "/auth/challenge": {
				Dev d = devices.get(String.valueOf(s(o, "applicationId")));
				if (d == null || d.challenge == null || !hmac(d.challenge, d.deviceKey).equals(s(o, "hmac")))
					throw new Fail(401, m("error", "bad hmac"));
				d.challenge = null;
				d.token = random();
				d.expiry = Tv.now() + c.tokenMinutes * Tv.MIN;
				return m("token", d.token, "expirationDate", d.expiry);
			}
			default:
		}
		Dev d = null;
		for (Dev e : devices.values())
			if (e.token != null && e.token.equals(x.getRequestHeaders().getFirst("Ntg-Auth-Token")) && e.expiry > Tv.now()) d = e;
		if (d == null) throw new Fail(401, m("error", "token missing or expired"));
		switch (path) {
			case "/crm/device/list":
				return m("list", Collections.singletonList(m("applicationId", c.applicationId, "friendlyName", c.friendlyName)));
			case "/crm/device/unregister":
				devices.remove(d.appId);
				log("unpaired", "applicationId", d.appId);
				event("DeviceUnpaired", d.appId);
				return m("success", true);
			case "/crm/device/push":
				d.push = s(o, "pushNotificationId");
				log("push", "applicationId", d.appId, "pushNotificationId", d.push);
				return null;
			case "/epg/get":
				log("cloudPrograms", "channelsIds", String.valueOf(o.get("channelsIds")));
				return tv.cloudEpg(o, false);
			case "/epg/series":
				return tv.cloudEpg(o, true);
			case "/epg/getdaterange":
				return tv.dateRange();
			case "/pvr/ntgchannel":
				return tv.cloudChannels();
			case "/pvr/npvr/list":
				return tv.npvrList(o);
			case "/pvr/delete": {
				Map<String, Object> r = tv.delete(s(o, "id"), null);
				if (!Boolean.TRUE.equals(r.get("success"))) throw new Fail(409, r);
				return r;
			}
			case "/pvr/ntgcmd":
				if (body == null) for (Map.Entry<String, String> e : q.entrySet()) o.addProperty(e.getKey(), e.getValue());
				return tv.command(o, d.appId);
			case "/cmd/list":
				return tv.commands(o, d.appId);
			case "/twitter/telecastId":
				return tv.hashTagEvents(o);
			case "/twitter/top":
				return tv.topEvents(o);
			case "/twitter/bestbit":
				return tv.bestBits(o);
			default:
				throw new Fail(404, m("error", "no such cloud endpoint " + path));
		}
	}

	private static String random() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) s.append(String.format("%02x", b & 0xff));
		return s.toString();
	}

	/** As the app's Sha1Helper computes them: lowercase hex. */
	static String sha1(String text) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hmac(String value, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return hex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
