/*
 * Binds a list of Cheat objects into rows with a name, a description, a checkbox and two image
 * buttons. Each row forwards button taps and checkbox changes to the owning CheatsActivity by row
 * position. A checkbox change also writes the new state into that cheat's enabled field before the
 * activity is told.
 */
package dramevio.framework.ui.cheats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import com.galrino.cimodrama.R;

public class CheatAdapter extends ArrayAdapter<Cheat> {
	LayoutInflater inflater;
	/**
	 * The activity that receives every row callback: both button actions and the change notice.
	 */
	CheatsActivity activity;

	public CheatAdapter(CheatsActivity context, List<Cheat> items) {
		// Resource id 0 is passed because getView below always inflates its own layout instead of
		// using ArrayAdapter's default row view.
		super(context, 0, items);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = context;
	}

	private void onFirstButtonClick(int position, View v) {
		activity.onFirstAction(position);
	}

	private void onSecondButtonClick(int position, View v) {
		activity.onSecondAction(position);
	}

	private void onCheckChanged(int position, CompoundButton v, boolean isChecked) {
		Cheat item = getItem(position);
		// The Cheat is changed in place in the list given to the constructor, so the activity
		// reads the new state from that same list when onCheatsChanged runs.
		item.enabled = isChecked;
		activity.onCheatsChanged();
	}

	@Override
	public View getView(final int me, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a new row is inflated from cheat_item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cheat_item, null);
		}

		TextView name = (TextView) convertView.findViewById(R.id.cheat_name);
		TextView descrip = (TextView) convertView.findViewById(R.id.cheat_description);

		Cheat item = getItem(me);
		CheckBox enabled = (CheckBox) convertView.findViewById(R.id.cheat_enabled);
		ImageButton btn1 = (ImageButton) convertView.findViewById(R.id.cheat_first_button);
		ImageButton btn2 = (ImageButton) convertView.findViewById(R.id.cheat_second_button);

		name.setText(item.name);
		descrip.setText(item.description);
		// a recycled row's old listener would write this state into the cheat it showed before
		enabled.setOnCheckedChangeListener(null);
		enabled.setChecked(item.enabled);

		// Listeners are replaced on every bind, so a recycled row reports its current position,
		// not the one it showed before.
		btn1.setOnClickListener((View v) -> onFirstButtonClick(me, v));
		btn2.setOnClickListener((View v) -> onSecondButtonClick(me, v));
		// This is attached only after setChecked above, so restoring the saved state does not fire
		// onCheatsChanged.
		enabled.setOnCheckedChangeListener((CompoundButton b, boolean checked) -> onCheckChanged(me, b, checked));

		return convertView;
	}
}
