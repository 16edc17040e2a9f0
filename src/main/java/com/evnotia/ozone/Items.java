/*
 * Lists the items for a product and brand chosen on earlier screens, and opens one when it is
 * tapped. onCreate reads both choices back from default shared preferences as Gson JSON and keeps
 * the product id in pId. When the device is online it starts GetStatsTask; otherwise it shows a
 * message dialog and loads nothing. The task calls callWebService on a background thread and
 * parses the XML reply with a SAX handler into one list of strings per item. onPostExecute then
 * turns those lists into Items_CustomListItem rows for CustomAdapter, and a tapped row is saved
 * back to preferences before ItemMaster starts.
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
import com.evnotia.common.utils.BucketListAdapter_Items;
import com.evnotia.common.utils.Globals;
import com.evnotia.model.Brand_CustomListItem;
import com.evnotia.model.Items_CustomListItem;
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

public class Items extends BaseActionBarActivity {
	private ListView lView; 
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private Context mContext;
	private CustomAdapter adapter;
	Brand_CustomListItem brandobjItem=null;
	Products_CustomListItem productsobjItem=null;
	/**
	 * Product id taken from the saved product. It stays 0 when productsobjItem is null, and
	 * callWebService then returns null, so no list is loaded.
	 */
	int pId=0;

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		// otherContext is set before super.onCreate, so it already holds this activity while the
		// base onCreate runs.
		otherContext=this;
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.items); 
		mContext=this ;
		set_ActionBar();
		set_SlidingMenu(mContext);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		lView=(ListView)findViewById(R.id.lView);

		Gson gson = new Gson();
		// Each earlier choice is stored as Gson JSON under its own key. Only the product is
		// checked for null here; the brand is checked later, in callWebService.
		brandobjItem = gson.fromJson(sharedPreferences.getString("k_Brand", ""), Brand_CustomListItem.class);
		productsobjItem = gson.fromJson(sharedPreferences.getString("k_Products", ""), Products_CustomListItem.class);
		if(productsobjItem!=null) {
			pId = productsobjItem.getId();
		}
		// With no connection the task never starts, so the progress bar and list are left as they
		// are and only the dialog appears.
		if(Globals.isOnline(mContext)) {
			new GetStatsTask().execute(new String[] { "" });
		}
		else {
			show_message("",getString(R.string.msg_internet_offline),getString(R.string.OK) ,getString(R.string.CANCEL), false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();  
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		// The action-bar home button toggles menu instead of navigating up. Every other item goes
		// to the base class, and its result is returned.
		if(item.getItemId()==android.R.id.home) {
			menu.toggle(); 
		}
		else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}
	/**
	 * Runs on the background thread from doInBackground. Returns null unless a brand is saved and
	 * both ids are positive; the brand id is only read once pId is above 0.
	 */
	public String callWebService() {
		String retval=null;
		if(pId>0 && brandobjItem!=null && brandobjItem.getId()>0) {
			retval=XMLfunctions.Items(mContext,pId ,brandobjItem.getId());
		}
		return retval;
	}

	/**
	 * The click handlers are public and take one View, the signature android:onClick needs. Each
	 * one hands off to the matching Globals method with this activity.
	 */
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
		Globals.onClick_SM_login(mContext,"Items");
	}
	public void onClick_btn_logout(View v) {
		Globals.onClick_btn_logout(mContext);
	}
	/*
	 * Message Box
	 */
	private void show_message(final String sGoTo, String str_Msg, String Str_Btn1, String str_Btn2, Boolean sShow_Second_Button) {
		String str_Title = "";
		// The chosen button is not acted on; the dialog only dismisses.
		AlertMessage.confirm1(mContext, str_Title , str_Msg , Str_Btn1 , str_Btn2 , sShow_Second_Button,new AlertMessage.OnFinishListener() {
			@Override
			public boolean onFinish(Object result) {
				return true;
			}
		} );
	}
	////////////////////////////////////////////////////////////////////////////
	public class CustomAdapter extends BucketListAdapter_Items<String>{
		private Context mContext;
		private List<Items_CustomListItem> items ;
		DisplayImageOptions options;
		ImageLoader imageLoader;

		public CustomAdapter(Context ctx, List<Items_CustomListItem> list_string) {
			super(ctx , list_string);
			this.mContext = ctx;
			items = list_string;

			// Image options: a stub while loading, a fallback image for an empty or failing URI,
			// caching in memory and on disk, and RGB_565 bitmaps, which use 2 bytes per pixel
			// instead of the 4 of ARGB_8888.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher_stub)
			.showImageForEmptyUri(R.drawable.ic_no_image)
			.showImageOnFail(R.drawable.ic_no_image)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			// The loader is the shared singleton, and it is initialised with the default
			// configuration each time an adapter is built.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
		@Override
		protected View getBucketElement(int position, Items_CustomListItem currentElement) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View bucketElement = inflater.inflate(R.layout.items_listitem, null);

			final ViewHolder viewHolder=new ViewHolder(bucketElement);
			bucketElement.setTag(viewHolder);

			viewHolder.lbl_id.setText(Integer.toString(currentElement.getId()));
			// The item name is rendered as HTML, so tags and entities in it are formatted rather
			// than shown as raw text.
			viewHolder.name.setText(Html.fromHtml(currentElement.getItemName()));
			viewHolder.lbl_shortdesc.setText(currentElement.getShortDescription());
			// A missing dealer price, or one of zero or less, shows a blank label: "0.00"
			// shows nothing, "1250" shows "1250 (INR)".
			if(currentElement.getDealerPrice()!=null && !currentElement.getDealerPrice().equals("") && Double.parseDouble(currentElement.getDealerPrice())>0) {
				viewHolder.lbl_dealerprice.setText(currentElement.getDealerPrice() +" (INR)");
			} else {
				viewHolder.lbl_dealerprice.setText("");
			}

			// The click reads items.get(position) rather than currentElement. Both refer to the
			// same row only while the list is left unchanged.
			bucketElement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Items_CustomListItem objitem = items.get(position);

					if(objitem!=null) {
						Gson gson = new Gson();
						// The tapped item is saved as JSON under k_Items using commit, which
						// writes synchronously, so the write has finished before ItemMaster is
						// started.
						Items.this.editor = sharedPreferences.edit(); 
						Items.this.editor.putString("k_Items",gson.toJson(objitem));
						Items.this.editor.commit();

						Intent intent = new Intent(mContext, ItemMaster.class);
						// The activity extra this screen was opened with is passed on unchanged,
						// or as null if there was none.
						intent.putExtra("activity", Items.this.getIntent().getStringExtra("activity"));   
						startActivity(intent);
					}
				}
			});
			return bucketElement;
		}
	}
	////////////////////////////////////////////////////////////////////////////
	class ViewHolder {     
		public TextView lbl_id = null;
		public TextView name = null;
		public TextView lbl_shortdesc = null;
		public TextView lbl_dealerprice = null;
		public ImageView image = null;
		ViewHolder(View row) {
			this.lbl_id = (TextView) row.findViewById(R.id.lbl_id);
			this.lbl_shortdesc = (TextView)row.findViewById(R.id.lbl_shortdesc);
			this.name = (TextView) row.findViewById(R.id.lbl_name); 
			// A marquee ellipsize on a TextView only scrolls while the view is selected, which is
			// why the name and the price are selected here.
			this.name.setSelected(true);
			this.lbl_dealerprice = (TextView) row.findViewById(R.id.lbl_dealerprice);
			this.lbl_dealerprice.setSelected(true);
		}
		void populateFrom(String listitem) {
			this.name.setText(listitem);
		}
	}
	////////////////////////////////////////////////////////////////////////////
	private class GetStatsTask extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {

		/**
		 * Set by doInBackground when fetching or parsing throws. onPostExecute then shows its text
		 * in a toast and builds no list.
		 */
		private Exception exceptionToBeThrown = null;  
		/**
		 * Filled by the SAX handler: created at the ItemList start tag, with one inner list
		 * appended for each ItemMaster. It stays null when the reply is null or has no ItemList
		 * element.
		 */
		ArrayList<ArrayList<String>> ItemList=null;
		ArrayList<String> mItem=null;

		@Override
		protected void onPreExecute(){  
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		}  
		@Override
		protected ArrayList<ArrayList<String>> doInBackground(String... feedUrl ) {  
			try{
				// The network call runs here, off the main thread. A null reply skips parsing, so
				// ItemList stays null and onPostExecute shows nothing.
				String retval=callWebService();

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();       

				DefaultHandler dh=new DefaultHandler() {

					// bItem is true only between an ItemMaster start tag and its end tag, so field
					// tags outside an item add nothing.
					boolean bItem=false;
					private String tempVal;

					// External entities are never loaded
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}

					public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
						// Each start tag clears the buffer, so a field's value holds only the text
						// collected since its own tag opened.
						tempVal = "";
						if(qName.equalsIgnoreCase("ItemList")) {
							ItemList=new ArrayList<ArrayList<String>>();
						}
						else if(qName.equalsIgnoreCase("ItemMaster")) {
							mItem=new ArrayList<String>();
							bItem=true;     
						}
					}
					public void endElement(String uri, String localName, String qName) throws SAXException {
						if(bItem) {
							// ItemMaster must close with an exact, case-sensitive match, while the
							// field tags below match ignoring case.
							if (qName.equals("ItemMaster")){
								ItemList.add(mItem);
								bItem=false;     
							}
							else if (qName.equalsIgnoreCase("id")) {
								// Values are appended in the order their end tags arrive, not in
								// the order of this chain. onPostExecute reads them by index, so
								// the reply must give id, ItemName, ShortDescription,
								// LongDescription, MRPPrice, DealerPrice, ProductId, BrandId,
								// ItemImageURL, Product and Brand in that order. A missing field
								// shifts every later value down by one.
								mItem.add(tempVal);
							}
							else if (qName.equalsIgnoreCase("ItemName")) {
								mItem.add(tempVal);
							}
							else if (qName.equalsIgnoreCase("ShortDescription")) {
								mItem.add(tempVal);
							}
							else if (qName.equalsIgnoreCase("LongDescription")) {
								mItem.add(tempVal);
							}
							else if (qName.equalsIgnoreCase("MRPPrice")) {
								mItem.add(tempVal);
							}
							else if (qName.equalsIgnoreCase("DealerPrice")) {
								mItem.add(tempVal);
							}
							else if (qName.equalsIgnoreCase("ProductId")) {
								mItem.add(tempVal);
							}
							else if (qName.equalsIgnoreCase("BrandId")) {
								mItem.add(tempVal);
							}
							else if (qName.equalsIgnoreCase("ItemImageURL")) {
								mItem.add(tempVal);
							}
							else if (qName.equalsIgnoreCase("Product")) {
								mItem.add(tempVal);
							}
							else if (qName.equalsIgnoreCase("Brand")) {
								mItem.add(tempVal);
							}
						}
						if (qName.equals("ItemList")){

						}
					}
					public void characters(char[] ch, int start, int length) throws SAXException {
						// The parser may hand one element's text over in several callbacks, so each
						// is appended to the text collected since the opening tag.
						tempVal += new String(ch,start,length);
					}       
				};

				if(retval!=null) {
					InputSource is = new InputSource();

					// Because a character stream is set, the parser reads the already-decoded
					// String and does not use this encoding.
					is.setEncoding("UTF-8");

					is.setCharacterStream(new StringReader(retval));

					sp.parse(is, dh);
				}
			} catch (Exception e) {  
				// Any failure, including a parse error partway through the document, is kept for
				// onPostExecute. A partly filled ItemList is still returned but is not shown.
				this.exceptionToBeThrown = e;  
				e.printStackTrace();
			}  
			return ItemList;  
		}
		@Override
		protected void onPostExecute(ArrayList<ArrayList<String>> result) {

			findViewById(R.id.progressBar1).setVisibility(View.GONE);

			if (this.exceptionToBeThrown != null) {  
				Toast.makeText(mContext, this.exceptionToBeThrown.toString(), Toast.LENGTH_SHORT).show();    
				return;      
			}

			// A null or empty result shows no message and leaves the list blank.
			if(result!=null) {   
				if(result.size()>0) {
					ArrayList<Items_CustomListItem> temp = new ArrayList<Items_CustomListItem>();
					ArrayList<String> a; 
					for(int i=0;i<result.size();i++){
						a=result.get(i);
						final Items_CustomListItem obj=new Items_CustomListItem();
						// A bad number or a short inner list stops filling that item at the
						// failing field, but the half-filled object is still added. For example,
						// an empty ProductId leaves ProductId and every later field unset.
						try {
							obj.id=Integer.parseInt(a.get(0));
							obj.itemName=a.get(1);
							obj.shortDescription=a.get(2);
							obj.longDescription=a.get(3);
							obj.MRPPrice=a.get(4);
							obj.DealerPrice=a.get(5);
							obj.ProductId=Integer.parseInt(a.get(6));
							obj.BrandId=Integer.parseInt(a.get(7));
							obj.ItemImageURL=a.get(8);
							obj.Product=a.get(9);
							obj.Brand=a.get(10);
						} catch (Exception e) {
							e.printStackTrace();
						}
						temp.add(obj);
					}
					if(temp!=null) {
						if(temp.size()>0) {
							// Each finished task replaces any earlier adapter with a new one.
							adapter = new CustomAdapter(mContext, temp);
							adapter.enableAutoMeasure(230);
							lView.setAdapter(adapter);
						}
						else {
							Toast.makeText(mContext, "No Records", Toast.LENGTH_SHORT).show(); 
						}
					}
					else {
						Toast.makeText(mContext, "No Records", Toast.LENGTH_SHORT).show();    
					}
				}
			}
		}
	}
}
