// Stand-in for the calendar library (outside code that can't be had): a plain View with the three
// constructors that its subclasses call.
package com.telerik.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RadCalendarView extends View {

    public RadCalendarView(Context context) {
        super(context);
    }

    public RadCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
