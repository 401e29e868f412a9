/*
 * Collects the details for a sign-up that starts from values passed in the launching intent (name,
 * email, city, workspace and token), and sends them on when the menu's OK item is tapped.
 * onCreateBusiness binds every view first, then disables the email field, sets length limits,
 * fills in the passed values, hides the fields that the sign-up settings turn off, and adds a
 * user-type picker. Each of those steps uses view fields bound earlier, so the lookups must come
 * first. The picker exists only for the "sshampoo" compilation, and its answer travels with the
 * other field texts into ActionActivitySignUpWithFacebookOk.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.model.settingsproperties.SignUpSettings;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SignUpSettingsService;
import com.cyvavik.umovandroid.util.ColorUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivitySignUpWithFacebook extends TTActionBarActivity {

	/**
	 * Intent extra keys that the launcher must use exactly; an extra that is absent reads back as
	 * null.
	 */
	public final static String EXTRA_FACEBOOK_NAME = "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookName";

	public final static String EXTRA_FACEBOOK_EMAIL = "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookEmail";

	public final static String EXTRA_FACEBOOK_CITY = "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookCity";

	public final static String EXTRA_FACEBOOK_LOGIN = "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookLoginGenerate";

	public final static String EXTRA_WORKSPACE = "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.workspace";

	public final static String EXTRA_FACEBOOK_TOKEN = "com.cyvavik.umovandroid.action.ActionActivitySignUpWithFacebookOk.facebookToken";

	private EditText name;

	private EditText email;

	private EditText  state;

	private  EditText city;

	private EditText password;

	private EditText passwordConfirmation;

	/**
	 * Created only when isSshampooCompilation is true and otherwise stays null, so read it only
	 * through getSshampooUserTypeAnswer.
	 */
	private TTUniqueListNew sshampooUserType;

	private LinearLayout sshampooUserTypeContainer;

	/**
	 * Loaded once in onCreateBusiness; its flags decide in initFieldOnView which optional field
	 * groups stay visible.
	 */
	private SignUpSettings signUpSettings;

	/**
	 * Taken from the intent together with workspace; neither is shown on screen, and both are
	 * forwarded unchanged by confirm.
	 */
	private String facebookToken;

	private SettingsProperties settingsProperties;

	private String workspace;

	private LinearLayout passwordLinearLayout;

	private LinearLayout passwordConfirmationLinearLayout;

	private LinearLayout cityLinearLayout;

	private LinearLayout stateLinearLayout;

	private TextView stateTextView;

	private TextView passwordTextView;

	private TextView passwordConfirmationTextView;

	private TextView cityTextView;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, or those lookups would find no
		// views.
		setContentView(R.layout.activity_signup_with_facebook);
		setBackAction(new ActionBack(this));
		sshampooUserTypeContainer = (LinearLayout) findViewById(R.id.sshampooUserTypeContainer);
		workspace = getIntent().getStringExtra(EXTRA_WORKSPACE);
		facebookToken = getIntent().getStringExtra(EXTRA_FACEBOOK_TOKEN);

		SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(this);
		// Both settings objects must be loaded here, because initFieldOnView reads signUpSettings
		// and createSshampooUserType reads the compilation from settingsProperties.
		settingsProperties = settingsPropertiesService.getSettingsProperties();
		SignUpSettingsService signUpSettingsService = new SignUpSettingsService(this);

		signUpSettings =signUpSettingsService.getSignUpSettings();
		name = (EditText)findViewById(R.id.name);
		email = (EditText)findViewById(R.id.email);
		passwordLinearLayout = (LinearLayout) findViewById(R.id.passwordLinearLayout);
		password = (EditText)findViewById(R.id.password);
		passwordTextView = (TextView)findViewById(R.id.passwordTextView);
		passwordConfirmationLinearLayout = (LinearLayout) findViewById(R.id.passwordConfirmationLinearLayout);
		passwordConfirmation = (EditText)findViewById(R.id.passwordConfirmation);
		passwordConfirmationTextView = (TextView)findViewById(R.id.passwordConfirmationTextView);
		cityLinearLayout =(LinearLayout)findViewById(R.id.cityLinearLayout);
		city =(EditText)findViewById(R.id.city);
		cityTextView =(TextView)findViewById(R.id.cityTextView);
		stateLinearLayout =(LinearLayout)findViewById(R.id.stateLinearLayout);
		state =(EditText)findViewById(R.id.state);
		stateTextView =(TextView)findViewById(R.id.stateTextView);



		// The email comes from the intent and cannot be edited, but its text is still read and
		// sent by confirm.
		disableEditText(email);
		initInputFilters();
		// The filters are installed before the values are loaded, so incoming text is cut to the
		// limits too: a 120-character name keeps its first 100 characters.
		loadValuesIntoEditTexts();
		// Hiding runs after loading, so a hidden city field still holds the city from the intent
		// and confirm still sends it.
		initFieldOnView();
		createSshampooUserType();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_activity_signup_with_facebook, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item ) {
		// The superclass sees the item first; only menu_ok triggers confirm, and every item is
		// reported as handled by returning true.
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		switch ( id ) {
			case (R.id.menu_ok):

					confirm();
				break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu ) {
		// Runs each time the menu is prepared: it styles the OK item with the localized
		// "general.ok" text in the theme's primary color and a themed check icon, and forces the
		// item visible.
		ServiceProvider serviceProvider = new ServiceProvider(this);
		CustomThemeService customThemeService = serviceProvider.getService(CustomThemeService.class);
		MenuItem item = menu.findItem(R.id.menu_ok);
		item.setTitle(this.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.ok")));
		item.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
		item.setVisible(true);
		return  true;
	}



	private void loadValuesIntoEditTexts() {
		name.setText(getIntent().getStringExtra(EXTRA_FACEBOOK_NAME));
		email.setText(getIntent().getStringExtra(EXTRA_FACEBOOK_EMAIL));
		city.setText(getIntent().getStringExtra(EXTRA_FACEBOOK_CITY));
	}

	private void disableEditText(EditText editText) {
		// Both colors are given 40% alpha so the field looks greyed out, while disabling and
		// removing focus is what actually blocks editing.
		editText.setBackgroundColor(ColorUtils.setAlphaChannelToColor(ColorUtils.ALPHA_CHANNEL_40_PERCENT, ContextCompat.getColor(this, R.color.transparent_white_1)));
		editText.setTextColor(ColorUtils.setAlphaChannelToColor(ColorUtils.ALPHA_CHANNEL_40_PERCENT, ContextCompat.getColor(this, R.color.black_1)));
		editText.setEnabled(false);
		editText.setFocusable(false);
	}

	private void initInputFilters() {
		// Limits are 100 characters for name and city, 50 for email, 10 for each password field
		// and 2 for state; typed input beyond a limit is dropped.
		name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		passwordConfirmation.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		city.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		state.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});



	}


	private void createSshampooUserType(){
		if (isSshampooCompilation()){
			// Four entries with external values "0" to "3"; the entry with value "0" is listed
			// first, before the three user types.
			List<SimpleModel> sshampooUserTypeList = new ArrayList<>(3);
			sshampooUserTypeList.add(new SimpleModel("0", "Selecione", ""));
			sshampooUserTypeList.add(new SimpleModel("1", "Profissional", ""));
			sshampooUserTypeList.add(new SimpleModel("2", "Salão", ""));
			sshampooUserTypeList.add(new SimpleModel("3", "Consumidor", ""));
			sshampooUserType = new TTUniqueListNew("Tipo de Usuário", this, sshampooUserTypeList, null, true, false);
			sshampooUserType.setDoNotShowClearButton(true);
			View sshampooUserTypeView = sshampooUserType.createView(this, false);
			sshampooUserTypeContainer.addView(sshampooUserTypeView);
			// The container becomes visible only in this branch, so other compilations never show
			// it.
			sshampooUserTypeContainer.setVisibility(View.VISIBLE);
		}
	}

	private boolean isSshampooCompilation() {
		// The match ignores case, so "SSHAMPOO" also counts.
		return settingsProperties.getCompilation().equalsIgnoreCase("sshampoo");
	}

	private String getSshampooUserTypeAnswer(){
		// Guarded by the same check that created sshampooUserType, so the list exists whenever it
		// is read; other compilations send an empty string.
		if (isSshampooCompilation())
			return sshampooUserType.getAnswerExternalValue();
		return "";
	}





	private void initFieldOnView() {

		// Each disabled group hides its input, label and container together, so no label is left
		// without its field.
		if(!signUpSettings.isShowPasswordFieldInSignUpFacebook()){
			password.setVisibility(View.GONE);
			passwordTextView.setVisibility(View.GONE);
			passwordLinearLayout.setVisibility(View.GONE);
			passwordConfirmation.setVisibility(View.GONE);
			passwordConfirmationTextView.setVisibility(View.GONE);
			passwordConfirmationLinearLayout.setVisibility(View.GONE);
		}

		if(!signUpSettings.isShowCityFieldIndSignUpFacebook()){
			city.setVisibility(View.GONE);
			cityTextView.setVisibility(View.GONE);
			cityLinearLayout.setVisibility(View.GONE);
		}

		if(!signUpSettings.isShowStateFieldInSignUpFacebook()){
			state.setVisibility(View.GONE);
			stateTextView.setVisibility(View.GONE);
			stateLinearLayout.setVisibility(View.GONE);
		}

	}



	private void confirm(){

		// Texts are read when OK is tapped, and hidden fields still contribute theirs; for
		// example, a hidden password is sent as an empty string.
		new ActionActivitySignUpWithFacebookOk(this,workspace,name.getText().toString(),email.getText().toString(),
				password.getText().toString(),passwordConfirmation.getText().toString(),
				city.getText().toString(),state.getText().toString(),facebookToken,getSshampooUserTypeAnswer()
				).execute();
	}

}
