/*
 * Lets the user pick sports from a recommended tab, a paged collection tab or a paged keyword
 * search, and saves the picks for one day. Tapping a row asks the server whether that sport is in
 * the user's collection, then opens LsSportAddDialog. Confirming the dialog appends the sport to
 * listSport, plays a fly-to-counter animation and, when it ends, shows the new count. The right
 * title button posts every picked sport for selectCal in one request and then leaves the fragment.
 * Search keys are stored in a local history table, and the last keys are offered as shortcuts when
 * the search panel opens.
 */
package com.lorvatro.jn100.lemeng.fragment.sport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.adapter.SearchAdapter;
import com.lorvatro.jn100.lemeng.adapter.TuijianSportAdapter;
import com.lorvatro.jn100.lemeng.database.bean.SearchHistoryBean;
import com.lorvatro.jn100.lemeng.database.manager.UserManager;
import com.lorvatro.jn100.lemeng.dialog.LsSportAddDialog;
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

/**
 * Sport search screen with recommended and collection tabs plus keyword search with history.
 * Picked sports collect in listSport and are saved for the date in selectCal.
 */
@SuppressLint("NewApi")
public class Frag_Search_Sport extends BaseFragment implements View.OnClickListener {

	@InjectView(R.id.layout_search_history_panel)
	private LinearLayout historyLayout;

	@InjectView(R.id.layout_search01_scroll)
	private ScrollLayout scrollLayout;

	@InjectView(R.id.top_tab_lightview)
	private TopTabLightView lineView;

	/**
	 * Sent as meal_type in the recommended request, which initView starts, so setCurType must run
	 * before the view is created.
	 */
	private int curType;

	/**
	 * Read only by uploadSport to build the date parameter, so setSelectCal must run before the
	 * user uploads.
	 */
	private Calendar selectCal;

	@InjectView(R.id.search_shoucang)
	private LsTextView shoucang;

	@InjectView(R.id.search_tuijian)
	private LsTextView tuijian;

	@InjectView(R.id.search_flipper)
	private ViewFlipper searchFlipper;

	@InjectView(R.id.search01_dishimg_logo)
	private ImageView dishImgLogo;

	@InjectView(R.id.search02_list)
	private PullListView listSearchView;

	@InjectView(R.id.search01_list_tuijian)
	private PullListView listViewTuijian;

	@InjectView(R.id.search01_list_shoucang)
	private PullListView listViewShoucang;

	@InjectView(R.id.search02_flipper)
	private ViewFlipper search02Flipper;

	private SearchAdapter searchViewAdapter;

	private TuijianSportAdapter tuijianAdapter;

	private TuijianSportAdapter shoucangAdapter;

	@InjectView(R.id.app_title)
	private LsTextView appTitle;

	@InjectView(R.id.app_right_count)
	private LsTextView rightCount;

	// 搜索
	@InjectView(R.id.search_edit)
	private EditTextClear searchEdit;

	@InjectView(R.id.search_search)
	private LsTextView searchSearch;

	@InjectView(R.id.search_cancel)
	private LsTextView searchCancel;

	/**
	 * Kept from onCoreCreateView because loadSearchHistory inflates its history rows later with
	 * it.
	 */
	private LayoutInflater inflater;

	/**
	 * Rows shown by the search, recommended and collection lists; toAddSport reads a row by the
	 * same index the list shows.
	 */
	private JsonArray listDataSearch = new JsonArray();

	private JsonArray listDataTuijian = new JsonArray();

	private JsonArray listDataShoucang = new JsonArray();

	private LsSportAddDialog dialogSportAdd;

	/**
	 * Created in onCoreViewCreated before initView, because search, loadSearchHistory and
	 * clearSearchHistory all use it.
	 */
	private BaseManager<SearchHistoryBean> searchManager;

	/**
	 * Each page number holds the last page the server reported, so the next request asks for page
	 * + 1; 0 means nothing is loaded yet.
	 */
	private int pageNoSearch = 0, pageNoTuijian = 0, pageNoShoucang = 0,
			pageSize = 30;

