/*
 * Shows the signed-in referee's profile and lets the user edit and upload it. onCreate binds the
 * views, then getUserInfo fetches the profile with the stored token into a User, and showUserData
 * copies it into the fields. The edit/save button toggles bEdit through switchButton. While bEdit
 * is true the fields, pickers and photo are enabled, and the next press runs saveData, which
 * checks the required fields and sends them, plus any picked photo, as a multipart update. cldr is
 * shared by the loaded birthday and the date picker, and photoUri is written only by the image
 * picker result and read only by saveData.
 */
package com.gallemex.referee.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.github.drjacky.imagepicker.ImagePicker
import com.github.drjacky.imagepicker.constant.ImageProvider
import com.google.gson.JsonObject
import com.gallemex.referee.R
import com.gallemex.referee.common.api.ApiClient
import com.gallemex.referee.common.utils.SharedPrefsUtils
import com.gallemex.referee.common.utils.UIUtils
import com.gallemex.referee.common.utils.Util
import com.gallemex.referee.model.User
import com.yesterselga.countrypicker.Country
import com.yesterselga.countrypicker.CountryPicker
import com.yesterselga.countrypicker.Theme
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.IOException
import java.util.Calendar
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements View.OnClickListener so that one onClick handles the photo, birthday, country and
 * edit/save views by id.
 */
class AccountActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var toolbar: Toolbar
    private lateinit var ivRefereePhoto: CircleImageView
    private lateinit var tvEditSave: TextView
    private lateinit var etFirstName: EditText
    private lateinit var etLastName: EditText
    private lateinit var etUserName: EditText
    private lateinit var etUserEmail: EditText
    private lateinit var etRefereeLevel: EditText
    private lateinit var tvCountry: TextView
    private lateinit var ivCountry: ImageView
    private lateinit var tvBirthday: TextView
    private lateinit var tvGender: TextView
    private lateinit var etHeight: EditText
    private lateinit var etWeight: EditText
    private lateinit var countryPicker: CountryPicker
    private lateinit var datePicker: DatePickerDialog

    /**
     * False means view mode and true means editing. Only switchButton flips it, and onPickImage
     * and onEditSave branch on it.
     */
    private var bEdit = false
    /**
     * Holds the date the birthday picker opens on. It starts at the current date and is
     * overwritten when a loaded birthday is non-null and when a date is picked.
     */
    val cldr = Calendar.getInstance()

    /**
     * getUserInfo creates this before the request so the callback can fill it in place, and
     * showUserData dereferences it with !!.
     */
    private var user: User? = null
    /**
     * Stays null until the image picker returns RESULT_OK. When it is non-null, saveData attaches
     * the file as the img_member part.
     */
    private var photoUri: Uri?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        initView()
        getUserInfo()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The up arrow closes the screen with the same closing animation as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // super runs first and the override follows, so the custom exit animation replaces the
        // default transition.
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_finish, R.anim.exist_finish)
    }

    fun initView() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // setSupportActionBar has just been called, so supportActionBar is set here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        ivRefereePhoto = findViewById(R.id.iv_referee_photo)
        tvEditSave = findViewById(R.id.tv_edit_save)
        etFirstName = findViewById(R.id.et_first_name)
        etLastName = findViewById(R.id.et_last_name)
        etUserName = findViewById(R.id.et_user_name)
        etUserEmail = findViewById(R.id.et_user_email)
        etRefereeLevel = findViewById(R.id.et_referee_level)
        tvCountry = findViewById(R.id.tv_country)
        ivCountry = findViewById(R.id.iv_country)
        tvBirthday = findViewById(R.id.tv_birthday)
        tvGender = findViewById(R.id.tv_gender)
        etHeight = findViewById(R.id.et_height)
        etWeight = findViewById(R.id.et_weight)

        countryPicker = CountryPicker.newInstance("Select Country", Theme.DARK)
        // A selection writes the country name and its flag resource into the views and closes the
        // dialog. The name typed here is what saveData later sends as the country.
        countryPicker.setListener {
            name: String?, code: String?, dialCode: String?, flagDrawableResID: Int ->
            tvCountry.text = name
            ivCountry.setImageResource(flagDrawableResID)
            countryPicker.dismiss()
        }

        // All four views share this activity as listener, and onClick tells them apart by id.
        tvEditSave.setOnClickListener(this)
        tvCountry.setOnClickListener(this)
        tvBirthday.setOnClickListener(this)
        ivRefereePhoto.setOnClickListener(this)
    }

    /**
     * Requires user to be non-null. Height and weight stay blank unless positive, because
     * getUserInfo stores -1f for a JSON null. For example, a null height becomes -1f and leaves
     * etHeight empty.
     */
    fun showUserData() {
        etFirstName.setText(user!!.first_name)
        etLastName.setText(user!!.last_name)
        etUserName.setText(user!!.name)
        etUserEmail.setText(user!!.email)
        tvGender.text = user!!.gender
        tvBirthday.text = user!!.birthday
        if (user!!.height > 0) etHeight.setText("${user!!.height}")
        if (user!!.weight > 0) etWeight.setText("${user!!.weight}")
        tvCountry.text = user!!.country
        // The flag is set only when Country.getCountryByName finds a match for the stored name.
        // Otherwise only the text is shown.
        val country = Country.getCountryByName(user!!.country)
        if (country != null) ivCountry.setImageResource(country.flag)

        // The photo view is loaded only when the server returned a thumbnail.
        if (user!!.img_member_thumb != null)
            UIUtils.setImageToView(this, user!!.img_member_thumb, ivRefereePhoto)
    }

    /**
     * Does nothing, and shows no progress dialog, when no token is stored. The request sends the
     * token as a Bearer header. On HTTP 200 with success true, it copies each field and maps JSON
     * null to 0, null, -1f or false. For any other response, the dialog is hidden and the fields
     * stay as they were.
     */
    fun getUserInfo() {
        if (user == null) {
            user = User()
        }
        val token = SharedPrefsUtils.getUserToken(this)
        if (token != null) {
            UIUtils.showProgressDlg(this)
            ApiClient.getApiClient()
                .me("Bearer $token")
                .enqueue(object: Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        UIUtils.hideProgressDlg(this@AccountActivity)
                        if (response.code() == 200) {
                            val responseObj = response.body()!!.asJsonObject
                            // The user object is read only when the body's success flag is true.
                            if (responseObj["success"].asBoolean) {
                                val jsonUser = responseObj["user"].asJsonObject
                                user!!.id = if (!jsonUser["id"].isJsonNull) jsonUser["id"].asInt else 0
                                user!!.role_id = if (!jsonUser["role_id"].isJsonNull) jsonUser["role_id"].asInt else 0
                                user!!.name = if (!jsonUser["name"].isJsonNull) jsonUser["name"].asString else null
                                user!!.email = if (!jsonUser["email"].isJsonNull) jsonUser["email"].asString else null
                                user!!.first_name = if (!jsonUser["first_name"].isJsonNull) jsonUser["first_name"].asString else null
                                user!!.last_name = if (!jsonUser["last_name"].isJsonNull) jsonUser["last_name"].asString else null
                                user!!.img_member = if (!jsonUser["img_member"].isJsonNull) jsonUser["img_member"].asString else null
                                user!!.img_member_thumb = if (!jsonUser["img_member_thumb"].isJsonNull) jsonUser["img_member_thumb"].asString else null
                                user!!.phone = if (!jsonUser["phone"].isJsonNull) jsonUser["phone"].asString else null
                                user!!.country = if (!jsonUser["country"].isJsonNull) jsonUser["country"].asString else null
                                user!!.gender = if (!jsonUser["gender"].isJsonNull) jsonUser["gender"].asString else null
                                user!!.birthday = if (!jsonUser["birthday"].isJsonNull) jsonUser["birthday"].asString else null
                                user!!.height = if (!jsonUser["height"].isJsonNull) jsonUser["height"].asFloat else -1f
                                user!!.weight = if (!jsonUser["weight"].isJsonNull) jsonUser["weight"].asFloat else -1f
                                // The integer flag is turned into a Boolean: any value above 0 is
                                // true, and null counts as 0.
                                user!!.verified = (if (!jsonUser["verified"].isJsonNull) jsonUser["verified"].asInt else 0) > 0

                                // Seeds cldr from the saved birthday so that the date picker opens
                                // on it rather than on today.
                                if (user!!.birthday != null) {
                                    cldr.set(Calendar.YEAR, Util.getYearShort(user!!.birthday!!))
                                    cldr.set(Calendar.MONTH, Util.getMonthShort(user!!.birthday!!))
                                    cldr.set(Calendar.DAY_OF_MONTH, Util.getDayShort(user!!.birthday!!))
                                }

                                // runOnUiThread runs the block at once when called from the main
                                // thread and posts it otherwise, so the views are touched only on
                                // the UI thread.
                                runOnUiThread(Runnable {
                                    showUserData()
                                })
                            }
                        }
                    }

                    // A transport failure only removes the dialog, and the form keeps whatever it
                    // showed before.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        UIUtils.hideProgressDlg(this@AccountActivity)
                    }
                })
        }
    }

    /**
     * The first press enters edit mode. A press while editing saves, and view mode returns only
     * after a 200 response, so a rejected save leaves editing on.
     */
    fun onEditSave() {
        if (bEdit) {
            saveData()
        }
        else {
            switchButton()
        }
    }

    /**
     * Stops at the first empty field among first name, last name, user name and country, with a
     * toast for that field. Birthday, gender, height and weight are sent as typed, even when
     * empty.
     */
    fun saveData() {
        val firstName = etFirstName.text.toString()
        val lastName = etLastName.text.toString()
        val userName = etUserName.text.toString()
        val country = tvCountry.text.toString()
        val birthday = tvBirthday.text.toString()
        val height = etHeight.text.toString()
        val weight = etWeight.text.toString()

        if (firstName.isEmpty()) {
            Toast.makeText(this, R.string.require_first_name, Toast.LENGTH_LONG).show()
            return
        }

        if (lastName.isEmpty()) {
            Toast.makeText(this, R.string.require_last_name, Toast.LENGTH_LONG).show()
            return
        }

        if (userName.isEmpty()) {
            Toast.makeText(this, R.string.require_user_name, Toast.LENGTH_LONG).show()
            return
        }

        if (country.isEmpty()) {
            Toast.makeText(this, R.string.require_country, Toast.LENGTH_LONG).show()
            return
        }

        // Without a stored token, the method returns after validation without sending anything.
        val token = SharedPrefsUtils.getUserToken(this)
        if (token != null) {
            UIUtils.showProgressDlg(this)
            var photoPart: MultipartBody.Part? = null
            // Builds a File from the Uri's path, so the picked image is read from a file path.
            // With no picked photo, a null part is passed to updateReferee.
            if (photoUri != null) {
                val file = File(photoUri!!.path!!)
                val photoBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
                photoPart = MultipartBody.Part.createFormData("img_member", file.name, photoBody);
            }

            // Each text value becomes its own multipart body with the same media type.
            val firstNameBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), firstName)
            val lastNameBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), lastName)
            val userNameBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), userName)
            val countryBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), country)
            val birthdayBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), birthday)
            val genderBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), tvGender.text.toString())
            val heightBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), height)
            val weightBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), weight)

            ApiClient.getApiClient()
                .updateReferee("Bearer $token",
                            firstNameBody,
                            lastNameBody,
                            userNameBody,
                            countryBody,
                            birthdayBody,
                            genderBody,
                            heightBody,
                            weightBody,
                            photoPart)
                .enqueue(object: Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        UIUtils.hideProgressDlg(this@AccountActivity)
                        // Only 200 counts as success. switchButton then sets bEdit back to false
                        // and disables the fields.
                        if (response.code() == 200) {
                            Toast.makeText(this@AccountActivity, "Update Success", Toast.LENGTH_LONG).show()
                            switchButton()
                        }
                        else {
                            // Reads the error body as text, parses it as JSON and shows the first
                            // entry of its "message" array. For example, {"message":["Name
                            // taken"]} shows "Name taken". If parsing fails, msg keeps the raw
                            // body text. If reading the body fails, msg stays an empty string.
                            var msg = ""
                            try {
                                if (response.errorBody() != null) {
                                    msg = response.errorBody()!!.string()
                                }
                                val jsonObj = JSONObject(msg)
                                val messageArray = jsonObj.getJSONArray("message")
                                msg = messageArray.get(0).toString()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                            Toast.makeText(this@AccountActivity, msg, Toast.LENGTH_LONG).show()
                        }
                    }

                    // Network or conversion failures show one fixed message and leave edit mode
                    // on.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        UIUtils.hideProgressDlg(this@AccountActivity)
                        Log.e("error:==", t.toString())
                        Toast.makeText(this@AccountActivity, "Invalid Data", Toast.LENGTH_LONG).show()
                    }
                })
        }
    }

    /**
     * Flips bEdit and applies it to the editable views. etUserEmail and tvGender are not changed
     * here. The button's background, text colour and label show the next action: "save" while
     * editing, "edit" otherwise.
     */
    fun switchButton() {
        bEdit = !bEdit
        etFirstName.isEnabled = bEdit
        etLastName.isEnabled = bEdit
        etUserName.isEnabled = bEdit
        etRefereeLevel.isEnabled = bEdit
        tvCountry.isEnabled = bEdit
        tvBirthday.isEnabled = bEdit
        etHeight.isEnabled = bEdit
        etWeight.isEnabled = bEdit
        ivRefereePhoto.isEnabled = bEdit

        tvEditSave.setBackgroundResource(if (bEdit) R.drawable.bg_save_button else R.drawable.bg_edit_button)
        tvEditSave.setTextColor(resources.getColor(if (bEdit) R.color.primary else R.color.white))
        tvEditSave.setText(if (bEdit) R.string.save else R.string.edit)
    }

    fun showDatePicker() {
        // The picker is seeded from cldr, whose MONTH is 0-based, the same as DatePickerDialog
        // expects.
        val day = cldr.get(Calendar.DAY_OF_MONTH)
        val month = cldr.get(Calendar.MONTH)
        val year = cldr.get(Calendar.YEAR)

        datePicker = DatePickerDialog(this, R.style.date_picker_theme, object: DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, selYear: Int, selMonth: Int, selDay: Int) {
                // Adds 1 because DatePicker months are 0-based, with no zero padding. Picking 5
                // March 2000 gives selMonth 2 and the text "2000-3-5". cldr keeps the raw
                // selMonth, so reopening the picker shows the same date.
                tvBirthday.setText("$selYear-${selMonth+1}-$selDay")
                cldr.set(Calendar.YEAR, selYear)
                cldr.set(Calendar.MONTH, selMonth)
                cldr.set(Calendar.DAY_OF_MONTH, selDay)
            }
        }, year, month, day)
        datePicker.show()
    }

    /**
     * Registered as a property initializer, so it exists before the activity is started, as the
     * Activity Result API requires. Results other than RESULT_OK are ignored, and the earlier
     * photo and photoUri are kept.
     */
    val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                photoUri = result.data!!.data
                ivRefereePhoto.setImageURI(photoUri)
            }
        }
    }

    /**
     * Returns at once outside edit mode. The picker offers camera or gallery, then oval or
     * free-style cropping, with output capped at 1080 by 1080, and its intent is started through
     * launcher.
     */
    fun onPickImage() {
        if (!bEdit) return

        ImagePicker.with(this)
            .provider(ImageProvider.BOTH)
            .crop()
            .cropOval()
            .cropFreeStyle()
            .maxResultSize(1080, 1080, false)
            .createIntentFromDialog(launcher::launch)
    }

    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.iv_referee_photo
            -> onPickImage()

            R.id.tv_birthday
            -> showDatePicker()

            // The tag names the dialog fragment in the fragment manager.
            R.id.tv_country
            -> countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER")

            R.id.tv_edit_save
            -> onEditSave()
        }
    }

}
