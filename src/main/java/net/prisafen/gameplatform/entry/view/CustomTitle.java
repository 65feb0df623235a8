/*
 * Builds a title bar by inflating a named layout into this RelativeLayout and exposing its title
 * text, left and right buttons, close button and an item container. The two-argument constructor,
 * used for XML inflation, does the inflation and view lookups and wires the close button to
 * exitDialog on the static MainActivityGroup.group. Callers then set the title and toggle
 * visibility through the public methods, which act directly on the looked-up views.
 */
package net.prisafen.gameplatform.entry.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.prisafen.gameplatform.entry.MainActivityGroup;
import com.zalritra.appframework.utils.ResourceUtil;

public class CustomTitle extends RelativeLayout {

	private Context mContext;
	private LayoutInflater mInflater;
	private Button left_btn, right_btn, close;
	private TextView title;
	private RelativeLayout common_item;


	/**
	 * This constructor neither stores the context nor calls init, so the view fields stay null
	 * here.
	 */
	public CustomTitle(Context context) {
		super(context);
	}

	public CustomTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();

	}

	private void init() {
		// init relies on mContext, which the constructor sets before calling it.
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(ResourceUtil.getLayoutId(mContext, "common_top"), this);
		left_btn = (Button) findViewById(ResourceUtil.getId(mContext,"left_btn"));
		title = (TextView) findViewById(ResourceUtil.getId(mContext,"title"));
		right_btn = (Button) findViewById(ResourceUtil.getId(mContext,"right_btn"));
		close = (Button) findViewById(ResourceUtil.getId(mContext,"close"));
		common_item = (RelativeLayout) findViewById(ResourceUtil.getId(mContext,"common_item"));
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivityGroup.group.exitDialog();
			}
		});
	}

	public TextView getTitle() {
		return title;
	}

	public Button getLeft_btn() {
		return left_btn;
	}

	public Button getRight_btn() {
		return right_btn;
	}

	public Button getClose() {
		return close;
	}
	
	public void setTitleValue(String value){
		title.setText(value);
	}
	
	/**
	 * resId is a string resource id that TextView resolves, not a number to display.
	 */
	public void setTitleValue(int resId){
		title.setText(resId);
	}
	
	/**
	 * 左边按钮的显示
	 */
	public void showLeftButton(){
		left_btn.setVisibility(View.VISIBLE);
	}
	/**
	 * 右边按钮的显示
	 */
	public void showRightButton(){
		right_btn.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏左边按钮
	 */
	public void hiddenLeftButton(){
		// GONE, unlike INVISIBLE, frees the button's space, so siblings may shift; showLeftButton
		// restores it.
		left_btn.setVisibility(View.GONE);
	}
	/**
	 * 隐藏右边按钮
	 */
	public void hiddenRightButton(){
		right_btn.setVisibility(View.GONE);
	}
	
	public void hiddenCommonItem(){
		common_item.setVisibility(View.GONE);
	}
	
	
}
