/*
 * Shows a title-less prompt in one of two layouts chosen by ShowType; the show3G layout adds a
 * continue-download button. Every button shares one click handler that closes the dialog first and
 * then passes the clicked view to the registered listener, which tells the buttons apart by that
 * view.
 */
package com.obrilor.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zhadui.jl.R;

public class PromptDialog extends Dialog {
    private Button mCancelBtn ;
    private Button mSetNetworkBtn;
    private Button mContinueDownloadBtn;

    private OnDialogClickListener mDialogClickListener;
    public  enum ShowType{
            show3G ,showNetError
    }

    private ShowType mShowType;
    public PromptDialog(Context context,ShowType showType) {
        super(context);
        this.mShowType = showType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before setContentView, because window features cannot be requested after
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if(mShowType==ShowType.show3G)
                setContentView(R.layout.prompt_3g_dialog);
            else
                setContentView(R.layout.prompt_neterror_dialog);
            mCancelBtn = (Button) this.findViewById(R.id.cancel_btn);
            mSetNetworkBtn = (Button) this.findViewById(R.id.set_network_btn);
            mCancelBtn.setOnClickListener(mOnClickListener);
            mSetNetworkBtn.setOnClickListener(mOnClickListener);
            // Only the show3G layout is looked up for this button; the other type never touches
            // it.
            if(mShowType==ShowType.show3G ){
                mContinueDownloadBtn = (Button) this.findViewById(R.id.continue_download_btn);
                mContinueDownloadBtn.setOnClickListener(mOnClickListener);
            }
    }

    public void setmDialogClickListener(OnDialogClickListener mDialogClickListener ){
        this.mDialogClickListener = mDialogClickListener ;
    }

    /**
     * The dialog is dismissed before the listener runs, and with no listener set a click only
     * closes it.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
               if(isShowing())
                   dismiss();
                if(mDialogClickListener!=null)
                    mDialogClickListener.onDialogClick(PromptDialog.this, view);
        }
    };

    public interface  OnDialogClickListener {
         public void onDialogClick(DialogInterface dialog,View view);
    }


}
