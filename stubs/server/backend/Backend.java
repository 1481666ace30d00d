// Stand-in for the app's backend, https://203.0.113.10/*.php, which can't be had here.
// It listens on 127.0.0.1 as the app's proxy (https.proxyHost, https.proxyPort), tunnels each CONNECT to its own
// HTTPS server (certificate for 203.0.113.10 in backend.p12, password "standin": the app trusts it through
// javax.net.ssl.trustStore) and refuses plain HTTP. It keeps users, codes, sent deals and redeem requests in memory
// and answers as the backend's contract says.
// The deals are in deals.tsv beside it, their logos too. It prints each code it "sends by SMS".
// Run on its own from the project root: java stubs/server/backend/Backend.java [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    static final Path DIR = Paths.get("stubs/server/backend");
    /** What 1000 points are worth, in rupees (two digits). */
    static final int RUPEES_PER_1000_POINTS = 25;

    public static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    public static final List<Map<String, String>> sentDeals = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> redeemRequests = new CopyOnWriteArrayList<>();
    public static final Map<String, Integer> reducedPoints = new ConcurrentHashMap<>();
    /** What a test makes an endpoint do, as a real server may: answer so many ms late, or fail (500) and store nothing. */
    public static final Map<String, Integer> lateMillis = new ConcurrentHashMap<>();
    public static final Set<String> failing = ConcurrentHashMap.newKeySet();
    static final SecureRandom random = new SecureRandom();
    private static HttpsServer server;

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Backend stand-in on 127.0.0.1:" + port + "; point the app's https.proxyHost/https.proxyPort at it");
    }

    public static synchronized void start(int port) throws IOException, GeneralSecurityException {
        if (server != null) {
            return;
        }
        ServerSocket proxy;
        try {
            proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (BindException alreadyServing) {
            return;
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", Backend::handle);
        server.start();
        int httpsPort = server.getAddress().getPort();
        new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, httpsPort)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }).start();
    }

    static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("backend.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    /** One proxy connection: a CONNECT is tunnelled to the HTTPS server, anything else refused. */
    static void tunnel(Socket client, int httpsPort) {
        try (client; Socket backend = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head.append((char) c);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 403 HTTPS only\r\nContent-Length: 0\r\n\r\n".getBytes(UTF_8));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
            new Thread(() -> {
                try {
                    in.transferTo(backend.getOutputStream());
                    backend.shutdownOutput();
                } catch (IOException closed) {
                }
            }).start();
            backend.getInputStream().transferTo(out);
        } catch (IOException closed) {
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        if (name.endsWith(".png")) {
            body = Files.readAllBytes(DIR.resolve(name));
        } else if (failing.contains(name)) {
            body = new byte[0];
        } else {
            String answer = answer(name, form(exchange));
            body = answer == null ? new byte[0] : answer.getBytes(UTF_8);
        }
        try {
            Thread.sleep(lateMillis.getOrDefault(name, 0));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        exchange.sendResponseHeaders(body.length > 0 ? 200 : failing.contains(name) ? 500 : 404, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    static String answer(String endpoint, Map<String, String> params) throws IOException {
        String number = params.get("number");
        switch (endpoint) {
            case "checkpreviouslogin.php":
                if (users.containsKey(number)) {
                    return "number registered";
                }
                for (Map<String, String> user : users.values()) {
                    if (user.get("imei").equals(params.get("imei"))) {
                        return "phone registered";
                    }
                }
                return "new user";
            case "send_otp.php":
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(number, code);
                System.out.println("SMS to " + number + ": " + code);
                return "otp sent";
            case "registration.php":
                if (!params.get("otp").equals(codes.get(number))) {
                    return "wrong otp";
                }
                users.put(number, params);
                return "registered";
            case "current_deals.php":
                List<Map<String, String>> sentDealsOfNumber = sentBy(number);
                List<Map<String, String>> open = new ArrayList<>();
                for (Map<String, String> deal : deals()) {
                    if (sentDealsOfNumber.stream().noneMatch(done -> done.get("appid").equals(deal.get("play_store_link")))) {
                        open.add(deal);
                    }
                }
                return json(open);
            case "insert_into_completeddeals_offer.php":
                sentDeals.add(params);
                return "deal stored";
            case "total_earning.php":
                int total = -reducedPoints.getOrDefault(number, 0);
                List<Map<String, String>> earnings = new ArrayList<>();
                for (Map<String, String> sent : sentBy(number)) {
                    total += Integer.parseInt(sent.get("points"));
                    earnings.add(Map.of("app_name", sent.get("appname"), "points", sent.get("points")));
                }
                return "{\"total_points\":" + total + ",\"earnings\":" + json(earnings) + "}";
            case "pointsvalue.php":
                return "1000 Points = " + RUPEES_PER_1000_POINTS + " INR";
            case "redeem_request.php":
                redeemRequests.add(params);
                return "request stored";
            case "reduce_points.php":
                reducedPoints.merge(number, Integer.parseInt(params.get("points")), Integer::sum);
                return "points reduced";
            default:
                return null;
        }
    }

    static List<Map<String, String>> sentBy(String number) {
        List<Map<String, String>> sent = new ArrayList<>();
        for (Map<String, String> deal : sentDeals) {
            if (deal.get("number").equals(number)) {
                sent.add(deal);
            }
        }
        return sent;
    }

    /** The deals of deals.tsv: a header line names the columns. */
    static List<Map<String, String>> deals() throws IOException {
        List<String> lines = Files.readAllLines(DIR.resolve("deals.tsv"), UTF_8);
        String[] columns = lines.get(0).split("\t");
        List<Map<String, String>> deals = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t");
            Map<String, String> deal = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                deal.put(columns[i], cells[i]);
            }
            deals.add(deal);
        }
        return deals;
    }

    static String json(List<Map<String, String>> rows) {
        StringJoiner array = new StringJoiner(",", "[", "]");
        for (Map<String, String> row : rows) {
            StringJoiner object = new StringJoiner(",", "{", "}");
            row.forEach((key, value) -> object.add(quote(key) + ":" + quote(value)));
            array.add(object.toString());
        }
        return array.toString();
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
