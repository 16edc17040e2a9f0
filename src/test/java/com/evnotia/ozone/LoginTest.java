/*
 * Tests the Login screen against the stub service: a login opened from the menu, and the errors
 * for a blank field, a wrong password, a stopped service and no network. It also checks that
 * remember-me fills the form from a saved login id.
 */
package com.evnotia.ozone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.evnotia.swasam.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import matrixservice.MatrixWebService;

public class LoginTest extends AppTestBase {

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Searches the view tree depth first for a Button with exactly this label and returns its
     * performClick result. A false result lets the search go on to later siblings, and no match
     * gives false.
     */
    private static boolean clickButton(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickButton(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types both fields, clicks Login and settles, so the background call and what it shows on the
     * main thread are done before the test asserts.
     */
    private void logIn(Login login, String loginId, String password) {
        ((EditText) login.findViewById(R.id.txt_loginid)).setText(loginId);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        // the field last typed in keeps the focus (Robolectric tracks it apart from the views)
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.txt_password));
        assertTrue(clickButton(login.findViewById(android.R.id.content), "Login"));
        settle();
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginFromTheMenuSucceedsAndGoesBackToTheScreen() {
        Home home = launch(Home.class, new Intent());
        home.findViewById(R.id.lbl_SM_Login).performClick();
        Login login = follow(home, Login.class);
        // Remember-me is checked before the login so that the id gets saved.
        login.findViewById(R.id.clbl_remember_me).performClick();

        logIn(login, "demo", "demo123");

        assertEquals("Login Successful.", ShadowToast.getTextOfLatestToast());
        assertTrue(preferences().getBoolean(login.getString(R.string.pref_k_loginAuthentication), false));
        assertEquals("demo", preferences().getString(login.getString(R.string.pref_k_loginUserName), ""));
        // remember-me keeps the login id, never the password
        assertEquals("demo", preferences().getString("username", ""));
        assertFalse(preferences().contains("password"));
        // The menu swaps the Login entry for Logout.
        assertEquals(View.GONE, login.findViewById(R.id.lbl_SM_Login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.lbl_SM_Logout).getVisibility());
        assertEquals("Logged in as demo", text(login.findViewById(android.R.id.content), R.id.lbl_loggedinas));
        // Login goes back to Home, the screen it was opened from.
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginReportsEmptyFieldsWrongPasswordsAndNoAnswer() {
        Login login = launch(Login.class, new Intent());

        // A password of one space counts as not filled in.
        logIn(login, "demo", " ");
        assertEquals("Fill login details.", latestDialogMessage());

        logIn(login, "demo", "wrong");
        assertEquals("Login Failed.", ShadowToast.getTextOfLatestToast());
        // A failed login leaves the login flag unset.
        assertFalse(preferences().getBoolean(login.getString(R.string.pref_k_loginAuthentication), false));

        // A stopped service gives no answer, so the login shows the no-response toast. The finally
        // block starts the service again even when the assertion fails.
        MatrixWebService.stop();
        try {
            logIn(login, "demo", "demo123");
            assertEquals("No Response from Server.", ShadowToast.getTextOfLatestToast());
        } finally {
            startWebServiceAgain();
        }

        // Offline, the same valid login ends in the offline dialog.
        goOffline(login);
        logIn(login, "demo", "demo123");
        assertEquals(login.getString(R.string.msg_internet_offline), latestDialogMessage());
    }

    /**
     * MatrixWebService.start throws a checked Exception, so it is wrapped in an AssertionError and
     * can be called from a finally block in a test method that has no throws clause.
     */
    private static void startWebServiceAgain() {
        try {
            MatrixWebService.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rememberedLoginFillsTheForm() {
        // A saved login id alone makes the form open with remember-me checked.
        preferences().edit().putString("username", "dealer").commit();

        Login login = launch(Login.class, new Intent());

        assertEquals("dealer", text(login.findViewById(android.R.id.content), R.id.txt_loginid));
        // The password field starts empty, since none is saved.
        assertEquals("", text(login.findViewById(android.R.id.content), R.id.txt_password));
        assertTrue(((CheckedTextView) login.findViewById(R.id.clbl_remember_me)).isChecked());
    }
}
