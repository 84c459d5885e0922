/*
 * A Swing form that adds a new product record or edits a stored one through Hibernate. It is
 * opened from a product list, quick-sale or sales-cart panel and hands control back to that panel
 * when done. The constructor builds the widgets; defaultSettings then fills the company and unit
 * combos from the database and wires validation groups whose fatal problems disable the Add/Update
 * button. In edit mode the stored product is loaded and kept as a snapshot, so a save with no
 * changes is refused. Saving runs in one session and transaction, then refreshes or closes the
 * owning panel and posts a notification.
 */
package tile.app.ui;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.SingleAlignPanel;
import com.alee.extended.window.WebPopOver;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Problems;
import org.netbeans.validation.api.Severity;
import org.netbeans.validation.api.Validator;
import org.netbeans.validation.api.ValidatorUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.netbeans.validation.api.ui.GroupValidator;
import org.netbeans.validation.api.ui.ValidationUI;

import tile.app.entity.Companyname;
import tile.app.entity.Measuretype;
import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;
import tile.app.renderer.ComboRenderer;

public class ProductEditPanel extends JPanel {

	/**
	 * Company ids in the same order as the names added to compComboBox by loadCompanies, so the
	 * combo's selected index is also the index into this array. It stays null until loadCompanies
	 * succeeds.
	 */
	private int[] companyIds = null;
	/**
	 * Top-level validation group. It checks the required numeric and HSN fields directly, and the
	 * cross-field groups from defaultSettings are nested into it.
	 */
	private final SwingValidationGroup panelValidationGroup = SwingValidationGroup
			.create();
	/**
	 * Typed alias of availTextField, assigned in defaultSettings. It holds the stock quantity, and
	 * settingTotal changes its decimal count.
	 */
	private JNumberEntryField<Double> totTal = null;
	/**
	 * Typed aliases of the generated price text fields, assigned in defaultSettings so their
	 * values can be read as numbers.
	 */
	private JNumberEntryField<Double> selling;
	private JNumberEntryField<Double> discount;
	private JNumberEntryField<Double> retail;
	private JNumberEntryField<Double> whole;

	/**
	 * Typed alias of gstTextField, limited to 0..99 in defaultSettings.
	 */
	private JNumberEntryField<Integer> gst = null;
	/**
	 * The product as loaded from the database in edit mode. After each successful update it is
	 * replaced by the saved object, so the no-change check always compares against the last stored
	 * values.
	 */
	private Productname oldProductname;
	/**
	 * 0 means add a new product. 1 makes defaultSettings relabel the button and load the stored
	 * product; createButtonActionPerformed treats every non-zero value as an update.
	 */
	private final short actionCode;
	/**
	 * Only one of these three owner references is set by the constructor. The save and cancel
	 * handlers test them in this order to decide which panel to refresh or close.
	 */
	private ProductViewPanel productViewPanel;
	private SalesCartPanel salesCartPanel;
	private QuickSalePanel quickSalePanel;

	/**
	 * Id of the product being edited. The uniqueness validators skip the row with this id, so a
	 * product never clashes with its own name or code.
	 */
	private final int productId;

	/**
	 * The discount-percentage pop-over currently shown, if any. It is kept so a second click on
	 * the percent button can dispose the old one first.
	 */
	private WebPopOver popOver;

	/**
	 * myPanel must be a ProductViewPanel, a QuickSalePanel or a SalesCartPanel; any other type
	 * fails the cast in the last branch. initComponents must run before defaultSettings, because
	 * defaultSettings casts and configures the fields it creates.
	 */
	public ProductEditPanel(int prodId, short actionCode, JPanel myPanel) {
		this.actionCode = actionCode;
		this.productId = prodId;
		if (myPanel instanceof ProductViewPanel) {
			productViewPanel = (ProductViewPanel) myPanel;
		} else if (myPanel instanceof QuickSalePanel) {
			quickSalePanel = (QuickSalePanel) myPanel;
		} else {
			salesCartPanel = (SalesCartPanel) myPanel;
		}
		initComponents();
		defaultSettings();
	}

