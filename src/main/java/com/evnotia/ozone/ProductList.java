/*
 * Fetches products from a web service, filtered by the brands passed in the "tempBrand" extra, and
 * shows them in a checkable list with images. When the OK action is chosen, it returns the chosen
 * products to its caller. onCreate reads the selected products and brands from the intent and
 * starts GetStatsTask when online. The task's callWebService picks the request by brand count, and
 * SAX turns each ProductMaster element into an id, name and image URL; onPostExecute then builds
 * the items, sets CustomAdapter and re-checks products chosen before. listSelectedProduct and the
 * position-indexed itemChecked are shared by row taps, the task and the OK action.
 */
package com.evnotia.ozone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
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

/**
 * This class shows the product list.
 * 
 */

public class ProductList extends BaseActionBarActivity {

	private Context mContext;
	private ListView lView;

	/**
	 * Chosen products: taken from the "tempProduct" extra, changed by row taps and returned on OK.
	 */
	ArrayList<Products_CustomListItem> listSelectedProduct = new ArrayList<Products_CustomListItem>();
	/**
	 * Brands from the "tempBrand" extra; their count decides which web service call callWebService
	 * makes.
	 */
	ArrayList<Products_CustomListItem> listSelectedBrand = new ArrayList<Products_CustomListItem>();

