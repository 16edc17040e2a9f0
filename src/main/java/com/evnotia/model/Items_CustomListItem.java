package com.evnotia.model;

/**
 * One item of the Items screen, stored as JSON under "k_Items" when tapped and read back by
 * ItemMaster. It holds the item fields of Products_CustomListItem.
 */
public class Items_CustomListItem extends Products_CustomListItem {
}
