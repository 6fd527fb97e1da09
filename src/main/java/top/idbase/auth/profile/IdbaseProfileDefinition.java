/*
 * Tells pac4j where to fetch user details and how to turn the JSON reply into an IdbaseProfile.
 * The userinfo URL is the authority plus /connect/userinfo, whatever the access token. Every
 * top-level field of the reply becomes a profile attribute; a body that doesn't yield a JSON node
 * raises pac4j's standard extraction error.
 */
package top.idbase.auth.profile;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.scribejava.core.model.OAuth2AccessToken;

import org.pac4j.core.profile.AttributeLocation;
import org.pac4j.oauth.config.OAuth20Configuration;
import org.pac4j.oauth.profile.JsonHelper;
import org.pac4j.oauth.profile.definition.OAuth20ProfileDefinition;

public class IdbaseProfileDefinition extends OAuth20ProfileDefinition<IdbaseProfile, OAuth20Configuration> {

  private final String authServer;

  public IdbaseProfileDefinition(String authServer) {
    // The factory ignores its argument and always makes an empty IdbaseProfile.
    super(x -> new IdbaseProfile());
    this.authServer = authServer;
  }

  @Override
  public String getProfileUrl(OAuth2AccessToken accessToken, OAuth20Configuration configuration) {
    return authServer + "/connect/userinfo";
  }

  @Override
  public IdbaseProfile extractUserProfile(String body) {
    final IdbaseProfile profile = newProfile();
    final JsonNode json = JsonHelper.getFirstNode(body);
    if (json != null) {
      // 直接将返回的值放入 profile 中
      json.fields().forEachRemaining(entry -> {
        String claim = entry.getKey();
        convertAndAdd(profile, AttributeLocation.PROFILE_ATTRIBUTE, claim, JsonHelper.getElement(json, claim));
      });
    } else raiseProfileExtractionJsonError(body);
    return profile;
  }
}
