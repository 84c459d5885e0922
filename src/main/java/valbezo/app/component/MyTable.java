/*
 * A JXTable subclass that fixes its look (orange selection, 24-pixel rows, column control,
 * read-only cells) and adds a Ctrl+F find pop-over, a right-click menu and optional per-column
 * header filters. Both constructors apply the same settings and hook a model listener that shows
 * or hides the placeholder editor from the row count. Find requests from the key binding and from
 * the menu both go through findAction, which builds a find bar and hands it to showPopup. The
 * single WebPopOver is kept in a field, so the first find bar placed in it is the one shown from
 * then on. The menu's export writes the model, not the sorted or filtered view, as tab-separated
 * text on a background thread.
 */
package valbezo.app.component;

import com.alee.extended.image.WebImage;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.window.WebPopOver;
import com.alee.extended.window.WebProgressDialog;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.filechooser.WebFileChooser;
import com.alee.laf.label.WebLabel;
import com.alee.laf.menu.WebMenuItem;
import com.alee.managers.hotkey.HotkeyData;
import com.alee.utils.ThreadUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import valbezo.app.util.DefaultTableHeaderFilter;
import valbezo.app.util.FilterableTableHeader;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;

import org.jdesktop.swingx.JXFindBar;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.action.AbstractActionExt;
import org.jdesktop.swingx.sort.TableSortController;

import tile.app.pgms.SaveToPdf;
import tile.app.renderer.TimeStampCellRenderer;
import tile.app.ui.TilesAppHomeFrame;

public class MyTable extends JXTable {

    private static final String PLACEHOLDER = ("<html>"
            + " No result could be found! </html>");
    /* Placeholder view, visible only while the model has no rows. */
    private final JEditorPane editor = new JEditorPane("text/html", PLACEHOLDER);
    /**
     * Always the same instance as this; the anonymous and inner classes below reach the table
     * through it.
     */
    private MyTable myTable;
    /**
     * Stays null until the first showPopup call builds it; after that it is reused, even after its
     * close button disposes it.
     */
    private WebPopOver popOver = null;
    /**
     * Read once when the table is built; if the home frame field is still null then, showPopup
     * falls back to the table itself as owner.
     */
    private Component parent = (Component) TilesAppHomeFrame.STOCK_HOME_FRAME;

    public MyTable() {
        {

            myTable = this;
            addKeyBindings();
            setComponentPopupMenu(new TablePopupMenu(this));
            setGridColor(ToolProperties.TABLE_GRID_COLOR_CODE);
            setColumnControlVisible(true);
            setCellSelectionEnabled(true);
            setHorizontalScrollEnabled(true);
            setEditable(false);
            setRowHeight(24);
            setSortsOnUpdates(true);
            setSelectionBackground(Color.orange);
            setSelectionForeground(Color.BLACK);
            // Only this constructor registers these renderers; a table built with a
            // DefaultTableModel keeps JXTable's default rendering for Date and Timestamp.
            setDefaultRenderer(Date.class, new TimeStampCellRenderer());
            setDefaultRenderer(Timestamp.class, new TimeStampCellRenderer());
            packAll();
            // The listener goes on the model present at construction, so a model set later with
            // setModel gets no placeholder updates.
            TableModel tModel= getModel();
            tModel.addTableModelListener(new TableModelListener() {

                @Override
                public void tableChanged(TableModelEvent e) {
                    // Fires on every model change, including inserts, deletes and
                    // fireTableDataChanged from the header filter.
                    editor.setVisible(tModel.getRowCount()==0);
                }
            });
        }
    }


