/*
 * Single-button dialog with a title, a message and a button label. The setters only store strings.
 * onCreate runs when the dialog is first created; it inflates the layout, finds the three views,
 * copies any stored non-null strings into them and hooks the button to the listener. Setters
 * called after that first creation do not change what is shown.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bushiroad.lostdecade.R;

public class PermissionOnlyShowDialog extends Dialog {


    public TextView message;
    public Button nagivate;
    public TextView title;
    public onNagivateListener nagivateListener;
    public String str_message = null;
    public String str_title = null;
    public String str_navigate_btn = null;
    public PermissionOnlyShowDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);//要在构造方法中调用父类的构造并设置style
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_only_dialog);
        // Touching outside cancels the dialog; the button itself never dismisses it.
        setCanceledOnTouchOutside(true);//点击弹框对外部取消
        initView();
        initData();
        initEvent();
    }
    /**
     * A null text keeps the button's previous label; a null listener makes clicks do nothing.
     */
    public void setNagivateListener(String text,onNagivateListener nagivateListener) {

        if(text!=null){
            str_navigate_btn = text;
        }
        this.nagivateListener = nagivateListener;
    }
    /**
     * Overloads Dialog.setTitle with a String parameter, so a String argument only fills the
     * layout's title view, not the window title.
     */
    public void setTitle(String title){
       this.str_title = title;
    }
    public void setMessage(String message){
        this.str_message = message;
    }

    public void initView() {

        nagivate = findViewById(R.id.nagivate);

        message = findViewById(R.id.message);
        title = findViewById(R.id.title);
    }

    public void initData() {
        // A null string leaves the layout's own text in place.
        if(str_message!=null){
            message.setText(str_message);
        }
        if(str_title!=null){
            title.setText(str_title);
        }
        if(str_navigate_btn!=null){
            nagivate.setText(str_navigate_btn);
        }

    }

    public void initEvent() {
        nagivate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(nagivateListener!=null){
                    nagivateListener.onNagivateClick();
                }

            }
        });
    }
    //回调接口
    public interface onNagivateListener {
        void onNagivateClick();
    }
}
