/*
 * Holds four client settings as plain mutable fields: the client id and secret, the callback URI
 * and the authority. Every field starts null, and each getter returns exactly what its setter last
 * stored, with no validation or defaults.
 */
package top.idbase.auth.config;

/**
 * The Idbase client settings that IdbaseAuthConfig passes through.
 */
public class ClientConfig {

  private String clientId;
  private String clientSecret;
  private String callbackUri;
  private String authority;

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  public String getCallbackUri() {
    return callbackUri;
  }

  public void setCallbackUri(String callbackUri) {
    this.callbackUri = callbackUri;
  }

  public String getAuthority() {
    return authority;
  }

  public void setAuthority(String authority) {
    this.authority = authority;
  }
}