	/**
	 * Checked flag per list position. The CustomAdapter constructor fills it with false, and each
	 * row reads it when built, so its indexes must match adapter positions.
	 */
	private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
	private CustomAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		otherContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productlist);

		mContext = this;
		set_ActionBar();
		set_SlidingMenu(mContext);

		lView = (ListView) findViewById(R.id.lView);

		listSelectedProduct = (ArrayList<Products_CustomListItem>) getIntent().getSerializableExtra("tempProduct");
		listSelectedBrand = (ArrayList<Products_CustomListItem>) getIntent().getSerializableExtra("tempBrand");

		// A missing extra gives null, which is replaced by an empty list so that later size and
		// add calls work.
		if(listSelectedProduct==null)
			listSelectedProduct = new ArrayList<Products_CustomListItem>();
		if(listSelectedBrand==null)
			listSelectedBrand = new ArrayList<Products_CustomListItem>();
		
		// When offline, no request is made and the list stays empty.
		if (Globals.isOnline(mContext)) {
			new GetStatsTask().execute("");
		} else {
			show_message("",getString(R.string.msg_internet_offline), getString(R.string.OK), getString(R.string.CANCEL), false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int id = item.getItemId();
		if (id == android.R.id.home) {
			menu.toggle();
			handled = true;
		} else if (id == R.id.action_ok) {
			// The selection is returned only while online; offline, a message is shown and the
			// screen stays open.
			if (Globals.isOnline(mContext)) 
			{
				Intent returnIntent = new Intent();
				// The caller reads the chosen products under the key "listSelected_Product".
				returnIntent.putExtra("listSelected_Product", listSelectedProduct);
				setResult(RESULT_OK, returnIntent);
				finish();
			} 
			else 
			{
				show_message("",getString(R.string.msg_internet_offline), getString(R.string.OK), getString(R.string.CANCEL), false);
			}
			handled = true;
		} else 
		{
			// Handle your other action bar items...
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * No brands call Product with "", one brand calls Product with its id, and several call
	 * Product_Multiple with the ids joined by commas.
	 */
	public String callWebService() {
		String sXML = "";

		if (listSelectedBrand != null && listSelectedBrand.size() > 0) 
		{
			if (listSelectedBrand.size() > 1) 
			{
				int totalCount = listSelectedBrand.size()-1;
				StringBuilder sb = new StringBuilder();				
				for(int i=0 ; i<listSelectedBrand.size() ; i++)
				{
					sb.append(listSelectedBrand.get(i).getBrandId());
					// A comma follows every id but the last. For example, brand ids 4, 7 and 9
					// give totalCount 2 and "4,7,9".
					if(totalCount!=i)
						sb.append(",");
				}			
				sXML = XMLfunctions.Product_Multiple(mContext,sb.toString());
			} 
			else 
			{
				sXML = XMLfunctions.Product(mContext, listSelectedBrand.get(0).getBrandId()+"");
			}
		} 
		else 
		{
			sXML = XMLfunctions.Product(mContext,"");
		}
		return sXML;
	}

	/**
	 * A linear scan that does not stop at a match, so with duplicate ids it returns the last one,
	 * and -1 when none matches.
	 */
	private int getIndex(List<Products_CustomListItem> items,int productId) {
		int pos = -1;
		for (int i = 0; i < items.size(); i++) 
		{
			Products_CustomListItem listItem = items.get(i);
			if (listItem.getId() == productId) 
			{
				pos = i;
			}
		}
		return pos;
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
		Globals.onClick_SM_login(mContext, "ProductList");
	}

	public void onClick_btn_logout(View view) {
		Globals.onClick_btn_logout(mContext);
	}

	/****************************** Global Methods ******************************/

	private void show_message(final String sGoTo, String msg,
			String Str_Btn1, String str_Btn2,Boolean sShow_Second_Button) {
		AlertMessage.confirm1(mContext, "", msg, Str_Btn1, str_Btn2,sShow_Second_Button,
				new AlertMessage.OnFinishListener() {
					public boolean onFinish(Object result) {
						return true;
					}
				});
	}

	/************************ Inner Classes *****************************/
	public class CustomAdapter extends
			BucketListAdapter_Products<String> {
		private Context mContext;

		private List<Products_CustomListItem> items;

		DisplayImageOptions options;
		ImageLoader imageLoader;

		public CustomAdapter(Context ctx,List<Products_CustomListItem> list_string) 
		{
			super(ctx, list_string);
			mContext = ctx;
			items = list_string;

			// Shows a stub image while loading and the no-image drawable for an empty or failed
			// URL. Images are cached in memory and on disc, and decoded as RGB_565, which takes
			// two bytes per pixel.
			options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.ic_launcher_stub)
						.showImageForEmptyUri( R.drawable.ic_no_image )
						.showImageOnFail( R.drawable.ic_no_image )
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

			// Appends one false flag for each position from 0 to getCount() - 1.
			for (int i = 0; i < getCount(); i++) 
			{
				itemChecked.add(i, false); // initializes all items value
											// with false
			}
		}

		@Override
		protected View getBucketElement(final int position,final Products_CustomListItem currentElement) 
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View bucketElement = inflater.inflate(R.layout.custom_checked_listitem,null);

			ViewHolder holder = new ViewHolder(bucketElement);
			bucketElement.setTag(holder);

			holder.lbl_id.setText(Integer.toString(currentElement.getId()));
			holder.name.setText(Html.fromHtml(currentElement.getProductName()));
			imageLoader.displayImage(currentElement.getImageUrl(), holder.image, options);


			CheckedTextView cview = (CheckedTextView) bucketElement.findViewById(R.id.lbl_name);

			// A tap on a checked row removes the product from the selection and clears its flag. A
			// tap on an unchecked row adds the product and sets its flag, and both cases also
			// update the ListView's checked state.
			bucketElement.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					Products_CustomListItem item=items.get(position);

					CheckedTextView cview = (CheckedTextView) v.findViewById(R.id.lbl_name);
					if (cview.isChecked()) {
						// Removal goes by id through getIndex, because products taken from the
						// intent extra are separate deserialized objects, not the list items
						// themselves.
						int index = getIndex(listSelectedProduct,item.getId());
						if (index >= 0)
							listSelectedProduct.remove(index);
						itemChecked.set(position, false);
						lView.setItemChecked(position, false);
					} else {
						listSelectedProduct.add(item);
						itemChecked.set(position, true);
						lView.setItemChecked(position, true);
					}
				}
			});

			// Restores the check mark from itemChecked, so a rebuilt row shows its current state.
			cview.setChecked(itemChecked.get(position));

			return bucketElement;
		}
	}
	
	/************************ Inner Classes *****************************/
	
	class ViewHolder 
	{
		public TextView lbl_id = null;
		public CheckedTextView name = null;
		public ImageView image = null;

		ViewHolder(View row)
		{
			lbl_id = (TextView) row.findViewById(R.id.lbl_id);
			name = (CheckedTextView) row.findViewById(R.id.lbl_name);
			name.setSelected(true);
			image = (ImageView) row.findViewById(com.apt.lib_ksoap2.R.id.image);
		}

		void populateFrom(String s) 
		{
			name.setText(s);
		}
	}

	/************************ AsyncTask Class *****************************/
	
	private class GetStatsTask extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {

		private Exception exceptionToBeThrown = null;
		/**
		 * Created when a ProductList element starts. It stays null if the response has none, and
		 * onPostExecute then shows nothing.
		 */
		ArrayList<ArrayList<String>> productLists = null;
		ArrayList<String> mProduct = null;

		@Override
		protected void onPreExecute() {
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		}

		protected ArrayList<ArrayList<String>> doInBackground(String... feedUrl) {

			try {
				String xml = callWebService();

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				DefaultHandler handler = new DefaultHandler() {

					// True only between the start and end of a ProductMaster element, so id,
					// Product and ProductImageURL elements elsewhere are ignored.
					boolean bProduct = false;
					private String tempVal;

					// Never load external entities referenced by the response.
					public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
						return new InputSource(new StringReader(""));
					}

					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {
						tempVal = "";

						if (qName.equalsIgnoreCase("ProductList")) {
							productLists = new ArrayList<ArrayList<String>>();
						} else if (qName.equalsIgnoreCase("ProductMaster")) {
							mProduct = new ArrayList<String>();
							bProduct = true;
						}
					}

					public void endElement(String uri, String localName,
							String qName) throws SAXException {

						if (bProduct) {
							if (qName.equals("ProductMaster")) {
								productLists.add(mProduct);
								bProduct = false;
							} else if (qName.equalsIgnoreCase("id")) {
								// Fields are appended in document order, and onPostExecute reads
								// them as index 0 for the id, 1 for the name and 2 for the image
								// URL. The service therefore has to send id, Product and
								// ProductImageURL in that order.
								mProduct.add(tempVal);
							} else if (qName.equalsIgnoreCase("Product")) {
								mProduct.add(tempVal);
							} else if (qName.equalsIgnoreCase("ProductImageURL")) {
								mProduct.add(tempVal);
							}
						}

						if (qName.equals("ProductList")) {
						}
					}

					public void characters(char[] ch, int start, int length)
							throws SAXException {
						// Text can arrive in several chunks, so each chunk is appended to tempVal.
						tempVal += new String(ch, start, length);
					}
				};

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
			return productLists;
		}

		@Override
		protected void onPostExecute(ArrayList<ArrayList<String>> result) {
			findViewById(R.id.progressBar1).setVisibility(View.GONE);	

			// A stored exception is reported as a toast and nothing is listed.
			if (exceptionToBeThrown != null) {
				Toast.makeText(mContext,
						exceptionToBeThrown.toString(), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// A null or empty result leaves the list unset and shows no message.
			if (result != null && result.size() > 0) 
			{
				int i = 0;
				ArrayList<Products_CustomListItem> temp = new ArrayList<Products_CustomListItem>();
				for (i = 0; i < result.size(); i++) {
					ArrayList<String> list = result.get(i);

					Products_CustomListItem obj = new Products_CustomListItem();
					// A non-numeric id or fewer than three fields throws here. The item is still
					// added, keeping whichever fields were set before the failure.
					try {
						obj.id = Integer.parseInt(list.get(0));
						obj.productName = list.get(1);
						obj.imageUrl = list.get(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					temp.add(obj);
				}

				if (temp != null && temp.size() > 0) 
				{
					adapter = new CustomAdapter(mContext, temp);
					adapter.enableAutoMeasure(230.0F);
					lView.setAdapter(adapter);

					if (listSelectedProduct != null && listSelectedProduct.size() > 0) 
					{
						if (listSelectedProduct != null && temp != null && temp.size() > 0)
						{

							// Runs after setAdapter, so itemChecked is already sized. Each
							// earlier-selected id is found by position in the new list and
							// checked, and ids missing from the list are skipped.
							for (i = 0; i < listSelectedProduct.size(); i++) {
								int pos = getIndex(temp,	listSelectedProduct.get(i).getId());
								if (pos < 0)
									continue;
								itemChecked.set(pos, true);
								lView.setItemChecked(pos, true);
							}
						}
					}
				} 
				else 
				{
					Toast.makeText(mContext, "No Records",Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
