/*
 * Runs the online requests against a local HTTP server that the JVM uses as its HTTP proxy, so
 * requests to the score address arrive there. The handler records method, URI and body in form,
 * waits on answer, then replies "reply to" plus the body with the chosen status. The tests run in
 * name order on one emulator and share the saved profile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import boot.CarM;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Profile, submit score and high scores, against the test's own server reached as the HTTP proxy. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest
{
	static HttpServer server;
	/**
	 * Written on the server's thread and read by the test, hence volatile.
	 */
	static volatile String form;
	static volatile int status = 200;
	/**
	 * A count of 0 lets replies go at once; a test sets a count of 1 to hold a reply while it
	 * checks the waiting text.
	 */
	static volatile CountDownLatch answer = new CountDownLatch(0);

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 takes a free port, read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1; ) body.write(b);
			form = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
			try
			{
				answer.await();
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
			byte[] reply = ("reply to " + body).getBytes("UTF-8");
			exchange.sendResponseHeaders(status, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Emu.start();
	}

	/** Sends from the online choices and waits for the reply on the canvas. */
	static String send(int item) throws Exception
	{
		// Cleared so a test can see whether a request reached the server.
		form = null;
		Emu.choose(item);
		// choose sets state 4 during the key event, before any reply.
		assertEquals(4, GameCanvas.state);
		Emu.waitFor(ScoreSubmitter::isFinished);
		String shown = ScoreSubmitter.getResponse();
		// Any key leaves the response screen for the online choices.
		Emu.key(Canvas.FIRE);
		assertEquals("a key goes back to the choices", 3, GameCanvas.state);
		return shown;
	}

	@Test
	public void a_profileThenSubmitScoreThenHighScores() throws Exception
	{
		// Online, then Profile, opens the form.
		Emu.choose(1);
		Emu.choose(0);
		Profile profile = (Profile) CarM.display.getCurrent();
		// OK with the name still empty.
		Emu.display().commandAction(Profile.OK, profile);
		Emu.handled();
		assertNotSame("no name: the form stays", CarM.canvas, CarM.display.getCurrent());
		assertEquals("", Profile.userName);

		// Space, & and ë check the form encoding: %20, %26 and the UTF-8 bytes %C3%AB; the
		// password's = becomes %3D.
		profile.name.setString("ann & zoë");
		profile.phoneNumber.setString("5551234");
		profile.pass.setString("se=cret");
		// Index 1 is weekly, later sent as table=weekly.
		profile.table.setSelectedIndex(1, true);
		form = null;
		answer = new CountDownLatch(1);
		Emu.display().commandAction(Profile.OK, profile);
		Emu.handled();
		assertTrue(CarM.display.getCurrent() == CarM.canvas && GameCanvas.state == 4);
		Emu.waitFor(() -> form != null);
		assertEquals("the canvas waits with text 18", Utils.formatText(Utils.getText(18)), ScoreSubmitter.getResponse());
		answer.countDown();
		Emu.waitFor(ScoreSubmitter::isFinished);
		String who = "user_name=ann%20%26%20zo%C3%AB&phone=5551234";
		String body = "gid=Rush&g_act=0&" + who + "&pass=se%3Dcret&lang=" + Utils.language;
		assertEquals("POST http://scores.example/p000-rush/japi.aspx " + body, form);
		assertEquals("reply to " + body, ScoreSubmitter.getResponse());
		Emu.key(Canvas.FIRE);

		GameState.score = 120;
		assertTrue(send(1).startsWith("reply to "));
		// The MD5 of scoreKey:score, computed here apart from the app's own Md5.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("carm-score:120".getBytes())));
		assertTrue(form, form.matches(".* gid=Rush&g_act=4&" + who + "&score=120&md5_score=" + md5
				+ "&date_time=\\d+&table=weekly&pass=se%3Dcret&lang=\\w+"));
		assertTrue(ScoreSubmitter.isSucceeded());

		assertEquals("reply to gid=Rush&g_act=5&" + who + "&table=weekly&pass=se%3Dcret&lang=" + Utils.language, send(2));
	}

	@Test
	public void b_failedRequestShowsText61() throws Exception
	{
		String failed = Utils.formatText(Utils.getText(61));
		// A 500 reply counts as a failure and shows text 61.
		status = 500;
		assertEquals(failed, send(2));
		assertFalse(ScoreSubmitter.isSucceeded());

		status = 200;
		// With the server stopped, the request fails before any form is recorded.
		server.stop(0);
		assertEquals(failed, send(1));
		assertNull(form);
		assertFalse(ScoreSubmitter.isSucceeded());
	}
}