	private int pageCount = 0;

	/**
	 * Values passed to toAddSport to pick which data array a click refers to.
	 */
	private int SEARCH_TYPE = 0, TUIJIAN_TYPE = 1, SHOUCANG_TYPE = 2;

	/**
	 * Child of searchFlipper shown before the last search open or cancel; onBack returns to it
	 * from any child above 1.
	 */
	private int lastSearchViewFlipperPos = 0;

	/**
	 * Sports the user confirmed in the add dialog, in pick order; its size is the number shown in
	 * rightCount, and uploadSport sends all of it.
	 */
	private List<JsonObject> listSport = new ArrayList<JsonObject>();

	/**
	 * Set by back2FinishSelf so the next onBack leaves the fragment, and cleared again there.
	 */
	boolean isFinishSelf = false;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_search, null);

		this.inflater = inflater;

		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		searchManager = new BaseManager<SearchHistoryBean>(mContext, SearchHistoryBean.class);
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initView() {
		appTitle.setText("运动搜索");
		// The tag mirrors the displayed count as an int; onAnimationEnd keeps the two in step.
		rightCount.setTag(0);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The IME send action and a hardware Enter both run search; returning true
				// consumes the event so the editor does nothing more with it.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 处理事件

					search();
					return true;
				}
				return false;
			}
		});

		listSearchView.setOnListViewListener(new OnListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh drops the array and the adapter so the next reply builds a new adapter
				// over a new list starting at page 1.
				listDataSearch = null;
				listDataSearch = new JsonArray();
				searchViewAdapter = null;
				pageNoSearch = 0;
				searchDataFromServer();
				// The pull indicator is stopped as soon as the request is sent, without waiting
				// for its reply.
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

				// Data rows are indexed one below the clicked position. An index outside the array
				// throws inside toAddSport and is shown as a toast.
				toAddSport(position - 1, SEARCH_TYPE);
			}
		});

		// The recommended list is filled once by tuijianDataFromServer, so load-more and refresh
		// here only stop their indicators and turn load-more off.
		listViewTuijian.stopLoadMore(false);
		listViewTuijian.stopRefresh();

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

				toAddSport(position - 1, TUIJIAN_TYPE);
			}
		});

		listViewShoucang.setOnListViewListener(new OnListViewListener() {

			@Override
			public void onRefresh() {
				// Resetting the page and the array makes the guard in shoucangDataFromServer pass
				// (size 0 is not below 0 x pageSize), so a fresh page 1 is fetched.
				pageNoShoucang = 0;
				listDataShoucang = null;
				listDataShoucang = new JsonArray();
				shoucangAdapter = null;
				listViewShoucang.setPullLoadEnable(true);
				// The listener is called on both success and error, so the refresh indicator
				// always stops once the request finishes.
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
				shoucangDataFromServer(null);
			}
		});

		listViewShoucang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toAddSport(position - 1, SHOUCANG_TYPE);
			}
		});

		scrollLayout.setIsScroll(false);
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
							// pageNoShoucang stays 0 until a collection reply arrives, so the
							// first visit to the tab loads page 1 and later visits reuse what is
							// loaded.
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
				// Shows the search button while there is text and the cancel button when the field
				// is empty, so only one of the two is visible.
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

		// Loads the recommended list once the listeners are set up; curType must be set by then.
		tuijianDataFromServer();
	}

	/**
	 * pos is the data index (list position minus one for the header row) and type is one of the
	 * *_TYPE values; any failure before the request, such as a bad index, is caught and shown as a
	 * toast.
	 */
	private void toAddSport(int pos, final int type) {
		try {
			final Gson gson = new Gson();
			String dataStr = "";

			if (type == SEARCH_TYPE) {

				dataStr = gson.toJson(listDataSearch.get(pos));
			} else if (type == SHOUCANG_TYPE) {

				dataStr = gson.toJson(listDataShoucang.get(pos));
			} else if (type == TUIJIAN_TYPE) {

				dataStr = gson.toJson(listDataTuijian.get(pos));
			}

			// Writing the row out and parsing it back gives a separate JsonObject, so adding the
			// collect flag below leaves the list's row unchanged.
			final JsonObject jo = gson.fromJson(dataStr, JsonObject.class);

			showProgressDialog();

			RequestParams params = new RequestParams();
			// The collect-status request needs only the sport id; the reply must carry a boolean
			// collect field.
			params.put("id", jo.get("id").getAsInt() + "");
			HttpUtil.post(params, RequestCommand.REQUEST_SPORTS_ISUSERCOLLECT,
					new BaseListener() {

						@Override
						public void onError(String err) {
							closeProgressDialog();
							LsToast.show(mContext, err);
						}

						@Override
						public void onComplete(String content) {
							closeProgressDialog();
							JsonObject joCollect = gson.fromJson(content,
									JsonObject.class);

							// The dialog receives the row plus this flag as one JSON string.
							jo.addProperty("collect", joCollect.get("collect")
									.getAsBoolean());

							// A new dialog is built for each tap and replaces the one held in
							// dialogSportAdd.
							dialogSportAdd = new LsSportAddDialog(mContext, gson.toJson(jo));
							dialogSportAdd.setAddDishListener(new LsSportAddDialog.AddDishListener() {

								@Override
								public void add(Drawable image, int x, int y,
										int w, String dishData) {

									Gson gson = new Gson();
									// dishData is the JSON the dialog returns, which may differ
									// from the row it was given; that object is what listSport
									// stores and uploadSport reads id and curValue from.
									JsonObject jo = gson.fromJson(
											dishData, JsonObject.class);
									listSport.add(jo);

									// Timing in milliseconds: 0 to 400 the logo grows, 400 to 1300
									// it shrinks to nothing while flying toward the counter.
									int delay = 400;
									int duration = 900;

									// dishImgLogo is the single view that flies; image, x, y and w
									// come from the dialog.
									dishImgLogo.setImageDrawable(image);
									dishImgLogo.setVisibility(View.VISIBLE);

									AnimationSet set = new AnimationSet(true);

									// The target is set 0.9 of w up and left of the counter's
									// position; for example with w 100 the flight ends 90 px
									// before the counter's x and y.
									TranslateAnimation translate = new TranslateAnimation(
											x, rightCount.getX() - w * 0.9f, y,
											rightCount.getY() - w * 0.9f);
									translate.setInterpolator(mContext,
											android.R.anim.accelerate_interpolator);
									// This call replaces the interpolator set on the line above,
									// so acceleration factor 8 is the one used.
									translate
											.setInterpolator(new AccelerateInterpolator(
													8));
									translate.setStartOffset(delay);
									translate.setDuration(duration);

									// Pivot at 1.0 of the view's own width and height, so the logo
									// grows from 1.0 to 1.2 around its bottom-right corner.
									ScaleAnimation scaleBig = new ScaleAnimation(
											1.0f, 1.2f, 1.0f, 1.2f,
											Animation.RELATIVE_TO_SELF, 1.0f,
											Animation.RELATIVE_TO_SELF, 1.0f);
									scaleBig.setDuration(delay);
									scaleBig.setInterpolator(mContext,
											android.R.anim.accelerate_interpolator);
									scaleBig.setInterpolator(new AccelerateInterpolator(
											1));

									// Starts at 1.2, where scaleBig ends, so the logo shrinks to
									// zero without a jump.
									ScaleAnimation scaleSmall = new ScaleAnimation(
											1.2f, 0.0f, 1.2f, 0.0f,
											Animation.RELATIVE_TO_SELF, 1.0f,
											Animation.RELATIVE_TO_SELF, 1.0f);

									scaleSmall
											.setInterpolator(mContext,
													android.R.anim.accelerate_interpolator);
									scaleSmall
											.setInterpolator(new AccelerateInterpolator(
													8));
									scaleSmall.setStartOffset(delay);
									scaleSmall.setDuration(duration);

									set.addAnimation(scaleBig);
									set.addAnimation(scaleSmall);
									set.addAnimation(translate);
									// The final state is kept, so the logo stays shrunk to zero
									// after the animation instead of snapping back.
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

										// The counter only changes after the animation ends.
										// listSport already holds the new item before this point,
										// so an upload started mid-animation includes it.
										@Override
										public void onAnimationEnd(
												Animation animation) {
											int count = listSport.size();
											rightCount.setText(count + "");
											rightCount.setTag(count);
										}
									});

									// Starting a new animation on the same view replaces one still
									// running; the count is taken from listSport's size, so each
									// pick is still counted.
									dishImgLogo.startAnimation(set);

								}

								// Cancelling hides the logo; listSport and the counter are
								// unchanged.
								@Override
								public void cancel() {
									dishImgLogo.setVisibility(View.GONE);
								}
							});

							dialogSportAdd.show();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			LsToast.show(mContext, e.getLocalizedMessage());
		}

	}

	@Override
	public void onClick(View v) {
		// While searchFlipper shows child 2 every click in this handler is ignored.
		if (searchFlipper != null && searchFlipper.getDisplayedChild() == 2) {
			return;
		}
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_right:
			uploadSport();
			break;
		case R.id.search_btn:
			// Opening search remembers the current child for onBack, moves to the next child and
			// raises the keyboard on the search field.
			lastSearchViewFlipperPos = searchFlipper.getDisplayedChild();
			searchFlipper.showNext();
			InputMethodManager inputManager = (InputMethodManager) searchEdit
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(searchEdit, 0);
			// History rows are rebuilt every time the search panel opens.
			loadSearchHistory();

			// Child 1 of search02Flipper holds results; going back to child 0 shows the history
			// panel first.
			if (search02Flipper.getDisplayedChild() == 1) {
				search02Flipper.showPrevious();
			}

			break;
		case R.id.search_tuijian:
			chooseTuijian();
			break;
		case R.id.search_shoucang:
			chooseShoucang();
			break;
		case R.id.search_cancel:
			lastSearchViewFlipperPos = searchFlipper.getDisplayedChild();
			// The current child is recorded before stepping back so onBack can return to it.
			searchFlipper.showPrevious();
			break;
		case R.id.search_search:
			search();
			break;
		case R.id.layout_search_clearhistory:
			clearSearchHistory();
			break;
		default:
			// Any other clicked view only shows its own description as a toast.
			LsToast.show(mContext, v.toString());
			break;
		}
	}

	/**
	 * 上传运动
	 */
	private void uploadSport() {

		try {
			// Builds two parallel comma lists in listSport order. For example, items {id 12,
			// curValue 30} and {id 7, curValue 45} give sportsId "12,7" and num "30,45".
			if (listSport.size() >= 1) {
				// Each id and value gets a trailing comma, and the last comma of each list is
				// removed after the loop.
				String sportsIds = "";
				String nums = "";
				for (JsonObject jo : listSport) {
					sportsIds += jo.get("id").getAsInt();
					nums += jo.get("curValue").getAsInt();
					sportsIds += ",";
					nums += ",";
				}
				if (sportsIds.endsWith(",")) {
					sportsIds = sportsIds.substring(0, sportsIds.length() - 1);
					nums = nums
							.substring(0, nums.length() - 1);
				}

				RequestParams params = new RequestParams();

				// The date comes from selectCal, set by setSelectCal.
				params.put("date", StringUtil.getCalendar2Day(selectCal));
				params.put("sportsId", sportsIds);
				params.put("num", nums);

				showProgressDialog();

				HttpUtil.post(params,
						RequestCommand.REQUEST_RECORD_SAVESPORTSRECORD,
						new BaseListener() {

							@Override
							public void onError(String err) {
								closeProgressDialog();
								LsToast.show(mContext, err);
							}

							@Override
							public void onComplete(String content) {
								closeProgressDialog();
								// On success the fragment closes through back2FinishSelf, so
								// onBack leaves instead of stepping back through the search
								// panels.
								back2FinishSelf();
							}
						});

			} else {
				LsToast.show(mContext, "没有选择运动！");
			}

		} catch (Exception e) {
			// Failures while building the lists, such as a missing id or curValue, are only
			// printed.
			e.printStackTrace();
		}

	}

	/**
	 * The recommended and collection tab helpers set the tab line and colours themselves and then
	 * scroll the layout to screen 0 or 1.
	 */
	private void chooseTuijian() {
		lineView.selectTopTab(0);
		tuijian.setTextColor(getResources().getColor(R.color.yellow));
		shoucang.setTextColor(getResources().getColor(R.color.text_color666));
		scrollLayout.scrollToScreen(0);
	}

	private void chooseShoucang() {
		lineView.selectTopTab(1);
		shoucang.setTextColor(getResources().getColor(R.color.yellow));
		tuijian.setTextColor(getResources().getColor(R.color.text_color666));
		scrollLayout.scrollToScreen(1);
	}

	public void search() {
		// An empty keyword only shows a toast; nothing is saved or requested.
		if (StringUtil.isEmpty(searchEdit)) {
			LsToast.show(mContext, "请输入搜索关键字");
		} else {
			// Every non-empty search adds a history row for the current user with type sport, even
			// if the same key is already stored.
			SearchHistoryBean historyBean = new SearchHistoryBean();
			historyBean.setUserid(UserManager.user.getUserid());
			historyBean.setSearchKey(searchEdit.getText().toString());
			historyBean.setCreateTime(StringUtil.getCurrentDate());
			historyBean.setType("sport");
			searchManager.add(historyBean);

			showProgressDialog();

			// Child 1 of search02Flipper shows the result list.
			if (search02Flipper.getDisplayedChild() == 0) {
				search02Flipper.showNext();
			}

			// Earlier results are cleared only once an adapter exists, since the first reply
			// creates it; the page is reset so the new keyword starts at page 1.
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
	 * Sends the trimmed keyword and the page after pageNoSearch; the search button, load-more and
	 * refresh all come through here.
	 */
	public void searchDataFromServer() {
		RequestParams params = new RequestParams();
		params.put("keyword", searchEdit.getText().toString().trim());
		params.put("page", (pageNoSearch + 1) + "");
		params.put("pageSize", pageSize + "");

		HttpUtil.post(params, RequestCommand.REQUEST_SEARCH_SPORTS,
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

							// The server's currentPage becomes the base of the next request: with
							// pageNoSearch 0 the request asks for page 1, a reply of currentPage 1
							// makes the next load-more ask for page 2.
							pageNoSearch = jo.get("currentPage").getAsInt();
							pageCount = jo.get("totalPages").getAsInt();

							JsonArray ja = jo.get("sports").getAsJsonArray();
							// New rows are appended, so row indexes stay the same for toAddSport
							// as pages are added.
							listDataSearch.addAll(ja);

							int totalRecords = jo.get("totalRecords")
									.getAsInt();

							// totalRecords is read only to warn when nothing matched.
							if (totalRecords == 0) {
								LsToast.show(mContext, "暂无该运动");
							}

							if (searchViewAdapter == null) {
								searchViewAdapter = new SearchAdapter(mContext,
										listDataSearch);
								listSearchView.setAdapter(searchViewAdapter);
							} else {
								searchViewAdapter.setList(listDataSearch);
							}

							searchViewAdapter.notifyDataSetChanged();

							// A page shorter than pageSize ends load-more; for example 12 rows
							// with pageSize 30 means no later page is asked for.
							if (ja.size() < pageSize) {
								listSearchView.stopLoadMore(false);// 第一个参数传false,表示没有更多数据；传true表示有还有更多数据
								listSearchView.setPullLoadEnable(false);
							} else {
								// a full page: a new search or refresh may follow a short one
								listSearchView.setPullLoadEnable(true);
								listSearchView.stopLoadMore(true);// 第一个参数传false,表示没有更多数据；传true表示有还有更多数据
							}

						} catch (Exception e) {
							e.printStackTrace();
							LsToast.show(mContext, e.getLocalizedMessage());
						}
					}
				});

	}

	/**
	 * Parameters are built before the guard, so an early return sends nothing.
	 */
	public void tuijianDataFromServer() {
		RequestParams params = new RequestParams();
		params.put("page", (pageNoTuijian + 1) + "");
		params.put("pageSize", pageSize + "");
		params.put("meal_type", curType + "");

		// Once the recommended array holds any row this returns, so the list is fetched once per
		// fragment view.
		if (listDataTuijian != null && listDataTuijian.size() > 0) {
			return;
		}

		showProgressDialog();

		HttpUtil.post(params, RequestCommand.REQUEST_RECOMMEND_SPORT,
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
							// This reply is a bare JSON array, unlike the search and collection
							// replies, which wrap their rows with paging fields.
							JsonArray ja = gson.fromJson(content,
									JsonArray.class);

							listDataTuijian.addAll(ja);

							if (tuijianAdapter == null) {
								tuijianAdapter = new TuijianSportAdapter(
										mContext, listDataTuijian);

								listViewTuijian.setAdapter(tuijianAdapter);
							} else {
								tuijianAdapter.setList(listDataTuijian);
							}

							tuijianAdapter.notifyDataSetChanged();

							if (ja.size() < pageSize) {
								listViewTuijian.stopLoadMore(false);// 第一个参数传false,表示没有更多数据；传true表示有还有更多数据
								listViewTuijian.setPullLoadEnable(false);
							} else {
								listViewTuijian.stopLoadMore(true);// 第一个参数传false,表示没有更多数据；传true表示有还有更多数据
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.i(e.getLocalizedMessage());
							LsToast.show(getActivity(), "系统异常，请重试");
						}

					}
				});
	}

	// 获取我的收藏
	public void shoucangDataFromServer(final BaseListener listener) {
		// listener, if not null, gets onComplete(null) after the reply or error is handled; the
		// early return below never calls it.
		RequestParams params = new RequestParams();
		params.put("page", (pageNoShoucang + 1) + "");
		params.put("pageSize", pageSize + "");

		// Returns without a request, and without calling listener, once a page short of pageSize
		// came (the list holds fewer than pageNo x pageSize items). onRefresh empties the list first.
		if (listDataShoucang != null && listDataShoucang.size() < pageNoShoucang * pageSize) {
			return;
		}

		// Example: after a full page 1 the list holds 30 and 30 is not below 1 x 30, so page 2 is
		// requested; if page 2 brings 12 rows, 42 is below 2 x 30 and later calls return here.
		showProgressDialog();

		HttpUtil.post(params, RequestCommand.REQUEST_SPORT_GETUSERCOLLECT,
				new BaseListener() {

					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
						if (listener != null) {
							listener.onComplete(null);
						}
					}

					@Override
					public void onComplete(String content) {
						closeProgressDialog();

						try {
							Gson gson = new Gson();
							JsonObject jo = gson.fromJson(content,
									JsonObject.class);

							// pageNoShoucang follows the server's currentPage; OnViewChange uses a
							// value below 1 to mean the tab was never loaded.
							pageNoShoucang = jo.get("currentPage").getAsInt();
							pageCount = jo.get("totalPages").getAsInt();

							JsonArray ja = jo.get("sports").getAsJsonArray();
							listDataShoucang.addAll(ja);

							if (shoucangAdapter == null) {
								shoucangAdapter = new TuijianSportAdapter(
										mContext, listDataShoucang);

								listViewShoucang.setAdapter(shoucangAdapter);
							} else {
								shoucangAdapter.setList(listDataShoucang);
							}

							shoucangAdapter.notifyDataSetChanged();

							if (ja.size() < pageSize) {
								listViewShoucang.stopLoadMore(false);// 第一个参数传false,表示没有更多数据；传true表示有还有更多数据
								listViewShoucang.setPullLoadEnable(false);
							} else {
								listViewShoucang.stopLoadMore(true);// 第一个参数传false,表示没有更多数据；传true表示有还有更多数据
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.i(e.getLocalizedMessage());
							LsToast.show(getActivity(), "系统异常，请重试");
						}

						if (listener != null) {
							listener.onComplete(null);
						}
					}
				});
	}

	/**
	 * Shows up to three distinct keys from this user's sport history, scanning the rows from the
	 * last one returned toward the first.
	 */
	public void loadSearchHistory() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserManager.user.getUserid());
		map.put("type", "sport");

		List<SearchHistoryBean> listHistory = searchManager
				.getListByParams(map);

		int showCount = 0;
		List<String> shownKeys = new ArrayList<String>();

		// With no rows the panel is left as it was; clearSearchHistory is what empties it.
		if (listHistory == null || listHistory.size() < 1) {
			return;
		} else {
			historyLayout.removeAllViews();// 先删除所有搜索历史

			for (int i = listHistory.size() - 1; i >= 0; i--) {
				String searchKey = listHistory.get(i).getSearchKey();

				// Repeated keys are skipped, so three rows for the same keyword give one shortcut.
				if (!shownKeys.contains(searchKey)) {

					shownKeys.add(searchKey);

					// The count is raised before the check, so the fourth distinct key ends the
					// loop without adding a row, leaving at most three shortcuts.
					if (++showCount > 3) {
						return;
					}

					View itemView = inflater.inflate(
							R.layout.item_search_history, null);

					final LsTextView text = (LsTextView) itemView
							.findViewById(R.id.item_search_text);

					text.setText(listHistory.get(i).getSearchKey() + "");

					itemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// A shortcut puts its key in the search field and runs search, which
							// saves that key again as a new history row.
							searchEdit.setText(text.getText().toString());

							search();
						}
					});

					historyLayout.addView(itemView);
				}
			}
		}
	}

	public void clearSearchHistory() {
		try {
			// only this user's sport searches, the rows loadSearchHistory shows
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserManager.user.getUserid());
			map.put("type", "sport");
			// The rows are fetched with the same filter and deleted through the DAO; the panel is
			// emptied only if the delete throws no SQLException.
			DatabaseHelper.getHelper(mContext).getDao(SearchHistoryBean.class)
					.delete(searchManager.getListByParams(map));
			historyLayout.removeAllViews();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used after a successful upload so onBack skips the search-panel steps and leaves the
	 * fragment.
	 */
	public void back2FinishSelf() {
		isFinishSelf = true;
		onBack();
	}

	/**
	 * Returns true when the back press is used to step back inside searchFlipper, and otherwise
	 * leaves the decision to the base class.
	 */
	@Override
	public boolean onBack() {
		if (isFinishSelf) {
			isFinishSelf = false;
			return super.onBack();
		} else {
			if (searchFlipper.getDisplayedChild() > 0) {
				// From child 1 it always goes to child 0 and records 1; from a higher child it
				// returns to lastSearchViewFlipperPos.
				if (searchFlipper.getDisplayedChild() == 1) {
					lastSearchViewFlipperPos = 1;
					searchFlipper.setDisplayedChild(0);
				} else {
					searchFlipper.setDisplayedChild(lastSearchViewFlipperPos);
				}

				return true;
			} else {
				return super.onBack();
			}
		}
	}

	/**
	 * The same Calendar uploadSport reads; setting it after a pick but before the upload changes
	 * the day the picks are saved to.
	 */
	public Calendar getSelectCal() {
		return selectCal;
	}

	public void setSelectCal(Calendar selectCal) {
		this.selectCal = selectCal;
	}

	/**
	 * The curType value sent as meal_type; changing it after the first recommended load has no
	 * effect, because that list is only fetched once.
	 */
	public int getCurType() {
		return curType;
	}

	public void setCurType(int curType) {
		this.curType = curType;
	}

}
