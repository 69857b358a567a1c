/*
 * Text view that rewrites every string it is given before showing it. Each constructor installs
 * HyphenReplacementMethod as the transformation method, so inflated and code-created instances
 * behave alike.
 */
package com.WellaVik.mVaccine.webs.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.WellaVik.mVaccine.app.data.MvcOption;
import com.WellaVik.mVaccine.webs.util.TypefaceUtil;

public class CharacterWrapTextView extends AppCompatTextView {
    public CharacterWrapTextView(Context context){
        super(context);
        setTransformMethod();
    }
    public CharacterWrapTextView(Context context, AttributeSet attrs){
        super(context,attrs);
        setTransformMethod();
    }
    public CharacterWrapTextView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        setTransformMethod();
    }
    @Override
    public void setText(CharSequence text, BufferType type) {
        String strText = text == null ? "" : text.toString();
        strText = strText.replace(TypefaceUtil.xorDecode(""), MvcOption.unscramble(""));
        super.setText(strText, type);
    }
    private void setTransformMethod() {
        setTransformationMethod(HyphenReplacementMethod.getInstance());
    }
}
