package com.evnotia.ozone;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evnotia.swasam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

    @Test
    public void firstStartRegistersTheDevice() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        settle();
        System.out.println("ABOUT " + ((TextView) home.findViewById(R.id.lbl_aboutus)).getText());
        System.out.println("TITLE " + home.getSupportActionBar().getTitle());
        assertEquals("Device registered.", ShadowToast.getTextOfLatestToast());
    }
}
