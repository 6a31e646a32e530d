package com.client.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.client.WeakHandler;

import java.lang.ref.WeakReference;

/**
 * Base fragment that shows one non-cancelable progress dialog at a time, with a watcher thread
 * that ends it after a timeout.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Message code that the watcher thread sends to the handler when the timeout runs out.
     */
    protected static final int MSG_TIMEOUT = 198511;
    private volatile ProgressDialog progressDialog = null;
    private HandlerTimeout handlerTimeout = new HandlerTimeout(this);
    private int beat;

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called when the fragment is no longer in use.  This is called
     * after {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has been
     * detached from the fragment.  The next time the fragment needs to be displayed,
     * a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has been
     * saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        // Hiding first keeps the progress dialog from staying up after the fragment's view is
        // gone.
        hideProgress();
        super.onDestroyView();
    }

    public void showProgress() {
        // The default timeout is 5000 ms.
        showProgress(handlerTimeout, "请稍候...", 5 * 1000);
    }

    public void showProgress(String text) {
        showProgress(handlerTimeout, text, 5 * 1000);
    }

    public void showProgress(int milliseconds) {
        showProgress(handlerTimeout, "请稍候...", milliseconds);
    }

    public void showProgress(String text, int milliseconds) {
        showProgress(handlerTimeout, text, milliseconds);
    }

    public void showProgress(final android.os.Handler handler) {
        showProgress(handler, "请稍候...", 5 * 1000);
    }

    public void showProgress(final WeakHandler handler) {
        showProgress(handler, "请稍候...", 5 * 1000);
    }

    public void showProgress(final android.os.Handler handler, String text, final int milliseconds) {
        // The count is reset before the showing check. A repeated call while the dialog is up
        // starts no new watcher but restarts the running watcher's count.
        beat = 0;
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", text, true);
            progressDialog.setCancelable(false);// 用户不能取消
        } else if (progressDialog.isShowing()) {
            return;
        }
        // Each watcher follows only the dialog it was started for.
        final ProgressDialog dialog = progressDialog;
        Thread thread = new Thread(new Runnable() {

            public void run() {
                while (progressDialog == dialog) {
                    // Polls in tenths of the timeout. At 5000 ms it sleeps 500 ms per beat and
                    // times out on the 11th beat, about 5500 ms in. The loop also stops once
                    // hideProgress has set progressDialog to null, or a new dialog replaced it;
                    // then this watcher counts no beat of the new dialog.
                    SystemClock.sleep(milliseconds / 10);
                    if (progressDialog == dialog && ++beat > 10) {
                        handler.sendEmptyMessage(MSG_TIMEOUT);
                        break;
                    }
                }
                // Reached on both exits. After a timeout it closes the dialog; if the dialog was
                // already hidden or replaced it does nothing.
                if (progressDialog == dialog) hideProgress();
            }
        });
        thread.start();
    }

    public void showProgress(final WeakHandler handler, String text, final int milliseconds) {
        beat = 0;
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", text, true);
            progressDialog.setCancelable(false);// 用户不能取消
        } else if (progressDialog.isShowing()) {
            return;
        }
        final ProgressDialog dialog = progressDialog;
        Thread thread = new Thread(new Runnable() {

            public void run() {
                while (progressDialog == dialog) {
                    SystemClock.sleep(milliseconds / 10);
                    if (progressDialog == dialog && ++beat > 10) {
                        handler.sendEmptyMessage(MSG_TIMEOUT);
                        break;
                    }
                }
                if (progressDialog == dialog) hideProgress();
            }
        });
        thread.start();
    }

    /**
     * Can be called more than once, also from a watcher thread while the UI thread hides.
     * Setting the field to null also ends any watcher loop.
     */
    public synchronized void hideProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Holds the fragment weakly so queued timeout messages do not keep it alive. If the fragment
     * or its activity is gone, the toast throws and the exception is only printed.
     */
    static class HandlerTimeout extends Handler {
        WeakReference<BaseFragment> weakReference;

        HandlerTimeout(BaseFragment fragment) {
            weakReference = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment theFragment = weakReference.get();
            switch (msg.what) {
                case MSG_TIMEOUT:
                    try {
                        Toast.makeText(theFragment.getActivity(), "超时,请检查网络", Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
