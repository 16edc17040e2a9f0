/*
 * Shows one item's details: it reads the item stored as JSON under "k_Items" in the default shared
 * preferences, then shows its name, long description and image. Two background tasks start from
 * onCreate. LoadImageTask downloads the item image into the zoomable view. GetStatsTask calls
 * callWebService, parses the XML reply with SAX into rows of five strings, and turns them into
 * CustomSpinnerItemTag rows for the ListView. The stored MRP and dealer price, when above zero,
 * come ahead of the server rows. The list is then sized to the sum of its rows so all of them show
 * at once.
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

import com.google.gson.Gson;
import com.evnotia.common.utils.AlertMessage;
import com.evnotia.common.utils.Globals;
import com.evnotia.model.CustomSpinnerItemTag;
import com.evnotia.model.Items_CustomListItem;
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

public class ItemMaster extends BaseActionBarActivity {

	/**
	 * Parsed from the stored JSON in onCreate; with no stored value the "" default yields null
	 * from Gson. onCreate, callWebService and GetStatsTask.onPostExecute each check for null
	 * before use.
	 */
	Items_CustomListItem objItem = null;

	private Context mContext = this;
	private ImageViewTouch image_view;

	private ListView lView;
	/**
	 * Rows bound to the ListView; rebuilt from scratch each time GetStatsTask finishes without an
	 * error.
	 */
	ArrayList<CustomSpinnerItemTag> temp = null;
	private TextView lbl_longDesc;

	SharedPreferences sharedPreferences;

	LinearLayout loadingPanel;
	LinearLayout ll_image;
	TableRow rw_lView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		otherContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_master);
		set_ActionBar();
		set_SlidingMenu(mContext);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		lbl_longDesc = (TextView) findViewById(R.id.lbl_longDesc);
		loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
		ll_image = (LinearLayout) findViewById(R.id.ll_image);

		rw_lView = (TableRow) findViewById(R.id.rw_lView);

		image_view = (ImageViewTouch) findViewById(R.id.image_view);
		image_view.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		lView = (ListView) findViewById(R.id.lView);

		Gson gson = new Gson();
		objItem = gson.fromJson(sharedPreferences.getString("k_Items", ""),
				Items_CustomListItem.class);
		if (objItem != null) {
			getSupportActionBar().setTitle(objItem.getItemName());

			lbl_longDesc.setText(objItem.getLongDescription());
			// A bitmap carried in the stored item is shown at once; when online it is replaced by
			// the downloaded one, and offline by the logo just below.
			if (objItem.getBitmapImage() != null) {
				image_view.setImageBitmap(objItem.getBitmapImage());
			}
			if (Globals.isOnline(mContext)) {
				new LoadImageTask()
						.execute(objItem.getItemImageURL());
			} else {
				image_view.setImageResource(R.drawable.logo_ozone_with_caption);
			}
		}

		// Runs whether or not an item was stored; with no item, callWebService returns null,
		// nothing is parsed and only an empty result reaches onPostExecute.
		if (Globals.isOnline(mContext)) {
			new GetStatsTask().execute("");
		} else {
			// The dialog's listener accepts either button and does nothing more.
			show_message("",
					getString(R.string.msg_internet_offline),
					getString(R.string.OK), getString(R.string.CANCEL), false);
		}

		image_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				// Handle image view touch events.
				v.onTouchEvent(event);
				// Returning true consumes the event, so this listener keeps getting the rest of
				// the gesture after forwarding it to the view.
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
		boolean handled = true;
		// The home button toggles the sliding menu held in menu instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			menu.toggle();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	// load downloading image
	public Bitmap loadImageFromNetwork(String img_url) {

		// Runs on LoadImageTask's background thread and returns null when the URL can't be read or
		// the bytes don't decode to an image.
		URL imgurl;
		Bitmap bmp = null;
		try {
			imgurl = new URL(img_url);
			InputStream is = (InputStream) imgurl.getContent();
			try {
				bmp = BitmapFactory.decodeStream(is);
			} finally {
				// Closing in finally releases the stream even when decoding throws.
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * Returns the raw XML of the detail rows for objItem's id, or null when there is no item, in
	 * which case GetStatsTask skips parsing.
	 */
	public String callWebService() {
		String result = null;
		if (objItem != null) {
			result = XMLfunctions.ItemDetails(mContext,
					objItem.getId());
		}

		return result;
	}

	/**
	 * Measures every row at the list's width and sums the heights plus one divider between each
	 * pair. Example: 3 rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px, so the list
	 * needs no scrolling of its own. onPostExecute only calls it when there is at least one row.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		android.widget.ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing the previous row back as convertView lets the adapter reuse one view for
			// measuring every row.
			view = listAdapter.getView(i, view, listView);
			// Rows inflated with no parent carry no layout params, so the first one gets them; the
			// same view is then reused for the later rows.
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));

			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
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

	public void onClick_SM_Login(View v) {
		Globals.onClick_SM_login(mContext, "ItemMaster");
	}

	public void onClick_btn_logout(View v) {
		Globals.onClick_btn_logout(mContext);
	}

	/**
	 * Returns the position of the last row whose tag equals itemTag, or 0 when none matches, the
	 * same as a match at the first row.
	 */
	private int getIndex(ListView LV, String itemTag) {
		int index = 0;
		for (int i = 0; i < LV.getCount(); i++) {
			CustomSpinnerItemTag temp = (CustomSpinnerItemTag) LV
					.getItemAtPosition(i);
			if (temp.getItemTag().equals(itemTag)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Shows a confirm dialog with an empty title; sShow_Second_Button decides whether the second
	 * button appears.
	 */
	private void show_message(String sGoTo, String str_Msg, String Str_Btn1,
			String str_Btn2, Boolean sShow_Second_Button) {
		String st = "";
		AlertMessage.confirm1(mContext, st, str_Msg, Str_Btn1, str_Btn2,
				sShow_Second_Button, new AlertMessage.OnFinishListener() {
					@Override
					public boolean onFinish(Object data) {
						return true;
					}
				});
	}

	private class GetStatsTask extends
			AsyncTask<String, Void, ArrayList<ArrayList<String>>> {
		/**
		 * Set in doInBackground on any failure; onPostExecute then shows its text in a toast
		 * instead of building the list.
		 */
		private Exception exceptionToBeThrown = null;

		/**
		 * Created at the ItemDetailsList opening tag, so it stays null when the reply is null or
		 * lacks that tag.
		 */
		ArrayList<ArrayList<String>> ItemDetailsList = null;
		ArrayList<String> mItemDetails = null;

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

					// True from an ItemDetMaster opening tag to its closing tag; child values are
					// collected only in that span.
					boolean bItemDetails = false;

					// never load external entities
					@Override
					public InputSource resolveEntity(String publicId,
							String systemId) {
						return new InputSource(new StringReader(""));
					}

					// when the parser reaches the opening tag: <...>
					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {
						tempVal = "";
						// if opening tag equals: <ItemDetailsList>
						if (qName.equalsIgnoreCase("ItemDetailsList")) {
							ItemDetailsList = new ArrayList<ArrayList<String>>();
						} else if (qName.equalsIgnoreCase("ItemDetMaster")) {
							mItemDetails = new ArrayList<String>();
							bItemDetails = true;
						}
					}

					// when the parser reaches the closing tag: </...>
					@Override
					public void endElement(String uri, String localName,
							String qName) throws SAXException {

						// Values are appended in the order their closing tags arrive, and
						// onPostExecute reads positions 0 to 4 as id, ItemId, ItemTagId,
						// ItemTagValue and ItemTag. The server must therefore send them in that
						// order.
						if (bItemDetails) {
							if (qName.equals("ItemDetMaster")) {
								// An ItemDetMaster before any ItemDetailsList tag meets a null
								// list here; the exception is caught below and ends up in the
								// toast.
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

					// when the parser reaches the value of the element: ...>
					// value< ...
					public void characters(char[] ch, int start, int length)
							throws SAXException {
						// tempVal collects the text since the latest opening tag and is read when the
						// enclosing tag closes.
						tempVal += new String(ch, start, length);
					}

					private String tempVal;

				};
				// A null reply skips parsing, so the task returns null and only the price rows can
				// appear.
				if (resultXML != null) {
					InputSource inputSource = new InputSource();
					// The reader supplies characters directly; the encoding only matters for byte
					// input.
					inputSource.setEncoding("UTF-8");
					inputSource.setCharacterStream(new StringReader(resultXML));
					sp.parse(inputSource, handler);
				}

			} catch (Exception e) {
				exceptionToBeThrown = e;
				e.printStackTrace();
			}
			// After an exception this may be null or a partly filled list, but onPostExecute
			// ignores it because the exception is set.
			return ItemDetailsList;
		}

		@Override
		protected void onPostExecute(ArrayList<ArrayList<String>> result) {
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			if (exceptionToBeThrown == null) {
				temp = new ArrayList<CustomSpinnerItemTag>();

				if (objItem != null) {

					// The price becomes a synthetic row with zero ids and the label "MRP" in the
					// same five-field layout as a server row.
					if (objItem.getMRPPrice() != null
							&& !objItem.getMRPPrice().equals("")) {
						// Add static values before repeating .
						ArrayList<String> values = new ArrayList<String>();
						values.add("0");
						values.add("0");
						values.add("0");
						values.add(objItem.getMRPPrice());
						values.add("MRP");

						CustomSpinnerItemTag obj = new CustomSpinnerItemTag();
						try {
							obj.id = Integer.parseInt(values.get(0));
							obj.ItemId = Integer.parseInt(values.get(1));
							obj.ItemTagId = Integer.parseInt(values.get(2));
							obj.ItemTagValue = values.get(3);
							obj.ItemTag = values.get(4);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Added only when the price parses above zero; "0" or "-5" is left out.
						if (Double.parseDouble(objItem.getMRPPrice()) > 0) {
							temp.add(obj);
						}
					}

					if (objItem.getDealerPrice() != null
							&& !objItem.getDealerPrice().equals("")) {
						// Add static values before repeating .
						ArrayList<String> values = new ArrayList<String>();
						values.add("0");
						values.add("0");
						values.add("0");
						values.add(objItem.getDealerPrice());
						values.add("Dealer Price");

						CustomSpinnerItemTag obj = new CustomSpinnerItemTag();
						try {
							obj.id = Integer.parseInt(values.get(0));
							obj.ItemId = Integer.parseInt(values.get(1));
							obj.ItemTagId = Integer.parseInt(values.get(2));
							obj.ItemTagValue = values.get(3);
							obj.ItemTag = values.get(4);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Same rule for the dealer price: a row is added only for a value above
						// zero.
						if (Double.parseDouble(objItem.getDealerPrice()) > 0) {
							temp.add(obj);
						}
					}

				}

				// Server rows follow the price rows. A row with a non-numeric id keeps the fields
				// set before the failing parse and is still added. For example, ["7","x",…] sets
				// id to 7 and leaves the other fields at their defaults.
				if (result != null && result.size() > 0) {

					for (int i = 0; i < result.size(); i++) {
						ArrayList<String> list = result.get(i);

						CustomSpinnerItemTag obj = new CustomSpinnerItemTag();
						try {
							obj.id = Integer.parseInt(list.get(0));
							obj.ItemId = Integer.parseInt(list.get(1));
							obj.ItemTagId = Integer.parseInt(list.get(2));
							obj.ItemTagValue = list.get(3);
							obj.ItemTag = list.get(4);
						} catch (Exception e) {
							e.printStackTrace();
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
						Toast.makeText(mContext, "No Records", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// With no server rows the list shows only the price rows, or its table row is
					// hidden with no toast when there are none.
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
	 * Hides the image while it downloads and shows the loading panel; both swap back when the task
	 * ends.
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingPanel.setVisibility(View.VISIBLE);
			ll_image.setVisibility(View.GONE);
			image_view.setVisibility(View.GONE);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// The single argument is the item's image URL passed from onCreate.
			return loadImageFromNetwork(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			loadingPanel.setVisibility(View.GONE);
			ll_image.setVisibility(View.VISIBLE);
			image_view.setVisibility(View.VISIBLE);
			// A failed download falls back to the logo, which also replaces any bitmap shown from
			// the stored item.
			if (result != null) {
				image_view.setImageBitmap(result);
			} else {
				image_view
						.setImageResource(R.drawable.logo_ozone_with_caption);
			}
		}
	}

	/**
	 * getView is overridden, so rows come from itemtag_listitem and the id passed to the base
	 * class is not used to build them.
	 */
	private class ListAdapter extends ArrayAdapter<CustomSpinnerItemTag> {
		private ArrayList<CustomSpinnerItemTag> mList;

		public ListAdapter(Context context, int textViewResourceId,
				ArrayList<CustomSpinnerItemTag> list) {
			super(context, textViewResourceId, list);
			// The same list goes to the base class, so positions here match getCount.
			mList = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			try {
				ViewHolder holder;
				// A new row is inflated once and its text views are cached in a ViewHolder on the
				// view's tag; a recycled row reuses that holder.
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) ItemMaster.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.itemtag_listitem, null);
					holder = new ViewHolder(view);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();

				}

				// Row text is bound for a new and a recycled view alike.
				CustomSpinnerItemTag listItem = mList.get(position);

				if (listItem != null) {
					// isi resource dari list item
					holder.lbl_id
							.setText(String.valueOf(listItem
									.getItemTagId()));
					holder.lbl_itemtag.setText(listItem.getItemTag());
					holder.lbl_itemvalue.setText(listItem
							.getItemTagValue());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

	}

	/**
	 * Holds the three text views of one row so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		// capture view in object
		TextView lbl_id, lbl_itemtag, lbl_itemvalue;

		// capture resource
		public ViewHolder(View view) {
			// capture text views
			lbl_id = (TextView) view.findViewById(R.id.lbl_id);
			lbl_itemtag = (TextView) view.findViewById(R.id.lbl_itemtag);
			lbl_itemvalue = (TextView) view.findViewById(R.id.lbl_itemvalue);

		}
	}
}
