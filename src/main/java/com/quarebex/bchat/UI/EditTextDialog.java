/*
 * A title-less dialog with a title, a text field and two buttons. The right button becomes
 * clickable, and is recoloured, only while the field holds an integer from 100 to 10000. Either
 * button passes its BUTTON side and the current field text to the registered listener, then
 * dismisses the dialog. setTitle, setButtonText and setContent ignore null arguments and keep the
 * existing text.
 */
package com.quarebex.bchat.UI;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarebex.bchat.R;

public class EditTextDialog extends Dialog implements View.OnClickListener {

	private TextView tv_dialog_title;
	private EditText et_dialog_content;
	private Button btn_dialog_left;
	private Button btn_dialog_right;
	
	private OnDialogButtonClickListener clickListener;
	
	
	public EditTextDialog(Context context) {
		super(context);
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题   
		setContentView(R.layout.edittext_dialog);
		init();
	}
	
	private void init(){
		
		tv_dialog_title = (TextView)findViewById(R.id.tv_dialog_title);
		et_dialog_content = (EditText)findViewById(R.id.et_dialog_content);
		btn_dialog_left = (Button)findViewById(R.id.btn_dialog_left);
		btn_dialog_right = (Button)findViewById(R.id.btn_dialog_right);
		
		
		btn_dialog_left.setOnClickListener(this);
		btn_dialog_right.setOnClickListener(this);
		
		// The right button starts disabled and greyed because the field starts empty. The call
		// comes after setOnClickListener, which would otherwise leave it clickable.
		btn_dialog_right.setClickable(false);
		btn_dialog_right.setTextColor(getContext().getResources().getColor(R.color.a9c9c9c));
		
		// The right button's state is re-evaluated on every text change, including changes made by
		// setContent.
		et_dialog_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				// Empty or non-numeric text counts as 0, which is outside the range. For example,
				// "abc" -> 0 -> disabled, "500" -> enabled, and "20000" -> disabled.
				int num = 0;
				
				if(!TextUtils.isEmpty(arg0.toString())){
					try {
						num = Integer.parseInt(arg0.toString());
					} catch (NumberFormatException e) {
						num = 0;
					}
				}
				
				// Both bounds are inclusive, so "100" and "10000" enable the button.
				if(num >= 100 && num <= 10000){
					btn_dialog_right.setClickable(true);
					btn_dialog_right.setTextColor(getContext().getResources().getColor(R.color.be3c));
				}else{
					btn_dialog_right.setClickable(false);
					btn_dialog_right.setTextColor(getContext().getResources().getColor(R.color.a9c9c9c));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
	}

	/**
	 * 设置标题内容
	 * @param str
	 */
    public void setTitle(String str){
		if(str != null){
			tv_dialog_title.setText(str);
		}
	}
    
    /**
     * 设置按钮文本内容
     * @param left
     * @param right
     */
    public void setButtonText(String left, String right){
		if(left != null){
			btn_dialog_left.setText(left);
		}
		
		if(right != null){
			btn_dialog_right.setText(right);
		}
	}
    
    /**
     * 设置edittext的内容
     * @param str
     */
    public void setContent(String str){
    	if(str != null){
    		et_dialog_content.setText(str);
    		// Moves the cursor to the end of the inserted text.
    		et_dialog_content.setSelection(str.length());
    	}
    }

	@Override
	public void onClick(View v) {
		
		// The text is read once and passed on as it is; the listener gets the raw string, not the
		// parsed number.
		String etStr = et_dialog_content.getText().toString();
		
		switch (v.getId()) {
		case R.id.btn_dialog_left:
			if(clickListener != null){
				clickListener.onClick(BUTTON.LEFT,etStr);
			}
			// The dialog is dismissed whether or not a listener is set.
			dismiss();
			break;
		case R.id.btn_dialog_right:
			if(clickListener != null){
				clickListener.onClick(BUTTON.RIGHT,etStr);
			}
			dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 *  dialog左右按钮
	 */
	public enum BUTTON{
		LEFT,RIGHT
	}
	
   /**
     * 按钮点击回调
     *
     */
   public interface OnDialogButtonClickListener{
   	//这里用枚举来区分是点击的左边还是右边的按钮
	   //String str可以传递需要告诉调用方的数据
   	void onClick(BUTTON button, String str);
   }
   
   /**
    * 供调用方调用
    * @param listener
    */
   public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener){
   	// Replaces any earlier listener; passing null stops the callbacks.
   	this.clickListener = listener;
   }
}
