/*
 * Checks RupeeFmt's Indian grouping: the last three digits stay together and each two digits above
 * them form a group, so 10000000 becomes 1,00,00,000.
 */
package tile.app.ex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RupeeFmtTest {

    @Test
    public void groupsAmountsInLakhsAndCrores() {
        assertEquals("11,56,324.45", RupeeFmt.indianCurrencyFormat("1156324.45"));
        assertEquals("-1,00,00,000", RupeeFmt.indianCurrencyFormat("-10000000"));
        assertEquals("999", RupeeFmt.indianCurrencyFormat("999"));
        assertEquals("11,56,324.45", RupeeFmt.indianRupeesFmt(1156324.45));
        assertEquals("1,00,000.45", RupeeFmt.indianRupeesFmt(100000.45));
        assertEquals("999.5", RupeeFmt.indianRupeesFmt(999.5));
        // Unlike indianRupeesFmt, format gives no decimals here.
        assertEquals("1,00,000", RupeeFmt.format(100000.45));
    }
}
