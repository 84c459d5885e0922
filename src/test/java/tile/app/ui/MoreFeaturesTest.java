/*
 * Exercises the tabs of the More screen against rows put straight into the database. Each test
 * takes a three-day window from freeDay, inserts sales or estimates on it with sale, onDay and
 * detail, opens a tab with tab, sets its From and To dates with show, and reads table columns by
 * model index with column and ids. The history test instead saves through Hibernate, so that
 * Envers records revisions. The settings test writes to myapp.properties, the user preferences and
 * ToolProperties, and puts each of them back in a finally block.
 */
package tile.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.table.TableModel;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.category.CategoryDataset;
import org.junit.Test;

import tile.app.entity.Customername;
import tile.app.entity.Paymenttype;
import tile.app.entity.Productname;
import tile.app.entity.Salesdetail;
import tile.app.entity.Salesorder;
import tile.app.model.HibernateUtil;
import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebDateField;
import valbezo.app.component.MyWebTextField;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;

// The "More" screen: each tab shows the sales of a date range (a sale on its last day too), the Envers history of
// a sale, the settings and logo, and the deletes that only an administrator gets.
public class MoreFeaturesTest extends AppTestSupport {

    @Test
    public void salesOrderTabListsTheSalesOfTheRangeWithTheirBalance() throws Exception {
        LocalDate day = freeDay();
        int cust = customer(unique("Bal"));
        // The second sale is on day + 1, the last day of the range, and falls at 10:30 inside it.
        long first = sale(cust, day, 1000, 400, 600);
        long last = sale(cust, day.plusDays(1), 800, 800, 0);
        MoreBalanceOrderPanel panel = tab("Sales Order", MoreBalanceOrderPanel.class);
        MyTable table = show(panel, day, day.plusDays(1));
        // The tab lists the newest sale first, so the sale of day + 1 comes before that of day;
        // column 7 holds the id.
        assertEquals(Arrays.asList(last, first), ids(table, 7));
        // Column 4 is the balance: 0 for the sale paid in full, 600 for the sale of 1000 with 400
        // paid.
        assertEquals(Arrays.asList(0.0, 600.0), column(table, 4));
        assertEquals("a range without sales empties the list", 0, show(panel, day.plusDays(2), day.plusDays(2)).getModel().getRowCount());
    }

    @Test
    public void topSalesTabListsTheSalesOfTheRangeByAmount() throws Exception {
        LocalDate day = freeDay();
        int cust = customer(unique("Top"));
        long small = sale(cust, day, 400, 400, 0);
        long big = sale(customer(unique("Top")), day.plusDays(1), 900, 900, 0);
        // This 5000 sale on day + 2 is outside the range, so it must not top the list.
        sale(cust, day.plusDays(2), 5000, 5000, 0);
        MoreTopSalePanel panel = tab("Top Sales", MoreTopSalePanel.class);
        MyTable table = show(panel, day, day.plusDays(1));
        // Within the range the sales are ordered by amount, 900 before 400.
        assertEquals(Arrays.asList(big, small), ids(table, 7));
        LocalDate before = LocalDate.of(1980, 1, 1); // before every day that freeDay gives
        assertEquals("a range without sales empties the list", 0, show(panel, before, before).getModel().getRowCount());
    }

    @Test
    public void topCustomersTabSumsTheSalesOfEachCustomer() throws Exception {
        LocalDate day = freeDay();
        String first = unique("Cust");
        String second = unique("Cust");
        int cust = customer(first);
        sale(cust, day, 400, 100, 300);
        sale(cust, day.plusDays(1), 600, 600, 0);
        // The 9999 sale on day + 2 is outside the range and must be left out of the sums.
        sale(cust, day.plusDays(2), 9999, 0, 9999);
        sale(customer(second), day.plusDays(1), 700, 200, 500);
        MyTable table = show(tab("Top Customers", MoreTopCustomerPanel.class), day, day.plusDays(1));
        // The first customer sums to 400 + 600 = 1000 and is listed before the second at 700;
        // column 1 is the total and column 4 the balance, 300 + 0 = 300 against 500.
        assertEquals(Arrays.asList(first, second), column(table, 0));
        assertEquals(Arrays.asList(1000.0, 700.0), column(table, 1));
        assertEquals(Arrays.asList(300.0, 500.0), column(table, 4));
    }

