/*
 * Base for reservation screens that report a boolean result. onActivityCreated looks up a
 * ResultListener host via findHost, with an empty fallback listener. listener is null before then,
 * which is why subclasses null-check it.
 */
package app.reserve.ui;

import android.os.Bundle;

public class ReserveListenerFragment extends ReserveBaseFragment {

    protected ResultListener listener;

    public interface ResultListener {
        void onResult(boolean result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listener = findHost(ResultListener.class, new ResultListener() {
            @Override
            public void onResult(boolean result) {
            }
        });
    }

}
