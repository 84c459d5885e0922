/*
 * Shows a bottom-placed tabbed pane of sales and settings screens whose panels are built only when
 * first needed. defaultSettings adds ten tabs with empty JLabel placeholders. On each selection
 * change, tabbedPaneStateChanged swaps the tab icons; the first time a tab is chosen it creates
 * that tab's panel, puts it in place of the placeholder and caches it in a field, so later visits
 * reuse it. changeTabIcon holds the icon pair for each index and has to stay in step with the tab
 * order set in defaultSettings.
 */
package tile.app.ui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import valbezo.app.component.MyWebLabel;
import valbezo.app.util.GlobalUse;
import valbezo.app.util.ToolProperties;

public class MoreFeatureTabPanel extends JPanel
{

	/**
	 * -1 means no tab has been selected yet. changeTabIcon ignores that value through its default
	 * case.
	 */
	private int lastTabIndex = -1;
	private MoreTopSalePanel topSalePanel = null;
	private MoreTopCustomerPanel topCustomerPanel = null;
	private MoreStatisticsPanel statisticsPanel = null;
	private MoreSaleDeletePanel saleDeletePanel;
	private MoreSaleHistoryPanel saleHistPanel;
	private MoreSettingsPanel settingsPanel;
	private MoreNotificationPanel notificationPanel;
	private MoreBalanceOrderPanel balanceOrderPanel;
	private MoreSaleReportPanel saleReportPanel;
	private MoreTaxReportPanel taxReportPanel;
	private MoreEsaleDeletePanel moreEsalePanel;
	private JTabbedPane tabbedPane;
	
	public MoreFeatureTabPanel()
	{	
		// The listener is registered before any tab exists. JTabbedPane selects the first tab as
		// it is added, so tabbedPaneStateChanged already builds the Sales Order panel during
		// defaultSettings.
		initComponents();
		defaultSettings();
	}

