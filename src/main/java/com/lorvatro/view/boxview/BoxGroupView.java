/*
 * Shows a meal box of four slots. It inflates a layout holding four BoxItemView children and makes
 * this group the long-click and drag listener of each one. It mirrors a four-element BoxDish array
 * onto those children. setBoxDishList must supply the array first: the weight and count readers,
 * setBoxDishInGroup and drag swaps all do nothing or return 0 while it is null, and overBoxEat
 * sets it back to null. An orientation listener started at construction snaps sensor degrees to
 * quarter turns and pushes them to every child, but only while rotation is allowed. Dragging one
 * slot onto another swaps their dishes and animates both views, and the add, delete, detail and
 * replace events are forwarded to a BoxCallback when one is set.
 */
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

@SuppressLint("NewApi")
public class BoxGroupView extends FrameLayout implements View.OnDragListener,
		View.OnLongClickListener {

	/**
	 * Kept by reference from setBoxDishList, so swaps and single-slot edits also write into the
	 * caller's array; positions match boxItems.
	 */
	private BoxDish[] foods;
	private BoxItemView[] boxItems;
	/**
	 * Starts at 10 and holds the last state passed to setBoxGroupState; this class only forwards
	 * it to the four items.
	 */
	private int boxState = 10;
	boolean isRotation = false;// 是否允许旋转
	/**
	 * onLongClick starts a drag only while this is true. onDrag sets it to true at drag start and
	 * drag end on the source view, and when a drop lands on another slot; nothing here sets it
	 * back to false except setDragChange.
	 */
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

	/**
	 * Every constructor ends up here. The layout is inflated without attaching and then added as a
	 * child, so initView can find the four items before the orientation listener is started.
	 */
	private void init(Context context) {
		initData();
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.box_group, this, false);
		addView(view);
		initView(view);// 初始化界面
		initRotation();// 初始化自动旋转
	}

	/**
	 * The Integer tag 0–3 is what onDrag reads to find slot indices, so each tag must equal the
	 * item's array position.
	 */
	private void initView(ViewGroup viewGroup) {
		boxItems = null;
		boxItems = new BoxItemView[4];
		boxItems[0] = (BoxItemView) viewGroup.findViewById(R.id.boxItemView1);
		boxItems[1] = (BoxItemView) viewGroup.findViewById(R.id.boxItemView2);
		boxItems[2] = (BoxItemView) viewGroup.findViewById(R.id.boxItemView3);
		boxItems[3] = (BoxItemView) viewGroup.findViewById(R.id.boxItemView4);

		boxItems[0].setBoxIndex(0);
		boxItems[1].setBoxIndex(1);
		boxItems[2].setBoxIndex(2);
		boxItems[3].setBoxIndex(3);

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

		boxItems[0].setParentGroup(this);
		boxItems[1].setParentGroup(this);
		boxItems[2].setParentGroup(this);
		boxItems[3].setParentGroup(this);

	}

	private void initData() {
	}

	/**
	 * Once enabled, the listener runs until cancelBoxRotation and ignores callbacks while
	 * isRotation is false; if the sensor cannot detect orientation it is never enabled and only a
	 * log line is written.
	 */
	private void initRotation() {
		mScreenOrientationEventListener = new OrientationEventListener(
				getContext()) {
			@Override
			public void onOrientationChanged(int degrees) {
				if (isRotation) {
					setBoxRotation(degrees);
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
	public void setViewRotation(boolean rotatable) {
		isRotation = rotatable;
	}

	public boolean isRotationAble() {
		return isRotation;
	}

	/** 设置餐盒状态 */
	public void setBoxGroupState(int state) {
		boxState = state;
		boxItems[0].changeState(boxState);
		boxItems[1].changeState(boxState);
		boxItems[2].changeState(boxState);
		boxItems[3].changeState(boxState);

	}

	/** 设置数据 */
	public void setBoxDishList(BoxDish[] dishes) {
		// Any array whose length is not four is rejected with a log, and the previous data and
		// views stay as they were.
		if (dishes.length != 4) {
			LogUtils.e("View", "菜肴数组长度有误");
		} else {
			this.foods = dishes;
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
	 * Counts non-null slots, so an array of dish, null, dish, null gives 2; no array gives 0.
	 */
	public int getFilledBoxCount() {
		int count = 0;
		if (foods != null) {
			for (BoxDish dish : foods) {
				if (dish != null) {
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
		// Sums the current weight of non-null dishes, e.g. 120, null, 80, 0 gives 200.
		int weight = 0;
		if (foods != null) {
			for (BoxDish dish : foods) {
				if (dish != null) {
					weight += dish.getCurrWeight();
				}
			}
			return weight;
		} else {
			return 0;
		}
	}

	/** 获取餐盒填充的最大的重量，无数据时返回0 */
	public int getFilledMaxWeight() {
		// Keeps the largest fill weight, e.g. 100, 250, 180 gives 250; it stays 0 when every slot
		// is null or no fill weight is positive.
		int weight = 0;
		if (foods != null) {
			for (BoxDish dish : foods) {
				if (dish != null) {
					if (weight < dish.getFillWeight()) {
						weight = dish.getFillWeight();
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
		// Stops at the first non-null dish whose catering weight is 0 or less, e.g. 50, 0, 30
		// returns true at the second slot; all positive, all null or no array returns false.
		boolean catering = false;
		if (foods != null) {
			for (BoxDish dish : foods) {
				if (dish != null) {
					if (dish.getCateringWeight() <= 0) {
						catering = true;
					} else {
						catering = false;
					}
					if (catering) {
						break;
					}
				}
			}
			return catering;
		} else {
			return catering;
		}
	}

	/** 更改某个餐盒的数据 */
	public void setBoxDishInGroup(int index, BoxDish dish) {
		if (foods == null) {
			LogUtils.e("View", "菜肴数组未初始化");
			return;
		}
		// An index outside 0–3 is logged and ignored; passing a null dish empties that slot.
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
		boxItems[0].setCurrWeight(w0);
		boxItems[1].setCurrWeight(w1);
		boxItems[2].setCurrWeight(w2);
		boxItems[3].setCurrWeight(w3);
	}

	/** 更改某个餐盒是否满足标志 */
	public void setBoxEnough(int index, boolean isEnough) {
		// An index outside 0–3 is ignored without a log.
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
		// After this, refreshAllBox shows empty slots until setBoxDishList supplies a new array.
		boxItems[0].setBoxEnoughState(false);
		boxItems[1].setBoxEnoughState(false);
		boxItems[2].setBoxEnoughState(false);
		boxItems[3].setBoxEnoughState(false);
		boxItems[0].setBoxDish(null);
		boxItems[1].setBoxDish(null);
		boxItems[2].setBoxDish(null);
		boxItems[3].setBoxDish(null);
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

	/**
	 * The last quarter-turn applied, so children are updated only when the bucket changes rather
	 * than on every sensor tick.
	 */
	private int currAngle = 0;

	private void setBoxRotation(int degrees) {
		int angle = 0;
		// A negative reading, which OrientationEventListener reports as unknown orientation, is
		// ignored. Buckets: (45,135] gives 270, (135,225] gives 180, (225,315] gives 90, and
		// anything else gives 0, e.g. 100 maps to 270 and 350 maps to 0.
		if (degrees >= 0) {
			if (degrees > 45 && degrees <= 315) {
				if (degrees <= 135 && degrees > 45) {
					angle = 270;
				} else if (degrees <= 225 && degrees > 135) {
					angle = 180;
				} else if (degrees <= 315 && degrees > 225) {
					angle = 90;
				}
			} else {
				angle = 0;
			}
			
			if (currAngle != angle) {
				currAngle = angle;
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
		// The dragged view is passed as local state so onDrag can tell the source from the
		// targets; the click is consumed even when no drag starts.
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
		View dragView;
		View dropView;
		switch (event.getAction()) {
		// Every listening item receives this event, but only the source hides itself, leaving a
		// gap under the moving shadow.
		case DragEvent.ACTION_DRAG_STARTED:

			dragView = (View) event.getLocalState();

			// 如果拖拽源就是当前view，隐藏它
			if (dragView == v) {
				v.setVisibility(View.INVISIBLE);
				isDragChange = true;
			}
			break;

		// Dropping onto the source itself changes nothing; dropping onto another item swaps the
		// two slots named by their tags.
		case DragEvent.ACTION_DROP:
			// 拖拽源在startDrag时作为localState传入
			dragView = (View) event.getLocalState();
			dropView = v;

			// 如果拖拽源并非当前drop目标，交换两个餐盒的菜肴
			if (dragView != v) {
				isDragChange = true;
				// 获取拖拽源和drop目标的tag
				int dragIndex = (Integer) dragView.getTag();
				int dropIndex = (Integer) dropView.getTag();

				showChangeBoxAnim(dragIndex, dropIndex);
			}
			break;

		// Every item becomes visible again at the end, so the hidden source reappears even when
		// the drop landed outside all items.
		case DragEvent.ACTION_DRAG_ENDED:
			v.setVisibility(View.VISIBLE);
			View sourceView = (View) event.getLocalState();
			if (sourceView == v) {
				isDragChange = true;
			}
			break;
		}
		// Returning true for every action keeps this item receiving the rest of the drag,
		// including ACTION_DROP.
		return true;
	}

	/**
	 * Swaps the two array entries and redraws both views; nothing happens while no array is set.
	 */
	private void changeBoxDishPosition(int a, int b) {
		BoxDish aDish;
		if (foods != null) {
			aDish = foods[a];
			foods[a] = foods[b];
			foods[b] = aDish;
			boxItems[a].setBoxDish(foods[a]);
			boxItems[b].setBoxDish(foods[b]);
		}

	}

	/**
	 * The data is swapped first, so each view already shows its new dish and slides from the other
	 * slot's position back to its own. Example: a at x=0 and b at x=300, each 300 wide, so moveA
	 * starts at 1.0 of its width, on b's spot, and ends at 0.
	 */
	private void showChangeBoxAnim(final int a, final int b) {
		changeBoxDishPosition(a, b);
		TranslateAnimation moveA = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,
				(boxItems[b].getX() - boxItems[a].getX())
						/ boxItems[a].getWidth(),
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF,
				(boxItems[b].getY() - boxItems[a].getY())
						/ boxItems[a].getHeight(),
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		moveA.setDuration(ANIMATION_TIME);

		TranslateAnimation moveB = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,
				(boxItems[a].getX() - boxItems[b].getX())
						/ boxItems[b].getWidth(),
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF,
				(boxItems[a].getY() - boxItems[b].getY())
						/ boxItems[b].getHeight(),
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		moveB.setDuration(ANIMATION_TIME);

		// With false, each added animation keeps its own interpolator.
		AnimationSet setA = new AnimationSet(false);

		setA.addAnimation(moveA);
		AnimationSet setB = new AnimationSet(false);
		setB.addAnimation(moveB);

		boxItems[a].startAnimation(setA);
		boxItems[b].startAnimation(setB);

	}

	/** 添加菜肴 */
	public void onDishAdd(int boxIndex) {
		if (mBoxCallback != null) {
			mBoxCallback.onDishAdd(boxIndex);
		}
	}

	/** 删除菜肴 */
	public void onDishDelete(int boxIndex) {
		// The slot is cleared locally before the callback runs, and the callback fires even when
		// no array is set.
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
			// Sends -1 when the item reports itself empty; otherwise reads the id from the
			// matching array entry.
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
