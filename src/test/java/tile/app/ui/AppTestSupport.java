package tile.app.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;

import com.alee.extended.label.WebLinkLabel;

import valbezo.app.component.MyTable;
import valbezo.app.util.ToolProperties;

/**
 * Starts the program as its main method does (one program per test class: surefire forks a JVM for each),
 * logs in through the toolbar's login pop-over, and drives the screens through their own components.
 */
public abstract class AppTestSupport {

    /**
     * This user must exist in the test database, since every class logs in with it first.
     */
    protected static final String ADMIN = "admin";
    protected static final String ADMIN_PASSWORD = "admin123";
    /**
     * Only the last uncaught error is kept; loadingThreads adds it to each timeout message.
     */
    private static final AtomicReference<Throwable> UNCAUGHT = new AtomicReference<>();

    @BeforeClass
    public static void startProgram() throws Exception {
        launch();
        login(ADMIN, ADMIN_PASSWORD);
        // Waits until the program has stored the name of the user logged in.
        waitFor("the login", () -> ToolProperties.STOCK_ADMIN_USERNAME);
        idle();
    }

    // launch starts the program as its main method does, and waits for the login pop-over
    protected static void launch() throws Exception {
        // Set before main so an error during startup is kept for the timeout message; the trace is
        // printed as well.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            UNCAUGHT.set(error);
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            error.printStackTrace();
        });
        TilesAppHomeFrame.main(new String[0]);
        waitFor("the home frame", () -> TilesAppHomeFrame.STOCK_HOME_FRAME != null
                && TilesAppHomeFrame.STOCK_HOME_FRAME.isShowing() ? true : null);
        waitFor("the login pop-over", () -> window(w -> find(w, JPasswordField.class, p -> true) != null));
    }

    // login fills the login pop-over and presses its Login button
    protected static void login(String user, String password) throws Exception {
        Window popOver = waitFor("the login pop-over", () -> window(w -> find(w, JPasswordField.class, p -> true) != null));
        edt(() -> {
            // JPasswordField is itself a JTextComponent, so it is left out to reach the user name
            // field.
            find(popOver, JTextComponent.class, t -> !(t instanceof JPasswordField)).setText(user);
            find(popOver, JPasswordField.class, p -> true).setText(password);
        });
        click(button(popOver, "Login"));
    }

    // loginAs logs in through the login pop-over and waits until the user is logged in
    protected static void loginAs(String user, String password) throws Exception {
        login(user, password);
        waitFor("the login of " + user, () -> user.equals(ToolProperties.STOCK_ADMIN_USERNAME) ? true : null);
    }

    // logout presses the toolbar's Logout link and waits for the login pop-over
    protected static void logout() throws Exception {
        WebLinkLabel link = waitFor("the Logout link", () -> find(TilesAppHomeFrame.STOCK_HOME_FRAME, WebLinkLabel.class,
                l -> "Logout".equals(l.getText())));
        // Runs the link's action on the event thread instead of simulating a mouse press.
        edt(() -> link.getLink().run());
        // Only a showing password field counts, so a pop-over left hidden from the last login does
        // not end the wait.
        waitFor("the login pop-over", () -> window(w -> find(w, JPasswordField.class, p -> p.isShowing()) != null));
    }

    // open goes home first (answering Yes when the frame asks to cancel an order) and waits for the home page's title, then
    // presses the toolbar button of a screen and gives the screen built anew. The frame loads each screen from threads of its
    // own, which show a progress dialog and have the event thread build the screen; a load that shows nothing in 15 s is
    // reported and pressed once more, a second one fails.
    protected static <T extends Component> T open(String buttonText, Class<T> screen) throws Exception {
        for (int attempt = 1; ; attempt++) {
            // Home may open a modal confirm, so the press is queued; a doClick waited on would
            // block the event thread.
            clickLater(button(TilesAppHomeFrame.STOCK_HOME_FRAME, "Home"));
            waitFor("the home page", () -> {
                Window confirm = window(w -> find(w, AbstractButton.class, b -> text(b).equals("Yes") && b.isShowing()) != null);
                if (confirm != null) {
                    clickLater(button(confirm, "Yes"));
                }
                // Home is reached once no screen of this type shows and the welcome label does, so
                // the screen found later is the new one.
                return find(TilesAppHomeFrame.STOCK_HOME_FRAME, screen, Component::isShowing) == null
                        && find(TilesAppHomeFrame.STOCK_HOME_FRAME, JLabel.class,
                                l -> l.isShowing() && String.valueOf(l.getText()).startsWith("Welcome to ")) != null ? true : null;
            });
            AbstractButton button = waitFor("toolbar button " + buttonText,
                    () -> find(TilesAppHomeFrame.STOCK_HOME_FRAME, AbstractButton.class, b -> text(b).equals(buttonText)));
            clickLater(button);
            // A 15 s poll rather than waitFor, so a press that loads nothing gets one more try.
            T panel = poll(15000, () -> find(TilesAppHomeFrame.STOCK_HOME_FRAME, screen, p -> p.isShowing()));
            if (panel != null) {
                waitFor("the page loading to end", AppTestSupport::loaded);
                idle();
                return panel;
            }
            String what = screen.getSimpleName() + " (try " + attempt + ")" + loadingThreads();
            System.err.println("timed out waiting for " + what);
            // fail throws, which ends the loop on the second try; after the first the loop starts
            // over from Home.
            if (attempt == 2) {
                fail("timed out waiting for " + what);
            }
        }
    }

    // rebuilt waits for the screen the program builds again in place of the old one (after a saved order)
    @SuppressWarnings("unchecked")
    protected static <T extends Component> T rebuilt(T old) throws Exception {
        T screen = waitFor("the new screen", () -> find(TilesAppHomeFrame.STOCK_HOME_FRAME, (Class<T>) old.getClass(),
                p -> p != old && p.isShowing()));
        waitFor("the page loading to end", AppTestSupport::loaded);
        idle();
        return screen;
    }

    // loaded gives true once the frame's page loading dialog is gone (null while it shows)
    private static Boolean loaded() {
        // progress is null until the frame has loaded its first screen.
        return TilesAppHomeFrame.STOCK_HOME_FRAME.progress == null || !TilesAppHomeFrame.STOCK_HOME_FRAME.progress.isShowing() ? true : null;
    }

    // text of a button or label without its html
    protected static String text(AbstractButton b) {
        // "<br>" becomes a space before the tags go, so "<html>Add<br>New</html>" reads "Add New"
        // and not "AddNew".
        return b.getText() == null ? "" : b.getText().replaceAll("<br>", " ").replaceAll("<[^>]*>", "").trim();
    }

    protected static AbstractButton button(Container root, String text) {
        AbstractButton b = find(root, AbstractButton.class, x -> text(x).equals(text) && x.isShowing());
        assertNotNull("button " + text, b);
        return b;
    }

    // waitForButton waits for a showing button with the text in any window, the home frame included
    protected static AbstractButton waitForButton(String text) throws Exception {
        return waitFor("a button " + text, () -> {
            for (Window w : Window.getWindows()) {
                AbstractButton b = find(w, AbstractButton.class, x -> text(x).equals(text) && x.isShowing());
                if (b != null) {
                    return b;
                }
            }
            return null;
        });
    }

    // popOverButton waits for a showing window (pop-over or dialog) that holds a button with the text
    protected static AbstractButton popOverButton(String text) throws Exception {
        return waitFor("a window with button " + text, () -> {
            Window w = window(x -> find(x, AbstractButton.class, b -> text(b).equals(text) && b.isShowing()) != null);
            return w == null ? null : button(w, text);
        });
    }

    protected static Window window(Predicate<Window> test) {
        for (Window w : Window.getWindows()) {
            // The home frame is skipped, so only pop-overs and dialogs are searched.
            if (w.isShowing() && w != TilesAppHomeFrame.STOCK_HOME_FRAME && test.test(w)) {
                return w;
            }
        }
        return null;
    }

    // windowWith waits for a showing pop-over or dialog that holds a component of the type
    protected static Window windowWith(Class<?> type) throws Exception {
        return waitFor(type.getSimpleName(), () -> window(w -> find(w, type, c -> true) != null));
    }

    // inWindow waits for a pop-over or dialog that holds a component of the type, and gives the component
    protected static <T> T inWindow(Class<T> type) throws Exception {
        return find(windowWith(type), type, c -> true);
    }

    // popOverTable waits for the pop-over of a body panel and gives its table
    protected static MyTable popOverTable(Class<? extends Container> body) throws Exception {
        return find(windowWith(body), MyTable.class, t -> true);
    }

    // beside gives the showing component of a type right of a label, on the label's line (the form's field of that label)
    protected static <T extends Component> T beside(Container root, String label, Class<T> type) throws Exception {
        T field = onEdt(() -> {
            JLabel l = find(root, JLabel.class, x -> x.getText() != null && x.getText().trim().equals(label) && x.isShowing());
            Rectangle lb = SwingUtilities.convertRectangle(l.getParent(), l.getBounds(), root);
            T best = null;
            int bestX = Integer.MAX_VALUE;
            for (T c : findAll(root, type)) {
                Rectangle b = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), root);
                int middle = b.y + b.height / 2;
                // Keeps the leftmost component right of the label whose vertical middle lies
                // within the label's height: a label spanning y 10 to 30 takes a field whose
                // middle is at y 20.
                if (c.isShowing() && b.x > lb.x && b.x < bestX && middle >= lb.y && middle <= lb.y + lb.height) {
                    best = c;
                    bestX = b.x;
                }
            }
            return best;
        });
        assertNotNull("the field of " + label, field);
        return field;
    }

    // field reads a private field of a screen that no text identifies
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields of the owner's own class, not those it inherits.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Components are searched depth first, each container before its children, and the first match
     * in that order wins.
     */
    protected static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> all = findAll(root, type);
        for (T t : all) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    protected static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T> void collect(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            // Windows are not children of their owner, so a pop-over must be searched as its own
            // root.
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, found);
            }
        }
    }

    protected static void click(AbstractButton b) throws Exception {
        // Waits until the press and its effects are done; a button that opens a modal dialog needs
        // clickLater.
        edt(b::doClick);
        idle();
    }

    // clickLater presses a button without waiting: for buttons that open a modal dialog
    protected static void clickLater(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    protected static void setText(JTextComponent field, String text) throws Exception {
        edt(() -> field.setText(text));
    }

    // setItem selects the item of a combo
    protected static void setItem(JComboBox<?> combo, Object item) throws Exception {
        edt(() -> combo.setSelectedItem(item));
        idle();
    }

    // choose selects the item in whichever showing combo of the root holds it
    protected static void choose(Container root, Object item) throws Exception {
        setItem(waitFor("a combo with " + item, () -> find(root, JComboBox.class, c -> {
            for (int i = 0; i < c.getItemCount(); i++) {
                if (item.equals(c.getItemAt(i))) {
                    // The first item equal to the value decides, so a combo that holds it but does
                    // not show is skipped.
                    return c.isShowing();
                }
            }
            return false;
        })), item);
    }

    // row gives the model row whose value in the column equals the value (-1 if none)
    protected static int row(JTable table, int column, Object value) throws Exception {
        return onEdt(() -> {
            for (int r = 0; r < table.getModel().getRowCount(); r++) {
                // The value must equal the model's value in type too: a Long and an Integer of the
                // same number do not match.
                if (value.equals(table.getModel().getValueAt(r, column))) {
                    return r;
                }
            }
            return -1;
        });
    }

    // select waits for the row whose value in the model column equals the value, and selects it
    protected static void select(JTable table, int column, Object value) throws Exception {
        int r = waitFor("a row with " + value, () -> {
            int found = row(table, column, value);
            // setRowSelectionInterval takes view rows, so the model row is converted first.
            return found < 0 ? null : table.convertRowIndexToView(found);
        });
        edt(() -> table.setRowSelectionInterval(r, r));
    }

    // rowOf gives the view row holding the value in any column (-1 if none)
    protected static int rowOf(JTable table, Object value) throws Exception {
        return onEdt(() -> {
            // Loops over view rows but reads the model, so columns hidden from the view are
            // searched too.
            for (int r = 0; r < table.getRowCount(); r++) {
                for (int c = 0; c < table.getModel().getColumnCount(); c++) {
                    if (value.equals(table.getModel().getValueAt(table.convertRowIndexToModel(r), c))) {
                        return r;
                    }
                }
            }
            return -1;
        });
    }

    // selectRow waits for a row holding the value in any column, and selects it
    protected static void selectRow(JTable table, Object value) throws Exception {
        int r = waitFor("a row with " + value, () -> {
            int found = rowOf(table, value);
            return found < 0 ? null : found;
        });
        edt(() -> table.setRowSelectionInterval(r, r));
    }

    // waitForProduct waits until an item pop-over has looked the product up by its name and by its code (the name + "C")
    protected static void waitForProduct(Object itemPanel, String product) throws Exception {
        // lastName and lastCode are read by reflection, so renaming those fields of the item
        // pop-over breaks this wait.
        waitFor("the product " + product, () -> product.equals(field(itemPanel, "lastName"))
                && (product + "C").equals(field(itemPanel, "lastCode")) ? true : null);
        idle();
    }

    // pickOrder picks an order in the order list that the screen's button opens, and gives the list's window
    protected static Window pickOrder(Container screen, String buttonText, long orderId) throws Exception {
        click(button(screen, buttonText));
        Window list = windowWith(OrderExistPanel.class);
        // Column 0 of the order list holds the order id.
        select(find(list, MyTable.class, t -> true), 0, orderId);
        click(button(list, "Select"));
        return list;
    }

    // bill waits for the A4 (or roll) bill dialog
    protected static Window bill(boolean roll) throws Exception {
        // With roll false only a BillPrintDialog that is not a BillRollPrintDialog matches.
        return waitFor("the bill", () -> window(w -> w instanceof BillPrintDialog && (w instanceof BillRollPrintDialog) == roll));
    }

    // billText gives the text of a bill dialog
    protected static String billText(Window bill) throws Exception {
        return onEdt(() -> {
            JEditorPane pane = find(bill, JEditorPane.class, p -> true);
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        });
    }

    // closeBill waits for the A4 (or roll) bill, returns its text and presses its Close button
    protected static String closeBill(boolean roll) throws Exception {
        Window bill = bill(roll);
        String text = billText(bill);
        // Close is pressed without waiting, since the bill is a dialog that can block the event
        // thread.
        clickLater(button(bill, "Close"));
        waitFor("the bill to close", () -> bill.isShowing() ? null : true);
        return text;
    }

    // a task for the event thread
    protected interface EdtTask {
        void run() throws Exception;
    }

    // edt runs the task on the event thread
    protected static void edt(EdtTask task) throws Exception {
        onEdt(() -> {
            task.run();
            return null;
        });
    }

    // onEdt runs the call on the event thread (at once when on it already); a call blocked there (e.g. by a modal dialog) fails the test
    protected static <T> T onEdt(Callable<T> call) throws Exception {
        // Runs at once on the event thread; queuing there and then waiting would deadlock.
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // invokeLater with a latch instead of invokeAndWait, so a blocked event thread fails the
        // test after 60 s rather than hanging it.
        SwingUtilities.invokeLater(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                error.set(ex);
            } finally {
                // Counting down in finally frees the waiting test whatever the call throws. Only
                // an Exception is passed back; an Error goes to the default handler and the result
                // is null.
                done.countDown();
            }
        });
        if (!done.await(60, TimeUnit.SECONDS)) {
            fail("the event thread is blocked, maybe by a modal dialog");
        }
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    // idle lets the event queue and the screens' short worker threads finish
    protected static void idle() throws Exception {
        // At least 3 × 150 ms = 450 ms, with the event queue drained after each sleep.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(150);
            onEdt(() -> null);
        }
    }

    // waitFor runs the probe on the event thread until it gives a value other than null
    protected static <T> T waitFor(String what, Callable<T> probe) throws Exception {
        // 30 s, against 15 s for a screen's first load in open.
        T value = poll(30000, probe);
        if (value == null) {
            fail("timed out waiting for " + what + loadingThreads());
        }
        return value;
    }

    // poll runs the probe on the event thread until it gives a value other than null, or gives null after the time
    private static <T> T poll(long millis, Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The probe runs on the event thread so it reads components while nothing changes
            // them; 100 ms pass between tries.
            T value = onEdt(probe);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }

    // loadingThreads tells where the frame's loading threads stand, and the last exception no thread caught
    private static String loadingThreads() {
        StringBuilder text = new StringBuilder();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            // Only threads named "Performer" are listed, with their state and stack.
            if (thread.getName().equals("Performer")) {
                text.append("\n").append(thread).append(" ").append(thread.getState());
                for (StackTraceElement element : stack) {
                    text.append("\n\tat ").append(element);
                }
            }
        });
        if (UNCAUGHT.get() != null) {
            StringWriter trace = new StringWriter();
            UNCAUGHT.get().printStackTrace(new PrintWriter(trace));
            text.append("\nlast uncaught: ").append(trace);
        }
        return text.toString();
    }

    private static Connection connection() throws Exception {
        // A new connection per call, to the same database as the program; the try blocks close it.
        return DriverManager.getConnection("jdbc:mysql://" + ToolProperties.CLIENT_HOST + ":" + ToolProperties.CLIENT_PORT
                + "/" + ToolProperties.CLIENT_DB, ToolProperties.CLIENT_USER, ToolProperties.CLIENT_PASS);
    }

    // sql returns the first column of the first row (null if none)
    protected static Object sql(String query, Object... args) throws Exception {
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(query)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // null also when the first column of the first row holds SQL NULL.
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    // update runs an insert, update or delete and returns the generated key of an insert (else the row count)
    protected static long update(String statement, Object... args) throws Exception {
        try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(statement, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            int count = ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // An update or delete gives no key, so the row count is returned.
                return rs.next() ? rs.getLong(1) : count;
            }
        }
    }

    // stock gives the quantity of a product in stock
    protected static double stock(long product) throws Exception {
        // The value is unboxed, so a product that does not exist throws NullPointerException.
        return (Double) sql("select total_quantity from productname where id = ?", product);
    }

    protected static long company(String name) throws Exception {
        return update("insert into companyname (name, created_by, created_on) values (?, 'admin', now())", name);
    }

    // product adds a product of the company: its unit (1 QTY, 2 SQFT, 3 KG), stock, price (also the retail price), wholesale
    // price and GST %
    protected static long product(long company, String name, String code, int unit, double stock, double price, double wholesale,
            int gst) throws Exception {
        // price fills both price_per_quantity and retail_price.
        return update("insert into productname (product_name, product_code, hsn_no, companyname_id, measuretype_id, total_quantity,"
                + " price_per_quantity, retail_price, wholesale_price, discount, gst, created_by, created_on)"
                + " values (?, ?, '6907', ?, ?, ?, ?, ?, ?, 0, ?, 'admin', now())", name, code, company, unit, stock, price, price, wholesale, gst);
    }

    // customer adds an irregular customer of the place (a contact number 0 is one left empty)
    protected static int customer(String name, long place, long contact) throws Exception {
        return (int) update("insert into customername (name, placename_id, contact_no, address, about_cust, regular, created_by, created_on)"
                + " values (?, ?, ?, 'Main Road', '', 'N', 'admin', now())", name, place, contact);
    }

    // sale adds a sale (table salesorder) or an estimate (esalesorder) of the customer, made now by the admin, paid in cash
    protected static long sale(String table, long customer, double total, double paid, double balance) throws Exception {
        // The table name is joined into the text, so only the names salesorder and esalesorder may
        // be passed. Guide, payment type and seller are all id 1.
        return update("insert into " + table + " (adjusted, balance, delivery_date, gst, guided_by, order_date, paid, reduction,"
                + " shop_paid, total_amount, whole, customername_id, guide_id, paymenttype_id, stockadmin_id)"
                + " values ('F', ?, curdate(), 0, 'admin', now(), ?, 0, 0, ?, 'F', ?, 1, 1, 1)", balance, paid, total, customer);
    }

    // detail adds an item (GST 18 %) to a sale (table salesdetail) or an estimate (esalesdetail)
    protected static long detail(String table, long order, long product, double quantity, double price, double discount) throws Exception {
        // The order column follows from the table name: salesdetail gives salesorder_id,
        // esalesdetail esalesorder_id.
        return update("insert into " + table + " (discount, gst, quantity, selling_cost, serial_no, short_desc, productname_id, "
                + table.replace("detail", "order") + "_id) values (?, 18, ?, ?, 0, '', ?, ?)", discount, quantity, price, product, order);
    }

    // unique gives a name no other test run has used
    protected static String unique(String prefix) {
        // The suffix is nanoTime mod 10^8 in base 36, at most six characters: 12345678 gives
        // "7clzi". It repeats every 10^8 ns.
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }
}
