/*
 * Feeds user-info bodies to IdbaseProfileDefinition: a JSON object turns every claim, arrays
 * included, into a profile attribute, and a body that is not JSON raises TechnicalException.
 */
package top.idbase.auth.profile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.pac4j.core.exception.HttpAction;
import org.pac4j.core.exception.TechnicalException;
import org.pac4j.oauth.profile.JsonHelper;

public class IdbaseProfileDefinitionTest {

  private final IdbaseProfileDefinition definition = new IdbaseProfileDefinition("http://authority");

  @Test
  public void everyUserInfoClaimBecomesAnAttribute() throws HttpAction {
    IdbaseProfile profile = definition.extractUserProfile(
        "{\"sub\":\"42\",\"name\":\"alice\",\"email\":\"alice@example.org\",\"role\":[\"admin\",\"user\"]}");
    assertEquals("42", profile.getAttribute("sub"));
    assertEquals("alice", profile.getAttribute("name"));
    assertEquals("alice@example.org", profile.getAttribute("email"));
    // The role array stays a JSON node, not a Java list, so the expected value is parsed with the
    // same JsonHelper and compared by node equality.
    assertEquals(JsonHelper.getFirstNode("[\"admin\",\"user\"]"), profile.getAttribute("role"));
  }

  @Test(expected = TechnicalException.class)
  public void aBodyThatIsNotJsonIsRefused() throws HttpAction {
    definition.extractUserProfile("<html>not json</html>");
  }
}
