/*
 * Starts stubs/AdServer.java once per JVM as a child java process and records its output lines for
 * the tests. Each start call points the HTTP proxy at it and clears the record, so each test sees
 * only its own requests. await and saw search that record.
 */
package jp.gardetia.adroute;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * テスト用: stubs/AdServer.java(スタンドインの広告サーバ)を起動し、JVMのプロキシ設定をそこへ向け、
 * サーバが出力した受信リクエストを記録する
 */
public class StubAdServer {

	/**
	 * 0 means the server is not started yet. Once set, the port stays for the JVM's life, so every
	 * test class shares the one server.
	 */
	private static int port = 0;

	/** サーバが受けたリクエスト(一行一件) */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();

	/**
	 * 初回だけサーバを起動し、毎回プロキシをサーバへ向けて記録を空にする
	 */
	public static synchronized void start () throws IOException {
		if (port == 0) {
			// Runs under the same Java as the tests, with paths relative to the working directory.
			// Merged stderr shows up as stub lines.
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java", "0", "stubs/ads.txt")
					.redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// The first line is the listening banner; stripping non-digits leaves the port, for
			// example "AdServer listening on port 40123" gives 40123.
			port = Integer.parseInt(out.readLine().replaceAll("[^0-9]", ""));
			Thread reader = new Thread(() -> {
				try {
					for (String line; (line = out.readLine()) != null; ) {
						System.out.println("stub: " + line);
						requests.add(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			// As a daemon thread, the reader never keeps the test JVM alive.
			reader.setDaemon(true);
			reader.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		requests.clear();
	}

	/**
	 * fragmentを含むリクエストが届くまで待つ(10秒まで)
	 */
	public static void await (String fragment) throws InterruptedException {
		// Waits up to 200 × 50 ms, about 10 s. The final check fails with every recorded request
		// in the message.
		for (int i = 0; i < 200 && !saw(fragment); i++) { Thread.sleep(50); }
		assertTrue("no request with " + fragment + " in " + requests, saw(fragment));
	}

	public static boolean saw (String fragment) {
		for (String request : requests) {
			if (request.contains(fragment)) { return true; }
		}
		return false;
	}
}
