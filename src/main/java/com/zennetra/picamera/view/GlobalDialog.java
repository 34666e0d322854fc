/*
 * Shows a confirmation dialog with a title, a description, and either a submit/cancel pair or a
 * single submit button, sized from dimension resources. Text, button mode and description style
 * can be set before the dialog is shown. They are held in fields and pushed onto the views in
 * onCreate, which the platform runs when the dialog is first created. setDialogTitle and
 * setDialogDesc also write straight to the views once those views exist. Every button runs its
 * optional listener and then dismisses the dialog.
 */
package com.zennetra.picamera.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zennetra.picamera.R;

public class GlobalDialog extends Dialog {
    private Context mContext;
    private View.OnClickListener mSubmitListener;
    private View.OnClickListener mCancelListener;
    private String mStrTitle;
    private String mStrDesc;
    private String mStrLeft;
    private String mStrRight;
    /**
     * When true, onCreate hides the pair and shows only the single submit button. It is read only
     * in onCreate, so set it before showing.
     */
    private boolean mIsSingleButtonModel = false;
    private TextView mTvTitle, mTvDesc;
    private Button mBtnSubmit, mBtnCancel, mBtnSingleSubmit;
    /**
     * Description text size in pixels. 0 means the layout's own size is kept.
     */
    private int mDescTextSize = 0;
    /**
     * Read only in onCreate, so resetDescTextStyle has an effect only if called before the dialog
     * is first created.
     */
    private boolean isNeedResetDescStyle = false;

    public GlobalDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public GlobalDialog(Context context){
        // Uses the app's CustomDialog style as the theme.
        this(context , R.style.CustomDialog);
    }

    public void setOnSubmitListener(final View.OnClickListener submitListener) {
        mSubmitListener = submitListener;
    }

    public void setMyOnCancelListener(final View.OnClickListener cancelListener) {
        mCancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflated without a parent, so the window size is set explicitly below from two dimension
        // resources.
        View view = LayoutInflater.from(mContext).inflate(R.layout.global_dialog, null, false);
        mTvTitle = view.findViewById(R.id.tv_global_title);
        mTvDesc = view.findViewById(R.id.tv_global_desc);
        // Applied as soon as the description view is found. The later text refresh changes only
        // text and size, not gravity or padding.
        if(isNeedResetDescStyle)
            setDescTextStyle();
        mBtnSubmit = view.findViewById(R.id.btn_global_submit);
        mBtnCancel = view.findViewById(R.id.btn_global_cancel);
        mBtnSingleSubmit = view.findViewById(R.id.btn_global_single_submit);
        setContentView(view);
        // The size is written back with setAttributes after setContentView, overriding whatever
        // the theme gives the window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) mContext.getResources().getDimension(R.dimen.lazydimen_700);
        params.height = (int) mContext.getResources().getDimension(R.dimen.lazydimen_462);
        getWindow().setAttributes(params);
        // Listeners, texts and button mode are applied after all view fields are found, since the
        // refresh methods skip any view that is still null.
        initListener();
        refreshTextShow();
        refreshButtonShow();
        // In single-button mode mBtnSubmit is GONE, so this request cannot take focus and the
        // single button keeps the focus given in refreshButtonShow.
        mBtnSubmit.requestFocus();
    }

    public void requestFocusCancelButton()
    {
        // mBtnCancel is only set in onCreate, so call this after the dialog has been created.
        mBtnCancel.requestFocus();
    }

