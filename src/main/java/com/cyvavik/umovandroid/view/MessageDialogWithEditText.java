/*
 * Builds a themed modal dialog that shows a message and, depending on its mode, asks the user to
 * type a value before the positive action runs. The public constructor delegates to a private one,
 * which inflates the layout and sets the title, message and optional details. It then sets up
 * either a generated code that must be retyped or a password-style input, plus either Yes/No
 * buttons or a single OK button. Button and back-key presses dismiss the dialog and run the
 * positive or negative Runnable, which callers supply through the two setters after construction.
 */
package com.cyvavik.umovandroid.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class MessageDialogWithEditText extends Dialog {
	/**
	 * Values for buttonsMode. Any other value leaves both button containers as the layout defines
	 * them, and back then runs no callback.
	 */
	public static final byte BUTTONS_MODE_YES_NO = 1;
	public static final byte BUTTONS_MODE_OK = 2;

	/**
	 * Values for mode. Any other value shows the message with no input field.
	 */
	public static final int BLUE_GREEN_MODE = 1;
	public static final int CANCEL_ACTIVITY_TASK_CONFIRMATION_CODE_MODE = 2;
	private CustomThemeService customThemeService;
	private byte buttonsMode;
	private Runnable positiveCallback;
	private Runnable negativeCallback;
	private String businessMessage;
	private String detailsMessage;
	private int mode;
	private String cancelCode;
	private EditText codeConfirmCancelUserValue;
	
	private boolean dontExecuteBackButton = false;

    /**
     * Passes no title, no callback and no details, so the title falls back to the
     * "general.message" text and the details toggle stays hidden.
     */
    public MessageDialogWithEditText(Activity activity, String message, byte buttonsMode, String yesMsg, String noMsg, int mode) {
		this(activity, null, message,  buttonsMode, null, yesMsg, noMsg, mode, null);
	}

	/**
	 * Label for the details toggle while the details are expanded; the plus variant below is used
	 * while they are collapsed.
	 */
	private String getLessOptionsString() {

        return "- " + LanguageService.getValue(getOwnerActivity(), "general.details");

    }

	private String getPlusOptionsString() {
        return "+ " + LanguageService.getValue(getOwnerActivity(), "general.details");
    }

	private MessageDialogWithEditText(Activity activity, String title, String businessMessage, byte buttonsMode, Runnable positiveCallback, String yesMsg, String noMsg, int mode, String detailsMessage) {
		super(activity);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.customThemeService = new CustomThemeService(activity);
		this.buttonsMode = buttonsMode;
		this.positiveCallback = positiveCallback;
		this.mode = mode;
		CustomTheme customTheme  = new CustomThemeService(activity).getCustomTheme();
		
		LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.activity_cancel_security_message, (ViewGroup) null);
		view.setBackgroundColor(activity.getResources().getColor(R.color.white_1));

		TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		TextView dialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
		TextView dialogDetails = (TextView) view.findViewById(R.id.dialogDetails);
		TextView dialogButtonDetails = (TextView) view.findViewById(R.id.dialogButtonDetails);
		LinearLayout dialogTwoButtonsConainter = (LinearLayout) view.findViewById(R.id.dialogTwoButtonsContainer);
		LinearLayout dialogOneButtonConainer = (LinearLayout) view.findViewById(R.id.dialogOneButtonContainer);
		final LinearLayout dialogLayoutDetailsMessage = (LinearLayout) view.findViewById(R.id.dialogLayoutDetailsMessage);
		Button buttonOk = (Button) dialogOneButtonConainer.findViewById(R.id.dialogButtonOk);
		Button buttonNo = (Button) dialogTwoButtonsConainter.findViewById(R.id.dialogButton1);
		Button buttonYes = (Button) dialogTwoButtonsConainter.findViewById(R.id.dialogButton2);
		

		buttonOk.setTextColor(this.customThemeService.getCustomTheme().getComponentsPrimaryColor());
		buttonNo.setTextColor(this.customThemeService.getCustomTheme().getComponentsPrimaryColor());
		buttonYes.setTextColor(this.customThemeService.getCustomTheme().getComponentsPrimaryColor());
		dialogTitle.setTextColor(customTheme.getComponentsPrimaryColor());

		// isEmpty treats null and "" alike, so either one gets the default title.
		if (TextUtils.isEmpty(title)) {
			dialogTitle.setText(LanguageService.getValue(activity, "general.message"));
		} else {
			dialogTitle.setText(title);
		}

		// The fields are filled only when a non-blank details text is given; otherwise both stay
		// null and the message shown comes straight from the parameter.
		if (!StringUtils.isBlank(detailsMessage)) {
			this.businessMessage = businessMessage;
			this.detailsMessage = detailsMessage;
		}

		dialogMessage.setText(this.businessMessage != null ? this.businessMessage : businessMessage);
		Linkify.addLinks(dialogMessage, Linkify.WEB_URLS);
		dialogMessage.setMovementMethod(LinkMovementMethod.getInstance());

		switch (this.mode) {
			case CANCEL_ACTIVITY_TASK_CONFIRMATION_CODE_MODE:
				// Five random letters and digits, shown upper-cased. The check on Yes ignores
				// case, so "a1b2c" entered as "A1B2C" matches.
				this.cancelCode = RandomStringUtils.randomAlphanumeric(5);
				view.findViewById(R.id.codeConfirmCancelContainer).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.codeConfirmCancelLabel)).setText(LanguageService.getValue(activity, "general.confirmCancelCodeMessage"));
				((TextView) view.findViewById(R.id.codeConfirmCancelGeneratedCode)).setText(this.cancelCode.toUpperCase());
				this.codeConfirmCancelUserValue = (EditText) view.findViewById(R.id.codeConfirmCancelUserValue);
				this.codeConfirmCancelUserValue.requestFocus();
				break;
			// Hides the message and reuses the code area, with the message as its label. The
			// generated code is hidden and the input is masked as a password.
			case BLUE_GREEN_MODE :
				dialogMessage.setVisibility(View.GONE);
				view.findViewById(R.id.codeConfirmCancelContainer).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.codeConfirmCancelLabel)).setText(businessMessage);
				view.findViewById(R.id.codeConfirmCancelGeneratedCode).setVisibility(View.GONE);
				this.codeConfirmCancelUserValue = (EditText) view.findViewById(R.id.codeConfirmCancelUserValue);
				this.codeConfirmCancelUserValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				this.codeConfirmCancelUserValue.requestFocus();
				break;
		}

		switch (buttonsMode) {
			case MessageDialogWithEditText.BUTTONS_MODE_YES_NO:
				dialogTwoButtonsConainter.setVisibility(View.VISIBLE);
				// In this mode yesMsg and noMsg must be non-null because they are upper-cased.
				buttonNo.setText(noMsg.toUpperCase());
				buttonYes.setText(yesMsg.toUpperCase());
				break;
			case MessageDialogWithEditText.BUTTONS_MODE_OK:
				dialogOneButtonConainer.setVisibility(View.VISIBLE);
				buttonOk.setText(LanguageService.getValue(activity, "general.ok").toUpperCase());
				break;
			default:
				break;
		}

		// Both details views start hidden; the toggle only appears when a details text was given.
		dialogButtonDetails.setVisibility(View.GONE);
		dialogLayoutDetailsMessage.setVisibility(View.GONE);

		if (this.detailsMessage != null) {

				dialogDetails.setText(detailsMessage);
				Linkify.addLinks(dialogDetails, Linkify.WEB_URLS);
				dialogDetails.setMovementMethod(LinkMovementMethod.getInstance());
				this.manageDialogButtonDetailsMessage(dialogButtonDetails, dialogLayoutDetailsMessage);
		}

		this.setContentView(view);
		// Touching outside does not close the dialog, so only the buttons or the back key end it.
		this.setCanceledOnTouchOutside(false);
		this.initButtons(buttonOk, buttonNo, buttonYes);
	}

	/**
	 * The details start hidden, so the first label is the "+" form. Each click flips both the
	 * label and the visibility.
	 */
	private void manageDialogButtonDetailsMessage(final TextView dialogButtonDetails, final LinearLayout dialogLayoutDetailsMessage) {
		dialogButtonDetails.setVisibility(View.VISIBLE);
		dialogButtonDetails.setText(dialogLayoutDetailsMessage.getVisibility() == View.VISIBLE ? getLessOptionsString() : getPlusOptionsString());
		dialogButtonDetails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialogLayoutDetailsMessage.getVisibility() == View.GONE) {
					dialogButtonDetails.setText(getLessOptionsString());
					dialogLayoutDetailsMessage.setVisibility(View.VISIBLE);
				} else {
					dialogButtonDetails.setText(getPlusOptionsString());
					dialogLayoutDetailsMessage.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void initButtons(Button buttonOk, Button buttonNo, Button buttonYes) {

		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Outside BLUE_GREEN_MODE, OK simply closes the dialog and runs the positive
				// callback.
				if (mode != BLUE_GREEN_MODE) {
					MessageDialogWithEditText.this.dismiss();
					onClickOk();
				} else {
					// The dialog closes before the input is compared, so on a mismatch only a
					// toast appears and the dialog does not return.
					MessageDialogWithEditText.this.dismiss();
					if(codeConfirmCancelUserValue.getText().toString().equalsIgnoreCase("<CONFIRMATION_PASSWORD>")){
						onClickOk();
					}else{
						Toast.makeText(MessageDialogWithEditText.this.getContext(), "Senha incorreta", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		buttonNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageDialogWithEditText.this.dismiss();
				onClickNo();
			}
		});
		
		buttonYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Yes acts only in the confirmation-code mode. A wrong code shows a toast and
				// leaves the dialog open for another try.
				if (MessageDialogWithEditText.this.mode == CANCEL_ACTIVITY_TASK_CONFIRMATION_CODE_MODE) {
					if (cancelCode.equalsIgnoreCase(MessageDialogWithEditText.this.codeConfirmCancelUserValue.getText().toString())) {
						yesClickFlow();
					} else {
						Toast.makeText(MessageDialogWithEditText.this.getContext(), LanguageService.getValue(MessageDialogWithEditText.this.getContext(), "general.wrongCode"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	private void yesClickFlow() {
		this.dismiss();
		this.onClickYes();		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When this flag is set, every key is reported as unhandled without reaching the back
		// logic or the superclass.
		if (MessageDialogWithEditText.this.dontExecuteBackButton) {
			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first runs the callback that matches the button layout, then falls through to
			// the default Dialog key handling.
			onClickBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void setNegativeCallback(Runnable negativeCallback) {
		this.negativeCallback = negativeCallback;	
	}

    /**
     * Needed after the public constructor, which passes no positive callback.
     */
    public void setPositiveCallback(Runnable positiveCallback) {
        this.positiveCallback = positiveCallback;   
    }

	/**
	 * Back counts as OK in single-button mode and as No in Yes/No mode.
	 */
	private void onClickBack() {
		if (this.buttonsMode == MessageDialogWithEditText.BUTTONS_MODE_OK) {
			onClickOk();
		} else if (this.buttonsMode == MessageDialogWithEditText.BUTTONS_MODE_YES_NO) {
			onClickNo();
		}
	}
	/**
	 * With no callback set, the click only dismisses the dialog; the same holds for Yes and No
	 * below.
	 */
	private void onClickOk() {
		if (this.positiveCallback != null) {
			this.positiveCallback.run();	
		}
	}

	private void onClickYes() {
		if (this.positiveCallback != null) {
			this.positiveCallback.run();	
		}
	}

	private void onClickNo() {
		if (this.negativeCallback != null) {
			this.negativeCallback.run();	
		}
	}

}
