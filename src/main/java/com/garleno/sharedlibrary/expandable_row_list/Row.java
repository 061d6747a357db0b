/*
 * Builds a row's views in code: a header holding an icon, the title and description texts and an
 * arrow, above a contents area that starts hidden. Header taps go to onHeaderClick, which
 * subclasses override; the base version opens and closes the contents of EXPANDABLE rows.
 * Subclasses fill the contents and header after super() returns, by which time the row is already
 * in the list.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;

/**
 * A row of an ExpandableRowListView: a header with the title, the description, an icon and an
 * arrow, and the contents below it. A DISPLAY row only shows, a LINK row acts when tapped, and an
 * EXPANDABLE row opens and closes its contents when tapped. The row puts itself in the list.
 */
public class Row extends LinearLayout {
    /**
     * Fixed at construction; the type picks the arrow and decides whether a header tap toggles the
     * contents.
     */
    public static final int DISPLAY = 0, LINK = 1, EXPANDABLE = 2;

    /**
     * Full width, with the height of the content.
     */
    protected LayoutParams expandWide = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    protected LinearLayout header;
    protected LinearLayout contents;
    private final TextView title, description, arrow;
    private final ImageView icon;
    private final int type;

    public Row(Context context, ExpandableRowListView list, int type, String titleText) {
        super(context);
        this.type = type;
        setOrientation(VERTICAL);
        setLayoutParams(expandWide);
        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setLayoutParams(expandWide);
        header.setBackgroundResource(R.drawable.transparent_button);
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        header.addView(icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the texts take the header space left over by the icon and
        // the arrow.
        texts.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.major_text_size));
        title.setText(titleText);
        texts.addView(title);
        description = new TextView(context);
        description.setVisibility(GONE);
        texts.addView(description);
        header.addView(texts);
        arrow = new TextView(context);
        // DISPLAY rows get no arrow text, LINK rows a single right-pointing mark, and EXPANDABLE
        // rows a down mark that expand swaps for an up mark.
        arrow.setText(type == DISPLAY ? "" : type == LINK ? "›" : "⌄");
        header.addView(arrow);
        addView(header);
        contents = new LinearLayout(context);
        contents.setOrientation(VERTICAL);
        contents.setLayoutParams(expandWide);
        contents.setVisibility(GONE);
        addView(contents);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onHeaderClick();
            }
        });
        // Because the row adds itself here, every row built with a list appears in it, and this
        // happens before any subclass constructor body runs.
        list.addView(this);
    }

    void onHeaderClick() {
        // DISPLAY and LINK rows ignore the tap here; LinkRow and CheckboxRow override this method.
        if (type != EXPANDABLE) return;
        if (contents.getVisibility() == VISIBLE) collapse();
        else expand();
    }

    public void expand() {
        contents.setVisibility(VISIBLE);
        arrow.setText("⌃");
    }

    public void collapse() {
        contents.setVisibility(GONE);
        arrow.setText("⌄");
    }

    public boolean isExpanded() {
        return contents.getVisibility() == VISIBLE;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** null hides the description. */
    public void setDescription(String text) {
        description.setText(text);
        // null both clears and hides the description, and getDescription then reports null.
        description.setVisibility(text == null ? GONE : VISIBLE);
    }

    public String getDescription() {
        // A hidden description reads as null, matching setDescription(null).
        return description.getVisibility() == VISIBLE ? description.getText().toString() : null;
    }

    public void setIcon(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
        // null hides the icon so the texts take its space.
        icon.setVisibility(bitmap == null ? GONE : VISIBLE);
    }

    public void hideArrow() {
        arrow.setVisibility(GONE);
    }

    /** A line of text in the contents. */
    public void addText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        contents.addView(textView);
    }

    /** A button in the contents at the given place, -1 for the end. */
    public Button addButton(String text, int index, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        // -1 appends at the end of the contents; any other value inserts before that child.
        contents.addView(button, index);
        return button;
    }
}
