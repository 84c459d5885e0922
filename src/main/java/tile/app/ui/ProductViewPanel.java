/*
 * Shows every stored product in a sortable table and gives a toolbar for adding, updating,
 * deleting, inspecting and reporting on products, plus printing the pre-order stock list. The
 * constructor builds the layout, then the toolbar, then the table, and finally loads rows through
 * a Hibernate query that also sums each product's pre-ordered quantity. Each toolbar action except
 * printing maps the selected view row to its model row and opens a single shared popover whose
 * body panel depends on a short action code. Printing walks the table in its current view order
 * and emits HTML for A4, roll or both; a roll receipt is built first and shown later by a separate
 * call.
 */
package tile.app.ui;

import com.alee.laf.toolbar.WebToolBar;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

import valbezo.app.component.MyHTMLEditorKit;
import valbezo.app.component.MyTable;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.TableRowUtilities;
import valbezo.app.util.ToolProperties;

import org.softsmithy.lib.swing.JDoubleField;
import org.softsmithy.lib.swing.text.DoubleFormatter;
import org.softsmithy.lib.swing.text.DoubleFormatterFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.jdesktop.swingx.table.TableColumnExt;

import tile.app.entity.Appointmentdetail;
import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;
import tile.app.pgms.PrintSettingPage;
import tile.app.renderer.DecimalFormatRenderer;

@SuppressWarnings("serial")
public class ProductViewPanel extends javax.swing.JPanel {

    /**
     * Created in loadTableData and refilled from scratch on every loadMyData call; column indices
     * 0 to 13 are fixed by the addColumn order there.
     */
    private DefaultTableModel tableModel = null;
    private MyTable myTable = new MyTable();
    /**
     * The one popover currently open, if any; showPopup disposes it before opening another, so at
     * most one is shown at a time.
     */
    private MyWebPopOver popOver;
    /**
     * Self reference, set in defaultSettings, so anonymous listeners and child panels can be
     * handed this panel for callbacks.
     */
    private ProductViewPanel productViewPanel;
    /**
     * Holds the last roll receipt built by printReceiptBill; stays null until then, and
     * takeRollPrintOut does nothing while it is null.
     */
    private JEditorPane rollPane = null;
    private JScrollPane scrollPane;
    private JToolBar toolBar;

