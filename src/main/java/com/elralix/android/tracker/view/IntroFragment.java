/*
 * One intro page showing a title, an HTML description, an image and a background color.
 * newInstance packs these values into the arguments bundle, onCreate copies them into fields, and
 * onCreateView applies them to the inflated layout. Optional title_color and desc_color keys are
 * also read, with 0 meaning the layout's own color is kept; newInstance itself never sets these
 * keys.
 */
package com.elralix.android.tracker.view;

import app.core.DrawableLoader;
import app.core.UiUtils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.android.tracker.R;

public class IntroFragment extends Fragment {

    private String title;
    private String description;
    private int titleColor;
    private int descriptionColor;
    private int imageRes;
    private int backgroundColor;

    /**
     * drawable is a resource ID that onCreateView loads through DrawableLoader. backgroundColor is
     * a color value, not a resource ID, because it goes directly to setBackgroundColor.
     */
    public static IntroFragment newInstance(String title, String description, int drawable, int backgroundColor){
        IntroFragment myFragment = new IntroFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", description);
        args.putInt("drawable", drawable);
        args.putInt("bg_color", backgroundColor);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, every field keeps its default: null texts, resource 0 and color 0,
        // which is transparent. onCreateView applies these defaults anyway.
        if(getArguments() == null || getArguments().size() == 0)
            return;

        imageRes = getArguments().getInt("drawable");
        title = getArguments().getString("title");
        description = getArguments().getString("desc");
        backgroundColor = getArguments().getInt("bg_color");
        // A color of 0 counts as unset, so fully transparent cannot be requested as a text color.
        titleColor = getArguments().containsKey("title_color") ? getArguments().getInt("title_color") : 0;
        descriptionColor = getArguments().containsKey("desc_color") ? getArguments().getInt("desc_color") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro, container, false);
        TextView titleView = (TextView) v.findViewById(R.id.title);
        TextView descView = (TextView) v.findViewById(R.id.description);
        ImageView img = (ImageView) v.findViewById(R.id.image);
        LinearLayout main = (LinearLayout) v.findViewById(R.id.main);

        titleView.setText(title);
        if (titleColor != 0){
            titleView.setTextColor(titleColor);
        }
        UiUtils.setHtmlText(descView, description, false);
        if (descriptionColor != 0){
            descView.setTextColor(descriptionColor);
        }
        img.setImageDrawable(DrawableLoader.load(getResources(), imageRes, null));
        main.setBackgroundColor(backgroundColor);

        return v;
    }
 }
