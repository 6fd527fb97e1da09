/*
 * Checks the config's lazy setup: a getter called before any setter throws TechnicalException, and
 * the first setter registers one IdbaseClient that holds the config itself.
 */
package top.idbase.auth.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;
import org.pac4j.core.client.Client;
import org.pac4j.core.exception.TechnicalException;

import top.idbase.auth.client.IdbaseClient;

public class IdbaseAuthConfigTest {

  @Test(expected = TechnicalException.class)
  public void gettersRefuseBeforeAnySetting() {
    new IdbaseAuthConfig().getAuthority();
  }

  @Test
  public void theFirstSetterRegistersOneClientThatLaterSettersReach() {
    IdbaseAuthConfig config = new IdbaseAuthConfig();
    config.setAuthority("http://authority");
    List<Client> clients = config.getClients().getClients();
    assertEquals(1, clients.size());
    IdbaseClient client = (IdbaseClient) clients.get(0);
    assertSame(config, client.getConfig());

    // Later setters must neither add a client nor replace it; the client sees the new id because
    // it holds the same config object.
    config.setClientId("id");
    config.setClientSecret("secret");
    config.setCallbackUri("/callback");
    assertEquals(1, config.getClients().getClients().size());
    assertSame(client, config.getClients().getClients().get(0));
    assertEquals("id", client.getConfig().getClientId());
  }
}
