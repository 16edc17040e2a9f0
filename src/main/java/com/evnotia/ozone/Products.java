/*
 * Fetches a product catalogue as XML from a web service on a background task, parses it with SAX
 * into rows of id, name and image URL, and shows them in a list. onCreate starts GetStatsTask only
 * when Globals reports the device online, and otherwise shows an alert. doInBackground calls
 * callWebService and parses the reply. onPostExecute turns each row into a Products_CustomListItem
 * and hands the list to CustomAdapter, which builds one view per item, loads its image and, on
 * tap, saves the item as JSON in the default SharedPreferences before opening Brand. onDestroy
 * clears the image loader's caches.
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

public class Products extends BaseActionBarActivity {

	/**
	 * Stays null until a CustomAdapter is built, so when the device was offline or the fetch
	 * failed, onDestroy's null check skips cache clearing.
	 */
	ImageLoader imageLoader = null;

	private ListView lView;
	private Context mContext;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private CustomAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		otherContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products);

		mContext = this;
		set_ActionBar();
		set_SlidingMenu(mContext);
		// Must be set before any row can be tapped, because the row click handler writes the
		// chosen product through this object.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		findViewById(R.id.btn_products).setBackgroundColor(getResources().getColor(R.color.light_pink_color));

		lView = (ListView) findViewById(R.id.lView);

		// When offline no task is started, so the list stays empty and only the alert appears.
		if (Globals.isOnline(mContext))
			new GetStatsTask().execute("");
		else
			show_message("", getString(R.string.msg_internet_offline), getString(R.string.OK), getString(R.string.CANCEL), false);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			menu.toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on the background thread from doInBackground; a null reply is treated as nothing to
	 * parse.
	 */
	public String callWebService() {

		return XMLfunctions.Product(mContext, "");

	}

	// ---------------------------------------------------------------------------- XML Task---------------------------------
	private class GetStatsTask extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {
		/**
		 * Written on the background thread and read in onPostExecute; when set, it wins over any
		 * partial result and the list is not filled.
		 */
		private Exception exceptionToBeThrown = null;
		/**
		 * Created only when a ProductList start tag is seen; a ProductMaster end tag before it
		 * makes add throw, which ends up as the error toast.
		 */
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
				SAXParser sp = spf.newSAXParser();

				DefaultHandler handler = new DefaultHandler() {
					private String tempVal;

					// True only between a ProductMaster start tag and its end tag, so id, Product
					// and ProductImageURL elements outside a product are ignored.
					boolean bProduct = false;

					// External entities are never loaded
					@Override
					public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
						// Every external entity resolves to an empty reader, so it contributes no
						// text and is never fetched.
						return new InputSource(new StringReader(""));
					}

					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
						// Resetting at each start tag leaves tempVal holding only the text after
						// the latest start tag, which for a leaf element such as id is exactly its
						// value.
						tempVal = "";

						if (qName.equalsIgnoreCase("ProductList")) {
							ProductList = new ArrayList<ArrayList<String>>();

						} else if (qName.equalsIgnoreCase("ProductMaster")) {
							mProduct = new ArrayList<String>();
							bProduct = true;
						}
					}

					@Override
					public void endElement(String uri, String localName, String qName) throws SAXException {

						if (bProduct == true) {
							// Opening matches "ProductMaster" case-insensitively but closing needs
							// the exact case, so a differently cased tag opens a row that is never
							// added.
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

						}

					}

					@Override
					public void characters(char[] ch, int start, int length) throws SAXException {
						// Each callback appends to tempVal, so an element's value is all the text
						// chunks reported since its start tag.
						tempVal += new String(ch, start, length);
					}
				};

				// A null reply skips parsing, so ProductList is returned as null.
				if (resultXML != null) {
					InputSource inputSource = new InputSource();
					// Because a character stream is supplied, the parser reads the already decoded
					// String rather than decoding bytes.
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

		@Override
		protected void onPostExecute(ArrayList<ArrayList<String>> result) {
			findViewById(R.id.progressBar1).setVisibility(View.GONE);

			if (exceptionToBeThrown != null) {
				Toast.makeText(mContext, exceptionToBeThrown.toString(), Toast.LENGTH_SHORT).show();
				return;
			}

			// A null or empty result leaves the list untouched and shows no message.
			if (result != null && result.size() > 0) {

				ArrayList<Products_CustomListItem> temp = new ArrayList<Products_CustomListItem>();

				for (int i = 0; i < result.size(); i++) {
					ArrayList<String> list = result.get(i);

					Products_CustomListItem obj = new Products_CustomListItem();

					// A row with fewer than three fields or a non-numeric id throws here. The
					// exception is logged and the partly filled item is still added; for id "abc",
					// parseInt fails before the name and URL are set.
					try {
						obj.id = Integer.parseInt(list.get(0));
						obj.productName = list.get(1);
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
				} else {

					Toast.makeText(mContext, "No Records", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	// ----------------------------- Holder -----------------------------------
	class ViewHolder {
		public TextView lbl_id = null;
		public TextView name = null;
		public ImageView image = null;

		ViewHolder(View row) {
			lbl_id = (TextView) row.findViewById(R.id.lbl_id);
			name = (TextView) row.findViewById(R.id.lbl_name);
			name.setSelected(true);
			image = (ImageView) row.findViewById(R.id.image);
		}

		void populateFrom(String s) {
			name.setText(s);
		}
	}

	// ----------------------------- Custom Adapter -----------------------------------
	public class CustomAdapter extends BucketListAdapter_Products<String> {
		private Context mContext;
		private List<Products_CustomListItem> items;

		DisplayImageOptions options;

		public CustomAdapter(Context ctx, List<Products_CustomListItem> list_string) {
			super(ctx, list_string);

			mContext = ctx;
			items = list_string;

			// Shows a stub while loading and the no-image drawable for an empty URL or a failed
			// load, caches in memory and on disc, and decodes as RGB_565 (two bytes per pixel, no
			// alpha).
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher_stub).showImageForEmptyUri(R.drawable.ic_no_image)
					.showImageOnFail(R.drawable.ic_no_image).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

			// Assigning the activity's field here is what lets onDestroy reach the loader later.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}

		@Override
		protected View getBucketElement(final int position, Products_CustomListItem currentElement) {
			// A fresh row is inflated on each call rather than reused, and the holder is attached
			// as the view's tag.
			View bucketElement = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.play_listitem, null);

			ViewHolder holder = new ViewHolder(bucketElement);
			bucketElement.setTag(holder);

			holder.lbl_id.setText(Integer.toString(currentElement.getId()));
			// The name is passed through Html.fromHtml so markup or entities in it render as
			// styled text.
			holder.name.setText(Html.fromHtml(currentElement.getProductName()));

			// Product Image Logo
			imageLoader.displayImage(currentElement.getImageUrl(), holder.image, options);

			bucketElement.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// position is captured when the row is built and looked up in the adapter's
					// list when tapped.
					Products_CustomListItem item = items.get(position);

					if (item != null) {

						Gson gson = new Gson();

						// commit writes synchronously, so the JSON under "k_Products" is stored
						// before Brand is started.
						editor = sharedPreferences.edit();
						editor.putString("k_Products", gson.toJson(item));
						editor.commit();

						final Intent intent = new Intent(mContext, Brand.class);
						// mContext is the activity passed in from onPostExecute, so this extra is
						// "Products".
						intent.putExtra("activity", mContext.getClass().getSimpleName());
						startActivity(intent);

					}

				}
			});

			return bucketElement;
		}

	}

	// ----------------------------------------------------------------------------Click Events----------------------------------
	public void onClick_btn_home(View v) {
		// Each click handler hands navigation to Globals with this activity as context; the login
		// handler also passes the name "Products".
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
		Globals.onClick_SM_login(mContext, "Products");
	}

	public void onClick_btn_logout(View v) {
		Globals.onClick_btn_logout(mContext);
	}

	// ----------------------------------------------------------------------------Alert message----------------------------------
	private void show_message(String sGoTo, String str_Msg, String Str_Btn1, String str_Btn2, Boolean sShow_Second_Button) {
		// The title is always empty and the listener does the same thing whichever button is
		// pressed, so the alert only informs.
		String st = "";

		AlertMessage.confirm1(mContext, st, str_Msg, Str_Btn1, str_Btn2, sShow_Second_Button, new AlertMessage.OnFinishListener() {
			@Override
			public boolean onFinish(Object data) {
				Integer which = (Integer) data;
				switch (which) {
				case 0:

					break;

				default:
					break;
				}
				return true;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both the memory and the disc caches are cleared, so images are downloaded again the next
		// time the list is shown.
		if (imageLoader != null) {
			imageLoader.clearDiscCache();
			imageLoader.clearMemoryCache();
		}
	}

}
