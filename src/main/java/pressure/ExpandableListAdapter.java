/*
 * Feeds an ExpandableListView with two-level rows. Group titles come from groupList by position,
 * and each group's child texts and icon resource ids are looked up in two maps keyed by that
 * title. A child index must therefore be valid in both the title list and the icon list of the
 * same group. Child counts come only from the title map, ids are the raw positions, and row views
 * are inflated once and then reused through convertView.
 */
package pressure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landera.ascaso.R;

import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private List<String> groupList; 
	/**
	 * An Activity rather than a plain Context is kept because getChildView calls getLayoutInflater
	 * on it.
	 */
	private Activity context;
	private Map<String,List<String>> titleCollection;
	private Map<String,List<Integer>> iconCollections;
	private Map<String,List<String>> subTitleCollections;
	
	public ExpandableListAdapter(Activity context, List<String> groupList,
			Map<String,List<String>> titleCollection, Map<String,List<Integer>> iconCollections) {
		this.context = context;
		this.titleCollection = titleCollection;
		this.groupList = groupList;
		this.iconCollections = iconCollections;
	}

	/**
	 * Throws if the group title is missing from the map or the child index is out of range; child
	 * counts come from titleCollection.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return titleCollection.get(groupList.get(groupPosition)).get(childPosition);
	}
	
	/**
	 * Mirrors getChild but reads the icon map; getChildView unboxes the result to an int resource
	 * id, so a group title missing from iconCollections fails there.
	 */
	public Object getChildIcon(int groupPosition, int childPosition) {
		return iconCollections.get(groupList.get(groupPosition)).get(childPosition);
	}
 
	/**
	 * Ids are plain positions, and hasStableIds reports true, so reordering groupList or a child
	 * list changes which item an id refers to.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		final String childTitle = (String) getChild(groupPosition, childPosition);
		// Unboxing throws NullPointerException if the icon list holds null at this index.
		final int icon = (Integer) getChildIcon(groupPosition, childPosition);
		LayoutInflater inflater = context.getLayoutInflater();
 
		// A recycled row is reused as is; text and icon are set on every call, so a reused row
		// never keeps the previous child's content.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child_item, null);
		}
 
		TextView item = (TextView) convertView.findViewById(R.id.childTitle);
		item.setText(childTitle);
		ImageView itemIcon = (ImageView) convertView.findViewById(R.id.childIcon);
		itemIcon.setImageResource(icon);
		return convertView;
	}
 
	public int getChildrenCount(int groupPosition) {
		return titleCollection.get(groupList.get(groupPosition)).size();
	}
 
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}
 
	public int getGroupCount() {
		return groupList.size();
	}
 
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
 
	public View getGroupView(int groupPosition, boolean isExpanded,
	View convertView, ViewGroup parent) {
		String groupTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.group_item, null);
		}
 
		TextView item = (TextView) convertView.findViewById(R.id.laptop);
		// Bold is applied on every bind, so a recycled group row always gets it.
		item.setTypeface(null, Typeface.BOLD);
		item.setText(groupTitle);
		return convertView;
	}
 
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
}
