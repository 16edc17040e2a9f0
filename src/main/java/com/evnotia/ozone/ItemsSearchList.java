/*
 * Runs an item search from criteria passed in the k_search intent extra, lists the matches, and
 * opens ItemMaster_Search when a row is tapped. onCreate reads the criteria and, when the device
 * is online, starts GetStatsTask. The task calls callWebService off the main thread and parses the
 * XML reply with a SAX handler into one list of strings per item. onPostExecute maps those lists
 * to Products_CustomListItem rows for CustomAdapter. The chosen row goes to the next screen as an
 * intent extra; no shared preferences are read or written.
 */
package com.evnotia.ozone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evnotia.common.utils.AlertMessage;
import com.evnotia.common.utils.BucketListAdapter_Products;
import com.evnotia.common.utils.Globals;
import com.evnotia.model.CustomSearchItems;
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

public class ItemsSearchList extends ActionBarActivity {
	
	private Context mContext;
	private ListView lView;
	private CustomAdapter adapter;
	
	CustomSearchItems objItem=null;

	int pId=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen reuses the brand layout, which must provide lView and progressBar1 for the
		// lookups below and in the task.
		setContentView(R.layout.brand);
		mContext=this;
		lView=(ListView)findViewById(R.id.lView);
		
		// Without a k_search extra, objItem is null and callWebService returns null, so the task
		// ends with a No Records toast.
		objItem = (CustomSearchItems)getIntent().getSerializableExtra("k_search");
		
