/*
 * Builds single-choice dialog rows from a list of units, showing each unit's name and a check
 * image on the unit whose own position field equals the selected position. The list is not handed
 * to the superclass, so getCount and getView read it directly.
 */
package talravex.jan.ConvertUnit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import talravex.jan.ConvertUnit.R;
import talravex.jan.ConvertUnit.model.UnitModel;
import talravex.jan.ConvertUnit.model.ViewHolder;

public class UnitModelAdapter extends ArrayAdapter<String> {
	private Context context;
	private ArrayList<UnitModel> units;
	private int selectedPosition;

	public UnitModelAdapter(Context context, int textViewResourceId, ArrayList<UnitModel> units, int selectedPosition) {
		super(context, textViewResourceId);
		this.context = context;
		this.units = units;
		this.selectedPosition = selectedPosition;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		if (null != units) {
			return units.size();
		}
		return 0;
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

		UnitModel unit = units.get(position);

		holder.textView.setText(unit.getName());

		// This compares the unit's stored position, not the row index. For example, if row 0 holds
		// a unit with position 3 and selectedPosition is 3, row 0 is checked.
		if (unit.getPosition() == selectedPosition) {
			holder.checkView.setAlpha(1.0f);
			holder.checkView.setImageResource(R.drawable.checkbox_selected);
		} else {
			holder.checkView.setAlpha(0.6f);
			holder.checkView.setImageResource(R.drawable.checkbox_unselected);
		}

		return convertView;
	}
}
