/*
 * Logs the current Shiro subject in from pac4j profiles, choosing remember-me from the profiles
 * themselves. populateSubject flattens the stored profiles into a list, wraps it in an IdbaseToken
 * and calls login, which runs the configured realms and lets AuthenticationException reach the
 * caller.
 */
package top.idbase.auth.util;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.pac4j.core.authorization.authorizer.Authorizer;
import org.pac4j.core.authorization.authorizer.IsFullyAuthenticatedAuthorizer;
import org.pac4j.core.authorization.authorizer.IsRememberedAuthorizer;
import org.pac4j.core.exception.HttpAction;
import org.pac4j.core.exception.TechnicalException;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileHelper;

import top.idbase.auth.token.IdbaseToken;

public class ShiroHelper {

  private static final Authorizer<CommonProfile> IS_REMEMBERED_AUTHORIZER = new IsRememberedAuthorizer();

  private static final Authorizer<CommonProfile> IS_FULLY_AUTHENTICATED_AUTHORIZER = new IsFullyAuthenticatedAuthorizer();

  public static void populateSubject(LinkedHashMap<String, CommonProfile> profiles) {
    // A null or empty map does nothing and leaves the subject as it was.
    if (profiles == null || profiles.size() <= 0) return;
    final List<CommonProfile> listProfiles = ProfileHelper.flatIntoAProfileList(profiles);

    try {
      // Using ubiquitous pac4j authorizers to fully implement
      // Apache Shiro remember me behavior at the profile level
      if (IS_FULLY_AUTHENTICATED_AUTHORIZER.isAuthorized(null, listProfiles)) {
        SecurityUtils.getSubject().login(new IdbaseToken(listProfiles, false));
      } else if (IS_REMEMBERED_AUTHORIZER.isAuthorized(null, listProfiles)) {
        SecurityUtils.getSubject().login(new IdbaseToken(listProfiles, true));
      }
    } catch (HttpAction e) {
      // An HttpAction from an authorizer is wrapped in pac4j's TechnicalException.
      throw new TechnicalException(e);
    }
  }
}
