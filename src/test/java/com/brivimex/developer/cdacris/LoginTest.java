/*
 * Exercises the Login activity against the StandInServer in the server field. It covers a
 * first-time user who registers and is sent to Home, details refused for being too short or
 * because the server is down, and a stored sign-in that skips the form. Form tests first wait
 * through loginForm until the LoginUP panel is visible, so typing only starts once the form is on
 * screen.
 */
package com.brivimex.developer.cdacris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    private Login loginForm() throws Exception {
        Login login = start(Login.class, null);
        waitFor("the form", () -> login.findViewById(R.id.LoginUP).getVisibility() == View.VISIBLE, 10);
        return login;
    }

    @Test
    public void newUserRegistersAndGoesHome() throws Exception {
        Login login = loginForm();
        assertTrue(login.findViewById(R.id.name).isShown());
        assertTrue(login.findViewById(R.id.phone).isShown());
        type(login, R.id.name, "Bilal Ahmed");
        type(login, R.id.phone, "03219876543");
        click(login, R.id.button2);
        waitFor("Home", () -> shadowOf(login).peekNextStartedActivity() != null, 10);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals("Bilal Ahmed", sp.getString("Name1", null));
        // The server numbers users by phone in order of first registration, so the first phone it
        // sees gets id 1.
        assertEquals("1", sp.getString("UserID1", null));
        assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortDetailsAndNoServerAreRefused() throws Exception {
        Login login = loginForm();
        // A three-letter name and then a six-digit phone are both refused without a wait. The
        // toast is already there after the click, so no request is awaited first.
        type(login, R.id.name, "Bil");
        type(login, R.id.phone, "03219876543");
        click(login, R.id.button2);
        assertEquals("Please Enter Valid Details", ShadowToast.getTextOfLatestToast());
        type(login, R.id.name, "Bilal");
        type(login, R.id.phone, "032198");
        click(login, R.id.button2);
        assertEquals("Please Enter Valid Details", ShadowToast.getTextOfLatestToast());

        InputMethodManager keyboard = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Tapping the LoginBackground view must hide a soft keyboard shown for the phone field.
        keyboard.showSoftInput(login.findViewById(R.id.phone), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        click(login, R.id.LoginBackground);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // With the server stopped, valid details end in a connection-failure toast and no activity
        // is started.
        server.stop();
        type(login, R.id.phone, "03219876543");
        click(login, R.id.button2);
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast().startsWith("Server Connection Fail"), 10);
        assertNull(shadowOf(login).getNextStartedActivity());
        // A new server on any free port replaces the stopped one in the server field.
        server = standin.StandInServer.start(0);
    }

    @Test
    public void returningUserGoesStraightHome() throws Exception {
        // With credentials already stored, Login forwards straight to Home and leaves the LoginUP
        // panel invisible.
        signedIn("Amina", "03001234567");
        Login login = start(Login.class, null);
        waitFor("Home", () -> shadowOf(login).peekNextStartedActivity() != null, 10);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.LoginUP).getVisibility());
    }
}
