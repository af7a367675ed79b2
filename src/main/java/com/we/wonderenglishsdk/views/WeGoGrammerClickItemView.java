/*
 * Shows one clickable item holding a LearnItem's item text. bind stores the item and position. A
 * tap on the root layout marks this view selected and passes both values to the listener. Without
 * a listener a tap does nothing, not even selection, and nothing here clears the selection.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

public class WeGoGrammerClickItemView extends RelativeLayout {

	private Context context;
	private WeGoLearnEventObject.LearnItem item;
	private int position;
	private RelativeLayout rootLayout;
	private TextView itemText;
	private ItemViewListener listener;
	

	public WeGoGrammerClickItemView(Context context) {
		this(context, null);
		
	}

	public WeGoGrammerClickItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeGoGrammerClickItemView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, 0);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.wego_grammer_clickitem_view, this, true);
		rootLayout = (RelativeLayout) this.findViewById(R.id.root_layout);
		itemText = (TextView)this.findViewById(R.id.item_tv);

		rootLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selection happens only when a listener is set, so the selected state always goes
				// with a reported click.
				if(listener != null) {
					// Selecting the outer view also marks its children selected, so selector
					// drawables in the inflated layout can show the choice.
					WeGoGrammerClickItemView.this.setSelected(true);
					listener.onItemClick(item, position);
				}				
			}

		});
		
	}
	
	/**
	 * position is stored and handed back unchanged in onItemClick.
	 */
	public void bind(WeGoLearnEventObject.LearnItem item, final int position) {
		this.item = item;
		itemText.setText(item.item);
		this.position = position;
	}
	
	
	public interface ItemViewListener {
		
		void onItemClick(WeGoLearnEventObject.LearnItem item, int position);		
	}
	
	public void setItemViewListener(ItemViewListener li) {
		listener = li;
	}
}
