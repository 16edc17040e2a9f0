/*
 * Static helpers shared by the screens: a connectivity check, an email format check, navigation to
 * the top-level screens, and logout. Each navigation helper starts its target with
 * FLAG_ACTIVITY_CLEAR_TOP and an "activity" extra that names where the user came from. Logout sets
 * the login flag in the default shared preferences to false. BaseActionBarActivity reads that same
 * key to choose which menu labels to show. Logout then closes the caller's sliding menu when one
 * exists.
 */
package com.evnotia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.evnotia.ozone.BaseActionBarActivity;
import com.evnotia.ozone.Home;
import com.evnotia.ozone.Login;
import com.evnotia.ozone.Offers;
import com.evnotia.ozone.Products;
import com.evnotia.ozone.Search;
import com.evnotia.swasam.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Globals {

    /**
     * Returns true as soon as any network reports CONNECTED; a null connectivity service or a null
     * network array both give false.
     */
    public static boolean isOnline(Context ctx) {

        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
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

    public static boolean validMail(String str_email) {

        // matches() needs the whole string to fit this shape: one or more characters, an @, more
        // characters, a dot, then lowercase letters. An ending in capitals, or no dot after the @,
        // fails, and a null argument throws from matcher().
        Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher emailMatcher = emailPattern.matcher(str_email);
        return emailMatcher.matches();
    }

    public static void onClick_btn_home(Context ctx) {

        Intent intent = new Intent(ctx, Home.class);
        // The caller's simple class name, such as "Products", goes to the target; CLEAR_TOP
        // finishes any activities above an existing instance of the target instead of stacking a
        // new copy on top.
        intent.putExtra("activity", ctx.getClass().getSimpleName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    public static void onClick_btn_products(Context ctx) {

        Intent intent = new Intent(ctx, Products.class);
        intent.putExtra("activity", ctx.getClass().getSimpleName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    public static void onClick_btn_offers(Context ctx) {
        Intent intent = new Intent(ctx, Offers.class);
        intent.putExtra("activity", ctx.getClass().getSimpleName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    public static void onClick_btn_search(Context ctx) {

        Intent intent = new Intent(ctx, Search.class);
        intent.putExtra("activity", ctx.getClass().getSimpleName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    public static void onClick_SM_login(Context ctx, String str_Activity) {

        Intent intent = new Intent(ctx, Login.class);
        // Unlike the other helpers, the caller supplies this name, so it need not match the class
        // of ctx.
        intent.putExtra("activity", str_Activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    /**
     * ctx must be an Activity whose layout holds the three menu labels; otherwise the cast or the
     * view lookups throw before the login flag is cleared.
     */
    public static void onClick_btn_logout(Context ctx) {

        ((Activity) ctx).findViewById(R.id.lbl_SM_Logout).setVisibility(View.GONE);
        ((Activity) ctx).findViewById(R.id.lbl_loggedinas).setVisibility(View.GONE);
        ((Activity) ctx).findViewById(R.id.lbl_SM_Login).setVisibility(View.VISIBLE);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();

        // Writing false has the same effect as a missing key, since BaseActionBarActivity reads
        // this flag with a false default.
        editor.putBoolean(ctx.getString(R.string.pref_k_loginAuthentication), false);
        editor.commit();

        Toast.makeText(ctx, "Logged out successfully.", Toast.LENGTH_SHORT).show();
        // close the sliding menu of the calling activity
        if (ctx instanceof BaseActionBarActivity && ((BaseActionBarActivity) ctx).menu != null) {
            ((BaseActionBarActivity) ctx).menu.toggle();
        }
    }
}
