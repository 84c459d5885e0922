/*
 * Shows distinct product names as rows of four toggle buttons, under a toolbar that holds a search
 * field, a Show All button and a result-count label. Each key release in the field queries
 * Hibernate again through loadProductName, using a contains-style LIKE pattern, or no filter when
 * the field is blank, and rebuilds the content panel from scratch. Selecting a product button
 * opens a popover holding a CompanyShowPanel for that name. popOver and oldComp hold the popover
 * and the button that opened it, so the next selection or closePopup can dispose it and deselect
 * the button. Rows from a filtered search also get an animated progress sweep.
 */
package tile.app.ui;

import com.alee.extended.breadcrumb.BreadcrumbElement;
import com.alee.extended.breadcrumb.WebBreadcrumb;
import com.alee.extended.breadcrumb.WebBreadcrumbToggleButton;
import com.alee.extended.panel.GroupPanel;
import com.alee.extended.panel.GroupingType;
import com.alee.global.StyleConstants;
import com.alee.laf.toolbar.ToolbarStyle;
import com.alee.laf.toolbar.WebToolBar;
import com.alee.utils.swing.ComponentUpdater;

import java.awt.Dimension;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import valbezo.app.component.MyWebButton;
import valbezo.app.component.MyWebLabel;
import valbezo.app.component.MyWebPopOver;
import valbezo.app.component.MyWebTextField;
import valbezo.app.component.MyWebToolBar;
import valbezo.app.util.GlobalUse;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

import tile.app.entity.Productname;
import tile.app.model.HibernateUtil;

public class ProductSearchPanel extends JPanel {

    /**
     * Shows how many names the latest load found; it sits in the middle of the toolbar.
     */
    private MyWebLabel userInfoLabel = new MyWebLabel();
    /**
     * Popover opened by showPopup and disposed by closePopup.
     */
    private MyWebPopOver popOver;
    /**
     * Toggle button that opened popOver; closePopup deselects it.
     */
    private WebBreadcrumbToggleButton oldComp;
    /**
     * Content area whose children are replaced on each load.
     */
    private JPanel jPanel1;
    private JToolBar toolBar;

