// Stand-in for the library's web service (development and tests): a small HTTP proxy-style server on 127.0.0.1 that answers the app's SOAP calls and file requests from a JSON data file.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The app keeps its fixed URLs; the JVM's http(s).proxyHost/proxyPort point here. Plain HTTP arrives as
 * absolute-URI requests, HTTPS as CONNECT host:443, answered and then served over a server-mode TLS socket
 * (key store from -Dstandin.keystore). POSTs are SOAP 1.1 calls; GET and HEAD serve images and files.
 */
public final class LibraryService {
    private static final int MAX_LINE = 16 * 1024;
    private static final int MAX_HEADERS = 200;
    private static final int MAX_BODY = 16 * 1024 * 1024;
    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static LibraryService instance;

    private final LibraryData data;
    private final ServerSocket server;
    private final boolean verbose = Boolean.getBoolean("standin.verbose");
    private SSLContext tls;
    private final Set<String> plainHttpCalls = ConcurrentHashMap.newKeySet();

    private LibraryService(int port, File dataFile) throws IOException {
        File filesDir = new File(System.getProperty("standin.files", new File(dataFile.getAbsoluteFile().getParentFile(), "files").getPath()));
        this.data = new LibraryData(dataFile, filesDir);
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        this.server = s;
    }

    /** Starts the service once per JVM (daemon threads) and returns it; later calls return the same instance. */
    public static synchronized LibraryService ensureStarted() {
        if (instance == null) {
            int port = Integer.getInteger("standin.port", 18089);
            File dataFile = new File(System.getProperty("standin.data", "stubs/service/data.json"));
            try {
                LibraryService s = new LibraryService(port, dataFile);
                Thread t = new Thread(s::acceptLoop, "standin-accept");
                t.setDaemon(true);
                t.start();
                instance = s;
            } catch (IOException e) {
                throw new IllegalStateException("Library service stand-in could not start on 127.0.0.1:" + port + ": " + e, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        LibraryService s = ensureStarted();
        System.out.println("Library service stand-in listening on 127.0.0.1:" + s.port());
        new CountDownLatch(1).await();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The last OTP sent by SendOTP to this mobile number, or null. */
    public String lastOtp(String mobileNumber) {
        return data.lastOtp(mobileNumber);
    }

    /** Feedback saved by Save_Feedback, oldest first (a copy of the list; the rows are the kept ones). */
    public List<JSONObject> feedback() {
        return data.copy(data.feedback);
    }

    /** Reservations made by ReserveSelectedbooks, one row per reserved copy or issue. */
    public List<JSONObject> reservations() {
        return data.copy(data.reservations);
    }

    /** ILL requests made by SendILLRequestMail. */
    public List<JSONObject> illRequests() {
        return data.copy(data.illRequests);
    }

    /** Requests of Update_Memberprofile that changed a member (the image as its length only). */
    public List<JSONObject> profileUpdates() {
        return data.copy(data.profileUpdates);
    }

    /** The SOAP methods that were called over plain HTTP, not through a TLS tunnel. */
    public Set<String> plainHttpCalls() {
        return plainHttpCalls;
    }

    /** The data as loaded, with this run's changes (statuses, profiles); read it, don't change it. */
    public JSONObject data() {
        return data.data();
    }

    // ---------------------------------------------------------------- connections

    private void acceptLoop() {
        while (!server.isClosed()) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                continue;
            }
            Thread t = new Thread(() -> serve(socket), "standin-connection");
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket raw) {
        Socket socket = raw;
        try {
            // Idle keep-alive connections end soon: clients open new ones rather than reuse them.
            socket.setSoTimeout(10_000);
            // Unbuffered until a tunnel starts, so no byte of the client's TLS handshake is read ahead.
            InputStream in = socket.getInputStream();
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String tunnelHost = null;
            while (true) {
                Request r = readRequest(in, out);
                if (r == null) {
                    return;
                }
                if (r.method.equals("CONNECT")) {
                    SSLContext ctx = tunnelHost == null ? tlsContext() : null;
                    if (ctx == null) {
                        send(out, 502, "text/plain", "No tunnel".getBytes(StandardCharsets.US_ASCII), false, false);
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    tunnelHost = r.target.contains(":") ? r.target.substring(0, r.target.lastIndexOf(':')) : r.target;
                    SSLSocket ssl = (SSLSocket) ctx.getSocketFactory().createSocket(socket, tunnelHost, socket.getPort(), true);
                    ssl.setUseClientMode(false);
                    socket = ssl;
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = new BufferedOutputStream(ssl.getOutputStream());
                    continue;
                }
                boolean keepAlive = handle(r, out, tunnelHost);
                out.flush();
                if (!keepAlive) {
                    return;
                }
            }
        } catch (SocketException | java.net.SocketTimeoutException | javax.net.ssl.SSLException e) {
            if (verbose) {
                System.err.println("standin: connection ended: " + e);
            }
        } catch (Throwable e) {
            System.err.println("standin: connection failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    /**
     * The server-side TLS context, made at the first CONNECT. The JVM's default TLS provider comes first: under
     * Robolectric that is Conscrypt, and with Conscrypt first in the provider list the JDK's own SunJSSE can't
     * initialise; on a plain JVM it is SunJSSE.
     */
    private synchronized SSLContext tlsContext() {
        if (tls == null) {
            String path = System.getProperty("standin.keystore", "target/standin/standin-key.p12");
            char[] pass = System.getProperty("standin.storepass", "changeit").toCharArray();
            Throwable failure = null;
            try (InputStream ksIn = new FileInputStream(path)) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(ksIn, pass);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                for (String provider : new String[]{null, "SunJSSE"}) {
                    try {
                        SSLContext ctx = provider == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", provider);
                        ctx.init(kmf.getKeyManagers(), null, null);
                        ctx.createSSLEngine().setUseClientMode(false);   // fails here, not in a connection, if unusable
                        tls = ctx;
                        break;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
            } catch (Exception e) {
                failure = e;
            }
            if (tls == null) {
                System.err.println("standin: no TLS for CONNECT (key store " + path + "): " + failure);
            }
        }
        return tls;
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Request {
        String method;
        String target;
        String version;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            String v = headers.get(name.toLowerCase(Locale.ROOT));
            return v == null ? "" : v.trim();
        }
    }

    /** Reads one request; null at end of stream. */
    private static Request readRequest(InputStream in, OutputStream out) throws IOException {
        String line;
        do {
            line = readLine(in);
            if (line == null) {
                return null;
            }
        } while (line.isEmpty());
        String[] parts = line.split(" ");
        if (parts.length != 3) {
            throw new IOException("Bad request line: " + line);
        }
        Request r = new Request();
        r.method = parts[0].toUpperCase(Locale.ROOT);
        r.target = parts[1];
        r.version = parts[2];
        for (int i = 0; ; i++) {
            String h = readLine(in);
            if (h == null || i > MAX_HEADERS) {
                throw new IOException("Bad request headers");
            }
            if (h.isEmpty()) {
                break;
            }
            int colon = h.indexOf(':');
            if (colon > 0) {
                r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        if (r.method.equals("CONNECT")) {
            return r;
        }
        if (r.header("expect").equalsIgnoreCase("100-continue")) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        if (r.header("transfer-encoding").toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) {
                    throw new IOException("Truncated chunked body");
                }
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while (true) {
                        String trailer = readLine(in);
                        if (trailer == null || trailer.isEmpty()) {
                            break;
                        }
                    }
                    break;
                }
                if (body.size() + n > MAX_BODY) {
                    throw new IOException("Body too large");
                }
                body.write(readExactly(in, n));
                readLine(in);
            }
            r.body = body.toByteArray();
        } else if (!r.header("content-length").isEmpty()) {
            int n = Integer.parseInt(r.header("content-length"));
            if (n < 0 || n > MAX_BODY) {
                throw new IOException("Bad Content-Length");
            }
            r.body = readExactly(in, n);
        }
        return r;
    }

    private static byte[] readExactly(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length != n) {
            throw new IOException("Truncated body");
        }
        return b;
    }

    /** A CRLF (or LF) terminated line in ISO-8859-1; null at end of stream before any byte. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = in.read();
            if (c < 0) {
                return sb.length() == 0 ? null : sb.toString();
            }
            if (c == '\n') {
                int len = sb.length();
                return len > 0 && sb.charAt(len - 1) == '\r' ? sb.substring(0, len - 1) : sb.toString();
            }
            if (sb.length() >= MAX_LINE) {
                throw new IOException("Line too long");
            }
            sb.append((char) c);
        }
    }

    /** Answers one request; returns whether the connection stays open. */
    private boolean handle(Request r, OutputStream out, String tunnelHost) throws IOException {
        String connection = (r.header("connection") + "," + r.header("proxy-connection")).toLowerCase(Locale.ROOT);
        boolean keepAlive = r.version.equals("HTTP/1.1") ? !connection.contains("close") : connection.contains("keep-alive");
        String host = tunnelHost;
        String path;
        String query;
        try {
            if (r.target.startsWith("http://") || r.target.startsWith("https://")) {
                URI uri = new URI(r.target);
                host = uri.getHost();
                path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                query = uri.getRawQuery();
            } else {
                int q = r.target.indexOf('?');
                path = q < 0 ? r.target : r.target.substring(0, q);
                query = q < 0 ? null : r.target.substring(q + 1);
                if (host == null) {
                    host = r.header("host").replaceFirst(":\\d+$", "");
                }
            }
        } catch (Exception e) {
            send(out, 400, "text/plain", "Bad request target".getBytes(StandardCharsets.US_ASCII), false, false);
            return false;
        }
        if (verbose) {
            System.err.println("standin: " + r.method + " " + (tunnelHost != null ? "https://" + host : "") + r.target);
        }
        path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
        switch (r.method) {
            case "POST":
                soap(r, out, keepAlive, tunnelHost == null);
                return keepAlive;
            case "GET":
            case "HEAD":
                File f = data.resolveFile(path, parseQuery(query));
                if (f == null) {
                    send(out, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8), r.method.equals("HEAD"), keepAlive);
                } else {
                    send(out, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()), r.method.equals("HEAD"), keepAlive);
                }
                return keepAlive;
            default:
                send(out, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.US_ASCII), false, false);
                return false;
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".pdf")) {
            return "application/pdf";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static void send(OutputStream out, int status, String type, byte[] body, boolean head, boolean keepAlive) throws IOException {
        String reason;
        switch (status) {
            case 200: reason = "OK"; break;
            case 400: reason = "Bad Request"; break;
            case 404: reason = "Not Found"; break;
            case 405: reason = "Method Not Allowed"; break;
            case 500: reason = "Internal Server Error"; break;
            default: reason = "Bad Gateway";
        }
        String head1 = "HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n";
        out.write(head1.getBytes(StandardCharsets.US_ASCII));
        if (!head) {
            out.write(body);
        }
        out.flush();
    }

    // ---------------------------------------------------------------- SOAP

    private void soap(Request r, OutputStream out, boolean keepAlive, boolean plain) throws IOException {
        String method = null;
        try {
            Element call = methodElement(r.body);
            String action = r.header("soapaction").replace("\"", "").trim();
            method = action.isEmpty() ? call.getLocalName() : action.substring(action.lastIndexOf('/') + 1);
            Map<String, String> props = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) n;
                    boolean nil = "true".equals(e.getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "nil"));
                    props.put(e.getLocalName(), nil ? "" : e.getTextContent());
                }
            }
            if (plain) {
                plainHttpCalls.add(method);
            }
            String result = data.answer(method, props);
            if (verbose) {
                System.err.println("standin: " + method + " " + props.keySet() + " -> " + (result == null ? "unknown method" : result.length() + " characters"));
            }
            if (result == null) {
                fault(out, "Unknown method " + method, keepAlive);
                return;
            }
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV_NS + "\"><s:Body><"
                    + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escape(result) + "</"
                    + method + "Result></" + method + "Response></s:Body></s:Envelope>";
            send(out, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8), false, keepAlive);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            System.err.println("standin: SOAP call " + (method == null ? "(unreadable envelope)" : method) + " failed: " + e);
            fault(out, String.valueOf(e.getMessage()), keepAlive);
        }
    }

    private static Element methodElement(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        try {
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception notSupported) {
            // the parser has no such feature; the envelope has no DOCTYPE anyway
        }
        javax.xml.parsers.DocumentBuilder builder = f.newDocumentBuilder();
        builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());   // throws, without printing
        Element root = builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element bodyEl = child(root, "Body");
        Element call = bodyEl == null ? null : child(bodyEl, null);
        if (!"Envelope".equals(root.getLocalName()) || call == null) {
            throw new IllegalArgumentException("Not a SOAP envelope with a call in its Body");
        }
        return call;
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static void fault(OutputStream out, String message, boolean keepAlive) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV_NS + "\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>" + escape(message) + "</faultstring></s:Fault></s:Body></s:Envelope>";
        send(out, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8), false, keepAlive);
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    if (c < 0x20 && c != '\n' && c != '\t') {
                        sb.append(' ');
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
