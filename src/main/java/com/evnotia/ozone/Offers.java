/*
 * Shows the Offers screen with the shared action bar, sliding menu and tab bar, and tints the
 * Offers tab as the current one. The action bar's home icon opens and closes the menu, and the tab
 * and menu handlers pass navigation to Globals with this screen as the context.
 */
package com.evnotia.ozone;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.evnotia.common.utils.Globals;
import com.evnotia.swasam.R;

/**
 * Offers screen: the action bar, the sliding menu and the tab bar with Offers lit.
 */
public class Offers extends BaseActionBarActivity {
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		otherContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offers);
		mContext = this;
		set_ActionBar();
		set_SlidingMenu(mContext);

		findViewById(R.id.btn_offers).setBackgroundColor(getResources().getColor(R.color.light_pink_color));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			menu.toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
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
	 * Login gets this screen's name so it can go back here after a successful login.
	 */
	public void onClick_SM_Login(View v) {
		Globals.onClick_SM_login(mContext, "Offers");
	}

	public void onClick_btn_logout(View v) {
		Globals.onClick_btn_logout(mContext);
	}
}
