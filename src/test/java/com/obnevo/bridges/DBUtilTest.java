/*
 * Tests DBUtil against a local HTTP server that records each request's raw query and answers "ok".
 * Before every test, the download URL is pointed at that server, and after the test the old URL is
 * put back. The tests cover a missing-level report, silence while offline, reading a chunked
 * download, loading puzzles on first use, and parameters that persist across opening the database
 * again.
 */
package com.obnevo.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.obnevo.bridges.util.Base64;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DBUtilTest {
	HttpServer server;
	/**
	 * Raw query strings in the order the server received them; JUnit makes a new test instance for
	 * each test, so the list starts empty every time.
	 */
	final ArrayList<String> queries = new ArrayList<String>();
	/**
	 * Captured when the instance is built, before startServer replaces it, so stopServer can
	 * restore it.
	 */
	final String url = DBUtil.mDownloadURL;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose any free port; the actual port is read back from
		// getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				queries.add(exchange.getRequestURI().getRawQuery());
				// a chunked answer, without a content length, for /chunked
				exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().equals("/chunked") ? 0 : 2);
				// The length of 2 given for other paths is the two bytes written here.
				exchange.getResponseBody().write("ok".getBytes());
				exchange.close();
			}
		});
		server.start();
		// The URL ends in "?", so the query DBUtil adds follows it directly.
		DBUtil.mDownloadURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/wpuzzle.aspx?";
	}

	@After
	public void stopServer() {
		server.stop(0);
		DBUtil.mDownloadURL = url;
	}

	@Test
	public void aMissingLevelIsReportedToTheServer() throws Exception {
		Play.menu();
		assertFalse(Game.mBridgesUI.mField.loadLevel(3, 0));
		assertNull(Play.level());
		assertEquals(1, queries.size());
		assertTrue(queries.get(0).startsWith("e=m&t="));
		// Cuts off the 6 characters of "e=m&t=", drops any "&", URL-decodes what is left, then
		// Base64-decodes it into the report text.
		String report = new String(Base64.decode(URLDecoder.decode(queries.get(0).substring(6).replace("&", ""), "utf-8")));
		assertTrue(report, report.contains("levels/3/0.properties"));
	}

	@Test
	public void offlineNothingIsSent() {
		Game game = Play.menu();
		// With no active network, Game.isOnline returns false.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Game.mBridgesUI.loadLevel(3, 0);
		assertNull(Play.level());
		assertTrue(queries.isEmpty());
	}

	@Test
	public void aDownloadWithoutContentLengthIsRead() {
		Play.start();
		assertEquals("ok", DBUtil.downloadFileString("http://127.0.0.1:" + server.getAddress().getPort() + "/chunked"));
	}

	@Test
	public void theFirstCallAlreadyServesAPuzzle() {
		Play.start();
		// Clearing the cache means this call is the first load; the data holds two lines, and
		// puzzle 12 of size 5 does not exist.
		DBUtil.mBridgeLevels = null;
		assertEquals(2, DBUtil.getBridgePuzzles(5, 0).split("\n").length);
		assertNull(DBUtil.getBridgePuzzles(5, 12));
	}

	@Test
	public void parametersAreStoredInTheDatabase() {
		Game game = Play.start();
		DBUtil db = new DBUtil(game);
		assertEquals(0, db.dbVersion);
		assertNull(db.getParameter("player"));
		db.setParameter("player", "Ann");
		db.setParameter("player", "Bob");
		db.insertParameter("city", "Riga");
		assertEquals("Bob", db.getParameter("player"));
		assertEquals("Riga", db.getParameter("city"));
		db.close();

		// Reopening the database still shows the last value that was set, and it holds exactly one
		// "version" row after two opens.
		db = new DBUtil(game);
		assertEquals("Bob", db.getParameter("player"));
		Cursor c = db.myDB.rawQuery("select count(*) from parameters where name = ?", new String[] {"version"});
		c.moveToNext();
		assertEquals(1, c.getInt(0));
		c.close();
		db.close();
	}
}