    @Test
    public void statisticsTabChartsTheSumsOfTheRange() throws Exception {
        LocalDate day = freeDay();
        int cust = customer(unique("Stat"));
        long first = sale(cust, day, 1000, 600, 350);
        // The first sale splits its 1000 into 600 paid, 350 balance and a reduction of 50, and
        // gets a GST of 18 that only the pie chart shows.
        update("update salesorder set reduction = 50, gst = 18 where id = ?", first);
        sale(cust, day.plusDays(1), 500, 500, 0);
        MoreStatisticsPanel panel = tab("Sales Statistics", MoreStatisticsPanel.class);
        show(panel, day, day.plusDays(1));
        CategoryDataset bars = find(panel, ChartPanel.class, c -> true).getChart().getCategoryPlot().getDataset();
        // Over the two sales: total 1000 + 500 = 1500, paid 600 + 500 = 1100, balance 350 + 0 =
        // 350, reduction 50.
        assertEquals(1500.0, bars.getValue("Total Cost", "Details").doubleValue(), 0.001);
        assertEquals(1100.0, bars.getValue("Paid", "Details").doubleValue(), 0.001);
        assertEquals(350.0, bars.getValue("Balance", "Details").doubleValue(), 0.001);
        assertEquals(50.0, bars.getValue("Reduction", "Details").doubleValue(), 0.001);

        click(button(panel, "2D Pie Chart"));
        // The pie chart opens in a window of its own, where the GST slice holds the 18 set above.
        ChartPanel pie = inWindow(ChartPanel.class);
        assertEquals(18.0, ((PiePlot) pie.getChart().getPlot()).getDataset().getValue("GST").doubleValue(), 0.001);
    }

