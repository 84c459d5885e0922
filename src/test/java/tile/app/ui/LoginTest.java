/*
 * Starts the program once for the class and checks the login: a wrong password leaves nobody
 * logged in, and a user who is no administrator gets the sales screens but not Users, Database
 * Backup or the Delete of the Place screen.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;

public class LoginTest extends AppTestSupport {

    @BeforeClass
    public static void startProgram() throws Exception {
        launch();
    }

    @Test
    public void wrongPasswordIsRefusedAndAUserWhoIsNoAdministratorGetsNoAdminScreens() throws Exception {
        String clerk = unique("clerk");
        update("insert into stockadmin (name, password, admin) values (?, ?, 0)", clerk, GlobalUse.hashPassword("secret"));
        // Before any login the screen buttons of the home frame are disabled.
        assertFalse(button(TilesAppHomeFrame.STOCK_HOME_FRAME, "Company").isEnabled());

        login(clerk, "wrong");
        idle();
        // A refused login leaves the user name null.
        assertNull(ToolProperties.STOCK_ADMIN_USERNAME);
        assertFalse(button(TilesAppHomeFrame.STOCK_HOME_FRAME, "Quick Sales").isEnabled());

        login(clerk, "secret");
        // waitFor polls until the user name is set.
        waitFor("the login", () -> ToolProperties.STOCK_ADMIN_USERNAME);
        assertEquals(clerk, ToolProperties.STOCK_ADMIN_USERNAME);
        assertFalse(ToolProperties.IS_STOCK_ADMIN);
        assertTrue(button(TilesAppHomeFrame.STOCK_HOME_FRAME, "Quick Sales").isEnabled());
        assertFalse(button(TilesAppHomeFrame.STOCK_HOME_FRAME, "Users").isEnabled());
        assertFalse(button(TilesAppHomeFrame.STOCK_HOME_FRAME, "Database Backup").isEnabled());

        PlaceViewPanel places = open("Place", PlaceViewPanel.class);
        assertNull("no delete for a user who is no administrator", find(places, javax.swing.AbstractButton.class,
                b -> text(b).equals("Delete")));
    }
}
