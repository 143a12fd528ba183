/*
 * Walks a logged-in user from the Me tab into the points screen and the bonus list, then starts
 * the events screen on its own, checking each screen's text against the test server's data. The Me
 * activity runs inside the main group's local activity manager, so it is looked up there by its
 * class string. The points badge view is kept and checked again after the main screen is paused
 * and resumed. Expected dates are built with day, so they follow the same format the screens must
 * use.
 */
package com.dallara.atp.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dallara.atp.android.AppTestBase;
import com.dallara.atp.android.activity.BonusActivity;
import com.dallara.atp.android.activity.MainGroupActivity;
import com.dallara.atp.android.activity.MeActivity;
import com.dallara.atp.android.activity.MyEventActivity;
import com.dallara.atp.android.activity.MyIntegralActivity;
import com.dallara.fulicenter.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Points and bonus lists from the Me tab, and the events screen (another version's, started directly). */
public class PointsJobTest extends AppTestBase {

    @Test
    public void pointsAndBonusesFromMeAndTheEvents() throws Exception {
        loginAs("13800000001", "123456");
        ActivityController<MainGroupActivity> main = Robolectric.buildActivity(MainGroupActivity.class).setup();
        // The tab click comes first, so the Me activity has been started inside the group before
        // it is looked up by its class string.
        clickText(main.get().getWindow().getDecorView(), "我");
        MeActivity me = (MeActivity) main.get().getLocalActivityManager().getActivity(MeActivity.class.toString());
        TextView pointsBadge = (TextView) me.findViewById(R.id.me_point_item).findViewById(R.id.info_count);
        assertEquals("+120", pointsBadge.getText().toString());

        me.findViewById(R.id.me_point_item).performClick();
        MyIntegralActivity points = next(MyIntegralActivity.class);
        assertEquals("小乐", text(points, R.id.user_name));
        assertEquals("120", text(points, R.id.user_integral));
        // back on Me the badge counts only what is new since the points were looked at
        main.pause().resume();
        // The check polls rather than asserting once, because the badge may be hidden only after
        // the resumed screen updates.
        assertTrue(waitUntil(() -> pointsBadge.getVisibility() == View.GONE));

        me.findViewById(R.id.me_coupon_item).performClick();
        BonusActivity bonuses = next(BonusActivity.class);
        // The validity line joins two day() values with a bare hyphen, while the events line below
        // puts spaces around it; each must match its screen's text exactly.
        String dates = "使用期限：" + day(1704067200L) + "-" + day(2082729600L);
        assertTrue(waitUntil(() -> texts(bonuses.getWindow().getDecorView()).containsAll(List.of(
                "FL50", "¥50", "FL200", "¥200", dates))));

        MyEventActivity events = start(MyEventActivity.class);
        assertTrue(waitUntil(() -> texts(events.getWindow().getDecorView()).containsAll(List.of(
                "我的活动", "春季晒单有礼", day(1425744000L) + " - " + day(1427817600L), "很遗憾，您未中奖"))));
    }

    /**
     * Seconds are multiplied by 1000 because Date takes milliseconds, and the product stays a
     * long. Formatting uses the default time zone, so the screens must format in the same zone for
     * the strings to match.
     */
    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private static String text(Activity activity, int id) {
        // String.valueOf turns the CharSequence from getText into a String for assertEquals; the
        // cast fails the test if the id is not a TextView.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