	private void initComponents()
	{
        tabbedPane = new JTabbedPane();
        tabbedPane.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent evt)
				{
					tabbedPaneStateChanged(evt);
				}
			}); 
		GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );
		
	}

	
	private void tabbedPaneStateChanged(ChangeEvent evt)
	{	
		int newIndex = tabbedPane.getSelectedIndex();
		// Ignores change events that leave the selection on the same index.
		if(newIndex != lastTabIndex)
		{	
			// Returns the previous tab to its plain icon and gives the newly selected tab the
			// highlighted variant.
			changeTabIcon(lastTabIndex, true);
			changeTabIcon(newIndex, false);
			lastTabIndex = tabbedPane.getSelectedIndex();
			// The case numbers follow the addTab order in defaultSettings. Reordering the tabs
			// means updating this switch and changeTabIcon as well.
			switch (newIndex)
			{
			case 0:
					if (balanceOrderPanel == null)
					{
						balanceOrderPanel = new MoreBalanceOrderPanel();
						// Replaces the placeholder label once. The null check keeps the same
						// panel, and whatever it holds, across later visits.
						tabbedPane.setComponentAt(newIndex, balanceOrderPanel);
					}
					break;
				case 1:
					if (saleHistPanel == null)
					{
						saleHistPanel = new MoreSaleHistoryPanel();
						tabbedPane.setComponentAt(newIndex, saleHistPanel);
					}
					break;
				case 2:
					if (topSalePanel == null)
					{
						topSalePanel = new MoreTopSalePanel();
						tabbedPane.setComponentAt(newIndex, topSalePanel);
					}
					break;
				case 3:
					if (topCustomerPanel == null)
					{
						topCustomerPanel = new MoreTopCustomerPanel();
						tabbedPane.setComponentAt(newIndex, topCustomerPanel);
					}
					break;
				case 4:
					if (statisticsPanel == null)
					{
						statisticsPanel = new MoreStatisticsPanel();
						tabbedPane.setComponentAt(newIndex, statisticsPanel);
					}
					break;
				case 5:
					if (settingsPanel == null)
					{
						settingsPanel = new MoreSettingsPanel();
						tabbedPane.setComponentAt(newIndex, settingsPanel);
					}
					break;
				case 6:
					if (saleDeletePanel == null)
					{
						saleDeletePanel = new MoreSaleDeletePanel();
						tabbedPane.setComponentAt(newIndex, saleDeletePanel);
					}
					break;
					case 7:
					if (moreEsalePanel == null)
					{
						moreEsalePanel = new MoreEsaleDeletePanel();
						tabbedPane.setComponentAt(newIndex, moreEsalePanel);
					}
					break;
					case 8:
					if (saleReportPanel== null)
					{
						saleReportPanel = new MoreSaleReportPanel();
						tabbedPane.setComponentAt(newIndex, saleReportPanel);
					}
					break;
					case 9:
					if (taxReportPanel== null)
					{
						taxReportPanel = new MoreTaxReportPanel();
						tabbedPane.setComponentAt(newIndex, taxReportPanel);
					}
					break;
				default:
					break;
			}

		}
		
	}

	private void defaultSettings()
	{	        
        tabbedPane.addTab("Sales Order",  GlobalUse.getIcon("app_bal.png"), new JLabel());
        tabbedPane.addTab("Sales History",  GlobalUse.getIcon("app_hist.png"), new JLabel());
        tabbedPane.addTab("Top Sales",  GlobalUse.getIcon("app_sale.png"), new JLabel());
        tabbedPane.addTab("Top Customers",  GlobalUse.getIcon("app_user.png"), new JLabel());
        tabbedPane.addTab("Sales Statistics",  GlobalUse.getIcon("app_stats.png"), new JLabel());
        tabbedPane.addTab("User Settings",  GlobalUse.getIcon("app_set.png"), new JLabel());
        tabbedPane.addTab("Delete Sales",  GlobalUse.getIcon("app_del.png"), new JLabel());
        tabbedPane.addTab("Estimated Order",  GlobalUse.getIcon("util_report.png"), new JLabel());
        tabbedPane.addTab("Sales Report",  GlobalUse.getIcon("app_file.png"), new JLabel());
        tabbedPane.addTab("Sales Tax",  GlobalUse.getIcon("util_view.png"), new JLabel());
       
      // Set Tab Places
       tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
       tabbedPane.setBorder( BorderFactory.createEmptyBorder() );
	   // Applies one packed RGB colour to every tab's background.
	   Color myColor = new Color(16766722);
	   for(int i = 0; i < tabbedPane.getTabCount(); i++)
	   {
		    tabbedPane.setBackgroundAt(i,myColor );
		   
	   }
	}
	
	private void changeTabIcon(int index, boolean isOld)
	{
		// Each case picks the plain icon when isOld is true and the highlighted one otherwise. The
		// plain names must match the icons that defaultSettings adds, or a tab changes look after
		// its first visit.
		switch (index)
			{
				case 0:
                   tabbedPane.setIconAt(index , GlobalUse.getIcon(isOld ? "app_bal.png" :"app_bal1.png"));
				   break;
				case 1:
					tabbedPane.setIconAt(index , GlobalUse.getIcon(isOld ? "app_hist.png" :"app_hist1.png"));
					break;
				case 2:
					tabbedPane.setIconAt(index , GlobalUse.getIcon(isOld ? "app_sale.png" :"app_sale1.png"));
					break;
				case 3:
					tabbedPane.setIconAt(index , GlobalUse.getIcon(isOld ? "app_user.png" :"app_user1.png"));
					break;

				case 4:
					tabbedPane.setIconAt(index , GlobalUse.getIcon(isOld ? "app_stats.png" :"app_stats1.png"));
					break;

				case 5:
					tabbedPane.setIconAt(index , GlobalUse.getIcon(isOld ? "app_set.png" :"app_set1.png"));
					break;
				case 6:
					tabbedPane.setIconAt(index , GlobalUse.getIcon(isOld ? "app_del.png" :"app_del1.png"));
					break;
				case 7:
					tabbedPane.setIconAt(index , GlobalUse.getIcon(isOld ? "util_report.png" :"roll_report.png"));
					break;
				case 8:
					tabbedPane.setIconAt(index , GlobalUse.getIcon(isOld ? "app_file.png" :"app_file1.png"));
					break;
				case 9:
					tabbedPane.setIconAt(index , GlobalUse.getIcon(isOld ? "util_view.png" :"roll_view.png"));
					break;
		       
			// The initial -1 and any index without a case leave the icons unchanged.
			default:
				break;	
			}
	}
	
	 // JLabel which changes text color on mouse over
    class CustomMouseOverJLabel extends MyWebLabel
    {

        /**
         * On hover the label shows icon1 in the ToolProperties foreground colour, and on exit it
         * restores icon in dark grey. No icon is set until the mouse first leaves.
         */
        public CustomMouseOverJLabel(String text, final String icon, final String icon1)
        {
           
            super(text);
           
            addMouseListener(new MouseAdapter()
					{
						@Override
						public void mouseEntered(MouseEvent e)
						{
							setForeground(ToolProperties.COMPONENT_FOREGROUND);
							setIcon(GlobalUse.getIcon(icon1));
							// Relays the layout as well as repainting, because swapping the icon
							// can change the label's size.
							repaint();
							revalidate();
							
						}

						@Override
						public void mouseExited(MouseEvent e)
						{
							setForeground(Color.darkGray);
							setIcon(GlobalUse.getIcon(icon));
							repaint();
							revalidate();
						}
					});
            
        }       
    }

	
}
