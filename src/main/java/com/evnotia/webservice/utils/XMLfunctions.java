package com.evnotia.webservice.utils;

import android.content.Context;

import com.evnotia.model.CustomSearchItems;

import java.net.Proxy;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls the catalogue web service (the one Home registers the device with). Each call sends one
 * SOAP request and returns the whole response envelope as XML text, a fault included, for the
 * screens to parse; null when no answer came.
 */
public class XMLfunctions {

	static final String NAME_SPACE = "http://tempuri.org/";
	static final String WSDL_URL = "http://webservice.example:3398/web_service/Matrix_WebService.svc?wsdl";
	static final String SOAP_ACTION = "http://tempuri.org/IMatrix_WebService/";

	/**
	 * CheckLoginResult is "true" or "false".
	 */
	public static String CheckLogin(Context ctx, String loginId, String password) {
		return callWebService("CheckLogin", "LoginId", loginId, "Password", password);
	}

	/**
	 * The products that have items of the brand; all products for an empty brandId.
	 */
	public static String Product(Context ctx, String brandId) {
		return callWebService("Product", "BrandId", brandId);
	}

	/**
	 * brandIds are joined with commas: "3,8,12".
	 */
	public static String Product_Multiple(Context ctx, String brandIds) {
		return callWebService("Product_Multiple", "BrandIds", brandIds);
	}

	/**
	 * The brands that have items of the product; all brands for productId 0.
	 */
	public static String Brand(Context ctx, int productId) {
		return callWebService("Brand", "ProductId", productId);
	}

	public static String Brand_Multiple(Context ctx, String productIds) {
		return callWebService("Brand_Multiple", "ProductIds", productIds);
	}

	public static String Items(Context ctx, int productId, int brandId) {
		return callWebService("Items", "ProductId", productId, "BrandId", brandId);
	}

	public static String ItemDetails(Context ctx, int itemId) {
		return callWebService("ItemDetails", "ItemId", itemId);
	}

	/**
	 * Search sets either the single ids or the joined ones of the CustomSearchItems; empty or
	 * missing values do not filter.
	 */
	public static String ItemSearch(Context ctx, CustomSearchItems searchItems, String itemName, String fromMRP, String toMRP,
			String fromDealerPrice, String toDealerPrice) {
		return callWebService("ItemSearch", "ItemName", itemName, "ProductId", searchItems.getProductId(),
				"BrandId", searchItems.getBrandId(), "ProductIds", searchItems.getListProductId(),
				"BrandIds", searchItems.getListBrandId(), "FromMRP", fromMRP, "ToMRP", toMRP,
				"FromDealerPrice", fromDealerPrice, "ToDealerPrice", toDealerPrice);
	}

	/**
	 * Sends methodName with the properties given as name, value, name, value...
	 */
	private static String callWebService(String methodName, Object... properties) {
		try {
			SoapObject soapRequest = new SoapObject(NAME_SPACE, methodName);
			for (int i = 0; i < properties.length; i += 2) {
				soapRequest.addProperty((String) properties[i], properties[i + 1]);
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			envelope.setOutputSoapObject(soapRequest);

			HttpTransportSE ht = new HttpTransportSE(Proxy.NO_PROXY, WSDL_URL, 60000);
			// debug keeps the response text in responseDump.
			ht.debug = true;
			ht.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
			ht.call(SOAP_ACTION + methodName, envelope);

			return ht.responseDump;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
