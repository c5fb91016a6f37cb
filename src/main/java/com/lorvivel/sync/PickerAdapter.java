/*
 * Backs a list with one shared row layout. Position 0 shows only a header view; every other
 * position shows text, label, images and a divider that the subclass fills in through bindView.
 * Rows are recycled through a ViewHolder stored in each view's tag, so inflation and view lookups
 * happen once per row view. Subclasses supply getItemText and bindView.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public abstract class PickerAdapter<T> extends ArrayAdapter<T> {

	public PickerAdapter(Context context, int textViewResourceId,
			ArrayList<T> pickerItems) {
		super(context, textViewResourceId, pickerItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View row = convertView;
		// A recycled row already carries its holder in its tag, which lets the inflation and
		// lookups be skipped.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(
					R.layout.lorvivel_sdk_picker_list_item, parent, false);
			holder = new ViewHolder();
			holder.header = row.findViewById(R.id.header);
			holder.text = (TextView) row.findViewById(R.id.text);
			holder.textLabel = (TextView) row.findViewById(R.id.text_label);
			holder.image = (CircleImageView) row.findViewById(R.id.image);
			holder.imageContext = (ImageView) row.findViewById(R.id.image_context);
			holder.addButton = (Button) row.findViewById(R.id.add);
			holder.divider = row.findViewById(R.id.divider);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Position 0 is always the header, so bindView never sees 0. Visibility is set on every
		// call because a recycled row may previously have been either kind.
		if (position == 0) {
			setRowVisibility(holder, false);
		} else {
			setRowVisibility(holder, true);
			bindView(holder, position);
		}

		return row;
	}

    /**
     * Shows the data views and the header in opposite states; the add button is left as it is.
     */
    private static void setRowVisibility(ViewHolder holder, boolean realDataRow) {
    	final int shownVisibility = realDataRow ? View.VISIBLE : View.GONE;
    	final int hiddenVisibility = realDataRow ? View.GONE : View.VISIBLE;
		holder.text.setVisibility(shownVisibility);
		holder.textLabel.setVisibility(shownVisibility);
		holder.image.setVisibility(shownVisibility);
		holder.imageContext.setVisibility(shownVisibility);
		holder.divider.setVisibility(shownVisibility);
		holder.header.setVisibility(hiddenVisibility);
    }
    
    /**
     * Hides the label completely when the text is null or empty, so it takes up no space in the
     * row.
     */
    public static void setLabelText(ViewHolder holder, String text) {
    	holder.textLabel.setText(text);
    	holder.textLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

	protected abstract String getItemText(int position);
	protected abstract void bindView(ViewHolder holder, int position);

	public static final class ViewHolder {
		public View header;
		public TextView text;
		public TextView textLabel;
		public CircleImageView image;
		public ImageView imageContext;
		public Button addButton;
		public View divider;

		protected ViewHolder() {}
	}
}
