/*
 * Changes Shiro's at-least-one-successful multi-realm strategy so the aggregate info that realm
 * results are merged into starts from the current subject. When the subject is already
 * authenticated, its existing principals seed the aggregate, so a new login's principals are
 * combined with them; otherwise the aggregate starts empty.
 */
package top.idbase.auth.pam;

import java.util.Collection;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.pam.AtLeastOneSuccessfulStrategy;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;

public class NewAtLeastOneSuccessfulStrategy extends AtLeastOneSuccessfulStrategy {


  @Override
  public AuthenticationInfo beforeAllAttempts(Collection<? extends Realm> realms, AuthenticationToken token)
      throws AuthenticationException {
    SimpleAuthenticationInfo authenticationInfo = new SimpleAuthenticationInfo();
    Subject subject = SecurityUtils.getSubject();
    // A subject that is not authenticated, including one only remembered, gets the empty info.
    if (!subject.isAuthenticated()) {
      return authenticationInfo;
    }

    PrincipalCollection principals = subject.getPrincipals();
    authenticationInfo.setPrincipals(principals);
    return authenticationInfo;
  }
}
