/*
 * A boolean field component that keeps its value in an int state (0 none, 1 false, 2 true). It
 * shows that state as a toggle switch when the field's input method is 1, or else as separate true
 * and false icons. setAnswer and user clicks change the state, and updateViewState redraws on the
 * main thread whatever thread made the change. Answers are converted to and from the field's
 * configured true and false strings by SectionFieldValuesConverter. In toggle mode there is no
 * empty value: an empty answer maps to false, and createView turns state 0 into a false click.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;

public class TTLogic extends TTComponent {

	private TextView valueText;   
	private ImageView trueIcon;
	private ImageView falseIcon;
	private SwitchMaterial toggleSwitch;
	/**
	 * Persisted by doBackupComponentProperties and read back by the Parcel constructor, so both
	 * sides carry only this int.
	 */
	private int state = 0;
	
	/**
	 * Created in createView; its primary colour tints the switch thumb for true, so code that uses
	 * it needs createView to have run.
	 */
	private CustomThemeService themeService;

	public TTLogic(String columnName, TaskExecutionManager executionManager) {
		// Builds a field for the given column with type "B" and then sets "true" and "false" as
		// the strings the converter matches and produces.
		this(new Field(true, columnName, true, 0, "B"), executionManager);
		
		getSectionField().setTrueBooleanValue("true");
		getSectionField().setFalseBooleanValue("false");
	}
	
	public TTLogic(Field header, TaskExecutionManager executionManager) {
		super(header, R.layout.ttlogic, executionManager);
	}	
	
	public TTLogic(Parcel in){
		super(in);
		state = in.readInt();
	}


	@Override
	public String getAnswerExternalValue() {
		return "";
	}

	@Override
	public String getAnswer() {		
		// In toggle mode, states 0 and 1 both give the false string, because only state 2 counts
		// as true. For example, state 0 with a false value "N" returns validateAnswer("N").
		if(isToggleButtonViewMode()){
			return this.validateAnswer(new SectionFieldValuesConverter().convertBooleanToString(state == 2, getField().getTrueBooleanValue(), getField().getFalseBooleanValue()));
		}
		else {
			if(state == 0){
				// Only icon mode can answer empty, when neither icon is selected.
				return this.validateAnswer("");
			}
			else {
				return this.validateAnswer(new SectionFieldValuesConverter().convertBooleanToString(state == 2, getField().getTrueBooleanValue(), getField().getFalseBooleanValue()));
			}
		}
		
	}

	@Override
	public void setAnswer(String answer) {
		// The answer must not be null, since isEmpty is called on it directly.
		if(answer.isEmpty()){
			if(isToggleButtonViewMode()){
				state = 1; 
			}
			else {
				state = 0;
			}
		}
		else {
			// Any non-empty text the converter does not read as true becomes state 1, so
			// unrecognised text counts as false.
			if(new SectionFieldValuesConverter().convertStringValueToBoolean(answer, getField().getTrueBooleanValue(), getField().getFalseBooleanValue())){
				state = 2;
			}
			else {
				state = 1;
			}	
		}
		
		// Redraws through updateViewState, which posts to the main looper when setAnswer runs on
		// another thread.
		updateViewState();
	}

	@Override
	public boolean hasValidContent() {
		return true;
	}

	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
		// The JSON form of the value is recorded before the plain string form is applied as the
		// answer.
		setLastValueSettedByValueExpressions(expressionValue.toJsonString());
		this.setAnswer(expressionValue.toString());
	}

	protected void updateViewState() {
		// View changes must run on the main thread. Called from another thread, the update is
		// posted to a main-looper Handler, so the view is not yet updated when this method
		// returns.
		if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
			this.updateView();
		}
		else { // We are running in a non UI thread
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {				
					
					updateView();
					
				};			
		    });
		}
	}

	@Override
	public View createView(Activity activity, boolean showLabel) {		
		View v = super.createView(activity); // CONFIGURAR VISUALMENTE O COMPONENTE

		this.themeService = new CustomThemeService(activity);

		if( isComponentViewCreated() ) { // SE FOI POSSIVEL CRIAR O LAYOUT DO COMPONENTE
			valueText = (TextView) v.findViewById(R.id.ttLogicalValue);
			trueIcon = (ImageView) v.findViewById(R.id.ttLogicalCheckTrue);
			falseIcon = (ImageView) v.findViewById(R.id.ttLogicalCheckFalse);
			toggleSwitch = (SwitchMaterial) v.findViewById(R.id.ttLogicalToggleButton);

			// Needs the views found just above; it picks switch or icons by input method.
			setViewMode();
			
			if (getField().isEditable()) {
				this.falseIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkFalseClicked();
					}
				});
				
				this.trueIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkTrueClicked();
					}
				});
				
				this.toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// setViewValue also sets the switch programmatically. When the checked
						// value already matches state, this return keeps that from counting as a
						// user click and notifying again.
						if(isChecked == (state == 2)){
							return;
						}
						if(isChecked){
							checkTrueClicked();
						}
						else {
							checkFalseClicked();							
						}
					}
				});				
			}
			else {
				// Read-only fields get no listeners, so taps change nothing; the gray background
				// and italic text mark them.
				v.findViewById(R.id.view2).setBackgroundColor(ContextCompat.getColor(activity, R.color.white_1));
				valueText.setTypeface(valueText.getTypeface(), Typeface.ITALIC);
			}
			
			v.setBackgroundColor(Color.WHITE);
			valueText.setText(""); 

			// In toggle mode, state 0 becomes false through checkFalseClicked, which also marks
			// the component updated and sends both change notifications. Any other state only
			// tints the thumb to match.
			setDefaultAnswerAsFalseOnToggleButtonViewMode();
			
			this.updateViewState();
		}

		return v;
	}

	private void checkFalseClicked() {
		// Toggle mode always selects false. In icon mode, a second tap on false when false is
		// already set clears the state to 0.
		if(isToggleButtonViewMode()){
			if (isComponentViewCreated()) {
				this.toggleSwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(this.activity, R.color.gray_2), PorterDuff.Mode.MULTIPLY);
			}
			state = 1; 			
		}
		else {
			if(state == 1){
				state = 0; 
			}
			else {
				state = 1; 
			}			
		}
		
		// Marking and notifying come before the redraw, which may run later on the main thread.
		this.componentUpdated = true;
		notifyValueChanged(true);
		notifyValueChangedByUser();
		
		updateViewState();
	}

	private void checkTrueClicked() {
		// Mirrors checkFalseClicked: toggle mode always selects true and tints the thumb with the
		// theme colour, while in icon mode tapping true again when true is set clears the state to
		// 0.
		if(isToggleButtonViewMode()){
			if (isComponentViewCreated()) {
				this.toggleSwitch.getThumbDrawable().setColorFilter(this.themeService.getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.MULTIPLY);
			}
			state = 2; 			
		}
		else {
			if(state == 2){
				state = 0; 
			}
			else {
				state = 2; 
			}			
		}
		
		this.componentUpdated = true;
		notifyValueChanged(true);
		notifyValueChangedByUser();
		
		updateViewState();
	}

	private void updateView() {
		this.setViewValue();
	}

	/**
	 * UPDATE THE COMPONENT IMAGE BASED ON STATE
	 * 0 - none selected
     * 1 - false state selected
     * 2 - true state selected
	 */
	private void setViewValue() {

		// In icon mode each icon is coloured on its own: the selected one green or red when
		// editable and gray_5 when read-only, the other light gray. valueText ends with the
		// selected value, or empty for state 0.
		if( isComponentViewCreated() ) { // SE FOI POSSIVEL CRIAR O LAYOUT DO COMPONENTE

			if(isToggleButtonViewMode()){
				// Toggle mode shows states 0 and 1 alike as unchecked with the false text.
				if( state == 2 ) { // TRUE
					this.toggleSwitch.setChecked(true);
					this.toggleSwitch.getThumbDrawable().setColorFilter(this.themeService.getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.MULTIPLY);
					valueText.setText(getField().getTrueBooleanValue());
				}
				else {
					this.toggleSwitch.setChecked(false);
					this.toggleSwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.gray_2), PorterDuff.Mode.MULTIPLY);
					valueText.setText(getField().getFalseBooleanValue());
				}
			}
			else {
				if( state == 2 ) { // TRUE
					if (this.getField().isEditable()) {
						trueIcon.setBackgroundColor(ContextCompat.getColor(activity, R.color.green_true_logic));
					}
					else {
						trueIcon.setBackgroundColor(ContextCompat.getColor(activity,R.color.gray_5));
					}
					valueText.setText(getField().getTrueBooleanValue());
				}
				else {
					trueIcon.setBackgroundColor(Color.LTGRAY);
				}

				if( state == 1 ) { // FALSE
					if (this.getField().isEditable()) {
						falseIcon.setBackgroundColor(ContextCompat.getColor(activity,R.color.red_2));
					}
					else {
						falseIcon.setBackgroundColor(ContextCompat.getColor(activity,R.color.gray_5));
					}
					valueText.setText(getField().getFalseBooleanValue());
				}
				else {
					falseIcon.setBackgroundColor(Color.LTGRAY);
				}

				if( state == 0 ){ // NONE SELECTED
					valueText.setText(""); 
				}					
			}			
		}
	}

	private boolean isToggleButtonViewMode(){
		// input method 1 is the toggle button
		return this.getField().getInputMethod() == 1;
	}
	
	private void setDefaultAnswerAsFalseOnToggleButtonViewMode(){
		// Called from createView after the views are found, since it uses toggleSwitch directly.
		if(isToggleButtonViewMode()){		
			if(state == 0){
				checkFalseClicked();
			}
			else {
				if(state == 2){
					this.toggleSwitch.getThumbDrawable().setColorFilter(this.themeService.getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.MULTIPLY);
				}
				else {
					this.toggleSwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.gray_2), PorterDuff.Mode.MULTIPLY);
				}
			}		
		}
	}
	
	private void setViewMode(){
		if(isToggleButtonViewMode()){
			trueIcon.setVisibility(View.GONE);
			falseIcon.setVisibility(View.GONE);
			toggleSwitch.setVisibility(View.VISIBLE);
		}
		else {
			trueIcon.setVisibility(View.VISIBLE);
			falseIcon.setVisibility(View.VISIBLE);
			toggleSwitch.setVisibility(View.GONE);
		}
	}

	@Override
	protected void writeComponentTypeToParcel(Parcel parcel) {
		parcel.writeInt(ComponentBaseType.LOGIC_BASE_COMPONENT.getType());
	}

	@Override
	protected void doBackupComponentProperties(Parcel parcel) {
		// Only the state is written; the order must match the read in the Parcel constructor.
		parcel.writeInt(state);
	}

	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
		super.copyPropertiesFromRestauredComponent(restauredComponent);
		
		// The cast assumes the restored component is a TTLogic; copying the state does not redraw
		// the view.
		TTLogic restauredTTLogic = (TTLogic) restauredComponent;
		state = restauredTTLogic.state;
	}
	
	@Override
	public boolean isMediaType() {
		return false;
	}

	@Override	
	public void refreshContent() {
		// UNUSED
	}

	@Override
	public void onEditingEnded() {
		// UNUSED
	}
}
