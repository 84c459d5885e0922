/*
 * Opens each screen from the toolbar, then presses Exit and checks that the application exits with
 * status 0 and writes a fresh, non-empty backup zip into Backup/. The exit is caught by a
 * SecurityManager: it records the status and throws, so the test JVM keeps running. The manager is
 * removed in a finally block.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.Permission;

import org.junit.Test;

public class StartAndExitTest extends AppTestSupport {

    @Test
    public void everyToolbarButtonOpensItsScreenAndExitBacksTheDatabaseUp() throws Exception {
        // Each pair holds a toolbar button's text and the panel class its screen must show.
        Object[][] screens = {
            {"Quick Sales", QuickSalePanel.class}, {"Sales Order", SalesOrderViewPanel.class},
            {"Update Order", OrderViewPanel.class}, {"Pre-Order Booking", PreOrderViewPanel.class},
            {"Sales Cart", SalesCartPanel.class}, {"Dispatch", DispatchedViewPanel.class},
            {"Customer Register", LedgerViewPanel.class}, {"Company", CompanyViewPanel.class},
            {"Product", ProductViewPanel.class}, {"Place", PlaceViewPanel.class},
            {"Customer", CustomerViewPanel.class}, {"Product Search", ProductSearchPanel.class},
            {"Gallery", PicturePanel.class}, {"More", MoreFeatureTabPanel.class},
            {"Users", AdminViewPanel.class}, {"Database Backup", DbBackupPanel.class},
            {"Log Archive", LogArchivePanel.class}};
        for (Object[] screen : screens) {
            open((String) screen[0], (Class<? extends java.awt.Component>) screen[1]);
        }

        File backup = new File("Backup");
        // Taken before Exit, so only zips written by this exit count as fresh, with one second of
        // slack below it.
        long before = System.currentTimeMillis();
        // An array, so the anonymous manager can write to it; -1 means the exit has not been asked
        // for yet.
        final int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops System.exit, so the test carries on after the status is recorded.
                throw new SecurityException("exit kept for the test");
            }
        });
        try {
            clickLater(button(TilesAppHomeFrame.STOCK_HOME_FRAME, "Exit"));
            clickLater(popOverButton("Yes"));
            waitFor("the exit", () -> exitStatus[0] >= 0 ? true : null);
        } finally {
            // The manager is removed even if the wait for the exit fails.
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        File[] zips = backup.listFiles((dir, name) -> name.endsWith(".zip"));
        boolean fresh = false;
        for (File zip : zips) {
            // fresh turns true once any zip is both recent and non-empty.
            fresh |= zip.lastModified() >= before - 1000 && zip.length() > 0;
        }
        assertTrue("a new backup zip in Backup/", fresh);
    }
}
