/*
 * Looks up the active reservations for the stored contract's phone number and routes to a child
 * screen according to the result and the mode. onActivityCreated reads the mode from the
 * arguments, resolves the host's result callback and starts the first load. loadReservations
 * starts the query, shows progress only if it started, and handles the reply through
 * postToHandler. No reservations leads to the top screen in Normal mode or an error in Cancel
 * mode; otherwise the first reservation opens the detail screen (Normal) or the edit screen
 * (Cancel), and any failure shows a common error. Dialog callbacks, reload and back handling rerun
 * or close the flow according to the mode.
 */
package app.reserve.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.dialog.ValueCallback;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.reserve.ReserveHttpData;
import com.lanretix.android.auworldservice.reserve.ReserveManager;

import app.analytics.AnalyticsScreen;
import app.auid.AuidStore;

import java.util.List;

public class ReserveEntryFragment extends ReserveBaseFragment implements ReserveListenerFragment.ResultListener, ValueCallback, ReloadTarget {
    /**
     * Stays Normal when the arguments hold no mode.
     */
    private ReserveMode mode = ReserveMode.Normal;
    /**
     * Host callback for results; when no host implements ResultCallback, a no-op is used, so it is
     * null only before onActivityCreated.
     */
    private ResultCallback callback;

    public enum ReserveMode {
        Normal,
        Cancel
    }

    /**
     * Cancel closes the flow through the operator listener; Normal, and any other value, queries
     * the reservations again.
     */
    private void handleMode() {
        switch (mode) {
            case Cancel:
                findOperatorListener().close();
                break;

            case Normal:
            default:
                // 予約確認
                loadReservations();
                break;
        }
    }

    /**
     * The mode is stored as a Serializable under "key_extra_mode" so it survives re-creation of
     * the fragment.
     */
    public static ReserveEntryFragment newInstance(ReserveMode mode) {
        ReserveEntryFragment fragment = new ReserveEntryFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("key_extra_mode", mode);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * onResult below forwards each child result to this, whether or not the flow succeeded.
     */
    public interface ResultCallback {
        void onResult(boolean isResult);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 受け取った引数からモードを取得
        Bundle arguments = getArguments();
        // Read here so that the mode is set before the first load at the end of this method.
        if (arguments != null && arguments.containsKey("key_extra_mode")) {
            mode = (ReserveMode) arguments.getSerializable("key_extra_mode");
        }

        // 結果コールバックを取得
        callback = findHost(ResultCallback.class, new ResultCallback() {
            // 何もしない
            @Override
            public void onResult(boolean isResult) {
            }
        });

        // 予約の確認を行う
        loadReservations();
    }

    private void loadReservations() {
        // The MSISDN of the stored contract is the phone number queried.
        AuidStore.ContractInfo account = AuidStore.getInstance(getContext()).getContractInfo();
        String phoneNo = account.getMsisdn();

        ReserveManager manager = ReserveManager.getInstance(getContext().getApplicationContext());
        // Returns whether the request started; handleResult posts its work through postToHandler
        // before it touches the dialog or fragments.
        boolean started = manager.queryActiveSubscriptions(getContext(), phoneNo, new ReserveManager.ReserveCallback() {
            @Override
            public void onResult(ReserveManager.ResultCode resultCode, ReserveHttpData.ResponseBase resultData, Object value) {
                // Unchecked casts: for this query the response must be a ResponseQueryActivePalan
                // and the value a list of ReserveInfo.
                handleResult(resultCode, (ReserveHttpData.ResponseQueryActivePalan) resultData, (List<ReserveManager.ReserveInfo>) value);
            }

            public void handleResult(final ReserveManager.ResultCode code, final ReserveHttpData.ResponseQueryActivePalan resultData,
                                     final List<ReserveManager.ReserveInfo> reserveList) {
                postToHandler(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed first, whatever the outcome.
                        dismissProgressDialog();

                        // 成功の時は結果によって分岐
                        if (code == ReserveManager.ResultCode.Success && reserveList != null) {

                            // 結果が0件の場合
                            if (reserveList.size() == 0) {

                                // Example: zero reservations in Cancel mode show the ResrvErr2 "no
                                // reservation" error; in Normal mode the top screen replaces the
                                // content.
                                if (mode == ReserveMode.Cancel) {
                                    // 予約取消の場合は「予約なし」エラーを表示
                                    showErrorDialog(R.string.ResrvErr2, null, AnalyticsScreen.ErrorReservationNoInfo);

                                } else {
                                    // 予約トップ画面を表示
                                    replaceFragmentWithTransition(getChildFragmentManager(), R.id.fragment_place,
                                            ReservationTopFragment.newInstance(), FragmentTransaction.TRANSIT_NONE);
                                }

                            } else {
                                // 予約データが存在するときは1件目のみの詳細を表示する
                                ReserveManager.ReserveInfo reserveInfo = reserveList.get(0);

                                // Only the first item is used even when several exist; child
                                // screens go into this fragment's own fragment_place through the
                                // child manager.
                                if (mode == ReserveMode.Cancel) {
                                    // 予約変更／キャンセル：予約編集画面を表示する
                                    ReservationEditFragment fragment = ReservationEditFragment.newInstance(reserveInfo);
                                    replaceFragmentWithTransition(getChildFragmentManager(), R.id.fragment_place, fragment, FragmentTransaction.TRANSIT_NONE);

                                } else {
                                    // 予約詳細画面を表示する
                                    ReserveDetailFragment fragment = ReserveDetailFragment.newInstance(reserveInfo);
                                    replaceFragmentWithTransition(getChildFragmentManager(), R.id.fragment_place, fragment, FragmentTransaction.TRANSIT_NONE);
                                }

                            }

                        } else {
                            // 成功以外は共通的なエラーを表示
                            showErrorDialog(R.string.ResrvErr1, null, AnalyticsScreen.ErrorReservation);
                        }
                    }
                });
            }
        });

        // 要求を開始できた場合はプログレス表示を行う
        if (started) {
            // Shown only when the request started.
            showProgressDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain fragment_place, which receives the child screens.
        return inflater.inflate(R.layout.reserve_entry, container, false);
    }

    @Override
    protected void onViewReady(View targetView) {
        bindHeaderViews(targetView, null, null, null, null, null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes any progress display when the fragment is destroyed.
        dismissProgress(true);
    }

    @Override
    public void onResult(boolean isSuccess) {
        // 完了の通知を返す
        if (callback != null) {
            callback.onResult(isSuccess);
        }
    }

    @Override
    public void reload() {
        // 画面の更新要求
        loadReservations();
    }

    @Override
    public boolean isAllowed(String tag, int which) {
        handleMode();
        return true;
    }

    @Override
    public void handleMessage(String tag) {
        handleMode();
    }

    @Override
    public boolean isBackHandled() {
        // 戻るキーの動作判定は子画面にゆだねる
        boolean handled = handleChildBack();
        if (!handled) {
            if (mode == ReserveMode.Cancel) {
                // 予約取消のみの場合は戻るキーの操作は「中断」操作と同じように制御
                findOperatorListener().close();
                handled = true;
            }
        }
        return handled;
    }
}
