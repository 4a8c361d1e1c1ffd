/*
 * A PIN-entry view built on NewPinView that shows the typed PIN in an EditText. The constructors
 * that take attributes read revealLastCharacter. onPinViewReady then looks up the EditText and,
 * when that flag is set, installs a transformation that reveals the last character. The add and
 * delete hooks rewrite the field from getPinText, and the clear hook empties it.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.RevealLastCharTransformation;

public class CreatePinView extends NewPinView {

    /**
     * Read only in onPinViewReady, so a change after that hook has run does not alter the
     * installed transformation.
     */
    public boolean revealLastCharacter = false;
    public EditText pinEditText;

    /**
     * This constructor reads no attributes, so revealLastCharacter stays false.
     */
    public CreatePinView(@NonNull Context context) {
        super(context);
    }

    public CreatePinView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The three attribute constructors each repeat this read and default to false when the
        // attribute is absent.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.CreatePinView);

        revealLastCharacter = a.getBoolean(R.styleable.CreatePinView_revealLastCharacter, false);
        a.recycle();
    }

    public CreatePinView(@NonNull Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.CreatePinView);

        revealLastCharacter = a.getBoolean(R.styleable.CreatePinView_revealLastCharacter, false);
        a.recycle();
    }

    public CreatePinView(@NonNull Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.CreatePinView);

        revealLastCharacter = a.getBoolean(R.styleable.CreatePinView_revealLastCharacter, false);
        a.recycle();
    }

    @Override
    public int getLayoutId() {
        return R.layout.create_pin_view;
    }

    @Override
    public View getSwingView() {
        return pinEditText;
    }

    @Override
    public void onPinDeleted() {
        // The whole text is replaced from getPinText rather than edited, so the field matches the
        // base class's PIN after each deletion.
        pinEditText.setText(getPinText());
    }

    @Override
    public void onPinDigitAdded() {
        pinEditText.setText(getPinText());
    }

    @Override
    public void onPinCleared() {
        pinEditText.setText("");
    }

    @Override
    public void onPinViewReady() {
        // pinEditText stays null until this runs. The other hooks and getSwingView depend on it.
        pinEditText = findViewById(R.id.enterPinEditText);
        if(revealLastCharacter) {
            pinEditText.setTransformationMethod(new RevealLastCharTransformation(pinEditText));
        }
    }
}
