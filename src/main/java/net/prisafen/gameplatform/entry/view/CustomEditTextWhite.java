package net.prisafen.gameplatform.entry.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalritra.appframework.utils.ResourceUtil;

/**
 * 白色样式的CustomEditText，内部布局为common_edittext_white，可更换输入框背景。
 */
public class CustomEditTextWhite extends CustomEditText {

	public CustomEditTextWhite(Context context, AttributeSet attrs) {
		super(context, attrs, "common_edittext_white");
	}

	/**
	 * 更换输入框背景
	 * 
	 * @param drawableName
	 *            drawable资源的名称
	 */
	public void setInputBg(String drawableName) {
		custom_edittext.setBackgroundResource(ResourceUtil.getDrawableId(mContext, drawableName));
	}
}
