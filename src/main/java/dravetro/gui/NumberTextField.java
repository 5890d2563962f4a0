/*
 * A TextField that keeps a non-negative integer of at most maxDigits digits in sync with the
 * public value property. Text edits are filtered and parsed into value, changes to value rewrite
 * the text, and the Up and Down keys step the value between 0 and maxVal.
 */
package dravetro.gui;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class NumberTextField extends TextField {
	public final SimpleIntegerProperty value = new SimpleIntegerProperty();
	private int maxVal;
	
	public void setValue(int newValue) {
		setText(Integer.toString(newValue));
		if (value.intValue() == newValue) // value already up to date
			return;
		value.set(newValue);
	}
	
	public NumberTextField(int initValue, int maxDigits) {
		if (maxDigits < 1 || maxDigits > 9)
			maxDigits = 9;
		String regex = "\\d{0,"+maxDigits+"}";
		value.set(initValue);
		// maxVal gets one 9 per digit, so 3 digits give 999; the cap of 9 digits keeps it within
		// int range.
		for (int i = 0; i < maxDigits; i++)
			maxVal = 10 * maxVal + 9;
		setText(Integer.toString(initValue));
		// The round trip normalises the text: typing "007" sets value to 7, and this listener then
		// rewrites the text as "7".
		value.addListener((obs, oldVal, newVal) -> setValue(newVal.intValue()));
		textProperty().addListener((obs, oldVal, newVal) -> {
		    if (!newVal.matches(regex))
	    		setText(oldVal);
		    else {
		    	try {
			    	int nvi = Integer.parseInt(newVal);
			    	if (nvi < 0 || nvi == value.intValue())
			    		return;
			    	value.set(nvi);
		    	} catch (NumberFormatException nfe) {
		    		// e.g. empty text: keep the current value
		    		return;					    		
		    	}
		    }
		});
		this.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>(){
			@Override
			public void handle(KeyEvent keyEvent) {
				int cv = value.intValue();
				
				if (keyEvent.getCode() == KeyCode.DOWN) {
					if (cv > 0)
						setValue(value.intValue() - 1);
					keyEvent.consume();
				}

				if (keyEvent.getCode() == KeyCode.UP) {
					if (cv < maxVal)
						setValue(value.intValue() + 1);
					keyEvent.consume();
				}
			}
		});
	}
	
}
