/*
 * Lets the user tick several brands for the products passed in the intent, and hands the ticked
 * brands back as an activity result. onCreate takes the brands already selected ("tempBrand") and
 * the products ("tempProduct") from the intent and, when online, starts GetStatsTask, which
 * fetches brand XML through callWebService and parses it with SAX. onPostExecute builds
 * CustomAdapter, whose constructor fills itemChecked with one false per row, and then ticks the
 * rows whose brands are already selected. Row clicks add to or remove from listSelectedBrand, and
 * the OK action returns it as "listSelected_Brand".
 */
package com.evnotia.ozone;

import android.app.Activity;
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

public class BrandList extends BaseActionBarActivity {
	private Context mContext;
	private ListView lView;
	private CustomAdapter adapter;
	Products_CustomListItem objItem = null;
	/**
	 * Only listSelectedBrand gets a value here; onCreate replaces both lists with the intent
	 * extras or with new empty lists, so neither is null after onCreate.
	 */
	ArrayList<Products_CustomListItem> listSelectedProduct, listSelectedBrand = new ArrayList<Products_CustomListItem>();
	/**
	 * Checked state by row position, kept parallel to the adapter rows. Only the CustomAdapter
	 * constructor fills it; row building reads it, and clicks and the restore in onPostExecute
	 * update it by index.
	 */
	private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

	public void onCreate(Bundle savedInstanceState) {
		otherContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brandlist);
		mContext = this;
		set_ActionBar();
		set_SlidingMenu(mContext);

		lView = (ListView) findViewById(R.id.lView);

		// The extras are cast to ArrayList; the element type is not checked at run time.
		listSelectedBrand = (ArrayList<Products_CustomListItem>) getIntent().getSerializableExtra("tempBrand");
		listSelectedProduct = (ArrayList<Products_CustomListItem>) getIntent().getSerializableExtra("tempProduct");

		// Missing extras become empty lists, so later code can call size(), add() and getIndex on
		// them without null checks.
		if (listSelectedBrand == null) {
			listSelectedBrand = new ArrayList<Products_CustomListItem>();
		}
		if (listSelectedProduct == null) {
			listSelectedProduct = new ArrayList<Products_CustomListItem>();
		}

