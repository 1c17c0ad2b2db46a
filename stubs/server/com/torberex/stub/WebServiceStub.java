/*
 * Replacement of the app's web service (WsApi, https://api.wager-service.example/api/) for local runs
 * and tests. It serves the paths and form parameters WsApi sends, on 127.0.0.1 only, and answers the
 * JSON the com.torberex.objet classes read. All state is in memory, seeded at start from
 * stubs/server/data.json (read relative to the working directory, the project root); every answer is
 * computed from that state. Point the app at it with -Dtorberex.api.url=http://127.0.0.1:PORT/api/.
 *
 * Run:   java -cp <classes>:gson-2.10.1.jar com.torberex.stub.WebServiceStub 8080
 * Tests: WebServiceStub s = WebServiceStub.start(0); ... s.url() ... s.stop();
 * Stub-only calls (not part of WsApi):
 *   POST /stub/match/end/{idMatch}/{scoreLocal}/{scoreVisitor}  or  endMatch(id, l, v): ends a match and settles its bets
 *   userInfo(idOAuth): a player's own info JSON, as user/compte/get_info answers it
 * Pictures: GET /pictures/{idUser}.png serves stubs/server/picture.png.
 */
package com.torberex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WebServiceStub {

	static final String DIR = "stubs/server/";
	static final long MIN = 60000L;
	// ConstApp values the answers use
	static final int UNAUTHORIZED = 10403, NOT_ENOUGHT_CREDIT = 10000;
	static final int EN_ATTENTE = 0, PERDU = 1, GAGNE_LOCAL = 2, GAGNE_NULL = 3, GAGNE_VISITOR = 4;
	static final int EV_PARI = 0, EV_GAGNE = 1, EV_PERD = 2, EV_AMI = 3;
	static final int N_DEMANDE_AMI = 0, N_CHALLENGE = 1, N_AMI_ACCEPTED = 2, N_RESULT = 3, N_FILLEUL = 4;

	/* ---------------- state ---------------- */

	static class Player {
		int id; String idOAuth, type, secret, token, pseudo, email = "", codePays = "", codeParrain, gcm = "";
		boolean picture; Player parrain; long created;
		boolean notifLost = true, notifWon = true, notifChallenge = true, notifAccepted = true, notifRequest = true;
		long resetFriend, resetChallenge, resetResults;
		final List<long[]> ledger = new ArrayList<>(); // {time, credits}: start, stakes, gains, sponsor bonus
	}
	static class Competition { String id, libelle, sport, pays, paysLibelle; }
	static class Team { String id, libelle; }
	static class Match {
		String id; Competition comp; Team local, visitor; long date; int coteL, coteV, coteN; Integer scoreL, scoreV;
		boolean fin() { return scoreL != null; }
	}
	static class Bet {
		Player player; Match match; int mise, sl, sv, etat = EN_ATTENTE, gains, nbLosed; long created, settled;
		final List<Player> challenged = new ArrayList<>();
	}
	static class Friendship { Player from, to; boolean accepted; long time; }
	static class Event {
		int type; long time; Player user, friend; Bet bet;
		Event(int type, long time, Player user, Player friend, Bet bet) { this.type = type; this.time = time; this.user = user; this.friend = friend; this.bet = bet; }
	}
	static class Notif {
		int type; long time; Player to, from; Match match; Event result;
		Notif(int type, long time, Player to, Player from, Match match, Event result) { this.type = type; this.time = time; this.to = to; this.from = from; this.match = match; this.result = result; }
	}
	static class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		ApiError(int code, String message) { super(message); this.code = code; }
	}

	private final List<Player> players = new ArrayList<>();
	private final Map<String, Competition> competitions = new LinkedHashMap<>();
	private final Map<String, Match> matches = new LinkedHashMap<>();
	private final List<Bet> bets = new ArrayList<>();
	private final List<Friendship> friendships = new ArrayList<>();
	private final List<Event> events = new ArrayList<>();
	private final List<Notif> notifs = new ArrayList<>();
	private int startCredits, challengeGains, sponsorBonus, pageSize, settleAfter, lastId;
	private byte[] picture;
	private HttpServer server;
	private final Gson gson = new Gson();

	/* ---------------- start / stop ---------------- */

	public static void main(String[] args) throws IOException {
		WebServiceStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Web-service replacement serving " + s.url() + " (stop with Ctrl-C)");
	}

	/** Starts in-process on 127.0.0.1; port 0 takes a free port. */
	public static WebServiceStub start(int port) throws IOException {
		WebServiceStub s = new WebServiceStub();
		s.load(new String(Files.readAllBytes(Paths.get(DIR + "data.json")), StandardCharsets.UTF_8));
		s.picture = Files.readAllBytes(Paths.get(DIR + "picture.png"));
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/"; }

	public void stop() { server.stop(0); }

	/** Stub-only: ends a match with a score (moving its date to now if it had not started) and settles every bet on it. */
	public synchronized String endMatch(String idMatch, int scoreLocal, int scoreVisitor) {
		return gson.toJson(stubEnd(idMatch, scoreLocal, scoreVisitor));
	}

	/** Stub-only: a player's own info JSON (as user/compte/get_info), or null when no player has that identifier. */
	public synchronized String userInfo(String idOAuth) {
		for (Player u : players) if (u.idOAuth.equals(idOAuth)) return gson.toJson(me(u));
		return null;
	}

	/* ---------------- seed ---------------- */

	private void load(String json) {
		JsonObject d = JsonParser.parseString(json).getAsJsonObject();
		long now = System.currentTimeMillis();
		JsonObject s = d.getAsJsonObject("settings");
		startCredits = s.get("startCredits").getAsInt();
		challengeGains = s.get("challengeGains").getAsInt();
		sponsorBonus = s.get("sponsorBonus").getAsInt();
		pageSize = s.get("pageSize").getAsInt();
		settleAfter = s.get("settleAfterMinutes").getAsInt();
		for (JsonElement e : d.getAsJsonArray("competitions")) {
			JsonObject o = e.getAsJsonObject();
			Competition c = new Competition();
			c.id = o.get("id").getAsString(); c.libelle = o.get("libelle").getAsString(); c.sport = o.get("sport").getAsString();
			c.pays = o.get("pays").getAsString(); c.paysLibelle = o.get("paysLibelle").getAsString();
			competitions.put(c.id, c);
		}
		Map<String, Team> teams = new HashMap<>();
		for (JsonElement e : d.getAsJsonArray("teams")) {
			Team t = new Team();
			t.id = e.getAsJsonArray().get(0).getAsString(); t.libelle = e.getAsJsonArray().get(1).getAsString();
			teams.put(t.id, t);
		}
		for (JsonElement e : d.getAsJsonArray("matches")) {
			JsonObject o = e.getAsJsonObject();
			Match m = new Match();
			m.id = o.get("id").getAsString(); m.comp = competitions.get(o.get("competition").getAsString());
			m.local = teams.get(o.get("local").getAsString()); m.visitor = teams.get(o.get("visitor").getAsString());
			m.date = now + o.get("minutes").getAsLong() * MIN;
			JsonArray c = o.getAsJsonArray("cotes");
			m.coteL = c.get(0).getAsInt(); m.coteV = c.get(1).getAsInt(); m.coteN = c.get(2).getAsInt();
			matches.put(m.id, m);
		}
		for (JsonElement e : d.getAsJsonArray("players")) {
			JsonObject o = e.getAsJsonObject();
			Player p = new Player();
			p.id = o.get("id").getAsInt(); p.idOAuth = o.get("idOAuth").getAsString(); p.secret = o.get("secret").getAsString();
			p.type = o.has("type") ? o.get("type").getAsString() : "MANUAL";
			p.pseudo = o.get("pseudo").getAsString(); p.email = o.get("email").getAsString(); p.codePays = o.get("codePays").getAsString();
			p.picture = o.get("picture").getAsBoolean(); p.codeParrain = o.get("codeParrain").getAsString();
			p.created = now + o.get("minutes").getAsLong() * MIN;
			p.token = UUID.randomUUID().toString().replace("-", "");
			p.resetFriend = p.resetChallenge = p.resetResults = p.created;
			p.ledger.add(new long[] {p.created, startCredits});
			players.add(p);
			lastId = Math.max(lastId, p.id);
			if (o.has("parrain")) sponsor(p, player(o.get("parrain").getAsString()), p.created);
		}
		for (JsonElement e : d.getAsJsonArray("friendships")) {
			JsonObject o = e.getAsJsonObject();
			Friendship f = new Friendship();
			f.from = player(o.get("from").getAsString()); f.to = player(o.get("to").getAsString());
			f.time = now + o.get("minutes").getAsLong() * MIN;
			friendships.add(f);
			notifs.add(new Notif(N_DEMANDE_AMI, f.time - MIN, f.to, f.from, null, null));
			if (o.get("accepted").getAsBoolean()) accept(f, f.time);
		}
		for (JsonElement e : d.getAsJsonArray("bets")) {
			JsonObject o = e.getAsJsonObject();
			List<Player> ch = new ArrayList<>();
			if (o.has("challenged")) for (JsonElement c : o.getAsJsonArray("challenged")) ch.add(player(c.getAsString()));
			JsonArray sc = o.getAsJsonArray("score");
			place(player(o.get("player").getAsString()), match(o.get("match").getAsString()), o.get("mise").getAsInt(),
					sc.get(0).getAsInt(), sc.get(1).getAsInt(), ch, now + o.get("minutes").getAsLong() * MIN);
		}
		for (JsonElement e : d.getAsJsonArray("matches")) {
			JsonObject o = e.getAsJsonObject();
			if (!o.has("score")) continue;
			Match m = match(o.get("id").getAsString());
			end(m, o.getAsJsonArray("score").get(0).getAsInt(), o.getAsJsonArray("score").get(1).getAsInt(),
					Math.min(now - MIN, m.date + settleAfter * MIN));
		}
	}

	/* ---------------- HTTP ---------------- */

	private synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/pictures/") && path.endsWith(".png")) {
				type = "image/png";
				body = picture;
			} else {
				Object r;
				try {
					if (path.startsWith("/stub/match/end/")) {
						String[] s = path.substring(16).split("/");
						if (s.length != 3) throw new ApiError(404, "Use /stub/match/end/{idMatch}/{scoreLocal}/{scoreVisitor}");
						r = stubEnd(s[0], num(s[1]), num(s[2]));
					} else if (path.startsWith("/api/")) {
						r = api(path.substring(5).split("/"), params(ex));
					} else throw new ApiError(404, "Unknown path " + path);
				} catch (ApiError e) {
					if (e.code == 404) status = 404;
					r = map("ERROR", true, "ERROR_MESSAGE", e.getMessage(), "ERROR_CODE", e.code);
				}
				body = gson.toJson(r).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = gson.toJson(map("ERROR", true, "ERROR_MESSAGE", "Stub failure: " + e, "ERROR_CODE", 500)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	/** Query string and form body together; repeated names (challenged[]) keep every value. */
	private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
		Map<String, List<String>> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		}
		String all = (q == null ? "" : q) + "&" + new String(b.toByteArray(), StandardCharsets.UTF_8);
		for (String kv : all.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			if (!p.containsKey(k)) p.put(k, new ArrayList<String>());
			p.get(k).add(v);
		}
		return p;
	}

	private static String q(Map<String, List<String>> p, String k) {
		List<String> l = p.get(k);
		return l == null || l.isEmpty() ? "" : l.get(0);
	}

	private static boolean is(String[] s, String... pat) {
		if (s.length != pat.length) return false;
		for (int i = 0; i < s.length; i++) if (!pat[i].equals("*") && !pat[i].equals(s[i])) return false;
		return true;
	}

	/* ---------------- routes (paths as WsApi builds them) ---------------- */

	private Object api(String[] s, Map<String, List<String>> p) {
		if (is(s, "user", "create_account", "*")) return createAccount(s[2], p);
		Player me = auth(p);
		long now = System.currentTimeMillis();
		if (is(s, "user", "compte", "get_info")) return me(me);
		if (is(s, "user", "compte", "get_info", "public", "*")) return user(me, player(s[4]), true);
		if (is(s, "user", "compte", "set_pseudo")) return setPseudo(me, q(p, "pseudo").trim());
		if (is(s, "user", "compte", "set_email")) return setEmail(me, q(p, "email").trim());
		if (is(s, "user", "compte", "set_code_pays", "*")) { me.codePays = s[3].toUpperCase(); return me(me); }
		if (is(s, "user", "compte", "set_code_pays")) { me.codePays = ""; return me(me); } // empty code: the path ends with "/"
		if (is(s, "user", "compte", "set_gcm_register_id")) { me.gcm = q(p, "gcm_register_id"); return me(me); }
		if (is(s, "user", "compte", "*", "*") && s[2].startsWith("set_notif_")) return setNotif(me, s[2].substring(10), s[3]);
		if (is(s, "user", "compte", "delete")) { delete(me); return map("DELETED", true); }
		if (is(s, "competition", "list")) return competitionList();
		if (is(s, "competition", "match", "*")) return map("COMPETITION", comp(match(s[2]).comp));
		if (is(s, "match", "list", "*", "*")) {
			List<Object> r = new ArrayList<>();
			for (Match m : page(matchesOf(competition(s[2])), s[3])) r.add(match(me, m));
			return map("MATCHS", r);
		}
		if (is(s, "match", "bet", "list", "*")) {
			List<Match> l = new ArrayList<>();
			for (Bet b : bets) if (b.player == me) l.add(b.match);
			Collections.sort(l, new Comparator<Match>() { public int compare(Match a, Match b) { return Long.compare(b.date, a.date); } });
			List<Object> r = new ArrayList<>();
			for (Match m : page(l, s[3])) r.add(match(me, m));
			return map("MATCHS", r);
		}
		if (is(s, "match", "betting", "*")) return match(me, match(s[2]));
		if (is(s, "match", "friends", "list", "*", "*")) return map("FRIENDS", users(me, page(bettors(me, competition(s[3]), true), s[4]), false));
		if (is(s, "match", "players", "list", "*", "*")) return map("PLAYERS", users(me, page(bettors(me, competition(s[3]), false), s[4]), false));
		if (is(s, "bet", "do", "*", "*", "*", "*")) return doBet(me, match(s[2]), num(s[3]), num(s[4]), num(s[5]), p.get("challenged[]"), now);
		if (is(s, "friend", "add", "*")) return addFriend(me, player(s[2]), now);
		if (is(s, "friend", "accept", "*")) return acceptFriend(me, player(s[2]), now);
		if (is(s, "friend", "refuse", "*")) return refuseFriend(me, player(s[2]));
		if (is(s, "friend", "list", "accepted")) return map("FRIENDS", users(me, sortByPseudo(friends(me, Long.MAX_VALUE)), false));
		if (is(s, "friend", "list", "accepted", "*")) return map("FRIENDS", users(me, sortByPseudo(friends(player(s[3]), Long.MAX_VALUE)), false));
		if (is(s, "friend", "search", "*")) {
			List<Player> l = new ArrayList<>();
			for (Player u : players) if (u.pseudo.toLowerCase().contains(q(p, "searching").trim().toLowerCase())) l.add(u);
			return map("USERS", users(me, page(sortByPseudo(l), s[2]), false));
		}
		if (is(s, "event", "all", "*")) return eventList(me, null, null, s[2]);
		if (is(s, "event", "user", "*", "*")) return eventList(me, player(s[2]), null, s[3]);
		if (is(s, "event", "match", "*", "*")) return eventList(me, null, match(s[2]), s[3]);
		if (is(s, "notification", "*")) return notifList(me, s[1]);
		if (is(s, "notification", "*", "reset")) {
			notifList(me, s[1]);
			if (s[1].equals("friend")) me.resetFriend = now;
			else if (s[1].equals("challenge")) me.resetChallenge = now;
			else me.resetResults = now;
			return me(me);
		}
		if (is(s, "rank", "*", "*")) return rank(me, s[1], s[2]);
		throw new ApiError(404, "Unknown path /api/" + String.join("/", s));
	}

	/* ---------------- accounts ---------------- */

	private Object createAccount(String type, Map<String, List<String>> p) {
		String id = q(p, "idOAuth").trim(), secret;
		try {
			// Base64.DEFAULT text: line breaks are skipped; a space can only be an unencoded '+'
			secret = new String(Base64.getMimeDecoder().decode(q(p, "code").replace(' ', '+').trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new ApiError(0, "The secret is not valid Base64");
		}
		Player u = null;
		for (Player x : players) if (x.idOAuth.equals(id) && x.type.equals(type)) u = x;
		if (!"1".equals(q(p, "modeCreation"))) {
			if (u == null || !u.secret.equals(secret)) throw new ApiError(UNAUTHORIZED, "Wrong identifier or secret");
			return map("MY_ACCESS_TOKEN", u.token, "IS_NEW", false);
		}
		String pseudo = q(p, "pseudo").trim();
		if (id.isEmpty()) throw new ApiError(0, "The identifier is empty");
		if (u != null) throw new ApiError(0, "This identifier already has an account");
		if (secret.isEmpty()) throw new ApiError(0, "The secret is empty");
		checkPseudo(null, pseudo);
		long now = System.currentTimeMillis();
		u = new Player();
		u.id = ++lastId; // the highest ever given, plus one: a deleted player's ID and sponsor code are not given again
		u.idOAuth = id; u.type = type; u.secret = secret; u.pseudo = pseudo; u.codePays = q(p, "codePays").toUpperCase();
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.codeParrain = "TBX" + (1000 + u.id);
		u.created = u.resetFriend = u.resetChallenge = u.resetResults = now;
		u.ledger.add(new long[] {now, startCredits});
		players.add(u);
		for (Player x : players) if (x != u && x.codeParrain.equalsIgnoreCase(q(p, "codeParrain").trim())) sponsor(u, x, now);
		return map("MY_ACCESS_TOKEN", u.token, "IS_NEW", true);
	}

	/** A sponsor code links the two: both get the bonus and become friends; the sponsor gets a NEW_FILLEUL notification. */
	private void sponsor(Player u, Player parrain, long t) {
		u.parrain = parrain;
		u.ledger.add(new long[] {t, sponsorBonus});
		parrain.ledger.add(new long[] {t, sponsorBonus});
		notifs.add(new Notif(N_FILLEUL, t, parrain, u, null, null));
		Friendship f = new Friendship();
		f.from = parrain; f.to = u; f.accepted = true; f.time = t;
		friendships.add(f);
		events.add(new Event(EV_AMI, t, u, parrain, null));
	}

	private Player auth(Map<String, List<String>> p) {
		for (Player u : players)
			if (u.idOAuth.equals(q(p, "idOAuth")) && u.type.equals(q(p, "type")) && u.token.equals(q(p, "code"))) return u;
		throw new ApiError(UNAUTHORIZED, "Not signed in, or the session has expired");
	}

	private void checkPseudo(Player me, String pseudo) {
		if (pseudo.isEmpty()) throw new ApiError(0, "The pseudo cannot be empty");
		for (Player x : players) if (x != me && x.pseudo.equalsIgnoreCase(pseudo)) throw new ApiError(0, "This pseudo is already taken");
	}

	private Object setPseudo(Player me, String pseudo) {
		checkPseudo(me, pseudo);
		me.pseudo = pseudo;
		return me(me);
	}

	/** An empty email clears it; anything else must look like an address. */
	private Object setEmail(Player me, String email) {
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(0, "This is not a valid email address");
		me.email = email;
		return me(me);
	}

	private Object setNotif(Player me, String what, String value) {
		boolean v = value.equals("1");
		if (what.equals("friend_accepted")) me.notifAccepted = v;
		else if (what.equals("friend_request")) me.notifRequest = v;
		else if (what.equals("lost")) me.notifLost = v;
		else if (what.equals("won")) me.notifWon = v;
		else if (what.equals("challenge")) me.notifChallenge = v;
		else throw new ApiError(404, "Unknown setting " + what);
		return me(me);
	}

	/** The player and everything that names them go; their token stops working. */
	private void delete(Player me) {
		players.remove(me);
		for (Player u : players) if (u.parrain == me) u.parrain = null;
		for (int i = bets.size() - 1; i >= 0; i--) {
			if (bets.get(i).player == me) bets.remove(i);
			else bets.get(i).challenged.remove(me);
		}
		for (int i = friendships.size() - 1; i >= 0; i--) if (friendships.get(i).from == me || friendships.get(i).to == me) friendships.remove(i);
		for (int i = events.size() - 1; i >= 0; i--) {
			Event e = events.get(i);
			if (e.user == me || e.friend == me) events.remove(i);
		}
		for (int i = notifs.size() - 1; i >= 0; i--) if (notifs.get(i).to == me || notifs.get(i).from == me) notifs.remove(i);
	}

	/* ---------------- bets ---------------- */

	private Object doBet(Player me, Match m, int mise, int sl, int sv, List<String> challenged, long now) {
		if (m.fin() || m.date <= now) throw new ApiError(0, "This match has already started");
		if (mise <= 0 || sl < 0 || sv < 0) throw new ApiError(0, "Invalid bet");
		if (sl == sv && m.coteN == 0) throw new ApiError(0, "No draw can be bet on this match");
		Bet old = bet(me, m);
		if (mise > credits(me, Long.MAX_VALUE) + (old == null ? 0 : old.mise)) throw new ApiError(NOT_ENOUGHT_CREDIT, "Not enough credit");
		List<Player> ch = new ArrayList<>();
		List<Player> friends = friends(me, Long.MAX_VALUE);
		if (challenged != null) for (String id : challenged) {
			Player c = find(id);
			if (c != null && friends.contains(c) && !ch.contains(c)) ch.add(c);
		}
		place(me, m, mise, sl, sv, ch, now);
		return me(me);
	}

	/** Places or changes a bet: the stake moves between credits and bet, new challenged friends are notified. */
	private Bet place(Player me, Match m, int mise, int sl, int sv, List<Player> challenged, long t) {
		Bet b = bet(me, m);
		if (b == null) {
			b = new Bet();
			b.player = me; b.match = m; b.created = t;
			bets.add(b);
			events.add(new Event(EV_PARI, t, me, null, b));
			me.ledger.add(new long[] {t, -mise});
		} else if (b.mise != mise) me.ledger.add(new long[] {t, b.mise - mise});
		b.mise = mise; b.sl = sl; b.sv = sv;
		for (Player c : challenged) if (!b.challenged.contains(c)) {
			b.challenged.add(c);
			notifs.add(new Notif(N_CHALLENGE, t, c, me, m, null));
		}
		return b;
	}

	private Object stubEnd(String idMatch, int sl, int sv) {
		Match m = match(idMatch);
		if (m.fin()) throw new ApiError(0, "Match " + idMatch + " has already ended");
		if (sl < 0 || sv < 0) throw new ApiError(0, "Invalid score");
		long now = System.currentTimeMillis();
		if (m.date > now - MIN) m.date = now - MIN;
		end(m, sl, sv, now);
		Map<String, Object> r = match(null, m);
		List<Object> settled = new ArrayList<>();
		for (Bet b : bets) if (b.match == m) settled.add(map("ID_USER", b.player.id, "PSEUDO", b.player.pseudo, "BET", bet(b)));
		r.put("BETS", settled);
		return r;
	}

	/** Settles every bet of a match: state per ETAT_PARI, gains = stake x odds / 100 + CHALLENGE_GAINS per challenged friend who lost. */
	private void end(Match m, int sl, int sv, long t) {
		m.scoreL = sl; m.scoreV = sv;
		int out = Integer.signum(sl - sv);
		int cote = out > 0 ? m.coteL : out < 0 ? m.coteV : m.coteN;
		List<Bet> mb = new ArrayList<>();
		for (Bet b : bets) if (b.match == m) mb.add(b);
		for (Bet b : mb) b.etat = Integer.signum(b.sl - b.sv) != out ? PERDU : out > 0 ? GAGNE_LOCAL : out < 0 ? GAGNE_VISITOR : GAGNE_NULL;
		for (Bet b : mb) {
			b.nbLosed = 0;
			for (Player c : b.challenged) {
				Bet cb = bet(c, m);
				if (cb != null && cb.etat == PERDU) b.nbLosed++;
			}
			b.gains = b.etat == PERDU ? 0 : b.mise * cote / 100 + challengeGains * b.nbLosed;
			b.settled = t;
			if (b.gains > 0) b.player.ledger.add(new long[] {t, b.gains});
			Event e = new Event(b.etat == PERDU ? EV_PERD : EV_GAGNE, t, b.player, null, b);
			events.add(e);
			notifs.add(new Notif(N_RESULT, t, b.player, b.player, m, e));
		}
	}

	/* ---------------- friends ---------------- */

	private Friendship friendship(Player a, Player b) {
		for (Friendship f : friendships) if ((f.from == a && f.to == b) || (f.from == b && f.to == a)) return f;
		return null;
	}

	private List<Player> friends(Player u, long before) {
		List<Player> l = new ArrayList<>();
		for (Friendship f : friendships)
			if (f.accepted && f.time < before && (f.from == u || f.to == u)) l.add(f.from == u ? f.to : f.from);
		return l;
	}

	private void accept(Friendship f, long t) {
		f.accepted = true;
		f.time = t;
		notifs.add(new Notif(N_AMI_ACCEPTED, t, f.from, f.to, null, null));
		events.add(new Event(EV_AMI, t, f.to, f.from, null));
	}

	/** A request, or the acceptance when the other asked first; answers the other player's info. */
	private Object addFriend(Player me, Player u, long now) {
		if (u == me) throw new ApiError(0, "You cannot add yourself as a friend");
		Friendship f = friendship(me, u);
		if (f == null) {
			f = new Friendship();
			f.from = me; f.to = u; f.time = now;
			friendships.add(f);
			notifs.add(new Notif(N_DEMANDE_AMI, now, u, me, null, null));
		} else if (!f.accepted && f.to == me) accept(f, now);
		return user(me, u, true);
	}

	private Object acceptFriend(Player me, Player u, long now) {
		Friendship f = friendship(me, u);
		if (f == null || (!f.accepted && f.from == me)) throw new ApiError(0, u.pseudo + " has not asked to be your friend");
		if (!f.accepted) accept(f, now);
		return user(me, u, true);
	}

	/** Refuses a request, withdraws one, or ends a friendship. */
	private Object refuseFriend(Player me, Player u) {
		Friendship f = friendship(me, u);
		if (f != null) friendships.remove(f);
		return user(me, u, true);
	}

	/* ---------------- lists ---------------- */

	private Object competitionList() {
		long now = System.currentTimeMillis();
		Map<String, List<Competition>> bySport = new LinkedHashMap<>();
		for (Competition c : competitions.values()) {
			if (next(c, now) == 0) continue;
			if (!bySport.containsKey(c.sport)) bySport.put(c.sport, new ArrayList<Competition>());
			bySport.get(c.sport).add(c);
		}
		List<Object> rows = new ArrayList<>();
		for (Map.Entry<String, List<Competition>> e : bySport.entrySet()) {
			rows.add(map("TYPE", "HEAD", "SPORT", e.getKey(), "NB_COMPETITIONS", String.valueOf(e.getValue().size()), "DEPLIER", true));
			for (Competition c : e.getValue()) rows.add(comp(c));
		}
		return map("COMPETITIONS", rows);
	}

	private long next(Competition c, long now) {
		long next = 0;
		for (Match m : matches.values()) if (m.comp == c && !m.fin() && m.date > now && (next == 0 || m.date < next)) next = m.date;
		return next;
	}

	private List<Match> matchesOf(Competition c) {
		List<Match> l = new ArrayList<>();
		for (Match m : matches.values()) if (m.comp == c) l.add(m);
		Collections.sort(l, new Comparator<Match>() { public int compare(Match a, Match b) { return Long.compare(a.date, b.date); } });
		return l;
	}

	/** Players (other than me) or only my friends who bet in a competition. */
	private List<Player> bettors(Player me, Competition c, boolean friendsOnly) {
		List<Player> l = new ArrayList<>();
		List<Player> friends = friends(me, Long.MAX_VALUE);
		for (Bet b : bets)
			if (b.match.comp == c && b.player != me && !l.contains(b.player) && (!friendsOnly || friends.contains(b.player))) l.add(b.player);
		return sortByPseudo(l);
	}

	private Object eventList(Player me, Player u, Match m, String page) {
		List<Event> l = new ArrayList<>();
		for (Event e : events)
			if ((u == null || e.user == u || e.friend == u) && (m == null || (e.bet != null && e.bet.match == m))) l.add(e);
		sortNewest(l);
		List<Object> r = new ArrayList<>();
		for (Event e : page(l, page)) r.add(event(me, e));
		return map("EVENTS", r);
	}

	private static <T> void sortNewest(List<T> l) {
		Collections.reverse(l); // newest added first among equal times
		Collections.sort(l, new Comparator<T>() {
			public int compare(T a, T b) { return Long.compare(time(b), time(a)); }
		});
	}

	private static long time(Object o) { return o instanceof Event ? ((Event) o).time : ((Notif) o).time; }

	private List<Notif> notifsOf(Player me, String kind) {
		List<Notif> l = new ArrayList<>();
		for (Notif n : notifs) {
			boolean k = kind.equals("friend") ? n.type == N_DEMANDE_AMI || n.type == N_AMI_ACCEPTED || n.type == N_FILLEUL
					: kind.equals("challenge") ? n.type == N_CHALLENGE : n.type == N_RESULT;
			if (n.to == me && k) l.add(n);
		}
		sortNewest(l);
		return l;
	}

	private Object notifList(Player me, String kind) {
		if (!kind.equals("friend") && !kind.equals("challenge") && !kind.equals("results")) throw new ApiError(404, "Unknown notification list " + kind);
		List<Object> r = new ArrayList<>();
		for (Notif n : notifsOf(me, kind)) r.add(notif(me, n));
		return map("NOTIFS", r);
	}

	private int nbNew(Player me, String kind, long since) {
		int n = 0;
		for (Notif x : notifsOf(me, kind)) if (x.time > since) n++;
		return n;
	}

	private Object rank(final Player me, String tab, String page) {
		List<Player> l;
		final long from;
		if (tab.equals("this_month")) { l = new ArrayList<>(players); from = monthStart(); }
		else if (tab.equals("all_time")) { l = new ArrayList<>(players); from = 0; }
		else if (tab.equals("friends")) { l = friends(me, Long.MAX_VALUE); l.add(me); from = 0; }
		else throw new ApiError(404, "Unknown ranking " + tab);
		final Map<Player, Long> pts = new HashMap<>();
		for (Player u : l) pts.put(u, points(u, from, Long.MAX_VALUE));
		Collections.sort(l, new Comparator<Player>() {
			public int compare(Player a, Player b) { int c = Long.compare(pts.get(b), pts.get(a)); return c != 0 ? c : Integer.compare(a.id, b.id); }
		});
		return map("RANK", users(me, page(l, page), true));
	}

	private <T> List<T> page(List<T> l, String page) {
		int p = num(page);
		if (p < 1) throw new ApiError(0, "Pages start at 1");
		return new ArrayList<>(l.subList(Math.min(l.size(), (p - 1) * pageSize), Math.min(l.size(), p * pageSize)));
	}

	private static List<Player> sortByPseudo(List<Player> l) {
		Collections.sort(l, new Comparator<Player>() { public int compare(Player a, Player b) { return a.pseudo.compareToIgnoreCase(b.pseudo); } });
		return l;
	}

	/* ---------------- figures ---------------- */

	private static long credits(Player u, long before) {
		long c = 0;
		for (long[] l : u.ledger) if (l[0] < before) c += l[1];
		return c;
	}

	/** Gains of the bets settled in [from, to). */
	private long points(Player u, long from, long to) {
		long p = 0;
		for (Bet b : bets) if (b.player == u && b.etat != EN_ATTENTE && b.settled >= from && b.settled < to) p += b.gains;
		return p;
	}

	/** All-time rank (1 = most points) counting only bets settled before a time. */
	private int rankAt(Player u, long before) {
		long pu = points(u, 0, before);
		int r = 1;
		for (Player x : players) {
			long px = points(x, 0, before);
			if (x != u && (px > pu || (px == pu && x.id < u.id))) r++;
		}
		return r;
	}

	private static long dayStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static long monthStart() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart());
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	/* ---------------- JSON (field names of com.torberex.objet) ---------------- */

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

	private String pictureUrl(Player u) {
		return u.picture ? "http://127.0.0.1:" + server.getAddress().getPort() + "/pictures/" + u.id + ".png" : "";
	}

	/** InfosUser as others see it; flags relative to the viewer; stats when asked. */
	private Map<String, Object> user(Player viewer, Player u, boolean stats) {
		Map<String, Object> m = map("ID", u.id, "PSEUDO", u.pseudo, "PICTURE", pictureUrl(u), "CODE_PAYS", u.codePays);
		if (viewer != null && viewer != u) {
			Friendship f = friendship(viewer, u);
			m.put("IS_YOUR_FRIEND", f != null && f.accepted);
			m.put("SENT_REQUEST_FRIEND", f != null && !f.accepted && f.from == viewer);
			m.put("WANT_TO_BE_YOUR_FRIEND_FRIEND", f != null && !f.accepted && f.from == u);
		}
		if (!stats) return m;
		int nb = 0, won = 0, lost = 0;
		long net = 0;
		Map<String, Integer> sports = new LinkedHashMap<>();
		for (Bet b : bets) {
			if (b.player != u) continue;
			nb++;
			if (b.etat == PERDU) lost++;
			else if (b.etat != EN_ATTENTE) won++;
			if (b.etat != EN_ATTENTE) net += b.gains - b.mise;
			String sp = b.match.comp.sport;
			sports.put(sp, sports.containsKey(sp) ? sports.get(sp) + 1 : 1);
		}
		m.put("NB_BETS", String.valueOf(nb));
		m.put("NB_BETS_WON", String.valueOf(won));
		m.put("NB_BETS_LOSE", String.valueOf(lost));
		m.put("POINTS", String.valueOf(points(u, 0, Long.MAX_VALUE)));
		m.put("POINTS_NET", String.valueOf(net));
		m.put("POINTS_THIS_MONTH", String.valueOf(points(u, monthStart(), Long.MAX_VALUE)));
		m.put("NB_AMIS", String.valueOf(friends(u, Long.MAX_VALUE).size()));
		m.put("RANK", String.valueOf(rankAt(u, Long.MAX_VALUE)));
		List<Map.Entry<String, Integer>> tags = new ArrayList<>(sports.entrySet());
		Collections.sort(tags, new Comparator<Map.Entry<String, Integer>>() {
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) { return b.getValue() - a.getValue(); }
		});
		for (int i = 0; i < 3; i++) {
			m.put("TAG_SPORT_" + (i + 1), i < tags.size() ? tags.get(i).getKey() : "");
			m.put("TAG_SPORT_VALUE_" + (i + 1), i < tags.size() ? String.valueOf(tags.get(i).getValue() * 100 / nb) : "");
		}
		return m;
	}

	private List<Object> users(Player viewer, List<Player> l, boolean stats) {
		List<Object> r = new ArrayList<>();
		for (Player u : l) r.add(user(viewer, u, stats));
		return r;
	}

	/** InfosUser of the caller: everything, with credits, changes since the day began and notification counters. */
	private Map<String, Object> me(Player u) {
		Map<String, Object> m = user(null, u, true);
		long day = dayStart(), c0 = credits(u, day), c1 = credits(u, Long.MAX_VALUE);
		m.put("EMAIL", u.email);
		m.put("POINTS_RESTANT", String.valueOf(c1));
		m.put("PERF_POINT_HIER", String.valueOf(c0 > 0 ? Math.round((c1 - c0) * 100.0 / c0) : 0));
		m.put("PERF_NB_AMIS_HIER", String.valueOf(friends(u, Long.MAX_VALUE).size() - friends(u, day).size()));
		m.put("PERF_RANK_HIER", String.valueOf(rankAt(u, day) - rankAt(u, Long.MAX_VALUE)));
		m.put("GCM_REGISTER_ID", u.gcm);
		m.put("CODE_PARRAIN", u.codeParrain);
		m.put("HAS_PARRAIN", u.parrain != null);
		m.put("NOM_PARRAIN", u.parrain != null ? u.parrain.pseudo : "");
		m.put("AJOUT_PARRAIN", u.parrain != null ? String.valueOf(sponsorBonus) : "");
		m.put("NB_NOTIF_FRIEND", nbNew(u, "friend", u.resetFriend));
		m.put("NB_NOTIF_CHALLENGE", nbNew(u, "challenge", u.resetChallenge));
		m.put("NB_NOTIF_RESULTS", nbNew(u, "results", u.resetResults));
		m.put("NOTIF_BET_LOST", u.notifLost);
		m.put("NOTIF_BET_WON", u.notifWon);
		m.put("NOTIF_CHALLENGE", u.notifChallenge);
		m.put("NOTIF_FRIEND_ACCEPTED", u.notifAccepted);
		m.put("NOTIF_FRIEND_REQUEST", u.notifRequest);
		return m;
	}

	/** Competition BODY row: country, players, challenged players, next match date (else its last match's). */
	private Map<String, Object> comp(Competition c) {
		long next = next(c, System.currentTimeMillis()), last = 0;
		List<Player> pl = new ArrayList<>(), ch = new ArrayList<>();
		for (Match m : matches.values()) if (m.comp == c) last = Math.max(last, m.date);
		for (Bet b : bets) {
			if (b.match.comp != c) continue;
			if (!pl.contains(b.player)) pl.add(b.player);
			for (Player x : b.challenged) if (!ch.contains(x)) ch.add(x);
		}
		return map("TYPE", "BODY", "SPORT", c.sport, "ID", c.id, "LIBELLE", c.libelle, "PAYS", map("CODE", c.pays, "LIBELLE", c.paysLibelle),
				"NB_PLAYERS", String.valueOf(pl.size()), "NB_CHALLENGERS", String.valueOf(ch.size()), "DATEHEURE_NEXT", date(next != 0 ? next : last));
	}

	/** Match with the viewer's bet (none when viewer is null). */
	private Map<String, Object> match(Player viewer, Match m) {
		long now = System.currentTimeMillis();
		Map<String, Object> r = map("ID", m.id, "DATE", date(m.date),
				"TEAM_LOCAL", map("ID", m.local.id, "LIBELLE", m.local.libelle), "TEAM_VISITOR", map("ID", m.visitor.id, "LIBELLE", m.visitor.libelle),
				"COTE_LOCAL", m.coteL, "COTE_VISITOR", m.coteV, "COTE_NULL", m.coteN,
				"ETAT", m.fin() ? "FINAL" : m.date <= now ? "STARTED" : "SCHEDULED",
				"SCORE_LOCAL", m.fin() ? m.scoreL : 0, "SCORE_VISITOR", m.fin() ? m.scoreV : 0, "CHALLENGE_GAINS", String.valueOf(challengeGains));
		if (viewer != null) r.put("BET", bet(bet(viewer, m)));
		return r;
	}

	private Bet bet(Player u, Match m) {
		for (Bet b : bets) if (b.player == u && b.match == m) return b;
		return null;
	}

	/** Bet; each challenged friend has accepted once they bet on the match, and won or lost with that bet. */
	private Map<String, Object> bet(Bet b) {
		if (b == null) return map("HAS_BET", false, "MISE", "0", "GAINS", "0", "SCORE_LOCAL", 0, "SCORE_VISITOR", 0, "ETAT", EN_ATTENTE,
				"NB_CHALLENGED_LOSED", 0, "CHALLENGED", new ArrayList<Object>());
		List<Object> ch = new ArrayList<>();
		for (Player c : b.challenged) {
			Map<String, Object> u = user(b.player, c, false);
			Bet cb = bet(c, b.match);
			u.put("CHALLENGE_ACCEPTED", cb != null);
			u.put("CHALLENGED_WON", cb != null && cb.etat != EN_ATTENTE && cb.etat != PERDU);
			u.put("CHALLENGED_LOSED", cb != null && cb.etat == PERDU);
			ch.add(u);
		}
		return map("HAS_BET", true, "MISE", String.valueOf(b.mise), "GAINS", String.valueOf(b.gains), "SCORE_LOCAL", b.sl, "SCORE_VISITOR", b.sv,
				"ETAT", b.etat, "NB_CHALLENGED_LOSED", b.nbLosed, "CHALLENGED", ch);
	}

	private Map<String, Object> event(Player viewer, Event e) {
		long s = Math.max(0, (System.currentTimeMillis() - e.time) / 1000);
		Map<String, Object> r = map("TYPE", e.type, "COUNTDOWN", map("DAYS", s / 86400, "HOURS", s % 86400 / 3600, "MIN", s % 3600 / 60, "SEC", s % 60),
				"USER", user(viewer, e.user, false));
		if (e.friend != null) r.put("FRIEND", user(viewer, e.friend, false));
		if (e.bet != null) {
			r.put("LIGUE", comp(e.bet.match.comp));
			r.put("MATCH", match(null, e.bet.match));
			r.put("NB_CHALLENGERS", String.valueOf(e.bet.challenged.size()));
			r.put("BET_MISE", String.valueOf(e.bet.mise));
			r.put("GAINS", String.valueOf(e.bet.gains));
		}
		return r;
	}

	private Map<String, Object> notif(Player viewer, Notif n) {
		Map<String, Object> r = map("TYPE", n.type, "USER", user(viewer, n.from, false));
		if (n.match != null) {
			r.put("MATCH", match(viewer, n.match));
			r.put("LIGUE", comp(n.match.comp));
		}
		if (n.result != null) r.put("BET", event(viewer, n.result));
		return r;
	}

	/* ---------------- lookups ---------------- */

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(0, "Not a number: " + s);
		}
	}

	private Player find(String id) {
		for (Player u : players) if (String.valueOf(u.id).equals(id.trim())) return u;
		return null;
	}

	private Player player(String id) {
		Player u = find(id);
		if (u == null) throw new ApiError(0, "Unknown player " + id);
		return u;
	}

	private Match match(String id) {
		Match m = matches.get(id);
		if (m == null) throw new ApiError(0, "Unknown match " + id);
		return m;
	}

	private Competition competition(String id) {
		Competition c = competitions.get(id);
		if (c == null) throw new ApiError(0, "Unknown competition " + id);
		return c;
	}
}
