/*
 * Minimal view of a local user, its id and username, as returned by SSOEvent.localUser.
 */
package top.idbase.auth.sso;

public interface LocalUser {


  String getUserId();

  String getUsername();
}