    /**
     * Order matters: components must exist before defaultSettings fills the toolbar and sets the
     * scroll pane's viewport.
     */
    public ProductViewPanel() {
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
    	// Background painting is delegated entirely to GlobalUse in place of the default panel
    	// painting.
    	GlobalUse.paintBackground(g, this);
    }

   
	/**
	 * Builds a two-row GroupLayout: the toolbar keeps its preferred height of 47 while the scroll
	 * pane below takes all extra space, with no gap between them.
	 */
	private void initComponents() {
		toolBar = new MyWebToolBar();
		scrollPane = new javax.swing.JScrollPane();

		toolBar.setFloatable(false);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
				.addComponent(scrollPane));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, 0).addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)));
	}

 
    private void defaultSettings() {
        myTable.setName("Product");
        // Must be assigned before loadToolBar, which passes productViewPanel to MyBindingKeyMap;
        // calling it later would hand over null.
        productViewPanel = this;
        this.loadToolBar();
        this.loadTableData();
    }

    private void loadToolBar() {
        final WebToolBar wigToolBar = (WebToolBar) toolBar;
        // A negative spacing draws the toolbar buttons slightly overlapped.
        wigToolBar.setSpacing(-4);
        final MyWebButton addBtn = new MyWebButton("util_add.png", "roll_add.png");
        addBtn.setText("Add New");
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Action code 0 means add; row is ignored for this code, so 0 is just a
                // placeholder.
                showPopup(addBtn, 0, (short) 0);
            }
        });
        wigToolBar.add(addBtn);
        final MyWebButton updateBtn = new MyWebButton("util_edit.png", "roll_edit.png");
        updateBtn.setText("Update");
        updateBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // getSelectedRow returns -1 with no selection; otherwise the view index is
                // converted to a model index because sorting changes the view order. A row whose
                // company cell is null is skipped without any message.
                int row = -1;
                if (myTable.getSelectedRow() >= 0) {
                    row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            // Action code 1 opens the edit panel for the selected product.
                            showPopup(updateBtn, row, (short) 1);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }

            }
        });
        wigToolBar.add(updateBtn);
        final MyWebButton infoBtn = new MyWebButton("util_view.png", "roll_view.png");
        infoBtn.setText("More Info");
        infoBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                int row = -1;
                if (myTable.getSelectedRow() >= 0) {
                    row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            // Action code 3 opens the read-only info panel for the selected
                            // product.
                            showPopup(infoBtn, row, (short) 3);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }

            }
        });
        wigToolBar.add(infoBtn);
        final MyWebButton saleBtn = new MyWebButton("util_report.png", "roll_report.png");
        saleBtn.setText("Product Sales");
        saleBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                int row = -1;
                if (myTable.getSelectedRow() >= 0) {
                    row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            // Action code 4 opens the sales panel for the selected product.
                            showPopup(saleBtn, row, (short) 4);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }

            }
        });
        wigToolBar.add(saleBtn);
        final MyWebButton printBtn = new MyWebButton("util_print.png", "roll_print.png");
        printBtn.setText("Print Pre-Order");
        printBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Both flags are checked independently, so when both are set one click builds and
                // shows an A4 bill and also prepares a roll receipt.
                if (ToolProperties.A4_PRINT) {
                    printReceiptA4Bill(printBtn);
                }
                if (ToolProperties.ROLL_PRINT) {
                    printReceiptBill(printBtn);
                }
            }
        });

        final MyWebButton delBtn = new MyWebButton("util_delete.png", "roll_delete.png");
        delBtn.setText("Delete");
        delBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                int row = -1;
                if (myTable.getSelectedRow() >= 0) {
                    row = myTable.convertRowIndexToModel(myTable.getSelectedRow());
                    if (row >= 0) {
                        if (myTable.getModel().getValueAt(row, 0) != null) {
                            // Action code 2 opens the delete panel; showPopup gathers ids from
                            // every selected row, not only this one.
                            showPopup(delBtn, row, (short) 2);
                        }
                    } else {
                        GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                    }
                } else {
                    GlobalUse.showUserInformationMessage(scrollPane, "Select atleast one row", 2);
                }

            }
        });
        wigToolBar.addToEnd(printBtn);
        // The delete button appears only for stock admins; other users get no delete control on
        // the toolbar.
        if (ToolProperties.IS_STOCK_ADMIN) {
            wigToolBar.addToEnd(delBtn);
        }
        // Registers keyboard shortcuts for the add, update and delete buttons against the table.
        new MyBindingKeyMap(addBtn, updateBtn, delBtn, myTable, scrollPane, productViewPanel);
    }

    private void loadTableData() {
        // Every cell is read-only; edits happen only through the popover panels.
        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Class getColumnClass(int col) {
                // Column classes drive sorting and rendering: 2, 3, 7 and 8 are Double, 6 (id) and
                // 10 (GST) are Integer, everything else sorts as text. printReceipt methods cast
                // column 7 directly to double, which relies on it holding a Double.
                switch (col) {
                    case 7:
                    	return Double.class;
                    case 6:
                    case 10:
                	return Integer.class;
                    case 2:
                    case 3:
                    case 8:	
                	return Double.class;
                    default:
                	return String.class;
                }
            }
        };
        tableModel.addColumn("Company Name"); //0
        tableModel.addColumn("Product Name");  //1
        tableModel.addColumn("Unit Price(MRP)"); //2
        tableModel.addColumn("Discount"); //3
        tableModel.addColumn("Unit");   //4
        tableModel.addColumn("Code Name");  //5
        tableModel.addColumn("Product Id");  //6
        tableModel.addColumn("Pre-Ordered");   //7
        tableModel.addColumn("Available");   //8
        tableModel.addColumn("Location"); // 9
        tableModel.addColumn("GST(%)"); //10
        tableModel.addColumn("HSN/SAC#");  //11
        tableModel.addColumn("WholeSale(Rs)"); //12
        tableModel.addColumn("Retail(Rs)");  //13

        myTable.setModel(tableModel);
        // Money columns render with 2 decimals while Available (column 8) uses 3, matching
        // fractional stock quantities.
        myTable.getColumnModel().getColumn(2).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(3).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(7).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(8).setCellRenderer(new DecimalFormatRenderer(3));
        myTable.getColumnModel().getColumn(12).setCellRenderer(new DecimalFormatRenderer(2));
        myTable.getColumnModel().getColumn(13).setCellRenderer(new DecimalFormatRenderer(2));
        scrollPane.setViewportView(myTable);
        TableRowUtilities.addNumberColumn(myTable, 1, true);
        // Discount and Code Name stay in the model for lookups but are hidden from view.
        TableColumnExt extCol = myTable.getColumnExt(3);
        extCol.setVisible(false);
        extCol = myTable.getColumnExt(5);
        extCol.setVisible(false);
        // Reorders visible columns by header text, so view order differs from model order; code
        // that reads cells always goes through the model indices.
        Object[] colSeq = {"Company Name", "Product Name", "Code Name", "HSN/SAC#", "Available", "Unit", "Unit Price(MRP)",
            "WholeSale(Rs)", "Retail(Rs)", "GST(%)", "Location", "Purpose", "Pre-Ordered", "Product Id"};
        myTable.setColumnSequence(colSeq);
        // Passing false keeps any popover open, since none exists during construction.
        loadMyData(false);

    }
    @SuppressWarnings("unchecked")
    protected void loadMyData(boolean closeAction) {
        Session session = null;
        int row = 0;
        try {
            // Clearing first makes row indices start at 0, so the counter row always matches the
            // index of the row just appended.
            tableModel.setRowCount(0);
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Productname.class);
            crit.addOrder(Order.asc("companyname"));
            // Marks the query result as cacheable so repeated reloads can be served from
            // Hibernate's query cache when it is enabled.
            crit.setCacheable(true);
            final List resultList = crit.list();
            Productname detailObject;
            for (Object o : resultList) {
                detailObject = (Productname) o;
                // DefaultTableModel pads an empty Vector to the current column count, so the
                // setValueAt calls below can fill any column.
                tableModel.addRow(new Vector());
                // A product with no company or measure type would throw here and abort the whole
                // reload, since only HibernateException is caught.
                tableModel.setValueAt(detailObject.getCompanyname().getName(), row, 0);
                tableModel.setValueAt(detailObject.getProductName(), row, 1);
                tableModel.setValueAt(detailObject.getPricePerQuantity(), row, 2);
		tableModel.setValueAt(detailObject.getDiscount(), row, 3);
                tableModel.setValueAt(detailObject.getMeasuretype().getTypeName(), row, 4);                
                tableModel.setValueAt(detailObject.getProductCode(), row, 5);
                tableModel.setValueAt(detailObject.getId(), row, 6);
                tableModel.setValueAt(detailObject.getTotalQuantity(), row, 8);
                tableModel.setValueAt(detailObject.getTrackNo(), row, 9);                
		tableModel.setValueAt(detailObject.getGst(), row, 10);
		tableModel.setValueAt(detailObject.getHsnNo(), row, 11);
                tableModel.setValueAt(detailObject.getWholesalePrice(), row, 12);
                tableModel.setValueAt(detailObject.getRetailPrice(), row, 13);

                // total pre-ordered quantity over all appointment details
                double ordVal = 0;
                // The appointment details are read while the session is still open, before finally
                // closes it. Example: details with quantities 2.5 and 4 give ordVal 6.5; a product
                // with none gets 0.
                int ordered = detailObject.getAppointmentdetails().size();
                if (ordered != 0) {
                    for (Appointmentdetail det : detailObject.getAppointmentdetails()) {
                        ordVal += det.getQuantity();
                    }
                }
                // Stored as a boxed Double to match the column class declared for column 7.
                tableModel.setValueAt(ordVal, row, 7);
                row++;
            }
            // Sorting by the company column again restores ascending order after the rows are
            // rebuilt, then columns are resized to fit the new content.
            tableModel.fireTableDataChanged();
            myTable.setSortOrder(0, SortOrder.ASCENDING);
            myTable.setHorizontalScrollEnabled(true);
            myTable.packAll(); // set column size
        } catch (HibernateException e) {
            e.printStackTrace();
            (TilesAppHomeFrame.STOCK_HOME_FRAME).showNotification(e, null, 0);
        } finally {
            // Runs on success and on failure so each reload releases its session.
            HibernateUtil.close(session);
        }
        if (closeAction) {
            closePopup();
        }

    }

    /**
     * Opens the popover for one action code: 0 add, 1 update, 2 delete, 3 info, 4 sales. row is a
     * model index, already converted by the caller.
     */
    protected void showPopup(Component chitComp, int row, short action) {
        // For add, compId stays 0 and productId stays "Add"; for other codes both come from the
        // product id in column 6.
        int compId = 0;
        String productId = "Add";
        if (action > 0) {
            if (myTable.getModel().getValueAt(row, 6) != null) {
                productId = (myTable.getModel().getValueAt(row, 6) + "");
                compId = (Integer.parseInt(productId));
            }
        }
        // The popover name joins the product id and action code, so product 15 updated gives "151"
        // and add gives "Add0".
        productId = productId.concat(action + "");
        if (popOver != null) {
            popOver.dispose();
        }
        JPanel bodyPanel = null;
        String title = "";
        Icon icon = null;
        // The popover reuses the button's rollover icon; non-button anchors get no icon.
        if (chitComp instanceof JButton) {
            JButton but = (JButton) chitComp;
            icon = but.getRolloverIcon();
        }
        switch (action) {
            case 0:
                title = "Add New Product";
                bodyPanel = new ProductEditPanel(compId, action, productViewPanel);
                break;
            case 1:
                title = "Update Product Name";
                bodyPanel = new ProductEditPanel(compId, action, productViewPanel);
                break;
            case 2:
                title = "Delete Product Name";
                // Collects ids from every selected row, converting each view index to a model
                // index. Rows with a null id are skipped, leaving the unused trailing slots of
                // productIds at 0.
                int[] selectedInd = myTable.getSelectedRows();
                int[] productIds = new int[selectedInd.length];
                int idx = 0;
                for (int i : selectedInd) {
                    int myRow = myTable.convertRowIndexToModel(i);
                    Object obj = tableModel.getValueAt(myRow, 6);
                    if (obj != null) {
                        productIds[idx] = Integer.parseInt(obj.toString());
                        idx++;
                    }
                }
                bodyPanel = new ProductDeletePanel(productIds, productViewPanel);
                break;
            case 3:
                title = "View Product Info";
                bodyPanel = new ProductInfoPanel(compId);
                break;
            case 4:
                title = "Product Sales";
                bodyPanel = new ProductSalesPanel(compId);
                break;
        }

        // The popover is anchored to the clicked component and made visible there.
        popOver = new MyWebPopOver(title, chitComp, bodyPanel, false, icon);
        popOver.setName(productId);
        popOver.setVisible(true);
        popOver.show(chitComp);

    }

    /**
     * Only disposes; popOver still refers to the disposed instance until showPopup replaces it.
     */
    protected void closePopup() {
        if (popOver != null) {
            popOver.dispose();
        }
    }

    /**
     * Builds an HTML stock check of all products with a nonzero pre-ordered quantity and shows it
     * in a modal print dialog. Returns at once when the table is empty, and shows a message
     * instead of the dialog when no product is pre-ordered.
     */
    private void printReceiptA4Bill(JButton btn) {
        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }

        JEditorPane jEditorPane = new JEditorPane();
        jEditorPane.setEditable(false);
        MyHTMLEditorKit kit = new MyHTMLEditorKit();
        PrintSettingPage settingPage = new PrintSettingPage();
        // The A4 stylesheet is applied to the kit before it is installed, so the document it later
        // creates carries those styles.
        settingPage.addStyleSheetA4Property(kit);
        jEditorPane.setEditorKit(kit);
        StringBuilder builder = new StringBuilder();
        // The shop header leaves a table row open; the next append closes its cell and adds the
        // title and print date as another cell.
        builder.append(settingPage.printA4ShopDetailMessage(false));
        ////////////////////////////////////////////////////
        // printing table header                          //
        ////////////////////////////////////////////////////
        builder.append("</td><td>Stock Check (Pre-Order)   <br>Print Date : ");
        // Print time uses day-month-year with 24-hour clock, for example 05-03-2024 14:07:09.
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        builder.append(simpleformat.format(GlobalUse.getDateTime()));
        builder.append("</td>");
        builder.append("</tr> </table>");
        
        builder.append("<div><table id=\"mstab\">");// Bill Body        
        builder.append("<tbody><tr id=\"thdr\"><td align=LEFT width=\"50px\"><strong>Item Description</strong></td><td align=LEFT width=\"33px\""); //2                
        builder.append("><strong>Unit</strong></td><td align=RIGHT width=\"27px\"><strong>Available</strong></td> <td align=RIGHT width=\"30px\"><strong>Ordered</strong></td></tr>");
        
	// Quantities print with exactly three decimals, so 6.5 becomes 6.500 and 0.25 becomes 0.250.
	DecimalFormat format = new DecimalFormat("0.000");	
	JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
        printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
	DecimalFormat qFormat = new DecimalFormat("0.000");
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));

        ///////////////////////////////////////////////////////
        // printing rows                                     //
        ///////////////////////////////////////////////////////
        double ordered, avail;
        DefaultTableModel tModel = (DefaultTableModel) myTable.getModel();
        int rows = tModel.getRowCount();
        int row = 0;
        // Iterating view indices and converting each to a model index prints rows in the table's
        // current sort order.
        for (int i = 0; i < rows; i++) {
            int inx = myTable.convertRowIndexToModel(i);
            ordered = (tModel.getValueAt(inx, 7) == null) ? 0 : (double) tModel.getValueAt(inx, 7);            
            // Products with nothing pre-ordered are left out of the printout.
            if (ordered != 0) {
                // Stripe classes follow the count of printed rows, not the table index, so the
                // stripes alternate evenly even when rows are skipped.
                if (row % 2 == 0) {
                    builder.append("<tr class=\"odd\"><td>");
                } else {
                    builder.append("<tr class=\"even\"><td>");
                }
                builder.append(tModel.getValueAt(inx, 0)); //company
                builder.append("<b>::</b>");                
                builder.append(tModel.getValueAt(inx, 1)); //product name
                builder.append("</td><td align=LEFT>");
                
                builder.append(tModel.getValueAt(inx, 4)); //unit
                builder.append("</td><td align=RIGHT>");
                // Available is parsed from the cell's string form, so a null cell becomes "null"
                // and throws NumberFormatException.
                avail = Double.parseDouble(tModel.getValueAt(inx, 8) + "");
                printValue.setDoubleValue(avail); //available
                builder.append(printValue.getText());
                builder.append("</td><td align=RIGHT>");
                printValue.setDoubleValue(ordered); //ordered
                builder.append(printValue.getText());
                builder.append("</td></tr>");
                row += 1;
            }
        }
        // row now holds how many products were printed; zero means no pre-orders exist.
        if (row == 0) {
            GlobalUse.showUserInformationMessage(btn, "Pre-Order is not booked", 2);
            return;
        }
        //////////////////////////////////////////////////
        // printing total ordered rows and last line    //
        //////////////////////////////////////////////////
        builder.append("</tbody></table></div>");
        builder.append("<table>");
        builder.append("<tr><td id=\"item\">Items: <b>");
        builder.append(row);
        builder.append("</b></td></tr></table>");
        builder.append("</div></body></html>");
        // A fresh document from the kit keeps the stylesheet; setText then parses the HTML into
        // it.
        Document doc = kit.createDefaultDocument();
        jEditorPane.setDocument(doc);
        jEditorPane.setText(builder.toString());
        // The dialog is modal on the home frame, so this call blocks until it is closed.
        BillPrintDialog dialog = new BillPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, jEditorPane);
        dialog.setLocationRelativeTo(TilesAppHomeFrame.STOCK_HOME_FRAME);        
        dialog.setVisible(true);
    }
    /**
     * Builds the narrow roll-paper version of the same pre-order list into rollPane without
     * showing it; takeRollPrintOut displays it afterwards.
     */
    private void printReceiptBill(JButton btn) {
        int rowSize = tableModel.getRowCount();
        if (rowSize == 0) {
            return;
        }
        // A new pane is created on each call, replacing any earlier roll receipt.
        rollPane = new JEditorPane();
        rollPane.setEditable(false);

        MyHTMLEditorKit kit = new MyHTMLEditorKit();
        PrintSettingPage settingPage = new PrintSettingPage();
        settingPage.addStyleSheetProperty(kit);
        rollPane.setEditorKit(kit);
        String imgsrc = "";
        // The logo path is turned into a file URL for the img tag; if conversion fails imgsrc
        // stays empty.
        if (ToolProperties.IMAGE_PATH != null) {
            try {
                File f = new File(ToolProperties.IMAGE_PATH);
                imgsrc = f.toURL().toExternalForm();
            } catch (MalformedURLException ee) {
        }
        }
        StringBuilder builder = new StringBuilder("<html><head><title>Bill Receipt</title></head>");
        builder.append("<body>");
        ////////////////////////////////////////////////////////
        //printing starting header
        ////////////////////////////////////////////////////////
        builder.append("<body> <table><tr><td id=\"hdr\" align=center><strong>");        
        // The header lines come from ToolProperties values that are appended as-is into the HTML.
        builder.append(ToolProperties.HEADER_NAME);
        builder.append("</strong></td></tr><tr><td id=\"hdr1\" align=center>");
        builder.append(ToolProperties.CLIENT_FOOTER);
        builder.append("</td></tr><tr><td id=\"hdr2\" align=center><strong>Bill Receipt</strong></td></tr></table>");
        
        builder.append("<div id=\"page\"> <table> <tr> ");
        builder.append("<td> <div id=\"logo\">  <p>  <a href=\"http://www.shop.example/\"><img src='");
        builder.append(imgsrc).append("' width='70' height='55' border='0'></a> </p> </div> </td>");
        builder.append("<td> <p><strong>");
        builder.append(ToolProperties.HEADER_NAME);                //client name
        builder.append("</strong><br>").append(ToolProperties.CLIENT_LAND_MARK).append("<br>");        
        builder.append(ToolProperties.CLIENT_ADDRESS).append(", ");
        builder.append(ToolProperties.CLIENT_LOCATION).append("<br>");
        builder.append("Contact no : ").append(ToolProperties.CLIENT_CONTACT).append("<br>");
        
        builder.append("Mail:").append(ToolProperties.CLIENT_MAIL).append("</td><tr><td></td><td>Stock Check (Pre-Order)<br>Print Date : ");
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        builder.append(simpleformat.format(GlobalUse.getDateTime()));
        builder.append("<br>").append("</td></tr> </table>");
        builder.append("<div id=\"content\"><hr> <table>");
        builder.append("<tbody><tr id=\"thdr\"><td align=LEFT style=\"word-wrap:break-all;\""
                + " width=\"50px\"><strong>Item Description</strong></td><td align=LEFT width=\"30px\"");
        builder.append("><strong>Unit</strong></td><td align=RIGHT width=\"27px\"><strong>Available</strong></td> <td align=RIGHT width=\"30px\"><strong>Ordered</strong></td></tr>");
        
	DecimalFormat format = new DecimalFormat("0.000");
	JDoubleField printValue = new JDoubleField();
        DoubleFormatter printValueFormatter = new DoubleFormatter(format);
	printValue.setDoubleFormatterFactory(new DoubleFormatterFactory(printValueFormatter));
	DecimalFormat qFormat = new DecimalFormat("0.000");
        JDoubleField qtyValue = new JDoubleField();
        DoubleFormatter qtyFormatter = new DoubleFormatter(qFormat);
        qtyValue.setDoubleFormatterFactory(new DoubleFormatterFactory(qtyFormatter));

        ///////////////////////////////////////////////////////
        // printing rows                                     //
        ///////////////////////////////////////////////////////
        double ordered, avail;
        DefaultTableModel tModel = (DefaultTableModel) myTable.getModel();
        int rows = tModel.getRowCount();
        int row = 0;
        // Same selection rules as the A4 bill: view order, only nonzero pre-orders, stripes by
        // printed count, three-decimal values.
        for (int i = 0; i < rows; i++) {
            int inx = myTable.convertRowIndexToModel(i);
            ordered = (tModel.getValueAt(inx, 7) == null) ? 0 : (double) tModel.getValueAt(inx, 7);
            if (ordered != 0) {
                if (row % 2 == 0) {
                    builder.append("<tr class=\"odd\"><td>");
                } else {
                    builder.append("<tr class=\"even\"><td>");
                }
                builder.append(tModel.getValueAt(inx, 0)); //company
                builder.append("<b>::</b>");                
                builder.append(tModel.getValueAt(inx, 1)); //product name
                builder.append("</td><td align=LEFT>");
                
                builder.append(tModel.getValueAt(inx, 4)); //unit
                builder.append("</td><td align=RIGHT>");
                avail = Double.parseDouble(tModel.getValueAt(inx, 8) + "");
                printValue.setDoubleValue(avail); //available
                builder.append(printValue.getText());
                builder.append("</td><td align=RIGHT>");
                printValue.setDoubleValue(ordered); //ordered
                builder.append(printValue.getText());
                builder.append("</td></tr>");
                row += 1;
            }
        }
        // With no pre-ordered products it returns quietly, with no message, unlike the A4 bill.
        if (row == 0) {
            return;
        } else {
            // Raises a notification with code 5 once at least one row will be printed.
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "", 5);
        }
        //////////////////////////////////////////////////
        // printing total ordered rows and last line    //
        //////////////////////////////////////////////////
        builder.append("</tbody></table></div>");
        builder.append("<hr>");
        builder.append("<table>");
        builder.append("<tr><td id=\"item\">Items: <b>");
        builder.append(row);
        builder.append("</b></td></tr></table><hr>");
        builder.append("</div></body></html>");
        Document doc = kit.createDefaultDocument();

        rollPane.setDocument(doc);
        rollPane.setText(builder.toString());        
    }

    /**
     * Shows the roll receipt last built by printReceiptBill in a modal dialog on the home frame;
     * without a prior build it does nothing.
     */
    protected void takeRollPrintOut() {
        if (rollPane != null) {
            BillRollPrintDialog dialog = new BillRollPrintDialog(TilesAppHomeFrame.STOCK_HOME_FRAME, true, rollPane);
            dialog.setLocationRelativeTo(TilesAppHomeFrame.STOCK_HOME_FRAME);
            dialog.setVisible(true);
        }
    }

}
