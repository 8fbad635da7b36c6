package ads.banner.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import lhg.ads.sdk.core.adview.adapters.AdViewAdapter;
import lhg.ads.sdk.core.adview.interfaces.AdViewCallback;
import lhg.ads.sdk.core.adview.manager.AdViewManager;
import lhg.ads.sdk.core.adview.util.AdViewUtil;
import lhg.a.d.o.g.util.obj.RationEntry;

public class AdViewLayout extends RelativeLayout {
	private int screenWidth = 480;
	private int imageWidth = 38;
	private int maxWidth = 0;
	private int maxHeight = 0;
	private double density;
	private SoftReference adapter;
	private SoftReference manager;
	private RationEntry activeRation;
	private AdViewCallback innerCallback;
	public static final int CLOSEBTNID = 1000001;

	public AdViewLayout(Context context, AdViewManager manager) {
		super(context);
		// The context must be an Activity, or this cast throws.
		density = AdViewUtil.getDensity((Activity) context);
		screenWidth = AdViewUtil.getDeviceWidth(context.getApplicationContext());
		AdViewUtil.getDeviceWidth(context.getApplicationContext());
		this.manager = new SoftReference(manager);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			float x = ev.getX();
			float y = ev.getY();
			int height = getHeight();
			// Touch area around the close button, widened by a density-based padding
			int padding = ((int) (2 * density)) << 1;
			// Example: screenWidth 480, imageWidth 38, density 2 gives padding 8, so x spans 396
			// to 476.
			int minX = screenWidth - ((imageWidth) << 1) - padding;
			int maxX = screenWidth - padding / 2;
			int minY = height / 2 - imageWidth / 2 - padding;
			int maxY = height / 2 + imageWidth / 2 + padding;
			boolean isInCloseBtn = (x >= minX && x <= maxX && y >= minY && y <= maxY);
			if (isInCloseBtn) {
				AdViewUtil.logInfo("Click the close btn");
				// The manager is soft-referenced and may already be cleared, so the close callback
				// is skipped then.
				if (this.innerCallback != null && manager.get() != null) {
					this.innerCallback.onAdClosed((AdViewManager) manager.get(), activeRation, activeRation.adKey);
				}
				if (adapter != null && adapter.get() != null) {
					((AdViewAdapter) adapter.get()).setBannerStop(true);
				}
				// Returning true only for the close area takes the gesture from the ad view; other
				// taps still reach it.
				intercepted = true;
			} else if (activeRation != null && activeRation.type != 38 && activeRation.type != 25 && activeRation.type != 30 && activeRation.type != 29
					&& activeRation.type != 42 && activeRation.type != 28 && activeRation.type != 26 && activeRation.type != 102 && activeRation.type != 62
					&& activeRation.type != 59 && activeRation.type != 4 && activeRation.type != 66 && activeRation.type != 72 && activeRation.type != 74
					&& activeRation.type != 6 && activeRation.type != 998 && activeRation.type != 997 && activeRation.type != 995 && activeRation.type != 996) {
				AdViewUtil.logInfo("Intercepted ACTION_DOWN event 2, activeRation.type=" + activeRation.type);
				if (!isInCloseBtn) {
					AdEventTracker.getInstance(getContext()).reportEvent("_banner", "click", activeRation);
				}
			}
			break;
		}
		return intercepted;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void removeAllViews() {
		int count = getChildCount();
		// Iterate backwards so removals do not shift the children still to be checked
		for (int i = count - 1; i >= 0; i--) {
			// The close button survives, so a new ad can be shown without re-adding it.
			if (getChildAt(i) != null && getChildAt(i).getId() != CLOSEBTNID) {
				removeViewAt(i);
			}
		}
	}

	public void setCloceBtn(boolean show) {
		if (show == false) {
			View closeBtn = findViewById(CLOSEBTNID);
			if (closeBtn != null) {
				removeView(closeBtn);
			}
			return;
		}
		// Button side is a fixed share of screen width, e.g. 480 / 6.4 / 3 = 25 px; the touch
		// check below reuses this width.
		imageWidth = (int) (screenWidth / 6.4 / 3);
		ImageView btn = new ImageView(getContext());
		btn.setId(CLOSEBTNID);
		btn.setClickable(true);
		InputStream closeImage = getClass().getResourceAsStream("/assets/close_ad_btn.png");
		btn.setBackgroundDrawable(new BitmapDrawable(closeImage));
		try {
			if (closeImage != null) closeImage.close();
		} catch (IOException e) {
		}
		LayoutParams params = new LayoutParams(imageWidth, imageWidth);
		// Pins the button 2 px from the right edge, e.g. 480 - 25 - 2 = 453.
		params.leftMargin = screenWidth - imageWidth - 2;
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(btn, params);
	}

	public void updateInterface(AdViewAdapter newAdapter, AdViewCallback callback) {
		adapter = new SoftReference(newAdapter);
		innerCallback = callback;
	}

	public void updateRation(RationEntry newRation) {
		activeRation = newRation;
	}
}
