/*
 * Builds a two-column HeaderGridView with one 60 px header and three items. It checks the adapter
 * the grid wraps around its own, then measures and lays the grid out at 400×800 to check where the
 * header and first item land.
 */
package com.dallara.atp.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeaderGridViewTest {

    @Test
    public void headerTakesTheFirstRowAndShiftsItemPositions() {
        Context context = RuntimeEnvironment.getApplication();
        HeaderGridView grid = new HeaderGridView(context);
        grid.setNumColumns(2);
        View header = new View(context);
        header.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        grid.addHeaderView(header);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));

        // the header row takes both cells of the first row: items start at position 2
        ListAdapter adapter = grid.getAdapter();
        // The header fills a whole row, so it takes numColumns positions: 2 for the header plus 3
        // items gives 5.
        assertEquals(2 + 3, adapter.getCount());
        // Items are shifted by the header row, so "a" sits at position 2 (1 header × 2 columns).
        assertEquals("a", adapter.getItem(2));
        // A disabled position makes the adapter view treat taps on the header as no item click.
        assertFalse(adapter.isEnabled(0));

        // Both sizes are EXACTLY, so the grid is exactly 400 wide and the header's width can be
        // compared with it.
        grid.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 800);

        // shown first, across the whole width, with the items in the rows below it
        View headerCell = grid.getChildAt(0);
        // The header is not a child itself; it sits inside the row's first cell, which assertSame
        // checks by identity.
        assertSame(header, ((ViewGroup) headerCell).getChildAt(0));
        assertEquals(400, header.getWidth());
        // Laid out from position 0, children follow adapter positions, so child 2 is the first
        // item. Child 1 belongs to the header row.
        TextView firstItem = (TextView) grid.getChildAt(2);
        assertEquals("a", firstItem.getText().toString());
        assertEquals(headerCell.getBottom(), firstItem.getTop());
        // The top is 60 because the item row starts right under the header's 60 px height.
        assertEquals(60, firstItem.getTop());
    }
}
