/*
 * Shows a layout inside an ordinary fragment as a dialog that is attached once and then toggled by
 * hiding and showing the fragment. showDialog puts the fragment into a container the first time
 * and only shows it after that, and dismiss hides it through the activity's support fragment
 * manager, so the fragment and its view outlive each dismissal. The root view is inflated once,
 * wired up by the subclass's initView, and returned again whenever the view is recreated. Focus
 * moves to the root on resume and each time the fragment is unhidden.
 */
package com.zennetra.picamera.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sky.clientcommon.Logger;

public abstract class BaseDialogFragment extends Fragment {
    private final static String TAG = "BaseDialogFragment";

    /**
     * Stays null until setListener is called; subclasses read it directly.
     */
    protected DialogListener listener;
    private View rootView;
    /**
     * False by default, so taps on the root do nothing until setDismissOnClick(true) is called.
     */
    private boolean dismissOnClick;

    protected abstract void initView(View root);

    /**
     * Confirm is reported as onShow and cancel as onDismiss; implementers may name them
     * onConfirmClick and onCancelClick instead, which the first pair defaults to.
     */
    public interface DialogListener {
        default void onShow(BaseDialogFragment dialog) {
            onConfirmClick(dialog);
        }

        default void onDismiss(BaseDialogFragment dialog) {
            onCancelClick(dialog);
        }

        default void onConfirmClick(BaseDialogFragment dialog) {
        }

        default void onCancelClick(BaseDialogFragment dialog) {
        }
    }

    public abstract int getLayoutId();

    public void showDialog(FragmentManager manager, @IdRes int containerId, String name) {
        FragmentTransaction transaction = manager.beginTransaction();
        // Once the fragment is added, replace is skipped and only show runs, which undoes an
        // earlier dismiss without recreating the fragment.
        if (!isAdded()) {
            transaction.replace(containerId, this, name);
        }
        transaction.show(this);
        transaction.commit();
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    /**
     * Hides rather than removes, so isAdded stays true and the next showDialog only has to show it
     * again.
     */
    public void dismiss() {
        if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            if (isAdded()) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.hide(this);
                transaction.commit();
            }
        } else {
            Log.d(TAG, "dismiss: activity is null " + this.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept across onCreateView calls, so initView and the click listener run only
        // on the first creation.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView(rootView);
            Logger.log(TAG, "1111111");
            // Only a root marked clickable in its layout gets the dismiss-on-tap listener.
            if (rootView.isClickable()) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log(TAG, "222222222222");
                        if (dismissOnClick) {
                            dismiss();
                        }
                    }
                });
            }
        }

        rootView.setVisibility(View.VISIBLE);

        // A reused root may still sit in the previous container, and adding a view that already
        // has a parent throws, so it is detached first.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Focus is taken only when the fragment becomes visible, not when it is hidden.
        if(!hidden) {
            rootView.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        rootView.requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
