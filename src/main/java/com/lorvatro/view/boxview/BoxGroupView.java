package com.lorvatro.view.boxview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.lorvatro.jn100.lemeng.R;
import com.ixrelix.core.utils.LogUtils;

/**
 * Holds four dish slots; slot i in boxItems always shows foods[i], and every view's box index and
 * tag equal its array position.
 */
@SuppressLint("NewApi")
public class BoxGroupView extends FrameLayout implements View.OnDragListener,
		View.OnLongClickListener {

	private BoxDish[] foods;
	private BoxItemView[] boxItems;
	private int box_state = 10;
	boolean isRotation = false;// 是否允许旋转
	boolean isDragChange = false;

	public OrientationEventListener mScreenOrientationEventListener;
	private BoxCallback mBoxCallback;
	private static final int ANIMATION_TIME = 500;

	public BoxGroupView(Context context) {
		super(context);
		init(context);
	}

	public BoxGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BoxGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		initData();
		// Inflated without attaching and then added by hand; initView must run before any public
		// setter, since they all index boxItems directly.
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.box_group, this, false);
		addView(view);
		initView(view);// 初始化界面
		initRoation();// 初始化自动旋转
	}

	private void initView(ViewGroup view_group) {
		boxItems = null;
		boxItems = new BoxItemView[4];
		boxItems[0] = (BoxItemView) view_group.findViewById(R.id.boxItemView1);
		boxItems[1] = (BoxItemView) view_group.findViewById(R.id.boxItemView2);
		boxItems[2] = (BoxItemView) view_group.findViewById(R.id.boxItemView3);
		boxItems[3] = (BoxItemView) view_group.findViewById(R.id.boxItemView4);

		boxItems[0].setBoxIndex(0);
		boxItems[1].setBoxIndex(1);
		boxItems[2].setBoxIndex(2);
		boxItems[3].setBoxIndex(3);

		// The Integer tags are read back in onDrag to find which two slots a drop swaps.
		boxItems[0].setTag(0);
		boxItems[1].setTag(1);
		boxItems[2].setTag(2);
		boxItems[3].setTag(3);

		boxItems[0].setOnLongClickListener(this);
		boxItems[1].setOnLongClickListener(this);
		boxItems[2].setOnLongClickListener(this);
		boxItems[3].setOnLongClickListener(this);

		boxItems[0].setOnDragListener(this);
		boxItems[1].setOnDragListener(this);
		boxItems[2].setOnDragListener(this);
		boxItems[3].setOnDragListener(this);

		boxItems[0].setParentGoup(this);
		boxItems[1].setParentGoup(this);
		boxItems[2].setParentGoup(this);
		boxItems[3].setParentGoup(this);

	}

	private void initData() {
	}

	private void initRoation() {
		// Enabled at construction and runs until cancelBoxRotation; readings only take effect
		// while isRotation is true.
		mScreenOrientationEventListener = new OrientationEventListener(
				getContext()) {
			@Override
			public void onOrientationChanged(int degrees) {
				if (isRotation) {
					setBoxRoution(degrees);
				}
			}
		};

		if (mScreenOrientationEventListener.canDetectOrientation()) {
			mScreenOrientationEventListener.enable();
		} else {
			LogUtils.v("View", "餐盒不可旋转");
		}
	}

	public boolean isReplaceAble() {
		return true;
	}

	/** 设置餐盒是否可以旋转 */
	public void setViewRotation(boolean isRota) {
		isRotation = isRota;
	}

	public boolean isRotationAble() {
		return isRotation;
	}

	/** 设置餐盒状态 */
	public void setBoxGroupState(int state) {
		box_state = state;
		boxItems[0].changeState(box_state);
		boxItems[1].changeState(box_state);
		boxItems[2].changeState(box_state);
		boxItems[3].changeState(box_state);

	}

	/** 设置数据 */
	public void setBoxDishList(BoxDish[] dishs) {
		// Any other length is logged and ignored, leaving the previous array in place; the array
		// is kept by reference, so later slot edits write into the caller's array.
		if (dishs.length != 4) {
			LogUtils.e("View", "菜肴数组长度有误");
		} else {
			this.foods = dishs;
			boxItems[0].setBoxDish(foods[0]);
			boxItems[1].setBoxDish(foods[1]);
			boxItems[2].setBoxDish(foods[2]);
			boxItems[3].setBoxDish(foods[3]);
		}
	}

	/** 获取数据 */
	public BoxDish[] getBoxDishList() {
		return foods;
	}

	/**
	 * Empty slots are skipped; no array counts as zero.
	 */
	public int getFilledBoxCount() {
		int count = 0;
		if (foods != null) {
			for (BoxDish bd : foods) {
				if (bd != null) {
					count++;
				}
			}
			return count;
		} else {
			return 0;
		}
	}

	/** 获取当前餐盒菜肴的重量 */
	public int getFilledWeightCount() {
		int weight = 0;
		if (foods != null) {
			for (BoxDish bd : foods) {
				if (bd != null) {
					weight += bd.getCurrWeight();
				}
			}
			return weight;
		} else {
			return 0;
		}
	}

	/** 获取餐盒填充的最大的重量，无数据时返回0 */
	public int getFilledMaxWeight() {
		// The largest single fill weight, not a sum: fills of 120, null and 80 give 120.
		int weight = 0;
		if (foods != null) {
			for (BoxDish bd : foods) {
				if (bd != null) {
					if (weight < bd.getFillWeight()) {
						weight = bd.getFillWeight();
					}
				}
			}
			return weight;
		} else {
			return 0;
		}
	}

	/** 只要有一个菜肴的分餐重量不大于0就返回true，否则返回false */
	public boolean isCatering() {
		// True as soon as one non-empty slot has a catering weight of 0 or less; empty slots are
		// skipped, so all-empty or no array gives false.
		boolean flag = false;
		if (foods != null) {
			for (BoxDish bd : foods) {
				if (bd != null) {
					if (bd.getCateringWeight() <= 0) {
						flag = true;
					} else {
						flag = false;
					}
					if (flag) {
						break;
					}
				}
			}
			return flag;
		} else {
			return flag;
		}
	}

	/** 更改某个餐盒的数据 */
	public void setBoxDishinGoup(int index, BoxDish dish) {
		// Needs setBoxDishList first; after overBoxEat this rejects every call until a new array
		// is set.
		if (foods == null) {
			LogUtils.e("View", "菜肴数组未初始化");
			return;
		}
		switch (index) {
		case 0:
			foods[0] = dish;
			boxItems[0].setBoxDish(foods[0]);
			break;

		case 1:
			foods[1] = dish;
			boxItems[1].setBoxDish(foods[1]);
			break;

		case 2:
			foods[2] = dish;
			boxItems[2].setBoxDish(foods[2]);
			break;

		case 3:
			foods[3] = dish;
			boxItems[3].setBoxDish(foods[3]);
			break;
		default:
			LogUtils.e("View", "餐盒位置有误，无法添加");
			return;
		}
	}

	/** 设置当前餐盒的重量 */
	public void setWeightData(int w0, int w1, int w2, int w3) {
		// Updates the views only; the BoxDish objects in foods are not touched here.
		boxItems[0].setCurrWeight(w0);
		boxItems[1].setCurrWeight(w1);
		boxItems[2].setCurrWeight(w2);
		boxItems[3].setCurrWeight(w3);
	}

	/** 更改某个餐盒是否满足标志 */
	public void setBoxEnough(int index, boolean isEnough) {
		// Indexes outside 0 to 3 are ignored without a log.
		switch (index) {
		case 0:
			boxItems[0].setBoxEnoughState(isEnough);
			break;

		case 1:
			boxItems[1].setBoxEnoughState(isEnough);
			break;
		case 2:
			boxItems[2].setBoxEnoughState(isEnough);
			break;
		case 3:
			boxItems[3].setBoxEnoughState(isEnough);
			break;
		}
	}

	/** 设置餐盒回调事件 */
	public void setBoxCallback(BoxCallback callback) {
		mBoxCallback = callback;
	}

	/** 在吃完饭时调用，会清空所有的数据 */
	public void overBoxEat() {
		boxItems[0].setBoxEnoughState(false);
		boxItems[1].setBoxEnoughState(false);
		boxItems[2].setBoxEnoughState(false);
		boxItems[3].setBoxEnoughState(false);
		boxItems[0].setBoxDish(null);
		boxItems[1].setBoxDish(null);
		boxItems[2].setBoxDish(null);
		boxItems[3].setBoxDish(null);
		// Cleared last, after the views are emptied.
		foods = null;
	}

	/** 刷新所有数据 */
	public void refreshAllBox() {
		if (foods != null) {
			boxItems[0].setBoxDish(foods[0]);
			boxItems[1].setBoxDish(foods[1]);
			boxItems[2].setBoxDish(foods[2]);
			boxItems[3].setBoxDish(foods[3]);
		} else {
			boxItems[0].setBoxDish(null);
			boxItems[1].setBoxDish(null);
			boxItems[2].setBoxDish(null);
			boxItems[3].setBoxDish(null);
		}

	}

	private int currAngle = 0;

	private void setBoxRoution(int degrees) {
		int ro = 0;
		// Negative readings such as OrientationEventListener.ORIENTATION_UNKNOWN are ignored.
		// Snaps to quadrants: 100 gives 270, 200 gives 180, 300 gives 90, 30 or 330 gives 0.
		if (degrees >= 0) {
			if (degrees > 45 && degrees <= 315) {
				if (degrees <= 135 && degrees > 45) {
					ro = 270;
				} else if (degrees <= 225 && degrees > 135) {
					ro = 180;
				} else if (degrees <= 315 && degrees > 225) {
					ro = 90;
				}
			} else {
				ro = 0;
			}
			
			// Views are only updated when the quadrant changes; currAngle starts at 0.
			if (currAngle != ro) {
				currAngle = ro;
				boxItems[0].setContentRotation(currAngle);
				boxItems[1].setContentRotation(currAngle);
				boxItems[2].setContentRotation(currAngle);
				boxItems[3].setContentRotation(currAngle);
			}
		}
	}

	public void cancelBoxRotation() {
		if (mScreenOrientationEventListener != null) {
			mScreenOrientationEventListener.disable();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A drag starts only while isDragChange is true; the long click is consumed either way.
		// The pressed view is passed as local state so onDrag can identify the source.
		if (isDragChange) {
			// 设置监听
			v.setOnDragListener(this);

			// 创建拖拽阴影
			View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);

			// 开始拖拽动作
			v.startDrag(null, shadow, v, 0);
		}

		return true;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// 拖拽源view和当前目标view
		View mDragView;
		View currImageView;
		// Every slot is registered, so each one receives STARTED and ENDED; returning true keeps
		// it receiving the later events, including DROP.
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:

			mDragView = (View) event.getLocalState();

			// 如果拖拽源就是当前view，隐藏它
			if (mDragView == v) {
				v.setVisibility(View.INVISIBLE);
				isDragChange = true;
			}
			break;

		case DragEvent.ACTION_DROP:
			// 拖拽源在startDrag时作为localState传入
			mDragView = (View) event.getLocalState();
			currImageView = v;

			// 如果拖拽源并非当前drop目标，交换两个餐盒的菜肴
			if (mDragView != v) {
				isDragChange = true;
				// 获取拖拽源和drop目标的tag
				int dragIndex = (Integer) mDragView.getTag();
				int dropIndex = (Integer) currImageView.getTag();

				showChangeBoxAnim(dragIndex, dropIndex);
			}
			break;

		case DragEvent.ACTION_DRAG_ENDED:
			// Every slot gets ENDED, so the hidden source is shown again whether or not the drop
			// landed.
			v.setVisibility(View.VISIBLE);
			View dv = (View) event.getLocalState();
			if (dv == v) {
				isDragChange = true;
			}
			break;
		}
		return true;
	}

	private void changBoxDishPosition(int a, int b) {
		BoxDish aDish;
		// With no array nothing is swapped.
		if (foods != null) {
			aDish = foods[a];
			foods[a] = foods[b];
			foods[b] = aDish;
			boxItems[a].setBoxDish(foods[a]);
			boxItems[b].setBoxDish(foods[b]);
		}

	}

	private void showChangeBoxAnim(final int a, final int b) {
		// Data is swapped first, then each view slides from the other slot's position back to its
		// own, so the dish appears to travel. With a at x 0, b at x 300 and width 300, a starts
		// one width to the right (1.0) and moves to 0.
		changBoxDishPosition(a, b);
		TranslateAnimation ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,
				(boxItems[b].getX() - boxItems[a].getX())
						/ boxItems[a].getWidth(),
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF,
				(boxItems[b].getY() - boxItems[a].getY())
						/ boxItems[a].getHeight(),
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		ta.setDuration(ANIMATION_TIME);

		TranslateAnimation ta2 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,
				(boxItems[a].getX() - boxItems[b].getX())
						/ boxItems[b].getWidth(),
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF,
				(boxItems[a].getY() - boxItems[b].getY())
						/ boxItems[b].getHeight(),
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		ta2.setDuration(ANIMATION_TIME);

		AnimationSet as = new AnimationSet(false);

		as.addAnimation(ta);
		AnimationSet as2 = new AnimationSet(false);
		as2.addAnimation(ta2);

		boxItems[a].startAnimation(as);
		boxItems[b].startAnimation(as2);

	}

	/** 添加菜肴 */
	public void onDishAdd(int boxIndex) {
		if (mBoxCallback != null) {
			mBoxCallback.onDishAdd(boxIndex);
		}
	}

	/** 删除菜肴 */
	public void onDishDelete(int boxIndex) {
		// The slot is cleared locally before the callback is told.
		if (foods != null) {
			foods[boxIndex] = null;
			boxItems[boxIndex].setBoxDish(null);
		}
		if (mBoxCallback != null) {
			mBoxCallback.onDishDelete(boxIndex);
		}
	}

	/** 详情 */
	public void onDishDetail(int boxIndex) {
		if (mBoxCallback != null) {
			// Stays -1 when the slot view reports it is empty.
			int dishId = -1;
			if (boxItems[boxIndex].isNotEmpty()) {
				dishId = foods[boxIndex].getDishId();
			}
			mBoxCallback.onDishDetail(boxIndex, dishId);
		}
	}

	/** 替换 */
	public void onDishReplace(int boxIndex) {
		if (mBoxCallback != null) {
			mBoxCallback.onDishReplace(boxIndex);
		}
	}

	/**
	 * Receives slot actions by box index 0 to 3.
	 */
	public interface BoxCallback {
		/** 添加菜肴 */
		public void onDishAdd(int boxIndex);

		/** 删除菜肴 */
		public void onDishDelete(int boxIndex);

		/** 详情 */
		public void onDishDetail(int boxIndex, int dishId);

		/** 替换 */
		public void onDishReplace(int boxIndex);
	}

	public BoxItemView[] getBoxItems() {
		return boxItems;
	}

	/** 是否是拖拽排序 */
	public boolean isDragChange() {
		return isDragChange;
	}

	public void setDragChange(boolean isDragChange) {
		this.isDragChange = isDragChange;
	}

}
