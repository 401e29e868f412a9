/*
 * Renders a form field for a postal address and stores the chosen address as a JSON answer plus a
 * readable text. createView wires four controls. Two buttons open ActivityAddressSectionField in
 * different modes, tapping the shown text reopens it with the current answer, and an icon clears
 * the answer. Addresses also arrive from outside through setAddress or from expressions, where a
 * zip-code pattern or a JSON string is turned into a UMovAddress. The answer, the external value
 * and the viewCreated flag decide which of two containers is visible and what text the label
 * shows; view updates may come from any thread.
 */
package com.cyvavik.umovandroid.component.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.ComponentBaseType;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.util.ValidateUtils;

import com.google.gson.Gson;

import java.util.List;

/**
 * Holds two answer forms: answer is the Gson JSON of a UMovAddress, and answerExternalValue is
 * that address's toString text shown to the user.
 */
public class TTAddress extends TTComponent { 
	
	private LinearLayout viewWithAnswerContainer;
	private LinearLayout viewWithoutAnswerContainer;
	private TextView address;

	/**
	 * Starts empty, so showViews shows the no-answer container until an address is set.
	 */
	private String answer = "";
	
	private String answerExternalValue = "";
	
	private Gson gson;

	
	private UMovUtils uMovUtils;
	
	/**
	 * Becomes true only once createView finds the view created. Until then the containers and the
	 * address TextView are null, so setAddress and updateEditTextWithAnswerExternalValue check it
	 * before touching them.
	 */
	private boolean viewCreated;
	
	public TTAddress(Field sectionFieldModel,
				final TaskExecutionManager taskExecutionManagerReferenceArg) {
		super(sectionFieldModel,
						R.layout.ttaddress,
						taskExecutionManagerReferenceArg);
		
		gson = new Gson();
		// Kept for checkGpsProviderEnable, which needs it to build the settings action for its
		// message.
		uMovUtils = new UMovUtils(this.activity);
	}
	
	public TTAddress(Parcel pc) {
		super(pc);
	}
	
	@Override
	protected void writeComponentTypeToParcel(Parcel pc) {
		
		pc.writeInt(ComponentBaseType.ADDRESS_BASE_COMPONENT.getType());
		
	}
	
