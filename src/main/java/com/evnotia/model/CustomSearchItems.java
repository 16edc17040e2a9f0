/*
 * Serializable holder for search criteria, so it can be passed as one Intent or Bundle extra. It
 * holds a single product id, a brand id and an item name, plus price bounds for MRP and dealer
 * price. It also holds lists of product and brand ids, all as strings. Fields are public and also
 * reachable through getters and setters that do no checks or conversion.
 */
package com.evnotia.model;

import java.io.Serializable;

public class CustomSearchItems implements Serializable {

    public int ProductId;

    public int getProductId() {
        return ProductId;
    }

    public void setProductId(int productId) {
        ProductId = productId;
    }

    public int getBrandId() {
        return BrandId;
    }

    public void setBrandId(int brandId) {
        BrandId = brandId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int BrandId;
    public String itemName;
    public String FromMRP, ToMRP;
    public String FromDealerPrice, ToDealerPrice;
    public String ProductIds, BrandIds;

    public String getFromMRP() {
        return FromMRP;
    }

    public void setFromMRP(String fromMRP) {
        FromMRP = fromMRP;
    }

    public String getToMRP() {
        return ToMRP;
    }

    public void setToMRP(String toMRP) {
        ToMRP = toMRP;
    }

    public String getFromDealerPrice() {
        return FromDealerPrice;
    }

    public void setFromDealerPrice(String fromDealerPrice) {
        FromDealerPrice = fromDealerPrice;
    }

    public String getToDealerPrice() {
        return ToDealerPrice;
    }

    public void setToDealerPrice(String toDealerPrice) {
        ToDealerPrice = toDealerPrice;
    }

    /**
     * Accessor names differ from the fields: getListProductId and setListProductId work on
     * ProductIds, and the brand pair works on BrandIds.
     */
    public String getListProductId() {
        return ProductIds;
    }

    public void setListProductId(String listProductId) {
        ProductIds = listProductId;
    }

    public String getListBrandId() {
        return BrandIds;
    }

    public void setListBrandId(String listBrandId) {
        BrandIds = listBrandId;
    }
}
