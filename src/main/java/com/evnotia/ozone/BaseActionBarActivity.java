/*
 * Base activity that subclasses extend to get a shared action bar setup and a sliding side menu.
 * onCreate stores the activity as baseContext and loads the default shared preferences; the
 * subclass then calls set_ActionBar and set_SlidingMenu. set_SlidingMenu builds the menu and shows
 * login or logout labels from the stored login flag. It highlights the entry for the current
 * screen by class name and wires the contact views to dial, send mail or open the website. The
 * mail and web actions first check connectivity through isOnline, which needs baseContext set.
 */
package com.evnotia.ozone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evnotia.swasam.R;

public class BaseActionBarActivity extends ActionBarActivity {

    public Context otherContext;
    public SharedPreferences sharedPreferences;
    public Context baseContext;
    public SharedPreferences.Editor editor;
    /**
     * Null until set_SlidingMenu runs; Globals.onClick_btn_logout checks for null before toggling
     * it.
     */
    public SlidingMenu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isOnline and the offline toasts use baseContext, so subclasses must call super.onCreate
        // before any of the menu's click handlers can fire.
        baseContext = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseContext);
    }

    public void set_ActionBar() {

        // getSupportActionBar returns null when the theme has no action bar, and the calls below
        // would then throw.
        ActionBar actionBar = getSupportActionBar();

        // The home button is enabled with the up arrow hidden, and the icon is replaced by the
        // menu pull-out drawable.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(R.drawable.ic_slide_pullout);
    }

    /**
     * context is cast to ActionBarActivity, while views are looked up on this activity's window,
     * so it should be this same activity.
     */
    public void set_SlidingMenu(Context context) {

        menu = new SlidingMenu(context);

        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setBehindScrollScale(1);
        menu.setFadeDegree(0.35f);
        // attachToActivity and setMenu must run before the findViewById calls below, because the
        // menu labels only exist in the window once the menu layout is set and attached.
        menu.attachToActivity((ActionBarActivity) context, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menus);

        TextView lbl_SM_Home = (TextView) findViewById(R.id.lbl_SM_Home);
        TextView lbl_SM_Products = (TextView) findViewById(R.id.lbl_SM_Products);
        TextView lbl_SM_Offers = (TextView) findViewById(R.id.lbl_SM_Offers);
        TextView lbl_SM_Search = (TextView) findViewById(R.id.lbl_SM_Search);
        TextView lbl_SM_Login = (TextView) findViewById(R.id.lbl_SM_Login);
        TextView lbl_SM_Logout = (TextView) findViewById(R.id.lbl_SM_Logout);
        TextView lbl_loggedinas = (TextView) findViewById(R.id.lbl_loggedinas);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // This is the key Globals.onClick_btn_logout sets to false; a missing key also counts as
        // logged out, which leaves the labels as the layout defines them.
        if (sharedPreferences.getBoolean(context.getString(R.string.pref_k_loginAuthentication), false)) {

            lbl_SM_Login.setVisibility(View.GONE);
            lbl_SM_Logout.setVisibility(View.VISIBLE);
            lbl_loggedinas.setVisibility(View.VISIBLE);

            // The stored user name defaults to an empty string, which gives "Logged in as"
            // followed by empty bold text.
            lbl_loggedinas.setText(Html.fromHtml("Logged in as <font color='#a42b25'><b>" +
                    sharedPreferences.getString(context.getString
                            (R.string.pref_k_loginUserName), "") + "</b></font>"));
            // TextView runs a marquee only while selected, so this lets a long name scroll when
            // the layout enables it.
            lbl_loggedinas.setSelected(true);
        }

        // highlight the menu entry of the current screen
        if (context.getClass().getSimpleName().equals("Home")) {
            lbl_SM_Home.setBackgroundColor(getResources().getColor(R.color.light_pink_color));
        } else if (context.getClass().getSimpleName().equals("Products") || context.getClass().getSimpleName().equals("Brand") ||
                context.getClass().getSimpleName().equals("Items") || context.getClass().getSimpleName().equals("ItemMaster")) {
            lbl_SM_Products.setBackgroundColor(getResources().getColor(R.color.light_pink_color));
        } else if (context.getClass().getSimpleName().equals("Offers")) {
            lbl_SM_Offers.setBackgroundColor(getResources().getColor(R.color.light_pink_color));
        } else if (context.getClass().getSimpleName().equals("Search") || context.getClass().getSimpleName().equals("ItemsSearchList") ||
                context.getClass().getSimpleName().equals("ItemMaster_Search")) {
            lbl_SM_Search.setBackgroundColor(getResources().getColor(R.color.light_pink_color));
        } else if (context.getClass().getSimpleName().equals("Login")) {
            lbl_SM_Login.setBackgroundColor(getResources().getColor(R.color.light_pink_color));
        }

        TextView lbl_talk_value = (TextView) findViewById(R.id.lbl_talk_value);
        TextView lbl_write_value = (TextView) findViewById(R.id.lbl_write_value);
        TextView lbl_visit_value = (TextView) findViewById(R.id.lbl_visit_value);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        lbl_talk_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
                // permission, otherwise startActivity throws a SecurityException; no connectivity
                // check applies here.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:5550100000"));
                startActivity(callIntent);
            }
        });

        lbl_write_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isOnline()) {

                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle email.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@partners.example"});

                    try {
                        // ActivityNotFoundException is caught when no app can take the chooser
                        // intent.
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(baseContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(baseContext, getString(R.string.msg_internet_offline), Toast.LENGTH_SHORT).show();
                }
            }
        });

        lbl_visit_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isOnline()) {

                    String url = "http://partners.example/";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                } else {
                    Toast.makeText(baseContext, getString(R.string.msg_internet_offline), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The image opens the same page as lbl_visit_value.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isOnline()) {

                    String url = "http://partners.example/";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else {
                    Toast.makeText(baseContext, getString(R.string.msg_internet_offline), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same rule as Globals.isOnline: true once any network reports CONNECTED, false otherwise. It
     * uses baseContext, so a call before onCreate throws.
     */
    protected boolean isOnline() {

        ConnectivityManager conMgr = (ConnectivityManager) baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
