/*
 * Shows the second step of a two-step sign-in, where the user types a six-character code received
 * by SMS or by email. onCreateBusiness inflates the layout and reads the Login and the email flag
 * from the launching Intent. It then picks the SMS or email wording for the message, the resend
 * hint and the resend button. The confirm button is enabled only once the field holds six
 * characters. confirmToken hands the typed code and the Login to the step-two login action, while
 * resendSMS passes the Login and the screen's widgets to the resend action.
 */
package com.cyvavik.umovandroid.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionResendSMSAuthentication;
import com.cyvavik.umovandroid.action.login.ActionDoLoginWithSMSAuthenticationStep2;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityTwoPhasesSMSAuthenticationVerificationInput extends TTActionBarActivity {

	/**
	 * Intent extra key for the serialized Login coming from the first step; read in
	 * onCreateBusiness and passed to both actions.
	 */
	public static String ID_EXTRA_LOGIN_DATA = "com.cyvavik.umovandroid.view.ActivityTwoPhasesSMSAuthenticationVerificationInput.login"; 
	/**
	 * Intent extra key for a boolean. When it is true the screen uses the email texts; when it is
	 * missing it defaults to false and the SMS texts are used.
	 */
	public static String ID_EXTRA_SEND_TYPE_BY_EMAIL = "sendTypeByEmail";
	private EditText token;
	private Login login;
	private Button confirmToken;
	private Button resendSMSButton;
	private ProgressBar resendSMSProgressBar;
	private TextView twoPhasesSMSOrEmailAuthenticationVerificationMessage;
	private boolean sendTypeByEmail;
	private TextView resendSMSOrEmailMessage;
	
	private void paintProgressBar() {
		// mutate() gives this bar its own drawable state, so the color filter tints only this
		// progress bar and not other views sharing the same drawable.
		Drawable mDrawable = this.resendSMSProgressBar.getIndeterminateDrawable().mutate();
		// SRC_IN keeps the spinner's shape and replaces its color with the theme's primary
		// component color.
		mDrawable.setColorFilter(new CustomThemeService(this).getCustomTheme().getComponentsPrimaryColor(),android.graphics.PorterDuff.Mode.SRC_IN);
		this.resendSMSProgressBar.setIndeterminateDrawable(mDrawable);
	}

	/**
	 * Sends the current field text, whatever its length, together with the Login from the Intent;
	 * the View argument is not used.
	 */
	public void confirmToken(View view){
		new ActionDoLoginWithSMSAuthenticationStep2(this,token.getText().toString(),this.login).execute();
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_two_phases_sms_authentication_verification_input);

		this.setActionBarBackButton(LanguageService.getValue(this,this.getString(R.string.back)), new ActionBack(this));

		token = (EditText) findViewById(R.id.activity_two_phases_sms_authentication_verification_input_edit_text);
		token.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
		        if(TextUtils.isEmpty(s.toString()) || s.toString().length()<6){
		        	confirmToken.setEnabled(false);
		        }else{
		        	confirmToken.setEnabled(true);
		        }  
			}
		});
		// Caps input at six characters, so extra typed or pasted characters are dropped before the
		// watcher sees them.
		token.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});

		// Null if the launching Intent carried no Login; it is stored and passed on unchecked.
		this.login = (Login) getIntent().getSerializableExtra(ID_EXTRA_LOGIN_DATA);
		this.sendTypeByEmail = getIntent().getBooleanExtra(ID_EXTRA_SEND_TYPE_BY_EMAIL, false);
		
		this.confirmToken = (Button) findViewById(R.id.confirmToken);
		this.resendSMSButton = (Button) findViewById(R.id.resendSMSButton);
		// The same flag drives three separate text choices: the button here, then the message and
		// the resend hint below.
		if(this.sendTypeByEmail) {
			this.resendSMSButton.setText(R.string.resendEmail);
		}
		else {
			this.resendSMSButton.setText(R.string.resendSMS);
		}
		this.resendSMSProgressBar = (ProgressBar) findViewById(R.id.resendSMSProgressBar);
		this.twoPhasesSMSOrEmailAuthenticationVerificationMessage = (TextView) findViewById(R.id.twoPhasesSMSAuthenticationVerificationMessage);
		
		if(this.sendTypeByEmail) {
			this.twoPhasesSMSOrEmailAuthenticationVerificationMessage.setText(R.string.twoPhasesEmailAuthenticationVerificationInputLabel);
		}
		else {
			this.twoPhasesSMSOrEmailAuthenticationVerificationMessage.setText(R.string.twoPhasesSMSAuthenticationVerificationInputLabel);
		}
		
		this.resendSMSOrEmailMessage = (TextView) findViewById(R.id.resendSMSMessage);
		if(this.sendTypeByEmail) {
			this.resendSMSOrEmailMessage.setText(R.string.resendEmailMessage);
		}
		else {
			this.resendSMSOrEmailMessage.setText(R.string.resendSMSMessage);
		}
		
		// Runs last because it needs resendSMSProgressBar, which is assigned above.
		paintProgressBar();
	}

	/**
	 * Passes the resend button, progress bar, confirm button and code field along with the Login;
	 * the View argument is not used.
	 */
	public void resendSMS(View view){
		new ActionResendSMSAuthentication(this, this.login, this.resendSMSButton, this.resendSMSProgressBar, this.confirmToken, this.token).execute();
	}
}
