/*
 * Tests the login screen's own controls. The language picker relabels the form, and the
 * registration link opens a browser page carrying the chosen language. Launching the screen with
 * the logout extra ends the session. Each test opens a fresh form with loginForm and reads labels
 * through text.
 */
package com.evvitix.ixonosott.temp1.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The login screen's language and registration link, and logging out through it. */
public class LoginScreenTest extends AppTestBase {

    @After
    public void backToEnglish() {
        // The chosen language outlives a test, so it is reset to English for the tests that assert
        // English text.
        TranslationUtils.getInstance(app).setChosenLanguage("eng");
    }

    @Test
    public void choosingALanguageChangesTheLabels() {
        LoginActivity login = loginForm();
        tap(login, R.id.language_picker);
        waitFor("the language dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The option tagged "fin" is picked, then the positive button confirms it.
        dialog.getWindow().getDecorView().findViewWithTag("fin").performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the relabelled views can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kirjaudu", text(login, R.id.login_button));
        assertEquals("Kirjaudu TV-palvelun tunnuksillasi.", text(login, R.id.login_info));
        assertEquals("Suomi", text(login, R.id.language_name));
        assertEquals("Luo tunnus", text(login, R.id.login_registration));
    }

    @Test
    public void registrationLinkOpensTheTranslatedPage() {
        LoginActivity login = loginForm();
        tap(login, R.id.login_registration);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page's lang parameter follows the chosen language, here English.
        assertEquals("https://localhost/customer/register?lang=eng", page.getDataString());
    }

    @Test
    public void logoutEndsTheSessionAndStopsTheBackgroundServices() {
        signIn("demo", "demo123");
        // Clearing the task and passing INITIATE_LOGOUT opens the login screen as a logout rather
        // than a plain launch.
        Intent logout = new Intent(app, LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(LoginActivity.INITIATE_LOGOUT, true);
        LoginActivity login = launch(LoginActivity.class, logout);
        // A one-element array lets the lambda store the stopped service's intent, since a lambda
        // can only capture effectively final locals.
        Intent[] stopped = new Intent[1];
        waitFor("the services to stop", () -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(UpdateService.class.getName(), stopped[0].getComponent().getClassName());
        assertTrue(server.requests().contains("/customers/logout"));
        // The stored token is reset to an empty string, not null.
        assertEquals("", LoginData.getInstance(app).getToken());
        // After the logout the screen falls back to the empty login form.
        waitFor("the login form", () -> login.findViewById(R.id.login_name) != null);
    }

    private LoginActivity loginForm() {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        waitFor("the login form", () -> login.findViewById(R.id.login_name) != null);
        return login;
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }
}
