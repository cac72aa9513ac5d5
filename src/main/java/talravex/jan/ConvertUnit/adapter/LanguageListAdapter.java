/*
 * Builds the rows of a language picker. Each row shows a display name, a check image marking the
 * row whose code matches the selected code, and a flag drawable found by that code. The items and
 * codes arrays are read at the same position, so they must be the same length and in the same
 * order.
 */
package talravex.jan.ConvertUnit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import talravex.jan.ConvertUnit.R;
import talravex.jan.ConvertUnit.model.ViewHolder;

public class LanguageListAdapter extends ArrayAdapter<String> {
	private Context context;
	private String[] items;
	private String[] codes;
	private String selectedCode;

	public LanguageListAdapter(Context context, int textViewResourceId, String[] items, String[] codes, String selectedCode) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.codes = codes;
		this.selectedCode = selectedCode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder keeps the three child views in the row's tag, so a recycled row skips the
		// findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_language_list, null);

			holder = new ViewHolder();
			holder.textView = convertView.findViewById(R.id.txtItem);
			holder.checkView = convertView.findViewById(R.id.imgCheck);
			holder.flagView = convertView.findViewById(R.id.imgFlag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(this.items[position]);

		// The compare ignores case, so "EN" and "en" both mark the row, and a null selectedCode
		// marks no row.
		if (this.codes[position].equalsIgnoreCase(selectedCode)) {
			holder.checkView.setAlpha(1.0f);
			holder.checkView.setImageResource(R.drawable.checkbox_selected);
		} else {
			holder.checkView.setAlpha(0.6f);
			holder.checkView.setImageResource(R.drawable.checkbox_unselected);
		}

		// The drawable name comes from the code, e.g. code "de" gives "flag_de", and getIdentifier
		// returns 0 when no drawable has that name.
		String flagName = "flag_" + this.codes[position];
		int res = context.getResources().getIdentifier(flagName, "drawable", context.getPackageName());
		if (res != 0) {
			holder.flagView.setImageResource(res);
		}

		return convertView;
	}
}
