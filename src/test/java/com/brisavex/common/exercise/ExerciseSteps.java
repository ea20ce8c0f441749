package com.brisavex.common.exercise;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.options.R;

/** Steps the exercise and combination tests share: the quote connection and the order confirm dialog. */
final class ExerciseSteps {

    private ExerciseSteps() {
    }

    /** Connects the quote link to the addresses TradeSession.startServer saved. */
    static void connectQuotes() throws InterruptedException {
        SplashSteps.waitFor("quote connection",
                () -> NettyManager.getInstance().getHqNet().isConnected() ? QlMobileApp.getInstance().mHqNet : null);
    }

    /** Presses confirm on the order confirm dialog once it shows (its commit runs on the main looper). */
    static void confirmOrder(FragmentManager manager) throws InterruptedException {
        TradeSession.await(() -> {
            DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("orderConfirmDialog");
            return dialog != null && dialog.getView() != null;
        });
        ((DialogFragment) manager.findFragmentByTag("orderConfirmDialog")).getView().findViewById(R.id.btn_confirm).performClick();
    }
}
