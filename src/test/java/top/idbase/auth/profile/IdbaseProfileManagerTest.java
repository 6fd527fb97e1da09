/*
 * Exercises IdbaseProfileManager against a real Shiro DefaultSecurityManager bound to the test
 * thread, with no web server. The manager's WebContext is a dynamic proxy that stores and reads
 * request attributes in a map and returns null for every other call. An IdbaseRealm subclass
 * records each token it authenticates, and a SimpleAccountRealm serves as a second, password-based
 * realm.
 */
package top.idbase.auth.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.pam.ModularRealmAuthenticator;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.realm.SimpleAccountRealm;
import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Test;
import org.pac4j.core.context.WebContext;

import top.idbase.auth.pam.NewAtLeastOneSuccessfulStrategy;
import top.idbase.auth.realm.IdbaseRealm;
import top.idbase.auth.token.IdbaseToken;

public class IdbaseProfileManagerTest {

  private final List<IdbaseToken> tokens = new ArrayList<>();
  /**
   * Records the token, then delegates, so tests can count logins and inspect each token's flags.
   */
  private final IdbaseRealm idbaseRealm = new IdbaseRealm() {
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
      tokens.add((IdbaseToken) token);
      return super.doGetAuthenticationInfo(token);
    }
  };
  private final SimpleAccountRealm accountRealm = new SimpleAccountRealm();
  private final Map<String, Object> attributes = new HashMap<>();
  // Profiles saved outside the session live in the context's request attributes.
  private final IdbaseProfileManager manager = new IdbaseProfileManager((WebContext) Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class<?>[]{WebContext.class}, (proxy, method, args) ->
          method.getName().equals("setRequestAttribute") ? attributes.put((String) args[0], args[1])
              : method.getName().equals("getRequestAttribute") ? attributes.get(args[0]) : null));

  /**
   * Each test builds its own manager with the given realms and binds it to the thread, so
   * SecurityUtils.getSubject() in both the profile manager and the asserts sees it.
   */
  private void securityManager(Realm... realms) {
    DefaultSecurityManager securityManager = new DefaultSecurityManager(Arrays.asList(realms));
    ((ModularRealmAuthenticator) securityManager.getAuthenticator())
        .setAuthenticationStrategy(new NewAtLeastOneSuccessfulStrategy());
    ThreadContext.bind(securityManager);
  }

  @After
  public void unbind() {
    // Clears the thread's bound resources so no later test inherits this manager or subject.
    ThreadContext.remove();
  }

  @Test
  public void aRememberedProfileLogsInWithRememberMeAndAFullOneWithout() {
    securityManager(idbaseRealm);
    IdbaseProfile remembered = new IdbaseProfile();
    remembered.setRemembered(true);
    // With false arguments the profiles stay out of the session and land in the attribute map;
    // each save logs in once, the remembered profile with rememberMe set.
    manager.save(false, remembered, false);
    manager.save(false, new IdbaseProfile(), false);
    assertEquals(2, tokens.size());
    assertTrue(tokens.get(0).isRememberMe());
    assertFalse(tokens.get(1).isRememberMe());
    // The primary principal is the last token's first profile, because IdbaseRealm makes the
    // token's profiles the principals.
    assertSame(tokens.get(1).getProfiles().get(0), SecurityUtils.getSubject().getPrincipal());
  }

  @Test
  public void aSubjectOfAnotherRealmKeepsItsPrincipalAndGainsTheProfile() {
    accountRealm.addAccount("bob", "secret");
    securityManager(accountRealm, idbaseRealm);
    // bob is logged in first through the password realm; the later save must add the profile to
    // his principals, not replace his login.
    SecurityUtils.getSubject().login(new UsernamePasswordToken("bob", "secret"));
    IdbaseProfile profile = new IdbaseProfile();
    manager.save(false, profile, false);
    assertEquals("bob", SecurityUtils.getSubject().getPrincipal());
    assertTrue(SecurityUtils.getSubject().getPrincipals().asList().contains(profile));
  }

  @Test
  public void aRefusedLoginRemovesTheProfilesAndRethrows() {
    securityManager(accountRealm);
    // Only the account realm is present, so the IdbaseToken has no realm and login fails; the
    // saved profiles must be gone when the exception arrives.
    try {
      manager.save(false, new IdbaseProfile(), false);
      fail("Shiro has no realm for the token");
    } catch (AuthenticationException e) {
      assertTrue(manager.getAll(false).isEmpty());
    }
  }

  @Test
  public void removingTheProfilesLogsTheSubjectOut() {
    securityManager(idbaseRealm);
    manager.save(false, new IdbaseProfile(), false);
    assertTrue(SecurityUtils.getSubject().isAuthenticated());
    // Removing the profiles must also end the Shiro login.
    manager.remove(false);
    assertFalse(SecurityUtils.getSubject().isAuthenticated());
  }
}
