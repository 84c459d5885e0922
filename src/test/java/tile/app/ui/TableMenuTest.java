package tile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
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
        int found = row(table, 0, town);
        waitFor("the found row", () -> table.getSelectedRow() >= 0
                && table.convertRowIndexToModel(table.getSelectedRow()) == found ? true : null);

        clickLater(menu(table, "Save Excel"));
        approve(folder);
        File excel = new File(folder, "Place.xls");
        waitFor("the excel file", () -> excel.length() > 0 ? true : null);
        List<String> lines = Files.readAllLines(excel.toPath(), StandardCharsets.UTF_8);
        assertEquals("Place Name\tShort Name\tCustomer Count\tId\t", lines.get(0));
        assertEquals(table.getModel().getRowCount() + 1, lines.size());
        assertTrue(lines.contains(town + "\tPRT\t0\t" + id + "\t"));

        clickLater(menu(table, "Save Pdf"));
        approve(folder);
        File pdf = new File(folder, "Place.pdf");
        waitFor("the pdf file", () -> pdf.length() > 0 ? true : null);
        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("Place Name"));
            assertTrue(text.contains(town));
        }
    }

    private static JMenuItem menu(MyTable table, String text) {
        return find(table.getComponentPopupMenu(), JMenuItem.class, m -> text.equals(m.getText()));
    }

    // approve chooses the folder in the showing file chooser and approves it
    private static void approve(File folder) throws Exception {
        JFileChooser chooser = inWindow(JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(folder);
            chooser.approveSelection();
        });
    }
}
