/*
 * スタンドイン(stand-in)の広告サーバ: 本物の広告サーバではない。テストと使用例のためだけの代役。
 * 起動: java stubs/AdServer.java <port> <data file>  (port 0 なら空きポート)
 * AdrouteConstのドメインへのリクエストは、JVMのプロキシ設定
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>) でここに届き、パスで応答する。
 *   /ads/show_app.php?mid=… : データファイルにあるそのmidの広告をXMLで返す(無いmidは広告なし)
 *   /….png                  : データファイルと同じフォルダの同名の画像
 *   その他(インプレッションなど) : 空の200
 * データファイルは一行一広告: mid motion_id sec id resource_url click_url imp_url
 * 受けたリクエストは一件ずつHostとともに標準出力に出す。
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Answers every request on the loopback address from one handler and rereads the data file on each
 * ad query, so edits apply without a restart. When several lines share a mid, all their ads are
 * listed, but the motion_id and sec come from the last line.
 */
public class AdServer {

	public static void main (String[] args) throws IOException {
		Path data = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			System.out.println(exchange.getRequestMethod() + " Host: " + exchange.getRequestHeaders().getFirst("Host") + " " + uri);
			String path = uri.getPath();
			byte[] body = new byte[0];
			int status = 200;
			if (path.equals("/ads/show_app.php")) {
				body = answer(data, uri.getQuery()).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith(".png")) {
				Path image = data.resolveSibling(Paths.get(path).getFileName());
				if (Files.exists(image)) { body = Files.readAllBytes(image); } else { status = 404; }
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("AdServer listening on port " + server.getAddress().getPort());
	}

	/** midの広告情報のXML(AdInfoParserが読む形) */
	static String answer (Path data, String query) throws IOException {
		String mid = "";
		for (String param : query.split("&")) {
			if (param.startsWith("mid=")) { mid = param.substring(4); }
		}
		String head = "";
		StringBuilder ads = new StringBuilder();
		for (String line : Files.readAllLines(data)) {
			String[] f = line.trim().split("\\s+");
			if (!f[0].equals(mid)) { continue; }
			head = "<motion_id>" + f[1] + "</motion_id><sec>" + f[2] + "</sec>";
			ads.append("<ad><id>" + f[3] + "</id><resource_url>" + escape(f[4]) + "</resource_url><click_url>" + escape(f[5])
					+ "</click_url><imp_url>" + escape(f[6]) + "</imp_url></ad>");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + head + "<ads>" + ads + "</ads></response>";
	}

	static String escape (String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}
}
