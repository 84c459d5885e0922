package tile.app.ui;
import com.alee.laf.text.WebTextField;

import org.netbeans.validation.api.Problem;
import org.netbeans.validation.api.Problems;
import org.netbeans.validation.api.Severity;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.JPanel;
import valbezo.app.component.MyTextEntryField;
import valbezo.app.component.MyWebCheckBox;
import valbezo.app.component.MyWebComboBox;
import valbezo.app.component.MyWebTextField;
import valbezo.app.validator.JNumberEntryField;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.netbeans.validation.api.ui.GroupValidator;

import tile.app.entity.Customername;
import tile.app.model.HibernateUtil;

public class QuickSalePanel extends JPanel {
	private final ArrayList<MyWebTextField> pCodes = new ArrayList<MyWebTextField>();
	private final ArrayList<MyWebTextField> pNames = new ArrayList<MyWebTextField>();
	private final ArrayList<JNumberEntryField<Double>> pRates = new ArrayList<JNumberEntryField<Double>>();
	private final ArrayList<JNumberEntryField<Double>> pDiscounts = new ArrayList<JNumberEntryField<Double>>();
	private final ArrayList<JNumberEntryField<Double>> pOrdered = new ArrayList<JNumberEntryField<Double>>();
	private final ArrayList<WebTextField> pUnits = new ArrayList<WebTextField>();
	protected MyWebComboBox newPlaceCombo;
	private MyWebCheckBox stockCheck;
	private MyTextEntryField newCustName;
	private JNumberEntryField<BigInteger> newContText;
	private ArrayList<Short> placeIds;
	private final HashMap<Integer, Double> pgStock = new HashMap<Integer, Double>();
	
	private class UniqueFieldValidator extends GroupValidator {
		private final int ind;

		UniqueFieldValidator ( int ind ) {
			this.ind = ind;
		}

		@Override
		protected void performGroupValidation (Problems problems) {
			Problem result = null;

			if ( pNames.get( ind ).isVisible() && pCodes.get( ind ).isVisible() ) {
				String pText = pNames.get( ind ).getText().trim();
				String cText = pCodes.get( ind ).getText().trim();
				if ( pText.length() == 0 && cText.length() == 0 ) {
					pUnits.get( ind ).setText( "" );
					result = new Problem( "Enter either product name or code", Severity.FATAL );
				} else {
					String msg = pNames.get( ind ).getName();
					String code = pCodes.get( ind ).getName();
					if ( !msg.equals( "show" ) ) {
						pUnits.get( ind ).setText( "" );
						result = new Problem( msg, Severity.FATAL );
					} else if ( !code.equals( "show" ) ) {
						pUnits.get( ind ).setText( "" );
						result = new Problem( code, Severity.FATAL );
					}
				}
			} else {
				return;
			}

			if ( result != null ) {
				problems.add( result );
			}
		}
	}

	private class ReductionValidator extends GroupValidator {
		private final int ind;

		ReductionValidator (int ind) {
			this.ind = ind;
		}

		@Override
		protected void performGroupValidation (Problems problems) {
			Problem result = null;
			try {
				double dis = Double.parseDouble( pDiscounts.get( ind ).getText() );
				double profit = Double.parseDouble( pRates.get( ind ).getText() );
				if ( pDiscounts.get( ind ).isVisible() && pRates.get( ind ).isVisible() ) {
					if ( profit > dis || profit == dis ) {
						;
					} else {
						result = new Problem( "Selling price is too high !", Severity.FATAL );
					}
				} else {
					return;
				}
			} catch ( NumberFormatException nfe ) {
			}
			if ( result != null ) {
				problems.add( result );
			}
		}
	}

	private class StockValidator extends GroupValidator {
		private final int ind;

		StockValidator (int ind) {
			this.ind = ind;
		}

		@Override
		protected void performGroupValidation (Problems problems) {
			Problem result = null;
			try {
				if ( !stockCheck.isSelected() ) {
					return;
				} else {
					if ( pOrdered.get( ind ).isVisible() ) {
						double stkVal = pgStock.get( ind );
						double totVal = Double.parseDouble( pOrdered.get( ind ).getText() );
						if ( stkVal > totVal ) {
						} else if ( totVal == stkVal ) {
							result = new Problem( "Order value is optimum !", Severity.WARNING );
						} else {
							result = new Problem( "Order value should not exceed " + stkVal + " !", Severity.FATAL );
						}
					} else {
						return;
					}
				}
			} catch ( NumberFormatException nfe ) {
			}
			if ( result != null ) {
				problems.add( result );
			}
		}
	}

	private class UniqueProdValidator extends GroupValidator {
		MyWebTextField field;

		UniqueProdValidator (MyWebTextField field) {
			this.field = field;
		}

		@Override
		protected void performGroupValidation (Problems problems) {
			Problem result = null;
			String msg = field.getName();
			if ( !msg.equals( "show" ) && field.isVisible() ) {
				result = new Problem( msg, Severity.FATAL );
			}
			if ( result != null ) {
				problems.add( result );
			}
		}
	}

	private class UniqueValidator extends GroupValidator {
		/**
		 * Performs the validation.
		 *
		 * @param problems
		 *          Problems collection to add the validation problem if not valid
		 */
		@Override
		protected void performGroupValidation (Problems problems) {
			Problem result = null;
			Session session = null;
			try {
				session = HibernateUtil.getSession();
				final Criteria crit = session.createCriteria( Customername.class );
				crit.createCriteria( "placename", "c" );
				crit.add( Restrictions.eq( "c.id", placeIds.get( QuickSalePanel.this.newPlaceCombo.getSelectedIndex() ) ) );
				List<Customername> resultList = crit.list();
				String pName;
				String pCont;
				if ( resultList != null ) {
					String custName = QuickSalePanel.this.newCustName.getText().trim().replaceAll( " ", "" );
					String custPfile = QuickSalePanel.this.newPlaceCombo.getSelectedItem().toString();
					String custCont = QuickSalePanel.this.newContText.getText();
					for ( Object o : resultList ) {
						Customername cust = ( Customername ) o;
						pName = cust.getName().trim().replaceAll( " ", "" );
						pCont = cust.getContactNo() + "";
						if ( custName.equalsIgnoreCase( pName ) ) {
							if ( cust.getPlacename().getPlaceName().equals( custPfile ) ) {
								if ( custCont.equals( pCont ) ) {
									result = new Problem( "Customer name, contact & location is exist", Severity.FATAL );
									break;
								}
							}
						}
					}
				}
			} catch ( HibernateException e ) {
			} finally {
				HibernateUtil.close( session );
			}

			if ( result != null ) {
				problems.add( result );
			}
		}
	}
}
