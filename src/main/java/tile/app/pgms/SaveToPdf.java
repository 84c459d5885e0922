package tile.app.pgms;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.filechooser.WebFileChooser;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import valbezo.app.component.MyTable;
import valbezo.app.util.GlobalUse;
import tile.app.ui.TilesAppHomeFrame;

/**
 * Writes the headers and rows of a MyTable model as a PDF table (A4
 * landscape, as many pages as needed) into a chosen folder.
 */
public class SaveToPdf {

    private static final float MARGIN = 30;
    private static final float ROW_HEIGHT = 14;
    private static final float FONT_SIZE = 8;
    private final MyTable table;

    public SaveToPdf(MyTable table) {
        this.table = table;
    }

    // saveToPdf method used for choosing the folder and writing the pdf file into it
    public void saveToPdf() {
        boolean decorateFrames = WebLookAndFeel.isDecorateDialogs();
        WebLookAndFeel.setDecorateDialogs(true);
        WebFileChooser fileChooser = new WebFileChooser();
        fileChooser.setDialogImage(GlobalUse.getImage("desktop.png"));
        fileChooser.setFileSelectionMode(WebFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle("Save Pdf");
        String fName = (table.getName() == null) ? "report.pdf" : table.getName() + ".pdf";
        fileChooser.setSelectedFile(fName);
        fileChooser.setControlButtonsAreShown(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        WebLookAndFeel.setDecorateDialogs(decorateFrames);
        int result = fileChooser.showSaveDialog(TilesAppHomeFrame.STOCK_HOME_FRAME);
        if (result == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
            // a chosen folder gets the default name; otherwise the chooser gives the typed file in its current folder
            File selectedFile = fileChooser.getSelectedFile();
            File file = selectedFile.isDirectory() ? new File(selectedFile, fName) : selectedFile;
            try {
                writePdf(file);
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Pdf file <b>" + file.getName() + "</b> is generated in <br>" + file.getAbsoluteFile().getParent() + " path", JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException ex) {
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, "Problem during pdf file saving", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    // writePdf method used for writing the header row and the data rows, a new page when one is full; each column is as wide
    // as its longest text, and a table wider than the page is drawn smaller (scale) so that it fits
    private void writePdf(File file) throws IOException {
        TableModel model = table.getModel();
        int columns = model.getColumnCount();
        String[][] rows = new String[model.getRowCount() + 1][columns];
        float[] cellWidth = new float[columns];
        float tableWidth = 0;
        for (int j = 0; j < columns; j++) {
            for (int i = 0; i < rows.length; i++) {
                PDFont font = i == 0 ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA;
                Object obj = i == 0 ? model.getColumnName(j) : model.getValueAt(i - 1, j);
                rows[i][j] = printable(obj == null ? "" : obj.toString(), font);
                cellWidth[j] = Math.max(cellWidth[j], font.getStringWidth(rows[i][j]) / 1000 * FONT_SIZE + 4);
            }
            tableWidth += cellWidth[j];
        }
        PDRectangle size = new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth());
        float scale = Math.min(1, (size.getWidth() - 2 * MARGIN) / tableWidth);
        try (PDDocument document = new PDDocument()) {
            int row = 1;
            do {
                PDPage page = new PDPage(size);
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    float y = size.getHeight() - MARGIN;
                    writeRow(stream, rows[0], y, cellWidth, scale, true);
                    y -= ROW_HEIGHT;
                    while (row < rows.length && y - ROW_HEIGHT >= MARGIN) {
                        writeRow(stream, rows[row], y, cellWidth, scale, false);
                        y -= ROW_HEIGHT;
                        row++;
                    }
                }
            } while (row < rows.length);
            document.save(file);
        }
    }

    // writeRow method used for drawing one row of bordered cells whose top is at y (header: bold on grey)
    private void writeRow(PDPageContentStream stream, String[] cells, float y, float[] cellWidth, float scale, boolean header) throws IOException {
        PDFont font = header ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA;
        float x = MARGIN;
        for (int j = 0; j < cells.length; j++) {
            float width = cellWidth[j] * scale;
            if (header) {
                stream.setNonStrokingColor(Color.LIGHT_GRAY);
                stream.addRect(x, y - ROW_HEIGHT, width, ROW_HEIGHT);
                stream.fill();
                stream.setNonStrokingColor(Color.BLACK);
            }
            stream.addRect(x, y - ROW_HEIGHT, width, ROW_HEIGHT);
            stream.stroke();
            stream.beginText();
            stream.setFont(font, FONT_SIZE * scale);
            stream.newLineAtOffset(x + 2 * scale, y - ROW_HEIGHT + 4);
            stream.showText(cells[j]);
            stream.endText();
            x += width;
        }
    }

    // printable method used for making a text drawable: control characters become ' ', characters the font lacks become '?'
    private static String printable(String text, PDFont font) throws IOException {
        StringBuilder fitted = new StringBuilder();
        for (char c : text.toCharArray()) {
            String s = Character.isISOControl(c) ? " " : String.valueOf(c);
            try {
                font.getStringWidth(s);
            } catch (IllegalArgumentException ex) {
                s = "?";
            }
            fitted.append(s);
        }
        return fitted.toString();
    }
}
