package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import tile.app.pgms.ExceptionDialog;
import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebCheckBox;

public class CompanyTest extends AppTestSupport {

    @Test
    public void companyIsAddedRenamedShowsItsProductsAndStockAndIsDeleted() throws Exception {
        String stocked = unique("Stocked");
        long stockedId = company(stocked);
        String tile = unique("Tile");
        product(tile, tile, stockedId, 2, 12.5);
        CompanyViewPanel screen = screen("Company", CompanyViewPanel.class);
        MyTable table = find(screen, MyTable.class, t -> true);
        assertEquals("product count", 1, table.getModel().getValueAt(row(table, 0, stocked), 1));

        String name = unique("Maker");
        click(button(screen, "Add New"));
        setText(field(popOverButton("Add"), JTextComponent.class), name);
        click(popOverButton("Add"));
        Object id = waitFor("the new company", () -> query("select id from companyname where name = ? and created_by = 'admin'", name));
        assertTrue("listed", row(table, 0, name) >= 0);

        select(table, row(table, 0, name));
        click(button(screen, "Update"));
        JTextComponent field = field(popOverButton("Update"), JTextComponent.class);
        assertEquals(name, field.getText());
        setText(field, name + "X");
        click(popOverButton("Update"));
        assertEquals(name + "X", sql("select name from companyname where id = ? and updated_by = 'admin'", id));
        assertTrue("renamed in the list", row(table, 0, name + "X") >= 0);

        select(table, row(table, 0, stocked));
        click(button(screen, "View Product"));
        MyTable products = waitFor("the product list", () -> popOverTable(ProductShowPanel.class));
        assertEquals(1, products.getRowCount());
        assertEquals(tile, products.getModel().getValueAt(0, 1));
        assertEquals("SQFT", products.getModel().getValueAt(0, 5));

        click(button(screen, "Report"));
        MyTable report = waitFor("the stock report", () -> popOverTable(ProductReportPanel.class));
        assertEquals("SQFT", report.getModel().getValueAt(row(report, 0, stocked), 1));
        assertEquals(12.5, (Double) report.getModel().getValueAt(row(report, 0, stocked), 2), 0.0001);

        select(table, row(table, 0, name + "X"));
        edt(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_D, KeyEvent.CHAR_UNDEFINED)));
        click(popOverButton("Delete"));
        assertNull(sql("select id from companyname where id = ?", id));
        assertEquals(-1, row(table, 0, name + "X"));
    }

    @Test
    public void aDuplicateNameIsRefusedAndACompanyIsDeletedOnlyWhenCheckedAndWithoutProducts() throws Exception {
        String name = unique("Dup Co");
        long id = company(name);
        product(name, name, id, 1, 5);
        CompanyViewPanel screen = screen("Company", CompanyViewPanel.class);
        MyTable table = find(screen, MyTable.class, t -> true);

        click(button(screen, "Add New"));
        AbstractButton add = popOverButton("Add");
        setText(field(add, JTextComponent.class), " " + name.replace(" ", "").toUpperCase() + " ");
        waitFor("the Add button disabled", () -> add.isEnabled() ? null : true);
        click(add);
        assertEquals(1L, sql("select count(*) from companyname where replace(name, ' ', '') = ?", name.replace(" ", "")));

        select(table, row(table, 0, name));
        click(button(screen, "Delete"));
        AbstractButton delete = popOverButton("Delete");
        MyWebCheckBox check = field(delete, MyWebCheckBox.class);
        edt(() -> check.setSelected(false));
        clickLater(delete);
        idle();
        assertTrue("nothing to delete: the pop-over stays", delete.isShowing() && window(w -> w instanceof ExceptionDialog) == null);
        edt(() -> check.setSelected(true));
        clickLater(delete);
        clickLater(popOverButton("Close"));
        waitFor("the error dialog closed", () -> window(w -> w instanceof ExceptionDialog) == null ? true : null);
        assertEquals(name, sql("select name from companyname where id = ?", id));
        assertEquals(1L, sql("select count(*) from productname where companyname_id = ?", id));
    }

    static long company(String name) throws Exception {
        return update("insert into companyname (name, created_by, created_on) values (?, 'admin', now())", name);
    }

    static long product(String name, String code, long company, int unit, double quantity) throws Exception {
        return update("insert into productname (product_name, product_code, companyname_id, measuretype_id, total_quantity,"
                + " price_per_quantity, discount, gst, created_by, created_on) values (?, ?, ?, ?, ?, 50, 0, 18, 'admin', now())",
                name, code, company, unit, quantity);
    }

    // screen opens a screen anew: from the home screen when it is already showing
    static <T extends Component> T screen(String buttonText, Class<T> screen) throws Exception {
        if (find(TilesAppHomeFrame.STOCK_HOME_FRAME, screen, Component::isShowing) != null) {
            clickLater(button(TilesAppHomeFrame.STOCK_HOME_FRAME, "Home"));
            waitFor("the home screen", () -> find(TilesAppHomeFrame.STOCK_HOME_FRAME, screen, Component::isShowing) == null
                    && !TilesAppHomeFrame.STOCK_HOME_FRAME.progress.isShowing() ? true : null);
        }
        return open(buttonText, screen);
    }

    // beside gives the showing component of a type right of a label, on the label's line (the form's field of that label)
    static <T extends Component> T beside(Container root, String label, Class<T> type) throws Exception {
        T field = onEdt(() -> {
            JLabel l = find(root, JLabel.class, x -> x.getText() != null && x.getText().trim().equals(label) && x.isShowing());
            Rectangle lb = SwingUtilities.convertRectangle(l.getParent(), l.getBounds(), root);
            T best = null;
            int bestX = Integer.MAX_VALUE;
            for (T c : findAll(root, type)) {
                Rectangle b = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), root);
                int middle = b.y + b.height / 2;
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

    // row gives the model row whose value in the column equals the value (-1 if none)
    static int row(MyTable table, int column, Object value) throws Exception {
        return onEdt(() -> {
            for (int i = 0; i < table.getModel().getRowCount(); i++) {
                if (value.equals(table.getModel().getValueAt(i, column))) {
                    return i;
                }
            }
            return -1;
        });
    }

    // select selects the view row of a model row
    static void select(MyTable table, int row) throws Exception {
        assertTrue("a row to select", row >= 0);
        edt(() -> table.setRowSelectionInterval(table.convertRowIndexToView(row), table.convertRowIndexToView(row)));
    }

    // field gives the first component of a type in the window of a pop-over's button
    static <T> T field(AbstractButton inPopOver, Class<T> type) {
        T found = find(SwingUtilities.getWindowAncestor(inPopOver), type, c -> true);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    // popOverTable gives the table of a showing pop-over body
    static MyTable popOverTable(Class<? extends Container> body) {
        Window w = window(x -> find(x, body, b -> b.isShowing()) != null);
        return w == null ? null : find(w, MyTable.class, t -> true);
    }

    static Object query(String query, Object... args) {
        try {
            return sql(query, args);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static void edt(Runnable task) throws Exception {
        onEdt(() -> {
            task.run();
            return null;
        });
    }
}
