package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bushiroad.lostdecade.R;

/**
 * Two-button sibling of PermissionOnlyShowDialog; title, message and button texts must be set
 * before show(), because they are applied only in onCreate.
 */
public class PermissionDialog extends Dialog {

    public TextView message;
    public Button nagivate;
    public Button positive;
    public TextView title;
    public onNagivateListener nagivateListener;
    public onPositiveListener positiveListener;
    public String str_message = null;
    public String str_title = null;
    public String str_navigate_btn = null;
    public String str_positive_btn = null;

    public PermissionDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_permission_dialog);
        // A touch outside the dialog dismisses it without calling either listener.
        setCanceledOnTouchOutside(true);
        initView();
        initData();
        initEvent();
    }

    /**
     * A null text keeps the button text from the layout.
     */
    public void setNagivateListener(String text, onNagivateListener nagivateListener) {
        if (text != null) {
            str_navigate_btn = text;
        }
        this.nagivateListener = nagivateListener;
    }

    /**
     * A null text keeps the button text from the layout.
     */
    public void setPositiveListener(String text, onPositiveListener positiveListener) {
        if (text != null) {
            str_positive_btn = text;
        }
        this.positiveListener = positiveListener;
    }

    public void setTitle(String title) {
        this.str_title = title;
    }

    public void setMessage(String message) {
        this.str_message = message;
    }

    public void initView() {
        nagivate = findViewById(R.id.nagivate);
        positive = findViewById(R.id.positive);
        message = findViewById(R.id.message);
        title = findViewById(R.id.title);
    }

    public void initData() {
        if (str_message != null) {
            message.setText(str_message);
        }
        if (str_title != null) {
            title.setText(str_title);
        }
        if (str_navigate_btn != null) {
            nagivate.setText(str_navigate_btn);
        }
        if (str_positive_btn != null) {
            positive.setText(str_positive_btn);
        }
    }

    /**
     * The clicks do not dismiss the dialog, so the listeners have to close it if needed.
     */
    public void initEvent() {
        nagivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nagivateListener != null) {
                    nagivateListener.onNagivateClick();
                }
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });
    }

    public interface onNagivateListener {
        void onNagivateClick();
    }

    public interface onPositiveListener {
        void onPositiveClick();
    }
}
