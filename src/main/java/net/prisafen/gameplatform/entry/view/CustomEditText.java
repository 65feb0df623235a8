package net.prisafen.gameplatform.entry.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalritra.appframework.utils.ResourceUtil;

/**
 * 带清除按钮的输入框。内部布局common_edittext(或子类给出的布局)在构造时填充进本控件，
 * 其中input为输入框，clear为清除按钮(有输入时显示，点击清空输入)，custom_edittext为输入框的背景。
 * 布局中可以给本控件写android:hint和android:inputType，它们作用于内部的输入框。
 */
public class CustomEditText extends LinearLayout {

	/** 本控件读取的android属性(按属性id升序) */
	private static final int[] ATTRS = { android.R.attr.hint, android.R.attr.inputType };

	protected Context mContext;
	/** 输入框背景 */
	protected View custom_edittext;
	/** 输入框 */
	private EditText input;
	/** 清除按钮 */
	private View clear;

	public CustomEditText(Context context, AttributeSet attrs) {
		this(context, attrs, "common_edittext");
	}

	protected CustomEditText(Context context, AttributeSet attrs, String layoutName) {
		super(context, attrs);
		mContext = context;
		init(attrs, layoutName);
	}

	private void init(AttributeSet attrs, String layoutName) {
		// 先把布局填充进本控件，下面才能找到子控件
		LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, layoutName), this);
		custom_edittext = findViewById(ResourceUtil.getId(mContext, "custom_edittext"));
		input = (EditText) findViewById(ResourceUtil.getId(mContext, "input"));
		clear = findViewById(ResourceUtil.getId(mContext, "clear"));

		TypedArray a = mContext.obtainStyledAttributes(attrs, ATTRS);
		CharSequence hint = a.getText(0);
		if (hint != null) {
			input.setHint(hint);
		}
		int inputType = a.getInt(1, -1);
		if (inputType != -1) {
			input.setInputType(inputType);
		}
		a.recycle();

		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				changeClear();
			}
		});
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input.setText("");
			}
		});
		changeClear();
	}

	/** 内部的输入框 */
	public EditText getInput() {
		return input;
	}

	/** 输入的内容 */
	public String getText() {
		return input.getText().toString();
	}

	public void setText(String text) {
		input.setText(text);
	}

	public void setHint(String hint) {
		input.setHint(hint);
	}

	/** 有输入时显示清除按钮，否则隐藏 */
	public void changeClear() {
		clear.setVisibility(input.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}

	/** 设置显示方式(明文/密码)，光标保持在末尾 */
	public void setTransformationMethod(TransformationMethod method) {
		input.setTransformationMethod(method);
		input.setSelection(input.getText().length());
	}
}
