/*
 * Runs a search form where brand and product fields open picker screens, and the pickers' returned
 * selections are kept in fields for building the search. onActivityResult stores each returned
 * list, shows the chosen names, and for multi-selections joins the ids with commas. The OK menu
 * action reads those fields plus the item name and price-range inputs into a CustomSearchItems and
 * opens ItemsSearchList, but only when Globals reports the device online. Two AsyncTask classes
 * fetch brand or product XML off the UI thread, SAX-parse it into rows of strings and map the rows
 * to spinner objects. Navigation buttons and back handling finish the screen.
 */
package com.evnotia.ozone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.evnotia.common.utils.AlertMessage;
import com.evnotia.common.utils.Globals;
import com.evnotia.model.CustomSearchItems;
import com.evnotia.model.CustomSpinnerBrand;
import com.evnotia.model.CustomSpinnerProduct;
import com.evnotia.model.Products_CustomListItem;
import com.evnotia.swasam.R;
import com.evnotia.webservice.utils.XMLfunctions;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Search extends BaseActionBarActivity {
	EditText txt_brand,txt_product;
	private Context mContext;
	
	public void onCreate(Bundle savedInstanceState) {

		 // otherContext is not declared in this class, so it is inherited from
		 // BaseActionBarActivity; it is set before super.onCreate runs.
		 otherContext=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mContext = this;
		 
		 set_ActionBar();
			
		 set_SlidingMenu(mContext);
		 
		 txt_brand=(EditText)findViewById(R.id.txt_brand);
		 txt_brand.setSelected(true);
		 
		 txt_product=(EditText)findViewById(R.id.txt_product);
		 txt_product.setSelected(true);
		 

		 findViewById(R.id.btn_search).setBackgroundColor(getResources().getColor(R.color.light_pink_color));


		 // Tapping the brand field opens BrandList with request code 1, which onActivityResult
		 // handles as a brand result. Both current selections are sent along and are null until a
		 // first result arrives.
		 txt_brand.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	        

					Intent myIntent = new Intent(mContext, BrandList.class);
					myIntent.putExtra("tempBrand", tempBrand);
					myIntent.putExtra("tempProduct", tempProduct);
					startActivityForResult(myIntent, 1);
	            }
	    });
		 // Same as the brand field, but opens ProductList with request code 2 so the result is
		 // read as products.
		 txt_product.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	        
	        		
		    		Intent myIntent = new Intent(mContext, ProductList.class);
					myIntent.putExtra("tempProduct",tempProduct);
					myIntent.putExtra("tempBrand", tempBrand);
					startActivityForResult(myIntent, 2);
	            }
	    });
	}
	
	/**
	 * Filled only when more than one product is chosen, and onOptionsItemSelected reads it only in
	 * that case.
	 */
	String multipleProductIds = "";

	String multipleBrandIds = "";

	/**
	 * The last lists returned by the pickers, shared by onActivityResult, the click listeners and
	 * onOptionsItemSelected. A null or empty list means nothing is selected.
	 */
	ArrayList<Products_CustomListItem> tempProduct = null, tempBrand = null;

	protected void onStart() {
		super.onStart();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other result code, such as a cancel, leaves the earlier selection and field text as
		// they were.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

			case 1: {

				// Unchecked cast of the Serializable extra. If the extra is missing the list
				// becomes null and the else branch clears the field.
				tempBrand = (ArrayList<Products_CustomListItem>) data
						.getSerializableExtra("listSelected_Brand");

				if (tempBrand != null && tempBrand.size() > 0) {

					if (tempBrand.size() > 1) {

						// Index of the last item, used to skip the trailing separator. Example:
						// brands with ids 3, 7, 9 and names A, B, C give "3,7,9" and "A, B, C".
						int totalCount = tempBrand.size() - 1;

						StringBuilder sb = new StringBuilder();

						StringBuilder sbName = new StringBuilder();

						for (int i = 0; i < tempBrand.size(); i++) {

							sb.append(tempBrand.get(i).getBrandId());

							sbName.append(tempBrand.get(i).getBrandName());

							if (totalCount != i) {
								sb.append(",");

								sbName.append(", ");

							}

						}
						multipleBrandIds = sb.toString();

						txt_brand.setText(sbName.toString());
					} else {
						// With one brand only the name is shown. multipleBrandIds is not
						// rewritten, because the OK action then reads the id straight from
						// tempBrand.
						txt_brand.setText(tempBrand.get(0).getBrandName());

					}
				} else {
					txt_brand.setText("");

				}

				break;
			}

			case 2: {

				// Same handling as brands, but ids come from getId and names from getProductName.
				tempProduct = (ArrayList<Products_CustomListItem>) data
						.getSerializableExtra("listSelected_Product");

				if (tempProduct != null && tempProduct.size() > 0) {

					if (tempProduct.size() > 1) {

						int totalCount = tempProduct.size() - 1;

						StringBuilder sb = new StringBuilder();

						StringBuilder sbName = new StringBuilder();

						for (int i = 0; i < tempProduct.size(); i++) {

							sb.append(tempProduct.get(i).getId());

							sbName.append(tempProduct.get(i).getProductName());

							if (totalCount != i) {

								sb.append(",");

								sbName.append(", ");

							}

						}
						multipleProductIds = sb.toString();

						txt_product.setText(sbName.toString());

					} else {

						txt_product.setText(tempProduct.get(0)
								.getProductName());

					}
				} else {
					txt_product.setText("");

				}

				break;

			}

			}

		}

	}

	/**
	 * Blocking web call that returns the brand XML as a string. It is called from doInBackground,
	 * so it runs off the UI thread.
	 */
	public String callWebServiceBrand() {

		return XMLfunctions.Brand(mContext, 0);
	}
	
	public String callWebService() {

		return XMLfunctions.Product(mContext,"");
	}
	