		if (Globals.isOnline(mContext)) {
			new GetStatsTask().execute(new String[] { "" });
		} else {
			show_message("", getString(R.string.msg_internet_offline),
					getString(R.string.OK), getString(R.string.CANCEL), false);
		}
	}
	/**
	 * Returns the last position whose brandId matches, or -1 if none matches. Example: for
	 * brandIds [5, 7, 5], searching 5 gives 2 and searching 9 gives -1.
	 */
	private int getIndex(ArrayList<Products_CustomListItem> items,int brandId) {
		int index=-1;
		for(int i=0;i<items.size();i++)
			if(items.get(i).getBrandId()==brandId)
				index=i;
		return index;
	}

	/**
	 * Runs on the worker thread. Two or more products are joined into a comma-separated id string
	 * for Brand_Multiple; for ids 3, 8, 12 the result is "3,8,12", with no trailing comma because
	 * totalCount is the last index. One product uses Brand with its id, and none uses Brand with
	 * 0.
	 */
	public String callWebService() {
		String result = null;
		if (listSelectedProduct != null && listSelectedProduct.size() > 0) {
			if (listSelectedProduct.size() > 1) {
				int totalCount = listSelectedProduct.size() - 1;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < listSelectedProduct.size(); i++) {
					sb.append(listSelectedProduct.get(i).getId());
					if (totalCount != i) {
						sb.append(",");
					}
				}
				result = XMLfunctions.Brand_Multiple(mContext, sb.toString());

			} else {
				result = XMLfunctions.Brand(mContext, listSelectedProduct.get(0)
						.getId());
			}
		} else {
			result = XMLfunctions.Brand(mContext, 0);
		}

		return result;
	}

	// ##################################################################################################
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.menu.toggle();
			rc = true;
		} else if (id == R.id.action_ok) {
			if (Globals.isOnline(mContext)) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("listSelected_Brand", listSelectedBrand);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			} else {
				show_message("", getString(R.string.msg_internet_offline),
						getString(R.string.OK), getString(R.string.CANCEL),
						false);
			}
			rc = true;
		} else {
			rc = super.onOptionsItemSelected(item);
		}
		return rc;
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
		Globals.onClick_SM_login(mContext, "BrandList");
	}

	public void onClick_btn_logout(View v) {
		Globals.onClick_btn_logout(mContext);
	}

	// ##################################################################################################
	public class CustomAdapter extends BucketListAdapter_Products<String> {
		DisplayImageOptions options;
		ImageLoader imageLoader;
		private Context mContext;
		private List<Products_CustomListItem> items;

		public CustomAdapter(Context ctx, List<Products_CustomListItem> list_string) {
			super(ctx, list_string);
			mContext = ctx;
			items = list_string;
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher_stub)
			.showImageForEmptyUri(R.drawable.ic_no_image)
			.showImageOnFail(R.drawable.ic_no_image).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
			// Appends one false per row. This must happen before any row is built or any earlier
			// selection is restored, because both index itemChecked by position.
			for (int i = 0; i < getCount(); i++) {
				itemChecked.add(i, false);
			}
		}

		@Override
		protected View getBucketElement(int position,Products_CustomListItem currentElement) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View bucketElement = vi.inflate(R.layout.custom_checked_listitem,null);
			final ViewHolder holder = new ViewHolder(bucketElement);
			bucketElement.setTag(holder);

			holder.lbl_id.setText(Integer.toString(currentElement.getBrandId()));
			holder.name.setText(Html.fromHtml(currentElement.getBrandName()));

			imageLoader.displayImage(currentElement.getItemImageURL(),holder.image,options);

			// This lookup only serves to apply the stored state at the end of the method; the
			// listener finds its own CheckedTextView from the clicked view v.
			CheckedTextView cview = (CheckedTextView) bucketElement.findViewById(R.id.lbl_name);
			bucketElement.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Looked up at click time by the position captured when the row was built.
					Products_CustomListItem item = items.get(position);

					CheckedTextView cview = (CheckedTextView) v.findViewById(R.id.lbl_name);
					// Unchecking removes the selected entry with the same brandId (the last one if
					// there are several; none if it is not selected). Checking appends the item
					// without looking for an entry already selected. itemChecked and the ListView
					// state are updated together.
					if (cview.isChecked()) {
						int index = getIndex(listSelectedBrand,item.getBrandId());
						if (index >= 0)
							listSelectedBrand.remove(index);
						itemChecked.set(position, false);
						lView.setItemChecked(position, false); // remove
					} else {
						listSelectedBrand.add(item);
						itemChecked.set(position, true);
						lView.setItemChecked(position, true); // add
					}
				}
			});
			// Set initial state
			cview.setChecked(itemChecked.get(position));
			return bucketElement;
		}
	}
	// ##################################################################################################
	class ViewHolder {
		public TextView lbl_id = null;
		public CheckedTextView name = null;
		public ImageView image = null;

		ViewHolder(View row) {
			lbl_id = (TextView) row.findViewById(R.id.lbl_id);
			name = (CheckedTextView) row.findViewById(R.id.lbl_name);
			name.setSelected(true);
			image = (ImageView) row.findViewById(com.apt.lib_ksoap2.R.id.image);
		}

		void populateFrom(String name) {
			this.name.setText(name);
		}
	}

	// ##################################################################################################
	private class GetStatsTask extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {
		/**
		 * exceptionToBeThrown passes a worker-thread failure to onPostExecute; brandList and
		 * mBrand are filled by the SAX handler during parse.
		 */
		private Exception exceptionToBeThrown = null;
		ArrayList<ArrayList<String>> brandList = null;
		ArrayList<String> mBrand = null;
		@Override
		protected void onPreExecute() {
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<ArrayList<String>> doInBackground(String... feedUrl) {
			try {
				// A null reply skips the parse below, which leaves brandList null.
				String resultXML = callWebService();
				// ####################################################
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Do not resolve external entities in the server response
				try {
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// An unsupported parser feature only prints a stack trace, and parsing
					// continues with the factory defaults.
					e.printStackTrace();
				}
				SAXParser sp = spf.newSAXParser();

				// tempVal is cleared at every start tag and collects all characters() chunks until
				// the next end tag. A BrandMaster with id 7, Brand "Acme" and BrandImageURL "u"
				// therefore yields ["7","Acme","u"], in the order the elements closed.
				DefaultHandler handler = new DefaultHandler() {
					// ====================================================
					boolean bBrand = false;
					private String tempVal;
					// ----------------------------------------------------
					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {
						tempVal = "";
						// brandList exists only once its start tag is seen. A BrandMaster that
						// closes before it makes add throw; the exception ends the parse and is
						// shown as a toast.
						if (qName.equalsIgnoreCase("BrandList")) {
							brandList = new ArrayList<ArrayList<String>>();
						} else if (qName.equalsIgnoreCase("BrandMaster")) {
							mBrand = new ArrayList<String>();
							bBrand = true;
						}
					}

					// ====================================================
					public void characters(char[] ch, int start, int length)
							throws SAXException {
						tempVal += new String(ch, start, length);
					}

					// ====================================================
					public void endElement(String uri, String localName,
							String qName) throws SAXException {
						// Fields are collected only between BrandMaster tags; the closing
						// BrandMaster is matched case-sensitively, the field names without case.
						if (bBrand) {
							if (qName.equals("BrandMaster")) {
								brandList.add(mBrand);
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

				if (resultXML != null) {
					InputSource is = new InputSource();
					is.setEncoding("UTF-8");
					is.setCharacterStream(new StringReader(resultXML));
					sp.parse(is, handler);
				}
			} catch (Exception e) {
				exceptionToBeThrown = e;
				e.printStackTrace();
			}
			// On a parse failure this may be partial or null; onPostExecute looks at
			// exceptionToBeThrown first.
			return brandList;
		}

		@Override
		protected void onPostExecute(ArrayList<ArrayList<String>> result) {
			// Runs on the UI thread; the progress bar is hidden on every path, including the
			// silent return for a null or empty result.
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			if (exceptionToBeThrown == null) {
				if (result == null || result.size()<=0) {
					return;
				}
				ArrayList<Products_CustomListItem> temp = new ArrayList<Products_CustomListItem>();
				for (int i = 0; i < result.size(); i++) {
					ArrayList<String> list = result.get(i);
					Products_CustomListItem obj = new Products_CustomListItem();
					// Indexes 0, 1 and 2 must be brand id, name and image URL. On a failure the
					// remaining fields stay unset, but the object is still added, so positions in
					// temp stay aligned with result and with itemChecked.
					try {
						obj.BrandId = Integer.parseInt(list.get(0));
						obj.brandName = list.get(1);
						obj.ItemImageURL = list.get(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					temp.add(obj);
				}
				if (temp != null && temp.size() > 0) {
					adapter = new CustomAdapter(mContext, temp);
					adapter.enableAutoMeasure(230);
					lView.setAdapter(adapter);

					// This must run after the adapter is built. Its constructor is what fills
					// itemChecked, and set() throws for an index past the end. Brands passed in as
					// "tempBrand" are matched by brandId. One that is absent from the new list
					// checks no row.
					if (listSelectedBrand != null && listSelectedBrand.size() > 0 && temp!=null && temp.size()>0) {
						for(int i=0;i<listSelectedBrand.size();i++){
							// Example: with temp brandIds [2, 5, 9] and selected brandIds [9, 4],
							// getIndex gives 2 for 9, which is ticked, and -1 for 4, which is
							// skipped.
							int pos=getIndex(temp, listSelectedBrand.get(i).getBrandId());							
							if (pos < 0)
								continue;
							itemChecked.set(pos, true);
							lView.setItemChecked(pos, true); // add
						}
					}

				} else {
					Toast.makeText(mContext, "No Records", Toast.LENGTH_SHORT)
					.show();
				}

			} else {
				// Any failure from the worker thread, including a parse error, is reported only as
				// this toast, and the list stays empty.
				Toast.makeText(mContext, exceptionToBeThrown.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// ##################################################################################################
	private void show_message(String sGoTo, String str_Msg, String Str_Btn1,String str_Btn2, Boolean sShow_Second_Button) {
		String st = "";
		AlertMessage.confirm1(mContext, st, str_Msg, Str_Btn1, str_Btn2,sShow_Second_Button,new AlertMessage.OnFinishListener() {
			public boolean onFinish(Object data) {
				return true;
			}
		});
	}
	// ##################################################################################################
}
