/*
 * Drives the catalogue screens Products, Brand, Items and ItemMaster against the stub service.
 * Lists are read element by element across the adapter's rows, and taps are followed to the screen
 * they start. The selection each tap saves in the preferences as JSON is checked, and one test
 * seeds those preferences to open a screen without the taps before it.
 */
package com.evnotia.ozone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.evnotia.model.Brand_CustomListItem;
import com.evnotia.model.Products_CustomListItem;
import com.evnotia.swasam.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class CatalogueTest extends AppTestBase {

    /**
     * Turns each element into the texts of the given views joined by " | ": name, short
     * description and dealer price give "Aurora Breeze 1200 | Three blade fan & remote | 1980.00
     * (INR)".
     */
    private static List<String> rows(Activity screen, int... ids) {
        List<String> rows = new ArrayList<String>();
        for (View element : elements((ListView) screen.findViewById(R.id.lView))) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // The separator goes only between texts, so an empty last text leaves a trailing
                // "| ", as in "Voltex Turbo 1400 | ".
                row.append(row.length() > 0 ? " | " : "").append(text(element, id));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * The index counts elements, not rows, so it picks the same element at any row width.
     */
    private static View element(Activity screen, int index) {
        return elements((ListView) screen.findViewById(R.id.lView)).get(index);
    }

    private static String stored(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    private static void store(String key, String json) {
        // commit finishes the write before it returns, so the screen launched next reads the
        // value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, json).commit();
    }

    /**
     * The intrinsic width tells the drawables apart: 64 pixels for the downloaded image, 160 for
     * the logo.
     */
    private static int imageWidth(ItemMaster itemMaster) {
        return ((ImageViewTouch) itemMaster.findViewById(R.id.image_view)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void productsTabListsTheProducts() {
        Home home = launch(Home.class, new Intent());
        home.findViewById(R.id.btn_products).performClick();
        Products products = follow(home, Products.class);

        assertEquals(Arrays.asList("Ceiling Fans", "LED Lamps & Tubes", "Switches", "Cables"), rows(products, R.id.lbl_name));
    }

    @Test
    public void tapsLeadFromAProductToItsBrandsToItsItemsToAnItem() {
        Products products = launch(Products.class, new Intent());

        element(products, 0).performClick();
        // The tap saves the tapped product under "k_Products" before Brand starts.
        assertEquals(1, new Gson().fromJson(stored("k_Products"), Products_CustomListItem.class).getId());
        Brand brand = follow(products, Brand.class);
        assertEquals(Arrays.asList("Aurora", "Voltex & Sons"), rows(brand, R.id.lbl_name));

        element(brand, 0).performClick();
        assertEquals("Aurora", new Gson().fromJson(stored("k_Brand"), Brand_CustomListItem.class).getBrandName());
        Items items = follow(brand, Items.class);
        assertEquals(Arrays.asList("Aurora Breeze 1200 | Three blade fan & remote | 1980.00 (INR)",
                "Aurora Whirl 900 | Compact ceiling fan | 1520.00 (INR)"),
                rows(items, R.id.lbl_name, R.id.lbl_shortdesc, R.id.lbl_dealerprice));

        element(items, 0).performClick();
        ItemMaster itemMaster = follow(items, ItemMaster.class);
        assertEquals("Aurora Breeze 1200", itemMaster.getSupportActionBar().getTitle());
        assertEquals("A 1200 mm ceiling fan with three aluminium blades and a silent motor.", text(itemMaster.getWindow().getDecorView(), R.id.lbl_longDesc));
        assertEquals(Arrays.asList("MRP 2450.00", "Dealer Price 1980.00", "Sweep 1200 mm", "Colour & finish Brown", "Warranty 2 years"),
                tagRows(itemMaster));
        // the downloaded image, 64 pixels wide, not the 160 of the logo
        assertEquals(64, imageWidth(itemMaster));
    }

    @Test
    public void zeroPricesShowNoPriceAndAFailedImageShowsTheLogo() {
        // Items takes the product and brand from these keys, so the ids alone open brand 3's items
        // under product 1.
        store("k_Products", "{\"id\":1}");
        store("k_Brand", "{\"id\":3}");
        Items items = launch(Items.class, new Intent());
        // A dealer price of 0.00 shows as empty text.
        assertEquals(Arrays.asList("Voltex Turbo 1400 | "), rows(items, R.id.lbl_name, R.id.lbl_dealerprice));

        store("k_Items", "{\"id\":3,\"itemName\":\"Voltex Turbo 1400\",\"MRPPrice\":\"3290.00\",\"DealerPrice\":\"0.00\","
                + "\"ItemImageURL\":\"http://webservice.example:3398/images/missing.png\"}");
        ItemMaster itemMaster = launch(ItemMaster.class, new Intent());
        // With a 0.00 dealer price the Dealer Price row is left out, while the MRP row and the
        // tags remain.
        assertEquals(Arrays.asList("MRP 3290.00", "Sweep 1400 mm"), tagRows(itemMaster));
        // The image URL does not load, so the logo stays.
        assertEquals(160, imageWidth(itemMaster));
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void wideScreensPutSeveralProductsInARow() {
        Products products = launch(Products.class, new Intent());

        // 230 dip each: 3 to a row of 800 dip, so 4 products take 2 rows
        assertEquals(2, ((ListView) products.findViewById(R.id.lView)).getAdapter().getCount());
        // The elements keep the same order as on a narrow screen and are only split over rows.
        assertEquals(Arrays.asList("Ceiling Fans", "LED Lamps & Tubes", "Switches", "Cables"), rows(products, R.id.lbl_name));
    }

    @Test
    public void offlineListsShowTheOfflineMessageInstead() {
        goOffline(RuntimeEnvironment.getApplication());
        Products products = launch(Products.class, new Intent());

        assertEquals(products.getString(R.string.msg_internet_offline),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With no network the list gets no adapter at all, which elements() reads as no rows.
        assertNull(((ListView) products.findViewById(R.id.lView)).getAdapter());
    }
}
