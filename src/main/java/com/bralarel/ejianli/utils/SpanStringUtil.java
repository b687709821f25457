/*
 * Builds one clickable string from a name, a joining text and the content, with a separate click
 * span on the name and on the content; the joining text between them has no span. Null parts count
 * as empty strings, so the span ranges stay inside the text.
 */
package com.bralarel.ejianli.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 回复列表：“用户名 + 连接文字 + 内容”，用户名与内容分别可点击
 */
public class SpanStringUtil {

	public static SpannableString setClick(Context context, String name, String middle, String content,
			final View.OnClickListener nameListener, final View.OnClickListener contentListener) {
		name = name == null ? "" : name;
		middle = middle == null ? "" : middle;
		content = content == null ? "" : content;
		SpannableString span = new SpannableString(name + middle + content);
		// This span covers characters 0 up to the name's length; an empty name gives a zero-length
		// span.
		span.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (nameListener != null) {
					nameListener.onClick(widget);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// The name is drawn in this fixed color, and the underline is turned off in both
				// spans.
				ds.setColor(Color.parseColor("#2F6FB5"));
				ds.setUnderlineText(false);
			}
		}, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The content span starts after the name and the joining text and runs to the end; a
		// 2-character name and a 4-character middle start it at index 6.
		span.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (contentListener != null) {
					contentListener.onClick(widget);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		}, name.length() + middle.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
