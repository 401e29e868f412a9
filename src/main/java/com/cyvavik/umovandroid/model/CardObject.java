/*
 * Plain holder for one card's views: each setter stores a view reference and its getter returns
 * that same reference, with no checks. Nothing is created here, so a getter returns null until its
 * setter has been called.
 */
package com.cyvavik.umovandroid.model;

import android.widget.ImageView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;

/**
 * Views of one task card on a horizontal task row.
 */
public class CardObject {

	private CardView cardView;
	private ImageView imageView;
	/**
	 * The four text views are told apart only by number; nothing in this class ties a number to a
	 * particular text on the card.
	 */
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;

	public CardView getCardView() {
		return cardView;
	}

	public void setCardView(CardView cardView) {
		this.cardView = cardView;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public TextView getTextView1() {
		return textView1;
	}

	public void setTextView1(TextView textView1) {
		this.textView1 = textView1;
	}

	public TextView getTextView2() {
		return textView2;
	}

	public void setTextView2(TextView textView2) {
		this.textView2 = textView2;
	}

	public TextView getTextView3() {
		return textView3;
	}

	public void setTextView3(TextView textView3) {
		this.textView3 = textView3;
	}

	public TextView getTextView4() {
		return textView4;
	}

	public void setTextView4(TextView textView4) {
		this.textView4 = textView4;
	}
}
