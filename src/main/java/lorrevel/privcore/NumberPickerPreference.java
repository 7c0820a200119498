/*
 * A preference whose dialog shows a NumberPicker limited to minValue..maxValue, both read from XML
 * attributes. The stored integer is loaded in onSetInitialValue, shown when the dialog binds, and
 * persisted and sent to the change listener only when the dialog closes positively.
 */
package lorrevel.privcore;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;

public class NumberPickerPreference extends DialogPreference {
	int minValue = 0;
	int maxValue = 100;
	NumberPicker picker;
	
	Integer value;
	
	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setDialogLayoutResource(R.layout.number_preference);
		
		// Logs every XML attribute, for diagnosis only.
		for (int i=0; i<attrs.getAttributeCount();i++) {
			String n = attrs.getAttributeName(i);
			String v = attrs.getAttributeValue(i);
			Log.d("ATTR", n+"="+v);
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.NumberPickerPreference);
		minValue = typedArray.getInt(R.styleable.NumberPickerPreference_minValue,minValue);
		maxValue = typedArray.getInt(R.styleable.NumberPickerPreference_maxValue,maxValue);
		typedArray.recycle();
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		picker = (NumberPicker)view.findViewById(R.id.pref_num_picker);
		// The range is set before the value so the picker does not clamp the stored value to its
		// old bounds.
		picker.setMinValue(minValue);
		picker.setMaxValue(maxValue);
		if (value!=null) picker.setValue(value);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// picker is set only in onBindDialogView, so this runs after the dialog has been
			// bound.
			value = picker.getValue();
			persistInt(value);

			callChangeListener(value);
		}
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray typedArray, int index) {
		return typedArray.getInt(index, 1);
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		int defInt = 1;
		
		if (defaultValue instanceof Number){
			defInt = (Integer)defaultValue;
		} else if (defaultValue != null) {
			defInt = Integer.parseInt(defaultValue.toString());
		}
		
		// On restore, the persisted value wins, with the parsed default (1 if absent) as fallback.
		// Otherwise defaultValue must itself be an Integer, because it is cast and persisted as
		// is.
		if (restoreValue) {
			value = getPersistedInt(defInt);
		} else {
			value = (Integer)defaultValue;
			persistInt(value);
		}
	}
	
}
