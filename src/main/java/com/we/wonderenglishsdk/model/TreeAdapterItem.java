/*
 * Abstract base for items in an expandable tree list that are also LitePal records, with
 * subclasses supplying the row layout id.
 */
package com.we.wonderenglishsdk.model;

import java.io.Serializable;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public abstract class TreeAdapterItem extends DataSupport implements Serializable{

	/**
	 * ignore = true keeps these view-state fields out of the LitePal table, so they are never
	 * saved or loaded.
	 */
	@Column(ignore = true)
	public int layoutId;
	@Column(ignore = true)
	public boolean isExpand = false;
	@Column(ignore = true)
	public List<TreeAdapterItem> childs;
	
	public abstract int getLayoutId();

	public abstract void setLayoutId(int layoutId);

	public void onExpand()
	{
		isExpand = true;
	}

	public void onCollapse()
	{
		isExpand = false;
	}

	public boolean isParent()
	{
		return childs != null && childs.size() >= 0;
	}
}
