package tile.app.ui;

import com.alee.extended.button.WebSwitch;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.extended.panel.SingleAlignPanel;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.util.DelayedDocumentListener;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;
import valbezo.app.validator.JNumberEntryField;
import org.netbeans.validation.api.builtin.stringvalidation.StringValidators;
import org.netbeans.validation.api.ui.swing.SwingValidationGroup;

import org.softsmithy.lib.swing.JDoubleField;
import org.japura.gui.ButtonTextField;
import tile.app.pgms.SelectItemMenuListener;
import tile.app.renderer.ComboRenderer;

public class QuickSalePanel extends JPanel {

    private final SwingValidationGroup panelValidationGroup = SwingValidationGroup.create();

    private final WebSwitch ws1 = new WebSwitch();

    private GroupPanel catPanel;
    private MyWebComboBox custNameCombo;
    private MyWebComboBox custPlaceCombo;
    private MyWebComboBox adminCombo;
    protected MyWebComboBox newPlaceCombo;
    private GroupPanel oldCustPanel;
    private GroupPanel newCustPanel;
    private GroupPanel oldBalPanel;
    private final MyWebCheckBox walkCheckBox = new MyWebCheckBox();
    private boolean isContactType;
    private ButtonTextField oldContText;
    private WebPanel oldContPanel;
    private MyTextEntryField addrText;
    private ArrayList<Integer> custIds;
    private MyWebCheckBox adjustCheck;
    private MyWebCheckBox oldBalCheckBox;
    private MyWebCheckBox autoPayCheck;
    private int custId = 0;
    private JDoubleField totTextField;
    private JDoubleField disTextField;
    private JDoubleField payTextField;
    private JDoubleField balTextField;
    private JDoubleField oldBalTextField;
    private MyTextEntryField newCustName;
    private MyTextEntryField newAddrText;
    private JNumberEntryField<BigInteger> newContText;
    private double myOldBal;
    private MyWebLabel balLabel;
    private MyWebPopOver popOver;
    private WebPopOver pOver;
    private WebTextArea textAddress;
    private JPanel custInfoPanel;

    // Recomputes the balance from total, discount, payment and the optional old balance.
    private void updatePrice() {
        if (disTextField.getText().isEmpty() || payTextField.getText().isEmpty()) {
            return;
        }
        try {
            BigDecimal tot = new BigDecimal(totTextField.getText());
            BigDecimal dis = new BigDecimal(disTextField.getText());
            BigDecimal bal;
            BigDecimal pay;

            BigDecimal gTot = tot.subtract(dis);

            if (autoPayCheck.isSelected()) {
                pay = gTot;
                payTextField.setValue(pay);
            } else {
                pay = new BigDecimal(payTextField.getText());
            }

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
            if (!balTextField.getText().isEmpty() && balLabel.getText().startsWith("Balance")) {
                double bal1 = balTextField.getDoubleValue();
                balTextField.setToolTipText(bal1 == 0 ? null : GlobalUse.myToolTips("Balance Rs ", bal1));
                adjustCheck.setEnabled(bal1 == 0 ? false : true);
            } else {
                balTextField.setToolTipText(null);
            }
            if (!payTextField.getText().isEmpty()) {
                double myPay = payTextField.getDoubleValue();
                payTextField.setToolTipText(myPay == 0 ? null : GlobalUse.myToolTips("Pay Rs ", myPay));
            } else {
                payTextField.setToolTipText(null);
            }
        } catch (NumberFormatException ex) {
        }
    }

