/*
 * Shows AssignMedal's users in rows, each with a medal checkbox, and narrows them by a piece of
 * name. The full list stays in users while shown points at the current filter result, and
 * getCount, getItem and getView all read shown. A tick writes both flags onto the user object
 * itself, so the change lives in the shared list, lasts through filtering, and then has
 * AssignMedal redraw its strip.
 */
package com.renvarix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * AssignMedal's users, filtered by name. A user with a medal for the case is ticked, and one given it
 * before cannot be unticked. Ticking marks a new medal, which Done sends, and redraws the strip of
 * medal names.
 */
public class AssignMedalAdapter extends BaseAdapter implements Filterable {

	private final AssignMedal activity;
	private final List<AssignMedalUserList> users;
	/**
	 * Starts as the very same list as users; publishResults only swaps in a new list and never
	 * edits users.
	 */
	private List<AssignMedalUserList> shown;

	public AssignMedalAdapter(AssignMedal activity, List<AssignMedalUserList> users) {
		this.activity = activity;
		this.users = users;
		this.shown = users;
		// Fills the strip once from the flags the users already carry.
		AssignMedal.filltextbox();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public AssignMedalUserList getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.assign_medal_item, parent, false);
		}
		final AssignMedalUserList user = shown.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getUserName());
		((TextView) convertView.findViewById(R.id.tv_details)).setText(user.getlocation());
		activity.imageLoader.displayImage(user.getprofilepic(), (ImageView) convertView.findViewById(R.id.iv_icon));
		CheckBox medal = (CheckBox) convertView.findViewById(R.id.cbMedal);
		// A recycled row still holds the previous user's listener, and setChecked would fire it
		// and write this user's state onto that user.
		medal.setOnCheckedChangeListener(null);
		medal.setChecked(user.getisMedalAssigned());
		// Locked only for a medal given earlier: assigned true and new false gives disabled, while
		// one ticked now (new true) stays enabled so it can be unticked.
		medal.setEnabled(!user.getisMedalAssigned() || user.getisNewMedal());
		medal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				user.setisNewMedal(checked);
				// filltextbox shows the names of users with a medal.
				user.setisMedalAssigned(checked);
				AssignMedal.filltextbox();
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence text) {
				// Both sides are lowered in English, so matching ignores case; an empty key
				// matches every name.
				String key = text.toString().toLowerCase(Locale.ENGLISH);
				List<AssignMedalUserList> found = new ArrayList<AssignMedalUserList>();
				// Always searches the full users, not shown, so deleting letters brings rows back.
				for (AssignMedalUserList user : users) {
					if (user.getUserName().toLowerCase(Locale.ENGLISH).contains(key)) {
						found.add(user);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence text, FilterResults results) {
				shown = (List<AssignMedalUserList>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