    /**
     * defaultSettings needs toolBar and jPanel1 from initComponents, and its first load fills
     * jPanel1.
     */
    public ProductSearchPanel() {
        initComponents();
        defaultSettings();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // GlobalUse paints the background instead of the default fill; defaultSettings makes the
        // panel non-opaque.
        GlobalUse.paintBackground(g, this);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        // Starts empty with a 400 by 250 default size; loadProductName later switches it to
        // BorderLayout and fills it.
        jPanel1 = new JPanel();
        toolBar = new MyWebToolBar();

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 250, Short.MAX_VALUE)
        );

        toolBar.setFloatable(false);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Keeps the toolbar at 44 pixels on top, with jPanel1 directly below taking the remaining
        // height.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void defaultSettings() {
        userInfoLabel.setBoldFont();
        setOpaque(false);
        // Declared final so the key listener and the Show All listener can read and clear it.
        final MyWebTextField text = new MyWebTextField();
        text.setColumns(20);
        // Every key release, whichever key it is, runs a new database query. The trimmed text is
        // wrapped in % so the LIKE matches names that contain it anywhere, e.g. "tile" becomes
        // "%tile%"; blank text loads everything.
        text.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                String searchText = text.getText().trim();
                if (!searchText.isEmpty()) {
                    loadProductName("%" + searchText + "%");
                } else {
                    loadProductName(null);
                }

            }
        });
        // First load with no filter, so the panel opens listing all names.
        loadProductName(null);
        GroupPanel gPanel = new GroupPanel(GroupingType.none, 6, false,
                new JLabel(), text);

        // The cast relies on MyWebToolBar being a WebToolBar, which gives access to the standalone
        // style and addToMiddle.
        WebToolBar wigToolBar = (WebToolBar) toolBar;

        wigToolBar.setFloatable(false);
        wigToolBar.setToolbarStyle(ToolbarStyle.standalone);

        MyWebButton showAll = new MyWebButton();
        showAll.setText("Show All");
        // Clears the field and reloads with no filter. setText fires no key events, so the reload
        // has to be called here explicitly.
        showAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                text.setText("");
                loadProductName(null);
            }
        });
        wigToolBar.addSeparator();
        wigToolBar.add(showAll);
        wigToolBar.addSeparator();
        wigToolBar.add(new MyWebLabel("   Search By : "));
        wigToolBar.add(gPanel);
        wigToolBar.addSeparator();
        wigToolBar.addToMiddle(userInfoLabel);
        setOpaque(false);
    }

    /**
     * Queries distinct product names, filtered by a LIKE pattern or unfiltered when text is null,
     * sorted ascending. It then rebuilds jPanel1 with either the button rows or a no-result label.
     * A HibernateException is reported through the home frame's notification and leaves jPanel1 as
     * it was; the finally block closes the session whenever one was opened.
     */
    private void loadProductName(String text) {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Criteria crit = session.createCriteria(Productname.class, "productName");
            // The projection makes list return the name strings themselves, which is why each
            // element is cast to String below.
            crit.setProjection(Projections.distinct(Projections.property("productName")));
            if (text != null) {
                Criterion cond = Restrictions.like("productName", text);
                crit.add(cond);
            }
            crit.addOrder(Order.asc("productName"));
            List productList = crit.list();
            if (productList != null && !productList.isEmpty()) {
                int size = productList.size();
                int i = 0;
                // One breadcrumb row per four names, rounded up: 10 names give 10/4 = 2, plus 1
                // for the remainder, so 3 rows holding 4, 4 and 2 buttons.
                final WebBreadcrumb[] breadcrumbs = new WebBreadcrumb[(size / 4) + ((size % 4 == 0) ? 0 : 1)];
                for (Object o : productList) {
                    final String pName = (String) o;
                    int index = i / 4;
                    final WebBreadcrumbToggleButton togButton = new WebBreadcrumbToggleButton(pName);
                    togButton.setPreferredSize(new Dimension(220, 30));
                    // The first name of each group of four creates the row, and i/4 picks it, so
                    // the fifth name (i=4) starts row 1. Rows are 880 wide to fit four 220-wide
                    // buttons.
                    if (i % 4 == 0) {
                        breadcrumbs[index] = new WebBreadcrumb(true);
                        breadcrumbs[index].setPreferredSize(new Dimension(880, 30));
                        breadcrumbs[index].add(togButton);
                        // The progress animation is installed only for filtered searches, never
                        // for the full list.
                        if (text != null) {
                            installFakeProgressTimer(breadcrumbs[index]);
                        }
                    } else {
                        breadcrumbs[index].add(togButton);
                    }
                    togButton.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Only selecting a button opens a popover; deselecting it does nothing
                            // here.
                            if (togButton.isSelected()) {
                                showPopup(togButton);
                            }
                        }
                    });
                    i++;
                }
                userInfoLabel.setText(String.format("Product search count : %d", size));
                // Old children are removed before the new scroll pane is added, and revalidate
                // then lays out the replaced content.
                jPanel1.removeAll();
                jPanel1.setLayout(new BorderLayout());
                jPanel1.add(new JScrollPane(new GroupPanel(GroupingType.none, 4, false, breadcrumbs)));
                jPanel1.repaint();
                jPanel1.revalidate();
            } else {
                // A null or empty result sets the count to 0 and puts a centered message in place
                // of the rows.
                userInfoLabel.setText(String.format("Product search count : %d", 0));
                jPanel1.removeAll();
                jPanel1.setLayout(new BorderLayout());
                JLabel noResultLabel = new JLabel("No result could be found");
                noResultLabel.setHorizontalAlignment(SwingConstants.CENTER);
                jPanel1.add(noResultLabel);
                jPanel1.repaint();
                jPanel1.revalidate();
            }
        } catch (HibernateException e) {
            TilesAppHomeFrame.STOCK_HOME_FRAME.showNotification(e, null, 0);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Installs an action on one row that fires at StyleConstants.avgAnimationDelay and sweeps
     * progress across its buttons. run and element are per-row state kept inside the listener.
     */
    private void installFakeProgressTimer(final WebBreadcrumb breadcrumb) {
        // Timer executing fake progress
        ComponentUpdater.install(breadcrumb, "ProgressBreadcrumbsExample.fakeProgressTimer",
                StyleConstants.avgAnimationDelay, new ActionListener() {

                    private int run = 0;
                    private int element = 0;

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        BreadcrumbElement be = getElement(element);
                        float progress = be.getProgress();

                        // Each tick grows the current button by 0.01, so one button takes about a
                        // hundred ticks to fill. In even runs a filled button stays full and
                        // shown; in odd runs it is cleared and hidden as soon as it fills.
                        if (progress >= 1.0f) {
                            // Finishing progress and switches
                            if (run % 2 != 0) {
                                // 0%
                                be.setProgress(0f);
                                be.setShowProgress(false);
                            } else {
                                // 100%
                                be.setProgress(1f);
                                be.setShowProgress(true);
                            }

                            // After the last button the sweep wraps back to the first and run
                            // advances. Entering an odd run clears every button so they refill
                            // from zero; entering an even run needs no reset, because the odd run
                            // already cleared each button.
                            if (element < breadcrumb.getComponentCount() - 1) {
                                element++;
                            } else {
                                element = 0;
                                run++;
                                if (run % 2 != 0) {
                                    for (int i = 0; i < breadcrumb.getComponentCount(); i++) {
                                        BreadcrumbElement el = getElement(i);
                                        el.setProgress(0f);
                                        el.setShowProgress(false);
                                    }
                                }
                            }
                        } else {
                            // Growing progress
                            if (!be.isShowProgress()) {
                                be.setShowProgress(true);
                            }
                            be.setProgress(progress + 0.01f);
                        }
                    }

                    // The row's children are the toggle buttons added in loadProductName.
                    private BreadcrumbElement getElement(int element) {
                        return (BreadcrumbElement) breadcrumb.getComponent(element);
                    }
                });
    }

    /**
     * Closes any earlier popover first, so only the latest selection has one open. The selected
     * product name titles the popover, names it and is passed to its CompanyShowPanel.
     */
    private void showPopup(WebBreadcrumbToggleButton chitComp) {
        closePopup();
        final String myText = chitComp.getText();
        Icon icon = GlobalUse.getIcon("roll_view.png");
        this.popOver = new MyWebPopOver("Company List :: " + myText,
                chitComp, new CompanyShowPanel(myText), false, icon);
        popOver.setName(myText);
        popOver.setVisible(true);
        popOver.show(chitComp);
        oldComp = chitComp;
    }

    /**
     * Protected so other panels can dismiss the popover; it also unselects the button that opened
     * it.
     */
    protected void closePopup() {
        if (popOver != null) {
            popOver.dispose();
            if (oldComp != null) {
                oldComp.setSelected(false);
            }
        }
    }
}
