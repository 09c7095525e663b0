/*
 * Covers the account flows against the test server, starting from the launcher. It checks launch
 * routing with and without a stored token, sign-in success and refusal, and sign-up with its local
 * password check and the server's duplicate-email refusal. It also checks drawer navigation
 * between the four screens, the settings switch and log-out. Helpers drive the real forms by
 * typing into fields and clicking, then follow the activity each screen starts next. Results are
 * checked in shared preferences, server data, toasts and the drawer header.
 */
package com.gallemex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.gallemex.referee.activity.LoginActivity;
import com.gallemex.referee.activity.MainActivity;
import com.gallemex.referee.activity.SettingsActivity;
import com.gallemex.referee.activity.SignUpActivity;
import com.gallemex.referee.common.AppConstants;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.fragment.MatchesFragment;
import com.gallemex.referee.fragment.MoreFragment;
import com.gallemex.referee.fragment.ResultsFragment;
import com.gallemex.referee.fragment.TrendsFragment;
import com.google.android.material.navigation.NavigationView;
import com.suke.widget.SwitchButton;

import org.junit.Test;

public class AccountTest extends AppTest {

    /**
     * Each call builds a new LoginActivity, so with a token stored it finishes at once and shows
     * no form.
     */
    private LoginActivity signInScreen() {
        return start(LoginActivity.class, new Intent());
    }

    /**
     * The wait ends when the sign-in screen finishes after a 200; the MainActivity it started is
     * returned.
     */
    private MainActivity signInAs(String email, String password) {
        LoginActivity login = signInScreen();
        type(login.getWindow().getDecorView(), R.id.et_email, email);
        type(login.getWindow().getDecorView(), R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing());
        return follow(login);
    }

