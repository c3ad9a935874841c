/*
 * Lets the user find dishes through three paged lists filled from server JSON (keyword search
 * results, meal-type recommendations and the user's favourites) and pick dishes to record. Tapping
 * any row fetches the dish detail and opens an add dialog. An added dish either goes straight back
 * to the previous fragment with its box index, or joins listDish with a fly-to-counter animation.
 * uploadDish later posts every dish in listDish as one meal and closes the screen. Each list keeps
 * its own JsonArray, page number and adapter, which the loaders append to and rebind, and the
 * setters for date, meal type and box mode must run before the work that reads them.
 */
package com.lorvatro.jn100.lemeng.fragment.dish;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.adapter.SearchAdapter;
import com.lorvatro.jn100.lemeng.adapter.TuijianAdapter;
import com.lorvatro.jn100.lemeng.database.bean.SearchHistoryBean;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsDishAddDialog;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.view.EditTextClear;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.pullview.OnListViewListener;
import com.lorvatro.view.pullview.PullListView;
import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.database.DatabaseHelper;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.ixrelix.core.widget.ScrollLayout;
import com.ixrelix.core.widget.TopTabLightView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

@SuppressLint("NewApi")
public class Frag_Search extends BaseFragment implements View.OnClickListener {
	@InjectView(R.id.app_title)
	private LsTextView appTitle;
	@InjectView(R.id.top_tab_lightview)
	private TopTabLightView lineView;
	@InjectView(R.id.search_flipper)
	private ViewFlipper searchFlipper;
	@InjectView(R.id.search_edit)
	private EditTextClear searchEdit;
	@InjectView(R.id.search_search)
	private LsTextView searchSearch;
	@InjectView(R.id.layout_search_history_panel)
	private LinearLayout historyLayout;
	@InjectView(R.id.search_cancel)
	private LsTextView searchCancel;

	/**
	 * Stores each submitted keyword locally; loadSearchHistory reads, and clearSearchHistory
	 * deletes, the rows for the current user with type dish.
	 */
	private BaseManager<SearchHistoryBean> searchManager;

	@InjectView(R.id.search02_flipper)
	private ViewFlipper search02Flipper;
	@InjectView(R.id.search02_list)
	private PullListView listSearchView;
	@InjectView(R.id.search01_list_tuijian)
	private PullListView listViewTuijian;
	@InjectView(R.id.layout_search01_scroll)
	private ScrollLayout scrollLayout;
	@InjectView(R.id.search_tuijian)
	private LsTextView tuijian;
	@InjectView(R.id.search_shoucang)
	private LsTextView shoucang;
	@InjectView(R.id.search01_list_shoucang)
	private PullListView listViewShoucang;

	@InjectView(R.id.search01_dishimg_logo)
	private ImageView dishImgLogo;
	@InjectView(R.id.app_right_count)
	private LsTextView rightCount;
	private SearchAdapter searchViewAdapter;
	private TuijianAdapter tuijianAdapter;
	private TuijianAdapter shoucangAdapter;
	/**
	 * Accumulated rows for each list: loaders append every page with addAll and the adapter shares
	 * the same array. A refresh replaces the array instead of clearing it, so the adapter is
	 * either reset to null or handed the new array.
	 */
	private JsonArray listDataSearch = new JsonArray();
	private JsonArray listDataTuijian = new JsonArray();
	private JsonArray listDataShoucang = new JsonArray();
	/**
	 * Last page number the server reported as currentPage for each list; 0 means nothing loaded
	 * yet, and the next request asks for this value plus one.
	 */
	private int pageNoSearch = 0;
	private int pageNoTuijian = 0;
	private int pageNoShoucang = 0;
	/**
	 * Rows asked for per request; a reply with fewer rows than this is treated as the last page.
	 */
	private int pageSize = 30;
	private int pageCount = 0;

	/**
	 * Tags passed to toAddDish to tell it which array the clicked position indexes.
	 */
	private int SEARCH_TYPE = 0;
	private int TUIJIAN_TYPE = 1;
	private int SHOUCANG_TYPE = 2;

