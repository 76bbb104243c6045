/*
 * A list preference whose entry values are asset paths to images, shown as pictures in the picker
 * dialog and in a preview on the preference row. The chosen path is stored as a string under the
 * lang_key preference through PreferenceHelper. Building the dialog makes one option per entry
 * value and marks the stored path; tapping a row marks only that option and dismisses the dialog,
 * and onDialogClosed then saves the marked path and redraws the preview. The preference and its
 * adapter share one options list, so marks made by taps are what onDialogClosed reads.
 */
package com.evdetor.logoquizworldflags.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evdetor.logoquizworldflags.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FontPickerPreference extends ListPreference {

	private String selectedPath;
	private List<ListOption> options;

	private Context context;
	private AssetManager assets;
	private Resources resources;

	public FontPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.assets = context.getAssets();
		this.resources = context.getResources();

	}

	private ImageView previewView;
	private CharSequence[] entryValues;

	/**
	 * Decodes the image at selectedPath at full size (sample size 1) into the preview. On a read
	 * error the stack trace is printed and the preview keeps its old image. previewView must
	 * already have been found by onBindView.
	 */
	private void updatePreview() {
		// update preview
		try {

			InputStream is = assets.open(selectedPath);

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = 1;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, o);
			is.close();
			previewView.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// Reads the stored path each time the row is bound, falling back to the langdef default,
		// so the preview follows the saved value.
		selectedPath = PreferenceHelper.getStringPreference(
				context,
				resources.getString(R.string.lang_key),
				resources.getString(R.string.langdef));

		previewView = (ImageView) view.findViewById(R.id.font_picker_preview);

		updatePreview();

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// loop through options and find selected one
		if (options != null) {
			for (int i = 0; i < options.size(); i++) {
				ListOption opt = options.get(i);
				if (opt.selected) {
					// set preference
					PreferenceHelper.putStringPreference(context,
							resources.getString(R.string.lang_key), opt.path);
					selectedPath = opt.path;

					updatePreview();
					return;
				}
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {

		builder.setNegativeButton("Cancel", null);
		// No positive button: a choice is made by tapping a row.
		builder.setPositiveButton(null, null);

		entryValues = getEntryValues();
		if (entryValues == null) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues "
							+ "array which are both the same length");
		}

		String currentValue = PreferenceHelper.getStringPreference(context,
				resources.getString(R.string.lang_key),
				resources.getString(R.string.langdef));

		// make options from entry values
		options = new ArrayList<ListOption>();
		for (int i = 0; i < entryValues.length; i++) {
			// Exact string match; if no entry equals the stored value, no option starts marked and
			// closing saves nothing.
			boolean selected = currentValue.equals(entryValues[i]);
			ListOption opt = new ListOption(entryValues[i], selected);
			options.add(opt);
		}

		ArrayAdapter<ListOption> optionAdapter = new OptionAdapter(
				context, R.layout.item_font_picker_row, options);

		// No dialog click listener is given because each row sets its own click handler in
		// getView.
		builder.setAdapter(optionAdapter, null);
	}

	private static class ListOption {
		private String path;
		private boolean selected;

		public ListOption(CharSequence entryValue, boolean selected) {
			this(entryValue.toString(), selected);
		}

		public ListOption(String entryValue, boolean selected) {
			this.path = entryValue;
			this.selected = selected;
		}
	}

	private class OptionAdapter extends ArrayAdapter<ListOption> {
		private Context context;
		private int layoutId;
		private List<ListOption> options;

		public OptionAdapter(Context context, int layoutId,
				List<ListOption> options) {
			super(context, layoutId, options);
			this.context = context;
			this.layoutId = layoutId;
			this.options = options;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(layoutId, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.flagView = (ImageView) view
						.findViewById(R.id.font_picker_flag);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Set on every call because a recycled view may now show a different position; the
			// click handler reads it back from the view's tag.
			viewHolder.position = position;

			try{
				//open stream
				InputStream is = FontPickerPreference.this.assets.open(options.get(position).path);

				BitmapFactory.Options o  = new BitmapFactory.Options();
				o.inSampleSize = 1;
				Bitmap bitmap = BitmapFactory.decodeStream(is, null, o);
				is.close();
				viewHolder.flagView.setImageBitmap(bitmap);
			}
			catch(IOException e){
				e.printStackTrace();
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder viewHolder = (ViewHolder)v.getTag();

					// Leaves exactly one option marked, the tapped one.
					for (int i=0; i < options.size(); i++){
						if (i == viewHolder.position){
							//selected row
							options.get(i).selected = true;
						} else {
							//unselected row
							options.get(i).selected = false;
						}
					}

					FontPickerPreference.this.getDialog().dismiss();
				}

			});

			return view;
		}
	}

	/**
	 * Caches a row's image view and the position the row currently shows.
	 */
	private static class ViewHolder {
		protected ImageView flagView;
		protected int position;
	}


}
