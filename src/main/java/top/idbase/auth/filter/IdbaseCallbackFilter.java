/*
 * Serves the authority's redirect back to the application by running pac4j's callback logic, at
 * most once per request as OncePerRequestFilter arranges. The logic is subclassed so the
 * configured SSOEvent sees the profile first and can stop the sign-in by throwing; only after that
 * does the superclass store the profile. The filter chain is never continued, so nothing after
 * this filter handles the callback path.
 */
package top.idbase.auth.filter;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.servlet.OncePerRequestFilter;
import org.pac4j.core.config.Config;
import org.pac4j.core.engine.DefaultCallbackLogic;
import org.pac4j.core.profile.CommonProfile;

import top.idbase.auth.config.IdbaseAuthConfig;
import top.idbase.auth.core.context.IdbaseWebContext;
import top.idbase.auth.core.http.adapter.IdbaseNopHttpActionAdapter;
import top.idbase.auth.profile.IdbaseProfile;
import top.idbase.auth.sso.SSOEvent;

/**
 * Exchanges the authority's code for the user's profile, saves it and so logs the subject in.
 */
public class IdbaseCallbackFilter extends OncePerRequestFilter {

  /**
   * One instance serves every request to this filter, so the override must keep no per-request
   * state in fields.
   */
  private final DefaultCallbackLogic<Object, IdbaseWebContext> callbackLogic =
      new DefaultCallbackLogic<Object, IdbaseWebContext>() {
    @Override
    protected void saveUserProfile(IdbaseWebContext context, Config config, CommonProfile profile,
                                   boolean saveInSession, boolean multiProfile, boolean renewSession) {
      // An exception thrown by the SSO events fails the authentication before the profile is saved.
      final SSOEvent events = ((IdbaseAuthConfig) config).getSsoEvents();
      if (events != null) events.onOauthHandled(context, (IdbaseProfile) profile);
      super.saveUserProfile(context, config, profile, saveInSession, multiProfile, renewSession);
    }
  };

  private IdbaseAuthConfig config;

  /**
   * Must be called before the first request, since the config goes straight to perform and is cast
   * to IdbaseAuthConfig whenever a profile is saved.
   */
  public void setConfig(IdbaseAuthConfig config) {
    this.config = config;
  }

  @Override
  protected void doFilterInternal(ServletRequest request, ServletResponse response, FilterChain chain) {
    final IdbaseWebContext context = new IdbaseWebContext((HttpServletRequest) request, (HttpServletResponse) response);
    // The nulls after the adapter leave the other callback options to pac4j's defaults, and
    // perform's result is not used.
    callbackLogic.perform(context, config, IdbaseNopHttpActionAdapter.INSTANCE, null, null, null, null, null);
  }
}
