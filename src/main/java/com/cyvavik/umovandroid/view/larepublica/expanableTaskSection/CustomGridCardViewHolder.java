/*
 * Caches the views of one grid row that shows two task cards side by side, so the code that binds
 * a row can fill both cards without searching the layout again. Each card has a root view, an
 * image, four detail slots that each exist both as a TextView and as a WebView, and a progress
 * bar. Fields ending in 1 belong to the first card and fields ending in 2 to the second.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;

/**
 * View Holder do Item para ser usado em versão com GridView, com dois cards por linha.
 */
public class CustomGridCardViewHolder extends RecyclerView.ViewHolder {

    public View rootView1;
    public ImageView imgItem1;

    /**
     * Each of the four details has a TextView here and a WebView below, both looked up from the
     * same row layout; the holder fetches both and does not fill or hide either itself.
     */
    public TextView taskSectionFirstDetail1AsTextView;
    public TextView taskSectionSecondDetail1AsTextView;
    public TextView taskSectionThirthDetail1AsTextView;
    public TextView taskSectionFourthDetail1AsTextView;

    public WebView taskSectionFirstDetail1AsWebView;
    public WebView taskSectionSecondDetail1AsWebView;
    public WebView taskSectionThirthDetail1AsWebView;
    public WebView taskSectionFourthDetail1AsWebView;

    public ProgressBar progressBar1;

    public View rootView2;
    public ImageView imgItem2;

    public TextView taskSectionFirstDetail2AsTextView;
    public TextView taskSectionSecondDetail2AsTextView;
    public TextView taskSectionThirthDetail2AsTextView;
    public TextView taskSectionFourthDetail2AsTextView;

    public WebView taskSectionFirstDetail2AsWebView;
    public WebView taskSectionSecondDetail2AsWebView;
    public WebView taskSectionThirthDetail2AsWebView;
    public WebView taskSectionFourthDetail2AsWebView;

    public ProgressBar progressBar2;

    /**
     * All lookups run once, when the holder is created, so later binds reuse these references;
     * findViewById returns null for an id missing from the inflated row layout, and the cast then
     * simply stores null, so callers must handle an absent view.
     */
    public CustomGridCardViewHolder(View view) {
        super(view);

        rootView1 = view.findViewById(R.id.rootView1);
        imgItem1 = (ImageView) view.findViewById(R.id.imgItem1);

        taskSectionFirstDetail1AsTextView = (TextView) view.findViewById(R.id.taskSectionFirstDetail1);
        taskSectionSecondDetail1AsTextView = (TextView) view.findViewById(R.id.taskSectionSecondDetail1);
        // The field is spelled Thirth but reads the id taskSectionThirdDetail1; the same holds for
        // every other Thirth field in this holder.
        taskSectionThirthDetail1AsTextView= (TextView) view.findViewById(R.id.taskSectionThirdDetail1);
        taskSectionFourthDetail1AsTextView = (TextView) view.findViewById(R.id.taskSectionFourthDetail1);

        taskSectionFirstDetail1AsWebView = (WebView) view.findViewById(R.id.taskSectionFirstDetail1AsWebView);
        taskSectionSecondDetail1AsWebView = (WebView) view.findViewById(R.id.taskSectionSecondDetail1AsWebView);
        taskSectionThirthDetail1AsWebView= (WebView) view.findViewById(R.id.taskSectionThirdDetail1AsWebView);
        taskSectionFourthDetail1AsWebView = (WebView) view.findViewById(R.id.taskSectionFourthDetail1AsWebView);

        progressBar1 = (ProgressBar) view.findViewById(R.id.taskSectionProgressBar1);

        // The second card's views mirror the first, using the same ids with the suffix 2 in place
        // of 1.
        rootView2 = view.findViewById(R.id.rootView2);
        imgItem2 = (ImageView) view.findViewById(R.id.imgItem2);

        taskSectionFirstDetail2AsTextView = (TextView) view.findViewById(R.id.taskSectionFirstDetail2);
        taskSectionSecondDetail2AsTextView = (TextView) view.findViewById(R.id.taskSectionSecondDetail2);
        taskSectionThirthDetail2AsTextView= (TextView) view.findViewById(R.id.taskSectionThirdDetail2);
        taskSectionFourthDetail2AsTextView = (TextView) view.findViewById(R.id.taskSectionFourthDetail2);

        taskSectionFirstDetail2AsWebView = (WebView) view.findViewById(R.id.taskSectionFirstDetail2AsWebView);
        taskSectionSecondDetail2AsWebView = (WebView) view.findViewById(R.id.taskSectionSecondDetail2AsWebView);
        taskSectionThirthDetail2AsWebView= (WebView) view.findViewById(R.id.taskSectionThirdDetail2AsWebView);
        taskSectionFourthDetail2AsWebView = (WebView) view.findViewById(R.id.taskSectionFourthDetail2AsWebView);

        progressBar2 = (ProgressBar) view.findViewById(R.id.taskSectionProgressBar2);
    }
}
