/*
 * Shows two exercise pages in one container and switches between them from a radio group. showTab
 * finds or creates the page for an index, hides the other one and shows or adds the chosen one
 * under a tag. Pages restored after recreation are found again by that tag instead of being
 * duplicated.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.AutoExerciseFragment;
import com.brisavex.common.fragment.ExerciseFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

/**
 * 行权：菜单中含"行权"的标签（行权、协议行权）都打开此页。上方两个标签为行权申报（ExerciseFragment）
 * 与协议行权（AutoExerciseFragment）
 */
public class ExerciseActivity extends BaseActivity {
    /**
     * Index 0 holds ExerciseFragment and index 1 AutoExerciseFragment. showTab fills each slot
     * when it is first needed.
     */
    private final Fragment[] fragments = new Fragment[2];
    private Fragment currentFragment;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_exercise);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("行权");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        RadioGroup tabGroup = findViewById(R.id.rg_exercise);
        // Only the auto-exercise button selects index 1; every other checked id selects index 0.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId == R.id.rbtn_auto_exercise ? 1 : 0));
        // Checking the first button after the listener is set makes the first page appear through
        // showTab.
        tabGroup.check(R.id.rbtn_exercise);
    }

    /**
     * Both pages are added once and then shown or hidden, so each keeps its lists.
     */
    private void showTab(int index) {
        if (fragments[index] == null) {
            // After recreation the FragmentManager restores the pages with their tags, so the
            // empty slot is refilled from there before a new page is made.
            fragments[index] = getSupportFragmentManager().findFragmentByTag(tabTag(index));
        }
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? ExerciseFragment.newInstance() : new AutoExerciseFragment();
        }
        Fragment fragment = fragments[index];
        // Selecting the tab already shown makes no transaction.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Other pages are looked up by tag, so only pages already added get hidden.
            Fragment other = i == index ? null : getSupportFragmentManager().findFragmentByTag(tabTag(i));
            if (other != null) {
                transaction.hide(other);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // This tag is what the lookups above use to find the page again.
            transaction.add(R.id.fl_content, fragment, tabTag(index));
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    private static String tabTag(int index) {
        return "exercise_tab_" + index;
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
