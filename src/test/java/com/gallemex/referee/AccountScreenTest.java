/*
 * Drives the account screen end to end against the test league server. Each test stores a token
 * for the seed referee, opens the screen from the drawer's More page and waits for the profile to
 * load. The tests cover the read-only view, edits to name, country and birthday that round-trip
 * through the server, local checks for empty required fields, a gallery photo uploaded byte for
 * byte and shown in the drawer header, and a server refusal that keeps editing on. What was saved
 * is confirmed by reading the first users row of the server's data directly.
 */
package com.gallemex.referee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gallemex.referee.activity.AccountActivity;
import com.gallemex.referee.activity.MainActivity;
import com.gallemex.referee.common.api.ApiClient;
import com.github.drjacky.imagepicker.ImagePickerActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.yesterselga.countrypicker.Country;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountScreenTest extends AppTest {
    /** The views Edit unlocks. */
    private static final int[] EDITABLE = {R.id.et_first_name, R.id.et_last_name, R.id.et_user_name,
            R.id.et_referee_level, R.id.tv_country, R.id.tv_birthday, R.id.et_height, R.id.et_weight};

    /**
     * MainActivity needs a stored token. The wait ends when the drawer header shows the referee's
     * full name, which only happens after the profile request is answered.
     */
    private MainActivity main() {
        MainActivity main = start(MainActivity.class, new Intent());
        NavigationView nav = main.findViewById(R.id.nav_view);
        waitFor(() -> text(nav.getHeaderView(0), R.id.tv_referee).equals("Javier Reyes"));
        return main;
    }

    /** Signs in, opens More > Account and waits for the profile. */
    private AccountActivity account() {
        // The drawer pick's fragment transaction is run at once, because otherwise ll_account
        // would not exist yet when it is clicked.
        signIn();
        MainActivity main = main();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_more));
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.ll_account).performClick();
        AccountActivity account = follow(main);
        // The email field is filled from the loaded profile, so it equals EMAIL only once the
        // server has answered.
        waitFor(() -> text(account, R.id.et_user_email).equals(EMAIL));
        return account;
    }

    /**
     * Takes any root view, not only an activity, so it can also read the drawer header.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs posted work, such as dialogs and fragment transactions, before
     * the test looks at the result.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The first users row stands for the signed-in referee. Tests change and read it in place, and
     * AppTest resets the data before each test.
     */
    private static JsonObject referee() {
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * Whether a request was just sent: the app shows its progress dialog as it sends one (ask before
     * the looper runs, or the answer may have closed it).
     */
    private static boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    /**
     * Checks the enabled state of each field Edit unlocks, and checks that the toggle reads Save
     * in edit mode and Edit otherwise.
     */
    private static void assertEditable(Activity activity, boolean editable) {
        for (int id : EDITABLE) assertEquals(editable, activity.findViewById(id).isEnabled());
        assertEquals(editable ? "Save" : "Edit", text(activity, R.id.tv_edit_save));
    }

    @Test
    public void accountShowsTheProfileReadOnly() {
        AccountActivity account = account();
        assertEquals("Javier", text(account, R.id.et_first_name));
        assertEquals("Reyes", text(account, R.id.et_last_name));
        assertEquals("jreyes", text(account, R.id.et_user_name));
        assertEquals("Mexico", text(account, R.id.tv_country));
        assertEquals("1988-03-14", text(account, R.id.tv_birthday));
        assertEquals("male", text(account, R.id.tv_gender));
        // Height and weight show in float form, so 178 reads back as 178.0.
        assertEquals("178.0", text(account, R.id.et_height));
        assertEquals("74.0", text(account, R.id.et_weight));
        Drawable flag = ((ImageView) account.findViewById(R.id.iv_country)).getDrawable();
        // getCreatedFromResId identifies the resource the flag drawable was loaded from.
        assertEquals(R.drawable.icon_flag, shadowOf(flag).getCreatedFromResId());
        assertEditable(account, false);
        // Email is not among the fields Edit unlocks.
        assertFalse(account.findViewById(R.id.et_user_email).isEnabled());
    }

    @Test
    public void editedNameCountryAndBirthdayAreSavedAndShownAgain() {
        // Gender is changed on the server before loading and never touched on screen. Its saved
        // value therefore shows that the form sends back what it loaded.
        referee().addProperty("gender", "female");
        AccountActivity account = account();
        click(account, R.id.tv_edit_save);
        assertEditable(account, true);
        // type sets the text directly, without focus or key events.
        type(account.getWindow().getDecorView(), R.id.et_first_name, "Javi");

        click(account, R.id.tv_country);
        DialogFragment picker = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView list = picker.requireView().findViewWithTag("country_picker_list");
        // Sweden's position depends on the picker's country list, so it is found by name rather
        // than by a fixed index.
        int sweden = 0;
        while (!((Country) list.getAdapter().getItem(sweden)).getName().equals("Sweden")) sweden++;
        // performItemClick needs a row view, which is built here from the adapter.
        list.performItemClick(list.getAdapter().getView(sweden, null, list), sweden, sweden);
        shadowOf(getMainLooper()).idle();
        assertEquals("Sweden", text(account, R.id.tv_country));
        // Picking a country dismisses the picker.
        assertFalse(picker.isAdded());

        click(account, R.id.tv_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1988, date.getDatePicker().getYear());
        // DatePicker months are zero-based, so 2 is March, matching the loaded 1988-03-14.
        assertEquals(2, date.getDatePicker().getMonth());
        assertEquals(14, date.getDatePicker().getDayOfMonth());
        // Month 0 is January. The screen shows the picked date unpadded as 1990-1-5, while the
        // screen opened afresh below shows 1990-01-05 as loaded back.
        date.updateDate(1990, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1990-1-5", text(account, R.id.tv_birthday));

        click(account, R.id.tv_edit_save);
        // The success toast marks the server's answer, after which the fields lock again.
        waitFor(() -> "Update Success".equals(toast()));
        assertEditable(account, false);
        assertEquals("Javi", referee().get("first_name").getAsString());
        assertEquals("female", referee().get("gender").getAsString());

        // A fresh AccountActivity loads from the server again, showing the values were stored and
        // not just displayed.
        AccountActivity again = start(AccountActivity.class, new Intent());
        waitFor(() -> text(again, R.id.et_first_name).equals("Javi"));
        assertEquals("Sweden", text(again, R.id.tv_country));
        assertEquals("1990-01-05", text(again, R.id.tv_birthday));
    }

    @Test
    public void saveWithARequiredFieldEmptySaysWhichAndSendsNothing() {
        AccountActivity account = account();
        click(account, R.id.tv_edit_save);
        // fields and messages are parallel arrays: emptying fields[i] must produce messages[i].
        int[] fields = {R.id.et_first_name, R.id.et_last_name, R.id.et_user_name, R.id.tv_country};
        int[] messages = {R.string.require_first_name, R.string.require_last_name, R.string.require_user_name, R.string.require_country};
        for (int i = 0; i < fields.length; i++) {
            String value = text(account, fields[i]);
            // Each field is emptied alone and restored before the next, so each message can only
            // come from that one field.
            type(account.getWindow().getDecorView(), fields[i], "");
            account.findViewById(R.id.tv_edit_save).performClick();
            assertEquals(account.getString(messages[i]), toast());
            // busy is checked before the looper runs, so a request that had just been sent would
            // still show its progress dialog.
            assertFalse(busy());
            type(account.getWindow().getDecorView(), fields[i], value);
        }
        // Since nothing was sent, edit mode stays on.
        assertEditable(account, true);
    }

    /** Native graphics: ImageView.setImageURI decodes through ImageDecoder, which the legacy mode lacks. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoIsUploadedAndShownInTheDrawer() throws Exception {
        AccountActivity account = account();
        // Outside edit mode, a tap on the photo opens no dialog: the latest dialog is still the
        // one from before the tap.
        Dialog before = ShadowDialog.getLatestDialog();
        click(account, R.id.iv_referee_photo);
        assertSame(before, ShadowDialog.getLatestDialog());

        click(account, R.id.tv_edit_save);
        ImageView photo = account.findViewById(R.id.iv_referee_photo);
        Drawable shown = photo.getDrawable();
        click(account, R.id.iv_referee_photo);
        // In edit mode the tap asks for a source; the negative button is Gallery.
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera", source.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Gallery", source.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        source.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The picker library's activity is started for real from the intent the screen sent, and
        // its own gallery request is then answered with a file.
        ShadowActivity.IntentForResult toPicker = shadowOf(account).getNextStartedActivityForResult();
        ImagePickerActivity picker = start(ImagePickerActivity.class, toPicker.intent);
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File image = new File(context().getCacheDir(), "chosen.png");
        // A PNG from the app's resources, copied into the cache directory, is offered as the
        // chosen image through a file Uri.
        Files.copy(new File("src/main/res/drawable-mdpi/referee_logo.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The picker must report RESULT_OK. Its result intent is handed to the account screen as
        // the system would.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        shadowOf(account).receiveResult(toPicker.intent, Activity.RESULT_OK, picked);
        assertNotNull(photo.getDrawable());
        // Setting the picked image replaces the drawable shown before.
        assertNotSame(shown, photo.getDrawable());

        click(account, R.id.tv_edit_save);
        waitFor(() -> "Update Success".equals(toast()));
        // img_member_thumb holds a path under the server root, so base_server is put in front of
        // it to fetch the stored upload.
        String path = referee().get("img_member_thumb").getAsString();
        try (InputStream in = new URL(ApiClient.base_server + path).openStream()) {
            // The uploaded bytes must equal the file the picker returned.
            assertArrayEquals(Files.readAllBytes(new File(picked.getData().getPath()).toPath()), in.readAllBytes());
        }

        // A new MainActivity loads the profile, and with it the new photo, into its drawer header.
        MainActivity main = main();
        ImageView header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.iv_referee_photo);
        // Picasso's fit() waits for the header's layout, which comes with a frame: let the clock run.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            // Success is any drawable that was not made from the default referee_logo resource.
            return header.getDrawable() != null && shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.referee_logo;
        });
    }

    @Test
    public void refusalShowsTheFirstMessageAndKeepsEditing() {
        AccountActivity account = account();
        click(account, R.id.tv_edit_save);
        // A single space gets past the local empty check, so the request is sent. The server
        // refuses it, and the toast shows the first message of the reply.
        type(account.getWindow().getDecorView(), R.id.et_first_name, " ");
        type(account.getWindow().getDecorView(), R.id.et_last_name, " ");
        click(account, R.id.tv_edit_save);
        waitFor(() -> "The first name field is required.".equals(toast()));
        assertEditable(account, true);
        // The server row keeps the old first name.
        assertEquals("Javier", referee().get("first_name").getAsString());
    }
}
