/*
 * Checks WbRegion's intersects both with coordinates and with another region: the overlap at the
 * 5–10 corner is found, and a box starting at 30 is not. Afterwards the bounding rect is still 0,0
 * to 10,10 and 1,1 is still inside, so neither call changed the region.
 */
package org.lh2015.meeting.conf.wb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The regions that native whiteboard code asks about the items of a page. */
@RunWith(RobolectricTestRunner.class)
public class WbRegionTest {
    @Test
    public void intersectsLeavesTheRegionAsItWas() {
        WbRegion region = new WbRegion(0, 0, 10, 10);
        assertTrue(region.intersects(5, 5, 20, 20));
        assertFalse(region.intersects(30, 30, 40, 40));
        assertFalse(region.intersects(new WbRegion(30, 30, 40, 40)));
        assertTrue(region.intersects(new WbRegion(8, 8, 12, 12)));
        assertEquals(new Rect(0, 0, 10, 10), region.boundingRect());
        assertTrue(region.contains(1, 1));
    }
}
