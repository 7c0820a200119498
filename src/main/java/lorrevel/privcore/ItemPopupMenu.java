/*
 * Wraps a modal ListPopupWindow anchored to a view, filled from the caller's adapter. A tap on a
 * row passes that row's adapter item to the SelectionListener and then dismisses the popup.
 */
package lorrevel.privcore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import lorrevel.core.SelectionListener;

public class ItemPopupMenu implements OnItemClickListener {

	private ListPopupWindow popup;
	private SelectionListener listener;

	public ItemPopupMenu(Context context, View anchorView, int selectableResourceId, ArrayAdapter adapter, SelectionListener listener) {
		this.listener = listener;
		
		popup = new ListPopupWindow(context);
		popup.setAdapter(adapter);
		popup.setAnchorView(anchorView);
		// A zero or negative resource id keeps the platform's default list selector.
		if (selectableResourceId > 0) {
			Drawable selector = context.getResources().getDrawable(selectableResourceId);
			popup.setListSelector(selector);
		}
		popup.setModal(true);
		popup.setOnItemClickListener(this);
	}
	
	public void show() {
		popup.show();
	}
	
	public void setWidth(int width) {
		popup.setWidth(width);
	}
	
	public void setHeight(int height) {
		popup.setHeight(height);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The item is looked up by position in the parent's adapter, so the listener gets the
		// adapter's object, not the row view.
		Object item = parent.getAdapter().getItem(position);
		listener.onSelected(item);
		popup.dismiss();
	}
	

}
