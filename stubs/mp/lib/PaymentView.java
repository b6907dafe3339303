package mp.lib;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import mp.lib.model.Action;

/**
 * Stand-in for the payment library's payment view: offers actions as buttons and reports the
 * one the user chooses to its ViewEventListener.
 */
public class PaymentView extends LinearLayout {
    private final ViewEventListener listener;

    public PaymentView(Context context, ViewEventListener listener) {
        super(context);
        setOrientation(VERTICAL);
        this.listener = listener;
    }

    void showActions(Action[] actions) {
        removeAllViews();
        for (final Action action : actions) {
            Button button = new Button(getContext());
            button.setText(action.getName());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(action);
                }
            });
            addView(button);
        }
    }
}
