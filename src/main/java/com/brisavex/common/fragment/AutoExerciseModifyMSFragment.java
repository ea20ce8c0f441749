/*
 * Reuses the settings list of AutoExerciseModifyFragment but hands the tapped setting to an
 * AutoExerciseMSFragment through its own static host field.
 */
package com.brisavex.common.fragment;

import com.sellalia.common.bean.OrderQueryInfo;

/**
 * 协议行权（券商样式）的"修改"标签：与 AutoExerciseModifyFragment 相同的设置列表，点选的一条交给
 * AutoExerciseMSFragment；切换标签时由宿主清除选中
 */
public class AutoExerciseModifyMSFragment extends AutoExerciseModifyFragment {

    /**
     * Set only by this class's newInstance, which leaves the parent's host field unchanged, so
     * selections reach only this host.
     */
    private static AutoExerciseMSFragment msHostFragment;

    public static AutoExerciseModifyMSFragment newInstance(AutoExerciseMSFragment fragment) {
        msHostFragment = fragment;
        return new AutoExerciseModifyMSFragment();
    }

    @Override
    protected void onSettingSelected(OrderQueryInfo info) {
        if (msHostFragment != null) {
            msHostFragment.setOrderInfo(info);
        }
    }

    /**
     * Unmarks the chosen setting, so the next tap on it is handed over again.
     */
    public void clearSelection() {
        for (OrderQueryInfo info : settingList) {
            info.isSelected = false;
        }
        selectedIndex = -1;
        adapter.notifyDataSetChanged();
    }
}
