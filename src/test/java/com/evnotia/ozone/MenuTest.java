/*
 * Tests the sliding menu and the contact entries that screens share. The home icon opens and
 * closes the menu, and menu entries and tabs start the next screen with the caller's name in the
 * "activity" extra. Contact entries start call, mail and web intents, the visit entry starts
 * nothing while offline, and logout clears the saved login.
 */
package com.evnotia.ozone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.evnotia.swasam.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestBase {

    /**
     * Passes a menu item with the home id, as a tap on the action bar's home icon would.
     */
    private static void toggleMenu(BaseActionBarActivity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    }

    /**
     * Describes the started screen by its class and its "activity" extra, for example
     * "com.evnotia.ozone.Home from Products".
     */
    private static String nextScreen(BaseActionBarActivity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next.getComponent().getShortClassName() + " from " + next.getStringExtra("activity");
    }

    @Test
    public void homeIconTogglesTheMenuWhoseEntriesNavigate() {
        Products products = launch(Products.class, new Intent());
        View home = products.findViewById(R.id.lbl_SM_Home);

        // One toggle opens the menu, showing its entries with the current screen's entry lit, and
        // a second toggle closes it.
        toggleMenu(products);
        assertTrue(home.isShown());
        assertEquals(products.getResources().getColor(R.color.light_pink_color),
                ((ColorDrawable) products.findViewById(R.id.lbl_SM_Products).getBackground()).getColor());
        toggleMenu(products);
        assertFalse(home.isShown());

        home.performClick();
        assertEquals("com.evnotia.ozone.Home from Products", nextScreen(products));
        products.findViewById(R.id.lbl_SM_Search).performClick();
        assertEquals("com.evnotia.ozone.Search from Products", nextScreen(products));
        products.findViewById(R.id.lbl_SM_Login).performClick();
        assertEquals("com.evnotia.ozone.Login from Products", nextScreen(products));
    }

    @Test
    public void contactEntriesCallMailAndVisitWhileOnline() {
        Home home = launch(Home.class, new Intent());

        home.findViewById(R.id.lbl_talk_value).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100000", call.getDataString());

        home.findViewById(R.id.lbl_write_value).performClick();
        // The mail is sent through a chooser, so the mail intent sits in the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("contact@partners.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Tapping the logo starts an intent with the website's address.
        home.findViewById(R.id.imageView).performClick();
        assertEquals("http://partners.example/", shadowOf(home).getNextStartedActivity().getDataString());

        // Offline, the visit entry starts nothing and shows the offline message as a toast
        // instead.
        goOffline(home);
        home.findViewById(R.id.lbl_visit_value).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.msg_internet_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheLoginAndClosesTheMenu() {
        // Seeds a logged-in user through literal preference keys, the same ones Login saves
        // through its pref_k_ string resources.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_k_loginAuthentication", true).putString("pref_k_loginUserName", "demo").commit();
        Home home = launch(Home.class, new Intent());
        assertEquals("Logged in as demo", text(home.findViewById(android.R.id.content), R.id.lbl_loggedinas));
        assertEquals(View.GONE, home.findViewById(R.id.lbl_SM_Login).getVisibility());
        // The menu is opened first so the test can check that logout closes it.
        toggleMenu(home);

        home.findViewById(R.id.lbl_SM_Logout).performClick();

        // The default is true, so a false result proves the flag was written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("pref_k_loginAuthentication", true));
        assertEquals("Logged out successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lbl_SM_Login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lbl_SM_Logout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lbl_loggedinas).getVisibility());
        // Logout closes the menu again.
        assertFalse(home.findViewById(R.id.lbl_SM_Home).isShown());
    }

    @Test
    public void offersOpensFromTheMenuAndTheTabBar() {
        Home home = launch(Home.class, new Intent());
        home.findViewById(R.id.lbl_SM_Offers).performClick();
        Offers offers = follow(home, Offers.class);

        int lit = offers.getResources().getColor(R.color.light_pink_color);
        assertEquals(lit, ((ColorDrawable) offers.findViewById(R.id.btn_offers).getBackground()).getColor());
        assertEquals(lit, ((ColorDrawable) offers.findViewById(R.id.lbl_SM_Offers).getBackground()).getColor());
        // Tapping the already lit tab still starts Offers anew, from Offers.
        offers.findViewById(R.id.btn_offers).performClick();
        assertEquals("com.evnotia.ozone.Offers from Offers", nextScreen(offers));
    }
}
