/*
 * Decides at launch whether to skip straight to the main screen or show the sign-in form, based
 * only on whether a token is stored. A tap on the sign-in button sends the typed email and
 * password as a JSON body through the shared Retrofit client. The answer arrives asynchronously;
 * on a 200, the email, user id and token go into shared preferences before the main screen
 * replaces this one. Other status codes and transport failures show a toast and leave the form in
 * place. The button stays unclickable from the send until a callback runs, so further taps send
 * nothing while a request is pending.
 */
package com.gallemex.referee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.JsonObject;
import com.gallemex.referee.R;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.UIUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in screen and the launcher. With a stored token it goes straight to MainActivity; otherwise
 * it posts email and password and, on a 200, stores email, user id and token as sign-up does.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etEmail;
    private EditText etPassword;
    /**
     * Made unclickable when a request is sent; both callbacks make it clickable again.
     */
    private AppCompatButton btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning right after goToMainActivity skips setContentView and initView, so on this
        // path no form views exist.
        if (SharedPrefsUtils.getUserToken(this) != null) {
            goToMainActivity();
            return;
        }

        setContentView(R.layout.activity_login);

        initView();
    }

    /**
     * Must run after setContentView, or the lookups find nothing. The activity itself is the
     * listener for both buttons, and onClick tells them apart by view id.
     */
    void initView() {
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(this);
        findViewById(R.id.btn_signup).setOnClickListener(this);
    }

    /**
     * finish() takes the sign-in screen off the back stack, so Back from the main screen does not
     * return here.
     */
    void goToMainActivity() {
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
    }

    /**
     * Unlike goToMainActivity, this leaves the sign-in screen underneath, so Back from sign-up
     * comes back to it.
     */
    void goToSignUp() {
        startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
        overridePendingTransition(R.anim.enter_start, R.anim.exist_start);
    }

    /**
     * The fields are sent exactly as typed, with no trimming or local check for empty values; the
     * server's reply decides the outcome.
     */
    void onLogin() {
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();

        btnLogin.setClickable(false);
        UIUtils.showProgressDlg(this);

        JsonObject param = new JsonObject();
        param.addProperty("email", email);
        param.addProperty("password", password);
        RequestBody body = RequestBody.create(param.toString(), MediaType.parse("application/json; charset=utf-8"));

        Call<JsonObject> call = ApiClient.getApiClient().login(body);
        // enqueue sends the request off the main thread. The callbacks below touch views, relying
        // on Retrofit delivering them on Android's main thread.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The progress dialog is hidden first, whatever the outcome.
                UIUtils.hideProgressDlg(LoginActivity.this);

                // Only exactly 200 counts as success; any other code, including other 2xx codes,
                // takes the error branch.
                if (response.code() == 200) {
                    JsonObject responseObj = response.body().getAsJsonObject();

                    // The reply must carry email, user_id and token fields; user_id is read as an
                    // int. The stored token is what onCreate checks on the next launch.
                    SharedPrefsUtils.setUserEmail(LoginActivity.this, responseObj.get("email").getAsString());
                    SharedPrefsUtils.setUserId(LoginActivity.this, responseObj.get("user_id").getAsInt());
                    SharedPrefsUtils.setUserToken(LoginActivity.this, responseObj.get("token").getAsString());

                    goToMainActivity();
                } else {
                    // Shows the first entry of {"message": [...]}, or the raw body when it has none.
                    String errmsg = "";
                    // When there is no error body, errmsg stays empty, parsing the empty string
                    // throws, and the toast is blank.
                    try {
                        if (response.errorBody() != null) {
                            errmsg = response.errorBody().string();
                        }
                        errmsg = new JSONObject(errmsg).getJSONArray("message").get(0).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }

                    Toast.makeText(LoginActivity.this, errmsg, Toast.LENGTH_LONG).show();
                }
                // Runs on both branches. On success the activity is already finishing.
                btnLogin.setClickable(true);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UIUtils.hideProgressDlg(LoginActivity.this);

                // Retrofit calls onFailure for transport or conversion failures; HTTP error codes
                // go to onResponse instead.
                Log.e("error:==", t.toString());
                Toast.makeText(LoginActivity.this, "Invalid Data", Toast.LENGTH_LONG).show();
                btnLogin.setClickable(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                onLogin();
                break;

            case R.id.btn_signup:
                goToSignUp();
                break;
        }
    }
}