	/**
	 * Painting is handed entirely to GlobalUse.paintBackground; super.paintComponent is not called
	 * here.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		GlobalUse.paintBackground(g, this);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// The three price fields and the quantity field are created as JNumberEntryField but
		// stored in JTextField variables. defaultSettings casts them back to reach getNumber and
		// setNumber.
		companyNameLabel = new JLabel();
		compComboBox = new MyWebComboBox();
		nameLabel = new JLabel();
		nameTextField = new MyTextEntryField();
		measureLabel = new JLabel();
		measureComboBox = new MyWebComboBox();
		availLabel = new JLabel();
		availTextField = new JNumberEntryField(0d, 12, 3, 0d,
				999999999.999d, true);
		cancelButton = new MyWebButton();
		createButton = new MyWebButton();
		upperCheckBox = new MyWebCheckBox();
		hsnLabel = new JLabel();
		hsnTextField = new MyTextEntryField(60);
		sellingLabel = new JLabel();
		discountLabel = new JLabel();
		codeLabel = new JLabel();
		sellingTextField = new JNumberEntryField(0.00d, 12, 2,
				0.10d, 999999999.99d, true);
		discountTextField = new JNumberEntryField(0.00d, 12, 2,
				0d, 999999999.99d, true);
		codeTextField = new MyTextEntryField(60);
		locationLabel = new JLabel();
		locationTextField = new MyTextEntryField(60);
		percentButton = new MyWebButton();
		gstLabel = new JLabel();
		gstTextField = new JNumberEntryField(0, 12, 0, 0, 99,
				true);
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		wholeText = new JNumberEntryField(0d, 12,
				2, 0d, 999999999.99d, true);
		jLabel3 = new JLabel();
		retailText = new JNumberEntryField(0d, 12,
				2, 0d, 999999999.99d, true);

		companyNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		companyNameLabel.setText("Company Name");

		nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		nameLabel.setText("New Product Name");

		measureLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		measureLabel.setText("Product Unit");

		// Changing the unit reformats the stock quantity through settingTotal. Programmatic
		// selections also trigger this, including those made while the combo is filled and while a
		// product is loaded.
		measureComboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				measureComboBoxActionPerformed(evt);
			}
		});

		availLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		availLabel.setText("Available in Stock ");

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		createButton.setText("Add");
		createButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				createButtonActionPerformed(evt);
			}
		});

		upperCheckBox.setText("Uppercase");

		hsnLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		hsnLabel.setText("HSN / SAC Code");

		sellingLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		sellingLabel.setText("Unit Price (MRP)");

		discountLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		discountLabel.setText("Discount Price");

		codeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		codeLabel.setText("Code Name");

		locationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		locationLabel.setText("Product Location");

		percentButton.setText("Calculate %");
		percentButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				percentButtonActionPerformed(evt);
			}
		});

		gstLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		gstLabel.setText("GST %");

		jLabel1.setText("SGST + CGST");

		jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel2.setText("WholeSale Price");

		jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel3.setText("Retail Price");

		// Horizontal layout: a right-aligned label column and a field column. The GST, discount
		// and wholesale/retail rows have fixed-width pieces packed to the left, and the button row
		// sits at the top of the field column.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
										.addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(gstLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(locationLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(codeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(discountLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(sellingLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
												.addGap(0, 0, Short.MAX_VALUE)
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
														.addComponent(availLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(measureLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(nameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(companyNameLabel, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)))
										.addComponent(hsnLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
												.addComponent(upperCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(createButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
												.addGap(0, 0, 0)
												.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
										.addComponent(compComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(nameTextField)
										.addComponent(measureComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(availTextField, GroupLayout.Alignment.TRAILING)
										.addComponent(hsnTextField, GroupLayout.Alignment.TRAILING)
										.addComponent(sellingTextField, GroupLayout.Alignment.TRAILING)
										.addComponent(codeTextField, GroupLayout.Alignment.TRAILING)
										.addComponent(locationTextField, GroupLayout.Alignment.TRAILING)
										.addGroup(layout.createSequentialGroup()
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addGroup(layout.createSequentialGroup()
																.addComponent(gstTextField, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(ComponentPlacement.RELATED)
																.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE))
														.addGroup(layout.createSequentialGroup()
																.addComponent(discountTextField, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
																.addGap(2, 2, 2)
																.addComponent(percentButton, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE))
														.addGroup(layout.createSequentialGroup()
																.addComponent(wholeText, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
																.addGap(0, 0, 0)
																.addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
																.addGap(0, 0, 0)
																.addComponent(retailText, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)))
												.addGap(0, 0, Short.MAX_VALUE)))
								.addContainerGap())
		);
		// Vertical layout: one baseline-aligned row per label and field pair in form order, with
		// the checkbox and buttons last.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(companyNameLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
										.addComponent(compComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
										.addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(measureLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
										.addComponent(measureComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(availLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
										.addComponent(availTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(hsnLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
										.addComponent(hsnTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(sellingLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
										.addComponent(sellingTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(wholeText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabel3)
										.addComponent(retailText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
										.addComponent(discountTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(percentButton))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
										.addComponent(codeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(locationLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
										.addComponent(locationTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(gstLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
										.addComponent(gstTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(cancelButton)
										.addComponent(createButton)
										.addComponent(upperCheckBox))
								.addContainerGap())
		);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Keeps the quantity's decimal places in step with the chosen unit.
	 */
	private void measureComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_measureComboBoxActionPerformed
		settingTotal();
	}//GEN-LAST:event_measureComboBoxActionPerformed

	/**
	 * Builds the product from the form and saves it in one transaction: a new row when actionCode
	 * is 0, otherwise an update of the stored row. On success it refreshes or closes the owning
	 * panel and posts a notification. On a HibernateException it posts an error notification and
	 * rolls back. The session is closed in every case.
	 */
	private void createButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_createButtonActionPerformed
		Productname prodDetail = new Productname();
		String pName = nameTextField.getText().trim();
		if (upperCheckBox.isSelected()) {
			pName = pName.toUpperCase();
		}
		prodDetail.setProductName(pName);
		double myDis = 0.0d;
		// The discount field is hidden, so when adding its text is empty and the discount is
		// stored as 0. In edit mode it holds the value loaded from the product.
		if ((discount.getText().trim()).length() != 0) {
			myDis = discount.getNumber();
		}
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Companyname comp = new Companyname();
			// The company is referenced by id only: a transient Companyname with just the id set
			// is enough for the association.
			comp.setId(companyIds[compComboBox.getSelectedIndex()]);
			prodDetail.setCompanyname(comp);
			Measuretype mType = new Measuretype();
			// The unit id is the combo position plus one, so the third entry (index 2) is saved as
			// id 3. This holds only while the units are listed in id order starting at 1.
			mType.setId(measureComboBox.getSelectedIndex() + 1);
			prodDetail.setMeasuretype(mType);
			prodDetail.setHsnNo(hsnTextField.getText());
			prodDetail.setTotalQuantity(totTal.getNumber());
			prodDetail.setPricePerQuantity(selling.getNumber());
			prodDetail.setGst(gst.getNumber());
			prodDetail.setDiscount(myDis);
			String codeName = codeTextField.getText().trim();
			prodDetail.setProductCode(codeName);
			String locText = locationTextField.getText().trim();
			prodDetail.setTrackNo(locText);
			// An empty wholesale or retail field is stored as 0 instead of calling getNumber on
			// blank text.
			double ret = retail.getText().isEmpty() ? 0d : retail.getNumber();
			double who = whole.getText().isEmpty() ? 0d : whole.getNumber();

			if (actionCode == 0) {
				prodDetail.setCreatedOn(new Date());
				prodDetail.setCreatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
				prodDetail.setWholesalePrice(who);
				prodDetail.setRetailPrice(ret);
				session.save(prodDetail);
			} else {
				// The empty-selection check exists only on the update path. Returning inside the
				// try still runs the finally block, which closes the session without committing.
				Object compName = compComboBox.getSelectedItem();
				if (compName == null) {
					GlobalUse.showUserInformationMessage(createButton, "Company name is not exist", JOptionPane.WARNING_MESSAGE);
					return;
				}
				// Refuses the save when every edited value equals the snapshot. Names are compared
				// exactly, so turning on Uppercase alone counts as a change. The discount is
				// compared using discount.getNumber(), not myDis.
				if (Objects.equals(oldProductname.getCompanyname().getId(), comp.getId())
						&& pName.equals(oldProductname.getProductName())
						&& totTal.getNumber().doubleValue() == oldProductname.getTotalQuantity()
						&& Objects.equals(prodDetail.getHsnNo(), oldProductname.getHsnNo())
						&& oldProductname.getMeasuretype().getId() == (measureComboBox.getSelectedIndex() + 1)
						&& Objects.equals(selling.getNumber(), oldProductname.getPricePerQuantity())
						&& Objects.equals(discount.getNumber(), oldProductname.getDiscount())
						&& Objects.equals(codeName, oldProductname.getProductCode())
						&& prodDetail.getGst() == oldProductname.getGst()
						&& Objects.equals(oldProductname.getWholesalePrice(), who)
						&& Objects.equals(oldProductname.getRetailPrice(), ret)
						&& Objects.equals(locText, oldProductname.getTrackNo())) {

					GlobalUse.showUserInformationMessage(createButton, "No change in the product", JOptionPane.WARNING_MESSAGE);
					return;
				}
				// Loads a fresh managed copy in this session and copies the form values onto it.
				// The snapshot in oldProductname came from an earlier, already closed session, so
				// it is not updated directly.
				Productname prodObject = (Productname) session.get(Productname.class, productId);
				prodObject.setProductName(pName);
				prodObject.setCompanyname(comp);
				prodObject.setMeasuretype(mType);
				prodObject.setTotalQuantity(totTal.getNumber());
				prodObject.setHsnNo(hsnTextField.getText());
				prodObject.setPricePerQuantity(selling.getNumber());
				prodObject.setGst(gst.getNumber());
				prodObject.setDiscount(myDis);
				prodObject.setTrackNo(locText);
				prodObject.setProductCode(codeName);
				prodObject.setWholesalePrice(who);
				prodObject.setRetailPrice(ret);

				prodObject.setUpdatedBy(ToolProperties.STOCK_ADMIN_USERNAME);
				prodObject.setUpdatedOn(new Date());
				session.update(prodObject);
				oldProductname = prodObject;
			}
			// The owner is refreshed only after the commit succeeds. The product list reloads its
			// data, the quick-sale panel closes its popup, and the sales cart closes its popup and
			// re-runs its filter.
			tx.commit();
			if (productViewPanel != null) {
				productViewPanel.loadMyData(true);
			} else if (quickSalePanel != null) {
				quickSalePanel.closePopup();
			} else {
				salesCartPanel.closePopup();
				salesCartPanel.doFilter();
			}
			TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(null, "Product Name <b>" + pName + "</b> has been " + (actionCode == 0 ? "added" : "updated")
					+ " under " + compComboBox.getSelectedItem(),
					1);
		} catch (HibernateException e) {
			// The exception is handed to the notification together with the message, and the
			// rollback follows.
			TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, "Product Name <b>" + pName + "</b> has not been " + (actionCode == 0 ? "added" : "updated")
					+ " under " + compComboBox.getSelectedItem(),
					0);
			HibernateUtil.rollback(tx);
		} finally {
			HibernateUtil.close(session);
		}
	}//GEN-LAST:event_createButtonActionPerformed

	/**
	 * Closes the popup of whichever owning panel opened this form, without saving.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
		if (productViewPanel != null) {
			productViewPanel.closePopup();
		} else if (quickSalePanel != null) {
			quickSalePanel.closePopup();
		} else {
			salesCartPanel.closePopup();
		}
	}//GEN-LAST:event_cancelButtonActionPerformed

	/**
	 * Opens a pop-over that shows the current discount as a percentage of the price and lets the
	 * user type a new percentage, which is converted back into a discount amount. With price 200
	 * and discount 30 it shows 15.00; entering 10 writes 20.00 into the discount field.
	 */
	private void percentButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_percentButtonActionPerformed
		// Only one pop-over is kept: a still-visible earlier one is disposed before a new one
		// replaces it in popOver.
		if (popOver != null && (popOver.isVisible() || popOver.isShowing())) {
			popOver.dispose();
		}
		double sell = selling.getText().isEmpty() ? 0d : selling.getNumber();
		double dis = discount.getText().isEmpty() ? 0d : discount.getNumber();
		double per = 0d;
		// Without a price the percentage cannot be computed, because it would divide by zero. The
		// user gets an error and no pop-over opens.
		if (sell == 0d) {
			GlobalUse.showUserInformationMessage(selling, "Price is not entered", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (dis != 0d) {
			per = (dis / sell) * 100d;
		}
		popOver = new WebPopOver(percentButton);
		popOver.setCloseOnFocusLoss(true);
		popOver.setMargin(10);
		popOver.setMovable(false);
		popOver.setLayout(new VerticalFlowLayout());
		popOver.add(new MyWebLabel("Discount percentage(%)"));
		final JNumberEntryField<Double> percent = new JNumberEntryField<>(per, 12, 2, 0d, 100d, true);
		percent.setText(String.format("%.2f", per));
		percent.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
		percent.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
		// The starting value, used by the Change button to detect that the percentage was not
		// edited.
		final double lastPer = percent.getNumber();
		popOver.add(new JPopupMenu.Separator());
		popOver.add(percent);
		MyWebButton disBtn = new MyWebButton();
		disBtn.setText("Change");
		disBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty field reads as 0. A percentage of 0 changes nothing and leaves the
				// pop-over open; any other new value sets the discount and closes it.
				double myPer = percent.getText().isEmpty() ? 0d : percent.getNumber();
				if (lastPer == myPer) {
					GlobalUse.showUserInformationMessage(percent, "No change in %", JOptionPane.WARNING_MESSAGE);
					return;
				}
				if (myPer != 0d) {
					double myDis = (myPer / 100d) * sell;
					discount.setText(String.format("%.2f", myDis));
					popOver.dispose();
				}
			}
		});
		MyWebButton canBtn = new MyWebButton();
		canBtn.setText("Cancel");
		canBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				popOver.dispose();
			}
		});
		popOver.add(new SingleAlignPanel(new GroupPanel(-6, new Component[]{canBtn, disBtn}), SwingConstants.RIGHT).setMargin(0, 0, 0, 0));
		popOver.show(percentButton);
	}//GEN-LAST:event_percentButtonActionPerformed

	/**
	 * Finishes setup after initComponents. It casts and styles the numeric fields, hides the
	 * discount controls, fills the combos, wires validation and, in edit mode, loads the product.
	 * The order matters: totTal must be assigned before loadCompanies, whose unit selections call
	 * settingTotal, and the combos must be filled before loadProductDetails selects items in them
	 * by name.
	 */
	private void defaultSettings() {
		totTal = (JNumberEntryField) availTextField;
		totTal.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
		totTal.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
		totTal.setNullAllowed(false);
		hsnLabel.setToolTipText("Harmonized System Nomenclature / Services Accounting Code");

		selling = (JNumberEntryField) sellingTextField;
		selling.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
		selling.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
		// Prices start blank rather than showing 0, so the blank-as-zero reads elsewhere treat
		// them as not entered.
		selling.setText("");
		whole = (JNumberEntryField) wholeText;
		whole.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
		whole.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
		whole.setText("");
		retail = (JNumberEntryField) retailText;
		retail.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
		retail.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
		retail.setText("");
		discount = (JNumberEntryField) discountTextField;
		discount.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
		discount.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
		discount.setText("");
		// The discount field, its label and the percent button are hidden. The discount is still
		// validated, loaded and saved like the other fields.
		discount.setVisible(false);
		discountLabel.setVisible(false);
		percentButton.setVisible(false);
		gst = (JNumberEntryField) gstTextField;
		gst.setRange(0, 99);
		gst.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
		gst.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
		ComboRenderer rend = new ComboRenderer();
		compComboBox.setRenderer(rend);
		measureComboBox.setRenderer(rend);
		loadCompanies();
		// Shared UI for every validation group. A fatal problem disables the Add/Update button,
		// and a warning or a cleared problem enables it again.
		ValidationUI reduction
				= new ValidationUI() {

					@Override
					public void showProblem(Problem problem) {
						if (problem != null && problem.isFatal()) {
							createButton.setEnabled(false);
						} else {
							createButton.setEnabled(true);
						}
					}

					@Override
					public void clearProblem() {
						showProblem(null);
					}
				};
		// Each group below pairs a GroupValidator, which checks several fields together, with
		// per-field string validators. Any edit in a member field re-runs that group's check.
		SwingValidationGroup uniqueGroup = SwingValidationGroup.create(new UniqueFieldValidator(),
				reduction);
		uniqueGroup.add(nameTextField, ToolProperties.OBJECT_NAME_VALIDATOR);
		nameTextField.setColumns(20);
		SwingValidationGroup reductionGroup = SwingValidationGroup.create(new ReductionValidator(),
				reduction);
		// Discount and price share this group, so editing either one re-checks that the discount
		// stays below the price.
		reductionGroup.add(discount, StringValidators.NO_WHITESPACE);
		reductionGroup.add(selling, StringValidators.NO_WHITESPACE);
		SwingValidationGroup retailGroup = SwingValidationGroup.create(new RetailValidator(),
				reduction);
		retailGroup.add(whole, StringValidators.NO_WHITESPACE);
		retailGroup.add(retail, StringValidators.NO_WHITESPACE);
		// The selling price is also in the retail group, so lowering it re-checks the wholesale
		// and retail limits.
		retailGroup.add(selling, StringValidators.NO_WHITESPACE);
		panelValidationGroup.add(totTal, StringValidators.REQUIRE_VALID_NUMBER);
		panelValidationGroup.add(selling, StringValidators.REQUIRE_VALID_NUMBER);
		panelValidationGroup.add(gst, StringValidators.REQUIRE_VALID_NUMBER);
		// The HSN/SAC code may have no whitespace and at most 30 characters.
		Validator<String> hsnValidator = ValidatorUtils.merge(StringValidators.NO_WHITESPACE,
				ValidatorUtils.merge(StringValidators.maxLength(30)));
		panelValidationGroup.add(hsnTextField, hsnValidator);
		SwingValidationGroup uniqueGroup1 = SwingValidationGroup.create(new UniqueCodeValidator(),
				reduction);
		// The code must be non-empty, and UniqueCodeValidator rejects a code already used by
		// another product.
		uniqueGroup1.add(codeTextField, ValidatorUtils.merge(StringValidators.REQUIRE_NON_EMPTY_STRING));
		// Nesting the groups makes panelValidationGroup validate them along with its own fields,
		// and the same UI is added so its result also drives the button.
		panelValidationGroup.addItem(reductionGroup, true);
		panelValidationGroup.addItem(retailGroup, true);
		panelValidationGroup.addItem(uniqueGroup1, true);
		panelValidationGroup.addItem(uniqueGroup, true);
		panelValidationGroup.addUI(reduction);
		// Edit mode: the button becomes Update and the form is filled from the stored product,
		// after validation is wired.
		if (actionCode == 1) {
			createButton.setText("Update");
			loadProductDetails();
		}
		upperCheckBox.setToolTipText("Select to change product name in uppercase");
		// Toggling the checkbox rewrites the whole name in upper or lower case. Unchecking
		// lower-cases everything, not the text as first typed.
		upperCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String text = nameTextField.getText().trim();
				if (upperCheckBox.isSelected()) {
					upperCheckBox.setToolTipText("Deselect to change product name in lowercase");
					nameTextField.setText(text.toUpperCase());
				} else {
					upperCheckBox.setToolTipText("Select to change product name in uppercase");
					nameTextField.setText(text.toLowerCase());
				}
			}
		});
	}

	/**
	 * Fills compComboBox and companyIds in one pass over the same (id, name) rows, so position i
	 * of the combo and of the array describe the same company. Then it lists the unit names and
	 * preselects QTY. On a HibernateException a notification is shown and the combos keep whatever
	 * was added so far.
	 */
	private void loadCompanies() {
		Session session = null;
		try {
			session = HibernateUtil.getSession();
			Criteria crit = session.createCriteria(Companyname.class);
			ProjectionList plist = Projections.projectionList();
			plist.add(Projections.property("id"));
			plist.add(Projections.property("name"));
			crit.setProjection(plist);
			@SuppressWarnings("unchecked")
			List<Object[]> resultList = crit.list();
			// The array is sized to the result count, so an empty company table gives an empty
			// array and an empty combo.
			companyIds = new int[resultList.size()];
			int ind = 0;
			for (Object[] o : resultList) {
				companyIds[ind] = (int) o[0];
				compComboBox.addItem(o[1].toString());
				ind++;
			}
			crit = session.createCriteria(Measuretype.class);
			crit.setProjection(Projections.property("typeName"));
			@SuppressWarnings("unchecked")
			List<String> mList = crit.list();
			for (Object o : mList) {
				measureComboBox.addItem((String) o);
			}
			// Preselects the unit named QTY. If there is no item with that name, JComboBox keeps
			// the current selection.
			measureComboBox.setSelectedItem("QTY");
		} catch (HibernateException e) {
			TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
		} finally {
			HibernateUtil.close(session);
		}
	}

	/**
	 * Fills the form from the stored product and keeps it as the snapshot for the no-change check.
	 */
	private void loadProductDetails() {
		Session session = null;
		try {
			session = HibernateUtil.getSession();
			Productname product = (Productname) session.get(Productname.class, productId);
			oldProductname = product;
			nameTextField.setText(product.getProductName());
			// The combos are matched by display name. The unit is selected before the quantity is
			// set, so settingTotal has already fixed the decimal count when the stored quantity is
			// written.
			compComboBox.setSelectedItem(product.getCompanyname().getName());
			measureComboBox.setSelectedItem(product.getMeasuretype().getTypeName());
			totTal.setNumber(product.getTotalQuantity());
			hsnTextField.setText(product.getHsnNo());
			selling.setNumber(product.getPricePerQuantity());
			discount.setNumber(product.getDiscount());
			codeTextField.setText(product.getProductCode());
			locationTextField.setText(product.getTrackNo());
			gst.setNumber(product.getGst());
			whole.setNumber(product.getWholesalePrice());
			retail.setNumber(product.getRetailPrice());
		} catch (HibernateException e) {
			TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
		} finally {
			HibernateUtil.close(session);
		}
	}

	/**
	 * Fatal problem when another product of the selected company has the same name, ignoring case
	 * and space characters. For example, "Red Tile" and "REDTILE" clash unless the match is the
	 * edited product itself.
	 */
	private class UniqueFieldValidator
			extends GroupValidator {

		@Override
		@SuppressWarnings("unchecked")
		protected void performGroupValidation(Problems prblms) {
			Problem result = null;
			Session session = null;
			try {
				session = HibernateUtil.getSession();
				Criteria crit = session.createCriteria(Productname.class);
				crit.createCriteria("companyname", "c");
				// Only products of the company currently selected in compComboBox are checked,
				// looked up through the parallel companyIds array.
				crit.add(Restrictions.eq("c.id", companyIds[compComboBox.getSelectedIndex()]));
				ProjectionList plist = Projections.projectionList();
				plist.add(Projections.property("id"));
				plist.add(Projections.property("productName"));
				crit.setProjection(plist);
				List<Object[]> resultList = crit.list();
				if (resultList != null) {
					// replaceAll with the pattern " " removes only space characters; tabs and
					// other whitespace are kept.
					String productName = nameTextField.getText().trim().replaceAll(" ", "");
					for (Object[] o : resultList) {
						int pid = (int) o[0];
						String pName = o[1].toString().trim().replaceAll(" ", "");
						if (pName.equalsIgnoreCase(productName) && pid != productId) {
							result = new Problem("Product name is exist", Severity.FATAL);
							break;
						}
					}
				}
			} catch (HibernateException e) {
			} finally {
				HibernateUtil.close(session);
			}
			if (result != null) {
				prblms.add(result);
			}
		}
	}

	/**
	 * Fatal problem when any product of any company already has the entered code, compared
	 * ignoring case and spaces, and excluding the edited product. The query is marked cacheable.
	 */
	private class UniqueCodeValidator
			extends GroupValidator {

		@Override
		@SuppressWarnings("unchecked")
		protected void performGroupValidation(Problems prblms) {
			Problem result = null;
			Session session = null;
			try {
				session = HibernateUtil.getSession();
				Criteria crit = session.createCriteria(Productname.class);
				crit.setCacheable(true);
				ProjectionList plist = Projections.projectionList();
				plist.add(Projections.property("id"));
				plist.add(Projections.property("productCode"));
				crit.setProjection(plist);
				List<Object[]> resultList = crit.list();
				if (resultList != null) {
					String prodCode = codeTextField.getText().trim().replaceAll(" ", "");
					for (Object[] o : resultList) {
						int pId = (int) o[0];
						String pCode = (String) o[1];
						if (pCode.trim().replaceAll(" ", "").equalsIgnoreCase(prodCode) && pId != productId) {
							result = new Problem("Product code is exist", Severity.FATAL);
							break;
						}
					}
				}
			} catch (HibernateException e) {
			} finally {
				HibernateUtil.close(session);
			}
			if (result != null) {
				prblms.add(result);
			}
		}
	}

	/**
	 * Compares the raw discount and price text. A discount equal to the price is only a warning,
	 * so saving stays enabled, while a larger discount is fatal; with price 100, a discount of 100
	 * warns and 120 blocks. If either text does not parse, for example when blank, no problem is
	 * reported.
	 */
	private class ReductionValidator
			extends GroupValidator {

		@Override
		protected void performGroupValidation(Problems prblms) {
			Problem result = null;
			try {
				double dis = Double.parseDouble(discount.getText());
				double profit = Double.parseDouble(selling.getText());
				if (!(profit > dis)) {
					if (profit == dis) {
						result = new Problem("Discount is optimum value!", Severity.WARNING);
					} else {
						result = new Problem("Discount is too high !", Severity.FATAL);
					}
				}
			} catch (NumberFormatException e) {
			}
			if (result != null) {
				prblms.add(result);
			}
		}
	}

	/**
	 * Wholesale and retail prices must not exceed the selling price, with blank fields read as 0.
	 * Wholesale is checked first, and only one problem is reported: with selling 100, wholesale
	 * 120 and retail 150, only the wholesale message appears. A blank selling price with any
	 * positive wholesale price is fatal.
	 */
	private class RetailValidator
			extends GroupValidator {

		@Override
		protected void performGroupValidation(Problems prblms) {
			Problem result = null;
			try {
				double ret = retail.getText().isEmpty() ? 0d : retail.getNumber();
				double who = whole.getText().isEmpty() ? 0d : whole.getNumber();
				double sell = selling.getText().isEmpty() ? 0d : selling.getNumber();
				if (sell < who) {
					result = new Problem("WholeSale price is too high !", Severity.FATAL);
				} else if (sell < ret) {
					result = new Problem("Retail price is too high !", Severity.FATAL);
				}
			} catch (NumberFormatException e) {
			}
			if (result != null) {
				prblms.add(result);
			}
		}
	}

	/**
	 * Switches the quantity field between whole numbers (measure index 0) and three decimals (any
	 * other index). It reads the current number before changing the decimal count and writes it
	 * back afterwards so the field is redisplayed in the new format.
	 */
	private void settingTotal() {
		int index = GlobalUse.getMeasureIndex(measureComboBox.getSelectedItem());
		double tot = totTal.getNumber();
		switch (index) {
			case 0:
				totTal.setDecimalCount(0);
				break;
			default:
				totTal.setDecimalCount(3);
				break;
		}
		totTal.setNumber(tot);
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JLabel availLabel;
	/**
	 * Holds the JNumberEntryField created in initComponents. totTal is the same object, typed for
	 * numeric access; the other numeric fields below are aliased the same way.
	 */
	private JTextField availTextField;
	private JButton cancelButton;
	private JLabel codeLabel;
	private JTextField codeTextField;
	/**
	 * Items are company names, in the same order as companyIds.
	 */
	private JComboBox<String> compComboBox;
	private JLabel companyNameLabel;
	private JButton createButton;
	private JLabel discountLabel;
	private JTextField discountTextField;
	private JLabel gstLabel;
	private JTextField gstTextField;
	private JLabel hsnLabel;
	private JTextField hsnTextField;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel locationLabel;
	private JTextField locationTextField;
	/**
	 * Items are unit type names. The selected index plus one is saved as the unit id.
	 */
	private JComboBox<String> measureComboBox;
	private JLabel measureLabel;
	private JLabel nameLabel;
	private JTextField nameTextField;
	private JButton percentButton;
	private JTextField retailText;
	private JLabel sellingLabel;
	private JTextField sellingTextField;
	private JCheckBox upperCheckBox;
	private JTextField wholeText;
	// End of variables declaration//GEN-END:variables
}
