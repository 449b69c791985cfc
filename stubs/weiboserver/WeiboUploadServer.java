// Stand-in for Weibo's upload server (https://upload.api.weibo.com/2/statuses/upload.json), which
// cannot be had here. The app reaches it as it reaches every server, through the platform's proxy
// setting: https.proxyHost/https.proxyPort name this stand-in, which answers the CONNECT and then
// speaks TLS as upload.api.weibo.com with the key store that the build makes with keytool
// (target/weibo-stand-in.p12, which the run also trusts as javax.net.ssl.trustStore). It reads the
// multipart post, refuses one without an access_token or without a picture (400), keeps each
// accepted post and answers 200 with the new post's id.
// Run on its own: java -cp target/classes weiboserver.WeiboUploadServer keystore password [port]
package weiboserver;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class WeiboUploadServer {
	public static final String HOST = "upload.api.weibo.com";
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	/** A post the stand-in accepted. */
	public static class Post {
		public final long id;
		public final String token, status;
		public final byte[] picture;

		Post(long id, String token, String status, byte[] picture) {
			this.id = id;
			this.token = token;
			this.status = status;
			this.picture = picture;
		}
	}

	public final List<Post> posts = new CopyOnWriteArrayList<Post>();
	private final SSLContext tls;
	private ServerSocket listener;

	public WeiboUploadServer(File keyStore, char[] password) throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 2 ? Integer.parseInt(args[2]) : Integer.getInteger("weibo.port", 18443);
		new WeiboUploadServer(new File(args[0]), args[1].toCharArray()).start(port);
		System.out.println("Weibo upload stand-in on 127.0.0.1:" + port);
	}

	public WeiboUploadServer start(int port) throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accepting = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Socket client = listener.accept();
					new Thread(() -> serve(client)).start();
				} catch (IOException closed) {
					return;
				}
			}
		}, "weibo-stand-in");
		accepting.start();
		return this;
	}

	public void stop() {
		try {
			listener.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(Socket client) {
		try (Socket plain = client) {
			String[] connect = head(plain.getInputStream()).get(0).split(" ");
			OutputStream out = plain.getOutputStream();
			if (!connect[0].equals("CONNECT") || !connect[1].startsWith(HOST + ":")) {
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, HOST, plain.getPort(), true)) {
				secure.setUseClientMode(false);
				answer(secure.getInputStream(), secure.getOutputStream());
			}
		} catch (IOException | RuntimeException e) {
			// the client went away, or spoke no HTTP: nothing to answer
		}
	}

	private void answer(InputStream in, OutputStream out) throws IOException {
		List<String> head = head(in);
		String[] request = head.get(0).split(" ");
		int length = 0;
		String type = "";
		for (String line : head) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			} else if (lower.startsWith("content-type:")) {
				type = line.substring(13).trim();
			}
		}
		// Only a Content-Length body is read here, so a chunked upload reads as empty and is
		// refused, unlike a real HTTP server, which accepts chunked bodies.
		Map<String, String> parts = multipart(in.readNBytes(length), type);
		String token = parts.get("access_token"), picture = parts.get("pic");
		int status = 400;
		String json;
		if (!request[0].equals("POST") || !request[1].startsWith("/2/statuses/upload.json")) {
			status = 404;
			json = "{\"error\":\"no such api\",\"error_code\":10014}";
		} else if (token == null || token.isEmpty()) {
			json = "{\"error\":\"access_token is missing\",\"error_code\":21301}";
		} else if (picture == null || picture.isEmpty()) {
			json = "{\"error\":\"pic is missing\",\"error_code\":20008}";
		} else {
			// Ids here just count up from 1 within one run of the stub, unlike Weibo, which issues
			// its own ids.
			Post post = new Post(posts.size() + 1, token, text(parts.get("status")),
					picture.getBytes(StandardCharsets.ISO_8859_1));
			posts.add(post);
			status = 200;
			// The answer holds only id and idstr, unlike Weibo, which answers with the whole new
			// status object, including its text, time and user.
			json = "{\"id\":" + post.id + ",\"idstr\":\"" + post.id + "\"}";
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Refused") + "\r\nContent-Type: application/json"
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** The request or response head up to its blank line, a line each. */
	private static List<String> head(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
			int c = in.read();
			if (c < 0) {
				throw new EOFException();
			}
			head.append((char) c);
		}
		return Arrays.asList(head.toString().split("\r\n"));
	}

	/** The parts of a multipart/form-data body by name, each as ISO-8859-1 text: a char a byte. */
	private static Map<String, String> multipart(byte[] body, String type) {
		Map<String, String> parts = new HashMap<String, String>();
		int at = type.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = "--" + type.substring(at + 9).replace("\"", "");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(split < 0 ? "" : part.substring(0, split));
			if (name.find()) {
				String content = part.substring(split + 4);
				parts.put(name.group(1), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
			}
		}
		return parts;
	}

	private static String text(String isoText) {
		return isoText == null ? "" : new String(isoText.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}
}
