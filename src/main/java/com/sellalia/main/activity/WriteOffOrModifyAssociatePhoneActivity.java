/*
 * Runs the phone write-off or change flow in one container. start() packs the step type and caller
 * code as extras, and initListeners reads them (defaulting to 1 and 0) and shows the first step.
 * Every step goes through switchFragment, which adds the caller code to the step's arguments and
 * sets the page title.
 */
package com.sellalia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.main.fragment.WriteOffAssociatedPhoneFragment;

/**
 * Writes off (type 1) or changes (type 2: old phone, then type 3: new phone) the phone number
 * tied to trading. Extras: "type", and "from_where", handed on to the fragment.
 */
public final class WriteOffOrModifyAssociatePhoneActivity extends BaseActivity {

    private TextView titleView;
    private int fromWhere;

    public static void start(Context context, int type, int fromWhere) {
        Intent intent = new Intent(context, WriteOffOrModifyAssociatePhoneActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("from_where", fromWhere);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_associate_phone);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        int type = getIntent().getIntExtra("type", 1);
        // fromWhere must be set before the first switchFragment below, because that call copies it
        // into the step's arguments.
        fromWhere = getIntent().getIntExtra("from_where", 0);
        switchFragment(WriteOffAssociatedPhoneFragment.newInstance(type));
    }

    /**
     * Shows the given step; the title follows the step's type.
     */
    public void switchFragment(Fragment fragment) {
        // Reuses the arguments newInstance set, so the step's "fragment_type" survives next to the
        // added "from_where".
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putInt("from_where", fromWhere);
        fragment.setArguments(args);
        // titleView is only set in initTitleBar, so this needs the title bar set up first; a step
        // without "fragment_type" is looked up under 0.
        titleView.setText(WriteOffAssociatedPhoneFragment.phoneTypeTitles.get(args.getInt("fragment_type")));
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
