// Stand-in for CircleButton (at.markushi.ui), which no registry serves usably here: a plain ImageView with the constructors a layout inflater needs.
package at.markushi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {

    public CircleButton(Context context) {
        super(context);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
