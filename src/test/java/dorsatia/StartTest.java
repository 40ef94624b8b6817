/*
 * Checks what start leaves behind, an open connection, a title carrying the driver version, the
 * keyword stylesheet first on the scene and a showing stage, and that stop closes the connection.
 */
package dorsatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ProgramTest {

  @Test
  void startConnectsThroughConfAndStopClosesTheConnection() throws Exception {
    assertFalse(DorsaTia.connection.isClosed());
    assertEquals("DorsaTia, JDBC driver version is " + DorsaTia.connection.getMetaData().getDriverVersion(),
        DorsaTia.stage.getTitle());
    assertTrue(DorsaTia.stage.getScene().getStylesheets().get(0).endsWith("dorsatia/sql-keywords.css"));
    assertTrue(DorsaTia.stage.isShowing());
    onFx(() -> {
      // Called last, since it closes the connection this test class shares.
      program.stop();
      return null;
    });
    assertTrue(DorsaTia.connection.isClosed());
  }
}
