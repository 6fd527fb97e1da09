package top.idbase.auth.realm;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.realm.AuthenticatingRealm;
import org.apache.shiro.subject.SimplePrincipalCollection;

import top.idbase.auth.token.IdbaseToken;

/**
 * Authenticates the IdbaseToken that ShiroHelper logs in with. Authentication only.
 */
public class IdbaseRealm extends AuthenticatingRealm {

  public IdbaseRealm() {
    // Without this, supports() would refuse IdbaseToken, because AuthenticatingRealm accepts
    // UsernamePasswordToken by default.
    setAuthenticationTokenClass(IdbaseToken.class);
  }

  @Override
  protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken) {
    // The profiles are the principals, so the primary principal is the IdbaseProfile.
    final IdbaseToken token = (IdbaseToken) authenticationToken;
    // The credentials come back from the token itself, so the credentials matcher compares the
    // token's credentials with themselves.
    return new SimpleAuthenticationInfo(new SimplePrincipalCollection(token.getProfiles(), getName()),
        token.getCredentials());
  }
}
