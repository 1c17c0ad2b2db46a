/*
 * Runs WsApi.getUserInfo against a local HTTP server whose whole reply is the answer field, and
 * checks which replies give a user and which give exceptions, with their type and message. setUp
 * binds the server to a free port and points the torberex.api.url property at it. tearDown stops
 * the server and restores the property's earlier value, or clears it if it had none.
 */
package com.torberex.utils;

import com.obtalin.ravenesslibrary.divers.ExceptionBase;
import com.sun.net.httpserver.HttpServer;
import com.torberex.objet.InfosConnexion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** WsApi.testError's branches, through getUserInfo against a server that gives a fixed answer. */
@RunWith(RobolectricTestRunner.class)
public class WsApiTest {

	HttpServer http;
	/**
	 * Volatile because the server's handler thread reads what the test thread writes.
	 */
	volatile String answer;
	String url = System.getProperty("torberex.api.url");

	@Before
	public void setUp() throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", ex -> {
			byte[] b = answer.getBytes(StandardCharsets.UTF_8);
			// An empty answer is sent with length -1, which tells HttpServer the response has no
			// body.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
		});
		http.start();
		System.setProperty("torberex.api.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/api/");
	}

	@After
	public void tearDown() {
		http.stop(0);
		if (url == null) System.clearProperty("torberex.api.url");
		else System.setProperty("torberex.api.url", url);
	}

	/**
	 * Returns the exception getUserInfo threw, or null when it returned a user.
	 */
	private Exception call(String reply) {
		answer = reply;
		try {
			new WsApi(RuntimeEnvironment.getApplication()).getUserInfo(new InfosConnexion());
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	@Test
	public void failingRepliesBecomeExceptions() throws Exception {
		answer = "{\"ID\":3,\"PSEUDO\":\"Carla\"}";
		assertEquals("Carla", new WsApi(RuntimeEnvironment.getApplication()).getUserInfo(new InfosConnexion()).getPSEUDO());

		assertEquals("Erreur Serveur", call("").getMessage());

		Exception e = call("{\"ERROR\":true,\"ERROR_MESSAGE\":\"Session expired\",\"ERROR_CODE\":10403}");
		assertEquals("Session expired", e.getMessage());
		assertEquals(10403, ((ExceptionBase) e).codeCustom);

		e = call("{\"ERROR\":true,\"ERROR_MESSAGE\":\"\",\"ERROR_CODE\":0}");
		// An error flag with an empty message and code 0 gives a plain exception with a default
		// message, not an ExceptionBase.
		assertFalse(e instanceof ExceptionBase);
		assertEquals("An error occurred", e.getMessage());

		e = call("{\"ERROR\":false,\"ERROR_MESSAGE\":\"This pseudo is already taken\"}");
		assertFalse(e instanceof ExceptionBase);
		assertEquals("This pseudo is already taken", e.getMessage());
	}
}
