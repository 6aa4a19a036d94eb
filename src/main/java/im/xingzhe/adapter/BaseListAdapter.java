/*
 * Holds a mutable list of items behind an Android BaseAdapter and leaves getView to subclasses.
 * Each add, insert, delete or clear method changes the backing list and then calls
 * notifyDataSetChanged so the attached list view redraws. The constructor replaces a null list
 * with an empty ArrayList, so the mutators can use items directly. The loaded, editable and
 * listener fields are only stored or reset here, and nothing in this class reads them.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter{
	
	protected Context context;
	protected List<T> items;
	
	protected boolean loaded = false;
	
	protected boolean editable = false;
	
	protected Refreshable listener;
	
	
	public BaseListAdapter(Context context) {
		this(context, null);
	}
	
	/**
	 * The given list is stored by reference, so the caller and the adapter share it, and outside
	 * changes show up at the next redraw.
	 */
	public BaseListAdapter(Context context, List<T> items) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null !");
		}
		this.context = context;
		this.items  = items;
        if (items == null) {
			this.items  = new ArrayList<T>();
		}
	}
	
	public void setListener(Refreshable listener){
		this.listener = listener;
	}
	
	public void resetLoaded() {
		this.loaded = false;
	}
	
	public void setEditable(boolean editable){
		this.editable = editable;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id shifts whenever rows before it are
		// inserted or deleted.
		return position;
	}

	
	/**
	 * With clear false this appends, so reloadItems(list, false) behaves like appendItems(list).
	 */
	public void reloadItems(List<T> addedItems, boolean clear){
		if (clear) {
			this.items.clear();
		}
		this.items.addAll(addedItems);		
		this.notifyDataSetChanged();
	}
	
	public void addItem(T item){
		items.add(item);
		this.notifyDataSetChanged();
	}
	
	public void insertItem(int position, T item){
		items.add(position, item);
		this.notifyDataSetChanged();
	}
	
	public void insertItems(int position, List<T> items){
		this.items.addAll(position, items);
		this.notifyDataSetChanged();
	}
	
	public void appendItems(List<T> items){
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
	
	public T delete(int position){
		T item = items.remove(position);
		this.notifyDataSetChanged();
		return item;
	}
	
	/**
	 * remove(Object) drops only the first equal element, and the view is refreshed only when
	 * something was actually removed.
	 */
	public boolean delete(T item){
		boolean removed = items.remove(item);
		if(removed){
			this.notifyDataSetChanged();
		}
		return removed;
	}
	public void clearItems(){
		items.clear();
		this.notifyDataSetChanged();
	}

	
}
