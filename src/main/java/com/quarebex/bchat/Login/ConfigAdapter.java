/*
 * Binds each ConfigEntity in the list shared with Config to a row. In edit mode a row shows a
 * delete icon and an editable name that is written back into the list as the user types. Otherwise
 * the name is read-only, the selected row shows its llJoin view, and tapping the row selects it.
 * The clicked row's position travels in the view tag, and clickListener casts context to Config,
 * so this adapter only works inside that activity.
 */
package com.quarebex.bchat.Login;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarebex.bchat.R;
import com.quarebex.bchat.SeiviceReturn.ConfigEntity;

import java.util.List;

public class ConfigAdapter extends BaseAdapter {
	private Context context;
	private List<ConfigEntity> departs;
	/**
	 * Set directly by Config when the edit mode toggles, and read on every bind.
	 */
	public boolean isEdit;

	public ConfigAdapter(Context context, List<ConfigEntity> departs) {
		this.context = context;
		this.departs = departs;
	}

	@Override
	public int getCount() {
		return departs == null ? 0 : departs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.login_config_item, null);
			holder.etName = (EditText) convertView.findViewById(R.id.etName);
			holder.llJoin = (LinearLayout) convertView.findViewById(R.id.llJoin);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
			holder.llConfig = (LinearLayout) convertView
					.findViewById(R.id.llConfig);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ConfigEntity depart = departs.get(position);
		if (depart != null) {
			// a recycled row must not keep writing into the entry it showed before
			if (holder.textWatcher != null) {
				holder.etName.removeTextChangedListener(holder.textWatcher);
				holder.textWatcher = null;
			}
			// The text is set after the old watcher is removed and before a new one is added, so
			// this call never writes into any entry.
			holder.etName.setText(depart.departName);
			if (isEdit) {
				holder.ivDel.setVisibility(View.VISIBLE);
				holder.etName.setEnabled(true);
				holder.etName.setFocusable(true);
				holder.etName.setFocusableInTouchMode(true);
				holder.llJoin.setVisibility(View.GONE);
				// Each bind captures the row's current position, so the watcher updates the entry
				// the row now shows.
				final int textPos=position;
				holder.textWatcher = new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					public void afterTextChanged(Editable s) {
						ConfigEntity ce = departs.get(textPos);
						ce.departName = s.toString();
						departs.remove(textPos);
						departs.add(textPos, ce);
					}
				};
				holder.etName.addTextChangedListener(holder.textWatcher);
			} else {
				// No watcher is attached in this branch, so the disabled name field cannot change
				// the list.
				holder.ivDel.setVisibility(View.GONE);
				holder.etName.setEnabled(false);
				holder.etName.setFocusable(false);
				if (depart.selected) {
					holder.llJoin.setVisibility(View.VISIBLE);
				} else {
					holder.llJoin.setVisibility(View.GONE);
				}
				// Bound only outside edit mode; a recycled row keeps this listener in edit mode,
				// which is why clickListener checks isEdit.
				holder.llConfig.setOnClickListener(clickListener);
				holder.llConfig.setTag(position);
			}

		}
		// Bound for every row, but the icon is visible only in edit mode.
		holder.ivDel.setOnClickListener(clickListener);
		holder.ivDel.setTag(position);
		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivDel:
				int delPos = (Integer) v.getTag();
				((Config) context).delDepart(delPos);
				break;
			case R.id.llConfig:
				// Ignores row taps during editing, including taps on rows that kept their listener
				// after recycling.
				if (!isEdit) {
					int position = (Integer) v.getTag();
					((Config) context).changeState(position);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Caches the row's views, and holds the current watcher so the next bind can detach it.
	 */
	private class ViewHolder {
		EditText etName;
		LinearLayout llJoin;
		ImageView ivDel;
		LinearLayout llConfig;
		TextWatcher textWatcher;
	}

}