		// When offline the search never runs, and only the dialog appears.
		if(Globals.isOnline(mContext)) {
			new GetStatsTask().execute(new String[] { "" });
		}
		else {
			show_message("",getString(R.string.msg_internet_offline),getString(R.string.OK) ,getString(R.string.CANCEL), false);
		}
	}
	
	public String callWebService() {
		String retval=null;
		if(objItem!=null) {
			// The whole criteria object is passed, along with its item name, MRP range and dealer
			// price range read out as separate arguments.
			retval=XMLfunctions.ItemSearch(mContext , objItem, objItem.getItemName(), objItem.getFromMRP(), objItem.getToMRP(), objItem.getFromDealerPrice(), objItem.getToDealerPrice());
		}
		
		return retval;
	}
	/**
	 * The click handlers are public and take one View, as android:onClick requires. Each one hands
	 * off to the matching Globals method.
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
	/*
	 * Message Box
	 */
	private void show_message(final String sGoTo, String str_Msg, String Str_Btn1, String str_Btn2, Boolean sShow_Second_Button) {
		String str_Title = "";
		AlertMessage.confirm1(mContext, str_Title , str_Msg , Str_Btn1 , str_Btn2 , sShow_Second_Button,new AlertMessage.OnFinishListener() {
			@Override
			public boolean onFinish(Object result) {
				return true;
			}
		} );
	}
	////////////////////////////////////////////////////////////////////////////
	public class CustomAdapter extends BucketListAdapter_Products<String>{
		private Context mContext;
		private List<Products_CustomListItem> items ;
		DisplayImageOptions options;
		ImageLoader imageLoader;

		public CustomAdapter(Context ctx, List<Products_CustomListItem> list_string) {
			super(ctx , list_string);
			this.mContext = ctx;
			items = list_string;

			// Image options: a stub while loading, a fallback for an empty or failing URI, caching
			// in memory and on disk, and RGB_565 bitmaps at 2 bytes per pixel.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher_stub)
			.showImageForEmptyUri(R.drawable.ic_no_image)
			.showImageOnFail(R.drawable.ic_no_image)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			// The shared singleton loader is initialised with the default configuration each time
			// an adapter is built.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
		@Override
		protected View getBucketElement(int position, Products_CustomListItem currentElement) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View bucketElement = inflater.inflate(R.layout.search_listitem, null);

			final ViewHolder viewHolder=new ViewHolder(bucketElement);
			bucketElement.setTag(viewHolder);

			viewHolder.lbl_id.setText(Integer.toString(currentElement.getId()));
			// The name is rendered as HTML, so tags and entities in it are formatted rather than
			// shown raw.
			viewHolder.name.setText(Html.fromHtml(currentElement.getItemName()));
			// A missing dealer price, or one of zero or less, shows a blank label: "0" shows
			// nothing, "499.50" shows "499.50 (INR)".
			if(currentElement.getDealerPrice()!=null && !currentElement.getDealerPrice().equals("") && Double.parseDouble(currentElement.getDealerPrice())>0) {
				viewHolder.lbl_dealerprice.setText(currentElement.getDealerPrice() +" (INR)");
			} else {
				viewHolder.lbl_dealerprice.setText("");
			}
			viewHolder.lbl_shortdesc.setText(currentElement.getShortDescription());
			// Search rows also show each match's brand and product, since results can span more
			// than one of either.
			viewHolder.lbl_brand.setText(currentElement.getBrand());
			viewHolder.lbl_product.setText(currentElement.getProduct());

			bucketElement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is looked up by position in items; this matches currentElement only
					// while the list is left unchanged.
					Products_CustomListItem objitem = items.get(position);

					if(objitem!=null) {
						Intent intent = new Intent(mContext, ItemMaster_Search.class);
						// This putExtra with an object compiles only if Products_CustomListItem is
						// Serializable or Parcelable.
						intent.putExtra("k_Items", objitem);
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
		public TextView lbl_dealerprice = null;
		public TextView name = null;
		public TextView lbl_shortdesc = null;
		public TextView lbl_brand = null;
		public TextView lbl_product = null;
		public ImageView image = null;
		ViewHolder(View row) {
			this.lbl_id = (TextView) row.findViewById(R.id.lbl_id);
			this.lbl_shortdesc = (TextView)row.findViewById(R.id.lbl_shortdesc);
			this.lbl_brand = (TextView) row.findViewById(R.id.lbl_brand);
			this.lbl_product = (TextView) row.findViewById(R.id.lbl_product);
			this.lbl_dealerprice = (TextView) row.findViewById(R.id.lbl_dealerprice);
			// The price and the name are selected so that a marquee ellipsize on them can scroll,
			// since a TextView marquee runs only while the view is selected.
			this.lbl_dealerprice.setSelected(true);
			this.name = (TextView) row.findViewById(R.id.lbl_name); 
			this.name.setSelected(true);
		}
		void populateFrom(String listitem) {
			this.name.setText(listitem);
		}
	}
	////////////////////////////////////////////////////////////////////////////
	private class GetStatsTask extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {

		/**
		 * Holds any exception from fetching or parsing. When it is set, onPostExecute shows it in
		 * a toast and returns before building a list.
		 */
		private Exception exceptionToBeThrown = null;  
		/**
		 * Created at the ItemList start tag, with one inner list added for each ItemMaster. It
		 * stays null when there are no criteria, the reply is null, or the reply has no ItemList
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
				// A null reply skips parsing, so ItemList is returned as null and onPostExecute
				// shows No Records.
				String retval=callWebService();

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();       

				DefaultHandler dh=new DefaultHandler() {

					// bItem marks the span between ItemMaster's start and end tags; field tags
					// outside it are ignored.
					boolean bItem=false;
					private String tempVal;

					// External entities are never loaded
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}

					public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
						// Clearing the buffer on each start tag keeps a field's value to the text
						// inside its own element.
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
							// ItemMaster closes only on an exact, case-sensitive match, while
							// field names match ignoring case.
							if (qName.equals("ItemMaster")){
								ItemList.add(mItem);
								bItem=false;     
							}
							else if (qName.equalsIgnoreCase("id")) {
								// Values are appended in the order their end tags arrive, and
								// onPostExecute reads them by position from 0 to 10. A reply that
								// omits or reorders a field shifts every later value into the
								// wrong field.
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
						// SAX may deliver one element's text in several calls, so each chunk is
						// appended to the buffer cleared at the start tag.
						tempVal += new String(ch,start,length);
					}       
				};

				if(retval!=null) {
					InputSource is = new InputSource();

					is.setEncoding("UTF-8");

					is.setCharacterStream(new StringReader(retval));

					sp.parse(is, dh);
				}
			} catch (Exception e) {  
				// A parse error partway through is also caught here. The partial ItemList is
				// returned, but onPostExecute drops it because the exception is set.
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

			// A null result, with no criteria or no ItemList element, or an empty one, falls
			// through to the No Records toast at the end.
			if(result!=null && result.size()>0) {
				ArrayList<Products_CustomListItem> temp = new ArrayList<Products_CustomListItem>();
				ArrayList<String> a; 
				for(int i=0;i<result.size();i++){
					a=result.get(i);
					final Products_CustomListItem obj=new Products_CustomListItem();
					// A non-numeric id, ProductId or BrandId, or a short inner list, stops filling
					// at that field, yet the partial object is still listed. For example, a
					// BrandId of "x" leaves BrandId, ItemImageURL, Product and Brand unset.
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
						// Each finished search replaces any earlier adapter with a new one.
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
			else {
				Toast.makeText(mContext, "No Records", Toast.LENGTH_SHORT).show();    
			}
		}
	}
}
