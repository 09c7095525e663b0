/*
 * Runs the main screen: a toolbar with a subtitle, a navigation drawer whose header shows the
 * signed-in referee, and a container into which one of four fragments is swapped. On creation it
 * binds the views and shows the matches fragment. It then sends two requests that fill the shared
 * default match period and match period list in AppConstants. Each resume fetches the user profile
 * again and redraws the drawer header. All three requests send the stored token as a bearer header
 * and are skipped when no token is stored, while drawer taps go through replaceFragment.
 */
package com.gallemex.referee.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallemex.referee.R;
import com.gallemex.referee.common.AppConstants;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.fragment.MatchesFragment;
import com.gallemex.referee.fragment.MoreFragment;
import com.gallemex.referee.fragment.ResultsFragment;
import com.gallemex.referee.fragment.TrendsFragment;
import com.gallemex.referee.model.MatchPeriod;
import com.gallemex.referee.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own drawer item listener (registered in initView), so drawer taps arrive in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private Toolbar toolbar;
    private TextView tvSubTitle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle mDrawerToggle;

    private CircleImageView ivRefereePhoto;
    private TextView tvReferee;

    /**
     * Created on first use in getUserInfo and then filled in place from each profile response;
     * showRefereeData reads it, so it must exist before that runs.
     */
    private User user;

    /**
     * Chooses what replaceFragment shows; each constant maps to exactly one fragment and one
     * subtitle string.
     */
    public enum ACTIVE_VIEW {
        MATCHES,
        RESULTS,
        TRENDS,
        MORE,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views are bound and the matches fragment is shown before the period requests go out, so
        // the screen is usable while they run.
        initView();
        getDefaultSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just on creation, so the header is refetched each time the
        // activity comes back to the foreground.
        getUserInfo();
    }

    void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tvSubTitle = findViewById(R.id.tv_subtitle);

        drawerLayout = findViewById(R.id.my_drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colours instead of the drawer's
        // default tint.
        navigationView.setItemIconTintList(null);

        // The referee photo and name live in the first header view of the drawer, not in the
        // activity layout.
        View headerView = navigationView.getHeaderView(0);
        ivRefereePhoto = headerView.findViewById(R.id.iv_referee_photo);
        tvReferee = headerView.findViewById(R.id.tv_referee);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The same string is passed as both the open and the close description.
            mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name ) {
                @Override
                public void onDrawerClosed(View view) {
                    // Invalidating the options menu makes the framework rebuild it after each open
                    // and close.
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    supportInvalidateOptionsMenu();
                }
            };
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            drawerLayout.setDrawerListener(mDrawerToggle);
            // Aligns the toolbar indicator with the drawer's current open or closed state.
            mDrawerToggle.syncState();
        }

        // Runs on every creation, so a recreated activity also starts on the matches fragment.
        replaceFragment(ACTIVE_VIEW.MATCHES);
    }

    /**
     * The two requests run concurrently and each shows and hides the progress dialog on its own.
     */
    void getDefaultSetting() {
        getDefaultMatchPeriod();
        getMatchPeriodList();
    }

    void getDefaultMatchPeriod() {
        String token = SharedPrefsUtils.getUserToken(this);
        // Without a token no request is sent and DEFAULT_MATCH_PERIOD keeps whatever value it
        // already had.
        if (token == null)
            return;

        UIUtils.showProgressDlg(this);
        Call<JsonObject> res = ApiClient.getApiClient().getDefaultMatchPeriod("Bearer " + token);
        res.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MainActivity.this);
                if (response.code() == 200) {
                    JsonObject result = response.body().getAsJsonObject();
                    boolean success = result.get("success").getAsBoolean();

                    if (success) {
                        try {
                            // An absent or non-object match_period, or an absent key inside it,
                            // throws here; the empty catch then leaves DEFAULT_MATCH_PERIOD
                            // unchanged. JSON null fields become 0 or null.
                            JsonObject data = result.get("match_period").getAsJsonObject();

                            MatchPeriod matchPeriod = new MatchPeriod();

                            matchPeriod.id = data.get("id").isJsonNull() ? 0 : data.get("id").getAsInt();
                            matchPeriod.description= data.get("description").isJsonNull() ? null : data.get("description").getAsString();
                            matchPeriod.period_cnt = data.get("period_cnt").isJsonNull() ? 0 : data.get("period_cnt").getAsInt();

                            // Stored in a static field, so other screens read it without a request
                            // of their own.
                            AppConstants.DEFAULT_MATCH_PERIOD = matchPeriod;
                        } catch (Exception e) { }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MainActivity.this);
            }
        });
    }

    void getMatchPeriodList() {
        String token = SharedPrefsUtils.getUserToken(this);
        if (token == null)
            return;

        UIUtils.showProgressDlg(this);
        Call<JsonObject> res = ApiClient.getApiClient().getMatchPeriodList("Bearer " + token);
        res.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MainActivity.this);
                if (response.code() == 200) {
                    JsonObject result = response.body().getAsJsonObject();
                    boolean success = result.get("success").getAsBoolean();

                    if (success) {
                        try {
                            // A JSON null list gives null here; the loop below then throws, and
                            // the list is left cleared and empty.
                            JsonArray datas = result.get("match_period_list").isJsonNull() ? null : result.get("match_period_list").getAsJsonArray();

                            // Cleared before refilling so repeated calls replace the list rather
                            // than append. If one element fails partway, the elements added before
                            // it stay.
                            AppConstants.MATCH_PERIOD_LIST.clear();

                            for (JsonElement element : datas) {
                                JsonObject data = element.getAsJsonObject();

                                MatchPeriod matchPeriod = new MatchPeriod();

                                matchPeriod.id = data.get("id").isJsonNull() ? 0 : data.get("id").getAsInt();
                                matchPeriod.description= data.get("description").isJsonNull() ? null : data.get("description").getAsString();
                                matchPeriod.period_cnt = data.get("period_cnt").isJsonNull() ? 0 : data.get("period_cnt").getAsInt();

                                // Order matters: MatchOptionActivity maps spinner positions to
                                // this list by index.
                                AppConstants.MATCH_PERIOD_LIST.add(matchPeriod);
                            }

                        } catch (Exception e) { }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MainActivity.this);
            }
        });
    }

    void getUserInfo() {
        if (user == null) {
            user = new User();
        }

        String token = SharedPrefsUtils.getUserToken(this);
        if (token == null)
            return;

        UIUtils.showProgressDlg(this);
        Call<JsonObject> res = ApiClient.getApiClient().me("Bearer " + token);
        res.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                UIUtils.hideProgressDlg(MainActivity.this);
                if (response.code() == 200) {
                    JsonObject result = response.body().getAsJsonObject();
                    boolean success = result.get("success").getAsBoolean();

                    if (success) {
                        try {
                            JsonObject data = result.get("user").getAsJsonObject();

                            // Fields are assigned in turn. An absent key throws and skips the
                            // rest, while fields already set keep their new values. JSON null
                            // gives 0 or null.
                            user.id = data.get("id").isJsonNull() ? 0 : data.get("id").getAsInt();
                            user.role_id = data.get("role_id").isJsonNull() ? 0 : data.get("role_id").getAsInt();
                            user.name = data.get("name").isJsonNull() ? null : data.get("name").getAsString();
                            user.email = data.get("email").isJsonNull() ? null : data.get("email").getAsString();
                            user.first_name = data.get("first_name").isJsonNull() ? null : data.get("first_name").getAsString();
                            user.last_name = data.get("last_name").isJsonNull() ? null : data.get("last_name").getAsString();
                            user.img_member = data.get("img_member").isJsonNull() ? null : data.get("img_member").getAsString();
                            user.img_member_thumb = data.get("img_member_thumb").isJsonNull() ? null : data.get("img_member_thumb").getAsString();
                            user.phone = data.get("phone").isJsonNull() ? null : data.get("phone").getAsString();
                            user.country = data.get("country").isJsonNull() ? null : data.get("country").getAsString();
                            // Any positive number counts as verified: 1 gives true, while 0 or
                            // null gives false.
                            user.verified = (data.get("verified").isJsonNull() ? 0 : data.get("verified").getAsInt()) > 0;
                        } catch (Exception e) { }

                        // Runs even when parsing threw above, so the header then shows whatever
                        // the user object holds.
                        runOnUiThread(() -> {
                            showRefereeData();
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(MainActivity.this);
            }
        });
    }

    void showRefereeData() {
        // A missing name part becomes an empty string around the single space. For example, a
        // first name alone shows as that name followed by a space.
        tvReferee.setText((user.first_name == null ? "" : user.first_name) + " " + (user.last_name == null ? "" : user.last_name));
        // Without a thumbnail URL the photo view is left as it was.
        if (user.img_member_thumb != null) {
            UIUtils.setImageToView(this, user.img_member_thumb, ivRefereePhoto);
        }
    }

    /**
     * Replaces the container's fragment, sets the matching subtitle and closes the drawer.
     */
    void replaceFragment(ACTIVE_VIEW viewID) {

        Fragment fragment = null;
        int resId = 0;

        switch (viewID) {
            case MATCHES:
                fragment = MatchesFragment.getInstance();
                resId = R.string.menu_matches;
                break;
            case TRENDS:
                fragment = TrendsFragment.getInstance();
                resId = R.string.menu_trends;
                break;
            case RESULTS:
                fragment = ResultsFragment.getInstance();
                resId = R.string.menu_results;
                break;
            case MORE:
                fragment = MoreFragment.getInstance();
                resId = R.string.menu_more;
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
            // The transaction is not added to the back stack, so back leaves the activity instead
            // of returning to the previous fragment.
            fragmentTransaction.commit();

            tvSubTitle.setText(resId);

            closeDrawer();
        }
    }

    void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    void closeDrawer() {
        // Closes every open drawer, not just the start one.
        drawerLayout.closeDrawers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_matches:
                replaceFragment(ACTIVE_VIEW.MATCHES);
                break;
            case R.id.nav_trends:
                replaceFragment(ACTIVE_VIEW.TRENDS);
                break;
            case R.id.nav_results:
                replaceFragment(ACTIVE_VIEW.RESULTS);
                break;
            case R.id.nav_more:
                replaceFragment(ACTIVE_VIEW.MORE);
                break;
        }
        // Returns true even for ids not listed, so any tapped item counts as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Plays the custom transition after the default back handling has finished the activity.
        overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
    }

}
