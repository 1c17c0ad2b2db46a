/*
 * Holds a login's connection type, OAuth id and token. The no-argument constructor leaves all
 * three as empty strings. The other sets them as given, so a null argument stays null and the
 * getters return it.
 */
package com.torberex.objet;

public class InfosConnexion {
	private String typeConnect = "";
	private String idOAuth = "";
	private String token = "";
	public InfosConnexion() {
		super();
	}
	
	public InfosConnexion(String typeConnect, String idOAuth, String token) {
		super();
		this.typeConnect = typeConnect;
		this.idOAuth = idOAuth;
		this.token = token;
	}

	public String getTypeConnect() {
		return typeConnect;
	}
	public void setTypeConnect(String typeConnect) {
		this.typeConnect = typeConnect;
	}
	public String getIdOAuth() {
		return idOAuth;
	}
	public void setIdOAuth(String idOAuth) {
		this.idOAuth = idOAuth;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
}
