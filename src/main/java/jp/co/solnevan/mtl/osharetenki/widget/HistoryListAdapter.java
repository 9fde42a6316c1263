/*
 * Lists strings, putting each one into the historylist_item_text TextView of the given row layout.
 * getView inflates a row only when no recycled view is offered, then bindView writes the string at
 * that position into the row.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;

public class HistoryListAdapter extends ArrayAdapter<String> {

	private List<String> itemList;
	private LayoutInflater inflater;
	private int resourceId;

	public HistoryListAdapter(Context context, int resource,
			List<String> itemList) {
		super(context, resource, itemList);

		this.itemList = itemList;
		this.resourceId = resource;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			// Inflating with a null parent means the root layout params in the row XML are not
			// applied.
			view = inflater.inflate(resourceId, null);
		} else {
			view = convertView;
		}
		bindView(view, position);

		return view;
	}

	public void bindView(View view, int position) {
		final TextView text_kind = (TextView) view
				.findViewById(R.id.historylist_item_text);

		// position must be a valid index into itemList, otherwise get throws.
		final String textString = itemList.get(position);
		text_kind.setText(textString);
	}

}
