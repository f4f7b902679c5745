// Stand-in for the TV set-top box and the operator's cloud services (not part of the app): the channels and
// programmes of one JSON data file, laid out around the start time, and the recordings, timers, reminders and cloud
// commands kept in memory, rendered as the box API and the cloud API answer them.
package com.sollevia.netgem.eetv.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BiConsumer;

class Tv {
	static final long MIN = 60000L, DAY = 1440 * MIN;

	// ---- data file (see stubs/box/data/standin.json)
	static class Cfg {
		String friendlyName, macAddress, modelNumber, softwareVersion, pin, parentalCode, applicationId, subscriberId,
				registerKey, appVersion, warningWords = "", stbListPollingDelay = "60", commandsPollingDelay = "30",
				npvrPollingDelay = "60";
		List<String> available = new ArrayList<>(), expired = new ArrayList<>();
		int tuners = 2, maxDevices = 5, volume = 20, tokenMinutes = 60, diskTotalMb = 500000, mbPerMinute = 30, catchupDays = 7;
		boolean refuseFavorites; // the box answers EPG/Programs/setFavorites with an error
	}

	/** A programme slot of a channel, or what a recording holds. */
	static class Slot {
		String name, text, description, serieId, seasonName, category, parentalRating, lock;
		int minutes = 30, firstEpisode = 1;
		boolean trending;
		List<String> hashtags = new ArrayList<>();
		Map<String, List<String>> credits;
	}

	static class Ch {
		String id, name, logo, twitterId;
		int zap;
		boolean isHD, isRadio, hidden, blocked;
		List<String> hashtags = new ArrayList<>();
		List<Slot> slots = new ArrayList<>();
	}

	static class Rec extends Slot {
		String id, channelId, episodeNum, state = "stop";
		int startMinutes = -120, watchedState, positionSeconds;
		boolean isCatchup, undeletable, bestBits;
		transient Prog p;
	}

	static class Tweet {
		long id;
		int minutesAgo;
		String text, name, screenName;
	}

	static class Data {
		Cfg box = new Cfg();
		List<Ch> channels = new ArrayList<>();
		List<Rec> recordings = new ArrayList<>();
		List<Tweet> tweets = new ArrayList<>();
	}

	// ---- in memory
	static class Prog {
		final String id, ep; // ep: the episode number as the app reads it, zero-based
		final Ch ch;
		final Slot s;
		final long start, end;

		Prog(String id, Ch ch, long start, Slot s, String ep) {
			this.id = id;
			this.ch = ch;
			this.s = s;
			this.start = start;
			this.end = start + s.minutes * MIN;
			this.ep = ep;
		}
	}

	static class Timer {
		String id, device, appId;
		Prog p;
		boolean series, dtg;
		List<Prog> inst = new ArrayList<>();
		Set<String> skipped = new HashSet<>(), recorded = new HashSet<>();

		List<Prog> parts() {
			List<Prog> l = new ArrayList<>();
			for (Prog i : series ? inst : Collections.singletonList(p)) if (!skipped.contains(i.id) && !recorded.contains(i.id)) l.add(i);
			return l;
		}
	}

	final Data d;
	final Cfg cfg;
	final long anchor, loaded = System.currentTimeMillis();
	final Map<String, Ch> chs = new LinkedHashMap<>();
	final Map<String, List<Prog>> epg = new HashMap<>();
	final Map<String, Prog> progs = new HashMap<>();
	final Map<String, Rec> recs = new LinkedHashMap<>();
	final Map<String, Timer> timers = new LinkedHashMap<>();
	final Map<String, Prog> reminders = new LinkedHashMap<>();
	final List<Map<String, Object>> commands = new ArrayList<>();
	final Map<String, Prog> sessions = new HashMap<>();
	JsonElement favorites;
	int nextId = 1000;
	String baseUrl = "";
	BiConsumer<String, String> events = (n, v) -> { };

