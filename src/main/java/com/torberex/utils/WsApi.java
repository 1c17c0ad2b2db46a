/*
 * Wraps every call the app makes to its remote betting and social server: each public method
 * builds an endpoint URL from URL_BASE, attaches the account credentials from getParamInfoCo plus
 * any extra parameters, and hands them to the shared GetHtml instance. The raw body that comes
 * back always goes through testError first, so any server-reported failure becomes an exception
 * before Gson maps the JSON onto the matching model class. Each call waits for GetHtml to return
 * its String body. The only state kept between calls is the GetHtml helper, the Context and the
 * base URL.
 */
package com.torberex.utils;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.obtalin.ravenesslibrary.divers.GetHtml;
import com.torberex.app.R;
import com.torberex.app.RankingFragment;
import com.torberex.objet.Competitions;
import com.torberex.objet.CreateAccount;
import com.torberex.objet.Events;
import com.torberex.objet.Friends;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;
import com.torberex.objet.ListRank;
import com.torberex.objet.ListeFriendsMatchs;
import com.torberex.objet.ListeMatchs;
import com.torberex.objet.ListePlayersMatchs;
import com.torberex.objet.Match;
import com.torberex.objet.Notifs;
import com.torberex.objet.OneCompetition;
import com.torberex.objet.Users;
import com.torberex.wrapper.WrapperResetDhLastNotif;
import com.torberex.wrapper.WrapperUpdateNotifsSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WsApi {

	/**
	 * Single GetHtml helper reused for every request; each method passes it a full URL and a
	 * parameter map and gets the response body back as a String.
	 */
	private GetHtml _gh;
	/**
	 * Kept for the constructor toast and for the localized fallback message that testError uses
	 * when the server sends no error text.
	 */
	private Context cContext;
	
	/**
	 * Read once per instance from the system property, so a different server can be chosen without
	 * code changes; every endpoint path below is appended directly, which means the value must end
	 * with a slash.
	 */
	private String URL_BASE = System.getProperty("torberex.api.url", "https://api.wager-service.example/api/");

	public WsApi (Context _context) {

		_gh = new GetHtml(_context);
		cContext = _context;
		
		// Only a base URL that begins with this exact prefix shows the toast; any other value,
		// including the default, stays silent.
		if (URL_BASE.startsWith("http://dev.api")) {
			Toast.makeText(cContext, "MODE DEV", Toast.LENGTH_SHORT).show();
		}
		
	}

	
	/**
	 * Sends the OAuth identity together with the sponsor code, pseudo and country code, and parses
	 * the reply as CreateAccount. TypeConnect appears both in the path and in the "type"
	 * parameter.
	 */
	public CreateAccount getMyToken(String TypeConnect, String idOAuth, String token, String referer, String pseudo, String codePays, boolean modeCreation) throws Exception {
		
		String url = URL_BASE + "user/create_account/" + TypeConnect;

		InfosConnexion tmpIC = new InfosConnexion();
		tmpIC.setIdOAuth(idOAuth);
		tmpIC.setTypeConnect(TypeConnect);
		// Only this method encodes the token itself; every other method sends whatever getToken
		// already holds, so the InfosConnexion passed to them is expected to carry an
		// already-encoded token.
		tmpIC.setToken(Base64.encodeToString(token.getBytes(), Base64.DEFAULT));
		
		HashMap<String,String> nameValuePairs = getParamInfoCo(tmpIC);
		nameValuePairs.put("codeParrain", referer);
		nameValuePairs.put("pseudo", pseudo);
		nameValuePairs.put("codePays", codePays);
		// The key is added only when creating an account, so the server sees the flag as absent
		// rather than "0" otherwise.
		if (modeCreation) {
			nameValuePairs.put("modeCreation", "1");
		}
		
		String recu = _gh.get(url, nameValuePairs);
		// Must come before fromJson so an error payload is never mapped onto CreateAccount.
		testError(recu);
		
		return new Gson().fromJson(recu, CreateAccount.class);
		
	}
	
	/**
	 * Returns a fresh map on each call, so callers can add their own keys without affecting other
	 * requests. The "code" key carries the token and "type" the connection type.
	 */
	private HashMap<String,String> getParamInfoCo(InfosConnexion info) {
		HashMap<String,String> nameValuePairs = new HashMap<String,String>();
		nameValuePairs.put("idOAuth", info.getIdOAuth());
		nameValuePairs.put("type", info.getTypeConnect());
		nameValuePairs.put("code", info.getToken());		
		// Locale.toString gives values such as "fr_FR", letting the server localize its messages.
		nameValuePairs.put("_locale", Locale.getDefault().toString());
		
		return nameValuePairs;
	}
	
	
	public InfosUser getUserInfo(InfosConnexion info) throws Exception {
		String url = URL_BASE + "user/compte/get_info";

		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, InfosUser.class);
	}
	
	
	/**
	 * Same request as getUserInfo, but the target user's id in the path selects whose public
	 * profile comes back.
	 */
	public InfosUser getUserInfoPublic(InfosConnexion info, String id_user) throws Exception {
		String url = URL_BASE + "user/compte/get_info/public/" + id_user;

		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, InfosUser.class);
	}
	
	
	public Competitions getCompetitions(InfosConnexion info) throws Exception {
		String url = URL_BASE + "competition/list";

		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, Competitions.class);
	}
	
	public OneCompetition getOneCompetition(InfosConnexion info, String id_match) throws Exception {
		String url = URL_BASE + "competition/match/" + id_match;
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, OneCompetition.class);
	}
	
	public Notifs getNotifsFriend(InfosConnexion info) throws Exception {
		String url = URL_BASE + "notification/friend";
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, Notifs.class);
	}
	
	/**
	 * The notification kind picks the reset path, for example RESULTS gives base +
	 * "notification/results/reset"; a value matching none of the three leaves the URL as the bare
	 * base.
	 */
	public InfosUser resetNotifs(InfosConnexion info, WrapperResetDhLastNotif.notif typeNotif) throws Exception {
		
		String url = URL_BASE;
		if (WrapperResetDhLastNotif.notif.RESULTS == typeNotif) {
			url += "notification/results/reset";
		} else if (WrapperResetDhLastNotif.notif.CHALLENGE == typeNotif) {
			url += "notification/challenge/reset";
		} else if (WrapperResetDhLastNotif.notif.FRIEND == typeNotif) {
			url += "notification/friend/reset";
		}
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, InfosUser.class);
	}
	
	/**
	 * The setting kind chooses the path and the flag is appended as a digit. For example,
	 * FRIEND_REQUEST with active true gives base + "user/compte/set_notif_friend_request/1".
	 */
	public InfosUser updateNotifsSettings(InfosConnexion info, WrapperUpdateNotifsSettings.enumTypeNotif typeNotif, boolean active) throws Exception {
		
		String url = URL_BASE;
		if (WrapperUpdateNotifsSettings.enumTypeNotif.FRIEND_ACCEPTED == typeNotif) {
			url += "user/compte/set_notif_friend_accepted/";
		} else if (WrapperUpdateNotifsSettings.enumTypeNotif.FRIEND_REQUEST == typeNotif) {
			url += "user/compte/set_notif_friend_request/";
		} else if (WrapperUpdateNotifsSettings.enumTypeNotif.BET_LOST == typeNotif) {
			url += "user/compte/set_notif_lost/";
		} else if (WrapperUpdateNotifsSettings.enumTypeNotif.BET_WON == typeNotif) {
			url += "user/compte/set_notif_won/";
		} else if (WrapperUpdateNotifsSettings.enumTypeNotif.CHALLENGE == typeNotif) {
			url += "user/compte/set_notif_challenge/";
		}
		
		if (active) {
			url += "1";
		} else {
			url += "0";
		}
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, InfosUser.class);
	}
	
	
	public Notifs getNotifsChallenge(InfosConnexion info) throws Exception {
		String url = URL_BASE + "notification/challenge";
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, Notifs.class);
	}
	
	public Notifs getNotifsResults(InfosConnexion info) throws Exception {
		String url = URL_BASE + "notification/results";
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, Notifs.class);
	}
	
	/**
	 * League id and page number both travel in the path; page is passed as a String exactly as the
	 * caller gives it.
	 */
	public ListeMatchs getListMatchs(InfosConnexion info, String id_ligue, String page) throws Exception {
		String url = URL_BASE + "match/list/" + id_ligue + "/" + page;
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, ListeMatchs.class);
	}
	
	/**
	 * The search text goes as a parameter rather than in the path, so it is not inserted into the
	 * URL.
	 */
	public Users searchUsers(InfosConnexion info, String searching, String page) throws Exception {
		String url = URL_BASE + "friend/search/" + page;
		
		HashMap<String,String> nameValuePairs = getParamInfoCo(info);
		nameValuePairs.put("searching", searching);
		
		String recu = _gh.get(url, nameValuePairs);
		testError(recu);
		
		return new Gson().fromJson(recu, Users.class);
	}
	
	public ListeMatchs getListMatchsBet(InfosConnexion info, String page) throws Exception {
		String url = URL_BASE + "match/bet/list/" + page;
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, ListeMatchs.class);
	}
	
	/**
	 * String.valueOf turns the numeric user ID into the path segment, for example ID 42 and page
	 * "1" give "event/user/42/1".
	 */
	public Events getEventsUser(InfosConnexion info, InfosUser u, String page) throws Exception {
		String url = URL_BASE + "event/user/" + String.valueOf(u.ID) + "/" + page;
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, Events.class);
	}
	
	public Events getEventsMatch(InfosConnexion info, Match m, String page) throws Exception {
		String url = URL_BASE + "event/match/" + m.ID + "/" + page;
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, Events.class);
	}
	
	public Events getEvents(InfosConnexion info, String page) throws Exception {
		String url = URL_BASE + "event/all/" + page;
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, Events.class);
	}
	
	public ListeFriendsMatchs getListFriendsMatchs(InfosConnexion info, String id_ligue, String page) throws Exception {
		String url = URL_BASE + "match/friends/list/" + id_ligue + "/" + page;
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, ListeFriendsMatchs.class);
	}
	
	public ListePlayersMatchs getListPlayersMatchs(InfosConnexion info, String id_ligue, String page) throws Exception {
		String url = URL_BASE + "match/players/list/" + id_ligue + "/" + page;
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, ListePlayersMatchs.class);
	}
	
	/**
	 * A null user asks for the caller's own accepted friends; otherwise that user's ID is
	 * appended, for example ".../friend/list/accepted/7".
	 */
	public Friends getListFriendsAccepted(InfosConnexion info, InfosUser user) throws Exception {
		
		String url = URL_BASE + "friend/list/accepted";
		if (user != null) {
			url += "/" + user.ID;
		}
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, Friends.class);
	}
	
	/**
	 * The ranking tab chooses the path, for example ALL_TIME with page "2" gives base +
	 * "rank/all_time/2".
	 */
	public ListRank getListRank(InfosConnexion info, RankingFragment.onglet onglet, String page) throws Exception {
		
		String url = URL_BASE;
		if (RankingFragment.onglet.THIS_MONTH == onglet) {
			url += "rank/this_month/" + page;
		} else if (RankingFragment.onglet.ALL_TIME == onglet) {
			url += "rank/all_time/" + page;
		} else if (RankingFragment.onglet.FRIENDS == onglet) {
			url += "rank/friends/" + page;
		}
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, ListRank.class);
	}
	
	
	
	public Match getMatchBetting(InfosConnexion info, String id_match) throws Exception {
		String url = URL_BASE + "match/betting/" + id_match;
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, Match.class);
	}
	
	/**
	 * Every bet detail sits in the path: match 12 with a stake of 50 and a predicted 2–1 gives
	 * base + "bet/do/12/50/2/1". match.BET and its CHALLENGED array must be non-null, because
	 * Arrays.asList throws on a null array.
	 */
	public InfosUser doBet(InfosConnexion info, Match match) throws Exception {
		// mettre en array challenged dans le post
		String url = URL_BASE + "bet/do/" + match.ID + "/" + match.BET.getMise() + "/" + match.BET.SCORE_LOCAL + "/" + match.BET.SCORE_VISITOR;
		
		List<String> challenged = new ArrayList<String>();
		// Collects the challenged users' IDs as strings; an empty CHALLENGED array gives an empty
		// list.
		for (InfosUser cha : Arrays.asList(match.BET.CHALLENGED)) {
			challenged.add(String.valueOf(cha.ID));
		}
		
		// The "[]" suffix names a multi-valued parameter, so each ID goes under the same key.
		HashMap<String,List<String>> tabValuePairs = new HashMap<String,List<String>>();
		tabValuePairs.put("challenged[]", challenged);
		
		HashMap<String,String> nameValuePairs = getParamInfoCo(info);
		
		// Uses the three-argument GetHtml overload so the list parameters are sent alongside the
		// normal credential pairs.
		String recu = _gh.get(url, nameValuePairs, tabValuePairs);
		testError(recu);
		
		return new Gson().fromJson(recu, InfosUser.class);
	}
	
	public InfosUser addFriend(InfosConnexion info, InfosUser u) throws Exception {
		String url = URL_BASE + "friend/add/" + String.valueOf(u.ID);
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, InfosUser.class);
	}
	
	/**
	 * The flag selects the path word, for example accept false with user 9 gives base +
	 * "friend/refuse/9".
	 */
	public InfosUser acceptRejectFriend(InfosConnexion info, InfosUser u, boolean accept) throws Exception {
		String todo = "refuse";
		if (accept) todo = "accept";
		
		String url = URL_BASE + "friend/" + todo + "/" + String.valueOf(u.ID);
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, InfosUser.class);
	}
	
	/**
	 * Only the error check is applied to the reply; nothing is parsed or returned.
	 */
	public void setGcmRegisterId(InfosConnexion info, String gcm_register_id) throws Exception {
		
		String url = URL_BASE + "user/compte/set_gcm_register_id";
		
		HashMap<String,String> nameValuePairs = getParamInfoCo(info);
		
		nameValuePairs.put("gcm_register_id", gcm_register_id);
		
		String recu = _gh.get(url, nameValuePairs);
		testError(recu);

	}
	
	public InfosUser setPseudo(InfosConnexion info, String pseudo) throws Exception {

		String url = URL_BASE + "user/compte/set_pseudo";

		HashMap<String,String> nameValuePairs = getParamInfoCo(info);
		nameValuePairs.put("pseudo", pseudo);
		
		String recu = _gh.get(url, nameValuePairs);
		testError(recu);
		
		return new Gson().fromJson(recu, InfosUser.class);
	}
	
	/**
	 * Unlike setEmail and setPseudo, the country code is placed in the path and not sent as a
	 * parameter.
	 */
	public InfosUser setCodePays(InfosConnexion info, String codePays) throws Exception {
		
		String url = URL_BASE + "user/compte/set_code_pays/" + codePays;
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
		return new Gson().fromJson(recu, InfosUser.class);
	}
	
	public InfosUser setEmail(InfosConnexion info, String email) throws Exception {
		
		String url = URL_BASE + "user/compte/set_email";

		HashMap<String,String> nameValuePairs = getParamInfoCo(info);
		nameValuePairs.put("email", email);
		
		String recu = _gh.get(url, nameValuePairs);
		testError(recu);
		
		return new Gson().fromJson(recu, InfosUser.class);
	}
	
	/**
	 * Only the error check is applied, so success means no exception was thrown.
	 */
	public void deleteCompte(InfosConnexion info) throws Exception {
		
		String url = URL_BASE + "user/compte/delete";
		
		String recu = _gh.get(url, getParamInfoCo(info));
		testError(recu);
		
	}
	
	
	/**
	 * Turns a server reply into an exception when it signals failure, and returns normally
	 * otherwise; callers parse the body only after this returns.
	 */
	private void testError(String json) throws Exception {
		// test si erreur serveur
		com.torberex.objet.Error err = new Gson().fromJson(json, com.torberex.objet.Error.class);
		
		// An empty body is treated as a server failure. Otherwise the reply counts as an error
		// when the ERROR flag is set or when ERROR_MESSAGE is non-empty, even if the flag is
		// false.
		if (json.equals("")) {
			// erreur serveur
			throw new Exception("Erreur Serveur");
		} else if (err.isERROR() || !err.getERROR_MESSAGE().equals("")) {
			String message = err.getERROR_MESSAGE();
			// Falls back to the app's generic localized error text when the server flagged an
			// error but sent no message.
			if (message.equals("")) {
				message = cContext.getString(R.string.une_erreur_est_survenue);
			}
			
			// A non-zero code produces an ExceptionBase built from the server's own message and
			// code. Code 0 gives a plain Exception that carries the message, or the fallback text
			// when the message is empty.
			if (err.getERROR_CODE() != 0) {
				throw new ExceptionBase(err.getERROR_MESSAGE(), err.getERROR_CODE());
			} else {
				throw new Exception(message);
			}
		}
	}
}
