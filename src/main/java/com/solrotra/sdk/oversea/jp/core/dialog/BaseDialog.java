/*
 * Base for dialogs that fill the screen and centre a subclass-supplied view. The constructor
 * configures the window. onCreate builds outerLayout, which holds contentLayout, which holds
 * createContentView's view. onAttachedToWindow calls updateContent, sizes contentLayout from
 * widthRatio and heightRatio, plays the optional show animator, schedules auto-dismiss, and starts
 * watching orientation. dismiss plays the optional hide animator before closing. The showing and
 * hiding flags, together with autoDismiss, block touches and Back. The fluent setters return T
 * through an unchecked cast, so each subclass must pass itself as T, as AlertDialog does.
 */
package com.solrotra.sdk.oversea.jp.core.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrotra.sdk.oversea.jp.animation.BaseViewAnimator;
import com.solrotra.sdk.oversea.jp.core.dialog.utils.DialogUtils;
import com.solrotra.sdk.oversea.jp.core.util.DeviceInfo;

/**
 * 所有对话框类的基类，第一个泛类在该对话框使用点式调用时，返回的是外部类的类型
 *
 * @param <T> 继承该类对象的所属类的对象
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

	protected DisplayMetrics displayMetrics;

	protected Context context;
	protected String TAG;
	protected boolean cancelOnTouchOutside;
	/**
	 * 0 means WRAP_CONTENT; any other value is a fraction of the screen width. For example, 0.8 ×
	 * 1080 px gives 864 px.
	 */
	protected float widthRatio = 1;
	/**
	 * Defaults to 0, meaning WRAP_CONTENT. A value of 1 means exactly maxHeight, and any other
	 * value is a fraction of maxHeight; for example, 0.5 × 1800 gives 900.
	 */
	protected float heightRatio;
	/**
	 * Screen height minus the navigation bar height, for example 1920 − 120 = 1800 px. It is
	 * recomputed on each relayout.
	 */
	protected float maxHeight;
	protected LinearLayout outerLayout, contentLayout;
	protected View contentView;
	/**
	 * These are true only while an animator runs; dispatchTouchEvent and onBackPressed read them
	 * to swallow input meanwhile.
	 */
	private boolean showing, hiding;
	private boolean wrapContent;
	private BaseViewAnimator showAnimator, hideAnimator;
	/**
	 * In milliseconds. A value of 0 or below stops scheduleAutoDismiss from posting anything.
	 */
	private long autoDismissDelay = 1500;
	private boolean autoDismiss;
	/**
	 * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread set
	 * things up.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The last configuration orientation seen; the orientation listener compares against it so
	 * that relayout runs once per real change.
	 */
	private int orientation;
	private OrientationEventListener orientationListener;

	public BaseDialog(Context context) {
		super(context);
		// Runs before any content is set, because Android requires requestWindowFeature to be
		// called before setContentView.
		setupWindow();
		this.context = context;
		TAG = getClass().getSimpleName();
		setCanceledOnTouchOutside(true);
		Log.d(TAG, "constructor");
	}

	/**
	 * When true, outerLayout wraps its content and showAtLocation honours a position. When false,
	 * outerLayout is screen width by maxHeight.
	 */
	public BaseDialog(Context context, boolean wrapContent) {
		this(context);
		this.wrapContent = wrapContent;
	}

	/**
	 * Called either when the show animation ends or straight away when there is no show animator;
	 * a cancelled show animation schedules nothing. The posted dismiss still goes through the hide
	 * animator.
	 */
	private void scheduleAutoDismiss() {
		if (autoDismiss && autoDismissDelay > 0)
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, autoDismissDelay);
	}

	private void setupWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	public void calculateMaxHeight() {
		// Needs displayMetrics, which is first assigned in onCreate, so calling this earlier
		// throws a NullPointerException.
		maxHeight = displayMetrics.heightPixels - DialogUtils.getNavigationBarHeight(context);
	}

	protected void showToast(int resId) {
		Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void dismiss() {
		Log.d(TAG, "dismiss");
		// Animates contentLayout, then calls dismissNow on either end or cancel. hiding blocks
		// touches meanwhile, and the window itself stays open until the animation finishes.
		if (hideAnimator != null) {
			hideAnimator.setListener(new BaseViewAnimator.Listener() {
						@Override
						public void onAnimationRepeat(final Animator animation) {
						}

						@Override
						public void onAnimationStart(final Animator animation) {
							hiding = true;
						}

						@Override
						public void onAnimationEnd(final Animator animation) {
							hiding = false;
							dismissNow();
						}

						@Override
						public void onAnimationCancel(final Animator animation) {
							hiding = false;
							dismissNow();
						}
					})
					.start(contentLayout);
		} else {
			dismissNow();
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// Returning true consumes the event without dispatching it, so all touches, including
		// outside taps, are ignored during animations and for the whole life of an auto-dismiss
		// dialog.
		return hiding || showing || autoDismiss || super.dispatchTouchEvent(ev);
	}

	/**
	 * Closes the window at once, skipping the hide animator.
	 */
	public void dismissNow() {
		super.dismiss();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow");
		// Runs before sizing and animation so subclasses fill their views first; those views exist
		// because onCreate has already run.
		updateContent();
		int width = widthRatio == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT :
				(int) (widthRatio * displayMetrics.widthPixels);
		// Same width and height rules as relayoutForOrientation; keep the two in step when
		// changing either.
		int height = heightRatio == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT :
				heightRatio == 1 ? (int) maxHeight :
						(int) (maxHeight * heightRatio);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		if (showAnimator != null) {
			showAnimator.setListener(new BaseViewAnimator.Listener() {
						@Override
						public void onAnimationRepeat(final Animator animation) {
						}

						@Override
						public void onAnimationStart(final Animator animation) {
							showing = true;
						}

						@Override
						public void onAnimationEnd(final Animator animation) {
							showing = false;
							scheduleAutoDismiss();
						}

						@Override
						public void onAnimationCancel(final Animator animation) {
							showing = false;
						}
					})
					.start(contentLayout);
		} else {
			// With no show animator, contentLayout is reset and auto-dismiss is scheduled
			// immediately.
			BaseViewAnimator.resetView(contentLayout);
			scheduleAutoDismiss();
		}

		// On devices that cannot detect orientation the listener stays disabled, so
		// relayoutForOrientation is never triggered.
		if (orientationListener != null && orientationListener.canDetectOrientation())
			orientationListener.enable();
	}

	public void onBackPressed() {
		// Back is ignored while an animation runs and always for auto-dismiss dialogs.
		if (!hiding && !showing && !autoDismiss) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		final Window window = getWindow();
		if (window != null) {
			final Context context = getContext();
			// A dialog's context is often a ContextThemeWrapper around the Activity, so the
			// context is unwrapped one level before testing for Activity. Notch screens keep
			// FLAG_FULLSCREEN; other screens clear the flag that setupWindow added.
			final Context testContext = (getContext() instanceof ContextThemeWrapper) ?
					((ContextThemeWrapper) context).getBaseContext() : context;
			if (testContext instanceof Activity) {
				if (DeviceInfo.isNotchScreen((Activity) testContext)) {
					window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {
					window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
			// The window covers the whole screen; the visible size comes from contentLayout's
			// params instead.
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
		}
		displayMetrics = context.getResources().getDisplayMetrics();
		calculateMaxHeight();
		outerLayout = new LinearLayout(context);
		outerLayout.setGravity(Gravity.CENTER);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		// createContentView is called once per dialog here, and onContentAttached is the hook that
		// runs right after.
		contentView = createContentView();
		contentLayout.addView(contentView);
		outerLayout.addView(contentLayout);

		onContentAttached(contentView);

		if (wrapContent) {
			setContentView(outerLayout,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(outerLayout,
					new ViewGroup.LayoutParams(displayMetrics.widthPixels, (int) maxHeight));
		}
		// Taps that land on outerLayout outside the content close the dialog only when
		// cancelOnTouchOutside is set.
		outerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (cancelOnTouchOutside)
					dismiss();
			}
		});
		// Making the content clickable consumes taps on it, so they never reach outerLayout's
		// dismiss listener.
		contentView.setClickable(true);
		orientation = context.getResources().getConfiguration().orientation;
		// The sensor angle is ignored; only a change in the configuration orientation triggers
		// relayoutForOrientation.
		orientationListener = new OrientationEventListener(context) {
			private int configOrientation;

			@Override
			public void onOrientationChanged(final int angle) {
				configOrientation = BaseDialog.this.context.getResources().getConfiguration().orientation;
				if (orientation != configOrientation) {
					orientation = configOrientation;
					relayoutForOrientation(orientation);
				}
			}
		};
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow");
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	public void onContentAttached(View contentView) {
	}

	@Override
	public void setCanceledOnTouchOutside(final boolean cancel) {
		// Keeps a copy for outerLayout's click listener, which reads this field rather than the
		// Dialog's own setting.
		cancelOnTouchOutside = cancel;
		super.setCanceledOnTouchOutside(cancel);
	}

	@Override
	public void show() {
		Log.d(TAG, "showFlowBall");
		super.show();
	}

	/**
	 * Used to appear the current dialog with a customize animations
	 *
	 * @param res style animation resource.
	 */
	public void showWithAnimation(int res) {
		// The animation style is set before show so that it applies to this showing.
		final Window window = getWindow();
		if (window != null) {
			window.setWindowAnimations(res);
		}
		show();
	}

	protected void showToastFromResource(int resId) {
		Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Repeats onAttachedToWindow's sizing with fresh display metrics and maxHeight, then resets
	 * the outer view and window sizes for the new orientation.
	 */
	protected void relayoutForOrientation(int orientation) {
		displayMetrics = context.getResources().getDisplayMetrics();
		calculateMaxHeight();
		int width = widthRatio == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT :
				(int) (widthRatio * displayMetrics.widthPixels);
		int height = heightRatio == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT :
				heightRatio == 1 ? (int) maxHeight :
						(int) (heightRatio * maxHeight);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		if (wrapContent) {
			setContentView(outerLayout,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(outerLayout,
					new ViewGroup.LayoutParams(displayMetrics.widthPixels, (int) maxHeight));
		}
		final Window window = getWindow();
		if (window != null) {
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
		}
	}

	public abstract View createContentView();

	public View getContentView() {
		return contentView;
	}

	/**
	 * x and y are offsets relative to the gravity and are applied only when wrapContent is true;
	 * otherwise this behaves like show().
	 */
	public void showAtLocation(int gravity, int x, int y) {
		if (wrapContent) {
			Window window = getWindow();
			if (window != null) {
				WindowManager.LayoutParams params = window.getAttributes();
				window.setGravity(gravity);
				params.x = x;
				params.y = y;
			}
		}
		show();
	}

	/**
	 * 设置dialog的宽度，取值范围0～1，默认为1
	 *
	 * @param ratio . dialog宽度相对屏幕宽度的比例
	 * @return T. 对象所属的类的对象
	 */
	@SuppressWarnings("unchecked")
	public T setWidthRatio(float ratio) {
		// Expected range is 0 to 1. A value of 0 switches to WRAP_CONTENT instead of a zero width.
		widthRatio = ratio;
		return (T) this;
	}

	public void showAt(int x, int y) {
		showAtLocation(Gravity.TOP | Gravity.LEFT, x, y);
	}

	/**
	 * 设置dialog隐藏的动画
	 *
	 * @param hideAnimator . 隐藏的动画
	 * @return T. 对象所属的类的对象
	 */
	public T setHideAnimator(final BaseViewAnimator hideAnimator) {
		this.hideAnimator = hideAnimator;
		return (T) this;
	}

	public T setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
		return (T) this;
	}

	public T setAutoDismissDelay(long delay) {
		this.autoDismissDelay = delay;
		return (T) this;
	}

	/**
	 * Adds 0.5 before truncating, so positive values round half up: 10 dp at density 1.5 gives
	 * 15.5, which becomes 15, and 10 dp at density 2.75 gives 28.0, which becomes 28.
	 */
	protected int dpToPx(float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.density);
		return (int) (px + 0.5f);
	}

	protected void showToastMessage(CharSequence text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Dimming is on by default because setupWindow adds FLAG_DIM_BEHIND.
	 */
	public T setDimBehind(boolean enable) {
		if (getWindow() != null) {
			if (enable)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		return (T) this;
	}

	public T setHeightRatio(float ratio) {
		heightRatio = ratio;
		return (T) this;
	}

	public abstract void updateContent();

	/**
	 * 设置dialog显示的动画
	 *
	 * @param showAnimator . 显示的动画
	 * @return T. 对象所属的类的对象
	 */
	public T setShowAnimator(BaseViewAnimator showAnimator) {
		this.showAnimator = showAnimator;
		return (T) this;
	}

	protected void showToastText(CharSequence text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}

}
