/*
 * Builds a notice dialog in code: a vertical layout padded 16 dp on each side, holding the text
 * and an OK button that dismisses the dialog. The text comes from whichever setContent ran last, a
 * plain string or a string resource id, because each setter clears the other. onCreateView reads
 * it once, so it has to be set before the dialog is shown.
 */
package com.evvirio.gd145.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A notice with one OK button that closes it.
 */
public class NotificationYesFragment extends DialogFragment {
    private int contentId;
    private String content;

    public void setContent(int resId) {
        contentId = resId;
        content = null;
    }

    public void setContent(String text) {
        content = text;
        contentId = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated by the cast: 32 at density 2.0, 24 at 1.5.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(getActivity());
        // A string wins over a resource id; with neither set, contentId stays 0 and the notice
        // shows empty text.
        text.setText(content != null ? content : contentId != 0 ? getString(contentId) : "");
        // The dialog's box is light: dark text keeps the notice readable.
        text.setTextColor(0xFF212121);
        layout.addView(text);
        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(ok);
        return layout;
    }
}
