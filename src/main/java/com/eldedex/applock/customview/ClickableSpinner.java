/*
 * Text view that behaves like a spinner: a click opens a modal ListPopupWindow anchored to it, and
 * picking a row shows that item's toString text and closes the popup. The adapter comes in through
 * setCustomAdapter, which also selects the first item. Every layout pass sizes the popup to the
 * view width plus the horizontal padding measured from an item view.
 */
package com.eldedex.applock.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

import com.eldedex.applock.R;

import unnamed.DimensionUtils;

@SuppressLint("RestrictedApi")
public class ClickableSpinner extends AppCompatTextView implements View.OnClickListener, AdapterView.OnItemClickListener {
    public final ListPopupWindow popupWindow;

    /**
     * External click listener; the overridden setOnClickListener stores it here, so the view's
     * real listener stays this class.
     */
    public View.OnClickListener clickListener;
    public ListAdapter adapter;

    public Rect measuredPadding = new Rect();

    public ClickableSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ClickableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Adds 10dp to whatever left padding the style already set.
        setPadding((int) (getPaddingLeft() + DimensionUtils.dpToPx(context, 10)), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        popupWindow = new ListPopupWindow(context);
        initPopup();
        super.setOnClickListener(this);
    }

    public void setOnItemSelectedListener(ItemSelectedListener itemSelectedListener) {
    }

    @Override
    public void onClick(View v) {
        // A click while the popup is open does nothing; otherwise the external listener runs first
        // and then the popup opens.
        if (!popupWindow.isShowing()) {
            if (clickListener != null) clickListener.onClick(v);
            popupWindow.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupWindow.isShowing()) {
            setSelection(position);
            popupWindow.dismiss();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        // For example, a 300px-wide view with items padded 16px on each side gives a 332px popup.
        popupWindow.setWidth(width + measuredPadding.left + measuredPadding.right);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setSelection(int pos) {
        // With no adapter or a position outside its range, the text is left unchanged.
        if (adapter != null && pos >= 0 && pos < adapter.getCount()) {
            // Padding is measured from an item view built here and then kept. If that view has
            // zero horizontal padding the sum stays zero, so it is measured again on the next
            // selection.
            if (measuredPadding.left + measuredPadding.right == 0) {
                View mMeasureView = adapter.getView(pos, null, popupWindow.getListView());
                measuredPadding.set(mMeasureView.getPaddingLeft(),
                        mMeasureView.getPaddingTop(),
                        mMeasureView.getPaddingRight(),
                        mMeasureView.getPaddingBottom());
            }

            setText(adapter.getItem(pos).toString());
        }
    }

    public final void initPopup() {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.themedPopupBackgroundColor, typedValue, true);
        int popupBackgroundColor = typedValue.data;
        Drawable background = new ColorDrawable(popupBackgroundColor);
        popupWindow.setBackgroundDrawable(background);

        popupWindow.setAnchorView(this);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(this);
    }

    public void setCustomAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        popupWindow.setAdapter(adapter);

        // With an empty adapter nothing is selected and the text stays as it was.
        setSelection(0);
    }


    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        clickListener = l;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public interface ItemSelectedListener {

    }
}
