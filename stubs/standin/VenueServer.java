package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the venue's API server: the real one can't be had. It answers the app's POSTs to /api/data,
 * /api/register, /api/sign_up, /api/offer_status and /api/enroll from the sample content in stubs/data/data.json
 * (or the file of stubs/data/ named by the system property standin.data; one that isn't there answers 503, as a
 * server that is down) and the devices, visitors and enrolments stored so far, and serves any other GET from the
 * files of stubs/data/ (images, schedule PDF). It listens on 127.0.0.1:80 and, with TLS, on 127.0.0.1:443; the API
 * answers over TLS only. Its key is target/tls/venue.p12, made by build-res.sh, whose certificate the test JVM trusts through
 * -Djavax.net.ssl.trustStore=target/tls/trust.p12. Every host the app names reaches it through the hosts file
 * stubs/hosts, given to the JVM as -Djdk.net.hosts.file=stubs/hosts, so the Host header is ignored.
 */
public class VenueServer {

    private static final Path DATA = Paths.get("stubs", "data").toAbsolutePath().normalize();

    // Robolectric loads a copy of this class into each sandbox: the one server and its stored state are shared
    // between the copies through the system properties, in JDK types only (keys "device:<identifier>",
    // "visitor:<social_id>" and "enrolment:<offer_id>:<social_id>").
    private static final String STATE = "standin.VenueServer.state";

    public static synchronized void start() {
        if (System.getProperties().containsKey(STATE))
            return;

        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
            server.createContext("/", VenueServer::handle);
            server.start();

            // The default provider's context: under Robolectric that is Conscrypt, in which the JDK's own TLS can't start
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get("target", "tls", "venue.p12"))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(tls));
            secure.createContext("/", VenueServer::handle);
            secure.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        System.getProperties().put(STATE, new LinkedHashMap<String, String>());
    }

    public static synchronized void reset() {
        Map<String, String> state = state();
        if (state != null) {
            synchronized (state) {
                state.clear();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> state() {
        return (Map<String, String>) System.getProperties().get(STATE);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        byte[] body = new byte[0];
        String type = "text/plain";

        try {
            if (exchange.getRequestMethod().equals("POST") && path.startsWith("/api/") && exchange instanceof HttpsExchange) {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject answer = answer(path.substring(5), new JSONObject(request));
                if (answer != null) {
                    status = 200;
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                    type = "application/json; charset=utf-8";
                }
            } else if (exchange.getRequestMethod().equals("GET")) {
                Path file = DATA.resolve(path.replaceFirst("^/+", "")).normalize();
                if (file.startsWith(DATA) && Files.isRegularFile(file)) {
                    status = 200;
                    body = Files.readAllBytes(file);
                    type = contentType(file.getFileName().toString());
                }
            }
        } catch (JSONException e) {
            status = 400;
        } catch (NoSuchFileException e) {
            status = 503;
        }

        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The answer to POST /api/<name>, or null when there is no such call or offer
    private static JSONObject answer(String name, JSONObject request) throws JSONException, IOException {
        JSONObject content = new JSONObject(new String(Files.readAllBytes(DATA.resolve(System.getProperty("standin.data", "data.json"))), StandardCharsets.UTF_8));
        JSONObject offer = content.optJSONObject("offer");
        Map<String, String> state = state();

        synchronized (state) {
            switch (name) {
                case "data":
                    content.getJSONObject("data").put("locale", request.getString("locale"));
                    if (offer != null)
                        offer.put("participants", participants(state, offer.getString("id")));
                    return content;

                case "register":
                    storeDevice(state, request);
                    return new JSONObject().put("status", "ok");

                case "sign_up": {
                    storeDevice(state, request);
                    JSONObject visitor = request.getJSONObject("visitor");
                    String key = "visitor:" + visitor.getString("social_id");
                    String visitorId = state.containsKey(key)
                            ? new JSONObject(state.get(key)).getString("visitor_id")
                            : String.valueOf(count(state, "visitor:") + 1);
                    state.put(key, visitor.put("visitor_id", visitorId).toString());
                    return new JSONObject().put("status", "ok").put("visitor_id", visitorId);
                }

                case "offer_status":
                case "enroll": {
                    String offerId = request.getString("offer_id");
                    String socialId = request.getString("social_id");
                    if (offer == null || !offerId.equals(offer.getString("id")))
                        return null;

                    String enrolment = "enrolment:" + offerId + ":" + socialId;
                    int max = offer.getInt("max_participants");

                    if (name.equals("enroll")) {
                        boolean enrolled = state.containsKey("visitor:" + socialId) && !state.containsKey(enrolment)
                                && participants(state, offerId) < max;
                        if (enrolled)
                            state.put(enrolment, socialId);
                        return new JSONObject().put("enrolled", enrolled);
                    }

                    int participants = participants(state, offerId);
                    return new JSONObject().put("offer", new JSONObject()
                            .put("is_enrolled", state.containsKey(enrolment))
                            .put("can_participate", participants < max)
                            .put("participants", participants)
                            .put("max_participants", max));
                }

                default:
                    return null;
            }
        }
    }

    private static void storeDevice(Map<String, String> state, JSONObject request) throws JSONException {
        JSONObject device = request.getJSONObject("device");
        state.put("device:" + device.getString("identifier"), device.toString());
    }

    private static int participants(Map<String, String> state, String offerId) {
        return count(state, "enrolment:" + offerId + ":");
    }

    private static int count(Map<String, String> state, String prefix) {
        int n = 0;
        for (String key : state.keySet()) {
            if (key.startsWith(prefix))
                n++;
        }
        return n;
    }

    private static String contentType(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "json": return "application/json; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }
}
