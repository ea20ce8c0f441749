/*
 * Shows a confirmation dialog whose title and content text travel in the fragment arguments, while
 * the OK and cancel callback is held only in a field. onCreateView first strips the window title
 * and sets the background. It then inflates the layout, binds the four views, attaches listeners
 * and fills the text from the arguments. Either button reports to the callback and then closes the
 * dialog.
 */
package com.sellalia.common.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.utils.L;

/**
 * Dialog fragment showing a title, a content text and OK / cancel buttons,
 * created through a static method.
 */
public class MultipleContentDialogFragment extends DialogFragment implements View.OnClickListener{

    private Button okButton;
    private Button cancelButton;
    private TextView titleView;
    private TextView contentView;
    /**
     * Not kept in the arguments, so a fragment rebuilt by the framework from saved state has null
     * here; onClick checks for that.
     */
    private IClickCallBack callback;

    public static MultipleContentDialogFragment newInstance(
            String title,
            String content,
            IClickCallBack callback) {

        return buildFragment(title, content, callback);
    }

    /**
     * Stores title and content under the keys populateText reads back; the key strings must match
     * on both sides.
     */
    private static MultipleContentDialogFragment buildFragment(
            String title,
            String content,
            IClickCallBack callback) {

        MultipleContentDialogFragment f = new MultipleContentDialogFragment();
        f.callback = callback;
        Bundle args = new Bundle();
        args.putString("button_title", title);
        args.putString("button_content", content);



        f.setArguments(args);
        return f;
    }

    private void populateText() {
        Bundle bundle = getArguments();
        String title = bundle.getString("button_title");
        String content = bundle.getString("button_content");

        titleView.setText(title);
        contentView.setText(content);
    }

    private void bindClickListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    /**
     * Removes the title from the dialog and sets its rounded background
     */
    private void setupWindow() {
        // getDialog() is null when the fragment is not shown as a dialog; the catch logs the
        // exception instead of failing view creation.
        try {
            //remove title
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

            // rounded dialog background
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Any click ends in dismiss after the matching callback, if one is set.
        switch (v.getId()) {
            case R.id.button_ok:
                if (callback != null) {
                    callback.onClickOk();
                }
                break;
            case R.id.button_cancel:
                if (callback != null) {
                    callback.onClickCancel();
                }
                break;
        }

        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // remove the dialog title, set the rounded background
        setupWindow();

        // Order below matters: bindViews assigns the fields that bindClickListeners and
        // populateText then use.
        View view = inflater.inflate(R.layout.multiple_content, container, false);

        // bind ui views
        bindViews(view);

        // set the click listeners
        bindClickListeners();

        // set the text
        populateText();

        return view;
    }

    /**
     * bind your views here
     *
     * @param view inflated view
     */
    private void bindViews(View view) {
        okButton = (Button) view.findViewById(R.id.button_ok);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        titleView = (TextView) view.findViewById(R.id.tView_title);
        contentView = (TextView) view.findViewById(R.id.tView_content);
    }
}
