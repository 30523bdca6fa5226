/*
 * Two servers work together: the proxy socket takes CONNECT, ends TLS with contextFor's
 * certificate and relays plain bytes both ways to the in-process HttpServer, whose handle runs
 * each SOAP call through answer under one lock on the shared maps.
 */
package stubs.ddns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement for the DDNS web service (GetDeviceInterface and RegisterInterface under each
 * DDNS host), reached over HTTPS as a proxy: a CONNECT names the host, whose certificate is made
 * then, signed by the CA of ddns-ca.p12 (made at build time; the tests trust it). The Host header
 * of a request names the host, and every host keeps its own accounts and devices, in memory,
 * seeded from the lines of ddns.txt whose host pattern ('*' for any run of characters) matches it.
 * Result codes: 0 done, 1 wrong password, 2 no such account, 3 account exists.
 */
public class DDNSServer {
	public static final int OK = 0;
	public static final int WRONG_PASSWORD = 1;
	public static final int NO_ACCOUNT = 2;
	public static final int ACCOUNT_EXISTS = 3;

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static ServerSocket proxy;
	private static HttpServer server;
	private static final Map<String, SSLContext> contexts = new HashMap<String, SSLContext>();
	private final List<String[]> seed = new ArrayList<String[]>();
	private final Map<String, Map<String, String>> accounts = new HashMap<String, Map<String, String>>();
	private final Map<String, List<Map<String, String>>> devices = new HashMap<String, List<Map<String, String>>>();

