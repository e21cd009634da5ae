package devs.mulham.horizontalcalendar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

// Stand-in for horizontalcalendar 1.3.4 (devs.mulham.horizontalcalendar, JCenter only, not served by any registry):
// the Builder/ConfigBuilder chain and the calls the app makes. It shows one cell per day of the range (month, day
// number, weekday), marks the selected day, and reports a tapped day, or one selected immediately, to the listener.
public final class HorizontalCalendar {

    private final HorizontalCalendarView calendarView;
    private final int numberOfDatesOnScreen;
    private final boolean showTopText;
    private Calendar startDate, endDate;
    private int selectedPosition;
    private HorizontalCalendarListener calendarListener;
    private final DaysAdapter adapter = new DaysAdapter();

    HorizontalCalendar(Builder builder) {
        calendarView = builder.rootView.findViewById(builder.viewId);
        numberOfDatesOnScreen = builder.numberOfDatesOnScreen;
        showTopText = builder.showTopText;
        startDate = builder.startDate;
        endDate = builder.endDate;
        selectedPosition = Math.max(0, positionOfDate(builder.defaultSelectedDate));
        calendarView.setAdapter(adapter);
        calendarView.scrollToPosition(selectedPosition);
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        this.calendarListener = listener;
    }

    /** Marks date as selected and scrolls to it; with immediate the listener hears of it at once. */
    public void selectDate(Calendar date, boolean immediate) {
        int position = positionOfDate(date);
        if (position < 0) return;
        selectedPosition = position;
        adapter.notifyDataSetChanged();
        if (immediate) {
            // The day is only scrolled into view, here and in the smooth case below, whereas the
            // library centres the selected day in the strip.
            calendarView.scrollToPosition(position);
            if (calendarListener != null) calendarListener.onDateSelected(dateAt(position), position);
        } else {
            calendarView.smoothScrollToPosition(position);
        }
    }

    public void setRange(Calendar startDate, Calendar endDate) {
        Calendar selected = dateAt(selectedPosition);
        this.startDate = startDate;
        this.endDate = endDate;
        selectedPosition = Math.max(0, positionOfDate(selected));
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private static long dayNumber(Calendar c) {
        return (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
    }

    private int count() {
        return (int) (dayNumber(endDate) - dayNumber(startDate)) + 1;
    }

    private int positionOfDate(Calendar date) {
        if (date == null) return -1;
        long position = dayNumber(date) - dayNumber(startDate);
        return position < 0 || position >= count() ? -1 : (int) position;
    }

    private Calendar dateAt(int position) {
        Calendar c = (Calendar) startDate.clone();
        c.add(Calendar.DAY_OF_MONTH, position);
        return c;
    }

    private class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.DayHolder> {

        class DayHolder extends RecyclerView.ViewHolder {
            final TextView top, middle, bottom;

            DayHolder(LinearLayout cell, TextView top, TextView middle, TextView bottom) {
                super(cell);
                this.top = top;
                this.middle = middle;
                this.bottom = bottom;
            }
        }

        @NonNull
        @Override
        public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            int width = parent.getWidth() > 0 ? parent.getWidth() / numberOfDatesOnScreen
                    : (int) (64 * parent.getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView top = new TextView(parent.getContext());
            TextView middle = new TextView(parent.getContext());
            TextView bottom = new TextView(parent.getContext());
            middle.setTextSize(20);
            for (TextView t : new TextView[]{top, middle, bottom}) {
                t.setGravity(Gravity.CENTER);
                cell.addView(t);
            }
            top.setVisibility(showTopText ? View.VISIBLE : View.GONE);
            return new DayHolder(cell, top, middle, bottom);
        }

        @Override
        public void onBindViewHolder(@NonNull final DayHolder holder, int position) {
            Calendar date = dateAt(position);
            Locale locale = Locale.getDefault();
            // The text formats and colours are fixed here, whereas the library's ConfigBuilder
            // lets the app set them.
            holder.top.setText(new SimpleDateFormat("MMM", locale).format(date.getTime()));
            holder.middle.setText(new SimpleDateFormat("dd", locale).format(date.getTime()));
            holder.bottom.setText(new SimpleDateFormat("EEE", locale).format(date.getTime()));
            boolean selected = position == selectedPosition;
            holder.itemView.setBackgroundColor(selected ? Color.parseColor("#1E88E5") : Color.TRANSPARENT);
            int textColor = selected ? Color.WHITE : Color.parseColor("#9E9E9E");
            holder.top.setTextColor(textColor);
            holder.middle.setTextColor(textColor);
            holder.bottom.setTextColor(textColor);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getBindingAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) selectDate(dateAt(pos), true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return count();
        }
    }

    public static class Builder {
        final View rootView;
        final int viewId;
        Calendar startDate, endDate, defaultSelectedDate;
        int numberOfDatesOnScreen = 5;
        boolean showTopText = true;

        public Builder(View rootView, int viewId) {
            this.rootView = rootView;
            this.viewId = viewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int numberOfItemsOnScreen) {
            this.numberOfDatesOnScreen = numberOfItemsOnScreen;
            return this;
        }

        public ConfigBuilder configure() {
            return new ConfigBuilder(this);
        }

        public Builder defaultSelectedDate(Calendar date) {
            this.defaultSelectedDate = date;
            return this;
        }

        public HorizontalCalendar build() {
            if (startDate == null || endDate == null) throw new IllegalStateException("range() must be set");
            if (defaultSelectedDate == null) defaultSelectedDate = Calendar.getInstance();
            return new HorizontalCalendar(this);
        }
    }

    public static class ConfigBuilder {
        private final Builder builder;

        ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        public ConfigBuilder showTopText(boolean value) {
            builder.showTopText = value;
            return this;
        }

        public Builder end() {
            return builder;
        }
    }
}
