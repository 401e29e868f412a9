/*
 * Holds the views of a single-task card, each found once by id when the holder is created, so
 * binding code reads them as fields. A view id missing from the inflated layout leaves its field
 * null, matching the null checks in the section's binding methods.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;

public class ExpandableVerticalTaskCardViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;
    public final ProgressBar progressBar;
    public final ImageView imgItem;
    public final ImageView taskStatus;
    public final TextView taskSectionFirstDetail;
    public final TextView taskSectionSecondDetail;
    /**
     * Named "Thirth" but bound to the id taskSectionThirdDetail; the third WebView field is named
     * the same way.
     */
    public final TextView taskSectionThirthDetail;
    public final TextView taskSectionFourthDetail;
    public final WebView taskSectionFirstDetailAsWebView;
    public final WebView taskSectionSecondDetailAsWebView;
    public final WebView taskSectionThirthDetailAsWebView;
    public final WebView taskSectionFourthDetailAsWebView;
    public final ImageView whatsApp;
    public final ImageView chat;

    public ExpandableVerticalTaskCardViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.progressBar = itemView.findViewById(R.id.taskSectionProgressBar);
        this.imgItem = itemView.findViewById(R.id.imgItem);
        this.taskStatus = itemView.findViewById(R.id.taskStatus);
        this.taskSectionFirstDetail = itemView.findViewById(R.id.taskSectionFirstDetail);
        this.taskSectionSecondDetail = itemView.findViewById(R.id.taskSectionSecondDetail);
        this.taskSectionThirthDetail = itemView.findViewById(R.id.taskSectionThirdDetail);
        this.taskSectionFourthDetail = itemView.findViewById(R.id.taskSectionFourthDetail);
        this.taskSectionFirstDetailAsWebView = itemView.findViewById(R.id.taskSectionFirstDetailAsWebView);
        this.taskSectionSecondDetailAsWebView = itemView.findViewById(R.id.taskSectionSecondDetailAsWebView);
        this.taskSectionThirthDetailAsWebView = itemView.findViewById(R.id.taskSectionThirdDetailAsWebView);
        this.taskSectionFourthDetailAsWebView = itemView.findViewById(R.id.taskSectionFourthDetailAsWebView);
        // The WhatsApp and chat icons are only looked up here; other binding code sets their
        // content and behavior.
        this.whatsApp = itemView.findViewById(R.id.whatsApp);
        this.chat = itemView.findViewById(R.id.chat);
    }

}