	/** Serves on 127.0.0.1:port unless this JVM serves there already. */
	public static synchronized void start(int port) throws IOException {
		// A second start returns here, and a port that is already bound returns at the
		// BindException below, so a replacement that is already serving is reused.
		if (proxy != null) {
			return;
		}
		final DDNSServer ddns = new DDNSServer();
		ddns.seed(DDNSServer.class.getResourceAsStream("ddns.txt"));
		try {
			proxy = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
		} catch (BindException e) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 16);
		server.createContext("/webservice/", exchange -> ddns.handle(exchange));
		server.start();
		daemon(() -> {
			try {
				for (;;) {
					Socket client = proxy.accept();
					daemon(() -> tunnel(client));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("DDNS replacement serving on 127.0.0.1:" + proxy.getLocalPort());
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	/* a CONNECT tunnel: TLS as the host it names, the requests inside go on to the web service */
	private static void tunnel(Socket client) {
		try {
			InputStream in = client.getInputStream();
			String[] request = readLine(in).split(" ");
			while (!readLine(in).isEmpty()) {
			}
			OutputStream out = client.getOutputStream();
			if (!request[0].equals("CONNECT")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				client.close();
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			// The port is cut from the CONNECT target, so host:443 asks for a certificate for
			// host.
			SSLSocket tls = (SSLSocket) contextFor(request[1].replaceFirst(":\\d+$", "")).getSocketFactory()
					.createSocket(client, null, client.getPort(), true);
			tls.setUseClientMode(false);
			Socket service = new Socket("127.0.0.1", server.getAddress().getPort());
			daemon(() -> relay(tls, service));
			relay(service, tls);
		} catch (Exception e) {
			close(client);
		}
	}

	private static void relay(Socket from, Socket to) {
		byte[] buffer = new byte[8192];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		} finally {
			close(from);
			close(to);
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			line.append((char) c);
		}
		return line.toString().trim();
	}

	/* a TLS context whose certificate names the host, signed by the CA */
	private static synchronized SSLContext contextFor(String host) throws Exception {
		if (!contexts.containsKey(host)) {
			KeyStore ca = KeyStore.getInstance("PKCS12");
			ca.load(DDNSServer.class.getResourceAsStream("ddns-ca.p12"), PASSWORD);
			X509Certificate caCert = (X509Certificate) ca.getCertificate("ca");
			KeyPair pair = KeyPairGenerator.getInstance("EC").generateKeyPair();
			long now = System.currentTimeMillis();
			JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCert, BigInteger.valueOf(now),
					new Date(now - 86400000L), new Date(now + 365 * 86400000L), new X500Principal("CN=" + host),
					pair.getPublic());
			builder.addExtension(Extension.subjectAlternativeName, false,
					new GeneralNames(new GeneralName(GeneralName.dNSName, host)));
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(builder
					.build(new JcaContentSignerBuilder("SHA256withECDSA").build((PrivateKey) ca.getKey("ca", PASSWORD))));
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(null, null);
			keys.setKeyEntry(host, pair.getPrivate(), PASSWORD, new Certificate[] { cert, caCert });
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			contexts.put(host, context);
		}
		return contexts.get(host);
	}

	/* lines: "account HOST NAME PASSWORD" or "device HOST OWNER key=value ..." */
	private void seed(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (line.startsWith("account") || line.startsWith("device")) {
				seed.add(line.trim().split("\\s+"));
			}
		}
		reader.close();
	}

	/* a host's data, made from the seed when the host is first asked */
	private Map<String, String> accountsOf(String host) {
		host = host.toLowerCase(Locale.US);
		if (!accounts.containsKey(host)) {
			accounts.put(host, new HashMap<String, String>());
			devices.put(host, new ArrayList<Map<String, String>>());
			for (String[] f : seed) {
				// Dots are escaped, each '*' becomes '.*', and matches needs the whole host, so
				// *.net matches a.b.net but not net.org.
				if (!host.matches(f[1].replace(".", "\\.").replace("*", ".*"))) {
					continue;
				}
				if (f[0].equals("account")) {
					accounts.get(host).put(f[2], f[3]);
				} else {
					Map<String, String> device = new LinkedHashMap<String, String>();
					device.put("owner", f[2]);
					for (int i = 3; i < f.length; i++) {
						String[] kv = f[i].split("=", 2);
						device.put(kv[0], kv[1]);
					}
					devices.get(host).add(device);
				}
			}
		}
		return accounts.get(host);
	}

	private List<Map<String, String>> devicesOf(String host) {
		accountsOf(host);
		return devices.get(host.toLowerCase(Locale.US));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		int status = 200;
		String body;
		try {
			Element call = parse(exchange.getRequestBody());
			Map<String, String> args = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					args.put(n.getLocalName(), n.getTextContent());
				}
			}
			String result;
			synchronized (this) {
				result = answer(host, call.getLocalName(), args);
			}
			body = "<ns2:" + call.getLocalName() + "Response xmlns:ns2=\"" + call.getNamespaceURI() + "\">"
					+ result + "</ns2:" + call.getLocalName() + "Response>";
		} catch (Exception e) {
			// Any exception, such as an unknown method or a body with no SOAP Body, answers HTTP
			// 500 with a SOAP Fault holding the message.
			status = 500;
			body = "<S:Fault><faultcode>S:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></S:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<S:Body>" + body + "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private String answer(String host, String method, Map<String, String> args) {
		Map<String, String> users = accountsOf(host);
		switch (method) {
		case "userRegister": {
			String name = field(args.get("gsonStr"), "userName");
			if (name == null || name.isEmpty()) {
				throw new IllegalArgumentException("no userName");
			}
			if (users.containsKey(name)) {
				return ret(ACCOUNT_EXISTS);
			}
			users.put(name, String.valueOf(field(args.get("gsonStr"), "password")));
			return ret(OK);
		}
		case "updatePassword": {
			String old = users.get(args.get("userName"));
			if (old == null) {
				return ret(NO_ACCOUNT);
			}
			if (!old.equals(args.get("oldPassword"))) {
				return ret(WRONG_PASSWORD);
			}
			users.put(args.get("userName"), args.get("newPassword"));
			return ret(OK);
		}
		case "forgetPassword":
			return ret(users.containsKey(args.get("userName")) ? OK : NO_ACCOUNT);
		case "getDeviceList": {
			String password = users.get(args.get("email"));
			// An unknown email gives 2 and a mismatched password 1; either way the return holds
			// only the errorCode, since devices are listed only when code is 0.
			int code = password == null ? NO_ACCOUNT : password.equals(args.get("password")) ? OK : WRONG_PASSWORD;
			StringBuilder sb = new StringBuilder("<return><errorCode>" + code + "</errorCode>");
			for (Map<String, String> device : devicesOf(host)) {
				if (code == OK && device.get("owner").equals(args.get("email"))) {
					sb.append("<devices>");
					for (String key : new String[] { "devname", "domainName", "port", "devSequence",
							"loginUserName", "loginUserPassword" }) {
						if (device.containsKey(key)) {
							sb.append('<').append(key).append('>').append(escape(device.get(key)))
									.append("</").append(key).append('>');
						}
					}
					sb.append("</devices>");
				}
			}
			return sb.append("</return>").toString();
		}
		case "getDeviceByDomainName":
			return find(host, "domainName", args.get("domainName"));
		case "getDeviceByDevSequence":
			return find(host, "devSequence", args.get("devSequence"));
		default:
			throw new IllegalArgumentException("no method " + method);
		}
	}

	/* the device as the JSON that the helpers read, or an empty return */
	private String find(String host, String key, String value) {
		for (Map<String, String> device : devicesOf(host)) {
			if (device.containsKey(key) && device.get(key).equalsIgnoreCase(value)) {
				StringBuilder json = new StringBuilder("{");
				for (Map.Entry<String, String> e : device.entrySet()) {
					if (!e.getKey().equals("owner")) {
						json.append(json.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"")
								.append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
					}
				}
				return "<return>" + escape(json.append('}').toString()) + "</return>";
			}
		}
		return "<return/>";
	}

	private static String ret(int code) {
		return "<return>" + code + "</return>";
	}

	/* a string field of the flat JSON object that userRegister sends */
	private static String field(String json, String name) {
		// Takes the first quoted value of the key without unescaping it, so a backslash sent
		// before a quote is stored with the value.
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(String.valueOf(json));
		return m.find() ? m.group(1) : null;
	}

	private static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		for (Node body = root.getFirstChild(); body != null; body = body.getNextSibling()) {
			if (body instanceof Element && "Body".equals(body.getLocalName())) {
				for (Node call = body.getFirstChild(); call != null; call = call.getNextSibling()) {
					if (call instanceof Element) {
						return (Element) call;
					}
				}
			}
		}
		throw new IllegalArgumentException("no SOAP body");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
