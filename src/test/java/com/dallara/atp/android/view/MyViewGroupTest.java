/*
 * Lays out four 100×40 tags in a group measured at an exact 250 px width with an unspecified
 * height. Two tags take 200 px, and a third would need 300, so the tags wrap into two rows of two.
 * The test checks positions only relative to each other, so any spacing between tags passes. It
 * reads the group's mHeight field directly, from the same package.
 */
package com.dallara.atp.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyViewGroupTest {

    @Test
    public void tagsWrapIntoRowsAtTheWidth() {
        Context context = RuntimeEnvironment.getApplication();
        MyViewGroup group = new MyViewGroup(context);
        for (int i = 0; i < 4; i++) {
            group.addView(new View(context), new ViewGroup.LayoutParams(100, 40));
        }
        // An UNSPECIFIED height lets the group pick its own height from its rows, which is then
        // checked below.
        group.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The group is laid out at its measured height, so the children's positions come from the
        // same pass the height did.
        group.layout(0, 0, 250, group.getMeasuredHeight());

        View first = group.getChildAt(0), second = group.getChildAt(1);
        View third = group.getChildAt(2), fourth = group.getChildAt(3);
        // two tags fit in 250 px, the third starts a second row at the left edge
        assertEquals(first.getTop(), second.getTop());
        // The check uses >= so that any gap between tags is allowed while overlap fails.
        assertTrue(second.getLeft() >= first.getRight());
        assertEquals(first.getLeft(), third.getLeft());
        assertTrue(third.getTop() >= first.getBottom());
        assertEquals(third.getTop(), fourth.getTop());
        assertTrue(fourth.getLeft() >= third.getRight());
        // the group is as tall as its two rows
        assertEquals(fourth.getBottom(), group.mHeight);
        assertEquals(group.mHeight, group.getMeasuredHeight());
    }
}
