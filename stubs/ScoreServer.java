// Stand-in for the game's score server, which can't be had: a small HTTP server on 127.0.0.1 that
// takes the game's form POST, keeps the scores sent to it per table in memory and answers in plain
// text. The game reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
// Usage: ScoreServer PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer
{
	/** Per table, the scores sent to it: {score, user name}. */
	private static final Map<String, List<String[]>> tables = new HashMap<>();

	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", ScoreServer::handle);
		server.start();
		System.out.println("score server on 127.0.0.1:" + args[0]);
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		for (String pair : read(exchange.getRequestBody()).split("&"))
		{
			int equals = pair.indexOf('=');
			if (equals > 0) form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		String action = String.valueOf(form.get("g_act"));
		String user = form.get("user_name");
		String table = form.get("table");
		String reply;
		int status = 200;
		if (action.equals("0"))
		{
			reply = "Welcome, " + user + ".";
		}
		else if (action.equals("4"))
		{
			tables.computeIfAbsent(table, t -> new ArrayList<>()).add(new String[] {form.get("score"), user});
			reply = "Score " + form.get("score") + " of " + user + " saved in table " + table + ".";
		}
		else if (action.equals("5"))
		{
			List<String[]> scores = new ArrayList<>(tables.getOrDefault(table, new ArrayList<>()));
			scores.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
			StringBuilder text = new StringBuilder("Table " + table);
			for (int i = 0; i < scores.size(); i++)
			{
				text.append('\n').append(i + 1).append(". ").append(scores.get(i)[1]).append(' ').append(scores.get(i)[0]);
			}
			reply = text.toString();
		}
		else
		{
			status = 400;
			reply = "Unknown action " + action;
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		return bytes.toString("UTF-8");
	}
}