    /**
     * Reads the full name shown in the drawer's first header view.
     */
    private static String drawerName(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_referee)).getText().toString();
    }

    @Test
    public void launchShowsSignInWithoutTokenAndMainScreenWithOne() {
        LoginActivity login = signInScreen();
        assertNotNull(login.findViewById(R.id.btn_login));
        // Without a token, nothing is started.
        assertNull(started(login));

        signIn();
        LoginActivity again = signInScreen();
        // With a token, onCreate starts MainActivity and finishes before showing the form.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void signInOpensMainScreenWithRefereeName() {
        MainActivity main = signInAs(EMAIL, PASSWORD);
        waitFor(() -> drawerName(main).equals("Javier Reyes"));
        assertEquals(EMAIL, SharedPrefsUtils.getUserEmail(context()));
        // The stored user id is the seed referee's, 1.
        assertEquals(1, SharedPrefsUtils.getUserId(context()));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = signInScreen();
        type(login.getWindow().getDecorView(), R.id.et_email, EMAIL);
        // The toast shows the server's own wording, taken from the first entry of the reply's
        // message array.
        type(login.getWindow().getDecorView(), R.id.et_password, "nope");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "These credentials do not match our records.".equals(toast()));
        assertFalse(login.isFinishing());
        // A refused sign-in stores nothing.
        assertNull(SharedPrefsUtils.getUserToken(context()));
    }

    /**
     * Opens sign-up from the sign-in screen and fills every field; only the email and the two
     * passwords vary between callers.
     */
    private SignUpActivity signUpForm(String email, String password, String confirmation) {
        LoginActivity login = signInScreen();
        login.findViewById(R.id.btn_signup).performClick();
        SignUpActivity signUp = follow(login);
        View root = signUp.getWindow().getDecorView();
        type(root, R.id.et_user_name, "newref");
        type(root, R.id.et_first_name, "Nora");
        type(root, R.id.et_last_name, "Quist");
        type(root, R.id.et_email, email);
        type(root, R.id.et_password, password);
        type(root, R.id.et_password_confirm, confirmation);
        return signUp;
    }

    @Test
    public void signUpOpensMainScreenAndTheAccountSignsInLater() {
        SignUpActivity signUp = signUpForm("nora@example.com", "secret1", "secret1");
        signUp.findViewById(R.id.btn_signup).performClick();
        // Sign-up finishes itself and starts the main screen, as a sign-in does.
        waitFor(() -> signUp.isFinishing());
        MainActivity main = follow(signUp);
        waitFor(() -> drawerName(main).equals("Nora Quist"));

        // Clearing the token is enough for a new sign-in screen to show its form.
        SharedPrefsUtils.setUserToken(context(), null);
        // signInAs returns only after the sign-in screen finishes, so a result means the new
        // account's credentials were accepted.
        assertNotNull(signInAs("nora@example.com", "secret1"));
    }

    @Test
    public void signUpRefusesOtherConfirmationLocallyAndUsedEmailOnTheServer() {
        // The users count, taken before and checked after, shows the mismatch is caught on the
        // device and no account is created.
        int users = server.data().getAsJsonArray("users").size();
        SignUpActivity signUp = signUpForm("nora@example.com", "secret1", "secret2");
        signUp.findViewById(R.id.btn_signup).performClick();
        // The toast is checked without waiting, because no request was made.
        assertEquals("Please confirm the password", toast());
        assertEquals(users, server.data().getAsJsonArray("users").size());

        SignUpActivity used = signUpForm(EMAIL, "secret1", "secret1");
        used.findViewById(R.id.btn_signup).performClick();
        waitFor(() -> "The email has already been taken.".equals(toast()));
        // A refused email leaves the user on the form.
        assertFalse(used.isFinishing());
    }

    /**
     * Calls the activity's handler directly, as a drawer tap would, then runs the fragment
     * transaction at once so isAdded holds when it is asserted.
     */
    private static void pick(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(itemId);
        main.onNavigationItemSelected(item);
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void drawerSwitchesScreensAndPeriodSettingsLoad() {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        // Period settings arrive from the server after start. The wait checks the shared list and
        // default that AppConstants holds: two entries, with the default's id 1.
        waitFor(() -> AppConstants.MATCH_PERIOD_LIST.size() == 2 && AppConstants.DEFAULT_MATCH_PERIOD.id == 1);
        assertEquals(2, AppConstants.DEFAULT_MATCH_PERIOD.period_cnt);
        // getInstance returns the cached fragment the activity added, so isAdded tells which
        // screen is shown.
        assertTrue(MatchesFragment.getInstance().isAdded());
        assertEquals("Matches", text(main, R.id.tv_subtitle));

        pick(main, R.id.nav_trends);
        assertTrue(TrendsFragment.getInstance().isAdded());
        assertEquals("Trends", text(main, R.id.tv_subtitle));
        pick(main, R.id.nav_results);
        assertTrue(ResultsFragment.getInstance().isAdded());
        assertEquals("Results", text(main, R.id.tv_subtitle));
        pick(main, R.id.nav_more);
        assertTrue(MoreFragment.getInstance().isAdded());
        assertEquals("More", text(main, R.id.tv_subtitle));
    }

    /**
     * Signs in, opens the main screen and switches to More, where settings and log-out are.
     */
    private MainActivity moreScreen() {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        pick(main, R.id.nav_more);
        return main;
    }

    @Test
    public void settingsShowAndKeepRecordPlayerDetails() {
        // Stored as false first, so the switch's starting state is shown to come from the
        // preference.
        SharedPrefsUtils.setRecordPlayerDetails(context(), false);
        MainActivity main = moreScreen();
        main.findViewById(R.id.ll_settings).performClick();
        SettingsActivity settings = follow(main);
        SwitchButton sb = settings.findViewById(R.id.sb_player_detail);
        assertFalse(sb.isChecked());

        // A click toggles the switch, and its listener writes the preference at once.
        sb.performClick();
        assertTrue(sb.isChecked());
        assertTrue(SharedPrefsUtils.getRecordPlayerDetails(context()));
    }

    @Test
    public void logOutClearsTheAccountAndOpensSignIn() {
        MainActivity main = moreScreen();
        // Log-out clears the token, the email and the id (the id reads 0 once cleared), finishes
        // the main screen and starts sign-in.
        main.findViewById(R.id.ll_logout).performClick();
        assertTrue(main.isFinishing());
        assertNull(SharedPrefsUtils.getUserToken(context()));
        assertNull(SharedPrefsUtils.getUserEmail(context()));
        assertEquals(0, SharedPrefsUtils.getUserId(context()));
        LoginActivity login = follow(main);
        // With no token left, the new sign-in screen stays open.
        assertFalse(login.isFinishing());
    }
}
