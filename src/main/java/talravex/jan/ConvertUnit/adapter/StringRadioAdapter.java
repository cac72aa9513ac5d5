/*
 * Builds single-choice dialog rows from plain strings and checks the one row whose index equals
 * the position given at construction. Each row is inflated once and then reused through a
 * ViewHolder kept in the view's tag.
 */
package talravex.jan.ConvertUnit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import talravex.jan.ConvertUnit.R;
import talravex.jan.ConvertUnit.model.ViewHolder;

public class StringRadioAdapter extends ArrayAdapter<String> {
	private Context context;
	private String[] items;
	private int selectedPosition;

	public StringRadioAdapter(Context context, int textViewResourceId, String[] items, int selectedPosition) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_dialog_radiogroup_list, null);

			holder = new ViewHolder();
			holder.textView = convertView.findViewById(R.id.txtItem);
			holder.checkView = convertView.findViewById(R.id.imgCheck);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(this.items[position]);

		// Selection goes by index only, so a selectedPosition of -1 or one past the array checks
		// no row. Unchecked rows get the dimmed image at 0.6 alpha.
		if (position == selectedPosition) {
			holder.checkView.setAlpha(1.0f);
			holder.checkView.setImageResource(R.drawable.checkbox_selected);
		} else {
			holder.checkView.setAlpha(0.6f);
			holder.checkView.setImageResource(R.drawable.checkbox_unselected);
		}

		return convertView;
	}
}
