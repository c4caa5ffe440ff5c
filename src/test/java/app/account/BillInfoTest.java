/*
 * Builds BillInfo from small HTML fragments parsed with Jsoup under Robolectric. It checks which
 * lines are kept and in what order, and what is reported for a page without an auid element.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which lines of the portal's main page are kept: a line exists only where its tel element does,
 * the primary lines are the A lines then the C lines, au before uq at each index.
 */
@RunWith(RobolectricTestRunner.class)
public class BillInfoTest {

    /**
     * The tel elements appear in the page as C, uq A, au A, B, D, yet the expected primary order
     * is au A, uq A, C, so the order comes from line type and kind, not from the page. monBala1
     * has no tela1, so no line at index 1 is expected, giving three lines. The img inside icona0
     * supplies the first line's imageSrc.
     */
    @Test
    public void primaryLinesAreTheALinesThenTheCLinesWithATel() {
        BillInfo info = new BillInfo(Jsoup.parse("<div id=auid>user1</div>"
                + "<span id=telc0>090-0000-0003</span>"
                + "<span id=tel_uqa0>080-0000-0002</span><span id=tela0>090-0000-0001</span>"
                + "<span id=icona0><img src=plan.png></span>"
                + "<span id=monBala1>1GB</span>"
                + "<span id=telb0>070-0000-0004</span><span id=teld0>070-0000-0005</span>"));

        List<?> primary = info.getPrimaryLines();

        assertEquals("user1", info.auId);
        assertEquals(3, primary.size());
        BillInfo.LineInfo first = (BillInfo.LineInfo) primary.get(0);
        BillInfo.LineInfo second = (BillInfo.LineInfo) primary.get(1);
        BillInfo.LineInfo third = (BillInfo.LineInfo) primary.get(2);
        assertEquals("090-0000-0001", first.tel);
        assertEquals(BillInfo.LineInfo.LineKind.Au, first.kind);
        assertEquals("plan.png", first.imageSrc);
        assertEquals("080-0000-0002", second.tel);
        assertEquals(BillInfo.LineInfo.LineKind.Uq, second.kind);
        assertEquals("090-0000-0003", third.tel);
        assertEquals(BillInfo.LineInfo.LineType.C, third.type);
        assertEquals(1, info.bLines.size());
        assertEquals(1, info.dLines.size());
    }

    /**
     * Although tela0 is present, no line is expected once auid is missing, and the maintenance
     * element by itself sets isMaintenance.
     */
    @Test
    public void aPageWithoutAuidKeepsNoLineButTellsMaintenance() {
        BillInfo info = new BillInfo(Jsoup.parse("<div id=maintenance></div><span id=tela0>090-0000-0001</span>"));

        assertTrue(info.isMaintenance);
        assertNull(info.auId);
        assertTrue(info.getPrimaryLines().isEmpty());
    }
}