	@Override
	protected void doBackupComponentProperties(Parcel pc) {
		// nothing to backup
	}
	
	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent componentArg)
	{			
		super.copyPropertiesFromRestauredComponent(componentArg);
	}
	
	@Override
	public View createView(final Activity activity, boolean disableView) {
		View view = super.createView(activity, disableView);
		
		// Views are looked up and listeners attached only when the base class reports the
		// component view exists; otherwise the view is returned untouched and viewCreated stays
		// false.
		if (isComponentViewCreated()) { 
			ImageButton buttonSearchAddressByGeocoordinates = (ImageButton) view.findViewById(R.id.ttAddressSearchGeocordinates);
			ImageButton buttonEditAddress = (ImageButton) view.findViewById(R.id.ttAddressEditGeocordinates);

			viewWithoutAnswerContainer = (LinearLayout) view.findViewById(R.id.primitiveButtonsAdressContainer);
			viewWithAnswerContainer = (LinearLayout) view.findViewById(R.id.viewWithAnswerContainer);
			address = (TextView) view.findViewById(R.id.ttAddressEditText); 
			ImageView imageViewClearButton = (ImageView) view.findViewById(R.id.ttAddressNewClearButton);
			
			((TextView) view.findViewById(R.id.ttCoordinateEditTextView)).setText(this.activity.getString(R.string.TTAddress_edit_adress));
			((TextView) view.findViewById(R.id.ttCoordinateTextView)).setText(this.activity.getString(R.string.TTAddress_get_adress));
			
			
			// Set before showViews runs, because showViews can reach
			// updateEditTextWithAnswerExternalValue, which writes the label only when this flag is
			// true.
			this.viewCreated = true;
			
			buttonSearchAddressByGeocoordinates.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// mandatory check to know if has gps providers enabled
					boolean hasGpsProviederEnable = checkGpsProviderEnable(activity);
					if (hasGpsProviederEnable) {
						showAddressScreenLoadingAddressFromGeocoordinate(activity);
					}
				}
			});
			
			
			buttonEditAddress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					showAddressScreenFromManualMode(activity);
				}
			});
			
			
			address.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showAddressScreenFromEditMode(activity);
				}
			});
			
			
			imageViewClearButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clearAnswer();
				}
			});

			// Shows the container that matches whatever answer the component already holds, for
			// example one restored before the view existed.
			showViews();
		}
		
		return view;
	}


	/**
	 * Returns false and shows a message whose action leads to the location settings when every GPS
	 * provider is disabled. The click handler then skips opening the address screen, so no
	 * geocoordinate lookup starts without a provider.
	 */
	private boolean checkGpsProviderEnable(Activity activity) {
		boolean hasGpsProviederEnable = true;
		PhoneParametersService phoneParametersService = new PhoneParametersService(activity);
		boolean isAllGPSProvidersDisabled = ValidateUtils.INSTANCE.isAllGpsProvidersDisabled(phoneParametersService);
		
		if(isAllGPSProvidersDisabled) {
		
			MaterialDesignShowMessageService.getInstance().showSimpleMessage(activity,
																			null,
																			LanguageService.getValue(activity, "gps.message.allProvidersIsDisabled"),
																			uMovUtils.goToLocationSourceSettings(activity),
																			false,
																			null);
			hasGpsProviederEnable = false;
		}
		
		return hasGpsProviederEnable;
	}
	
	private void showViews() {
		// getAnswer passes the raw JSON through validateAnswer, so visibility follows the
		// validated value, not the raw field.
		if (TextUtils.isEmpty(getAnswer())) {
			viewWithoutAnswerContainer.setVisibility(View.VISIBLE);
			viewWithAnswerContainer.setVisibility(View.GONE);
		}
		else {
			viewWithoutAnswerContainer.setVisibility(View.GONE);
			viewWithAnswerContainer.setVisibility(View.VISIBLE);
			
			updateEditTextWithAnswerExternalValue();
		}
		
	}

	@Override
	public String getAnswer() {
		return validateAnswer(this.answer);
	}
	
	@Override
	public String getAnswerExternalValue() {
		return this.answerExternalValue;
	}
	
	/**
	 * Switches to the answered container only if the views exist, then stores the readable text
	 * before the JSON. Either way the component notifies a user change and a value change.
	 */
	public void setAddress(UMovAddress addressToConvert) {
		if (viewCreated) {
			viewWithoutAnswerContainer.setVisibility(View.GONE);
			viewWithAnswerContainer.setVisibility(View.VISIBLE);
		}
		
		setAnswerExternalValue(addressToConvert.toString());
		
		try {
			setAnswer(this.gson.toJson(addressToConvert));
		}
		catch(Exception e) {
		}
		notifyValueChangedByUser(); // field component was changed by the user.
		notifyValueChanged(true);
	}
	
	/**
	 * Every write, including the clear done in clearAnswer, reports a user-driven change before
	 * the JSON is stored.
	 */
	@Override
	public void setAnswer(String answerArg) throws FieldManipulationException {
		// override this method to notify that the component was changed by the
		// user.
		notifyValueChangedByUser();
		this.answer = answerArg;

	}
	
	/**
	 * The lookup list is not used. Only the JSON answer and the readable text are kept.
	 */
	@Override
	public void setAnswer(String answerArg, String answerExternalValueArg,
			List<SimpleModel> componentLookupValues)
			throws FieldManipulationException {
		setAnswer(answerArg);
		setAnswerExternalValue(answerExternalValueArg);
	}
	
	public void setAnswerExternalValue(String answerExternalValueArg) {
		this.answerExternalValue = answerExternalValueArg;
		updateEditTextWithAnswerExternalValue();
	}
	
	/**
	 * Blanks the label at once, then empties both answer forms, switches back to the no-answer
	 * container and sends the same two notifications as setAddress.
	 */
	private void clearAnswer() {
		address.setText("");
		
		try {
			setAnswer("");
		}
		catch(FieldManipulationException e) {
		}
		
		setAnswerExternalValue("");
		viewWithoutAnswerContainer.setVisibility(View.VISIBLE);
		viewWithAnswerContainer.setVisibility(View.GONE);
		notifyValueChangedByUser();
		notifyValueChanged(true);
	}
	
	/**
	 * matches() needs the whole string to fit. "01310-100" and "01310100" pass, while "0131010" or
	 * "01310-10" fail and are then parsed as JSON.
	 */
	private boolean isBrazillianZipCodePattern(String textArg) {
	    return textArg.matches("\\d{5}-\\d{3}") || textArg.matches("\\d{8}");
	}
	
	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValueArg) throws FieldManipulationException {
		try {
			String address = expressionValueArg.toString();
			
			// An empty expression value leaves the current answer unchanged instead of clearing
			// it.
			if (TextUtils.isEmpty(address)) {
				// impossible instantiate a UmovAddress from null values.
				return;
			}
			
			UMovAddress addressToConvert;
			
			if (isBrazillianZipCodePattern(address)) {
				
				ViaCepApiAsyncTask viaCepApiAsyncTask = new ViaCepApiAsyncTask();
			    // The task's getAddress result is used directly in this call, so the address is
			    // ready before the null check below.
			    addressToConvert = viaCepApiAsyncTask.getAddress(expressionValueArg.toString());
			    
			}
			else {
				Gson gsonf = new Gson();
				// Any other text must be the JSON form of a UMovAddress. A parse failure lands in
				// the catch and leaves the field unchanged.
				addressToConvert = gsonf.fromJson(address, UMovAddress.class);
			}
			
			if (addressToConvert != null) {
				// The expression's JSON form is recorded before setAddress runs, and only when a
				// conversion produced an address.
				setLastValueSettedByValueExpressions(expressionValueArg.toJsonString());
				setAddress(addressToConvert);
			}
		}
		catch (Exception e) {
			// errors are ignored in this case
		}
	}
	
	/**
	 * Android views may only be changed on the main thread. Calls from other threads post the
	 * update to the main looper instead of writing the TextView directly.
	 */
	protected synchronized void updateEditTextWithAnswerExternalValue() {
	    if (this.viewCreated) {
                if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                    this.address.setText(getAnswerExternalValue());
                }
                else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    Runnable runnable = new Runnable() {
                            
                        @Override
                        public void run() {
                            // getAnswerExternalValue is read when the runnable runs, not when it
                            // is posted, so the latest stored text is shown.
                            TTAddress.this.address.setText(getAnswerExternalValue());
                        }
                    };
                        
                    handler.post(runnable);
                }
            }
	}
	
	@Override
	public boolean hasValidContent() {
		// always have a valid content
		return true;
	}
	
	@Override
	public void onEditingEnded() {
		// do nothing
	}
	
	@Override
	public boolean isMediaType() {
		return false;
	}
	
	@Override
	public void refreshContent() {
	}

	private void showAddressScreenLoadingAddressFromGeocoordinate(Activity activity) {			
		Intent intent = new Intent(activity, ActivityAddressSectionField.class);
		intent.putExtra("UMOVADDRESS_ADDITIONAL_SETTINGS", getField().getAdditionalSettings());
		intent.putExtra("MODE", 1); // Loading address from geocoordinates
	
		// The section field's order index is the request code, so fields with different indexes
		// get different request codes for their results.
		activity.startActivityForResult(intent, getSectionField().getOrderIndex());
	}
	
	private void showAddressScreenFromManualMode(Activity activity) {	
		Intent intent = new Intent(activity, ActivityAddressSectionField.class);
		intent.putExtra("UMOVADDRESS_ADDITIONAL_SETTINGS", getField().getAdditionalSettings());
		
		AppRuntime appRuntime = new AppRuntime(this.activity);
		if (appRuntime.thereAreStoredAddressContextFields()) {
			intent.putExtra("MODE", 0); // Load address from context field by default
		}
		else {
			intent.putExtra("MODE", 2); // Load without address from context field
		}
		
		
		activity.startActivityForResult(intent, getSectionField().getOrderIndex());	
	}
	
	private void showAddressScreenFromEditMode(Activity activity) {		
		
		Intent intent = new Intent(activity, ActivityAddressSectionField.class);
		intent.putExtra("UMOVADDRESS_ADDITIONAL_SETTINGS", getField().getAdditionalSettings());
		// Edit mode passes the validated JSON answer, so the screen can open with the current
		// address.
		intent.putExtra("UMOVADDRESS_RECEIVED_BY_ADDRESS_FIELD", getAnswer());
		intent.putExtra("MODE", 0);
	
		activity.startActivityForResult(intent, getSectionField().getOrderIndex());	
	}
}
