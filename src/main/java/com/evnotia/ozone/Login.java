/*
 * Shows a login form, sends the trimmed id and password to the login web service on a background
 * task, and reacts to the text the service returns. onClick_btn_Login checks the fields and
 * connectivity, then starts GetStatsTask. Its doInBackground calls callWebService and reads the
 * text of a CheckLoginResult or faultcode element with SAX, and onPostExecute then acts on that
 * text on the UI thread. On "true" it stores a login flag and user name in the default shared
 * preferences, saves or clears the remembered login id, and swaps the sliding-menu labels. It then
 * opens the screen named by the intent's "activity" extra; onStart puts a remembered id back into
 * the field.
 */
package com.evnotia.ozone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotia.common.utils.AlertMessage;
import com.evnotia.common.utils.Globals;
import com.evnotia.swasam.R;
import com.evnotia.webservice.utils.XMLfunctions;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class shows Login screen.
 * 
 */

public class Login extends BaseActionBarActivity {

	/**
	 * This activity, kept as the Context for preferences, dialogs, the web service and the toasts
	 * raised from the inner task.
	 */
	private Context mContext;
	/**
	 * Default shared preferences, holding the remembered "username" and the login state keys
	 * written after a successful login.
	 */
	SharedPreferences sharedPreferences;
	/**
	 * Reassigned by each save, both in set_RememberMe and in the task's onPostExecute, and
	 * committed at once each time.
	 */
	SharedPreferences.Editor editor;

	EditText txt_loginid;
	EditText txt_password;
	CheckedTextView clbl_remember_me;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before the base class's onCreate runs, so the inherited field already refers to
		// this activity during that call.
		otherContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		mContext = this;
		set_ActionBar();
		set_SlidingMenu(mContext);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		txt_loginid = (EditText) findViewById(R.id.txt_loginid);
		txt_password = (EditText) findViewById(R.id.txt_password);
		
		txt_password.setTypeface(Typeface.DEFAULT);
		// The typeface is reset to the default, and the transformation method masks each typed
		// character.
		txt_password.setTransformationMethod(new PasswordTransformationMethod());

		clbl_remember_me = (CheckedTextView) findViewById(R.id.clbl_remember_me);
		clbl_remember_me.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener flips the checked state on each tap, so one tap checks the box and
				// the next clears it.
				if (!clbl_remember_me.isChecked()) 
				{
					clbl_remember_me.setChecked(true);
				} else 
				{
					clbl_remember_me.setChecked(false);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, not only on creation, so a remembered id is written back into
		// the field each time the screen becomes visible.
		load_RememberMe();
	}

	/**
	 * An empty or absent "username" counts as nothing remembered: the box is cleared and the field
	 * is left as it is.
	 */
	private void load_RememberMe() {
		// Restore Previously Reminded Values (the login id; the password is never kept)
		if (sharedPreferences.getString("username", "").equals("")){
			clbl_remember_me.setChecked(false);
		}
		else
		{
			txt_loginid.setText(sharedPreferences.getString("username", ""));
			clbl_remember_me.setChecked(true);
		}
	}

	/**
	 * Whitespace-only input counts as empty because both values are trimmed. For example, an id of
	 * "  " shows "Fill login details." and sends no request.
	 */
	public void onClick_btn_Login(View view) {
		Hide_Soft_Input_From_Window();

		if (txt_loginid.getText().toString().trim().equals("")	|| txt_password.getText().toString().trim().equals("")) 
		{
			show_message("", "Fill login details.", "OK", "CANCEL", false);
			return;
		}
		else
		{
			if (Globals.isOnline(mContext)) {
				// The "" argument is not read by doInBackground.
				new GetStatsTask().execute("");
			} else {
				show_message("",getString(R.string.msg_internet_offline), getString(R.string.OK), getString(R.string.CANCEL), false);
			}
		}
	}

	/**
	 * Runs on the task's background thread and reads the fields from there. If the call returns
	 * null, the caller skips parsing and reports that the server gave no response.
	 */
	public String callWebService() {
		return XMLfunctions.CheckLogin(mContext, txt_loginid.getText().toString().trim(), txt_password.getText().toString().trim());
	}

	private void set_RememberMe() {
		// Save Values to be Remembered on Re Launch of Application. The password is not saved,
		// as the preferences would hold it as plain text; one saved before is removed.
		editor = sharedPreferences.edit();
		// This is reached only after a successful login. With the box unchecked it writes "",
		// which load_RememberMe treats as nothing remembered.
		if (clbl_remember_me.isChecked()) 
		{
			editor.putString("username", txt_loginid.getText().toString());
		}
		else
		{
			editor.putString("username", "");
		}
		editor.remove("password");
		// commit writes the changes synchronously before returning.
		editor.commit();
	}