    public MyTable(DefaultTableModel tModel) {
        super(tModel);
        myTable = this;
        addKeyBindings();
        setComponentPopupMenu(new TablePopupMenu(this));
        setGridColor(ToolProperties.TABLE_GRID_COLOR_CODE);
        setColumnControlVisible(true);
        setCellSelectionEnabled(true);
        setHorizontalScrollEnabled(true);
        setEditable(false);
        setRowHeight(24);
        setSortsOnUpdates(true);
        setSelectionBackground(Color.orange);
        setSelectionForeground(Color.BLACK);
        packAll();
        tModel.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                editor.setVisible(tModel.getRowCount()==0);
            }
        });
        
    }

    /**
     * Does nothing when passed false; a header installed earlier is not removed.
     */
    public void setAdvanceHeaderFilter(boolean enableHeader) {
        if (enableHeader) {
            myTable = this;
            // Replaces any current row sorter with a new auto-created one.
            myTable.setAutoCreateRowSorter(true);
            final FilterableTableHeader filterableTableHeader = new FilterableTableHeader(myTable);
            final DefaultTableHeaderFilter headerFilter = new DefaultTableHeaderFilter();
            // Columns are counted now, so columns added after this call get no header filter.
            int row = myTable.getColumnCount();
            for (int i = 0; i < row; i++) {
                // One DefaultTableHeaderFilter object is shared by every column.
                filterableTableHeader.setHeaderFilter(i, headerFilter);
            }
            filterableTableHeader.addFilterChangeListener(new FilterableTableHeader.TableHeaderFilterChangeListener() {

                @Override
                public void processFilterModification(int[] columns) {
                    ((TableSortController<DefaultTableModel>) myTable.getRowSorter()).setRowFilter(filterableTableHeader.getRowFilter());
                    ((DefaultTableModel) myTable.getModel()).fireTableDataChanged();
                }
            });
            // The filter header replaces the current header; repaint and revalidate then lay the
            // table out again with it.
            setTableHeader(filterableTableHeader);
            this.repaint();
            this.revalidate();
        }
    }

    private void findAction() {
        // A new find bar is built on every call, but showPopup adds it only while no pop-over
        // exists yet; later bars are dropped.
        final JXFindBar findBar = new JXFindBar() {

            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                GradientPaint paint = new GradientPaint(0, 0, Color.white, 0, getHeight(), Color.white);
                g2.setPaint(paint);
                // paintComponent skips super and fills the whole bar with plain white (both
                // gradient ends are white); JComponent still paints the child text field and
                // buttons after this.
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
        };

        // Searchable wiring and the two actions are set only before the first pop-over exists.
        if (popOver == null) {
            findBar.setSearchable(myTable.getSearchable());
            final Action openFindBar = new AbstractActionExt() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    // Moves focus to the component after the find bar in focus order, not to the
                    // bar itself.
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(findBar);
                }
            };

            final Action closeFindBar = new AbstractActionExt() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    myTable.requestFocusInWindow();
                }
            };
            // Stored under "find", a key separate from the "Find" entry that addKeyBindings maps
            // Ctrl+F to.
            myTable.getActionMap().put("find", openFindBar);
            // The find bar's close action returns focus to the table.
            findBar.getActionMap().put("close", closeFindBar);
            findBar.setOpaque(false);
        }
        showPopup(findBar, "Find Data", "table.png");

    }

    private void showPopup(JComponent scroll, String title, String img) {

        // Returns early while the pop-over is showing, so repeated Ctrl+F or menu clicks do not
        // stack pop-overs.
        if (popOver != null && popOver.isVisible()) {
            return;
        }
        parent = parent == null ? myTable : parent;

        // Title, icon and content are used only when the pop-over is first built; later calls just
        // show the existing one again.
        if (popOver == null) {
             popOver = new WebPopOver(parent);
             // The pop-over closes by itself as soon as it loses focus.
             popOver.setCloseOnFocusLoss(true);
             popOver.setMargin(10);
             popOver.setShadeTransparency(0.3f);
             popOver.setAlwaysOnTop(true);
             popOver.setLayout(new VerticalFlowLayout());

             WebImage icon = new WebImage(GlobalUse.getIcon(img));
             WebLabel titleLabel = new WebLabel(title, WebLabel.CENTER);
             WebButton closeButton = new WebButton(GlobalUse.getIcon("cross2.png"), new ActionListener() {

                 @Override
                 public void actionPerformed(ActionEvent ae) {
                     popOver.dispose();

                 }
             }).setUndecorated(true);

             popOver.add(new GroupPanel(GroupingType.fillMiddle, 4, icon, titleLabel, closeButton).setMargin(0, 0, 10, 0));
             popOver.add(scroll);
             popOver.show(parent);
        } else {
            popOver.show(parent);
        }

    }

    private void addKeyBindings() {
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F,
                Event.CTRL_MASK);
        // getInputMap() is the WHEN_FOCUSED map, so Ctrl+F works only while the table itself has
        // focus.
        InputMap im = this.getInputMap();
        ActionMap am = this.getActionMap();
        im.put(ks, "Find");
        am.put("Find", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                findAction();
            }
        });
    }

    private class TablePopupMenu extends JPopupMenu {

        public TablePopupMenu(MyTable ptable) {
            // Sets the outer table's field; the constructors already set it to the same instance.
            myTable = ptable;
            // Ctrl+F shown beside the menu item, the same stroke addKeyBindings binds.
            HotkeyData hotKey = new HotkeyData(true, false, false, KeyEvent.VK_F);

            JMenuItem findMenu = new WebMenuItem("Find", hotKey);
            findMenu.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    findAction();
                }
            });
            add(findMenu);
            addSeparator();
            JMenuItem savePdf = new WebMenuItem("Save Pdf");
            savePdf.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    SaveToPdf save = new SaveToPdf(myTable);
                    save.saveToPdf();
                }
            });
            add(savePdf);
            JMenuItem saveExcel = new WebMenuItem("Save Excel");
            saveExcel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The global dialog-decoration flag is saved here and restored once the
                    // chooser is built, so other dialogs keep their setting.
                    boolean decorateFrames = WebLookAndFeel.isDecorateDialogs();
                    WebLookAndFeel.setDecorateDialogs(true);
                    WebFileChooser fileChooser = new WebFileChooser();
                    fileChooser.setDialogImage(GlobalUse.getImage("desktop.png"));
                    fileChooser.setFileSelectionMode(WebFileChooser.DIRECTORIES_ONLY);
                    fileChooser.setDialogTitle("Save Excel");
                    // The table's component name gives the file name, e.g. name "stock" gives
                    // "stock.xls"; with no name it is "report.xls".
                    String fName = (myTable.getName() == null) ? "report.xls" : myTable.getName() + ".xls";
                    fileChooser.setSelectedFile(fName);
                    fileChooser.setControlButtonsAreShown(true);
                    fileChooser.setAcceptAllFileFilterUsed(false);
                    WebLookAndFeel.setDecorateDialogs(decorateFrames);
                    int result = fileChooser.showSaveDialog(TilesAppHomeFrame.STOCK_HOME_FRAME);
                    if (result == JFileChooser.APPROVE_OPTION) {
                        final File selectedFile = fileChooser.getSelectedFile();
                        final WebProgressDialog progress = TilesAppHomeFrame.STOCK_HOME_FRAME.progress;
                        Runnable closeIt = new Runnable() {
                            @Override
                            public void run() {
                                progress.setTitle("Excel Export");
                                progress.getTitleLabel().setText("Data write in progress");
                                progress.setProgressText("Please wait...");
                                progress.setVisible(true);
                            }
                        };
                        // The progress dialog is queued to the event thread, and the writing
                        // thread then waits another second before it starts.
                        ThreadUtils.sleepSafely(30);
                        EventQueue.invokeLater(closeIt);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ThreadUtils.sleepSafely(1000);
                                // fName is worked out again here because the chooser's name is not
                                // read back.
                                if (selectedFile != null) {
                                    FileWriter fout = null;
                                    String fName = (myTable.getName() == null) ? "report.xls" : myTable.getName() + ".xls";
                                    try {

                                        TableModel model = myTable.getModel();
                                        // A chosen directory gets fName inside it, e.g. /tmp plus
                                        // "stock.xls"; a chosen plain file is written directly.
                                        // FileWriter uses the platform's default charset.
                                        fout = new FileWriter(selectedFile.isDirectory() ? new File(selectedFile, fName) : selectedFile);

                                        // Output is tab-separated text: a header line of column
                                        // names, then one line per model row, each cell followed
                                        // by a tab.
                                        int columns = model.getColumnCount();
                                        for (int j = 0; j < columns; j++) {
                                            fout.write(model.getColumnName(j) + "\t");
                                        }
                                        fout.write("\n");
                                        // Reads the model directly, so every row is written in
                                        // model order, ignoring sorting and header filters.
                                        int rows = model.getRowCount();

                                        for (int i = 0; i < rows; i++) {
                                            for (int j = 0; j < columns; j++) {
                                                Object obj = model.getValueAt(i, j);
                                                // A null or empty cell is written as <empty>, e.g.
                                                // row ("A", null) becomes "A\t<empty>\t\n".
                                                if (obj == null || obj.toString().isEmpty()) {
                                                    fout.write("<empty>" + "\t");
                                                } else {
                                                    fout.write(obj + "\t");
                                                }
                                            }
                                            fout.write("\n");
                                        }
                                        TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Excel file <b>" + fName + "</b> is generated in <br>" + selectedFile + " path", JOptionPane.INFORMATION_MESSAGE);
                                    } catch (IOException ex) {
                                        TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, "Problem during excel sheet saving", JOptionPane.ERROR_MESSAGE);
                                    } finally {
                                        // Runs after success or an IOException alike, closing the
                                        // writer and then the progress dialog.
                                        try {
                                            if (fout != null) {
                                                fout.close();
                                            }
                                            progress.dispose();
                                        } catch (IOException ex) {
                                            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(ex, "Problem during excel sheet saving", JOptionPane.ERROR_MESSAGE);
                                        }
                                    }
                                }
                            }
                        }).start();
                    }
                }
            });

            add(saveExcel);
        }

        /**
         * Only forwards to JPopupMenu.show with the same component and position.
         */
        @Override
        public void show(Component component, int x, int y) {
            super.show(component, x, y);

        }
    }
}
