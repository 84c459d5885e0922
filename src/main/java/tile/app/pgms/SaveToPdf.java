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
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Pdf file <b>" + file.getName() + "</b> is generated in <br>" + file.getParent() + " path", JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException ex) {
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, "Problem during pdf file saving", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    // writePdf method used for writing the header row and the data rows, a new page when one is full
    private void writePdf(File file) throws IOException {
        TableModel model = table.getModel();
        int columns = model.getColumnCount();
        String[] header = new String[columns];
        for (int j = 0; j < columns; j++) {
            header[j] = model.getColumnName(j);
        }
        PDRectangle size = new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth());
        float cellWidth = (size.getWidth() - 2 * MARGIN) / columns;
        try (PDDocument document = new PDDocument()) {
            int row = 0;
            do {
                PDPage page = new PDPage(size);
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    float y = size.getHeight() - MARGIN;
                    writeRow(stream, header, y, cellWidth, true);
                    y -= ROW_HEIGHT;
                    while (row < model.getRowCount() && y - ROW_HEIGHT >= MARGIN) {
                        String[] cells = new String[columns];
                        for (int j = 0; j < columns; j++) {
                            Object obj = model.getValueAt(row, j);
                            cells[j] = obj == null ? "" : obj.toString();
                        }
                        writeRow(stream, cells, y, cellWidth, false);
                        y -= ROW_HEIGHT;
                        row++;
                    }
                }
            } while (row < model.getRowCount());
            document.save(file);
        }
    }

    // writeRow method used for drawing one row of bordered cells whose top is at y (header: bold on grey)
    private void writeRow(PDPageContentStream stream, String[] cells, float y, float cellWidth, boolean header) throws IOException {
        PDFont font = header ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA;
        for (int j = 0; j < cells.length; j++) {
            float x = MARGIN + j * cellWidth;
            if (header) {
                stream.setNonStrokingColor(Color.LIGHT_GRAY);
                stream.addRect(x, y - ROW_HEIGHT, cellWidth, ROW_HEIGHT);
                stream.fill();
                stream.setNonStrokingColor(Color.BLACK);
            }
            stream.addRect(x, y - ROW_HEIGHT, cellWidth, ROW_HEIGHT);
            stream.stroke();
            stream.beginText();
            stream.setFont(font, FONT_SIZE);
            stream.newLineAtOffset(x + 2, y - ROW_HEIGHT + 4);
            stream.showText(fit(cells[j], font, cellWidth - 4));
            stream.endText();
        }
    }

    // fit method used for cutting a text to the cell width; characters the font lacks become '?'
    private static String fit(String text, PDFont font, float width) throws IOException {
        StringBuilder fitted = new StringBuilder();
        float used = 0;
        for (char c : text.toCharArray()) {
            String s = Character.isISOControl(c) ? " " : String.valueOf(c);
            float w;
            try {
                w = font.getStringWidth(s) / 1000 * FONT_SIZE;
            } catch (IllegalArgumentException ex) {
                s = "?";
                w = font.getStringWidth(s) / 1000 * FONT_SIZE;
            }
            if (used + w > width) {
                break;
            }
            fitted.append(s);
            used += w;
        }
        return fitted.toString();
    }
}
