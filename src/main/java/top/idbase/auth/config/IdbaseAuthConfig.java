/*
 * Holds the settings for the single Idbase OAuth client and exposes them as a pac4j Config.
 * Setting a ClientConfig, directly or lazily through any of the four single-value setters, builds
 * a new IdbaseClient that points back to this object and makes it the only registered client. The
 * id, secret, callback and authority getters require a ClientConfig and throw without one; the
 * client reads them when it initializes.
 */
package top.idbase.auth.config;

import org.pac4j.core.client.Client;
import org.pac4j.core.client.Clients;
import org.pac4j.core.config.Config;
import org.pac4j.core.util.CommonHelper;

import top.idbase.auth.client.IdbaseClient;
import top.idbase.auth.profile.IdbaseProfileManager;
import top.idbase.auth.sso.SSOEvent;

public class IdbaseAuthConfig extends Config {

  private SSOEvent ssoEvents;
  private ClientConfig clientConfig;

  public IdbaseAuthConfig() {
    super();
    // Starts with no clients; setClientConfig later fills this with exactly one IdbaseClient.
    this.clients = new Clients();
    // pac4j's logics save profiles through this manager, which also logs the Shiro subject in.
    setProfileManagerFactory(IdbaseProfileManager::new);
  }

  public SSOEvent getSSOEvents() {
    return ssoEvents;
  }

  public void setSsoEvents(SSOEvent ssoEvents) {
    this.ssoEvents = ssoEvents;
  }

  /**
   * Reads the same field as getSSOEvents, so both spellings return the one SSO event handler.
   */
  public SSOEvent getSsoEvents() {
    return ssoEvents;
  }

  public ClientConfig getClientConfig() {
    return clientConfig;
  }

  public void setClientConfig(ClientConfig clientConfig) {
    this.clientConfig = clientConfig;
    // Each call makes a new client and replaces the previous one; the client keeps this config
    // object and reads values through its getters.
    IdbaseClient client = new IdbaseClient();
    client.setConfig(this);
    this.clients.setClients(new Client[]{client});
  }

  public String getClientId() {
    CommonHelper.assertNotNull("clientConfig", clientConfig);
    return clientConfig.getClientId();
  }

  public String getClientSecret() {
    CommonHelper.assertNotNull("clientConfig", clientConfig);
    return clientConfig.getClientSecret();
  }

  public String getCallbackUri() {
    CommonHelper.assertNotNull("clientConfig", clientConfig);
    return clientConfig.getCallbackUri();
  }

  public String getAuthority() {
    CommonHelper.assertNotNull("clientConfig", clientConfig);
    return clientConfig.getAuthority();
  }

  public void setClientSecret(String clientSecret) {
    // An empty ClientConfig is created on first use so the setters work in any order; e.g.
    // setClientId then setAuthority fill the same object and build the client only once.
    if (clientConfig == null) setClientConfig(new ClientConfig());
    clientConfig.setClientSecret(clientSecret);
  }

  public void setAuthority(String authority) {
    if (clientConfig == null) setClientConfig(new ClientConfig());
    clientConfig.setAuthority(authority);
  }

  public void setClientId(String clientId) {
    if (clientConfig == null) setClientConfig(new ClientConfig());
    clientConfig.setClientId(clientId);
  }

  public void setCallbackUri(String callbackUri) {
    if (clientConfig == null) setClientConfig(new ClientConfig());
    clientConfig.setCallbackUri(callbackUri);
  }
}