    private void initListener() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSubmitListener != null)
                    mSubmitListener.onClick(v);
                // Dismissal follows the listener every time, so a listener cannot keep the dialog
                // open.
                dismiss();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null)
                    mCancelListener.onClick(v);
                dismiss();
            }
        });

        mBtnSingleSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same mSubmitListener as the two-button submit, so one listener serves
                // both modes.
                if (mSubmitListener != null)
                    mSubmitListener.onClick(v);
                dismiss();
            }
        });
    }

    public void setButtonModel(boolean isSingleButtonModel) {
        mIsSingleButtonModel = isSingleButtonModel;
    }

    public void resetDescTextStyle(boolean isNeedReset) {
        isNeedResetDescStyle = isNeedReset;
    }

    private void setDescTextStyle(){
        if(mTvDesc != null){
            // Centers text vertically and replaces all padding with equal start and end insets
            // from one dimension, leaving top and bottom padding at zero.
            mTvDesc.setGravity(Gravity.CENTER_VERTICAL);
            mTvDesc.setPadding(0, 0, 0, 0);
            mTvDesc.setPaddingRelative(mContext.getResources().getDimensionPixelSize(R.dimen.lazydimen_45)
                    ,0
                    ,mContext.getResources().getDimensionPixelSize(R.dimen.lazydimen_45)
                    ,0);
        }
    }

    public void setDialogTitle(String title) {
        // Stored for onCreate and shown at once if the view already exists. An empty title leaves
        // the current text unchanged.
        mStrTitle = title;
        refreshDialogTitleShow(title);
    }

    public void setDialogDesc(String desc)
    {
        mStrDesc = desc;
        refreshDialogDescShow(desc);
    }

    public void setDialogDescTextSize(int resId)
    {
        // An id of 0 or less is ignored. The size is resolved to pixels now but applied only in
        // refreshTextShow during onCreate.
        if(resId > 0)
            mDescTextSize = mContext.getResources().getDimensionPixelSize(resId);
    }

    private void refreshButtonShow() {
        try {
            if (mIsSingleButtonModel) {
                mBtnSubmit.setVisibility(View.GONE);
                mBtnCancel.setVisibility(View.GONE);
                mBtnSingleSubmit.setVisibility(View.VISIBLE);
                mBtnSingleSubmit.requestFocus();
            } else {
                mBtnSubmit.setVisibility(View.VISIBLE);
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnSingleSubmit.setVisibility(View.GONE);
                mBtnSubmit.requestFocus();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void refreshTextShow(){
        // Null or empty strings are skipped, so the layout's default text stays for any value that
        // was never set.
        if (!TextUtils.isEmpty(mStrTitle)) {
            refreshDialogTitleShow(mStrTitle);
        }
        if(!TextUtils.isEmpty(mStrDesc)){
            refreshDialogDescShow(mStrDesc);
        }
        // The left text labels the submit button, and in single-button mode the single button too.
        // The right text labels the cancel button.
        if (!TextUtils.isEmpty(mStrLeft)) {
            refreshSubmitButtonShow(mStrLeft);
            if (mIsSingleButtonModel)
                refreshSingleSubmitButtonShow(mStrLeft);
        }
        if (!TextUtils.isEmpty(mStrRight)) {
            refreshCancelButtonShow(mStrRight);
        }

        if (mDescTextSize > 0 && mTvDesc != null){
            try{
                // Uses COMPLEX_UNIT_PX because the stored size already came from
                // getDimensionPixelSize.
                mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDescTextSize);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Only stores the three texts and does not touch the views, so they take effect when onCreate
     * runs.
     */
    public void setDialogTectShow(String desc, String left, String right) {
        mStrDesc = desc;
        mStrLeft = left;
        mStrRight = right;
    }

    private void refreshDialogTitleShow(String title) {
        if (!TextUtils.isEmpty(title)) {
            if (mTvTitle != null)
                mTvTitle.setText(title);
        }
    }

    private void refreshDialogDescShow(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            if (mTvDesc != null)
                mTvDesc.setText(desc);
        }
    }

    /**
     * Relabels the button after creation. Before onCreate the null check makes it do nothing, and
     * the text is not kept for later.
     */
    public void refreshSubmitButtonShow(String left) {
        if (!TextUtils.isEmpty(left)) {
            if (mBtnSubmit != null)
                mBtnSubmit.setText(left);
        }
    }

    public void refreshCancelButtonShow(String right) {
        if (!TextUtils.isEmpty(right)) {
            if (mBtnCancel != null)
                mBtnCancel.setText(right);
        }
    }

    private void refreshSingleSubmitButtonShow(String right) {
        if (!TextUtils.isEmpty(right)) {
            if (mBtnSingleSubmit != null) {
                mBtnSingleSubmit.setText(right);
            }
        }
    }

    public void setCancelButtonFocus(){
        mBtnCancel.requestFocus();
    }

    public void setSubmitButtonFocus(){
        mBtnSubmit.requestFocus();
    }

}
