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
		SoapObject soapRequest = new SoapObject(NAME_SPACE, "CheckLogin");
		soapRequest.addProperty("LoginId", loginId);
		soapRequest.addProperty("Password", password);
		return callWebService("CheckLogin", soapRequest);
	}

	/**
	 * The products that have items of the brand; all products for an empty brandId.
	 */
	public static String Product(Context ctx, String brandId) {
		SoapObject soapRequest = new SoapObject(NAME_SPACE, "Product");
		soapRequest.addProperty("BrandId", brandId);
		return callWebService("Product", soapRequest);
	}

	/**
	 * brandIds are joined with commas: "3,8,12".
	 */
	public static String Product_Multiple(Context ctx, String brandIds) {
		SoapObject soapRequest = new SoapObject(NAME_SPACE, "Product_Multiple");
		soapRequest.addProperty("BrandIds", brandIds);
		return callWebService("Product_Multiple", soapRequest);
	}

	/**
	 * The brands that have items of the product; all brands for productId 0.
	 */
	public static String Brand(Context ctx, int productId) {
		SoapObject soapRequest = new SoapObject(NAME_SPACE, "Brand");
		soapRequest.addProperty("ProductId", productId);
		return callWebService("Brand", soapRequest);
	}

	public static String Brand_Multiple(Context ctx, String productIds) {
		SoapObject soapRequest = new SoapObject(NAME_SPACE, "Brand_Multiple");
		soapRequest.addProperty("ProductIds", productIds);
		return callWebService("Brand_Multiple", soapRequest);
	}

	public static String Items(Context ctx, int productId, int brandId) {
		SoapObject soapRequest = new SoapObject(NAME_SPACE, "Items");
		soapRequest.addProperty("ProductId", productId);
		soapRequest.addProperty("BrandId", brandId);
		return callWebService("Items", soapRequest);
	}

	public static String ItemDetails(Context ctx, int itemId) {
		SoapObject soapRequest = new SoapObject(NAME_SPACE, "ItemDetails");
		soapRequest.addProperty("ItemId", itemId);
		return callWebService("ItemDetails", soapRequest);
	}

	/**
	 * Search sets either the single ids or the joined ones of the CustomSearchItems; empty or
	 * missing values do not filter.
	 */
	public static String ItemSearch(Context ctx, CustomSearchItems searchItems, String itemName, String fromMRP, String toMRP,
			String fromDealerPrice, String toDealerPrice) {
		SoapObject soapRequest = new SoapObject(NAME_SPACE, "ItemSearch");
		soapRequest.addProperty("ItemName", itemName);
		soapRequest.addProperty("ProductId", searchItems.getProductId());
		soapRequest.addProperty("BrandId", searchItems.getBrandId());
		soapRequest.addProperty("ProductIds", searchItems.getListProductId());
		soapRequest.addProperty("BrandIds", searchItems.getListBrandId());
		soapRequest.addProperty("FromMRP", fromMRP);
		soapRequest.addProperty("ToMRP", toMRP);
		soapRequest.addProperty("FromDealerPrice", fromDealerPrice);
		soapRequest.addProperty("ToDealerPrice", toDealerPrice);
		return callWebService("ItemSearch", soapRequest);
	}

	private static String callWebService(String methodName, SoapObject soapRequest) {
		try {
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
