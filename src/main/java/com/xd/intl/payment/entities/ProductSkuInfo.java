/*
 * A product as the SDK server lists it for a region: its code, name, sale price and currency.
 */
package com.xd.intl.payment.entities;

public class ProductSkuInfo {
    public String productSkuCode;
    public String productSkuName;
    public String salePrice;
    public String currency;
    public String region;
}
