package nl.brabetor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose options may be any views with an id (e.g. a label with a count), not only
 * RadioButtons: a tap checks the option, the checked option is marked selected and the others not,
 * and the OnCheckedChangeListener gets its id.
 */
public class MyRadioGroup extends RadioGroup {

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> check(v.getId()));
    }

    @Override
    public void check(int id) {
        super.check(id);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i).getId() == id);
        }
    }
}
