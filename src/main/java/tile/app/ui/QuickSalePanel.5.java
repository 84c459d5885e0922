package tile.app.ui;

import com.alee.managers.tooltip.TooltipManager;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.panel.SingleAlignPanel;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.text.WebTextArea;
import com.alee.laf.text.WebTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.softsmithy.lib.swing.JDoubleField;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.japura.gui.ButtonTextField;

import tile.app.entity.Customername;
import tile.app.entity.Paymenttype;
import tile.app.entity.Placename;
import tile.app.entity.Salesorder;
import tile.app.entity.Stockadmin;
import tile.app.model.HibernateUtil;
import tile.app.renderer.ComboRenderer;

public class QuickSalePanel extends JPanel {

    private MyWebComboBox custNameCombo;
    private MyWebComboBox custPlaceCombo;
    protected MyWebComboBox newPlaceCombo;
    private boolean isContactType;
    private String lastNumber;
    private MyTextEntryField addrText;
    private ArrayList<Integer> custIds;
    private ArrayList<Integer> adminIds;
    private ArrayList<Short> placeIds;
    private int custId = 0;
    private JDoubleField payTextField;
    private JDoubleField balTextField;
    private MyWebLabel balLabel;
    private final SwingValidationGroup validationGroup = SwingValidationGroup.create();
    private MyWebPopOver popOver;
    private WebPopOver pOver;
    private WebTextArea textAddress;
    private WebTextArea newAddress;

    private void getCustomerDetails(ButtonTextField comField) {
	GlobalUse.closeUserInformationMessage();
	custId = 0;
	String newNumber = comField.getText().trim();
	custPlaceCombo.setSelectedIndex(-1);
	custNameCombo.setSelectedIndex(-1);
	addrText.setText("");
	textAddress.setText("");
	if (newNumber.length() == 0) {
	    return;
	} else if (newNumber.length() != 10) {
	    return;
	} else if (newNumber.equals(lastNumber)) {
	    return;
	}
	Session session = null;
	try {
	    session = HibernateUtil.getSession();
	    Criteria crit = session.createCriteria(Customername.class);
	    crit.add(Restrictions.eq("contactNo", new Long(newNumber)));
	    List resultList = crit.list();
	    if (resultList.isEmpty()) {
		GlobalUse.showUserInformationMessage(comField, "Customer detail is not exist", 0);
	    } else {
		isContactType = true;
		// Fill the form with the first customer having this contact number
		Customername cust = (Customername) resultList.get(0);
		custPlaceCombo.setSelectedItem(cust.getPlacename().getPlaceName());
		custNameCombo.removeAllItems();
		custNameCombo.addItem(cust.getName());
		custNameCombo.setSelectedIndex(0);
		addrText.setText(cust.getAboutCust());
		textAddress.setText(cust.getAddress());
		custId = cust.getId();
		loadCustDetails(null, null, null);
	    }
	} catch (HibernateException e) {
	    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
	} finally {
	    HibernateUtil.close(session);
	    isContactType = false;
	}
    }

