package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

// Stand-in for horizontalcalendar 1.3.4's listener (the library is not served by any registry): only the member the app overrides.
public abstract class HorizontalCalendarListener {

    public abstract void onDateSelected(Calendar date, int position);
}