    @Test
    public void salesReportTabPrintsTheSalesOfTheRangeWithTheirTotals() throws Exception {
        LocalDate day = freeDay();
        int cust = customer(unique("Rep"));
        long first = sale(cust, day, 1000, 600, 400);
        // With the first sale marked adjusted, the test expects its balance of 400 under Adjust
        // Bal and a Total Bal of 0.00.
        update("update salesorder set adjusted = 'Y' where id = ?", first);
        long last = sale(cust, day.plusDays(1), 500, 500, 0);
        MoreSaleReportPanel panel = tab("Sales Report", MoreSaleReportPanel.class);
        // This tab lists the oldest sale first, unlike the Sales Order tab.
        assertEquals(Arrays.asList(first, last), ids(show(panel, day, day.plusDays(1)), 7));
        assertEquals("a range without sales empties the list", 0, show(panel, day.plusDays(2), day.plusDays(2)).getModel().getRowCount());
        // The range is shown again so the list is full before the report is printed.
        show(panel, day, day.plusDays(1));

        clickLater(button(panel, "Print Report"));
        Window dialog = bill(false);
        // Runs of white space become single spaces, so the checks do not depend on the layout of
        // the report.
        String report = billText(dialog).replaceAll("\\s+", " ");
        assertTrue(report, report.contains("Sales Count: 2"));
        assertTrue(report, report.contains("Amount: 1500.00"));
        assertTrue(report, report.contains("Adjust Bal: 400.00"));
        assertTrue(report, report.contains("Total Bal: 0.00"));
        click(button(dialog, "Close"));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void salesTaxTabShowsTheGstOfEachSoldItem() throws Exception {
        LocalDate day = freeDay();
        String tile = unique("Tax");
        long sale = sale(customer(unique("Tax")), day.plusDays(1), 190, 190, 0);
        // Two items at 100, with 5 as the last argument of detail, must come to 190 in column 10,
        // and the GST in column 11 is 18% of that: 190 × 0.18 = 34.2.
        detail("salesdetail", sale, product(tile), 2, 100, 5);
        MyTable table = show(tab("Sales Tax", MoreTaxReportPanel.class), day, day.plusDays(1));
        // Column 2 shows the product name.
        assertEquals(Arrays.asList(tile), column(table, 2));
        assertEquals(Arrays.asList(190.0), column(table, 10));
        assertEquals("GST on the total less the discount", Arrays.asList(34.2), column(table, 11));
    }

    @Test
    public void deleteSalesTabDeletesASaleWithItsItemsAndDispatch() throws Exception {
        LocalDate day = freeDay();
        int cust = customer(unique("Del"));
        long kept = sale(cust, day, 300, 300, 0);
        long gone = sale(cust, day.plusDays(1), 500, 200, 300);
        long item = detail("salesdetail", gone, product(unique("DelTile")), 5, 100, 0);
        // A dispatch order and a dispatch detail on the sale's item make the delete reach two more
        // tables.
        long dispatch = update("insert into dispatchrorder (salesorder_id, placename_id, self_dispatch, created_by, created_on)"
                + " values (?, 1, 'Y', 'admin', now())", gone);
        update("insert into dispatchdetail (dispatchrorder_id, salesdetail_id, delivered_qty) values (?, ?, 2)", dispatch, item);
        MoreSaleDeletePanel panel = tab("Delete Sales", MoreSaleDeletePanel.class);
        MyTable table = show(panel, day, day.plusDays(1));
        // Newest first, so the sale of day + 1 precedes the one of day.
        assertEquals(Arrays.asList(gone, kept), ids(table, 7));

        select(table, 7, gone);
        click(button(panel, "Delete"));
        click(popOverButton("Delete"));
        assertNull(sql("select id from salesorder where id = ?", gone));
        assertNull(sql("select id from salesdetail where id = ?", item));
        assertNull(sql("select id from dispatchrorder where id = ?", dispatch));
        // The kept sale stays, and the table is refreshed without the deleted one.
        assertEquals(Arrays.asList(kept), ids(table, 7));
    }

    @Test
    public void estimatedOrderTabShowsAnEstimateWithItsItemsAndDeletesIt() throws Exception {
        LocalDate day = freeDay();
        String tile = unique("EstTile");
        // The estimate is inserted through sale into esalesorder, then moved to an order date of
        // day + 1 with delivery on day.
        long estimate = onDay("esalesorder", sale("esalesorder", customer(unique("Est")), 700, 0, 700), day.plusDays(1), day);
        detail("esalesdetail", estimate, product(tile), 7, 100, 0);
        MoreEsaleDeletePanel panel = tab("Estimated Order", MoreEsaleDeletePanel.class);
        MyTable table = show(panel, day, day.plusDays(1));
        assertEquals(Arrays.asList(estimate), ids(table, 7));

        select(table, 7, estimate);
        click(button(panel, "Estimated Detail"));
        ESalesDetailViewPanel detail = inWindow(ESalesDetailViewPanel.class);
        // The detail window lists the item with its product name in column 1.
        assertEquals(tile, find(detail, MyTable.class, t -> true).getModel().getValueAt(0, 1));

        click(button(panel, "Delete"));
        click(popOverButton("Delete"));
        assertNull(sql("select id from esalesorder where id = ?", estimate));
        assertNull(sql("select id from esalesdetail where esalesorder_id = ?", estimate));
        // The only estimate of the range is gone, so the table empties.
        assertEquals(0, table.getModel().getRowCount());
    }

    @Test
    public void salesHistoryTabListsEachSavedRevisionOfTheSale() throws Exception {
        String tile = unique("HistTile");
        // savedAndPaidSale makes two revisions of one sale: the first with 400 paid and 600
        // balance, the second paid in full.
        long id = savedAndPaidSale(customer(unique("Hist")), product(tile));
        MoreSaleHistoryPanel panel = tab("Sales History", MoreSaleHistoryPanel.class);
        pickOrder(panel, "Sales Order", id);

        MyTable table = find(panel, MyTable.class, t -> true);
        // One row per revision, oldest first: column 3 is paid and column 4 the balance.
        assertEquals(Arrays.asList(400.0, 1000.0), column(table, 3));
        assertEquals(Arrays.asList(600.0, 0.0), column(table, 4));
        // Column 8 holds the revision number, which rises from the first row to the second.
        int firstRev = ((Number) column(table, 8).get(0)).intValue();
        assertTrue(firstRev < ((Number) column(table, 8).get(1)).intValue());

        edt(() -> table.setRowSelectionInterval(0, 0));
        click(button(panel, "Sales Detail"));
        SalesDetailViewPanel detail = inWindow(SalesDetailViewPanel.class);
        TableModel items = find(detail, MyTable.class, t -> true).getModel();
        assertEquals(tile, items.getValueAt(0, 1));
        // The item is 10 at 100 with a discount of 10, and the expected 162 is 18% of 900.
        assertEquals("the item's GST on its price less discount", 162.0, (Double) items.getValueAt(0, 10), 0.001);
        assertEquals(Arrays.asList(18, "6907"), Arrays.asList(items.getValueAt(0, 11), items.getValueAt(0, 12)));
    }

    @Test
    public void userSettingsWriteMyappPropertiesAndTheLogo() throws Exception {
        Path file = Paths.get("myapp.properties");
        // The file, the header, the GST, the logo preference and user.home are saved here so the
        // finally block can put them back.
        byte[] original = Files.readAllBytes(file);
        String header = ToolProperties.HEADER_NAME;
        int gst = ToolProperties.CLIENT_GST;
        Preferences prefs = Preferences.userRoot().node(MoreSettingsPanel.class.getName());
        String oldLogo = prefs.get("tile_app_log_path", null);
        String home = System.getProperty("user.home");
        File logo = new File(System.getProperty("java.io.tmpdir"), "Logo" + unique("") + ".png");
        try {
            MoreSettingsPanel panel = tab("User Settings", MoreSettingsPanel.class);
            // The fields are taken by index: 1 is the header and 13 the GST.
            List<MyWebTextField> fields = findAll(panel, MyWebTextField.class);
            // Only showing Change buttons count; by index, 0 changes the logo, 1 the header and 2
            // the GST.
            List<AbstractButton> change = findAll(panel, AbstractButton.class).stream()
                    .filter(b -> text(b).equals("Change") && b.isShowing()).collect(Collectors.toList());
            assertEquals(header, fields.get(1).getText());
            assertEquals(gst + "", fields.get(13).getText());

            String newHeader = unique("Shop ");
            setText(fields.get(1), newHeader);
            click(change.get(1));
            byte[] changed = Files.readAllBytes(file);
            Properties saved = properties(file);
            assertEquals(newHeader, saved.getProperty("app.header"));
            // Saving the header rewrites the file but keeps the other keys, such as app.db.
            assertEquals(ToolProperties.CLIENT_DB, saved.getProperty("app.db"));
            assertEquals(newHeader, ToolProperties.HEADER_NAME);

            setText(fields.get(13), "abc");
            click(change.get(2));
            // The bytes read after the header change show that a GST of "abc" leaves the file as
            // it was.
            assertArrayEquals("a GST that is no number is not saved", changed, Files.readAllBytes(file));
            assertEquals(gst, ToolProperties.CLIENT_GST);
            setText(fields.get(13), "12");
            click(change.get(2));
            saved = properties(file);
            // The file is restored as soon as it has been read, before the remaining asserts can
            // fail; the finally block writes it again.
            Files.write(file, original);
            assertEquals("12", saved.getProperty("app.gst"));
            assertEquals("the first change stays", newHeader, saved.getProperty("app.header"));
            assertEquals(12, ToolProperties.CLIENT_GST);

            // A 4 by 4 PNG in the temp folder serves as the logo.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", logo);
            clickLater(change.get(0));
            JFileChooser chooser = inWindow(JFileChooser.class);
            // The chooser is given the file and approved on the event thread, as a user would
            // approve it.
            edt(() -> {
                chooser.setSelectedFile(logo);
                chooser.approveSelection();
            });
            // waitFor polls until the preference holds a path.
            waitFor("the logo setting", () -> prefs.get("tile_app_log_path", null));
            assertEquals(logo.getAbsolutePath(), ToolProperties.IMAGE_PATH);
            assertTrue(findAll(panel, JLabel.class).stream()
                    .anyMatch(l -> ("Logo Path : " + logo.getAbsolutePath()).equals(l.getText())));
        } finally {
            Files.write(file, original);
            ToolProperties.HEADER_NAME = header;
            ToolProperties.CLIENT_GST = gst;
            if (oldLogo == null) {
                // The preference is removed when there was none before, so no key is left behind,
                // and flush writes the change out.
                prefs.remove("tile_app_log_path");
            } else {
                prefs.put("tile_app_log_path", oldLogo);
            }
            prefs.flush();
            ToolProperties.IMAGE_PATH = oldLogo;
            System.setProperty("user.home", home);
            logo.delete();
        }
    }

    @Test
    public void aUserWhoIsNoAdministratorCanNeitherDeleteSalesNorChangeTheAppSettings() throws Exception {
        String clerk = unique("clerk");
        update("insert into stockadmin (name, password, admin) values (?, ?, 0)", clerk, GlobalUse.hashPassword("secret"));
        logout();
        try {
            loginAs(clerk, "secret");
            for (Class<? extends JPanel> type : Arrays.asList(MoreSaleDeletePanel.class, MoreEsaleDeletePanel.class)) {
                // Each tab is opened by its title, and no Delete may be showing on either.
                JPanel panel = tab(type == MoreSaleDeletePanel.class ? "Delete Sales" : "Estimated Order", type);
                assertNull(find(panel, AbstractButton.class, b -> text(b).equals("Delete") && b.isShowing()));
            }
            MoreSettingsPanel settings = tab("User Settings", MoreSettingsPanel.class);
            // One showing Change button is left for a user who is no administrator.
            assertEquals("only the client settings can be changed", 1, findAll(settings, AbstractButton.class).stream()
                    .filter(b -> text(b).equals("Change") && b.isShowing()).count());
        } finally {
            logout();
            loginAs(ADMIN, ADMIN_PASSWORD);
            idle();
        }
    }

    // tab opens the More screen and selects a tab, which builds its panel
    private static <T extends JPanel> T tab(String title, Class<T> type) throws Exception {
        MoreFeatureTabPanel more = open("More", MoreFeatureTabPanel.class);
        JTabbedPane tabs = find(more, JTabbedPane.class, t -> true);
        edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
        // Only a showing panel of the type counts, so waitFor gives the panel of the selected tab
        // once it is on screen.
        T panel = waitFor(title, () -> find(more, type, p -> p.isShowing()));
        idle();
        return panel;
    }

    // show fills the From and To dates of a tab and presses its Show button
    private static MyTable show(JPanel panel, LocalDate from, LocalDate to) throws Exception {
        // The first date field is From and the second is To.
        List<MyWebDateField> dates = findAll(panel, MyWebDateField.class);
        edt(() -> {
            dates.get(0).setDate(date(from));
            dates.get(1).setDate(date(to));
        });
        click(button(panel, "Show"));
        // The same table is returned on each call, so callers may call show again to refill it.
        return find(panel, MyTable.class, t -> true);
    }

    private static List<Object> column(MyTable table, int col) throws Exception {
        // The model is read on the event thread and in model order, so a sorted view does not
        // change the result.
        return onEdt(() -> {
            List<Object> values = new ArrayList<>();
            for (int row = 0; row < table.getModel().getRowCount(); row++) {
                values.add(table.getModel().getValueAt(row, col));
            }
            return values;
        });
    }

    private static List<Long> ids(MyTable table, int col) throws Exception {
        // Values become long so they compare with the ids given by update.
        return column(table, col).stream().map(v -> ((Number) v).longValue()).collect(Collectors.toList());
    }

    private static Properties properties(Path file) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            p.load(in);
        }
        return p;
    }

    private static Date date(LocalDate day) {
        // Midnight local time of the day, the form the date fields take.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static Timestamp at(LocalDate day) {
        // Sales are placed at 10:30, so a range must take in the whole of its To day to list a
        // sale made on it.
        return Timestamp.valueOf(day.atTime(10, 30));
    }

    // freeDay gives a day long ago that, with the two days after it, holds no sale or estimate yet
    private static LocalDate freeDay() throws Exception {
        // The start is moved by nanoTime modulo 9000 days from 1990-01-01, so different runs try
        // different days.
        LocalDate day = LocalDate.of(1990, 1, 1).plusDays(System.nanoTime() % 9000);
        // Counts sales and estimates from the start of day to the start of day + 3, the three days
        // the tests use; a busy window moves the start on by three days, for example from
        // 1990-01-01 to 1990-01-04.
        while (((Number) sql("select (select count(*) from salesorder where order_date >= ? and order_date < ?)"
                + " + (select count(*) from esalesorder where order_date >= ? and order_date < ?)",
                date(day), date(day.plusDays(3)), date(day), date(day.plusDays(3)))).intValue() > 0) {
            day = day.plusDays(3);
        }
        return day;
    }

    private static int customer(String name) throws Exception {
        return customer(name, 1, 0);
    }

    private static int product(String name) throws Exception {
        return (int) product(company(name), name, name, 1, 100, 100, 0, 18);
    }

    // sale inserts a sale made at 10:30 of the day, paid by cash, with no discount, shop payment or GST
    private static long sale(int cust, LocalDate day, double total, double paid, double balance) throws Exception {
        // The order date and the delivery date both become the given day.
        return onDay("salesorder", sale("salesorder", cust, total, paid, balance), day, day);
    }

    // onDay moves an order to 10:30 of a day, with its delivery date
    private static long onDay(String table, long order, LocalDate day, LocalDate delivery) throws Exception {
        // The order date is set as a timestamp at 10:30, and the delivery date as a plain SQL
        // date.
        update("update " + table + " set order_date = ?, delivery_date = ? where id = ?", at(day), java.sql.Date.valueOf(delivery), order);
        return order;
    }

    // savedAndPaidSale saves a sale through Hibernate and then settles its balance: two Envers revisions
    private static long savedAndPaidSale(int custId, int productId) {
        Session session = HibernateUtil.getSession();
        try {
            // The first transaction saves the order and its item together, which makes the first
            // revision.
            Transaction tx = session.beginTransaction();
            Salesorder order = new Salesorder();
            order.setCustomername(session.get(Customername.class, custId));
            order.setPaymenttype(session.get(Paymenttype.class, 1));
            order.setStockadmin(HibernateUtil.getAdminDetail());
            order.setGuide(HibernateUtil.getAdminDetail());
            order.setGuidedBy(ADMIN);
            order.setOrderDate(new Date());
            order.setDeliveryDate(new Date());
            order.setTotalAmount(1000.0);
            order.setReduction(0.0);
            order.setPaid(400.0);
            order.setShopPaid(0.0);
            order.setBalance(600.0);
            order.setGst(0.0);
            order.setCharge(0.0);
            order.setWhole('F');
            order.setAdjusted('F');
            session.save(order);
            Salesdetail item = new Salesdetail();
            item.setSalesorder(order);
            item.setProductname(session.get(Productname.class, productId));
            item.setQuantity(10.0);
            item.setSellingCost(100.0);
            item.setDiscount(10.0);
            item.setGst(18);
            item.setSerialNo(0);
            session.save(item);
            tx.commit();
            // The order is still attached to the open session, so setting paid and balance and
            // committing writes the second revision without another save.
            tx = session.beginTransaction();
            order.setPaid(1000.0);
            order.setBalance(0.0);
            order.setUpdatedDate(new Date());
            tx.commit();
            // The id is assigned by the save and read after both commits.
            return order.getId();
        } finally {
            // The session is closed whether the saves succeed or throw.
            HibernateUtil.close(session);
        }
    }
}
