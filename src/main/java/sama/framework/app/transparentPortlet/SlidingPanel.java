package sama.framework.app.transparentPortlet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import sama.framework.util.FileUtils;

/**
 * A panel at the left (side 1) or right (side 2) edge of a RelativeLayout, widthDp wide and the
 * parent's height; toggle() shows or hides it. The closed listener is told each time it closes.
 */
public class SlidingPanel extends LinearLayout {
	public LinearLayout contentLayout;
	public boolean isOpen;
	private PanelClosedListener closedListener;

	public SlidingPanel(Context context, int widthDp, int side) {
		super(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FileUtils.toPixels(widthDp),
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(side == 1 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		setLayoutParams(params);
		contentLayout = new LinearLayout(context);
		addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setVisibility(View.GONE);
	}

	public void setContent(View content) {
		contentLayout.removeAllViews();
		contentLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnClosedListener(PanelClosedListener listener) {
		this.closedListener = listener;
	}

	public void toggle() {
		isOpen = !isOpen;
		setVisibility(isOpen ? View.VISIBLE : View.GONE);
		if (!isOpen && closedListener != null)
			closedListener.onPanelClosed();
	}
}
