/*
 * Configures a pac4j OAuth 2.0 client for one authorization server whose settings come from an
 * IdbaseAuthConfig, which must be set before initialization. clientInit copies the id, secret and
 * authority into the scribe API and profile definition, asks for the openid, email, profile and
 * roles scopes, and sets the callback. getRedirectAction reads the callback from the config again
 * on each redirect, so a changed callback URI is used without reinitialising.
 */
package top.idbase.auth.client;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.http.url.DefaultUrlResolver;
import org.pac4j.core.redirect.RedirectAction;
import org.pac4j.core.util.CommonHelper;
import org.pac4j.oauth.client.OAuth20Client;

import top.idbase.auth.config.IdbaseAuthConfig;
import top.idbase.auth.oauth.IdbaseApi;
import top.idbase.auth.profile.IdbaseProfile;
import top.idbase.auth.profile.IdbaseProfileDefinition;

public class IdbaseClient extends OAuth20Client<IdbaseProfile> {

  private IdbaseAuthConfig config;

  @Override
  protected void clientInit() {
    // Stops initialization with a pac4j error when no config was injected, since every step below
    // reads from it.
    CommonHelper.assertNotNull("config", config);
    setKey(config.getClientId());
    setSecret(config.getClientSecret());

    // 动态获取回调地址，适配各种代理方式下的访问环境
    setUrlResolver(new DefaultUrlResolver(true));

    // 设置 SSO 授权服务器的配置
    configuration.setApi(new IdbaseApi(config.getAuthority()));
    configuration.setProfileDefinition(new IdbaseProfileDefinition(config.getAuthority()));
    configuration.setScope("openid email profile roles");

    // 设置默认的回调 Uri
    setCallbackUrl(config.getCallbackUri());
    // Parent initialization runs last, after the key, secret, API, profile definition and callback
    // are in place.
    super.clientInit();
  }

  public IdbaseAuthConfig getConfig() {
    return config;
  }

  public void setConfig(IdbaseAuthConfig config) {
    this.config = config;
  }

  @Override
  public RedirectAction getRedirectAction(WebContext context) {
    // 动态设置回调地址
    setCallbackUrl(config.getCallbackUri());
    return super.getRedirectAction(context);
  }
}
