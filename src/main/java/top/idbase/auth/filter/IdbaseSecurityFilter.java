/*
 * Guards requests in two steps. A request the SSO events report as locally authenticated goes
 * straight down the chain; any other request goes through pac4j's security logic, whose grant
 * lambda continues the chain. Without a saved profile the logic answers by itself, which
 * SignInTest sees as a 302 to the authority, and the chain is not reached.
 */
package top.idbase.auth.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.servlet.OncePerRequestFilter;
import org.pac4j.core.engine.DefaultSecurityLogic;

import top.idbase.auth.config.IdbaseAuthConfig;
import top.idbase.auth.core.context.IdbaseWebContext;
import top.idbase.auth.core.http.adapter.IdbaseNopHttpActionAdapter;
import top.idbase.auth.sso.SSOEvent;

/**
 * Lets a request through when it is authenticated, locally or by an Idbase profile. Otherwise it
 * redirects to the authority.
 */
public class IdbaseSecurityFilter extends OncePerRequestFilter {

  private final DefaultSecurityLogic<Object, IdbaseWebContext> securityLogic = new DefaultSecurityLogic<>();

  private IdbaseAuthConfig config;

  /**
   * Must be set before the first request, because doFilterInternal dereferences config at once.
   */
  public void setConfig(IdbaseAuthConfig config) {
    this.config = config;
  }

  @Override
  protected void doFilterInternal(ServletRequest request, ServletResponse response, FilterChain chain)
      throws ServletException, IOException {
    final IdbaseWebContext context = new IdbaseWebContext((HttpServletRequest) request, (HttpServletResponse) response);
    final SSOEvent events = config.getSsoEvents();
    // The local check comes first, so a locally signed-in user is never sent to the authority,
    // even without an Idbase profile.
    if (events != null && events.localAuthenticated(context)) {
      chain.doFilter(request, response);
      return;
    }
    // perform's return value is ignored here, so the grant lambda only continues the chain and
    // returns null.
    securityLogic.perform(context, config, (ctx, profiles, parameters) -> {
      chain.doFilter(request, response);
      return null;
    }, IdbaseNopHttpActionAdapter.INSTANCE, null, null, null, null);
  }
}
