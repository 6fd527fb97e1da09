/*
 * OAuth 2.0 profile type for this server, adding no fields or behaviour of its own.
 */
package top.idbase.auth.profile;

import org.pac4j.oauth.profile.OAuth20Profile;

public class IdbaseProfile extends OAuth20Profile {

}
