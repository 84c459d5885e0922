/*
 * Drives the Place and Product screens through each table's popup menu: it searches for a freshly
 * inserted place with the find bar, then saves the table as a tab-separated Excel file and as a
 * PDF, and checks both files against the table model. The helpers find popup items by their label,
 * answer the file chooser on the event thread, and read every PDF page back as text.
 */
package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.jdesktop.swingx.JXFindBar;
import org.junit.Test;

import valbezo.app.component.MyTable;

public class TableMenuTest extends AppTestSupport {

    @Test
    public void aTableIsSearchedAndSavedAsExcelAndPdf() throws Exception {
        String town = unique("Port");
        long id = update("insert into placename (place_name, short_name) values (?, 'PRT')", town);
        PlaceViewPanel screen = open("Place", PlaceViewPanel.class);
        MyTable table = find(screen, MyTable.class, t -> true);
        File folder = Files.createTempDirectory("tables").toFile();

        click(menu(table, "Find"));
        JXFindBar findBar = inWindow(JXFindBar.class);
        setText(find(findBar, JTextComponent.class, t -> true), town);
        // found is a model row, so the wait converts the selected view row to a model index before
        // comparing, because sorting can change which view row holds it.
        int found = row(table, 0, town);
        waitFor("the found row", () -> table.getSelectedRow() >= 0
                && table.convertRowIndexToModel(table.getSelectedRow()) == found ? true : null);

        // The click is queued rather than awaited so the test can go on to answer the file chooser
        // that the menu opens.
        clickLater(menu(table, "Save Excel"));
        approve(folder);
        waitFor("the export's progress", () -> TilesAppHomeFrame.STOCK_HOME_FRAME.progress.isShowing() ? true : null);
        // This check runs on the event thread while the progress is showing, so it passes only if
        // writing the file leaves that thread free.
        assertTrue("the screen answers while the file is written", onEdt(() -> TilesAppHomeFrame.STOCK_HOME_FRAME.progress.isShowing()));
        File excel = new File(folder, "Place.xls");
        waitFor("the excel file", () -> excel.length() > 0 ? true : null);
        List<String> lines = Files.readAllLines(excel.toPath(), StandardCharsets.UTF_8);
        assertEquals("Place Name\tShort Name\tCustomer Count\tId\t", lines.get(0));
        // The file holds one header line plus one line per model row, so a table of 5 rows gives 6
        // lines.
        assertEquals(table.getModel().getRowCount() + 1, lines.size());
        // Every cell ends with a tab, including the last one, and the new place has a customer
        // count of 0.
        assertTrue(lines.contains(town + "\tPRT\t0\t" + id + "\t"));

        assertTrue(savePdf(table, folder).contains(town));

        String product = unique("Glossy White Wall Tile ");
        product(company(unique("Kajaria Ceramics Limited ")), product, product + "C", 2, 12.5, 1234.56, 1100, 18);
        MyTable products = find(open("Product", ProductViewPanel.class), MyTable.class, t -> true);
        assertTrue(savePdf(products, folder).contains(product));
    }

    // savePdf saves the table as a pdf into the folder, checks that the text on its pages holds every header and cell whole, and
    // gives the text
    private static String savePdf(MyTable table, File folder) throws Exception {
        clickLater(menu(table, "Save Pdf"));
        approve(folder);
        File pdf = new File(folder, table.getName() + ".pdf");
        waitFor("the pdf file", () -> pdf.length() > 0 ? true : null);
        try (PDDocument document = PDDocument.load(pdf)) {
            PDFTextStripperByArea stripper = new PDFTextStripperByArea();
            String text = "";
            for (PDPage page : document.getPages()) {
                // Adding the region again under the same name sizes it to this page, so pages of
                // different sizes are read whole.
                stripper.addRegion("page", new Rectangle2D.Float(0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight()));
                stripper.extractRegions(page);
                text += stripper.getTextForRegion("page");
            }
            for (int j = 0; j < table.getModel().getColumnCount(); j++) {
                assertTrue(table.getModel().getColumnName(j), text.contains(table.getModel().getColumnName(j)));
                for (int r = 0; r < table.getModel().getRowCount(); r++) {
                    Object cell = table.getModel().getValueAt(r, j);
                    // A null cell becomes the empty string, which any text contains.
                    assertTrue("cell " + cell, text.contains(String.valueOf(cell == null ? "" : cell)));
                }
            }
            return text;
        }
    }

    private static JMenuItem menu(MyTable table, String text) {
        // The item is matched by its exact label among the table's popup menu items.
        return find(table.getComponentPopupMenu(), JMenuItem.class, m -> text.equals(m.getText()));
    }

    // approve chooses the folder in the showing file chooser and approves it
    private static void approve(File folder) throws Exception {
        JFileChooser chooser = inWindow(JFileChooser.class);
        // The chooser is changed on the event thread, as Swing components expect.
        edt(() -> {
            chooser.setSelectedFile(folder);
            chooser.approveSelection();
        });
    }
}
