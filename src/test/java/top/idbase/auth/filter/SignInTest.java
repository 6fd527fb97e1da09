/*
 * Runs the whole sign-in over real HTTP against the stub authority and an embedded Jetty
 * application, both on free local ports, with Shiro set up by NewIniWebEnvironment and one servlet
 * that prints the subject's principal. Events keeps its state in static fields, which the tests
 * set to inject a failure or local authentication and read to see the handled profile.
 */
package top.idbase.auth.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.web.env.DefaultWebEnvironment;
import org.apache.shiro.web.env.EnvironmentLoader;
import org.apache.shiro.web.env.EnvironmentLoaderListener;
import org.apache.shiro.web.servlet.ShiroFilter;
import org.apache.shiro.web.util.WebUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import top.idbase.auth.config.IdbaseAuthConfig;
import top.idbase.auth.core.context.IdbaseWebContext;
import top.idbase.auth.env.NewIniWebEnvironment;
import top.idbase.auth.profile.IdbaseProfile;
import top.idbase.auth.sso.LocalUser;
import top.idbase.auth.sso.SSOEvent;
import top.idbase.auth.stubs.IdbaseAuthority;

public class SignInTest {

  public static class Events implements SSOEvent {

    static IdbaseProfile handled;
    static RuntimeException failure;
    static boolean local;

    @Override
    public void onOauthHandled(IdbaseWebContext context, IdbaseProfile profile) {
      handled = profile;
      // The profile is recorded before the throw, so a refused sign-in can still show which user
      // the authority returned.
      if (failure != null) throw failure;
    }

    @Override
    public boolean localAuthenticated(IdbaseWebContext context) {
      return local;
    }

    @Override
    public LocalUser localUser(IdbaseWebContext context) {
      return null;
    }
  }

  private static HttpServer authority;
  private static Server server;
  private static String application;
  private static String authorityUrl;

  @BeforeClass
  public static void start() throws Exception {
    authority = IdbaseAuthority.start(0, "alice");
    authorityUrl = "http://127.0.0.1:" + authority.getAddress().getPort();
    // Port 0 lets the server pick a free port, which the application URL reads back after start.
    server = new Server(new InetSocketAddress("127.0.0.1", 0));
    ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
    // EnvironmentLoaderListener builds the Shiro web environment from this class when the context
    // starts, and ShiroFilter applies it to every path.
    handler.setInitParameter(EnvironmentLoader.ENVIRONMENT_CLASS_PARAM, NewIniWebEnvironment.class.getName());
    handler.addEventListener(new EnvironmentLoaderListener());
    handler.addFilter(ShiroFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
    handler.addServlet(new ServletHolder(new HttpServlet() {
      @Override
      protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Printing the principal exposes the profile's text, such as sub and email, or the word
        // null when no subject is logged in.
        response.getWriter().print(SecurityUtils.getSubject().getPrincipal());
      }
    }), "/*");
    server.setHandler(handler);
    server.start();
    // The environment exists only once start() has run the listener, so the following statement
    // points its idbaseConfig at the stub authority here, before any request.
    application = "http://127.0.0.1:" + server.getURI().getPort();
    ((DefaultWebEnvironment) WebUtils.getRequiredWebEnvironment(handler.getServletContext()))
        .getObject("idbaseConfig", IdbaseAuthConfig.class).setAuthority(authorityUrl);
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
    authority.stop(0);
  }

  @Before
  public void newBrowser() {
    // HttpURLConnection keeps cookies through the default CookieHandler, so a new CookieManager
    // drops the previous test's session cookie and each test starts as a new browser.
    CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    Events.handled = null;
    Events.failure = null;
    Events.local = false;
  }

  private static HttpURLConnection get(String path, boolean followRedirects) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(application + path).openConnection();
    connection.setInstanceFollowRedirects(followRedirects);
    return connection;
  }

  private static String body(HttpURLConnection connection) throws IOException {
    return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
  }

  private static void assertRedirectedToTheAuthority() throws IOException {
    HttpURLConnection connection = get("/private", false);
    assertEquals(302, connection.getResponseCode());
    String location = connection.getHeaderField("Location");
    assertTrue(location, location.startsWith(authorityUrl + "/connect/authorize?"));
    assertTrue(location, location.contains("client_id=test-client"));
    // The scopes are joined by percent-encoded spaces, and the redirect URI must be the encoded
    // absolute callback URL.
    assertTrue(location, location.contains("scope=openid%20email%20profile%20roles"));
    assertTrue(location, location.contains("redirect_uri=" + URLEncoder.encode(application + "/callback", "UTF-8")));
  }

  @Test
  public void signsInThroughTheAuthorityAndOut() throws IOException {
    assertRedirectedToTheAuthority();
    // With redirects followed, the request goes to the authority, back to /callback with a code,
    // and finally to the servlet, which prints alice's profile.
    String page = body(get("/private", true));
    assertTrue(page, page.contains("email=alice@example.org") && page.contains("sub=alice"));
    assertEquals("alice", Events.handled.getAttribute("name"));

    // After logout the session no longer carries the profile, so /private redirects to the
    // authority again.
    assertEquals(302, get("/logout", false).getResponseCode());
    assertRedirectedToTheAuthority();
  }

  @Test
  public void ssoEventsCanRefuseTheSignInOrServeLocalUsers() throws IOException {
    Events.failure = new IllegalStateException("no local account");
    // The failure is thrown during the callback, before the profile is saved, so the redirect
    // chain ends in a 500 and the next /private is sent to the authority again.
    assertEquals(500, get("/private", true).getResponseCode());
    assertEquals("alice", Events.handled.getAttribute("name"));
    assertRedirectedToTheAuthority();

    Events.local = true;
    // Local authentication skips pac4j: no redirect, status 200, and the principal prints as null
    // because no subject was logged in.
    HttpURLConnection connection = get("/private", false);
    assertEquals(200, connection.getResponseCode());
    assertEquals("null", body(connection));
  }
}
