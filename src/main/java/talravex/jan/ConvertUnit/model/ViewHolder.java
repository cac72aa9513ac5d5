/*
 * Holds a list row's text, check and flag views for reuse. Rows built without a flag leave
 * flagView null.
 */
package talravex.jan.ConvertUnit.model;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public TextView textView;
	public ImageView checkView;
	public ImageView flagView;
}
