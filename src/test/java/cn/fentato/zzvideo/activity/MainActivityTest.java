/*
 * Checks that each of the five bottom tab buttons of the main screen moves the ViewPager to its
 * page, that the page holds the expected fragment type, and that the tab's label turns red. The
 * three arrays are parallel: index i gives a button, its label and the fragment class of page i.
 */
package cn.fentato.zzvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.fentato.zzvideo.AppTestCase;
import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.fragment.ChannelFragment;
import cn.fentato.zzvideo.fragment.LiveFragment;
import cn.fentato.zzvideo.fragment.MySelfFragment;
import cn.fentato.zzvideo.fragment.ProjectFragment;
import cn.fentato.zzvideo.fragment.RecommendedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

    @Test
    public void eachTabButtonSelectsItsPageAndColoursItsLabel() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_main_viewpager);
        int[] buttons = {R.id.recommended, R.id.video, R.id.channel, R.id.project, R.id.myself};
        int[] labels = {R.id.recommended_text, R.id.video_text, R.id.channel_text, R.id.project_text, R.id.myself_text};
        Class<?>[] pages = {RecommendedFragment.class, LiveFragment.class, ChannelFragment.class,
                ProjectFragment.class, MySelfFragment.class};
        int red = activity.getResources().getColor(R.color.red);
        // Tabs are visited 1 to 4 and then 0, so the last step checks that the first tab can be
        // chosen again after the others.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            activity.findViewById(buttons[i]).performClick();
            // The condition is always true, so the call only gives pending pager work a chance to
            // run before the checks.
            waitFor(() -> true);
            assertEquals(i, pager.getCurrentItem());
            // instantiateItem hands back the fragment the adapter already holds for page i.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(pages[i].isInstance(page));
            assertEquals(red, ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
            // Prints each label with the fragment class shown for it, for reading in the test log.
            System.out.println("tab " + ((TextView) activity.findViewById(labels[i])).getText()
                    + " -> " + page.getClass().getSimpleName());
        }
    }
}
