/*
 * Stand-in for the card channel service, which can't be had here: an HTTPS server on a data folder.
 * POST /payment_union/creditCard/getCardChannelBySearchNew.action answers with the channels that the
 * folder's channels.json lists under the posted oBrandId; any other path serves the folder's file.
 * Its certificate (stubs/server.p12) is for api.cardservice.example, which stubs/hosts points here.
 */
package cardservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CardChannelServer {

    private static final String CHANNELS = "/payment_union/creditCard/getCardChannelBySearchNew.action";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final Path folder;

    public CardChannelServer(Path folder) throws Exception {
        this.folder = folder;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals(CHANNELS) && exchange.getRequestMethod().equals("POST")) {
                body = channels(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                body = Files.readAllBytes(folder.resolve(path.substring(1)));
            }
        } catch (NoSuchFileException e) {
            code = 404;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** {"msg":"1","data":[the brand's channels]} for a user of a listed brand, else {"msg":"0"}. */
    private byte[] channels(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        JsonObject brands = JsonParser.parseString(Files.readString(folder.resolve("channels.json"))).getAsJsonObject();
        JsonElement data = brands.get(params.get("oBrandId"));
        JsonObject answer = new JsonObject();
        if (params.get("userId") != null && !params.get("userId").isEmpty() && data != null) {
            answer.addProperty("msg", "1");
            answer.add("data", data);
        } else {
            answer.addProperty("msg", "0");
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }
}