/**
 * Shows the progress bar, then in the background fetches and SAX-parses the brand XML into one
 * string list per brand. onPostExecute hides the bar and maps each row to a CustomSpinnerBrand.
 */
private class GetStatsTaskBrand extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {

		/**
		 * doInBackground cannot show a Toast, so any failure is stored here and reported by
		 * onPostExecute on the UI thread.
		 */
		private Exception exceptionToBeThrown = null;
		ArrayList<ArrayList<String>> BrandList = null;
		ArrayList<String> mBrand = null;

		@Override
		protected void onPreExecute() {

			 
				findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			 
		}

		@Override
		protected ArrayList<ArrayList<String>> doInBackground(String... feedUrl) {
			
			try {

				String resultXML = callWebServiceBrand();

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp;

				sp = spf.newSAXParser();
				DefaultHandler handler = new DefaultHandler() {
					private String tempVal;
					boolean bBrand = false;

					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {
						// Cleared at every start tag so each end tag sees only the text gathered
						// since its own element began.
						tempVal = "";

						if (qName.equalsIgnoreCase("BrandList")) {
							// The outer list exists only once a BrandList element is seen. If the
							// XML has none, doInBackground returns null.
							BrandList = new ArrayList<ArrayList<String>>();

						} else if (qName
								.equalsIgnoreCase("BrandMaster")) {
							mBrand = new ArrayList<String>();

							bBrand = true;
							 

						}
					}

					@Override
					public void endElement(String uri, String localName,
							String qName) throws SAXException {
						// bBrand is true only between a BrandMaster start and its end, so id,
						// Brand and BrandImageURL elements elsewhere are ignored. Values are
						// appended in document order, and onPostExecute expects them at positions
						// 0, 1 and 2.
						if (bBrand) {

							if (qName.equals("BrandMaster")) {
								BrandList.add(mBrand);

								bBrand = false;

							} else if (qName.equalsIgnoreCase("id")) {

								mBrand.add(tempVal);
 

							} else if (qName.equalsIgnoreCase("Brand")) {

								mBrand.add(tempVal);
 

							} else if (qName.equalsIgnoreCase("BrandImageURL")) {

								mBrand.add(tempVal);
 
							}
						}

						if (qName.equals("BrandList")) {

						} else {

						}
					}

					public void characters(char[] ch, int start, int length)
							throws SAXException {
						// Each call appends to tempVal, so an end tag picks up all the text
						// delivered since its start tag.
						tempVal += new String(ch, start, length);
					}
				};

				// A null response skips parsing, so BrandList stays null and onPostExecute does
				// nothing beyond hiding the progress bar.
				if (resultXML != null) {

					InputSource inputSource = new InputSource();
					inputSource.setEncoding("UTF-8");
					inputSource.setCharacterStream(new StringReader(resultXML));
					sp.parse(inputSource, handler);

				}

			} catch (Exception e) {
				exceptionToBeThrown = e;

				e.printStackTrace();

			}
			// If parsing failed part way, the partial list is still returned, but onPostExecute
			// checks the stored exception first and shows only that.
			return BrandList;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(ArrayList<ArrayList<String>> result) {
			 
				findViewById(R.id.progressBar1).setVisibility(View.GONE);
				

			// A stored exception takes precedence over any rows returned.
			if (exceptionToBeThrown == null) {

				if (result != null && result.size() > 0) {
					ArrayList<CustomSpinnerBrand> temp = new ArrayList<CustomSpinnerBrand>();

					for (int i = 0; i < result.size(); i++) {
						ArrayList<String> list = result.get(i);

						CustomSpinnerBrand obj = new CustomSpinnerBrand();

						// A non-numeric id or a row with fewer than three values throws here. The
						// stack trace is printed and the object is still added with whatever was
						// set before the throw. Example: the row "x", "Acme", "u" fails at
						// parseInt, so its name and URL stay unset.
						try {

							obj.BrandId = Integer.parseInt(list.get(0));
							obj.brandName = list.get(1);
							obj.brandImageURL = list.get(2);
							
							
							 

						} catch (Exception e) {
							e.printStackTrace();
						}
						temp.add(obj);
					}

					if (temp != null && temp.size() > 0) {

					    ArrayAdapter<CustomSpinnerBrand> dataAdapter_Brand = new ArrayAdapter<CustomSpinnerBrand>(Search.this,
							android.R.layout.simple_spinner_item, temp);

						dataAdapter_Brand
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						 
	 
					} else {

						Toast.makeText(mContext, "No Records",
								Toast.LENGTH_SHORT).show();

					}

				}
			} else {

				Toast.makeText(mContext, exceptionToBeThrown.toString(),
						Toast.LENGTH_SHORT).show();

			}

		}
	}


/**
 * Product counterpart of GetStatsTaskBrand. It reads ProductMaster elements with id, Product and
 * ProductImageURL children through callWebService and builds CustomSpinnerProduct objects.
 */
private class GetStatsTaskProduct extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {

