/*
 * Inflates a layout holding a text label, an arrow image and a container into this LinearLayout
 * once XML inflation finishes, then wires the arrow so a tap opens a titled list dialog built from
 * the strings given to setListData. Picking an item writes its text into the label, stores its
 * index in position and passes the index to an optional ClickItemListener. setListData and
 * setDialogTitle can be called before or after inflation, because the dialog reads arrays and
 * dialogTitle only when it is built. With no data, a short toast appears instead of the dialog.
 */
package net.prisafen.gameplatform.entry.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.zalritra.appframework.utils.ResourceUtil;

@SuppressLint("NewApi")
public class CustomDropDownView extends LinearLayout {

	private Context mContext;
	private TextView select_text;
	private ImageView dropdown;
	private RelativeLayout custom_dropdown;
	private String[] arrays;
	private AlertDialog listDialog;
	private String dialogTitle;
	/**
	 * Index of the last chosen item; it stays 0 until the user picks one.
	 */
	private int position;
	private ClickItemListener listener;

	public ImageView getDropdown() {
		return dropdown;
	}

	public void setDropdown(ImageView dropdown) {
		this.dropdown = dropdown;
	}

	public TextView getSelect_text() {
		return select_text;
	}

	public void setSelect_text(TextView select_text) {
		this.select_text = select_text;
	}

	public CustomDropDownView(Context context) {
		super(context);
		mContext = context;
	}

	public CustomDropDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public CustomDropDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * A null or empty list is ignored, so any earlier items stay in place.
	 */
	public void setListData(List<String> strs) {
		if (strs != null && strs.size() > 0) {
			arrays = strs.toArray(new String[strs.size()]);
		}
	}

	public void setDialogTitle(String title) {
		dialogTitle = title;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children must exist before init_widget looks them up, and addListener needs
		// dropdown, so the order inflate, look up, listen is required.
		LayoutInflater.from(getContext()).inflate(
				ResourceUtil.getLayoutId(mContext, "common_drop_down_view"),
				this);
		init_widget();
		addListener();
	}

	private void addListener() {
		dropdown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

	}

	public void showDialog() {

		if (arrays != null && arrays.length > 0) {
			showListDialog();
		} else {
			Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
		}

	}

	public RelativeLayout getCustom_dropdown() {
		return custom_dropdown;
	}

	public int getPosition() {
		return position;
	}

	protected void showListDialog() {
		// A new dialog is not built while the previous one is still showing, so repeated taps do
		// not stack dialogs. A dismissed dialog is rebuilt from the current arrays and title each
		// time.
		if (listDialog == null || !listDialog.isShowing()) {
			// 这里的 arrays 就是下拉列表要展示的数据集合。
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(dialogTitle);
			builder.setItems(arrays, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// For example, tapping the third entry sets the label to arrays[2], sets
					// position to 2 and calls onClickItem(2).
					select_text.setText(arrays[which]);
					position = which;
					if (listener != null) {
						listener.onClickItem(which);
					}
				}
			});
			listDialog = builder.create();
			listDialog.show();
		}
	}

	private void init_widget() {
		// IDs are resolved by name at runtime through ResourceUtil, and findViewById returns null
		// for a view the layout lacks.
		select_text = (TextView) findViewById(ResourceUtil.getId(mContext,
				"select_text"));
		dropdown = (ImageView) findViewById(ResourceUtil.getId(mContext,
				"dropdown"));
		custom_dropdown = (RelativeLayout) findViewById(ResourceUtil.getId(
				mContext, "custom_dropdown"));
	}

	public void setOnClickItemListener(ClickItemListener listener) {
		this.listener = listener;
	}

	public interface ClickItemListener {
		void onClickItem(int position);
	}
}
