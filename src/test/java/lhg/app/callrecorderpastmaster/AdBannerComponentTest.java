/*
 * Checks that AdBannerComponent puts a single AdViewLayout, tagged with the first ad key, into the
 * container given to onCreate. A second component reuses that same layout by moving it out of the
 * first container, and onDestroy takes it out again.
 */
package lhg.app.callrecorderpastmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.banner.layout.AdViewLayout;

/** The AdView banner under the SDK stand-in, which answers every request with "no ad". */
@RunWith(RobolectricTestRunner.class)
public class AdBannerComponentTest {

    @Test
    public void theBannerSitsInItsContainerDespiteNoAdAndMovesToANewOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout first = new FrameLayout(activity);
        FrameLayout second = new FrameLayout(activity);

        AdBannerComponent banner = new AdBannerComponent(activity);
        banner.onCreate(first);
        assertEquals(1, first.getChildCount());
        View layout = first.getChildAt(0);
        assertEquals(AdViewLayout.class, layout.getClass());
        // The layout carries adKeys[0] as its tag.
        assertEquals(AdBannerComponent.adKeys[0], layout.getTag());

        // a second screen takes the same ad layout out of the first container
        AdBannerComponent again = new AdBannerComponent(activity);
        again.onCreate(second);
        assertEquals(0, first.getChildCount());
        // assertSame rather than equals: the very same view object has moved, so the layout is
        // shared between components, not rebuilt.
        assertSame(layout, second.getChildAt(0));

        again.onDestroy();
        // onDestroy on the second component leaves its container empty.
        assertEquals(0, second.getChildCount());
    }
}
