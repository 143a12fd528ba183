/*
 * Pins ResultUtil.isSuccess: only a JSON reply whose result is "success" counts, and a failed
 * result, a missing result, non-JSON text or null all give false.
 */
package com.dallara.atp.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResultUtilTest {

    @Test
    public void onlyResultSuccessCountsAsSuccess() {
        assertTrue(ResultUtil.isSuccess("{\"result\":\"success\",\"msg\":\"\",\"info\":[]}"));
        assertFalse(ResultUtil.isSuccess("{\"result\":\"fail\",\"msg\":\"密码错误\"}"));
        assertFalse(ResultUtil.isSuccess("{\"msg\":\"no result\"}"));
        // An HTML error page must give false rather than throw.
        assertFalse(ResultUtil.isSuccess("<html>502</html>"));
        assertFalse(ResultUtil.isSuccess(null));
    }
}
