// Stand-in for AwesomeValidation (com.basgeekball.awesomevalidation), which no registry serves usably here: checks each registered field against its pattern, with the members this app calls.
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** BASIC style: a field whose whole text does not match its pattern gets its error message through setError. */
public class AwesomeValidation {

    private final List<EditText> editTexts = new ArrayList<>();
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(Activity activity, int viewId, Pattern pattern, int errMsgId) {
        editTexts.add((EditText) activity.findViewById(viewId));
        patterns.add(pattern);
        errors.add(activity.getResources().getString(errMsgId));
    }

    public boolean validate() {
        boolean valid = true;
        for (int i = 0; i < editTexts.size(); i++) {
            EditText editText = editTexts.get(i);
            if (patterns.get(i).matcher(editText.getText()).matches()) {
                editText.setError(null);
            } else {
                editText.setError(errors.get(i));
                valid = false;
            }
        }
        return valid;
    }
}
