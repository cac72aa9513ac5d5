package talravex.jan.ConvertUnit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import talravex.jan.ConvertUnit.R;
import talravex.jan.ConvertUnit.model.UnitCategory;
import talravex.jan.ConvertUnit.model.ViewHolder;

public class UnitEntryAdapter extends ArrayAdapter<String> {
	private Context context;
	private ArrayList<UnitCategory> categories;
	private int selectedId;

	/**
	 * The category list is not handed to the superclass, so getCount and getView read it directly and
	 * the base adapter's own item list stays empty.
	 */
	public UnitEntryAdapter(Context context, int textViewResourceId, ArrayList<UnitCategory> categories, int selectedId) {
		super(context, textViewResourceId);
		this.context = context;
		this.categories = categories;
		this.selectedId = selectedId;
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty dialog, not a crash.
		if (null != categories) {
			return categories.size();
		}
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Views are inflated with no parent, so layout params from the row's root are dropped.
			convertView = inflater.inflate(R.layout.item_dialog_radiogroup_list, null);

			holder = new ViewHolder();
			holder.textView = convertView.findViewById(R.id.txtItem);
			holder.checkView = convertView.findViewById(R.id.imgCheck);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UnitCategory category = categories.get(position);

		holder.textView.setText(category.getTitle());

		// The match uses the category's own id, not the row index, so rows stay correct
		// after reordering.
		if (category.getId() == selectedId) {
			holder.checkView.setAlpha(1.0f);
			holder.checkView.setImageResource(R.drawable.checkbox_selected);
		} else {
			holder.checkView.setAlpha(0.6f);
			holder.checkView.setImageResource(R.drawable.checkbox_unselected);
		}

		return convertView;
	}
}