	/**
	 * Meal date sent by uploadDish, set through setSelectCal.
	 */
	private Calendar selectCal;
	/**
	 * Flipper child that onBack returns to when it leaves child 2; saved each time the search
	 * button or cancel moves the flipper.
	 */
	private int lastSearchViewFlipperPos = 0;
	/**
	 * When true, an added dish is handed back to the previous fragment instead of being collected,
	 * and an upload is sent with dish_type 2.
	 */
	private boolean isAdd2BoxView = false;
	private int boxIndex = 0;

	// 选择的餐次类型
	private int curType;
	/**
	 * Dishes collected on this visit; each holds the dishid and eatWeight that uploadDish reads,
	 * and its size is what the counter shows.
	 */
	private List<JsonObject> listDish = new ArrayList<JsonObject>();

	private LayoutInflater inflater;
	private boolean isSearching = false;
	/**
	 * Last add dialog opened; refreshView shows it again if it is hidden.
	 */
	private LsDishAddDialog dialogDishAdd;
	/**
	 * Set by back2FinishSelf so that the next onBack closes the screen instead of stepping the
	 * flipper back.
	 */
	boolean isFinishSelf = false;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_search, null);
		// Kept so loadSearchHistory can inflate history rows.
		this.inflater = inflater;
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// Created before initView, which also fires the recommendation request that reads curType,
		// so setCurType has to be called before the view is created.
		searchManager = new BaseManager<SearchHistoryBean>(mContext,
				SearchHistoryBean.class);
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initView() {
		appTitle.setText("食物搜索");
		// The tag mirrors the number shown on the counter; the end of each add animation updates
		// both.
		rightCount.setTag(0);
		// Refresh drops the array and the adapter so the next reply builds a new SearchAdapter
		// from page 1; its indicator is stopped at once, not when the reply arrives. Load more
		// asks for pageNoSearch + 1.
		listSearchView.setOnListViewListener(new OnListViewListener() {

			@Override
			public void onRefresh() {
				listDataSearch = null;
				listDataSearch = new JsonArray();
				searchViewAdapter = null;
				pageNoSearch = 0;
				searchDataFromServer();
				listSearchView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				searchDataFromServer();
			}
		});
		listSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions are shifted by one before indexing the array: position 1 maps to
				// element 0, and position 0 gives -1, which the catch in toAddDish turns into an
				// error toast.
				toAddDish(position - 1, SEARCH_TYPE);
			}
		});
		// 推荐
		listViewTuijian.stopLoadMore(false);
		listViewTuijian.stopRefresh();
		// Scroll events are only logged.
		listViewTuijian.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.i("", "onScrollStateChanged");
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("", "onScroll  " + firstVisibleItem + "  "
						+ visibleItemCount + "  " + totalItemCount);
			}
		});
		// Both pull gestures on this list, refresh included, just stop the indicator and switch
		// pull-to-load off; no request is sent.
		listViewTuijian.setOnListViewListener(new OnListViewListener() {

			@Override
			public void onRefresh() {
				Log.i("", "onRefresh  ");
				listViewTuijian.stopRefresh();
				listViewTuijian.setPullLoadEnable(false);
			}

			@Override
			public void onLoadMore() {
				Log.i("", "onLoadMore  ");
				listViewTuijian.stopRefresh();
				listViewTuijian.setPullLoadEnable(false);
			}
		});
		listViewTuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toAddDish(position - 1, TUIJIAN_TYPE);
			}
		});

		// 收藏
		listViewShoucang.setOnListViewListener(new OnListViewListener() {
			// A refresh starts again at page 1 with a new array and no adapter and turns
			// pull-to-load back on. The indicator stops only when the request reports back through
			// the listener.
			@Override
			public void onRefresh() {
				pageNoShoucang = 0;
				listDataShoucang = null;
				listDataShoucang = new JsonArray();
				shoucangAdapter = null;
				listViewShoucang.setPullLoadEnable(true);
				shoucangDataFromServer(new BaseListener() {

					@Override
					public void onError(String err) {

					}

					@Override
					public void onComplete(String content) {
						listViewShoucang.stopRefresh();
					}
				});
			}

			@Override
			public void onLoadMore() {
				// Load more passes no listener; shoucangDataFromServer decides by itself whether
				// another page exists.
				shoucangDataFromServer(null);
			}
		});
		listViewShoucang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toAddDish(position - 1, SHOUCANG_TYPE);
			}
		});

		scrollLayout.setIsScroll(false);
		// On each screen change the underline and label colours follow the screen shown. The first
		// move to screen 1 loads favourites, since pageNoShoucang stays 0 until a reply arrives,
		// so a failed first load is retried on the next switch.
		scrollLayout
				.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {

					@Override
					public void OnViewChange(int view) {
						lineView.selectTopTab(view);
						if (view == 0) {
							tuijian.setTextColor(getResources().getColor(
									R.color.yellow));
							shoucang.setTextColor(getResources().getColor(
									R.color.text_color666));
						} else {
							shoucang.setTextColor(getResources().getColor(
									R.color.yellow));
							tuijian.setTextColor(getResources().getColor(
									R.color.text_color666));
							if (pageNoShoucang < 1) {
								shoucangDataFromServer(null);
							}
						}
					}
				});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The header shows the search button while the box has text and the cancel button
				// when it is empty.
				if (searchEdit.getText() != null
						&& searchEdit.getText().length() > 0) {
					searchSearch.setVisibility(View.VISIBLE);
					searchCancel.setVisibility(View.GONE);
				} else {
					searchSearch.setVisibility(View.GONE);
					searchCancel.setVisibility(View.VISIBLE);
				}
			}
		});
		// Recommendations for curType are requested as soon as the views are wired.
		tuijianDataFromServer();
	}

	/**
	 * 弹出菜品进行添加
	 * 
	 * @param pos
	 * @param type
	 *            表示从哪个界面调用的
	 */
	private void toAddDish(int pos, int type) {
		// Any failure before the request is caught and shown as a generic error toast: a position
		// outside the array, or a missing or non-numeric dishid.
		try {
			Gson gson = new Gson();
			String dataStr = "";
			// The row is serialised and parsed back into a separate JsonObject before its dishid
			// is read.
			if (type == SEARCH_TYPE)
				dataStr = gson.toJson(listDataSearch.get(pos));
			else if (type == SHOUCANG_TYPE)
				dataStr = gson.toJson(listDataShoucang.get(pos));
			else if (type == TUIJIAN_TYPE)
				dataStr = gson.toJson(listDataTuijian.get(pos));
			JsonObject jo = gson.fromJson(dataStr, JsonObject.class);
			RequestParams params = new RequestParams();
			params.put("dish_id", jo.get("dishid").getAsInt() + "");

			showProgressDialog();
			// The dialog is built from the server's detail reply, not from the list row.
			HttpUtil.post(params, RequestCommand.REQUEST_APP_DISH_DETAIL,
					new BaseListener() {

						@Override
						public void onError(String err) {
							closeProgressDialog();
							LsToast.show(mContext, err);
						}

						@Override
						public void onComplete(String content) {
							closeProgressDialog();
							dialogDishAdd = new LsDishAddDialog(mContext,
									content);
							// Box mode is read here and again in add(), so setAdd2BoxView must be
							// called before a row is tapped.
							dialogDishAdd.setAdd2BoxView(isAdd2BoxView);
							dialogDishAdd
									.setAddDishListener(new LsDishAddDialog.AddDishListener() {

										@Override
										public void add(Drawable image, int x,
												int y, int w, String dishData) {
											// Box mode: the dish JSON and box index go back to the
											// previous fragment at once, and listDish is left
											// unchanged.
											if (isAdd2BoxView) {
												Bundle bundle = new Bundle();
												bundle.putString("dish",
														dishData);
												bundle.putInt("boxIndex",
														boxIndex);
												back2LastFrag(bundle);
											} else {
												// Collect mode: the dish is kept in listDish, and
												// its image flies from the dialog's point to the
												// counter.
												Gson gson = new Gson();
												JsonObject jo = gson.fromJson(
														dishData,
														JsonObject.class);
												listDish.add(jo);
												// Timeline: for the first 400 ms the image grows to
												// 1.2 times its size. From 400 ms the shrink to 0
												// and the move both run for 900 ms, ending at 1300
												// ms.
												int delay = 400;
												int duration = 900;
												dishImgLogo
														.setImageDrawable(image);
												dishImgLogo
														.setVisibility(View.VISIBLE);
												AnimationSet set = new AnimationSet(
														true);
												// 起始位置
												float fromX = x;
												float fromY = y;
												// 目标位置
												float toX = rightCount.getX()
														- w * 0.9f;
												float toY = rightCount.getY()
														- w * 0.9f;
												// The target sits 0.9 w to the left of and above the
												// counter's position. For a counter at (600, 40) and
												// w 100, the image heads to (510, -50).
												// TranslateAnimation treats these values as offsets
												// from dishImgLogo's own layout position.
												TranslateAnimation translate = new TranslateAnimation(
														fromX, toX, fromY, toY);
												translate
														.setInterpolator(
																mContext,
																android.R.anim.accelerate_interpolator);
												translate
														.setInterpolator(new AccelerateInterpolator(
																8));
												translate.setStartOffset(delay);
												translate.setDuration(duration);
												// Pivot values of 1.0 relative to self put the
												// scaling centre at the image's bottom-right corner.
												ScaleAnimation scaleBig = new ScaleAnimation(
														1f, 1.2f, 1f, 1.2f,
														Animation.RELATIVE_TO_SELF,
														1.0f,
														Animation.RELATIVE_TO_SELF,
														1.0f);
												scaleBig.setDuration(delay);
												scaleBig.setInterpolator(
														mContext,
														android.R.anim.accelerate_interpolator);
												scaleBig.setInterpolator(new AccelerateInterpolator(
														1));
												ScaleAnimation scaleSmall = new ScaleAnimation(
														1.2f, 0f, 1.2f, 0f,
														Animation.RELATIVE_TO_SELF,
														1.0f,
														Animation.RELATIVE_TO_SELF,
														1.0f);
												scaleSmall
														.setInterpolator(
																mContext,
																android.R.anim.accelerate_interpolator);
												scaleSmall
														.setInterpolator(new AccelerateInterpolator(
																8));
												scaleSmall
														.setStartOffset(delay);
												scaleSmall.setDuration(duration);

												set.addAnimation(scaleBig);
												set.addAnimation(scaleSmall);
												set.addAnimation(translate);

												// Fill-after keeps the image shrunk at the counter
												// instead of letting it snap back when the set ends.
												set.setFillAfter(true);
												set.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(
															Animation animation) {

													}
													@Override
													public void onAnimationRepeat(
															Animation animation) {
													}
													@Override
													public void onAnimationEnd(
															Animation animation) {
														// The counter changes only when the animation ends,
														// and it shows the current listDish size, so several
														// quick adds still end on the latest total.
														int count = listDish
																.size();
														rightCount
																.setText(String
																		.valueOf(count));
														rightCount
																.setTag(count);
													}
												});
												dishImgLogo
														.startAnimation(set);
											}
										}

										@Override
										public void cancel() {
											// Cancelling hides the flying-image view.
											dishImgLogo
													.setVisibility(View.GONE);
										}

										@Override
										public void detail(String data) {
											// The dialog is dismissed but kept in dialogDishAdd,
											// so refreshView can bring it back.
											dialogDishAdd.dismiss();
											showDishDetail(data);
										}
									});
							dialogDishAdd.show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			LsToast.show(mContext, "系统错误请重试！");
		}
	}

	@Override
	public void refreshView() {
		super.refreshView();
		// Reopens a dialog that detail() closed, so the user comes back to the add step; before
		// the first tap there is no dialog and nothing happens.
		if (dialogDishAdd != null) {
			if (!dialogDishAdd.isShowing())
				dialogDishAdd.show();
		}
	}

	@Override
	public void onClick(View v) {
		// While the flipper shows child 2, every click is ignored; onBack leaves that state.
		if (searchFlipper != null && searchFlipper.getDisplayedChild() == 2)
			return;
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_right:
			uploadDish();
			break;
		case R.id.search_btn:
			// Opening search saves the current child for onBack, raises the keyboard and reloads
			// history. If the inner flipper is on results (child 1), it is put back on the history
			// panel (child 0).
			lastSearchViewFlipperPos = searchFlipper.getDisplayedChild();
			searchFlipper.showNext();
			InputMethodManager inputManager = (InputMethodManager) searchEdit
					.getContext().getSystemService(
							getActivity().INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(searchEdit, 0);

			loadSearchHistory();
			if (search02Flipper.getDisplayedChild() == 1)
				search02Flipper.showPrevious();
			break;
		case R.id.search_tuijian:
			chooseTuijian();
			break;
		case R.id.search_shoucang:
			chooseShoucang();
			break;
		case R.id.search_cancel:
			// Cancel also saves the current child before stepping back.
			lastSearchViewFlipperPos = searchFlipper.getDisplayedChild();
			searchFlipper.showPrevious();
			break;
		case R.id.search_search:
			search();
			break;
		case R.id.layout_search_clearhistory:
			clearSearchHistory();
			break;
		default:
			// Any other id only toasts the view's string form.
			LsToast.show(mContext, v.toString());
			break;
		}
	}

	/**
	 * 上传食物
	 */
	private void uploadDish() {
		// Builds two parallel comma lists in listDish order: ids 12 and 7 with weights 100 and 50
		// become dish_ids 12,7 and dish_weights 100,50. With an empty listDish nothing is sent.
		if (listDish.size() >= 1) {
			String dishIds = "";
			String dishWeight = "";
			for (JsonObject jo : listDish) {
				dishIds += jo.get("dishid").getAsInt();
				dishWeight += jo.get("eatWeight").getAsInt();
				dishIds += ",";
				dishWeight += ",";
			}
			// The loop leaves one trailing comma on each list, and both are trimmed together here.
			if (dishIds.endsWith(",")) {
				dishIds = dishIds.substring(0, dishIds.length() - 1);
				dishWeight = dishWeight.substring(0, dishWeight.length() - 1);
			}
			RequestParams params = new RequestParams();
			params.put("date", StringUtil.getCalendar2Day(selectCal));
			params.put("meal_type", curType + "");
			params.put("dish_ids", dishIds);
			params.put("dish_weights", dishWeight);
			// dish_type is 2 in box mode and 1 otherwise.
			params.put("dish_type", isAdd2BoxView ? "2" : "1");
			showProgressDialog();
			HttpUtil.post(params, RequestCommand.REQUEST_MEAL_SAVEMEAL,
					new BaseListener() {

						@Override
						public void onError(String err) {
							closeProgressDialog();
							LsToast.show(mContext, err);
						}

						@Override
						public void onComplete(String content) {
							closeProgressDialog();
							// On success the screen closes through back2FinishSelf, skipping the
							// flipper steps in onBack.
							back2FinishSelf();
						}
					});
		} else {
			LsToast.show(mContext, "没有选择食物！");
		}
	}

	private void chooseTuijian() {
		// Pairs screen 0 with underline tab 0 and the highlighted recommendation label.
		lineView.selectTopTab(0);
		tuijian.setTextColor(getResources().getColor(R.color.yellow));
		shoucang.setTextColor(getResources().getColor(R.color.text_color666));
		scrollLayout.scrollToScreen(0);
	}

	private void chooseShoucang() {
		// Pairs screen 1 with underline tab 1 and the highlighted favourites label.
		lineView.selectTopTab(1);
		shoucang.setTextColor(getResources().getColor(R.color.yellow));
		tuijian.setTextColor(getResources().getColor(R.color.text_color666));
		scrollLayout.scrollToScreen(1);
	}

	public void search() {
		// isSearching is raised here and cleared by either reply.
		isSearching = true;
		// An empty box only shows a toast; nothing is stored or sent.
		if (StringUtil.isEmpty(searchEdit))
			LsToast.show(mContext, "请输入搜索关键字");
		else {
			// 本地记录搜索
			SearchHistoryBean historyBean = new SearchHistoryBean();
			// The keyword is saved to history before the request, so searches that fail are still
			// listed.
			historyBean.setUserid(UserManager.user.getUserid());
			historyBean.setSearchKey(searchEdit.getText().toString());
			historyBean.setCreateTime(StringUtil.getCurrentDate());
			historyBean.setType("dish");
			searchManager.add(historyBean);

			showProgressDialog();
			// Moves the inner flipper from history (child 0) to results (child 1).
			if (search02Flipper.getDisplayedChild() == 0)
				search02Flipper.showNext();
			// When an adapter is already bound, the old rows are cleared and paging restarts at
			// page 1; when none is bound, the request appends to the current array.
			if (searchViewAdapter != null) {
				listDataSearch = null;
				listDataSearch = new JsonArray();
				searchViewAdapter.setList(listDataSearch);
				pageNoSearch = 0;
			}
			searchDataFromServer();
		}
	}

	/**
	 * 从服务器获取搜索数据
	 */
	public void searchDataFromServer() {
		RequestParams params = new RequestParams();
		// The request uses the trimmed keyword, while history stores the text as typed.
		params.put("keyword", searchEdit.getText().toString().trim());
		// Pages are 1-based in the request: pageNoSearch 0 asks for page 1.
		params.put("page", (pageNoSearch + 1) + "");
		params.put("pageSize", pageSize + "");

		HttpUtil.post(params, RequestCommand.REQUEST_SEARCH_DISH,
				new BaseListener() {
					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
						isSearching = false;
					}

					@Override
					public void onComplete(String content) {
						closeProgressDialog();
						isSearching = false;
						try {
							Gson gson = new Gson();
							JsonObject jo = gson.fromJson(content,
									JsonObject.class);
							// currentPage, totalPages, dishes and totalRecords must all be
							// present; a missing one throws into the catch, which toasts the
							// exception message.
							pageNoSearch = jo.get("currentPage").getAsInt();
							pageCount = jo.get("totalPages").getAsInt();
							JsonArray ja = jo.get("dishes").getAsJsonArray();
							listDataSearch.addAll(ja);
							int totalRecords = jo.get("totalRecords")
									.getAsInt();
							// totalRecords 0 only adds a toast; the adapter is still bound.
							if (totalRecords == 0)
								LsToast.show(mContext, "暂无该食物");
							if (searchViewAdapter == null) {
								searchViewAdapter = new SearchAdapter(mContext,
										listDataSearch);
								listSearchView.setAdapter(searchViewAdapter);
							} else {
								searchViewAdapter.setList(listDataSearch);
							}
							searchViewAdapter.notifyDataSetChanged();

							// A page of 30 rows keeps pull-to-load on; a page of 12 rows marks the
							// end and turns it off.
							if (ja.size() < pageSize) {
								listSearchView.stopLoadMore(false);
								listSearchView.setPullLoadEnable(false);
							} else {
								// a full page: a new search or refresh may follow a short one
								listSearchView.setPullLoadEnable(true);
								listSearchView.stopLoadMore(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LsToast.show(mContext, e.getLocalizedMessage());
						}
					}
				});
	}

	/**
	 * 从服务器获取推荐数据
	 */
	public void tuijianDataFromServer() {
		RequestParams params = new RequestParams();
		params.put("page", (pageNoTuijian + 1) + "");
		params.put("pageSize", pageSize + "");
		// meal_type is curType as it stands when the request is built.
		params.put("meal_type", curType + "");
		// Nothing is requested once recommendations are held; their load-more only stops the indicator.
		if (listDataTuijian == null || listDataTuijian.size() <= 0) {
			showProgressDialog();
			HttpUtil.post(params, RequestCommand.REQUEST_RECOMMEND_DISH,
					new BaseListener() {
						@Override
						public void onError(String err) {
							closeProgressDialog();
							LsToast.show(mContext, err);
						}

						@Override
						public void onComplete(String content) {
							closeProgressDialog();
							try {
								Gson gson = new Gson();
								JsonObject jo = gson.fromJson(content,
										JsonObject.class);
								pageNoTuijian = jo.get("currentPage")
										.getAsInt();
								pageCount = jo.get("totalPages").getAsInt();
								JsonArray ja = jo.get("dishes")
										.getAsJsonArray();
								// Parsing and paging follow the search reply, but a failure shows
								// a generic toast instead of the exception message.
								listDataTuijian.addAll(ja);
								if (tuijianAdapter == null) {
									tuijianAdapter = new TuijianAdapter(
											mContext, listDataTuijian);
									listViewTuijian.setAdapter(tuijianAdapter);
								} else {
									tuijianAdapter.setList(listDataTuijian);
								}
								tuijianAdapter.notifyDataSetChanged();
								if (ja.size() < pageSize) {
									listViewTuijian.stopLoadMore(false);
									listViewTuijian.setPullLoadEnable(false);
								} else {
									listViewTuijian.stopLoadMore(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtils.i(e.getLocalizedMessage());
								LsToast.show(getActivity(), "系统异常，请重试");
							}
						}
					});
		}
	}

	/**
	 * 从服务器获取收藏数据
	 */
	public void shoucangDataFromServer(final BaseListener listener) {
		RequestParams params = new RequestParams();
		params.put("page", (pageNoShoucang + 1) + "");
		params.put("pageSize", pageSize + "");
		// A request is made only while every page received was full (the list holds pageNo x
		// pageSize items), so after the last page this returns without touching the network or
		// the listener. A refresh replaces the array with an empty one and starts at page 1.
		if (listDataShoucang == null || listDataShoucang.size() >= pageNoShoucang * pageSize) {
			showProgressDialog();
			HttpUtil.post(params, RequestCommand.REQUEST_DISH_GETUSERCOLLECT,
					new BaseListener() {
						@Override
						public void onError(String err) {
							closeProgressDialog();
							LsToast.show(mContext, err);
							// On error the listener still receives onComplete(null), so a pending
							// refresh indicator stops.
							if (listener != null)
								listener.onComplete(null);
						}

						@Override
						public void onComplete(String content) {
							closeProgressDialog();
							try {
								Gson gson = new Gson();
								JsonObject jo = gson.fromJson(content,
										JsonObject.class);
								pageNoShoucang = jo.get("currentPage")
										.getAsInt();
								pageCount = jo.get("totalPages").getAsInt();
								JsonArray ja = jo.get("dishes")
										.getAsJsonArray();
								listDataShoucang.addAll(ja);
								if (shoucangAdapter == null) {
									shoucangAdapter = new TuijianAdapter(
											mContext, listDataShoucang);
									listViewShoucang.setAdapter(shoucangAdapter);
								} else {
									shoucangAdapter.setList(listDataShoucang);
								}
								shoucangAdapter.notifyDataSetChanged();
								if (ja.size() < pageSize) {
									listViewShoucang.stopLoadMore(false);
									listViewShoucang.setPullLoadEnable(false);
								} else {
									listViewShoucang.stopLoadMore(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtils.i(e.getLocalizedMessage());
								LsToast.show(getActivity(), "系统异常，请重试");
							}
							// The listener runs after both a successful parse and a failed one.
							if (listener != null)
								listener.onComplete(null);
						}
					});
		}
	}

	/** 加载搜索历史 */
	public void loadSearchHistory() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserManager.user.getUserid());
		map.put("type", "dish");
		// Rows are walked from the end of the list returned by getListByParams.
		List<SearchHistoryBean> listHistory = searchManager.getListByParams(map);
		List<String> shownKeys = new ArrayList<String>();
		// With no rows the method returns before removeAllViews, so any rows already in the panel
		// stay.
		if (listHistory == null || listHistory.size() < 1)
			return;
		historyLayout.removeAllViews();
		int showCount = 0;
		for (int i = listHistory.size() - 1; i >= 0; i--) {
			String searchKey = listHistory.get(i).getSearchKey();
			// Repeated keys are shown once. If the backward walk meets c, b, c, a, d, the panel
			// lists c, b and a, and the walk stops at d, the fourth distinct key.
			if (!shownKeys.contains(searchKey)) {
				shownKeys.add(searchKey);
				showCount++;
				if (showCount > 3)
					return;
				View itemView = inflater.inflate(
						R.layout.item_search_history, null);
				final LsTextView text = (LsTextView) itemView
						.findViewById(R.id.item_search_text);
				text.setText(listHistory.get(i).getSearchKey() + "");
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a row puts its key in the box and runs search again, which also
						// stores the key in history again.
						searchEdit.setText(text.getText().toString());
						search();
					}
				});
				historyLayout.addView(itemView);
			}
		}
	}

	/** 清空搜索历史 */
	public void clearSearchHistory() {
		try {
			// only this user's dish searches, the rows loadSearchHistory shows
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserManager.user.getUserid());
			map.put("type", "dish");
			// The matching rows are fetched through searchManager and removed in a single DAO
			// delete; on SQLException the panel is left as it was.
			DatabaseHelper.getHelper(mContext).getDao(SearchHistoryBean.class)
					.delete(searchManager.getListByParams(map));
			historyLayout.removeAllViews();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示食物详情
	 */
	public void showDishDetail(String data) {
		// The detail JSON from the dialog is passed to the new fragment under the key data.
		Frag_DishDetail frag = new Frag_DishDetail();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		frag.setArguments(bundle);
		showFrag(frag);
	}

	/**
	 * 完成自身，返回上一个页面
	 */
	public void back2FinishSelf() {
		isFinishSelf = true;
		onBack();
	}

	@Override
	public boolean onBack() {
		// A pending finish is used up once, and the screen closes.
		if (isFinishSelf) {
			isFinishSelf = false;
			return super.onBack();
		}
		// Otherwise back steps the flipper: from child 1 to child 0 (saving 1), and from child 2
		// to the child shown before. Both cases consume the press.
		if (searchFlipper.getDisplayedChild() > 0) {
			if (searchFlipper.getDisplayedChild() == 1) {
				lastSearchViewFlipperPos = 1;
				searchFlipper.setDisplayedChild(0);
			} else
				searchFlipper.setDisplayedChild(lastSearchViewFlipperPos);
			return true;
		}

		return super.onBack();
	}

	public Calendar getSelectCal() {
		return selectCal;
	}

	/**
	 * Must be set before uploadDish, which formats this date for the request.
	 */
	public void setSelectCal(Calendar selectCal) {
		this.selectCal = selectCal;
	}

	public boolean isAdd2BoxView() {
		return isAdd2BoxView;
	}

	public void setAdd2BoxView(boolean isAdd2BoxView) {
		this.isAdd2BoxView = isAdd2BoxView;
	}

	public int getBoxIndex() {
		return boxIndex;
	}

	/**
	 * Only used in box mode, where it is returned with the dish.
	 */
	public void setBoxIndex(int boxIndex) {
		this.boxIndex = boxIndex;
	}

	public int getCurType() {
		return curType;
	}

	/**
	 * Read when the view is created, for the recommendation request, and again by uploadDish.
	 */
	public void setCurType(int curType) {
		this.curType = curType;
	}
}
