package com.bridalor.mymc.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIHelpers {

	/**
	 * Turns one span into another, e.g. a URLSpan into a span with its own click action.
	 */
	public interface SpanConverter<A, B> {
		B convert(A span);
	}

	/**
	 * Gives the view the background. A drawable with a constant state is copied first, so that one
	 * saved background can be restored on several views without them sharing its state.
	 */
	public static void SetViewBackgroud(View view, Drawable background) {
		if (background != null && background.getConstantState() != null) {
			background = background.getConstantState().newDrawable(view.getResources());
		}
		view.setBackground(background);
	}

	public static void hideSoftKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * @return a copy of the text in which every span of the source type is replaced, over the same
	 *         range and with the same flags, by the span the converter makes of it
	 */
	public static <A, B> CharSequence replaceAll(Spanned original, Class<A> sourceType, SpanConverter<A, B> converter) {
		SpannableString result = new SpannableString(original);
		for (A span : result.getSpans(0, result.length(), sourceType)) {
			int start = result.getSpanStart(span);
			int end = result.getSpanEnd(span);
			int flags = result.getSpanFlags(span);
			result.removeSpan(span);
			result.setSpan(converter.convert(span), start, end, flags);
		}
		return result;
	}
}
