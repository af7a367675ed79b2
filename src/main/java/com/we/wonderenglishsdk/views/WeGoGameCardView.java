/*
 * Shows a flip card with a front and a reverse face inside one root layout, turning it with a
 * Rotatable animation. The constructor inflates the layout, sets the camera distance and then
 * calls flip() once, so the card animates from whichever face the inflated layout shows. showCard
 * binds an item's text and picks one of twelve monster drawables by position. reveal makes the
 * monster image visible and flips again, and flipped records which way the last flip went.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.yayandroid.rotatable.Rotatable;

public class WeGoGameCardView extends RelativeLayout {

	public WeGoLearnEventObject.LearnItem item;
	public int position;
	/**
	 * Set true when a flip starts from the visible reverse face and false when it starts from the
	 * visible front face.
	 */
	public boolean flipped;
	private RelativeLayout rootLayout;
	private RelativeLayout cardFront;
	private RelativeLayout cardReverse;
	private ImageView  monsterImage;
	private TextView cartText;
	private CardViewListener listener;

	public WeGoGameCardView(Context context) {
		this(context, null);
	}

	public WeGoGameCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeGoGameCardView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, 0);

		LayoutInflater.from(context).inflate(R.layout.wego_game_cardview, this, true);
		rootLayout = (RelativeLayout) this.findViewById(R.id.root_layout);
		cardFront = (RelativeLayout) this.findViewById(R.id.card_front);
		cardReverse = (RelativeLayout) this.findViewById(R.id.card_reverse);
		monsterImage = (ImageView)this.findViewById(R.id.monster_iv);
		cartText = (TextView)this.findViewById((R.id.cart_tv));
		
		configureCameraDistance();
		// Runs at construction, so a new card already starts an animation before any item is
		// bound.
		flip();
	}

	public void showCard(WeGoLearnEventObject.LearnItem item, final int position) {
		this.item = item;
		cartText.setText(item.text);
		this.position = position;
		// Positions 0 to 11 map to monster1 to monster12. Any other position, for example 12 or
		// -1, leaves the previously set drawable in place while text and position still update.
		switch (position){
			case 0:
				monsterImage.setImageResource(R.drawable.wogo_game_monster1);
				break;
			case 1:
				monsterImage.setImageResource(R.drawable.wogo_game_monster2);
				break;
			case 2:
				monsterImage.setImageResource(R.drawable.wogo_game_monster3);
				break;
			case 3:
				monsterImage.setImageResource(R.drawable.wogo_game_monster4);
				break;
			case 4:
				monsterImage.setImageResource(R.drawable.wogo_game_monster5);
				break;
			case 5:
				monsterImage.setImageResource(R.drawable.wogo_game_monster6);
				break;
			case 6:
				monsterImage.setImageResource(R.drawable.wogo_game_monster7);
				break;
			case 7:
				monsterImage.setImageResource(R.drawable.wogo_game_monster8);
				break;
			case 8:
				monsterImage.setImageResource(R.drawable.wogo_game_monster9);
				break;
			case 9:
				monsterImage.setImageResource(R.drawable.wogo_game_monster10);
				break;
			case 10:
				monsterImage.setImageResource(R.drawable.wogo_game_monster11);
				break;
			case 11:
				monsterImage.setImageResource(R.drawable.wogo_game_monster12);
				break;
		}
	}

	public void reveal() {
		monsterImage.setVisibility(VISIBLE);
		flip();
	}

	/**
	 * The reverse face is checked first. If neither face is visible, nothing animates and flipped
	 * keeps its old value.
	 */
	public void flip() {
		if (cardReverse.getVisibility() == VISIBLE) {
			flipped = true;
			// Pre-rotating the front by 180 cancels the root's -180 turn, so the front ends
			// upright.
			ViewHelper.setRotationX(cardFront, 180);
			Rotatable rotatable = new Rotatable.Builder(rootLayout)
					.sides(R.id.card_reverse, R.id.card_front)
					.direction(1)
					.rotationCount(1)
					.build();
			// Touch rotation is turned off, so the card turns only through these calls.
			rotatable.setTouchEnable(false);
			// This branch targets -180 and the other branch targets 0, so repeated flips swing the
			// root between those two angles.
			rotatable.rotate(1, -180, 1500);
		} else if (cardFront.getVisibility() == VISIBLE) {
			flipped = false;
			Rotatable rotatable = new Rotatable.Builder(rootLayout)
					.sides(R.id.card_reverse, R.id.card_front)
					.direction(1)
					.rotationCount(1)
					.build();
			rotatable.setTouchEnable(false);
			rotatable.rotate(1, 0, 1500);
		}
	}

	private void configureCameraDistance() {
		// Scaling by density keeps the perspective alike across screens; for example, density 2.0
		// gives a camera distance of 20000.
		final int cameraDistance = 10000;

		float scale = getResources().getDisplayMetrics().density;
		rootLayout.setCameraDistance(scale * cameraDistance);
	}

	public interface CardViewListener {
	}

	public void setCardViewListener(CardViewListener li) {
		listener = li;
	}
}
