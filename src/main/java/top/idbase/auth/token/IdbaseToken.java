/*
 * Shiro login token carrying the pac4j profiles of one user plus a remember-me flag chosen by the
 * caller. The principal is built from the whole list by pac4j's ProfileHelper, and the credentials
 * are the list's hash code.
 */
package top.idbase.auth.token;

import java.util.List;

import org.apache.shiro.authc.RememberMeAuthenticationToken;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileHelper;

public class IdbaseToken implements RememberMeAuthenticationToken {

  private final List<CommonProfile> profiles;
  private final boolean isRemembered;

  public IdbaseToken(final List<CommonProfile> profiles, final boolean isRemembered) {
    this.profiles = profiles;
    this.isRemembered = isRemembered;
  }

  @Override
  public Object getPrincipal() {
    return ProfileHelper.flatIntoOneProfile(profiles);
  }

  @Override
  public Object getCredentials() {
    // Computed from the profiles' own hash codes, so it carries no secret and changes with the
    // list's content.
    return profiles.hashCode();
  }

  @Override
  public boolean isRememberMe() {
    return isRemembered;
  }

  public List<CommonProfile> getProfiles() {
    return profiles;
  }
}
