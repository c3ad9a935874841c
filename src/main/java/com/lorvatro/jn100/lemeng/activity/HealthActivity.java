/*
 * Runs an eight-page health questionnaire in one fragment container, then submits the answers and
 * shows the server's report. showFrag swaps pages and pushes each page's TAG onto stackBack.
 * showFragNext picks the next page from the type of the current one, and showBack pops the stack
 * and rebuilds the previous page through getFragmentByTag. The page index lives as an Integer tag
 * on indicatorLayout: changeIndicatorState writes it and both navigation methods unbox it, so the
 * dots must be built first. Answers, picker positions, targetWeight, stackBack and the index go
 * into the bundle in onSaveInstanceState and come back in onCreate.
 */
package com.lorvatro.jn100.lemeng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.database.bean.UserInfoBean;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthBirthday;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthCycle;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthGoal;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthHeight;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthParts;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthReport;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthSex;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthSportlevel;
import com.lorvatro.jn100.lemeng.fragment.health.Frag_HealthWeight;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.ixrelix.core.activity.BaseFragmentActivity;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsUtil;
import com.ixrelix.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import roboguice.inject.InjectView;

/** 健康问卷 */
public class HealthActivity extends BaseFragmentActivity {

	/**
	 * Bundle key under which the fragment manager stores and restores the page on screen.
	 */
	public static final String FRAG_CURRENT_TAG = "current_frag";

	public Stack<String> stackFrag = new Stack<String>();
	/**
	 * Tags of the pages shown, oldest first; the top is the page on screen, and showBack needs at
	 * least two entries to go back rather than finish.
	 */
	public Stack<String> stackBack = new Stack<String>();

	public Context mContext;

	private FragmentManager fragmentManager;

	// 当前日期的年月
	public int mCurrYearSelectPos = -1; // -1：还没有选择
	public int mCurrMonthSelectPos;
	public int mCurrDaySelectPos;

	private BaseFragment currentFragment;

	@InjectView(R.id.viewpage_indicator)
	private LinearLayout indicatorLayout;

	/**
	 * Number of dots; set to 8 in both places the dots are built, one per page from sex to cycle.
	 */
	private int countPage;

	// 用户信息
	public String userName;
	public String tel;
	/**
	 * Holds the answers; showFragNext reads every submitted value from here, and it survives
	 * recreation as JSON.
	 */
	public UserInfoBean userInfoBean;

	public float targetWeight;

	private boolean isBuyServer = false; // 购买服务
	private boolean isVipUser = false; // vip用户

	private List<BaseFragment> listFrag = new ArrayList<BaseFragment>();

	private boolean hasTestPage = true; // 是否有健康问卷页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_health);

		Intent i = getIntent();
		isBuyServer = i.getBooleanExtra("buyserver", false); // 是否购买服务
		hasTestPage = i.getBooleanExtra("hasTestPage", true); // 是否有健康问卷页

		LogUtils.i("is buyserver = " + isBuyServer);

