package com.evnotia.model;

/**
 * One brand of the Brand screen (id, brandName, imageUrl), stored as JSON under "k_Brand" when
 * tapped.
 */
public class Brand_CustomListItem extends Products_CustomListItem {
}
