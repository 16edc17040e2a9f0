/*
 * Checks Home's layout, action bar and lit tab, and its registration of the device with the stub
 * service. The registration stores the id under "registration_id" together with the app version it
 * was made under, "appVersion", and is repeated only when that version differs.
 */
package com.evnotia.ozone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;

import com.evnotia.swasam.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeShowsTheAboutTextWithTheActionBarAndHomeLit() {
        Home home = launch(Home.class, new Intent());

        String about = text(home.findViewById(android.R.id.content), R.id.lbl_aboutus);
        assertTrue(about.startsWith("About us"));
        // The about text is shown formatted, so no markup tags are left in it.
        assertFalse(about.contains("<"));
        ActionBar actionBar = home.getSupportActionBar();
        assertEquals("Catalogue", actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        int lit = home.getResources().getColor(R.color.light_pink_color);
        assertEquals(lit, ((ColorDrawable) home.findViewById(R.id.btn_home).getBackground()).getColor());
        assertEquals(lit, ((ColorDrawable) home.findViewById(R.id.lbl_SM_Home).getBackground()).getColor());
        // The menu entry is already lit while the menu is still closed.
        assertFalse(home.findViewById(R.id.lbl_SM_Home).isShown());
    }

    @Test
    public void firstStartRegistersTheDeviceWithTheService() {
        launch(Home.class, new Intent());

        assertEquals("Device registered.", ShadowToast.getTextOfLatestToast());
        // Registered ids begin with "stub-" here.
        assertTrue(preferences().getString("registration_id", "").startsWith("stub-"));
        assertEquals(1, preferences().getInt("appVersion", 0));
    }

    @Test
    public void theIdIsSentAgainOnlyAfterAnUpdate() {
        launch(Home.class, new Intent());
        String firstId = preferences().getString("registration_id", "");
        // Clears the toasts so the next launch is judged on its own toasts.
        ShadowToast.reset();

        launch(Home.class, new Intent());
        // The version is the same, so the second launch neither registers nor shows a toast, and
        // the id stays.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(firstId, preferences().getString("registration_id", ""));

        // an id kept by another version of the app counts as none
        preferences().edit().putInt("appVersion", 0).commit();
        launch(Home.class, new Intent());
        assertEquals("Device registered.", ShadowToast.getTextOfLatestToast());
        // A new registration gives a new id.
        assertNotEquals(firstId, preferences().getString("registration_id", ""));
    }
}
