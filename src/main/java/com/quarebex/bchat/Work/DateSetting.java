/*
 * Lets the user tick weekdays in a seven-row list and stores the ticked days in shared
 * preferences. onCreate loads the saved choice into isCheck through getDate before building the
 * list, so the adapter draws the saved ticks on first display. Each row tap flips both the row's
 * tick image and its isCheck flag. The top-right confirm button runs saveDate and then closes the
 * screen.
 */
package com.quarebex.bchat.Work;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarebex.bchat.ParentActivity;
import com.quarebex.bchat.R;

public class DateSetting extends ParentActivity {

	private ListView listView;
	/**
	 * Row labels. A row's position is the day index that is written to and read back from storage,
	 * with position 0 as the first label.
	 */
	private String[] weekText = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	TextView textview;
	ImageView imageview;
	/**
	 * One flag per row, 1 for ticked and 0 otherwise, indexed the same way as weekText.
	 */
	int[] isCheck = new int[7];
	String result = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worksign_datesetting);
		aq.id(R.id.actionbar_title).text("签到设置");
		aq.id(R.id.back_top_tv_right).text("确定");
		getDate();
		listView = (ListView) findViewById(R.id.datesettinglist);
		listView.setAdapter(new dateSettingAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView iv = (ImageView) view.findViewById(R.id.ItemImage);

				// The visible tick is taken as the current state, so the image and the isCheck
				// flag are flipped together to stay in step.
				if (iv.getVisibility() == View.INVISIBLE) {
					iv.setVisibility(View.VISIBLE);
					isCheck[position] = 1;
				} else {
					iv.setVisibility(View.INVISIBLE);
					isCheck[position] = 0;
				}
			}
		});
		findViewById(R.id.back_top_tv_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveDate();
						finish();
					}
				});
	}

	class dateSettingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return weekText.length;
		}

		@Override
		public String getItem(int position) {
			return weekText[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.work_sign_location_addr, null);
			}
			textview = (TextView) convertView.findViewById(R.id.ItemTitle);
			imageview = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			textview.setText(weekText[position]);
			imageview.setImageResource(R.drawable.record_sure);
			// Visibility is set from isCheck on every bind, so a recycled row never keeps the tick
			// of the row it showed before.
			if(isCheck[position] ==1){
				imageview.setVisibility(View.VISIBLE);
			}else{
				imageview.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	public void OnClickTopLeft(View v) {
		finish();
	}

	private void saveDate() {
		result = "";
		// Ticked indexes are joined as digits. For example, ticks on rows 1 and 3 give "13", and
		// no ticks give an empty string.
		for (int i = 0; i < isCheck.length; i++) {
			if (isCheck[i] == 1) {
				result += i;
			}
		}
		SharedPreferences sharedatab = getSharedPreferences("DateSetting", 0);
		SharedPreferences.Editor mEditor = sharedatab.edit();
		mEditor.putString("datesetting", result);
		mEditor.commit();
	}

	private void getDate() {
		SharedPreferences sharedatab = getSharedPreferences("DateSetting", 0);
		String test = sharedatab.getString("datesetting", "");
		if (test == null || test.equals("")) {
		} else {
			// Splitting on an empty pattern yields one-character pieces, so "13" gives "1" and
			// "3". Any empty piece is skipped below, and each digit turns its row on.
			String[] split = test.split("");
			for (int i = 0; i < split.length; i++) {
				if(!split[i].equals("")){
					isCheck[Integer.parseInt(split[i])] = 1;
				}
			}
		}
	}
}
