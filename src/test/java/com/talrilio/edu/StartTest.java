/*
 * Checks where the app starts: LoginActivity shows the login page when no session is stored and
 * hands over to MainActivity when one is, and each MainActivity tab shows a fragment whose web
 * view loaded its page. No server is started, so only locally stored state decides the outcome.
 */
package com.talrilio.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.talrilio.edu.engine.DE;
import com.talrilio.edu.ui.MainActivity;
import com.talrilio.edu.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void notLoggedInShowsTheLoginPage() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("file:///android_asset/dist/login/index.html?#/login", Pages.lastUrl(activity.findViewById(R.id.webView)));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loggedInOpensMainActivity() {
        // With an access token, SSO token and user id stored in DE, setup is expected to start
        // MainActivity and finish the login screen.
        DE.setGlobalVar("C2_ACCESS_TOKEN", "at");
        DE.setGlobalVar("SSO_TOKEN", "sso");
        DE.setUserId("u1");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainActivityTabsLoadTheirPages() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String[] pages = {"ks_service", "ks_news", "person_center"};
        int[] tabs = {R.id.tabHome, R.id.tabNews, R.id.tabMine};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(tabs[i]).performClick();
            // Idling lets the tab's fragment transaction run before the fragments are inspected.
            shadowOf(activity.getMainLooper()).idle();
            // The last non-hidden fragment counts as shown; Pages casts its root view to the X5
            // web view, so that root must be the web view itself.
            Fragment shown = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (!f.isHidden()) shown = f;
            }
            assertTrue(Pages.lastUrl(shown.getView()).endsWith("#/" + pages[i]));
        }
    }
}