    private void loadCustComponent() {
        ws1.getRightComponent().setText("YES");
        ws1.getLeftComponent().setText("NO");

        WebLabel wl = new WebLabel();
        wl.setPreferredWidth(70);

        catPanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{wl, new MyWebLabel("Existing Customer"), ws1, new JLabel()});
        setCustomerPanel(true);
    }

    private void setCustomerPanel(boolean isOld) {
        GroupPanel fpanel;
        if (isOld) {
            if (oldCustPanel == null) {
                oldCustPanel = loadOldCustomerPanel();
            }
            fpanel = new GroupPanel(6, false, new Component[]{new JLabel(), catPanel, oldCustPanel});
        } else {
            if (newCustPanel == null) {
                newCustPanel = loadNewCustomerPanel();
                enableValidation();
            }
            fpanel = new GroupPanel(6, false, new Component[]{new JLabel(), catPanel, newCustPanel});
        }

        GroupPanel cPanel = new GroupPanel(GroupingType.fillLast, 6, true, new Component[]{walkCheckBox, new JLabel()});

        GroupPanel gPanel = new GroupPanel(6, false, new Component[]{fpanel, cPanel});

        custInfoPanel.removeAll();
        custInfoPanel.setLayout(new BorderLayout());
        custInfoPanel.setBorder(new MatteBorder(1, 1, 1, 0, Color.gray));
        custInfoPanel.add(gPanel);
        custInfoPanel.repaint();
        custInfoPanel.revalidate();
    }

    private void enableValidation() {
        if (newCustPanel != null) {
            SwingValidationGroup uniqueGroup = SwingValidationGroup.create(new UniqueValidator());
            uniqueGroup.add(newCustName, ToolProperties.OBJECT_NAME_VALIDATOR);
            uniqueGroup.add(newContText, StringValidators.NO_WHITESPACE);
            uniqueGroup.add(newPlaceCombo, StringValidators.REQUIRE_NON_EMPTY_STRING);
            panelValidationGroup.add(newAddrText, StringValidators.maxLength(150));
            panelValidationGroup.add(newContText, StringValidators.numberRange(new BigInteger("1000000000"), new BigInteger("9999999999")));
            panelValidationGroup.addItem(uniqueGroup, false);
        }

    }

    private GroupPanel loadOldCustomerPanel() {
        int rightWidth;
        int leftWidth;
        leftWidth = 70;
        rightWidth = 220;
        MyWebLabel custLabel = new MyWebLabel("<html><body>Place<sup style=\"color: red;\">*</sup></body></html>");
        custLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        custLabel.setPreferredWidth(leftWidth);
        custPlaceCombo = new MyWebComboBox();
        loadPlace(custPlaceCombo, true);
        custPlaceCombo.setPreferredWidth(rightWidth);
        GroupPanel locPanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{custLabel, custPlaceCombo, new JLabel()});

        MyWebLabel nameLabel = new MyWebLabel("<html><body>Name<sup style=\"color: red;\">*</sup></body></html>");
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setPreferredWidth(leftWidth);
        custNameCombo = new MyWebComboBox();
        custNameCombo.addPopupMenuListener(new SelectItemMenuListener());

        custNameCombo.setPreferredWidth(rightWidth);
        custNameCombo.setPreferredHeight(26);
        GroupPanel namePanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{nameLabel, custNameCombo, new JLabel()});

        MyWebLabel contLabel = new MyWebLabel("Contact");
        contLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        contLabel.setPreferredWidth(leftWidth);
        final MyTextEntryField contText = new MyTextEntryField();
        contText.setPreferredSize(new Dimension(rightWidth, 26));
        oldContText = new ButtonTextField(20);
        oldContPanel = new WebPanel(new BorderLayout());
        oldContPanel.setPreferredWidth(rightWidth - 78);
        searchFieldSettings(oldContText, oldContPanel);
        textAddress = new WebTextArea(2, 30);
        textAddress.setFontSize(14);
        textAddress.setLineWrap(true);
        textAddress.setWrapStyleWord(true);
        textAddress.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        textAddress.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        MyWebButton addrBtn = new MyWebButton();
        addrBtn.setText("Address");
        addrBtn.setPreferredWidth(90);
        addrBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (popOver != null && (popOver.isVisible() || popOver.isShowing())) {
                    popOver.dispose();
                }
                if (pOver != null && (pOver.isVisible() || pOver.isShowing())) {
                    pOver.dispose();
                }
                pOver = new WebPopOver(addrBtn);
                pOver.setCloseOnFocusLoss(true);
                pOver.setMargin(10);
                pOver.setMovable(false);
                pOver.setLayout(new VerticalFlowLayout());
                pOver.add(new MyWebLabel("Edit Address"));
                pOver.add(new JPopupMenu.Separator());
                pOver.add(textAddress);
                final String adText = textAddress.getText().trim();

                MyWebButton disBtn = new MyWebButton();
                disBtn.setText("Change");
                disBtn.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String myText = textAddress.getText().trim();
                        if (adText.equalsIgnoreCase(myText)) {
                            GlobalUse.showUserInformationMessage(textAddress, "No change in address", 2);
                            return;
                        }
                        pOver.dispose();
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
                pOver.add(new SingleAlignPanel(new GroupPanel(-6, new Component[]{canBtn, disBtn}), SwingConstants.RIGHT).setMargin(0, 0, 0, 0));
                pOver.setPreferredDirection(PopOverDirection.up);
                pOver.show(addrBtn);
            }
        });

        GroupPanel addPanel = new GroupPanel(GroupingType.none, -8, true, new Component[]{oldContPanel, addrBtn});
        GroupPanel contPanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{contLabel, addPanel, new JLabel()});

        MyWebLabel addrLabel = new MyWebLabel("GST #");
        addrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addrLabel.setPreferredWidth(leftWidth);
        addrText = new MyTextEntryField();

        addrText.setPreferredSize(new Dimension(rightWidth, 26));
        addrText.setBackground(Color.white);
        addrText.setEditable(false);
        GroupPanel addrPanel = new GroupPanel(GroupingType.fillLast, 3, true, new Component[]{addrLabel, addrText, new JLabel()});
        GroupPanel fPanel = new GroupPanel(3, false, new Component[]{namePanel, contPanel, addrPanel});

        GroupPanel oldCust = new GroupPanel(6, false, new Component[]{locPanel, fPanel, new JLabel()});
        custPlaceCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int idx = custPlaceCombo.getSelectedIndex();
                if (idx != -1 && !isContactType) {
                    loadCustNames(idx);
                    oldContText.setText("");
                    addrText.setText("");
                    textAddress.setText("");
                }
            }
        });
        custNameCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int idx = custNameCombo.getSelectedIndex();
                if (idx != -1 && !isContactType) {
                    custId = custIds.get(idx);
                    loadCustDetails(oldContText, addrText, textAddress);
                }
            }
        });

        ws1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean isOld = !ws1.isSelected();
                setCustomerPanel(isOld);
                if (isOld) {
                    int idx = custNameCombo.getSelectedIndex();
                    if (idx != -1) {
                        custId = custIds.get(idx);
                        loadCustDetails(oldContText, addrText, textAddress);
                    }
                } else {
                    oldBalPanel.setVisible(false);
                    oldBalCheckBox.setVisible(false);
                    oldBalTextField.setDoubleValue(0);
                }
                GlobalUse.closeUserInformationMessage();
            }
        });
        walkCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (walkCheckBox.isSelected()) {
                    oldBalPanel.setVisible(false);
                    oldBalCheckBox.setVisible(false);
                    oldBalTextField.setDoubleValue(0);
                } else {
                    int idx = custNameCombo.getSelectedIndex();
                    if (idx != -1) {
                        custId = custIds.get(idx);
                        loadCustDetails(oldContText, addrText, textAddress);
                    }
                }
            }
        });
        ComboRenderer rend = new ComboRenderer();
        custPlaceCombo.setRenderer(rend);
        custNameCombo.setRenderer(rend);
        adminCombo.setRenderer(rend);
        return oldCust;

    }

    private void searchFieldSettings(final ButtonTextField comField, JPanel compPanel) {
        comField.setBackground(ToolProperties.COMPONENT_BACK_COLOR);
        comField.setPreferredSize(new Dimension(30, 28));
        comField.setIconVisible(true);
        comField.setDropDownVisible(false);

        JTextField fField = (JTextField) comField.getComponent(1);
        fField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                getCustomerDetails(comField);
            }

            @Override
            public void keyPressed(KeyEvent e) {
                getCustomerDetails(comField);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                getCustomerDetails(comField);
            }

        });
        fField.setSelectionColor(ToolProperties.COMPONENT_FOREGROUND);
        fField.getDocument().addDocumentListener(new DelayedDocumentListener(editorListener));
        compPanel.removeAll();
        compPanel.setLayout(new BorderLayout());
        compPanel.setBorder(BorderFactory.createEmptyBorder());
        compPanel.setOpaque(false);
        comField.setOpaque(false);
        comField.setBorder(BorderFactory.createEmptyBorder());
        compPanel.add(comField);
        compPanel.repaint();
        compPanel.revalidate();

    }
}
