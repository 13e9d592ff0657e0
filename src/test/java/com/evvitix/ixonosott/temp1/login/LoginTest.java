/*
 * Checks username-and-password sign-in: the happy path through signIn, the form's local check for
 * a missing field, and the server's refusal of a wrong password. Both tests read the server's
 * request log to tell a local refusal from one that reached the backend.
 */
package com.evvitix.ixonosott.temp1.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Signing in with username and password on the login screen. */
public class LoginTest extends AppTestBase {

    @Test
    public void signsInAndOpensTheMainScreen() {
        Intent main = signIn("demo", "demo123");
        assertTrue(main.getBooleanExtra("init_secure_clint", false));
        assertFalse(LoginData.getInstance(app).getToken().isEmpty());
        assertTrue(server.requests().contains("/customers/loginApp"));
    }

    @Test
    public void refusesEmptyFieldsAndShowsTheServersErrorForAWrongPassword() {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        waitFor("the login form", () -> login.findViewById(R.id.login_name) != null);
        type(login, R.id.login_name, "demo");
        // With the password left blank, the form refuses before sending any request.
        tap(login, R.id.login_button);
        assertEquals(app.getString(com.evvitix.ixonosottlibrary.R.string.login_empty_username_or_password),
                ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().contains("/customers/loginApp"));

        type(login, R.id.login_password, "wrong");
        tap(login, R.id.login_button);
        // The loading indicator hides once the server has answered.
        waitFor("the server's answer", () -> !login.findViewById(R.id.login_loading_indicator).isShown());
        // The server's error replaces the empty-field toast, so a different toast text means the
        // error has arrived.
        waitFor("the error", () -> !ShadowToast.getTextOfLatestToast().equals(
                app.getString(com.evvitix.ixonosottlibrary.R.string.login_empty_username_or_password)));
        assertTrue(server.requests().contains("/customers/loginApp"));
        // No screen opens after the refusal.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