	private void Hide_Soft_Input_From_Window() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard attached to the focused view's window, so it does not cover the
		// progress bar or the dialog.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),	InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the action bar shows no extra items. The
		// home button is still handled below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The home button opens and closes the sliding menu instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			menu.toggle();
			handled = true;
		} else {
			// Handle your other action bar items...
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/************************ Sliding Menu Handler *************************/

	public void onClick_btn_home(View view) {
		Globals.onClick_btn_home(mContext);
	}

	public void onClick_btn_products(View view) {
		Globals.onClick_btn_products(mContext);
	}

	public void onClick_btn_offers(View view) {
		Globals.onClick_btn_offers(mContext);
	}

	public void onClick_btn_search(View view) {
		Globals.onClick_btn_search(mContext);
	}

	public void onClick_SM_Login(View view) {
		// The "activity" extra this screen received is passed on unchanged, so the post-login
		// target is kept.
		Globals.onClick_SM_login(mContext, getIntent().getStringExtra("activity"));
	}

	public void onClick_btn_logout(View view) {
		Globals.onClick_btn_logout(mContext);
	}

	/************************ Global *****************************/

	private void show_message(final String sGoTo, String str_Msg,String Str_Btn1, String str_Btn2, Boolean sShow_Second_Button) {
		// The dialog has an empty title, and its listener takes no further action and returns
		// true.
		AlertMessage.confirm1(mContext, "", str_Msg, Str_Btn1, str_Btn2,sShow_Second_Button, new AlertMessage.OnFinishListener() {
			public boolean onFinish(Object result) {
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, this launches the device home screen as a new task and
		// finishes, so back leaves the app to the launcher.
		super.onBackPressed();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
		return;

	}


	/**
	 * Runs the login request off the UI thread and shows the progress bar while it runs.
	 */
	private class GetStatsTask extends AsyncTask<String, Void, String> {

		/**
		 * An exception caught in the background is kept here and reported in onPostExecute,
		 * because the toast has to be shown on the UI thread.
		 */
		private Exception exceptionToBeThrown = null;
		String loginResult = null;

		@Override
		protected void onPreExecute() {
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... feedUrl) {

			try {
				String xml = callWebService();

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				DefaultHandler handler = new DefaultHandler() {

					private String tempVal;

					// Never load external entities referenced by the response.
					public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
						return new InputSource(new StringReader(""));
					}

					public void startElement(String uri,String localName, String qName, Attributes attributes) throws SAXException {
						// The text buffer is cleared at each element start. For an element with
						// children, tempVal holds only the text that follows the last child's
						// start.
						tempVal = "";
					}

					public void endElement(String uri, String localName,String qName) throws SAXException {

						// A SOAP faultcode also becomes the result, and its text is later shown as
						// a toast. If both elements appear, the one that closes last wins.
						if (qName.equalsIgnoreCase("faultcode") || qName.equalsIgnoreCase("CheckLoginResult")) 						
						{
							loginResult = tempVal;
						}
					}

					public void characters(char[] ch, int start, int length)throws SAXException {
						// characters may be called several times for one text node, so each chunk
						// is appended.
						tempVal += new String(ch, start, length);
					}
				};

				// A null response skips parsing and leaves loginResult null, which onPostExecute
				// reports as "No Response from Server.".
				if (xml != null)
				{
					InputSource is = new InputSource();
					is.setEncoding("UTF-8");
					is.setCharacterStream(new StringReader(xml));
					sp.parse(is, handler);
				}

			} catch (Exception e) {
				exceptionToBeThrown = e;
				e.printStackTrace();
			}
			return loginResult;
		}

		@Override
		protected void onPostExecute(String loginResult) {
			findViewById(R.id.progressBar1).setVisibility(View.GONE);	

			// A stored exception takes priority over any result, even one set before the failure.
			if (exceptionToBeThrown != null) {
				Toast.makeText(mContext,
						exceptionToBeThrown.toString(), Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				if (loginResult != null)
				{
					// The match ignores case, so "TRUE" also counts as a success.
					if (loginResult.equalsIgnoreCase(("true")))
					{
						Toast.makeText(mContext,
								"Login Successful.",
								Toast.LENGTH_SHORT).show();

						// SAVING USER INFO IN SHARED PREFERENCE AFTER
						// SUCCESSFUL LOGIN
						editor = sharedPreferences.edit();
						editor.putBoolean(getString(R.string.pref_k_loginAuthentication),true);
						editor.putString(getString(R.string.pref_k_loginUserName),txt_loginid.getText().toString().trim());
						editor.commit();

						// The remembered id is saved or cleared only after a successful login.
						set_RememberMe();

						// Swaps the sliding-menu login label for the logout label.
						findViewById(R.id.lbl_SM_Login).setVisibility(View.GONE);
						findViewById(R.id.lbl_SM_Logout).setVisibility(View.VISIBLE);

						// Display Loggedin Information
						findViewById(R.id.lbl_loggedinas).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.lbl_loggedinas)).setText(Html.fromHtml("Logged in as <font color='#a42b25'><b>"+ txt_loginid.getText().toString().trim()+ "</b></font>"));
						findViewById(R.id.lbl_loggedinas).setSelected(true);

						// A missing extra or any name outside the listed seven leaves intent null,
						// so nothing starts and this screen stays open.
						String previousActivity = getIntent().getStringExtra("activity");
						Intent intent = null;
						if (previousActivity != null) 
						{
							if (previousActivity.equals("Home")) 
							{
								intent = new Intent(mContext, Home.class);
							} 
							else if (previousActivity.equals("Products")) 
							{
								intent = new Intent(mContext, Products.class);
							} 
							else if (previousActivity.equals("Offers")) 
							{
								intent = new Intent(mContext, Offers.class);
							} 
							else if (previousActivity.equals("Search")) 
							{
								intent = new Intent(mContext, Search.class);
							} 
							else if (previousActivity.equals("Brand")) 
							{
								intent = new Intent(mContext, Brand.class);
							} 
							else if (previousActivity.equals("Items")) 
							{
								intent = new Intent(mContext, Items.class);
							} 
							else if (previousActivity.equals("ItemMaster")) 
							{
								intent = new Intent(mContext, ItemMaster.class);
							}
						}

						if (intent != null) 
							startActivity(intent);

					} 
					else if (loginResult.equalsIgnoreCase(("false")))
					{
						Toast.makeText(mContext,"Login Failed.",Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						// Any other text, such as a fault code, is shown as it is.
						Toast.makeText(mContext,loginResult,Toast.LENGTH_SHORT).show();
					}
				} 
				else 
				{
					Toast.makeText(mContext,"No Response from Server.",Toast.LENGTH_SHORT).show();
				}
			}
		}
	}	
}