		mContext = this;
		userInfoBean = new UserInfoBean();
		fragmentManager = getSupportFragmentManager();
		// The first page and the dots are built only on a fresh start. On recreation, the current
		// fragment, the answers, the pages gone through and the dots are restored from the bundle.
		if (savedInstanceState == null) {
			initView();
		} else {
			Fragment fragCur = fragmentManager.getFragment(savedInstanceState,
					FRAG_CURRENT_TAG);
			if (fragCur != null) {
				currentFragment = (BaseFragment) fragCur;
			}
			userInfoBean = new Gson().fromJson(savedInstanceState.getString("userInfo"), UserInfoBean.class);
			stackBack.addAll(savedInstanceState.getStringArrayList("stackBack"));
			int[] birthday = savedInstanceState.getIntArray("birthday");
			mCurrYearSelectPos = birthday[0];
			mCurrMonthSelectPos = birthday[1];
			mCurrDaySelectPos = birthday[2];
			targetWeight = savedInstanceState.getFloat("tagWeight");
			// Dots are added in code, not by the layout, so the freshly inflated layout has none
			// and all eight are rebuilt before the saved index is reselected.
			countPage = 8;
			for (int k = 0; k < countPage; k++) {
				addIndicatorPoint(mContext);
			}
			changeIndicatorState(savedInstanceState.getInt("page"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentFragment != null) {
			fragmentManager.putFragment(outState, FRAG_CURRENT_TAG, currentFragment);
		}
		outState.putString("userInfo", new Gson().toJson(userInfoBean));
		outState.putStringArrayList("stackBack", new ArrayList<String>(stackBack));
		outState.putIntArray("birthday", new int[] { mCurrYearSelectPos, mCurrMonthSelectPos, mCurrDaySelectPos });
		outState.putFloat("tagWeight", targetWeight);
		// Reads the tag that changeIndicatorState set; unboxing it needs the dots to have been
		// built.
		outState.putInt("page", (Integer) indicatorLayout.getTag());
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		// showFrag pushes this page's tag, so the stack starts with one entry and going back from
		// here finishes the activity.
		showFrag(new Frag_HealthSex());
		indicatorLayout.removeAllViews();
		countPage = 8;
		for (int i = 0; i < countPage; i++) {
			addIndicatorPoint(mContext);
		}
		changeIndicatorState(0);
	}

	/**
	 * 
	 * 添加底部小圆点
	 */
	private void addIndicatorPoint(Context context) {
		ImageView dot = new ImageView(context);
		// The same dimension sets width and height; the 4-pixel side margins are raw pixels, not
		// dp.
		float size = getResources().getDimension(R.dimen.guide_dot_img_height);
		LinearLayout.LayoutParams dotparams = new LinearLayout.LayoutParams(
				(int) size, (int) size);
		dotparams.rightMargin = 4;
		dotparams.leftMargin = 4;
		dot.setImageResource(R.drawable.indicator_selector);
		dot.setLayoutParams(dotparams);
		indicatorLayout.addView(dot);
	}

	/**
	 * 
	 * 更新底部小圆点
	 */
	private void changeIndicatorState(int index) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			// Selects only the dot at index. Example: index 2 with eight dots selects the third
			// and clears the rest; an index outside 0 to 7 selects none.
			indicatorLayout.getChildAt(i).setSelected(index == i);
			// Set inside the loop, so the tag only changes when at least one dot exists; it then
			// holds index even if no dot matched.
			indicatorLayout.setTag(index);
		}
	}

	/**
	 * 显示Fragment
	 */
	public void showFrag(BaseFragment frag) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (currentFragment != null) {
			currentFragment.onDestroy();
			currentFragment = null;
		}

		// A null frag shows and pushes nothing, but currentFragment has already been cleared.
		if (frag != null) {
			transaction.replace(R.id.health_root_view, frag);
			transaction.commitAllowingStateLoss(); // the report may come after the user left

			currentFragment = frag;
			stackBack.push(frag.TAG);
		}
	}

	/**
	 * 显示Fragment(下一页)
	 */
	public void showFragNext() {
		// With no network only a toast is shown; page and index stay as they are.
		if (!LsUtil.isNetworkAvailable(this)) {
			LsToast.show(mContext, R.string.network_unavailable);
		} else {
			// The index is raised before the branch. Cycle (index 7) submits instead of leaving,
			// so its branch puts the index back.
			int curIndex = (Integer) indicatorLayout.getTag();
			// Example: on Height the tag is 2, becomes 3, and Weight is shown with the fourth dot
			// selected.
			curIndex++;

			changeIndicatorState(curIndex);

			if (currentFragment instanceof Frag_HealthSex) {
				showFrag(new Frag_HealthBirthday());
			} else if (currentFragment instanceof Frag_HealthBirthday) {
				showFrag(new Frag_HealthHeight());
			} else if (currentFragment instanceof Frag_HealthHeight) {
				showFrag(new Frag_HealthWeight());
			} else if (currentFragment instanceof Frag_HealthWeight) {
				showFrag(new Frag_HealthSportlevel());
			} else if (currentFragment instanceof Frag_HealthSportlevel) {
				showFrag(new Frag_HealthGoal());
			} else if (currentFragment instanceof Frag_HealthGoal) {
				showFrag(new Frag_HealthParts());
			} else if (currentFragment instanceof Frag_HealthParts) {
				showFrag(new Frag_HealthCycle());
			} else if (currentFragment instanceof Frag_HealthCycle) {
				changeIndicatorState(curIndex - 1);
				showProgressDialog();

				RequestParams params = new RequestParams();
				params.put("sex", "" + userInfoBean.getGender());
				params.put("birthday", "" + userInfoBean.getBirthday());
				params.put("height", "" + userInfoBean.getHeight());
				params.put("weight", "" + userInfoBean.getCurrweight());
				params.put("targetWeight", "" + userInfoBean.getWeighttarget());
				params.put("actLevel", "" + userInfoBean.getActlevel());
				params.put("loseLevel", "" + userInfoBean.getPlancycle());

				// losePart is the only field left out, and only when empty.
				if (!StringUtil.isEmpty(userInfoBean.getLosepart()))
					params.put("losePart", "" + userInfoBean.getLosepart());

				HttpUtil.post(params, RequestCommand.REQUEST_ARCHIVE_SAVE,
						new BaseListener() {

							@Override
							public void onError(String err) {
								// On failure the user stays on the cycle page with its dot still
								// selected.
								closeProgressDialog();
								LsToast.show(mContext, "" + err);
							}

							@Override
							public void onComplete(String result) {
								closeProgressDialog();

								// The raw response goes to the report page under "data" and is
								// shown before parsing, so a parse failure below still leaves the
								// report on screen.
								Frag_HealthReport frag = new Frag_HealthReport(); // 提交后，查看报告
								Bundle bundle = new Bundle();
								bundle.putCharSequence("data", result);
								frag.setArguments(bundle);

								showFrag(frag);

								try {
									Gson gson = new Gson();
									JsonObject json = gson.fromJson(result,
											JsonObject.class);
									// Only the userInfo member of the response is stored; any
									// exception from parsing or saving is caught and printed.
									UserInfoBean userInfo = gson.fromJson(
											json.get("userInfo"),
											UserInfoBean.class);

									UserManager.getManager(mContext)
											.saveUserInfo(userInfo);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
	}

	public void hideIndicatorLayout() {
		indicatorLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 清空游标
	 */
	public void clearStack() {
		// With an empty stack, showBack finishes the activity until two more pages are shown.
		stackBack.clear();
	}

	/**
	 * 回退到上一页
	 */
	public void showBack() {

		// 跳转fragment前保存实例
		fragmentManager.saveFragmentInstanceState(currentFragment);

		if (stackBack.size() < 2) {
			finish();
		} else {
			currentFragment.onDestroy();
			currentFragment = null;

			// Pops the current page's tag; the one now on top belongs to the previous page and
			// stays pushed, since that page is shown again.
			stackBack.pop();

			// A new instance is built from the tag. An unknown tag gives null, so the transaction
			// replaces nothing and currentFragment becomes null.
			BaseFragment frag = getFragmentByTag(stackBack.lastElement());

			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			if (frag != null) {
				transaction.replace(R.id.health_root_view, frag);
			}

			transaction.commit();

			currentFragment = frag;

			int curIndex = (Integer) indicatorLayout.getTag();
			// Example: stack Sex, Birthday, Height with index 2 becomes Sex, Birthday, with
			// Birthday rebuilt and index 1.
			curIndex--;

			changeIndicatorState(curIndex);
		}
	}

	public void startAssessment(boolean status) {

	}

	public void updateUser(String userName, String password) {

	}

	public void showReport(boolean isTest) {

	}

	public void showHomePage() {

	}

	@Override
	public void onBackPressed() {
		// The page handles back first; the activity finishes when there is no attached page or its
		// onBack returns false.
		if (currentFragment == null || !currentFragment.isAdded()
				|| !currentFragment.onBack()) {
			finish();
		}
	}

	public BaseFragment getFragmentByTag(String tag) {
		BaseFragment fragment = null;
		// Null, empty and unlisted tags give null; each call returns a new fragment with no
		// arguments.
		if (tag != null && tag.length() >= 1) {

			if (tag.equals("Frag_HealthSex")) {
				fragment = new Frag_HealthSex();
			} else if (tag.equals("Frag_HealthBirthday")) {
				fragment = new Frag_HealthBirthday();
			} else if (tag.equals("Frag_HealthHeight")) {
				fragment = new Frag_HealthHeight();
			} else if (tag.equals("Frag_HealthWeight")) {
				fragment = new Frag_HealthWeight();
			} else if (tag.equals("Frag_HealthSportlevel")) {
				fragment = new Frag_HealthSportlevel();
			} else if (tag.equals("Frag_HealthParts")) {
				fragment = new Frag_HealthParts();
			} else if (tag.equals("Frag_HealthGoal")) {
				fragment = new Frag_HealthGoal();
			} else if (tag.equals("Frag_HealthCycle")) {
				fragment = new Frag_HealthCycle();
			} else if (tag.equals("Frag_HealthReport")) {
				fragment = new Frag_HealthReport();
			}
		}
		return fragment;
	}

	@Override
	public void onClick(View v) {

		// Clicks sent to the activity go to the page on screen and are ignored when there is none.
		if (currentFragment != null)
			currentFragment.onClick(v);
	}
}
