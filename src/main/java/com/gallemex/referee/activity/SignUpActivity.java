/*
 * Collects a sign-up form and posts every field as JSON to the signup endpoint, with role_id fixed
 * at 4. onCreate binds the views through initView, which also sets up the country picker so that
 * choosing a country fills tvCountry and the flag image. onSignUp checks only the password pair,
 * then disables the button and shows a progress dialog until the asynchronous callback hides it
 * and re-enables the button. A 201 reply stores the returned email, user id and token in shared
 * preferences and replaces this screen with MainActivity; any other reply shows the server's first
 * message.
 */
package com.gallemex.referee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.JsonObject;
import com.gallemex.referee.R;
import com.gallemex.referee.common.api.ApiClient;
import com.gallemex.referee.common.utils.SharedPrefsUtils;
import com.gallemex.referee.common.utils.UIUtils;
import com.yesterselga.countrypicker.CountryPicker;
import com.yesterselga.countrypicker.Theme;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText etUserName;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmailAddress;
    private EditText etPhoneNumber;
    private EditText etSecondContactName;
    private EditText etSecondContactPhone;
    private EditText etSecondContactEmail;
    private EditText etAddress;
    private EditText etCity;
    private EditText etState;
    private EditText etZipCode;
    private TextView tvCountry;
    private ImageView ivCountry;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private AppCompatButton btnSignUp;

    /**
     * Created once in initView and reused for every tap on tvCountry; its listener dismisses it
     * after a pick.
     */
    private CountryPicker countryPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        initView();
    }

    void initView() {
        etUserName = findViewById(R.id.et_user_name);
        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        etEmailAddress = findViewById(R.id.et_email);
        etPhoneNumber = findViewById(R.id.et_phone);

        etSecondContactName = findViewById(R.id.et_second_contact_name);
        etSecondContactPhone = findViewById(R.id.et_second_contact_phone);
        etSecondContactEmail = findViewById(R.id.et_second_contact_email);

        etAddress = findViewById(R.id.et_address);
        etCity = findViewById(R.id.et_city);
        etState = findViewById(R.id.et_state);
        etZipCode = findViewById(R.id.et_zip_code);
        tvCountry = findViewById(R.id.tv_country);
        ivCountry = findViewById(R.id.iv_country);

        etPassword = findViewById(R.id.et_password);
        etPasswordConfirm = findViewById(R.id.et_password_confirm);
        btnSignUp = findViewById(R.id.btn_signup);

        countryPicker = CountryPicker.newInstance("Select Country", Theme.DARK);
        // The chosen name becomes tvCountry's text, and onSignUp sends that text as "country", so
        // whatever the view shows is submitted even if nothing was picked.
        countryPicker.setListener((name, code, dialCode, flagDrawableResID) -> {
            tvCountry.setText(name);
            ivCountry.setImageResource(flagDrawableResID);
            countryPicker.dismiss();
        });

        btnSignUp.setOnClickListener(this);
        tvCountry.setOnClickListener(this);
    }

    /**
     * finish() removes the sign-up screen so Back from MainActivity does not return here; the
     * transition override follows it to animate the close.
     */
    void goToMainActivity() {
        Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
    }

    /**
     * Reads every field as raw text with no trimming, so empty strings are sent for blank optional
     * fields.
     */
    void onSignUp() {
        String userName = this.etUserName.getText().toString();
        String firstName = this.etFirstName.getText().toString();
        String lastName = this.etLastName.getText().toString();
        String email = this.etEmailAddress.getText().toString();
        String phoneNumber = this.etPhoneNumber.getText().toString();

        String secondContactName = this.etSecondContactName.getText().toString();
        String secondContactPhone = this.etSecondContactPhone.getText().toString();
        String secondContactEmail = this.etSecondContactEmail.getText().toString();

        String address = this.etAddress.getText().toString();
        String city = this.etCity.getText().toString();
        String state = this.etState.getText().toString();
        String zipCode = this.etZipCode.getText().toString();
        String country = this.tvCountry.getText().toString();

        String password = this.etPassword.getText().toString();
        String passwordConfirm = this.etPasswordConfirm.getText().toString();

        // The only local validation: an empty password or a mismatch with the confirmation stops
        // before any network call, e.g. "abc" vs "abd" shows the toast and returns.
        if (password.isEmpty() || !password.equals(passwordConfirm)) {
            Toast.makeText(SignUpActivity.this, "Please confirm the password", Toast.LENGTH_LONG).show();
            return;
        }

        // Blocks repeat submits while the request is in flight; each callback path makes the
        // button clickable again.
        btnSignUp.setClickable(false);

        // progress
        UIUtils.showProgressDlg(this);

        // request signup api
        JsonObject param = new JsonObject();
        param.addProperty("user_name", userName);
        param.addProperty("role_id", 4);
        param.addProperty("email", email);
        param.addProperty("first_name", firstName);
        param.addProperty("last_name", lastName);
        param.addProperty("phone_number", phoneNumber);

        param.addProperty("second_contact_name", secondContactName);
        param.addProperty("second_contact_phone", secondContactPhone);
        param.addProperty("second_contact_email", secondContactEmail);

        param.addProperty("address", address);
        param.addProperty("city", city);
        param.addProperty("state", state);
        param.addProperty("zip_code", zipCode);
        param.addProperty("country", country);
        param.addProperty("password", password);
        param.addProperty("password_confirmation", passwordConfirm);
        // Built by hand from the JsonObject so the body is sent as UTF-8 JSON.
        RequestBody body = RequestBody.create(param.toString(), MediaType.parse("application/json; charset=utf-8"));

        Call<JsonObject> call = ApiClient.getApiClient().signup(body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // progress
                UIUtils.hideProgressDlg(SignUpActivity.this);

                // Only 201 counts as success; any other status, including other 2xx codes, goes to
                // the error branch.
                if (response.code() == 201) {
                    Toast.makeText(SignUpActivity.this, "Signup Success", Toast.LENGTH_LONG).show();

                    // The stored token and user id are what later screens read, for example the
                    // bearer token used by TeamPlayersActivity.
                    JsonObject responseObj = response.body().getAsJsonObject();

                    SharedPrefsUtils.setUserEmail(SignUpActivity.this, responseObj.get("email").getAsString());
                    SharedPrefsUtils.setUserId(SignUpActivity.this, responseObj.get("user_id").getAsInt());
                    SharedPrefsUtils.setUserToken(SignUpActivity.this, responseObj.get("token").getAsString());

                    goToMainActivity();
                } else {
                    // If the body cannot be read or parsed, errmsg keeps what it held at that
                    // point. A missing error body leaves it empty, so the toast is blank, while a
                    // non-JSON body is shown as raw text.
                    String errmsg = "";
                    try {
                        if (response.errorBody() != null) {
                            errmsg = response.errorBody().string();
                        }

                        JSONObject jsonObject = new JSONObject(errmsg);
                        // Only the first entry of the "message" array is shown; for
                        // {"message":["X","Y"]} the toast reads X.
                        Object errobj = jsonObject.getJSONArray("message").get(0);
                        errmsg = errobj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }

                    Toast.makeText(SignUpActivity.this, errmsg, Toast.LENGTH_LONG).show();
                }
                btnSignUp.setClickable(true);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // progress
                UIUtils.hideProgressDlg(SignUpActivity.this);

                Log.e("error:==", t.toString());
                // Network errors and unparseable replies all end here with the same generic toast;
                // the detail is only logged.
                Toast.makeText(SignUpActivity.this, "Invalid Data", Toast.LENGTH_LONG).show();
                btnSignUp.setClickable(true);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the sign-up button and the country text view register this listener, so those are
        // the only ids handled.
        switch (v.getId()) {
            case R.id.btn_signup:
                onSignUp();
                break;

            case R.id.tv_country:
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
        }
    }

    /**
     * Uses the same close animation as goToMainActivity so leaving the screen looks the same
     * either way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // add transition animation when closing
        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish);
    }
}
