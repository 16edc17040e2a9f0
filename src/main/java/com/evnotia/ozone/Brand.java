/*
 * Shows the brands of one product in a list, fetched from a web service as XML. onCreate reads the
 * product stored as JSON under "k_Products" in the default shared preferences and, when online,
 * starts GetStatsTask. GetStatsTask's doInBackground calls callWebService and parses the reply
 * with a SAX handler into one string list per brand. Its onPostExecute turns those lists into
 * Brand_CustomListItem rows for CustomAdapter. Tapping a row saves that brand as JSON under
 * "k_Brand" and opens Items; when offline only an alert is shown and no request is made.
 */
package com.evnotia.ozone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evnotia.common.utils.AlertMessage;
import com.evnotia.common.utils.BucketListAdapter_Brand;
import com.evnotia.common.utils.Globals;
import com.evnotia.model.Brand_CustomListItem;
import com.evnotia.model.Products_CustomListItem;
import com.evnotia.swasam.R;
import com.evnotia.webservice.utils.XMLfunctions;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Brand extends BaseActionBarActivity {
	private Context mContext;
	private ListView lView;
	private CustomAdapter adapter;
	/**
	 * Set in onCreate and used again by the row click listener, which writes "k_Brand" through
	 * editor.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * The product whose brands are listed, restored from "k_Products" in onCreate; its id is sent
	 * to the web service and later passed to Items as "k_pId".
	 */
	Products_CustomListItem objItem = null;
	int pId;

	public void onCreate(Bundle savedInstanceState) {
		otherContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand);
		mContext = this;
		set_ActionBar();

		set_SlidingMenu(mContext);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		lView = (ListView) findViewById(R.id.lView);

		Gson gson = new Gson();
		// If nothing usable is stored, objItem can be null; callWebService checks for that and
		// returns null, which leaves the list empty.
		objItem = gson.fromJson(sharedPreferences.getString("k_Products", ""),Products_CustomListItem.class);

		// Connectivity is checked only here, once; the task itself does not check again.
		if (Globals.isOnline(mContext)) {
			new GetStatsTask().execute("");
		} else {
			show_message("",getString(R.string.msg_internet_offline),getString(R.string.OK), getString(R.string.CANCEL), false);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Home toggles the menu field; every other item falls through to the base class.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.menu.toggle();
			rc = true;
		} else {
			rc = super.onOptionsItemSelected(item);
		}
		return rc;
	}
	/**
	 * Runs on the AsyncTask worker thread from doInBackground. Returns the raw XML for objItem's
	 * id, or null when objItem is null, in which case doInBackground parses nothing.
	 */
	public String callWebService(){
		String result = null;
		if(objItem!=null){
			result = XMLfunctions.Brand(mContext,objItem.getId());
		}

		return result;
	}
	public void onClick_btn_home(View v) {
		Globals.onClick_btn_home(mContext);
	}
	public void onClick_btn_products(View v) {
		Globals.onClick_btn_products(mContext);
	}
	public void onClick_btn_offers(View v) {
		Globals.onClick_btn_offers(mContext);
	}
	public void onClick_btn_search(View v) {
		Globals.onClick_btn_search(mContext);
	}
	public void onClick_SM_Login(View v) {
		Globals.onClick_SM_login(mContext,"Brand");
	}
	public void onClick_btn_logout(View v) {
		Globals.onClick_btn_logout(mContext);
	}
	// ##################################################################################################
	public class CustomAdapter extends BucketListAdapter_Brand<String> {
		DisplayImageOptions options;
		ImageLoader imageLoader;
		private Context mContext;
		private List<Brand_CustomListItem> items;

		public CustomAdapter(Context ctx, List<Brand_CustomListItem> list_string) {
			super(ctx, list_string);
			mContext = ctx;
			items = list_string;
			// A stub image is shown while loading, and ic_no_image for an empty URL or a failed
			// load; images are cached in memory and on disk and decoded as RGB_565.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher_stub)
			.showImageForEmptyUri(R.drawable.ic_no_image)
			.showImageOnFail(R.drawable.ic_no_image).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
		@Override
		protected View getBucketElement(int position,Brand_CustomListItem currentElement) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View bucketElement = vi.inflate(R.layout.play_listitem, null);
			final ViewHolder holder = new ViewHolder(bucketElement);
			bucketElement.setTag(holder);

			holder.lbl_id.setText(Integer.toString(currentElement.getId()));
			holder.name.setText(Html.fromHtml(currentElement.getBrandName()));

			imageLoader.displayImage(currentElement.getImageUrl(), holder.image, options);

			// position is captured when the row is built, and the item is looked up in items when
			// the row is clicked. commit() writes "k_Brand" synchronously, before startActivity
			// runs.
			bucketElement.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Brand_CustomListItem item = items.get(position);
					if (item != null) {
						Gson gson = new Gson();
						editor = sharedPreferences.edit();
						editor.putString("k_Brand", gson.toJson(item));
						editor.commit();

						final Intent i = new Intent(mContext,Items.class);
						i.putExtra("k_pId", objItem.getId());
						// Forwards the "activity" extra this screen was started with;
						// getStringExtra gives null when it was not set.
						i.putExtra("activity", getIntent().getStringExtra("activity"));
						startActivity(i);
					}
				}
			});
			return bucketElement;
		}
	}
	// ##################################################################################################
	class ViewHolder {
		public TextView lbl_id = null;
		public TextView name = null;
		public ImageView image = null;
		ViewHolder(View row) {
			lbl_id = (TextView) row.findViewById(R.id.lbl_id);
			name = (TextView) row.findViewById(R.id.lbl_name);
			name.setSelected(true);
			image = (ImageView) row.findViewById(com.apt.lib_ksoap2.R.id.image);
		}
		void populateFrom(String name) {
			this.name.setText(name);
		}
	}
	// ##################################################################################################
	private class GetStatsTask extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {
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
				String resultXML = callWebService();
				// ####################################################
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Do not resolve external entities in the server response
				try {
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// A feature the parser does not support only prints a stack trace, and parsing
					// goes on with the factory defaults.
					e.printStackTrace();
				}
				SAXParser sp = spf.newSAXParser();

				// tempVal is reset at each start tag and grows with every characters() call,
				// because one text node can arrive in several calls; at an end tag it holds the
				// text since the last start tag. For example,
				// <id>4</id><Brand>X</Brand><BrandImageURL>u</BrandImageURL> inside a BrandMaster
				// gives ["4","X","u"].
				DefaultHandler handler = new DefaultHandler() {
					// ====================================================
					boolean bBrand = false;  
					private String tempVal;
					// ----------------------------------------------------
					public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {  
						tempVal = "";
						// BrandList is created only when its start tag appears. A reply without it
						// leaves the result null. A BrandMaster closing before it makes add throw,
						// which stops the parse and is shown in a toast.
						if (qName.equalsIgnoreCase("BrandList")) {
							BrandList = new ArrayList<ArrayList<String>>();
						} else if (qName.equalsIgnoreCase("BrandMaster")) {
							mBrand = new ArrayList<String>();
							bBrand = true;
						}
					}
					// ====================================================
					public void characters(char[] ch, int start, int length) throws SAXException {
						tempVal += new String(ch, start, length);
					}
					// ====================================================
					public void endElement(String uri, String localName, String qName) throws SAXException {  
						// Only elements between a BrandMaster start and end tag are collected; the
						// BrandMaster end tag is matched case-sensitively, while the field names
						// ignore case.
						if(bBrand){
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
						}
					}// end of endElement
				};

				// A null reply skips parsing, so BrandList stays null and onPostExecute returns
				// quietly.
				if(resultXML !=null){
					InputSource is = new InputSource();
					is.setEncoding("UTF-8");
					is.setCharacterStream(new StringReader(resultXML));
					sp.parse(is,handler);
				}
			} catch (Exception e) {
				exceptionToBeThrown = e;
				e.printStackTrace();
			}
			// If parsing failed partway, this can be a partial list; onPostExecute checks
			// exceptionToBeThrown before using it.
			return BrandList;
		}

		@Override
		protected void onPostExecute(ArrayList<ArrayList<String>> result) {
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			if(exceptionToBeThrown == null){
				if (result == null || result.size()<=0) {
					return;
				}
				ArrayList<Brand_CustomListItem> temp = new ArrayList<Brand_CustomListItem>();
				for(int i =0;i<result.size();i++){
					ArrayList<String> list = result.get(i);
					Brand_CustomListItem obj = new Brand_CustomListItem();
					// Indexes 0, 1 and 2 must hold id, name and image URL. A non-numeric id or a
					// shorter list stops filling at that point, but the object is still added with
					// the remaining fields as constructed.
					try {
						obj.id = Integer.parseInt(list.get(0));
						obj.brandName = list.get(1);
						obj.imageUrl = list.get(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					temp.add(obj);
				}
				if (temp != null && temp.size() > 0) {
					adapter = new CustomAdapter(mContext, temp);
					adapter.enableAutoMeasure(230);
					lView.setAdapter(adapter);
				}else{
					Toast.makeText(mContext, "No Records", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(mContext, exceptionToBeThrown.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	// ##################################################################################################
	private void show_message(String sGoTo,String str_Msg, String Str_Btn1, String str_Btn2,	Boolean sShow_Second_Button) {
		String st = "";
		AlertMessage.confirm1(mContext, st, str_Msg, Str_Btn1, str_Btn2, sShow_Second_Button,new AlertMessage.OnFinishListener() {
			public boolean onFinish(Object data) {
				return true;
			}
		});
	}
	// ##################################################################################################
}
