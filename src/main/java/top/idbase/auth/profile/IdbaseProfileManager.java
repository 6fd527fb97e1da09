/*
 * Ties pac4j profile storage to the Shiro subject. Saving stores the profile as pac4j normally
 * does, then logs the subject in with all stored profiles; removing also logs the subject out.
 * IdbaseAuthConfig installs this manager through its profile manager factory.
 */
package top.idbase.auth.profile;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileManager;

import top.idbase.auth.util.ShiroHelper;

public class IdbaseProfileManager extends ProfileManager<CommonProfile> {

  public IdbaseProfileManager(final WebContext context) {
    super(context);
  }

  @Override
  public void save(boolean saveInSession, CommonProfile profile, boolean multiProfile) {
    super.save(saveInSession, profile, multiProfile);
    try {
      ShiroHelper.populateSubject(retrieveAll(saveInSession));
    } catch (AuthenticationException e) {
      // A rejected Shiro login removes the stored profiles so storage and subject agree, then the
      // exception goes on to the caller.
      super.remove(saveInSession);
      throw e;
    }
  }

  @Override
  public void remove(boolean removeFromSession) {
    super.remove(removeFromSession);
    SecurityUtils.getSubject().logout();
  }
}