    private GroupPanel loadNewCustomerPanel() {
	int leftWidth = 67;
	int rightWidth = 220;
	MyWebLabel custLabel = new MyWebLabel("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>");
	custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	custLabel.setPreferredWidth(leftWidth);
	newPlaceCombo = new MyWebComboBox();
	loadPlace(newPlaceCombo, false);
	newPlaceCombo.setPreferredWidth(rightWidth - 25);
	MyWebButton placeBtn = new MyWebButton();
	placeBtn.setText(" A");
	TooltipManager.setTooltip(placeBtn, "Add new place name");
	placeBtn.setPreferredHeight(24);
	placeBtn.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		showPopup(placeBtn, (short) 7, 0);
	    }
	});
	GroupPanel gp = new GroupPanel(GroupingType.fillFirst, -10, true, newPlaceCombo, placeBtn);
	GroupPanel locPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(), custLabel, gp, new JLabel());
	MyWebLabel nameLabel = new MyWebLabel("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>");
	nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	nameLabel.setPreferredWidth(leftWidth);
	newCustName = new MyTextEntryField(30);
	newCustName.setPreferredSize(new Dimension(rightWidth, 26));
	GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(), nameLabel, newCustName, new JLabel());
	MyWebLabel contLabel = new MyWebLabel("Contact");
	contLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	contLabel.setPreferredWidth(leftWidth);
	newContText = new JNumberEntryField<>(new BigInteger("0"), 13, 0, new BigInteger("1000000000"), new BigInteger("9999999999"), true);
	newContText.setSelectionColor(ToolProperties.COMPONENT_SELECT_COLOR);
	newContText.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
	newContText.setText("");
	newAddress = new WebTextArea(2, 30);
	newAddress.setFontSize(14);
	newAddress.setLineWrap(true);
	newAddress.setWrapStyleWord(true);
	newAddress.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
	newAddress.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
	MyWebButton addrBtn = new MyWebButton();
	addrBtn.setText("Address");
	addrBtn.setPreferredWidth(90);
	addrBtn.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if ((popOver != null) && (popOver.isVisible() || popOver.isShowing())) {
		    popOver.dispose();
		}
		if ((pOver != null) && (pOver.isVisible() || pOver.isShowing())) {
		    pOver.dispose();
		}
		pOver = new WebPopOver(addrBtn);
		pOver.setCloseOnFocusLoss(true);
		pOver.setMargin(10);
		pOver.setMovable(false);
		pOver.setLayout(new VerticalFlowLayout());
		pOver.add(new MyWebLabel("Edit Address"));
		pOver.add(new JPopupMenu.Separator());
		pOver.add(newAddress);
		final String adText = newAddress.getText().trim();
		MyWebButton disBtn = new MyWebButton();
		disBtn.setText("Change");
		disBtn.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			String myText = newAddress.getText().trim();
			if (adText.equalsIgnoreCase(myText)) {
			    GlobalUse.showUserInformationMessage(newAddress, "No change in address", 2);
			} else {
			    pOver.dispose();
			}
		    }
		});
		MyWebButton canBtn = new MyWebButton();
		canBtn.setText("Cancel");
		canBtn.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			pOver.dispose();
		    }
		});
		pOver.add(new SingleAlignPanel(new GroupPanel(-6, canBtn, disBtn), SwingConstants.RIGHT).setMargin(0, 0, 0, 0));
		pOver.setPreferredDirection(PopOverDirection.up);
		pOver.show(addrBtn);
	    }
	});
	GroupPanel newPanel = new GroupPanel(5, false, new JLabel(), newContText, new JLabel());
	GroupPanel addPanel = new GroupPanel(-6, true, newPanel, addrBtn);
	GroupPanel contPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(), contLabel, addPanel, new JLabel());
	MyWebLabel addrLabel = new MyWebLabel("GST #");
	addrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	addrLabel.setPreferredWidth(leftWidth);
	newAddrText = new MyTextEntryField(150);
	newAddrText.setPreferredSize(new Dimension(rightWidth, 26));
	GroupPanel addrPanel = new GroupPanel(GroupingType.fillLast, 3, true, new JLabel(), addrLabel, newAddrText, new JLabel());
	GroupPanel fPanel = new GroupPanel(3, false, namePanel, contPanel, addrPanel);
	GroupPanel oldCust = new GroupPanel(6, false, locPanel, fPanel, new JLabel());
	newPlaceCombo.setRenderer(new ComboRenderer());
	return oldCust;
    }

    protected void loadPlace(WebComboBox placeCombo, boolean loadAdmin) {
	Session session = null;
	try {
	    placeCombo.removeAllItems();
	    session = HibernateUtil.getSession();
	    placeIds = new ArrayList<>();
	    Criteria crit = session.createCriteria(Placename.class);
	    crit.addOrder(Order.asc("placeName"));
	    List resultList = crit.list();
	    for (Object o : resultList) {
		Placename detailObject = (Placename) o;
		placeCombo.addItem(detailObject.getPlaceName());
		placeIds.add(detailObject.getId());
	    }
	    placeCombo.setSelectedIndex(-1);
	    if (loadAdmin) {
		adminCombo.removeAllItems();
		adminIds = new ArrayList<>();
		crit = session.createCriteria(Stockadmin.class);
		ProjectionList clist = Projections.projectionList();
		clist.add(Projections.property("id"));
		clist.add(Projections.property("name"));
		crit.setProjection(clist);
		List<Object[]> myList = crit.list();
		int adId;
		for (Object[] o : myList) {
		    adId = (int) o[0];
		    adminIds.add(adId);
		    adminCombo.addItem(o[1]);
		    if (adId == ToolProperties.STOCK_ADMIN_LOGIN_ID) {
			adminCombo.setSelectedItem(o[1]);
		    }
		}
		crit = session.createCriteria(Paymenttype.class);
		clist = Projections.projectionList();
		clist.add(Projections.property("typeName"));
		crit.addOrder(Order.asc("id"));
		crit.setProjection(clist);
		List<Object> list3 = crit.list();
		for (Object o : list3) {
		    payModCombo.addItem(o);
		}
	    }
	} catch (HibernateException e) {
	    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
	} finally {
	    HibernateUtil.close(session);
	}
    }

    private void loadCustNames(Integer placeId) {
	Session session = null;
	try {
	    custNameCombo.removeAllItems();
	    custIds = new ArrayList<>();
	    session = HibernateUtil.getSession();
	    Criteria crit = session.createCriteria(Customername.class);
	    crit.createCriteria("placename", "p");
	    crit.add(Restrictions.eq("p.id", placeIds.get(placeId)));
	    crit.addOrder(Order.asc("name"));
	    ProjectionList clist = Projections.projectionList();
	    clist.add(Projections.property("id"));
	    clist.add(Projections.property("name"));
	    crit.setProjection(clist);
	    List<Object[]> myList = crit.list();
	    for (Object[] o : myList) {
		custIds.add((int) o[0]);
		custNameCombo.addItem(o[1]);
	    }
	    custNameCombo.setSelectedIndex(-1);
	    oldBalCheckBox.setVisible(false);
	    oldBalPanel.setVisible(false);
	    oldBalTextField.setDoubleValue(0D);
	    if (myList.isEmpty()) {
		GlobalUse.showUserInformationMessage(custNameCombo, "Customer is not available", 2);
	    } else {
		GlobalUse.closeUserInformationMessage();
	    }
	} catch (HibernateException e) {
	    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
	} finally {
	    HibernateUtil.close(session);
	}
    }

    private void updatePriceDetails() {
	if (validationGroup.performValidation() == null) {
	    final BigDecimal tot = (BigDecimal) totTextField.getValue();
	    BigDecimal dis = (BigDecimal) disTextField.getValue();
	    BigDecimal pay = (BigDecimal) payTextField.getValue();
	    final BigDecimal gTot = tot.subtract(dis);
	    BigDecimal bal;
	    BigDecimal oldBal = new BigDecimal(0);
	    if (oldBalPanel.isVisible()) {
		oldBal = new BigDecimal(myOldBal);
	    }
	    boolean isOldPaid = false;
	    if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
		balLabel.setText("Balance Rs");
		if (gTot.max(pay) == pay) {
		    BigDecimal newBal = pay.subtract(gTot);
		    if (!pay.equals(gTot)) {
			if (oldBalPanel.isVisible() && oldBalCheckBox.isSelected()) {
			    if (oldBal.max(newBal) == oldBal) {
				bal = new BigDecimal(0);
				oldBalTextField.setValue(oldBal.subtract(newBal));
			    } else {
				bal = newBal.subtract(oldBal);
				balLabel.setText("Shop Pay");
				oldBalTextField.setValue(new BigDecimal(0));
			    }
			    isOldPaid = true;
			} else {
			    bal = newBal;
			}
		    } else {
			bal = newBal;
		    }
		} else {
		    bal = gTot.subtract(pay);
		}
	    } else {
		if (gTot.max(pay) == pay) {
		    if (!pay.equals(gTot)) {
			balLabel.setText("Shop Pay");
		    }
		    bal = pay.subtract(gTot);
		} else {
		    balLabel.setText("Balance Rs");
		    bal = gTot.subtract(pay);
		}
	    }
	    balTextField.setValue(bal);
	    if (oldBalPanel.isVisible() && !isOldPaid) {
		oldBalTextField.setValue(oldBal);
	    }
	}
    }

    private void loadCustDetails(ButtonTextField contact, MyTextEntryField addr, WebTextArea textArea) {
	Session session = null;
	try {
	    session = HibernateUtil.getSession();
	    Customername objDet = (Customername) session.get(Customername.class, custId);
	    if (contact != null) {
		contact.setText(objDet.getContactNo() + "");
		addr.setText(objDet.getAboutCust());
		textArea.setText(objDet.getAddress());
	    }
	    Set<Salesorder> saleOrder = objDet.getSalesorders();
	    if (!saleOrder.isEmpty()) {
		double saleTot = 0D;
		for (Salesorder sale : saleOrder) {
		    if (sale.getAdjusted() == 'F' && sale.getBalance() != null) {
			saleTot = saleTot + sale.getBalance();
		    }
		}

		if (saleTot != 0.0D) {
		    oldBalPanel.setVisible(true);
		    oldBalCheckBox.setVisible(true);
		    oldBalCheckBox.setSelected(true);
		    oldBalTextField.setDoubleValue(saleTot);
		} else {
		    oldBalPanel.setVisible(false);
		    oldBalCheckBox.setVisible(false);
		    oldBalTextField.setDoubleValue(saleTot);
		}
		myOldBal = saleTot;
		oldBalTextField.setToolTipText(String.format("Old Balance Rs %.2f", saleTot));
	    }
	} catch (HibernateException e) {
	    TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
	} finally {
	    HibernateUtil.close(session);
	}
    }

    private void rebuildGpanel(int idx) {
	int i = 0;
	int myId = Integer.parseInt(pIndexes.get(idx).getName());
	ArrayList<GroupPanel> gps = new ArrayList<>();
	for (GroupPanel gp : rowGrps) {
	    if (i == myId) {
		reValidatePanel(gp);
		gp.setName("remove");
	    } else {
		if (gp.getName() == null) {
		    gps.add(gp);
		} else {
		    reValidatePanel(gp);
		    gp.setName("remove");
		}
	    }
	    i++;
	}
	rowGrps.clear();
	rowGrps = gps;
	rebuild();
	resetAction();
    }
    private final ArrayList<WebTextField> pIndexes = new ArrayList<>();
    protected ArrayList<GroupPanel> rowGrps = new ArrayList<>();
    private MyWebComboBox adminCombo;
    private MyWebComboBox payModCombo;
    private GroupPanel oldBalPanel;
    private MyWebCheckBox oldBalCheckBox;
    private JDoubleField totTextField;
    private JDoubleField disTextField;
    private JDoubleField oldBalTextField;
    private MyTextEntryField newCustName;
    private MyTextEntryField newAddrText;
    private JNumberEntryField<BigInteger> newContText;
    private double myOldBal;
}
