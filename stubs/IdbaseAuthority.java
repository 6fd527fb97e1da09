/*
 * A stand-in for the Idbase authority, the OAuth 2.0 / OpenID sign-in service, which is not rebuilt
 * here. It signs in the one user given at its start, with no login page, and serves that user's
 * claims. JDK only: java stubs/IdbaseAuthority.java [port] [user]
 */
package top.idbase.auth.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class IdbaseAuthority {

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
    String user = args.length > 1 ? args[1] : "alice";
    start(port, user);
    System.out.println("Idbase authority stand-in on http://127.0.0.1:" + port + ", signing in " + user);
  }

  /**
   * Starts the authority on 127.0.0.1; port 0 takes a free one.
   */
  public static HttpServer start(int port, String user) throws IOException {
    Map<String, String> codes = new ConcurrentHashMap<>();
    Map<String, String> tokens = new ConcurrentHashMap<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/connect/authorize", exchange -> {
      Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
      String code = UUID.randomUUID().toString();
      codes.put(code, user);
      String redirectUri = query.get("redirect_uri");
      String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code;
      if (query.containsKey("state")) location += "&state=" + URLEncoder.encode(query.get("state"), "UTF-8");
      exchange.getResponseHeaders().add("Location", location);
      send(exchange, 302, "");
    });
    // Only the code is checked here; client_id, client_secret and redirect_uri in the body are
    // ignored, whereas an OAuth 2.0 authorization server must authenticate a confidential client
    // and match the redirect URI.
    server.createContext("/connect/token", exchange -> {
      // A code is good once.
      String codeUser = codes.remove(String.valueOf(parse(read(exchange)).get("code")));
      if (codeUser == null) {
        send(exchange, 400, "{\"error\":\"invalid_grant\"}");
        return;
      }
      String token = UUID.randomUUID().toString();
      tokens.put(token, codeUser);
      // The token stays valid until revoked in this stub, whatever expires_in says.
      send(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
    });
    server.createContext("/connect/userinfo", exchange -> {
      String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
      String tokenUser = tokens.get(authorization.replaceFirst("^Bearer ", ""));
      if (tokenUser == null) {
        send(exchange, 401, "{\"error\":\"invalid_token\"}");
        return;
      }
      send(exchange, 200, "{\"sub\":\"" + tokenUser + "\",\"name\":\"" + tokenUser + "\",\"email\":\"" + tokenUser
          + "@example.org\",\"role\":[\"user\"]}");
    });
    server.createContext("/connect/revocation", exchange -> {
      tokens.remove(String.valueOf(parse(read(exchange)).get("token")));
      send(exchange, 200, "");
    });
    server.start();
    return server;
  }

  private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
    Map<String, String> values = new HashMap<>();
    if (form == null || form.isEmpty()) return values;
    for (String pair : form.split("&")) {
      String[] nameValue = pair.split("=", 2);
      values.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
    }
    return values;
  }

  private static String read(HttpExchange exchange) {
    Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
    return scanner.hasNext() ? scanner.next() : "";
  }

  private static void send(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