	Tv(Data data) {
		d = data;
		cfg = data.box;
		anchor = loaded / 3600000L * 3600000L;
		for (Ch c : d.channels) {
			chs.put(c.id, c);
			List<Prog> l = new ArrayList<>();
			epg.put(c.id, l);
			Map<Slot, Integer> seen = new HashMap<>();
			for (long t = anchor - DAY, i = 0; !c.slots.isEmpty() && t < anchor + 7 * DAY; t = l.get(l.size() - 1).end) {
				Slot s = c.slots.get((int) (i++ % c.slots.size()));
				int n = seen.merge(s, 1, Integer::sum);
				l.add(prog(c.id + "-" + t / 1000, c, t, s, s.serieId == null ? null : String.valueOf(s.firstEpisode + n - 2)));
			}
		}
		for (Rec r : d.recordings) {
			r.p = prog("rec-" + r.id, chs.get(r.channelId), anchor + r.startMinutes * MIN, r,
					r.episodeNum == null ? null : String.valueOf(Integer.parseInt(r.episodeNum) - 1));
			recs.put(r.id, r);
		}
	}

	private Prog prog(String id, Ch c, long start, Slot s, String episode) {
		Prog p = new Prog(id, c, start, s, episode);
		progs.put(id, p);
		return p;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String s(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	static long time(String text, boolean utc) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		if (utc) f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(text).getTime();
		} catch (ParseException | NullPointerException e) {
			throw new StandInBox.Fail(400, m("error", "bad date " + text));
		}
	}

