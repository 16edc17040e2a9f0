/*
 * Robolectric tests of the catalogue search flow: clicks and menu items drive Home, Search, the
 * brand and product pickers, the result list and the item screen, and each test checks the rows,
 * check marks and extras each screen shows or hands on. The pick helper makes the whole
 * Search-to-picker round trip. It taps a field of Search, runs the picker it opens, taps rows and
 * OK, then delivers the picker's result code and intent back to Search. That is why later
 * assertions can read the picked names in Search's own fields. Expected rows are compared as whole
 * lists, so order matters in every assertion.
 */
package com.evnotia.ozone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.evnotia.model.CustomSearchItems;
import com.evnotia.model.Products_CustomListItem;
import com.evnotia.swasam.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SearchTest extends AppTestBase {

    /**
     * Rows are in list order, so the indexes that pick and the tests click count from 0 at the top
     * of the picker's list.
     */
    private static List<View> pickerRows(Activity picker) {
        return elements((ListView) picker.findViewById(R.id.lView));
    }

    /**
     * A " [x]" is appended to checked rows, so one list comparison checks both order and check
     * state, e.g. ["Aurora [x]", "Corewire"].
     */
    private static List<String> checkedNames(Activity picker) {
        List<String> names = new ArrayList<String>();
        for (View row : pickerRows(picker)) {
            CheckedTextView name = (CheckedTextView) row.findViewById(R.id.lbl_name);
            names.add(name.getText() + (name.isChecked() ? " [x]" : ""));
        }
        return names;
    }

    /**
     * Taps the field that opens a picker, runs the picker, taps the rows named and OK, and hands the
     * picker's result back to Search.
     */
    private <T extends Activity> T pick(Search search, int field, Class<T> pickerClass, int... rows) {
        search.findViewById(field).performClick();
        // The start-for-result intent is read before the picker is followed, so it can later be
        // paired with the picker's result in receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(search).peekNextStartedActivityForResult();
        T picker = follow(search, pickerClass);
        for (int row : rows) {
            // Each click toggles that row's check; the second test shows a click on a checked row
            // unchecks it.
            pickerRows(picker).get(row).performClick();
        }
        // The picker's result code and result intent are only read after its OK item has been
        // clicked.
        shadowOf(picker).clickMenuItem(R.id.action_ok);
        // Search gets the picker's outcome through its result callback, which is how the picked
        // names reach its text fields.
        shadowOf(search).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    /**
     * The text is set directly, with no key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Each row becomes "name | brand | product | dealer price", so one assertEquals checks all
     * four columns and the row order.
     */
    private static List<String> results(ItemsSearchList list) {
        List<String> rows = new ArrayList<String>();
        for (View row : elements((ListView) list.findViewById(R.id.lView))) {
            rows.add(text(row, R.id.lbl_name) + " | " + text(row, R.id.lbl_brand) + " | " + text(row, R.id.lbl_product) + " | "
                    + text(row, R.id.lbl_dealerprice));
        }
        return rows;
    }

    @Test
    public void searchWithPickedBrandsAndProductListsTheMatchingItems() {
        Home home = launch(Home.class, new Intent());
        home.findViewById(R.id.btn_search).performClick();
        Search search = follow(home, Search.class);

        // Rows 0 and 1 are Aurora and Brightline; the assertions then show both checked in the
        // picker and both joined as "Aurora, Brightline" in Search's field.
        BrandList brands = pick(search, R.id.txt_brand, BrandList.class, 0, 1);
        assertEquals(Arrays.asList("Aurora [x]", "Brightline [x]", "Voltex & Sons", "Corewire"), checkedNames(brands));
        assertEquals("Aurora, Brightline", text(search.getWindow().getDecorView(), R.id.txt_brand));

        // the product picker offers only the products of the brands picked
        ProductList products = pick(search, R.id.txt_product, ProductList.class, 1);
        assertEquals(Arrays.asList("Ceiling Fans", "LED Lamps & Tubes [x]"), checkedNames(products));
        assertEquals("LED Lamps & Tubes", text(search.getWindow().getDecorView(), R.id.txt_product));

        // Only the lower MRP bound is filled in; the upper one stays empty.
        type(search, R.id.txt_MrppriceFrom, "200");
        shadowOf(search).clickMenuItem(R.id.action_ok);
        // The criteria are read from the "k_search" extra of the intent Search started, before
        // follow moves on to the list.
        CustomSearchItems criteria = (CustomSearchItems) shadowOf(search).peekNextStartedActivity().getSerializableExtra("k_search");
        // several brands travel joined, a single product alone
        assertEquals("1,2", criteria.getListBrandId());
        // Aurora and Brightline have brand ids 1 and 2, hence "1,2"; with more than one brand the
        // single brand id stays 0, while the lone product, LED Lamps & Tubes, goes in as id 2.
        assertEquals(0, criteria.getBrandId());
        assertEquals(2, criteria.getProductId());

        ItemsSearchList list = follow(search, ItemsSearchList.class);
        assertEquals(Arrays.asList("Brightline Tube 20W | Brightline | LED Lamps & Tubes | 360.00 (INR)",
                "Aurora Panel 15W | Aurora | LED Lamps & Tubes | 590.00 (INR)"), results(list));
    }

    @Test
    public void pickersOfferWhatTheOtherPickerHoldsWithThePreviousChoiceChecked() {
        // These items carry only the ids the pickers compare: a product id, or a BrandId for
        // brands.
        Products_CustomListItem fans = new Products_CustomListItem();
        fans.id = 1;
        Products_CustomListItem cables = new Products_CustomListItem();
        cables.id = 4;
        Products_CustomListItem brightline = new Products_CustomListItem();
        brightline.BrandId = 2;
        Products_CustomListItem corewire = new Products_CustomListItem();
        corewire.BrandId = 4;
        Intent intent = new Intent();
        // The same intent launches both pickers, so each sees the previous product choice under
        // "tempProduct" and brand choice under "tempBrand".
        intent.putExtra("tempProduct", new ArrayList<Products_CustomListItem>(Arrays.asList(fans, cables)));
        intent.putExtra("tempBrand", new ArrayList<Products_CustomListItem>(Arrays.asList(brightline, corewire)));
        // a choice that the list does not offer (Brightline, Ceiling Fans) checks no row
        assertEquals(Arrays.asList("LED Lamps & Tubes", "Cables [x]"), checkedNames(launch(ProductList.class, intent)));
        BrandList brands = launch(BrandList.class, intent);
        // Brightline is not among the brands offered here, so of the two earlier brand choices
        // only Corewire shows checked.
        assertEquals(Arrays.asList("Aurora", "Voltex & Sons", "Corewire [x]"), checkedNames(brands));

        // unchecking drops the earlier choice
        pickerRows(brands).get(2).performClick();
        pickerRows(brands).get(0).performClick();
        assertEquals(Arrays.asList("Aurora [x]", "Voltex & Sons", "Corewire"), checkedNames(brands));
        shadowOf(brands).clickMenuItem(R.id.action_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(brands).getResultCode());
        List<Products_CustomListItem> picked = (List<Products_CustomListItem>) shadowOf(brands).getResultIntent()
                .getSerializableExtra("listSelected_Brand");
        // The returned list is Brightline (2) then Aurora (1): the earlier choice that was never
        // offered still travels back ahead of the new one, while the unchecked Corewire is gone.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(picked.get(0).getBrandId(), picked.get(1).getBrandId()));
        assertEquals("Aurora", picked.get(1).getBrandName());
        assertTrue(brands.isFinishing());
    }

    @Test
    public void searchWithNothingPickedListsItemsByNameAndPriceAndOpensOne() {
        // Search is launched directly, with no picker used, so no brand or product narrows the
        // search.
        Search search = launch(Search.class, new Intent());
        type(search, R.id.txt_itemName, "wire");
        type(search, R.id.txt_MrppriceTo, "2000");
        shadowOf(search).clickMenuItem(R.id.action_ok);
        ItemsSearchList list = follow(search, ItemsSearchList.class);
        // Only this item contains "wire" in its name and passes the MRP bound of 2000, since its
        // MRP is 1350.
        assertEquals(Arrays.asList("Corewire FR 1.5 | Corewire | Cables | 1120.00 (INR)"), results(list));

        // Tapping a result row starts the item screen with that row's item in the "k_Items" extra.
        elements((ListView) list.findViewById(R.id.lView)).get(0).performClick();
        assertEquals("Corewire FR 1.5",
                ((Products_CustomListItem) shadowOf(list).peekNextStartedActivity().getSerializableExtra("k_Items")).getItemName());
        ItemMaster_Search item = follow(list, ItemMaster_Search.class);
        assertEquals("Corewire FR 1.5", item.getSupportActionBar().getTitle());
        assertEquals("A 90 m coil of flame retardant copper wire, 1.5 sq mm.", text(item.getWindow().getDecorView(), R.id.lbl_longDesc));
        assertEquals(Arrays.asList("MRP 1350.00", "Dealer Price 1120.00", "Length 90 m & 1.5 sq mm"), tagRows(item));
    }
}