	private Exception exceptionToBeThrown = null;
	ArrayList<ArrayList<String>> ProductList = null;
	ArrayList<String> mProduct = null;

	@Override
	protected void onPreExecute() {

		 
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		 
	}

	@Override
	protected ArrayList<ArrayList<String>> doInBackground(String... feedUrl) {
		
		try {

			String resultXML = callWebService();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;

			sp = spf.newSAXParser();
			DefaultHandler handler = new DefaultHandler() {
				private String tempVal;
				boolean bProduct = false;

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					tempVal = "";

					if (qName.equalsIgnoreCase("ProductList")) {
						ProductList = new ArrayList<ArrayList<String>>();

					} else if (qName
							.equalsIgnoreCase("ProductMaster")) {
						mProduct = new ArrayList<String>();

						bProduct = true;
						 

					}
				}

				@Override
				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					if (bProduct) {

						// The start tag is matched ignoring case but this end tag must match
						// exactly. A differently cased closing tag leaves bProduct true and the
						// row is not added.
						if (qName.equals("ProductMaster")) {
							ProductList.add(mProduct);

							bProduct = false;

						} else if (qName.equalsIgnoreCase("id")) {

							mProduct.add(tempVal);
							

						} else if (qName.equalsIgnoreCase("Product")) {

							mProduct.add(tempVal);
							

						} else if (qName.equalsIgnoreCase("ProductImageURL")) {

							mProduct.add(tempVal);

						}
					}

					if (qName.equals("ProductList")) {

					} else {

					}
				}

				public void characters(char[] ch, int start, int length)
						throws SAXException {
					tempVal += new String(ch, start, length);
				}
			};

			if (resultXML != null) {

				InputSource inputSource = new InputSource();
				inputSource.setEncoding("UTF-8");
				inputSource.setCharacterStream(new StringReader(resultXML));
				sp.parse(inputSource, handler);

			}

		} catch (Exception e) {
			exceptionToBeThrown = e;

			e.printStackTrace();

		}
		return ProductList;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(ArrayList<ArrayList<String>> result) {
		
			findViewById(R.id.progressBar1).setVisibility(View.GONE);

		if (exceptionToBeThrown == null) {

			if (result != null && result.size() > 0) {
				ArrayList<CustomSpinnerProduct> temp = new ArrayList<CustomSpinnerProduct>();

				for (int i = 0; i < result.size(); i++) {
					ArrayList<String> list = result.get(i);

					CustomSpinnerProduct obj = new CustomSpinnerProduct();

					try {

						// Field order follows the parse order: id, then name, then image URL. A
						// bad row is handled the same way as in the brand task.
						obj.ProductId = Integer.parseInt(list.get(0));
						obj.productName = list.get(1);
						obj.ProductImageURL = list.get(2);
						
						
						 

					} catch (Exception e) {
						e.printStackTrace();
					}
					temp.add(obj);
				}

				if (temp != null && temp.size() > 0) {

				    ArrayAdapter<CustomSpinnerProduct> dataAdapter_Product = new ArrayAdapter<CustomSpinnerProduct>(Search.this,
						android.R.layout.simple_spinner_item, temp);

					dataAdapter_Product
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					
	 
				} else {

					Toast.makeText(mContext, "No Records",
							Toast.LENGTH_SHORT).show();

				}

			}
		} else {

			Toast.makeText(mContext, exceptionToBeThrown.toString(),
					Toast.LENGTH_SHORT).show();

		}

	}
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean b;