	static String fmt(long t, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(t));
	}

	Ch ch(String id, String zap) {
		if (id != null && !id.isEmpty()) return chs.get(id);
		for (Ch c : d.channels) if (String.valueOf(c.zap).equals(zap)) return c;
		return null;
	}

	/** The cloud's Twitter services name a channel by its Twitter id. */
	Ch twitter(String id) {
		for (Ch c : d.channels) if (c.twitterId != null && c.twitterId.equals(id)) return c;
		return null;
	}

	Prog at(Ch c, long t) {
		if (c != null) for (Prog p : epg.get(c.id)) if (p.start <= t && t < p.end) return p;
		return null;
	}

	List<String> tags(Prog p) {
		List<String> l = new ArrayList<>(p.ch.hashtags);
		if (p.s.hashtags != null) l.addAll(p.s.hashtags);
		return l;
	}

	// ---- box rendering
	Map<String, Object> channel(Ch c) {
		return m("id", c.id, "zap", c.zap, "name", c.name, "logo", c.logo, "twitterId", c.twitterId, "isHD", c.isHD,
				"isRadio", c.isRadio, "hidden", c.hidden, "isDVB", true, "dvbUrl", "dvb://" + c.id, "rank", c.zap,
				"epg", true, "rec", true);
	}

	Map<String, Object> prog(Prog p) {
		return m("id", p.id, "name", p.s.name, "programName", p.s.name, "channelId", p.ch.id, "channelName", p.ch.name,
				"channelZap", p.ch.zap, "startTime", p.start / 1000, "endTime", p.end / 1000,
				"duration", (p.end - p.start) / 1000, "text", p.s.text, "description", p.s.description == null ? "" : p.s.description,
				"serieId", p.s.serieId, "seasonName", p.s.seasonName, "episodeNum", p.ep,
				"episodeInfo", p.ep == null ? null : (p.s.seasonName == null ? "" : p.s.seasonName + ", ")
						+ "Episode " + (Integer.parseInt(p.ep) + 1),
				"categoryID", p.s.category, "parentalRating", p.s.parentalRating, "credits", p.s.credits,
				"guidance", p.s.lock != null && p.s.lock.startsWith("guidance") ? p.s.lock : null);
	}

	synchronized List<Object> channels(Map<String, String> q) {
		List<Object> out = new ArrayList<>();
		Set<String> f = q.containsKey("fields") ? new HashSet<>(Arrays.asList(q.get("fields").split(","))) : null;
		for (Ch c : d.channels) {
			if ("1".equals(q.get("tvOnly")) && c.isRadio || "1".equals(q.get("avoidHD")) && c.isHD
					|| !"1".equals(q.get("allowHidden")) && c.hidden) continue;
			Map<String, Object> m = channel(c);
			if (f != null) m.keySet().retainAll(f);
			out.add(m);
		}
		return out;
	}

	/** One EPG/Programs/getProgram request: {channelId|zap, nb, startTime, endTime} in seconds. */
	synchronized List<Object> programs(String channelId, JsonObject r) {
		List<Object> out = new ArrayList<>();
		Ch c = ch(channelId != null ? channelId : s(r, "channelId"), s(r, "zap"));
		if (c == null) return out;
		long from = r.has("startTime") ? r.get("startTime").getAsLong() * 1000 : now();
		int nb = r.has("nb") ? r.get("nb").getAsInt() : Integer.MAX_VALUE;
		long to = r.has("endTime") ? r.get("endTime").getAsLong() * 1000 : nb == Integer.MAX_VALUE ? from + DAY : Long.MAX_VALUE;
		for (Prog p : epg.get(c.id)) if (p.end > from && p.start < to && out.size() < nb) out.add(prog(p));
		return out;
	}

	synchronized List<Object> find(Map<String, String> q) {
		List<Object> out = new ArrayList<>();
		String field = q.getOrDefault("fieldName", "name"), value = q.getOrDefault("fieldValue", "").toLowerCase();
		Ch only = ch(q.get("channelId"), q.get("zap"));
		for (Ch c : d.channels)
			for (Prog p : epg.get(c.id)) {
				if (p.end <= now() || only != null && only != c) continue;
				String v = "serieId".equals(field) ? p.s.serieId : p.s.name;
				if (v != null && ("name".equals(field) ? v.toLowerCase().contains(value) : v.equalsIgnoreCase(value)))
					out.add(prog(p));
			}
		return out;
	}

	synchronized void favorites(JsonElement body) {
		favorites = body;
	}

	// ---- recordings
	/** Timers whose time has come become recordings; one still on catch-up is kept from there. */
	private void tick() {
		for (Iterator<Timer> it = timers.values().iterator(); it.hasNext(); ) {
			Timer t = it.next();
			for (Prog p : t.parts())
				if (p.start <= now()) {
					Rec r = null;
					for (Rec c : recs.values()) if (c.p == p) r = c;
					if (r == null) {
						r = new Rec();
						r.id = t.series ? String.valueOf(nextId++) : t.id;
						r.p = p;
						recs.put(r.id, r);
					}
					r.isCatchup = false;
					t.recorded.add(p.id);
					events.accept("RecordingUpdated", r.id);
				}
			if (t.parts().isEmpty()) it.remove();
		}
	}

	/** The recorded event carries the EPG event it was taken from as originalEvent, which the app shows. */
	Map<String, Object> rec(Rec r) {
		Map<String, Object> ev = prog(r.p);
		ev.put("originalEvent", prog(r.p));
		return m("id", r.id, "name", r.p.s.name, "event", ev, "state", now() < r.p.end ? "recording" : r.state,
				"watchedState", r.watchedState, "lastUse", m("position", r.positionSeconds * 1000L), "startTime", r.p.start / 1000,
				"endTime", r.p.end / 1000, "duration", (r.p.end - r.p.start) / 1000,
				"url", baseUrl + "/PVR/Records/getVideo?recordId=" + r.id, "isCatchup", r.isCatchup);
	}

	synchronized List<Object> recordings(String type) {
		tick();
		List<Object> out = new ArrayList<>();
		for (Rec r : recs.values())
			if (!"catchup".equals(type) && !"regular".equals(type) || r.isCatchup == "catchup".equals(type)) out.add(rec(r));
		return out;
	}

	Rec recOr404(String id) {
		Rec r = id == null ? null : recs.get(id);
		if (r == null) throw new StandInBox.Fail(404, m("success", false, "reason", "notFound"));
		return r;
	}

	boolean parental(String code) {
		// the app sends the code itself or its HMAC-SHA1 keyed with the subscriber id
		return code != null && (code.equalsIgnoreCase(cfg.parentalCode)
				|| code.equalsIgnoreCase(StandInBox.hmac(cfg.parentalCode, cfg.subscriberId)));
	}

	synchronized Map<String, Object> delete(String id, String pin) {
		Rec r = id == null ? null : recs.get(id);
		if (r == null) return m("success", false, "reason", "notFound");
		if (r.undeletable) return m("success", false, "reason", "isBeingWatched");
		if (r.p.s.lock != null && !parental(pin)) return m("success", false, "reason", "wrongPinCode");
		recs.remove(id);
		events.accept("RecordingRemoved", id);
		return m("success", true);
	}

	synchronized List<Object> deleteBatch(JsonArray a) {
		List<Object> out = new ArrayList<>();
		for (JsonElement e : a) out.add(delete(s(e.getAsJsonObject(), "recordId"), s(e.getAsJsonObject(), "pinCode")));
		return out;
	}

	/** A live or recording session; the pin wrapper body is {pinCode:{code,try},resetPC}. */
	synchronized Map<String, Object> session(Prog p, String type, String lock, JsonObject pin, long position, String sid) {
		JsonObject code = pin != null && pin.has("pinCode") && pin.get("pinCode").isJsonObject() ? pin.getAsJsonObject("pinCode") : null;
		boolean locked = lock != null && !parental(s(code, "code"));
		String id = sid != null && sessions.containsKey(sid) ? sid : "S" + nextId++;
		sessions.put(id, p);
		return m("id", id, "type", type, "start", p.start, "startTime", p.start, "endTime", p.end,
				"duration", p.end - p.start, "event", prog(p), "pcState", locked ? "locked" : "open",
				"pcLockReason", locked ? lock : null, "timeshiftable", "live".equals(type), "position", position,
				"hasConflict", false);
	}

	synchronized boolean kill(String id) {
		return sessions.remove(id) != null;
	}

	/** A session's stream from the position (ms into the programme): an HLS playlist that dates its start. */
	synchronized String stream(String sid, long position) {
		Prog p = sessions.get(sid);
		if (p == null) throw new StandInBox.Fail(404, m("error", "no session " + sid));
		return "#EXTM3U\n#EXT-X-PROGRAM-DATE-TIME:" + fmt(p.start + position, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") + "\n";
	}

	synchronized Map<String, Object> miscInfo() {
		long used = 0;
		for (Rec r : recs.values()) used += (r.p.end - r.p.start) / MIN * cfg.mbPerMinute;
		float pc = used * 100f / cfg.diskTotalMb;
		long validity = cfg.catchupDays * DAY / 1000; // in seconds, as the app reads it
		return m("catchup", m("isRemovedBeforeExpiration", false, "appliedValidity", validity, "realValidity", validity,
				"displayedValidity", validity, "lastChanceThreshold", 1), "downloadToGo", "enabled",
				"disk", m("percent", pc, "usedSpace", used, "totalSpace", cfg.diskTotalMb, "warningLevel", pc > 90 ? 1 : 0));
	}

	// ---- timers
	Map<String, Object> timer(Timer t) {
		List<Object> inst = new ArrayList<>();
		for (Prog i : t.inst)
			inst.add(m("startTime", i.start, "endtime", i.end, "move", m("start", i.start, "end", i.end),
					"skip", t.skipped.contains(i.id), "props", m("programCRID", "crid://" + i.id, "progId", i.id)));
		Prog first = t.parts().isEmpty() ? t.p : t.parts().get(0);
		return m("id", t.id, "startTime", first.start, "endTime", first.end, "state", "waiting",
				"config", m("nb", "1", "startTime", first.start, "endTime", first.end, "event", prog(t.p),
						"focusedEvent", prog(first), "repeat", t.series ? "series" : null, "channelId", t.p.ch.id,
						"channelZap", t.p.ch.zap, "name", t.p.s.name, "deviceName", t.device, "downloadToGo", t.dtg,
						"marginBefore", 0, "marginAfter", 0, "instance", inst));
	}

	Map<String, Object> conflict(Timer t, int id) {
		Prog f = t.parts().isEmpty() ? t.p : t.parts().get(0);
		return m("id", id, "startTime", f.start, "endTime", f.end, "channelId", f.ch.id, "channelName", f.ch.name,
				"timerName", t.p.s.name, "isDownloadToGo", t.dtg, "channelZap", f.ch.zap, "deviceName", t.device,
				"npvrId", t.series ? 0 : id, "npvrSeriesId", t.series ? id : 0, "isSeries", t.series);
	}

	/** Timers that already use every tuner at some time of the given programmes. */
	private Set<Timer> clashes(List<Prog> parts, Timer self) {
		Set<Timer> out = new LinkedHashSet<>();
		for (Prog n : parts) {
			Set<Timer> over = new LinkedHashSet<>();
			for (Timer t : timers.values())
				for (Prog p : t.parts()) if (t != self && p.start < n.end && n.start < p.end) over.add(t);
			if (over.size() >= cfg.tuners) out.addAll(over);
		}
		return out;
	}

	synchronized List<Object> timers() {
		tick();
		List<Object> out = new ArrayList<>();
		for (Timer t : timers.values()) out.add(timer(t));
		return out;
	}

	synchronized Map<String, Object> timerData(String id) {
		Timer t = id == null ? null : timers.get(id);
		if (t == null) throw new StandInBox.Fail(404, m("error", "no timer " + id));
		return timer(t);
	}

	/** Schedules p (or its series on that channel); answers the ConflictRecordingsBoxResponse the app reads. */
	synchronized Map<String, Object> schedule(Prog p, boolean series, boolean ignoreConflict, boolean dtg,
											  String device, String appId) {
		if (p == null || p.ch == null) return m("success", false, "reason", "noEvent");
		tick();
		for (Timer t : timers.values())
			for (Prog x : t.series ? t.inst : Collections.singletonList(t.p))
				if (x == p && (t.series == series || !series)) return m("success", true, "timer", conflict(t, Integer.parseInt(t.id)));
		Timer t = new Timer();
		t.p = p;
		t.series = series && p.s.serieId != null;
		t.dtg = dtg;
		t.device = device == null ? "Stand-in box" : device;
		t.appId = appId;
		if (t.series) {
			// earlier airings of the series on the channel that are still on catch-up were not recorded: skipped
			for (Rec r : recs.values())
				if (r.isCatchup && r.p.ch == p.ch && p.s.serieId.equals(r.p.s.serieId)) {
					t.inst.add(r.p);
					t.skipped.add(r.p.id);
				}
			for (Prog x : epg.get(p.ch.id)) if (p.s.serieId.equals(x.s.serieId) && x.start >= p.start) t.inst.add(x);
		}
		Set<Timer> c = ignoreConflict ? Collections.<Timer>emptySet() : clashes(t.parts(), null);
		if (!c.isEmpty()) {
			List<Object> l = new ArrayList<>();
			for (Timer o : c) l.add(conflict(o, Integer.parseInt(o.id)));
			return m("success", false, "reason", "conflict", "timer", conflict(t, -1), "conflicts", l);
		}
		t.id = String.valueOf(nextId++);
		timers.put(t.id, t);
		events.accept("TimerConfigChange", t.id);
		return m("success", true, "timer", conflict(t, Integer.parseInt(t.id)));
	}

	synchronized boolean deleteTimer(String id) {
		if (id == null || timers.remove(id) == null) return false;
		events.accept("TimerConfigChange", id);
		return true;
	}

	/** Unskips one episode of a series timer; answers the OccurrenceConflictBoxResponse. */
	synchronized Map<String, Object> unskip(String timerId, String progId, long date, boolean ignoreConflict) {
		Timer t = timers.get(timerId);
		if (t == null) throw new StandInBox.Fail(404, m("error", "no timer " + timerId));
		for (Prog i : t.inst)
			if (i.id.equals(progId) || i.start == date) {
				Set<Timer> c = ignoreConflict ? Collections.<Timer>emptySet() : clashes(Collections.singletonList(i), t);
				Prog o = c.isEmpty() ? i : c.iterator().next().p;
				if (c.isEmpty()) {
					t.skipped.remove(i.id);
					events.accept("TimerConfigChange", t.id);
				}
				return m("name", o.s.name, "startTime", o.start, "endTime", o.end, "channelId", o.ch.id,
						"state", c.isEmpty() ? "waiting" : "conflict", "isSeries", o.s.serieId != null,
						"seasonName", o.s.seasonName, "episodeNum", o.ep, "deviceName", t.device);
			}
		throw new StandInBox.Fail(404, m("error", "no occurrence " + progId));
	}

	// ---- reminders
	Map<String, Object> reminder(String id, Prog p, boolean forConflict) {
		return m("id", forConflict ? (Object) Integer.parseInt(id) : id, forConflict ? "reminderName" : "name", p.s.name,
				"startTime", p.start, "endTime", p.end, "state", "waiting", "channelId", p.ch.id,
				"channelName", p.ch.name, "channelZap", p.ch.zap, "snoozeTime", 0, "deviceName", "Stand-in box",
				"config", forConflict ? null : m("event", prog(p)));
	}

	synchronized List<Object> reminders() {
		List<Object> out = new ArrayList<>();
		for (Map.Entry<String, Prog> e : reminders.entrySet()) out.add(reminder(e.getKey(), e.getValue(), false));
		return out;
	}

	synchronized Map<String, Object> remind(Prog p) {
		if (p == null) return m("success", false, "reason", "noEvent");
		List<Object> c = new ArrayList<>();
		for (Map.Entry<String, Prog> e : reminders.entrySet()) {
			if (e.getValue() == p) return m("success", true);
			if (e.getValue().start < p.end && p.start < e.getValue().end) c.add(reminder(e.getKey(), e.getValue(), true));
		}
		if (!c.isEmpty()) return m("success", false, "reason", "conflict", "conflicts", c);
		reminders.put(String.valueOf(nextId++), p);
		return m("success", true);
	}

	synchronized boolean deleteReminder(String id) {
		return id != null && reminders.remove(id) != null;
	}

	// ---- cloud rendering
	Map<String, Object> cloudProg(Prog p, boolean main, boolean skipped) {
		return m("id", p.id, "startTime", p.start / 1000, "endTime", p.end / 1000, "duration", (p.end - p.start) / 1000,
				"programCRID", "crid://" + p.id, "parentalRating", p.s.parentalRating, "category", p.s.category,
				"name", p.s.name, "text", p.s.text, "seriesId", p.s.serieId, "seasonName", p.s.seasonName,
				"episodeNum", p.ep, "skipped", skipped, "main", main, "description", p.s.description,
				"channelId", p.ch.id, "channelName", p.ch.name);
	}

	synchronized List<Object> cloudChannels() {
		List<Object> out = new ArrayList<>();
		for (Ch c : d.channels)
			out.add(m("iconUrl", c.logo, "channelName", c.name, "epgChannelId", c.id, "lcn", c.zap,
					"channelType", c.isRadio ? 2 : 1, "hidden", c.hidden, "hd", c.isHD, "fta", 1));
		return out;
	}

	/** epg/get {from, to (local yyyy-MM-dd'T'HH:mm:ss), channelsIds} and epg/series {seriesId}. */
	synchronized List<Object> cloudEpg(JsonObject b, boolean series) {
		List<Object> out = new ArrayList<>();
		long from = series ? now() : time(s(b, "from"), false), to = b.has("to") && !series ? time(s(b, "to"), false) : Long.MAX_VALUE;
		Set<String> ids = new HashSet<>();
		if (b.has("channelsIds")) for (JsonElement e : b.getAsJsonArray("channelsIds")) ids.add(e.getAsString());
		for (Ch c : d.channels)
			if (ids.isEmpty() || ids.contains(c.id))
				for (Prog p : epg.get(c.id))
					if (p.end > from && p.start < to && (!series || p.s.serieId != null && p.s.serieId.equals(s(b, "seriesId"))))
						out.add(cloudProg(p, false, false));
		return out;
	}

	Map<String, Object> dateRange() {
		return m("MinDate", fmt(anchor - DAY, "yyyy-MM-dd'T'HH:mm:ss'Z'"), "MaxDate", fmt(anchor + 7 * DAY, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
	}

	/** npvr/list: the recordings request carries container.withCredits, the timers request does not. */
	synchronized List<Object> npvrList(JsonObject b) {
		tick();
		List<Object> out = new ArrayList<>();
		if (b.has("container") && b.get("container").isJsonObject() && b.getAsJsonObject("container").has("withCredits")) {
			for (Rec r : recs.values())
				out.add(m("id", Long.parseLong(r.id), "channelId", r.p.ch.id, "startTime", r.p.start / 1000,
						"endTime", r.p.end / 1000, "name", r.p.s.name, "events", Collections.singletonList(prog(r.p))));
			return out;
		}
		for (Timer t : timers.values()) {
			List<Object> ev = new ArrayList<>();
			for (Prog p : t.series ? t.inst : Collections.singletonList(t.p))
				ev.add(cloudProg(p, p == t.p, t.skipped.contains(p.id)));
			out.add(m("id", Integer.parseInt(t.id), "startTime", t.p.start, "endTime", t.p.end, "channelId", t.p.ch.id,
					"seriesId", t.series ? t.p.s.serieId : null, "seriesTimerId", t.series ? Integer.parseInt(t.id) : 0,
					"status", "waiting", "name", t.p.s.name, "type", "Pvr", "statusType", "Schedule", "deviceId", 1,
					"isDeviceProperty", t.appId == null, "marginBefore", 0, "marginAfter", 0, "events", ev));
		}
		return out;
	}

	/** ntgcmd: runs the command at once and keeps it for the command list. */
	synchronized Map<String, Object> command(JsonObject b, String appId) {
		String type = s(b, "type"), status = "Completed", desc = "Done";
		Prog p = null;
		if ("CreateTimer".equals(type) || "CreateSeriesTimer".equals(type)) {
			boolean series = "CreateSeriesTimer".equals(type);
			p = progs.get(s(b, "programId"));
			if (p == null && series)
				for (Prog x : epg.getOrDefault(s(b, "channelId"), Collections.<Prog>emptyList()))
					if (p == null && x.end > now() && x.s.serieId != null && x.s.serieId.equals(s(b, "seriesId"))) p = x;
			if (p == null && b.has("startUtc")) p = at(chs.get(s(b, "channelId")), time(s(b, "startUtc"), true));
			if (p == null) throw new StandInBox.Fail(404, m("error", "no programme for " + b));
			Map<String, Object> r = schedule(p, series, false, false, "Mobile", appId);
			if (!(Boolean) r.get("success")) {
				status = "Error";
				desc = "Conflict " + StandInBox.GSON.toJson(r);
			}
		} else if ("RemoveTimerOrRecord".equals(type) || "RemoveSeriesTimer".equals(type)) {
			String id = s(b, "npvrId") != null && !"0".equals(s(b, "npvrId")) ? s(b, "npvrId") : s(b, "seriesTimerId");
			Timer t = timers.get(id);
			p = t != null ? t.p : recs.containsKey(id) ? recs.get(id).p : null;
			if (!deleteTimer(id) && !Boolean.TRUE.equals(delete(id, null).get("success")))
				throw new StandInBox.Fail(404, m("error", "nothing to remove with id " + id));
		} else if ("UnskipEpisodeInSeriesTimer".equals(type)) {
			Map<String, Object> r = unskip(s(b, "seriesTimerId"), s(b, "programId"), -1, "1".equals(s(b, "force")));
			p = progs.get(s(b, "programId"));
			if ("conflict".equals(r.get("state"))) {
				status = "Error";
				desc = "Conflict " + StandInBox.GSON.toJson(r);
			}
		} else throw new StandInBox.Fail(400, m("error", "unknown command type " + type));
		String id = "C" + nextId++;
		long now = now();
		commands.add(m("id", id, "channelId", p == null ? s(b, "channelId") : p.ch.id, "programId", p == null ? null : p.id,
				"applicationId", appId, "target", "Stb", "type", type, "status", status, "statusDescription", desc,
				"creationTime", now / 1000, "completionTime", String.valueOf(now / 1000),
				"startUtc", p == null ? null : fmt(p.start, "yyyy-MM-dd'T'HH:mm:ss"),
				"endUtc", p == null ? null : fmt(p.end, "yyyy-MM-dd'T'HH:mm:ss"), "lastModifiedTime", now,
				"subscriberId", cfg.subscriberId, "npvrId", s(b, "npvrId"), "seriesId", p == null ? s(b, "seriesId") : p.s.serieId,
				"seriesTimerId", s(b, "seriesTimerId"),
				"events", p == null ? null : Collections.singletonList(cloudProg(p, true, false))));
		return m("commandId", id, "status", 201, "time_of_execution", fmt(now, "yyyy-MM-dd'T'HH:mm:ss"));
	}

	/** cmd/list {fromAllDevices, since, modifiedSince (local time), status, type, page, pageSize}. */
	synchronized List<Object> commands(JsonObject b, String appId) {
		List<Object> out = new ArrayList<>();
		long since = b.has("since") ? time(s(b, "since"), false) : 0, mod = b.has("modifiedSince") ? time(s(b, "modifiedSince"), false) : 0;
		for (Map<String, Object> c : commands)
			if ((b.has("fromAllDevices") && b.get("fromAllDevices").getAsBoolean() || Objects.equals(appId, c.get("applicationId")))
					&& (Long) c.get("creationTime") * 1000 >= since / 1000 * 1000 && (Long) c.get("lastModifiedTime") >= mod
					&& (!b.has("status") || s(b, "status").equals(c.get("status")))
					&& (!b.has("type") || s(b, "type").equals(c.get("type")))) out.add(c);
		int page = b.has("page") ? b.get("page").getAsInt() : 0, size = b.has("pageSize") ? b.get("pageSize").getAsInt() : 0;
		if (page > 0 && size > 0) out = new ArrayList<>(out.subList(Math.min(out.size(), (page - 1) * size), Math.min(out.size(), page * size)));
		return out;
	}

	// ---- twitter
	synchronized Map<String, Object> hashTagEvents(JsonObject b) {
		long from = time(s(b, "from"), false), to = time(s(b, "to"), false);
		List<Object> chans = new ArrayList<>();
		for (JsonElement e : b.getAsJsonArray("channelIds")) {
			Ch c = twitter(e.getAsString());
			if (c == null) continue;
			List<Object> ev = new ArrayList<>();
			for (Prog p : epg.get(c.id))
				if (p.end > from && p.start < to && !tags(p).isEmpty())
					ev.add(m("telecastId", p.id, "start", p.start, "end", p.end, "title", p.s.name, "trending", p.s.trending, "hashtags", tags(p)));
			chans.add(m("channelId", c.id, "channelName", c.name, "events", ev));
		}
		return m("channels", chans);
	}

	synchronized Map<String, Object> topEvents(JsonObject b) {
		int max = b.has("Max") ? b.get("Max").getAsInt() : Integer.MAX_VALUE;
		List<Object> top = new ArrayList<>();
		for (Ch c : d.channels) {
			Prog p = at(c, now());
			if (p != null && p.s.trending && top.size() < max)
				top.add(m("ChannelId", c.twitterId, "EventId", p.id, "ChannelName", c.name, "HashTags", tags(p),
						"Start", fmt(p.start, "yyyy-MM-dd'T'HH:mm:ss'Z'"), "End", fmt(p.end, "yyyy-MM-dd'T'HH:mm:ss'Z'")));
		}
		return m("Market", s(b, "Market"), "TopEvent", top);
	}

	/** Best bits: tweets per minute of each programme that carry one of its hashtags; the busiest minute is important. */
	synchronized Map<String, Object> bestBits(JsonObject b) {
		Ch c = twitter(s(b, "channelId"));
		List<Object> ev = new ArrayList<>();
		for (JsonElement e : b.getAsJsonArray("telecastIds")) {
			Prog p = progs.get(e.getAsString());
			if (p == null) continue;
			int n = (int) ((p.end - p.start) / MIN), best = -1;
			List<Integer> bits = new ArrayList<>(Collections.nCopies(n, 0));
			for (Tweet t : d.tweets) {
				long at = loaded - t.minutesAgo * MIN;
				if (at >= p.start && at < p.end && matches(t, tags(p))) bits.set((int) ((at - p.start) / MIN), bits.get((int) ((at - p.start) / MIN)) + 1);
			}
			for (int i = 0; i < n; i++) if (bits.get(i) > 0 && (best < 0 || bits.get(i) > bits.get(best))) best = i;
			long bs = best < 0 ? p.start : p.start + best * MIN;
			ev.add(m("bestBit", bits, "start", p.start, "end", p.end, "title", p.s.name, "telecastId", p.id,
					"importantIndex", best < 0 ? new ArrayList<>() : Collections.singletonList(best),
					"isDefinitiveBestBit", p.end < now(), "hashTag", tags(p),
					"importantTimeRange", best < 0 ? new ArrayList<>() : Collections.singletonList(m("start", bs, "end", bs + MIN)),
					"bestBitStartTime", bs, "bestBitEndTime", bs + MIN));
		}
		return m("channelId", c == null ? s(b, "channelId") : c.id, "channelName", c == null ? null : c.name, "events", ev);
	}

	static boolean matches(Tweet t, Collection<String> terms) {
		for (String s : terms) if (!s.isEmpty() && t.text != null && t.text.toLowerCase().contains(s.toLowerCase())) return true;
		return false;
	}

	/** Twitter search: tweets whose text holds one of the query's terms, newest first. */
	synchronized Map<String, Object> search(Map<String, String> q) {
		// Real Twitter search requires every space-separated term to match unless OR is written
		// between them. This stub keeps a tweet that contains any one term, whether or not OR is
		// written. It matches terms as case-insensitive substrings of the text, not as whole
		// words. It supports no other search operators.
		List<String> terms = new ArrayList<>(Arrays.asList(q.getOrDefault("q", "").split("\\s+(OR\\s+)?")));
		long since = q.containsKey("since_id") ? Long.parseLong(q.get("since_id")) : Long.MIN_VALUE;
		int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 15;
		List<Tweet> l = new ArrayList<>();
		for (Tweet t : d.tweets) if (t.id > since && matches(t, terms)) l.add(t);
		l.sort((x, y) -> Long.compare(y.id, x.id));
		List<Object> out = new ArrayList<>();
		// Twitter gives created_at in UTC, as +0000. This formatter has no time zone set, so it
		// uses the JVM's default zone.
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		for (Tweet t : l.subList(0, Math.min(count, l.size())))
			out.add(m("id", t.id, "created_at", f.format(new Date(loaded - t.minutesAgo * MIN)), "text", t.text,
					"user", m("name", t.name, "screen_name", t.screenName)));
		return m("statuses", out);
	}
}
