/*
 * Shows one product passed in the intent extra "k_Items": its name as title, long description, a
 * pinch-zoomable image and a list of tag/value rows. onCreate fills the views from the extra,
 * then, when online, starts LoadImageTask for the image and GetStatsTask for the details; offline
 * it shows a logo and a message instead. GetStatsTask fetches XML through callWebService, parses
 * each ItemDetMaster record into a list of five strings, and on the UI thread builds rows with MRP
 * and dealer price first and parsed records after. The rows are bound through ListAdapter, and the
 * ListView's height is then set to the sum of its rows.
 */
package com.evnotia.ozone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotia.common.utils.AlertMessage;
import com.evnotia.common.utils.Globals;
import com.evnotia.model.CustomSpinnerItemTag;
import com.evnotia.model.Products_CustomListItem;
import com.evnotia.swasam.R;
import com.evnotia.webservice.utils.XMLfunctions;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ItemMaster_Search extends BaseActionBarActivity {

	private Context mContext;
	private ListView lView;
	TableRow rw_lView;
	private TextView lbl_longDesc;
	LinearLayout loadingPanel;
	LinearLayout ll_image;

	private ImageViewTouch image_view;

	/**
	 * Item read from the intent extra in onCreate; when the extra is absent it stays null, so no
	 * image is loaded and callWebService returns null.
	 */
	Products_CustomListItem objItem = null;
	SharedPreferences sharedPreferences;

	/**
	 * Rows built in GetStatsTask.onPostExecute and held by ListAdapter; price rows come first,
	 * then the parsed records.
	 */
	ArrayList<CustomSpinnerItemTag> temp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		otherContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_master);
		mContext = this;

		set_ActionBar();
		set_SlidingMenu(mContext);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		lbl_longDesc = (TextView) findViewById(R.id.lbl_longDesc);

		loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);

		ll_image = (LinearLayout) findViewById(R.id.ll_image);

		rw_lView = (TableRow) findViewById(R.id.rw_lView);

		// Initialize image_view
		image_view = (ImageViewTouch) findViewById(R.id.image_view);
		image_view.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

		lView = (ListView) findViewById(R.id.lView);

		objItem = (Products_CustomListItem) getIntent().getSerializableExtra("k_Items");
		if (objItem != null) {
			getSupportActionBar().setTitle(objItem.getItemName());
			lbl_longDesc.setText(objItem.getLongDescription());

			// The bitmap carried in the extra is shown at once. When online, the network load
			// replaces it, and LoadImageTask hides the view until that load finishes.
			if (objItem.getBitmapImage() != null) {
				image_view.setImageBitmap(objItem.getBitmapImage());
			}

			// Image and details each check connectivity separately, so the image task starts only
			// when objItem exists, while the details task starts in either case.
			if (Globals.isOnline(mContext)) {
				new LoadImageTask().execute(objItem.getItemImageURL());
			} else {
				// Offline, the logo replaces any bitmap that was just set from the extra.
				image_view.setImageResource(R.drawable.logo_ozone_with_caption);
			}

		}

		// With a null objItem, callWebService returns null, nothing is parsed and no price rows
		// are added, so onPostExecute hides rw_lView.
		if (Globals.isOnline(mContext)) {
			new GetStatsTask().execute("");
		} else {
			show_message("",
					getString(R.string.msg_internet_offline),
					getString(R.string.OK), getString(R.string.CANCEL), false);
		}

		// On ACTION_DOWN the parent is told not to intercept, so drags and pinches reach the
		// image; ACTION_UP gives interception back. Each event is passed to the view's own handler
		// and reported as consumed.
		image_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				v.onTouchEvent(event);
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		if (item.getItemId() == android.R.id.home) {
			// The home button toggles menu rather than navigating up; every other item goes to the
			// superclass.
			menu.toggle();
			res = true;
		} else {
			res = super.onOptionsItemSelected(item);
		}

		return res;
	}

	/**
	 * Fetches and parses the item's detail records off the UI thread, then builds and shows the
	 * rows on it.
	 */
	private class GetStatsTask extends
			AsyncTask<String, Void, ArrayList<ArrayList<String>>> {
		/**
		 * A failure in the background is kept here and reported as a toast in onPostExecute, where
		 * views may be touched.
		 */
		private Exception exceptionToBeThrown = null;
		ArrayList<ArrayList<String>> ItemDetailsList = null;
		ArrayList<String> mItemDetails = null;

		protected void onPreExecute() {

			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);

		}

		protected ArrayList<ArrayList<String>> doInBackground(
				String... feedUrl) {
			try {

				// A null reply skips parsing, so the task returns null and only price rows can
				// appear.
				String resultXML = callWebService();

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				DefaultHandler handler = new DefaultHandler() {
					private String tempVal;
					boolean bItemDetails = false;

					// External entities are never fetched
					@Override
					public InputSource resolveEntity(String publicId, String systemId)
							throws IOException, SAXException {
						// Any external entity resolves to an empty source, so the parser reads
						// nothing beyond resultXML.
						return new InputSource(new StringReader(""));
					}

					// Called when tag starts
					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes attributes) throws SAXException {
						// Text is reset at every start tag and built up in characters, because SAX
						// may deliver one element's text over several calls.
						tempVal = "";

						// Each ItemDetailsList start tag begins a new list, dropping records
						// gathered before it.
						if (qName.equalsIgnoreCase("ItemDetailsList")) {
							ItemDetailsList = new ArrayList<ArrayList<String>>();
						} else if (qName.equalsIgnoreCase("ItemDetMaster")) {
							mItemDetails = new ArrayList<String>();
							bItemDetails = true;
						}
					}

					// Called when tag closing
					@Override
					public void endElement(String uri, String localName,
							String qName) throws SAXException {
						// Child values are kept only inside an ItemDetMaster. They are appended in
						// the order their closing tags arrive, and onPostExecute reads them by
						// index as id, ItemId, ItemTagId, ItemTagValue, ItemTag.
						if (bItemDetails) {

							if (qName.equals("ItemDetMaster")) {
								// add it to the list
								ItemDetailsList.add(mItemDetails);

								bItemDetails = false;
							} else if (qName.equalsIgnoreCase("id")) {
								mItemDetails.add(tempVal);
							} else if (qName.equalsIgnoreCase("ItemId")) {
								mItemDetails.add(tempVal);
							} else if (qName.equalsIgnoreCase("ItemTagId")) {
								mItemDetails.add(tempVal);
							} else if (qName.equalsIgnoreCase("ItemTagValue")) {
								mItemDetails.add(tempVal);
							} else if (qName.equalsIgnoreCase("ItemTag")) {
								mItemDetails.add(tempVal);
							}

						}
						if (qName.equals("ItemDetailsList")) {
						}
					}

					@Override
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
			// Null when no ItemDetailsList tag was seen or parsing failed before one.
			return ItemDetailsList;
		}

		protected void onPostExecute(final ArrayList<ArrayList<String>> result) {

			findViewById(R.id.progressBar1).setVisibility(View.GONE);

			// On failure neither price rows nor records are shown; the toast carries the exception
			// text.
			if (exceptionToBeThrown == null) {

				temp = new ArrayList<CustomSpinnerItemTag>();

				CustomSpinnerItemTag obj;

				if (objItem != null) {
					// A price row has zero ids, the price string as value and "MRP" as tag. It is
					// added only when the price parses above zero: "120.50" is listed, "0" is
					// skipped.
					if (objItem.getMRPPrice() != null && !objItem.getMRPPrice().equals("")) {

						ArrayList<String> ltmp = new ArrayList<String>();
						ltmp.add("0");
						ltmp.add("0");
						ltmp.add("0");
						ltmp.add(objItem.getMRPPrice());
						ltmp.add("MRP");
						
						obj = new CustomSpinnerItemTag();

						try {
							obj.id = Integer.parseInt(ltmp.get(0));
							obj.ItemId = Integer.parseInt(ltmp.get(1));
							obj.ItemTagId = Integer.parseInt(ltmp.get(2));
							obj.ItemTagValue = ltmp.get(3);
							obj.ItemTag = ltmp.get(4);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						if (Double.parseDouble(objItem.getMRPPrice()) > 0)
							temp.add(obj);
					}

					// Same as the MRP row, tagged "Dealer Price"; e.g. "0.00" parses to 0 and is
					// left out.
					if (objItem.getDealerPrice() != null
							&& !objItem.getDealerPrice().equals("")) {

						ArrayList<String> ltmp = new ArrayList<String>();
						ltmp.add("0");
						ltmp.add("0");
						ltmp.add("0");
						ltmp.add(objItem.getDealerPrice());
						ltmp.add("Dealer Price");
						
						obj = new CustomSpinnerItemTag();

						try {
							obj.id = Integer.parseInt(ltmp.get(0));
							obj.ItemId = Integer.parseInt(ltmp.get(1));
							obj.ItemTagId = Integer.parseInt(ltmp.get(2));
							obj.ItemTagValue = ltmp.get(3);
							obj.ItemTag = ltmp.get(4);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						if (Double.parseDouble(objItem.getDealerPrice()) > 0)
							temp.add(obj);
					}
				}

				// Each record becomes a row even when one of its int fields fails to parse; fields
				// assigned before the failure keep their values and the row is still added.
				if (result != null && result.size() > 0) {

					for (int i = 0; i < result.size(); i++) {

						ArrayList<String> list = result.get(i);

						obj = new CustomSpinnerItemTag();

						try {
							obj.id = Integer.parseInt(list.get(0));
							obj.ItemId = Integer.parseInt(list.get(1));
							obj.ItemTagId = Integer.parseInt(list.get(2));
							obj.ItemTagValue = list.get(3);
							obj.ItemTag = list.get(4);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						temp.add(obj);
					}

					if (temp != null && temp.size() > 0) {
						lView = (ListView) findViewById(R.id.lView);
						lView.setVisibility(View.VISIBLE);
						lView.setAdapter(new ListAdapter(mContext,
								R.id.lView, temp));

						setListViewHeightBasedOnChildren(lView);
					} else {
						rw_lView.setVisibility(View.GONE);
						Toast.makeText(mContext, "No Records",
								Toast.LENGTH_SHORT).show();
					}

				} else {

					// With no server records the list shows only the price rows, or the row is
					// hidden when there are none.
					if (temp != null && temp.size() > 0) {
						lView = (ListView) findViewById(R.id.lView);
						lView.setVisibility(View.VISIBLE);
						lView.setAdapter(new ListAdapter(mContext,
								R.id.lView, temp));

						setListViewHeightBasedOnChildren(lView);
					} else {

						rw_lView.setVisibility(View.GONE);
					}
				}

			} else {
				Toast.makeText(mContext, exceptionToBeThrown.toString(),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Called from LoadImageTask on a background thread. It returns null when the URL is malformed
	 * or null, the read fails, or the stream does not decode.
	 */
	public Bitmap loadImageFromNetwork(String img_url) {

		Bitmap bmp = null;
		try {
			URL url = new URL(img_url);

			// The finally block closes the stream even if decoding throws.
			InputStream is = (InputStream) url.getContent();
			try {
				bmp = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * Runs on GetStatsTask's background thread.
	 */
	public String callWebService() {

		String result = null;

		if (objItem != null)
			result = XMLfunctions.ItemDetails(mContext, objItem.getId());

		return result;
	}

	private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading panel stands in for both image containers until onPostExecute swaps them
			// back.
			loadingPanel.setVisibility(View.VISIBLE);
			ll_image.setVisibility(View.GONE);
			image_view.setVisibility(View.GONE);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			return loadImageFromNetwork(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			loadingPanel.setVisibility(View.GONE);
			ll_image.setVisibility(View.VISIBLE);

			image_view.setVisibility(View.VISIBLE);
			// A failed load falls back to the same logo used offline.
			if (result != null)
				image_view.setImageBitmap(result);
			else
				image_view.setImageResource(R.drawable.logo_ozone_with_caption);
		}
	}

	/**
	 * Each row is measured at unspecified height and the heights are summed, plus one divider
	 * between each pair of rows: three rows of 40px with a 2px divider give 120 + 2*2 = 124. The
	 * previous row view is passed back as the recycled view, so the adapter reuses it.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		android.widget.ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, view, listView);
			// Only the first row needs layout params, since rows are inflated with a null parent
			// and later iterations reuse that same view.
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Callers here invoke this only when the adapter has at least one row.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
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

	/**
	 * The login handler passes "ItemMaster" as the caller name; the other handlers pass only the
	 * context.
	 */
	public void onClick_SM_Login(View v) {
		Globals.onClick_SM_login(mContext, "ItemMaster");
	}

	public void onClick_btn_logout(View v) {
		Globals.onClick_btn_logout(mContext);
	}

	/**
	 * Returns the last position whose tag equals itemTag, or 0 when none matches, which looks the
	 * same as a match at position 0.
	 */
	private int getIndex(ListView LV, String itemTag) {
		int index = 0;

		for (int i = 0; i < LV.getCount(); i++) {
			if (((CustomSpinnerItemTag) LV.getItemAtPosition(i)).getItemTag().equals(itemTag)) {
				index = i;
			}
		}

		return index;
	}

	/**
	 * sGoTo is not used and the title is empty; the listener returns true without doing anything.
	 */
	private void show_message(final String sGoTo, String str_Msg, String Str_Btn1, String str_Btn2, Boolean sShow_Second_Button) {
		String st = "";
		AlertMessage.confirm1(mContext, st, str_Msg, Str_Btn1, str_Btn2, sShow_Second_Button, new AlertMessage.OnFinishListener() {
			@Override
			public boolean onFinish(Object data) {
				return true;
			}
		});
	}

	/**
	 * Holds the three labels found once per inflated row, so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		TextView lbl_id;
		TextView lbl_itemtag;
		TextView lbl_itemvalue;

		public ViewHolder(View convertView) {

			lbl_id = (TextView) convertView.findViewById(R.id.lbl_id);
			lbl_itemtag = (TextView) convertView.findViewById(R.id.lbl_itemtag);
			lbl_itemvalue = (TextView) convertView.findViewById(R.id.lbl_itemvalue);

		}
	}

	/**
	 * Keeps the list it was given and fills each row from it by position.
	 */
	private class ListAdapter extends ArrayAdapter<CustomSpinnerItemTag> {

		private ArrayList<CustomSpinnerItemTag> mList;

		public ListAdapter(Context context, int textViewResourceId,
				ArrayList<CustomSpinnerItemTag> mValues) {
			super(context, textViewResourceId, mValues);
			this.mList = mValues;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			try {
				final ViewHolder VH;
				if (view == null) {

					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// A view is inflated only when none is recycled; the holder is stored in its
					// tag for later reuse.
					view = inflater.inflate(R.layout.itemtag_listitem, null);

					VH = new ViewHolder(view);
					view.setTag(VH);
				} else {
					VH = (ViewHolder) view.getTag();
				}

				final CustomSpinnerItemTag listItem = mList.get(position);
				if (listItem != null) {

					// The int is turned into a String because setText(int) would treat it as a
					// resource id.
					VH.lbl_id.setText(listItem.getItemTagId() + "");
					VH.lbl_itemtag.setText(listItem.getItemTag());
					VH.lbl_itemvalue.setText(listItem.getItemTagValue());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return view;
		}

	}


}
