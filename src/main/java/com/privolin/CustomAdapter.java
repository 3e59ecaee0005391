/*
 * Binds a list of raw_data rows to a ListView. Every row inflates the same layout and shows team
 * names, team logos, the game time and a date header. The list calls getView for each visible
 * position, and the ViewHolder kept in a row's tag lets a recycled row skip the findViewById
 * lookups. The list given to the constructor is held by reference, so changes made to it appear
 * after notifyDataSetChanged.
 */
package com.privolin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

class CustomAdapter extends BaseAdapter {
	private ArrayList<raw_data> mData = new ArrayList<raw_data>();

	/**
	 * Positions that getItemViewType reports as separators; addSectionHeaderItem records the index
	 * of the current last item.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	private LayoutInflater mInflater;

	private final static int TYPE_ITEM = 0;
	private final static int TYPE_SEPARATOR = 1;
	public Context ctx;

	/**
	 * The context is kept because getView needs it to look up the logo drawables.
	 */
	public CustomAdapter(Context context, ArrayList<raw_data> raw_data_arr) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = raw_data_arr;
		ctx = context;
	}

	public void addItem(final String item) {
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(final String item) {
		sectionHeader.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return, which are TYPE_ITEM and
		// TYPE_SEPARATOR.
		return 2;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public raw_data getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		getItemViewType(position);
		// Only a new row has to be inflated and wired; a recycled row already carries its holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.snippet_item1, null);
			holder.txtFirstteam = convertView.findViewById(R.id.text);
			holder.txtSecondteam = convertView
					.findViewById(R.id.txtSecondteam);
			holder.txtTime = convertView.findViewById(R.id.txtTime);
			holder.imgFirstTeamLogo = convertView
					.findViewById(R.id.imgFirstTeamLogo);
			holder.imgSecondTeamLogo = convertView
					.findViewById(R.id.imgSecondTeamLogo);
			holder.txtHeader = convertView
					.findViewById(R.id.textSeparator);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtFirstteam.setText(mData.get(position).gethometeam());
		holder.txtSecondteam.setText(mData.get(position).getawayteam());

		String homeLogoName = mData.get(position).gethome_tcode().toLowerCase();
		// Team codes are lowercased to match drawable names. getIdentifier returns 0 when no
		// drawable matches, and the logo is then left without a background.
		int homeLogoId = ctx.getResources().getIdentifier(
				homeLogoName, "drawable", ctx.getPackageName());
		holder.imgFirstTeamLogo.setBackgroundResource(homeLogoId);
		
		String awayLogoName = mData.get(position).getaway_tcode().toLowerCase();
		int awayLogoId = ctx.getResources().getIdentifier(
				awayLogoName, "drawable", ctx.getPackageName());
		holder.imgSecondTeamLogo.setBackgroundResource(awayLogoId);
		holder.txtTime.setText(mData.get(position).gettime());

		// Every row shows its header, for example "Sunday, September 07" built from getday,
		// getMonth and getDayNum.
		holder.txtHeader.setVisibility(View.VISIBLE);
		holder.txtHeader.setText(mData.get(position).getday() + ", "
				+ mData.get(position).getMonth() + " " + mData.get(position).getDayNum());

		return convertView;
	}

	public static class ViewHolder {
		public TextView txtFirstteam;

		public TextView txtSecondteam;
		public TextView txtTime;
		public TextView txtHeader;
		public ImageView imgFirstTeamLogo;
		public ImageView imgSecondTeamLogo;
	}

}
