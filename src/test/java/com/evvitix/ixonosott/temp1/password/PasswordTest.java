/*
 * Covers password recovery. The forgot-password screen, reached from login, sends a reset request
 * for a username. The update screen takes the token and the new password typed twice, after which
 * the old password stops working. accept confirms the dialog that each send or resend opens. The
 * second test opens the update screen before login with PRE_LOGIN_STATE and checks a wrong token
 * and a resend.
 */
package com.evvitix.ixonosott.temp1.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.evvitix.ixonosott.temp1.AppTestBase;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgot password from the login screen, and a new password with the reset token. */
public class PasswordTest extends AppTestBase {

    private static void accept() {
        // The latest AlertDialog is taken to be the confirmation the last tap opened.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forgotPasswordSendsTheUsernameAndTheNewPasswordSignsIn() {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        waitFor("the login form", () -> login.findViewById(R.id.login_name) != null);
        assertTrue(login.findViewById(R.id.forgot_password).isShown());
        type(login, R.id.login_name, "demo");
        // The username is typed on the login screen before the link is tapped.
        tap(login, R.id.forgot_password);
        PasswordForgotActivity forgot = launch(PasswordForgotActivity.class, waitForStarted(PasswordForgotActivity.class));

        // The field is cleared so the empty case is checked whatever the screen put in it.
        type(forgot, R.id.reset_send_username_text, "");
        tap(forgot, R.id.password_reset_send_button_send);
        accept();
        // An empty username sends nothing and opens no screen, even after the dialog is confirmed.
        assertFalse(server.requests().contains("/customers/forgotPassword"));
        assertNull(shadowOf(app).getNextStartedActivity());

        type(forgot, R.id.reset_send_username_text, "demo");
        tap(forgot, R.id.password_reset_send_button_send);
        accept();
        Intent updateIntent = waitForStarted(PasswordUpdateActivity.class);
        assertTrue(server.requests().contains("/customers/forgotPassword"));
        // The reset token comes through the debug_reset_token extra, and its prefix shows it is a
        // reset token.
        String token = updateIntent.getStringExtra("debug_reset_token");
        assertTrue(token.startsWith("RST-"));

        // The token is filled in; the passwords must match.
        PasswordUpdateActivity update = launch(PasswordUpdateActivity.class, updateIntent);
        // The update screen fills the token in from its intent.
        assertEquals(token, ((android.widget.EditText) update.findViewById(R.id.reset_token)).getText().toString());
        type(update, R.id.password_reset_new_password, "fresh456");
        // The confirmation differs by one character, which must be refused before any request.
        type(update, R.id.password_reset_confirm_password, "fresh457");
        tap(update, R.id.password_reset_button_reset);
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().contains("/customers/updatePassword"));

        type(update, R.id.password_reset_confirm_password, "fresh456");
        tap(update, R.id.password_reset_button_reset);
        waitFor("the new password", () -> "Your password has been changed.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests().contains("/customers/updatePassword"));
        // The new password appears in none of the recorded query strings.
        assertFalse(server.queries().toString().contains("fresh456"));

        LoginActivity again = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        waitFor("the login form", () -> again.findViewById(R.id.login_name) != null);
        type(again, R.id.login_name, "demo");
        type(again, R.id.login_password, "demo123");
        tap(again, R.id.login_button);
        // The old password is refused after the change.
        waitFor("the refusal", () -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
        // The new password signs in.
        signIn("demo", "fresh456");
    }

    @Test
    public void aWrongTokenIsRefusedAndResendingFillsInANewOne() {
        // Stores the username before launch, since no one signs in during this test.
        com.evvitix.ixonosottlibrary.data.shared.LoginData.getInstance(app).setUserName("demo");
        Intent intent = new Intent(app, PasswordUpdateActivity.class).putExtra(PasswordUpdateActivity.PRE_LOGIN_STATE, true);
        PasswordUpdateActivity update = launch(PasswordUpdateActivity.class, intent);
        // A token the server does not accept.
        type(update, R.id.reset_token, "RST-0");
        type(update, R.id.password_reset_new_password, "fresh456");
        type(update, R.id.password_reset_confirm_password, "fresh456");
        tap(update, R.id.password_reset_button_reset);
        waitFor("the refusal", () -> "The reset code is wrong or has expired.".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal keeps the screen open for another try.
        assertFalse(update.isFinishing());

        tap(update, R.id.password_reset_resend_token);
        accept();
        android.widget.EditText token = update.findViewById(R.id.reset_token);
        // The resent token replaces the field's text with "RST-" followed by six digits.
        waitFor("a new token", () -> token.getText().toString().matches("RST-[0-9]{6}"));
        assertTrue(server.requests().contains("/customers/forgotPassword"));
        // Resending calls forgotPassword again, and nothing reaches resetPassword.
        assertFalse(server.requests().contains("/customers/resetPassword"));
    }
}
