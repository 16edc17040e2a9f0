/*
 * Shows the home screen with its about-us text and sliding menu, and on first launch registers the
 * device for GCM push messages before reporting the registration ID to a SOAP web service.
 * onCreate checks for Play Services, then reads the cached ID from the inherited shared
 * preferences; the ID counts as empty when it is absent or was saved under a different app version
 * code. If it is empty and the device is online, registerInBackground gets a new ID from GCM,
 * stores it with the version code, and then calls sendRegistrationIdToBackend, which reads the ID
 * back from preferences. The service's result or error text is kept in two fields and shown as a
 * toast on the UI thread when the task ends. The navigation button handlers pass the context to
 * Globals.
 */
package com.evnotia.ozone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evnotia.common.utils.Globals;
import com.evnotia.swasam.R;

import java.io.IOException;
import java.net.Proxy;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Home extends BaseActionBarActivity
{
	/**
	 * Request code sent with the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Preference keys; the version code is saved next to the ID so getRegistrationId can reject an
	 * ID saved by another build.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	ProgressBar progressBar;
	private String regid;
	private Context mContext;
	private GoogleCloudMessaging gcm;
	
	/**
	 * Written by sendRegistrationIdToBackend on the background thread and read in onPostExecute;
	 * an empty string means the service sent no text of that kind.
	 */
	String serviceResult = "";
	String serviceError = "";
	
	final String NAME_SPACE = "http://tempuri.org/";
	final String WSDL_URL = "http://webservice.example:3398/web_service/Matrix_WebService.svc?wsdl";
	/**
	 * Joins the namespace, the service contract name and METHOD_NAME into the SOAPAction header
	 * value.
	 */
	final String SOAP_ACTION = "http://tempuri.org/IMatrix_WebService/InsertDeviceId";
	final String METHOD_NAME = "InsertDeviceId";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate so the base class field already points at this activity while
		// the base onCreate runs.
		otherContext = this;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		
		set_ActionBar();
		set_SlidingMenu(mContext);
		
		TextView tvAboutUs = (TextView)findViewById(R.id.lbl_aboutus);
		tvAboutUs.setText(Html.fromHtml(getString(R.string.aboutus_content_dialog)));

		findViewById(R.id.btn_home).setBackgroundColor(getResources().getColor(R.color.light_pink_color));

		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		// Check device for Play Services APK.
		if (checkPlayServices()) 
		{
			gcm = GoogleCloudMessaging.getInstance(mContext);
			// An empty ID means no registration has been stored or the app version has changed;
			// registration is only tried when online, so an offline start tries again on the next
			// onCreate.
			regid = getRegistrationId(mContext);

			if (regid.isEmpty() && isOnline()) 
			{	registerInBackground();	}
		}
		else 
		{	
			Toast.makeText(mContext, "No valid Google Play Services APK found.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() 
	{	super.onStart();	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{	return true;	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean blnResult = false;
		int id = item.getItemId();
		
		// The action bar home icon opens or closes the sliding menu instead of navigating up.
		if (id == android.R.id.home) 
		{
			menu.toggle();
			blnResult = true;
		}
		else
		{	blnResult = super.onOptionsItemSelected(item); }
		
		return blnResult;
	}

	public void onClick_btn_home(View v) 
	{	Globals.onClick_btn_home(mContext);	}
	
	public void onClick_btn_products(View v) 
	{	Globals.onClick_btn_products(mContext); }
	
	public void onClick_btn_offers(View v) 
	{	Globals.onClick_btn_offers(mContext); }
	
	public void onClick_btn_search(View v) 
	{	Globals.onClick_btn_search(mContext);	}
	
	public void onClick_SM_Login(View v) 
	{	Globals.onClick_SM_login(mContext, "Home"); }
	
	public void onClick_btn_logout(View v) 
	{	Globals.onClick_btn_logout(mContext); }

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();

		// Starting the launcher's home intent sends the user to the home screen, and finish
		// removes this activity from the task.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);

		finish();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices()
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		
		// Any code other than SUCCESS returns false; for recoverable codes the dialog lets the
		// user install or enable Play Services.
		if (resultCode != ConnectionResult.SUCCESS) 
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, (ActionBarActivity)mContext, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} 
			else 
			{
				Toast.makeText(mContext, "This device is not supported.", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		
		return true;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) 
	{
		int appVersion = getAppVersion(context);
		
		editor = sharedPreferences.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, which is acceptable because this runs inside
		// doInBackground.
		editor.commit();
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) 
	{
		String registrationId = sharedPreferences.getString(PROPERTY_REG_ID, "");
		
		if (registrationId.isEmpty()) 
		{
			return "";
		}
		// A registration ID stored under another app version is treated as missing.
		int registeredVersion = sharedPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		// Example: an ID saved under version code 3 read by an install with version code 4 returns
		// an empty string, so onCreate registers again.
		int currentVersion = getAppVersion(context);
		
		if (registeredVersion != currentVersion)
		{
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() 
	{
		// The task's result is the caught exception, or null on success, so errors can be shown on
		// the UI thread.
		new AsyncTask<Void, Void, Exception>() 
		{
			@Override
			protected void onPreExecute() 
			{
				// Touches are blocked while registration runs; onPostExecute clears the flag and
				// hides the progress bar.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Exception doInBackground(Void... params)
			{
				Exception exceptionToBeThrown = null;
				
				try {
					// gcm is normally set in onCreate; it is fetched again here if null.
					if (gcm == null) 
					{
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					// Blocking network call, allowed here because doInBackground runs off the main
					// thread.
					regid = gcm.register(SENDER_ID);

					// Persist the regID - no need to register again.
					storeRegistrationId(mContext, regid);
					// Reads the ID back from preferences, so it must come after
					// storeRegistrationId.
					sendRegistrationIdToBackend();
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
					// Returned instead of thrown so onPostExecute can show it in a toast.
					exceptionToBeThrown = ex;
				}
				
				return exceptionToBeThrown;
			}

			@Override
			protected void onPostExecute(Exception resultException) 
			{
				progressBar.setVisibility(View.GONE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				
				if (resultException == null)
				{
					// Checked in order: service result text, then service error text, then a
					// generic message when neither was set.
					if (!serviceResult.equals(""))
					{	Toast.makeText(mContext, serviceResult, Toast.LENGTH_SHORT).show();	}
					else if (!serviceError.equals(""))
					{	Toast.makeText(mContext, serviceError, Toast.LENGTH_SHORT).show();	}
					else
					{	Toast.makeText(mContext, "No response from server.", Toast.LENGTH_SHORT).show();	}
				}
				else
				{	Toast.makeText(mContext, resultException.toString(), Toast.LENGTH_SHORT).show();	}
			}
		}.execute(null, null, null);
	}

	/**
	 * Sends the stored registration ID to the web service and keeps the
	 * returned result or error message.
	 */
	private void sendRegistrationIdToBackend() throws Exception
	{
		try
		{
			// Stops with an exception before any network call when no ID is stored.
			if (sharedPreferences.getString(PROPERTY_REG_ID, "").equals(""))
			{	throw new Exception("Device Registration Id doesn't exist.");	}
			
			SoapObject soapRequest = new SoapObject(NAME_SPACE, METHOD_NAME);
			soapRequest.addProperty("DeviceId", sharedPreferences.getString(PROPERTY_REG_ID, ""));
			soapRequest.addProperty("DeviceType", "Android");
			
	        SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(soapRequest);
	        HttpTransportSE ht = getHttpTransportSE();
	        
			ht.call(SOAP_ACTION, envelope);
			
			// bodyIn is either the response object or a SoapFault; a fault becomes an exception
			// that the background task catches and displays.
			if (envelope.bodyIn instanceof SoapObject)
			{
				// The payload sits in the InsertDeviceIdResult property of the response body.
				SoapObject spObjUserRegInfRespo = (SoapObject)((SoapObject) envelope.bodyIn).getProperty("InsertDeviceIdResult");
				
				// getPropertySafelyAsString yields an empty string for a missing property, so at
				// most one of serviceResult and serviceError is set per call.
				if (!spObjUserRegInfRespo.getPropertySafelyAsString("Result").equals(""))
				{	serviceResult = spObjUserRegInfRespo.getPropertySafelyAsString("Result");	}
				else if (!spObjUserRegInfRespo.getPropertySafelyAsString("Error").equals(""))
				{	serviceError = spObjUserRegInfRespo.getPropertySafelyAsString("Error");	}
			}
			else if (envelope.bodyIn instanceof SoapFault) 
			{	
				SoapFault fault = (SoapFault) envelope.bodyIn;	
				throw new Exception(fault.getMessage());
			}
		}
		catch(HttpResponseException hre)
		{	
			hre.printStackTrace();
			throw new HttpResponseException(hre.getMessage(), hre.getStatusCode());
		}
		catch(IOException ioe)
		{	
			ioe.printStackTrace();
			throw new IOException(ioe.getMessage(), ioe);
		}
		catch(XmlPullParserException xe)
		{	
			xe.printStackTrace();
			throw new XmlPullParserException(xe.getMessage());
		}
		catch(Exception e)
		{	
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}
	
	private final SoapSerializationEnvelope getSoapSerializationEnvelope(SoapObject soapRequest)
	{
		// SOAP 1.1 with dotNet set so parameters use the namespace style .NET services expect;
		// implicitTypes leaves out xsi:type attributes and disabling adornments drops id and root
		// attributes.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setAddAdornments(false);
        envelope.setOutputSoapObject(soapRequest);
        
        return envelope;
	}
	
	private final HttpTransportSE getHttpTransportSE()
	{
		Proxy proxy = Proxy.NO_PROXY;
        // Direct connection to the service endpoint with a 60000 ms timeout.
        HttpTransportSE ht = new HttpTransportSE(proxy, WSDL_URL, 60000);
        ht.debug = false;
        ht.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
        
        return ht;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersion(Context context)
	{
		try 
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionCode is the integer build number stored next to the registration ID.
			return packageInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// The lookup asks for this app's own installed package, so the exception is wrapped in
			// an unchecked RuntimeException.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
