/*
 * Shows a ready-made bill in a read-only, scrollable editor pane and prints that pane through a
 * Java PrinterJob on a custom paper size. The constructor converts the page size from millimetres
 * to points and sets a 5 mm margin before building the preview. The Print button then gives the
 * job the pane's Printable with that paper, shows the system print dialog and reports the outcome
 * through the home frame's notifications. Subclasses supply their own title, page size and preview
 * size through the package-private constructor.
 */
package tile.app.ui;

import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.laf.WebLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import valbezo.app.component.MyWebButton;

/**
 * <h1>BillPrintDialog</h1> Shows a prepared bill and prints it on an A4 page
 * through Java's print service. BillRollPrintDialog prints on a roll page.
 */
public class BillPrintDialog extends JDialog {

    /**
     * Java printing measures paper in points of 1/72 inch, and an inch is 25.4 mm, so one
     * millimetre is about 2.835 points.
     */
    private static final double POINTS_PER_MM = 72 / 25.4;
    private final JEditorPane content;
    private final Paper paper = new Paper();

    /**
     * Constructor
     *
     * @param parent owner frame
     * @param modal whether the dialog blocks the frame
     * @param content the prepared bill
     */
    public BillPrintDialog(Frame parent, boolean modal, JEditorPane content) {
        // A4 at 210 × 297 mm becomes about 595.3 × 841.9 points.
        this(parent, modal, content, "Bill Print", 210, 297, new Dimension(640, 640));
    }

    // page width and height in mm, margin 5 mm; used by BillRollPrintDialog too
    BillPrintDialog(Frame parent, boolean modal, JEditorPane content, String title,
            double widthMm, double heightMm, Dimension previewSize) {
        super(parent, title, modal);
        this.content = content;
        double margin = 5 * POINTS_PER_MM;
        paper.setSize(widthMm * POINTS_PER_MM, heightMm * POINTS_PER_MM);
        // The printable area is the page minus 5 mm (about 14.17 points) on every side, which for
        // A4 leaves about 566.9 × 813.5 points.
        paper.setImageableArea(margin, margin, paper.getWidth() - 2 * margin, paper.getHeight() - 2 * margin);
        initComponents(previewSize);
    }

    // decorates the dialog with WebLaF, as the frame does for its dialogs
    @Override
    protected void dialogInit() {
        // This runs inside the JDialog constructor, before this class's fields are set, so it must
        // not touch content or paper. The WebLaF flag is global, so it is turned on only while the
        // root pane is built and then restored for other dialogs.
        boolean decorateFrames = WebLookAndFeel.isDecorateDialogs();
        WebLookAndFeel.setDecorateDialogs(true);
        super.dialogInit();
        WebLookAndFeel.setDecorateDialogs(decorateFrames);
    }

    private void initComponents(Dimension previewSize) {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        content.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(content);
        scrollPane.setPreferredSize(previewSize);

        JButton printButton = new MyWebButton();
        printButton.setText("Print");
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });
        JButton closeButton = new MyWebButton();
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        // fillFirst gives the empty label all the spare width, which pushes both buttons to the
        // right edge.
        GroupPanel buttonPanel = new GroupPanel(GroupingType.fillFirst, 4, true, new JLabel(), printButton, closeButton);
        buttonPanel.setMargin(4);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }

    private void printButtonActionPerformed(ActionEvent evt) {
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            PageFormat format = job.defaultPage();
            format.setOrientation(PageFormat.PORTRAIT);
            format.setPaper(paper);
            // With a null header and footer the pane prints only its own content, laid out to the
            // page's printable width.
            job.setPrintable(content.getPrintable(null, null), format);
            // printDialog returns false when the user cancels, and then nothing is sent to the
            // printer.
            if (!job.printDialog()) {
                TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Bill has not been printed (cancelled or no printer)", 3);
                return;
            }
            job.print();
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Bill has been sent to the printer", 1);
        } catch (PrinterException | HeadlessException ex) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Bill print has failed: " + ex.getMessage(), 3);
        }
    }
}