		int id = item.getItemId();

		if (id == R.id.action_ok) {

			// When offline, no search object is built and a dialog is shown instead.
			if (Globals.isOnline(mContext)) {

		  	CustomSearchItems obj = new CustomSearchItems();
		  	
 		  	// Every text input is trimmed, and an empty field is passed on as an empty string.
 		  	obj.itemName=((EditText)findViewById(R.id.txt_itemName)).getText().toString().trim();
		  	
			// More than one product sends the comma-joined ids, exactly one sends that product's
			// id, and none leaves both fields as CustomSearchItems initialises them. Brands follow
			// the same rule below.
			if(tempProduct != null && tempProduct.size()>1)
			{
		  		obj.ProductIds = multipleProductIds;
		  		
			}else if(tempProduct != null && tempProduct.size()>0)
			{
		  		obj.ProductId = tempProduct.get(0).getId();
			}
			
			
			if(tempBrand != null && tempBrand.size()>1)
			{
		  		obj.BrandIds = multipleBrandIds;
			}else if(tempBrand != null && tempBrand.size()>0)
			{
		  		obj.BrandId = tempBrand.get(0).getBrandId();
			}
			
		  	obj.FromMRP=((EditText)findViewById(R.id.txt_MrppriceFrom)).getText().toString().trim();
		  	obj.ToMRP=((EditText)findViewById(R.id.txt_MrppriceTo)).getText().toString().trim();
		  	obj.FromDealerPrice=((EditText)findViewById(R.id.txt_DealerpriceFrom)).getText().toString().trim();
		  	obj.ToDealerPrice=((EditText)findViewById(R.id.txt_DealerpriceTo)).getText().toString().trim();
		  	
			  Intent i = new Intent(mContext, ItemsSearchList.class);
			  i.putExtra("k_search", obj);
			  startActivity(i);
				
			}else
			{
				// false hides the dialog's second button.
				show_message("",getString(R.string.msg_internet_offline), getString(R.string.OK), getString(R.string.CANCEL), false);
			}

			b = true;

		} else if (id == android.R.id.home) {

			// menu is not declared in this class, so it comes from the base class; the home icon
			// toggles it.
			menu.toggle();

			b = true;

		} else {
			b = super.onOptionsItemSelected(item);
		}

		return b;

	}
	
	/**
	 * Navigation handlers with a View parameter, each handing this activity's context to the
	 * matching Globals method.
	 */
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

		// Passes the string "Search" along with the context.
		Globals.onClick_SM_login(mContext,"Search");
	}

	public void onClick_btn_logout(View view) {
		
		Globals.onClick_btn_logout(mContext);
		 

	}


	/**
	 * sGoTo is not used, and the dialog title is always the empty string st. The listener takes no
	 * action for any result and returns true.
	 */
	private void show_message(String sGoTo, String str_Msg, String Str_Btn1,
			String str_Btn2, Boolean sShow_Second_Button) {

		String st = "";

		
		AlertMessage.confirm1(mContext, st, str_Msg, Str_Btn1, str_Btn2,
				sShow_Second_Button,
				new AlertMessage.OnFinishListener() {
					@Override
					public boolean onFinish(Object data) {

						int res = (Integer) data;
						switch (res) {
						
						case Activity.RESULT_OK: {
							
						}

						}
						return true;
					}
				}

		);

	
	}

	
	
	@Override
	public void onBackPressed() {

		// After the default back handling, the home screen is launched and this activity finished,
		// so back leaves the app rather than returning to an earlier screen.
		super.onBackPressed();

		Intent a = new Intent(Intent.ACTION_MAIN);
		a.addCategory(Intent.CATEGORY_HOME);
		a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		a.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(a);

		finish();

	}
}
