/*
 * Binds the activity's shared AppInfo list to app_row views for a ListView and mirrors each row's
 * checkbox into that AppInfo's isChecked flag. getView reuses convertView when given one and fills
 * in the name, icon, version and size text. While a size is still zero it asks the activity's
 * pkgHelper to fetch it. Each row view is tagged with its package name so the activity can find it
 * for click handling and later size updates. The list is the activity's own object, so selection
 * written here is what the activity's select and delete logic reads.
 */
package com.ellano.softmanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellano.util.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class AppListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {	
	
	private FastSoftManagerProActivity context;
	
	private List<AppInfo> appList;

    private SimpleDateFormat sdf;
    private String sizecode = "";
    
	/**
	 * Keeps the caller's list itself rather than a copy, so isChecked changes made here are seen
	 * by the activity.
	 */
	public AppListAdapter(FastSoftManagerProActivity context, List<AppInfo> appList) {
		this.context = context;
		this.appList = appList;
		this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.sizecode = this.context.getString(R.string.codesize);		
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final AppInfo appInfo = appList.get(position);
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.app_row, null);
		}

		if (v != null) {			
			TextView text = (TextView) v.findViewById(R.id.text);
			ImageView img = (ImageView) v.findViewById(R.id.icon);
			TextView version = (TextView) v.findViewById(R.id.version);
			TextView size = (TextView) v.findViewById(R.id.size);
			CheckBox sc = (CheckBox) v.findViewById(R.id.checked);

			if (text != null) {
				// All whitespace is removed before display, so a name like "My App" shows as
				// "MyApp".
				text.setText(appInfo.name.replaceAll("\\s", ""));
			}
			if (img != null) {
				img.setImageDrawable(appInfo.icon);				
			}
			if (version != null) {
				String vn = appInfo.versionName;
				if (vn == null) {
					vn = "无";
				}
				version.setText("版本: " + vn);
			}
			if (size != null) {
				// A zero size triggers a fetch through pkgHelper, but this row still shows the
				// zero size for now; the activity's WHAT_PACKAGE_STATS handling later rewrites the
				// text of the row it finds by the package tag set below.
				if(appInfo.size == 0){
					context.pkgHelper.doGetPkgSize(appInfo.packageName);
					Utils.i("getView: size is 0!");
				}
				size.setText("大小: " + Utils.formatFileSize(appInfo.size));										
			}
			if (sc != null) {				
				// The tag is set before setChecked, so if setChecked fires onCheckedChanged on a
				// recycled row, it writes to this item's AppInfo (the same value) instead of the
				// AppInfo the view showed before.
				sc.setOnCheckedChangeListener(this);
				sc.setTag(appInfo);
				sc.setChecked(appInfo.isChecked);					
			}
			// The package-name tag is how the activity's onItemClick and its size-update handler
			// find this row.
			v.setTag(appInfo.packageName);
		}

		return v;
	}
	
	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is rebuilt.
		return position;
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
		Object appObj = checkBox.getTag();
		Utils.i("onCheckedChanged"+checked);
		// Only checkboxes tagged by getView with an AppInfo update a flag; other tags are ignored.
		if(appObj != null && appObj instanceof AppInfo){
			((AppInfo) appObj).isChecked = checked;
		}
	}
}
