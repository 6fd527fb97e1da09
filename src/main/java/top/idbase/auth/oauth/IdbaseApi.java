/*
 * Gives scribe the OAuth 2.0 endpoints of one server by appending fixed paths to the authority
 * passed to the constructor, so authority A yields A/connect/token, A/connect/revocation and
 * A/connect/authorize; the authority is joined as given.
 */
package top.idbase.auth.oauth;

import com.github.scribejava.core.builder.api.DefaultApi20;

public class IdbaseApi extends DefaultApi20 {

  private final String authServer;

  public IdbaseApi(String authServer) {
    this.authServer = authServer;
  }

  @Override
  public String getAccessTokenEndpoint() {
    return authServer + "/connect/token";
  }

  @Override
  public String getRevokeTokenEndpoint() {
    return authServer + "/connect/revocation";
  }

  @Override
  protected String getAuthorizationBaseUrl() {
    return authServer + "/connect/authorize";
  }
}
