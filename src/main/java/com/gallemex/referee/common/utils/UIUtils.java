/*
 * Gathers static UI helpers: one shared blocking progress dialog, Picasso loading of
 * server-relative image paths, keyboard hiding, tinted rounded backgrounds and dp-to-pixel
 * conversion. The dialog lives in a static field, so show and hide must be paired. Hiding drops
 * the dialog, so the next show builds a new one on the caller's context.
 */
package com.gallemex.referee.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.gallemex.referee.R;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.model.TeamMember;
import com.squareup.picasso.Picasso;

public class UIUtils {
    /**
     * Kept across calls and tied to the Context that created it until hideProgressDlg clears it.
     */
    private static ProgressDialog progressDlg;

    public static ProgressDialog getProgressDlg(Context context) {
        // Reused while non-null, so a call with another Context still gets the dialog built for
        // the first one.
        if (progressDlg == null) {
            progressDlg = new ProgressDialog(context);
            progressDlg.setMessage("Please wait..");
            progressDlg.setCancelable(false);
        }
        return progressDlg;
    }

    public static void showProgressDlg(Context context) {
        // Any exception from show is swallowed, so a dialog that cannot be displayed fails
        // silently.
        try {
            getProgressDlg(context).show();
        } catch (Exception e) {
        }
    }

    public static void hideProgressDlg(Context context) {
        try {
            // With no current dialog, one is built only to be dismissed; if dismiss throws, the
            // field is kept.
            getProgressDlg(context).dismiss();
            progressDlg = null;
        } catch (Exception e) {
        }
    }

    public static void setTeamLogoImage(Context context, String logo_url, ImageView imageView){
        // A null path leaves the view untouched, so it keeps whatever image it showed before.
        if (logo_url == null) return;

        // The path is appended directly to ApiClient.base_server, so it must carry any separator
        // the base lacks.
        String url = ApiClient.base_server + logo_url;
        Uri uri = Uri.parse(url);
        Picasso.with(context).load(uri)
                .fit()
                .into(imageView);
    }

    public static void setImageToView(Context context, String logo_url, ImageView imageView){
        if (logo_url == null) return;

        String url = ApiClient.base_server + logo_url;
        Uri uri = Uri.parse(url);
        Picasso.with(context).load(uri)
                .fit()
                .into(imageView);
    }

    public static void setMemberImage(Context context, TeamMember member, ImageView imageView){
        // Loads the member's thumbnail path; nothing happens for a null member or a null
        // thumbnail.
        if (member == null ||member.img_member_thumb == null) return;
        String url = ApiClient.base_server + member.img_member_thumb;
        Uri uri = Uri.parse(url);
        Picasso.with(context).load(uri)
                .fit()
                .into(imageView);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void updateBackground(Context context, View layout, int color) {
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // rounded_corner.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.rounded_corner).mutate();
        // SRC_IN keeps the shape's alpha and replaces its colours with the given colour.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        layout.setBackground(drawable);
    }

    public static int dp2px(Context context, int dp){
        // The cast truncates: at density 1.5, 3 dp gives 4.5, returned as 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
