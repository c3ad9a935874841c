/*
 * Drives the food and sport pickers of the records tab through the app's own screens. Each test
 * opens 记录, taps last month's 15th, opens a picker from a meal or sport button, then works its
 * lists, add sheets and keypad and checks texts, toasts and day-log rows. foodPicker, search,
 * loadMore and history wrap the repeated gestures. listsLoadTheirNextPages serves both the dish
 * and the sport paging test, given each one's collect command and id key. Every gesture ends in
 * settle, so each assertion sees the screen after the backend's answers are handled.
 */
package com.lorvatro.jn100.lemeng;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixrelix.core.fragment.FragMain;
import com.lorvatro.jn100.lemeng.dialog.LsDishAddDialog;
import com.lorvatro.jn100.lemeng.dialog.LsSportAddDialog;
import com.lorvatro.jn100.lemeng.fragment.dish.Frag_DishDetail;
import com.lorvatro.jn100.lemeng.fragment.dish.Frag_Search;
import com.lorvatro.jn100.lemeng.fragment.sport.Frag_Search_Sport;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.view.TuneWheel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The food and sport pickers of the records tab and their dialogs. */
public class PickerTest extends RecordPages {

	/** 记录 on last month's 15th, the food picker opened from a meal's button. */
	View foodPicker(int mealButton) throws Exception {
		// The day is chosen on the 记录 calendar first; only then is the meal's button tapped.
		tapLastMonth15(openTab(false).getView());
		tap(mealButton);
		// page waits until the shown fragment is a Frag_Search with a view, since the picker may
		// appear after the tap returns.
		return page(Frag_Search.class).getView();
	}

	/** The keys the search page shows as its history. */
	static List<String> history(View picker) {
		LinearLayout panel = picker.findViewById(R.id.layout_search_history_panel);
		List<String> keys = new ArrayList<>();
		// Keys are read in the panel's child order, which the tests expect to be newest first.
		for (int i = 0; i < panel.getChildCount(); i++) keys.add(text(panel.getChildAt(i), R.id.item_search_text));
		return keys;
	}

	/**
	 * The key is typed into the box, then the search button is tapped; tap settles, so the results
	 * are in when this returns.
	 */
	void search(View picker, String key) {
		((EditText) picker.findViewById(R.id.search_edit)).setText(key);
		tap(R.id.search_search);
	}

	/** Taps the 加载更多 footer at the end of a PullListView. */
	void loadMore(ListView list) {
		// getAdapter() is the header-and-footer wrapper, so its last position is the 加载更多 footer,
		// not a result; tapping that built view asks for the next page.
		tap(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
	}

	/**
	 * 31 favourites come in a page of 30 and a next one; a search of 36 results after a short one
	 * loads its second page too.
	 */
	private void listsLoadTheirNextPages(View picker, String collect, String idKey, String shortSearch, String longSearch) {
		// 31 favourites posted straight to the backend, ids 1 to 31 under idKey, leave exactly one
		// for the second page of 30.
		for (int id = 1; id <= 31; id++) post("a favourite", collect, idKey, id + "");
		tap(R.id.search_shoucang);
		ListView favourites = picker.findViewById(R.id.search01_list_shoucang);
		// A first page holds 30, so 31 favourites show 30 until more is loaded.
		assertEquals(30, names(favourites).size());
		loadMore(favourites);
		assertEquals(31, names(favourites).size());

		tap(R.id.search_btn);
		// The short search fills the list first, so the long one replaces shown results. The 36
		// after loading more shows the next page was asked for with the long key.
		search(picker, shortSearch);
		search(picker, longSearch);
		ListView found = picker.findViewById(R.id.search02_list);
		assertEquals(30, names(found).size());
		loadMore(found);
		assertEquals(36, names(found).size());
	}

	@Test
	public void dishListsLoadTheirNextPages() throws Exception {
		backend.addCopies(35); // 小米粥2 ... 小米粥36
		View picker = foodPicker(R.id.frag_record_lunch);
		// Dishes are collected by dish_id; 小米粥 and its 35 copies make the 36 results.
		listsLoadTheirNextPages(picker, RequestCommand.REQUEST_DISH_COLLECT, "dish_id", "豆腐", "小米粥");
	}

	@Test
	public void dishIsPickedWeighedAndSavedToTheMeal() throws Exception {
		View picker = foodPicker(R.id.frag_record_breakfirst);
		ListView recommended = picker.findViewById(R.id.search01_list_tuijian);
		// breakfast dishes, the lightest first
		assertEquals(Arrays.asList("豆浆", "小米粥", "无糖酸奶", "蒸红薯", "燕麦牛奶粥", "蒸玉米", "水煮蛋", "菜包子",
				"全麦面包", "油条"), names(recommended));

		// Position 1 is 小米粥; tapItem adds one for the refresh header.
		tapItem(recommended, 1);
		LsDishAddDialog add = dialog(LsDishAddDialog.class);
		View sheet = add.getWindow().getDecorView();
		assertEquals("小米粥", text(sheet, R.id.dialog_dish_add_name));
		// The unit line gives 46 kcal per 100 g, the base of the energy checked below.
		assertEquals("46大卡/100克", text(sheet, R.id.dialog_dish_add_unit));
		// Confirming before any weight is entered is refused with a toast.
		tap(add.findViewById(R.id.app_left));
		assertEquals("请输入重量", toast());
		// This button opens the LsNumInputDialog that enter waits for and types on.
		tap(add.findViewById(R.id.dialog_dish_add_btn_nobox));
		enter("250");
		assertEquals("250", text(sheet, R.id.dialog_dish_add_weight_value));
		// 250 g at 46 kcal per 100 g: 46 × 250 / 100 = 115.
		assertEquals("115", text(sheet, R.id.dialog_dish_add_energy_value));
		tap(add.findViewById(R.id.app_left));
		assertFalse(add.isShowing());

		// app_right leaves the picker for the main screen, where the breakfast panel holds the one
		// saved row and its total.
		tap(R.id.app_right);
		assertTrue(main.getCurrentFragment() instanceof FragMain);
		View page = main.getCurFrag().getView();
		assertEquals(Collections.singletonList("小米粥|250克|115大卡"), rows(page, R.id.frag_record_breakfirst_panel));
		assertEquals("115大卡", text(page, R.id.frag_record_breakfirst_energy));
	}

	@Test
	public void favouriteDishesAndTheLastThreeSearchKeys() throws Exception {
		View picker = foodPicker(R.id.frag_record_lunch);
		tapItem(picker.findViewById(R.id.search01_list_tuijian), 0);
		// The collect button toggles; this first tap adds 紫菜蛋花汤, item 0 of the lunch list.
		tap(dialog(LsDishAddDialog.class).findViewById(R.id.dialog_dish_add_collect));
		assertEquals("收藏成功！", toast());
		tap(dialog(LsDishAddDialog.class).findViewById(R.id.app_right));
		tap(R.id.search_shoucang);
		ListView favourites = picker.findViewById(R.id.search01_list_shoucang);
		assertEquals(Collections.singletonList("紫菜蛋花汤"), names(favourites));
		tapItem(favourites, 0);
		// A second tap on the same dish removes it, and the backend's own count drops to 0, not
		// just the list.
		tap(dialog(LsDishAddDialog.class).findViewById(R.id.dialog_dish_add_collect));
		assertEquals("取消成功！", toast());
		assertEquals(0, new Gson().fromJson(post("favourites", RequestCommand.REQUEST_DISH_GETUSERCOLLECT),
				JsonObject.class).get("totalRecords").getAsInt());
		tap(dialog(LsDishAddDialog.class).findViewById(R.id.app_right));

		tap(R.id.search_btn);
		tap(R.id.search_search);
		// An empty key is refused with a toast and no search.
		assertEquals("请输入搜索关键字", toast());
		// 鱼 is searched twice. History keeps each key once and only the three newest: 排骨, 汤, 鱼,
		// with 豆腐 pushed out.
		for (String key : new String[]{"鱼", "豆腐", "鱼", "汤", "排骨"}) search(picker, key);
		ListView found = picker.findViewById(R.id.search02_list);
		assertEquals(Arrays.asList("冬瓜排骨汤", "糖醋排骨"), names(found));
		((EditText) picker.findViewById(R.id.search_edit)).setText("");
		// Emptying the box, cancelling and reopening shows the history the picker kept, not the
		// last results.
		tap(R.id.search_cancel);
		tap(R.id.search_btn);
		assertEquals(Arrays.asList("排骨", "汤", "鱼"), history(picker));
		tap(R.id.layout_search_clearhistory);
		assertTrue(history(picker).isEmpty());
		tap(R.id.search_cancel);
		tap(R.id.search_btn);
		// After reopening, the history is still empty, so the clear outlasts a redraw of the
		// panel.
		assertTrue(history(picker).isEmpty());
	}

	@Test
	public void dishDetailOpensFromTheAddSheet() throws Exception {
		View picker = foodPicker(R.id.frag_record_supper);
		search(picker, "番茄");
		tapItem(picker.findViewById(R.id.search02_list), 0);
		LsDishAddDialog add = dialog(LsDishAddDialog.class);
		tap(add.findViewById(R.id.dialog_dish_add_deatil));
		View detail = page(Frag_DishDetail.class).getView();
		assertEquals("番茄炒蛋", text(detail, R.id.app_title));
		assertEquals("86", text(detail, R.id.dish_per_energy));
		assertEquals("家常菜", text(detail, R.id.dish_cuisine));
		assertEquals("午餐、晚餐", text(detail, R.id.dish_meal_type));
		LinearLayout comps = detail.findViewById(R.id.dish_comps_loyout);
		// Eleven nutrient rows, the first being energy.
		assertEquals(11, comps.getChildCount());
		assertEquals("能量|86.0大卡", text(comps.getChildAt(0), R.id.data_name) + "|" + text(comps.getChildAt(0), R.id.data_value));
		LinearLayout raws = detail.findViewById(R.id.dish_major_ingredient_layout);
		assertEquals("番茄|250g", text(raws.getChildAt(0), R.id.data_name) + "|" + text(raws.getChildAt(0), R.id.data_value));
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.dish_seasonings_layout)).getChildCount());
		assertEquals(View.GONE, detail.findViewById(R.id.dish_accessory_item).getVisibility());
		// Printed for reading only; nothing is asserted on the method text.
		System.out.println(text(detail, R.id.dish_practice_listview_text));
		// Tapping the section title folds the nutrient rows.
		tap(detail.findViewById(R.id.dish_comps_title));
		assertEquals(View.GONE, comps.getVisibility());
		// Back from the detail returns to the search page with the same add sheet still showing.
		tap(R.id.app_left);
		assertTrue(main.getCurrentFragment() instanceof Frag_Search);
		assertTrue(add.isShowing());
	}

	@Test
	public void sportsArePickedSavedAndEdited() throws Exception {
		View page = openTab(false).getView();
		tapLastMonth15(page);
		tap(R.id.frag_record_sport);
		View picker = page(Frag_Search_Sport.class).getView();
		ListView common = picker.findViewById(R.id.search01_list_tuijian);
		assertEquals(Arrays.asList("散步", "快走", "慢跑", "骑自行车", "游泳", "瑜伽", "广场舞", "健身操"), names(common));
		// Item 2 is 慢跑. Its sheet opens at 10 minutes and 70 kcal, which is 7 kcal a minute.
		tapItem(common, 2);
		LsSportAddDialog add = dialog(LsSportAddDialog.class);
		View sheet = add.getWindow().getDecorView();
		assertEquals("10", text(sheet, R.id.dialog_sport_time_value));
		assertEquals("70", text(sheet, R.id.dialog_sport_energy_value));
		((TuneWheel) add.findViewById(R.id.dialog_sport)).setDefaultValue(45); // as the wheel turned
		// 45 minutes × 7 = 315.
		assertEquals("315", text(sheet, R.id.dialog_sport_energy_value));
		tap(add.findViewById(R.id.dialog_sport_add_collect));
		assertEquals("收藏成功！", toast());
		// app_left confirms the sport sheet; the row shows up on the day log below.
		tap(add.findViewById(R.id.app_left));

		tap(R.id.search_shoucang);
		assertEquals(Collections.singletonList("慢跑"), names(picker.findViewById(R.id.search01_list_shoucang)));
		tap(R.id.search_btn);
		search(picker, "跳");
		tapItem(picker.findViewById(R.id.search02_list), 0);
		// 跳绳, the first result for 跳, is saved at its default 10 minutes, 110 kcal.
		tap(dialog(LsSportAddDialog.class).findViewById(R.id.app_left));
		tap(R.id.app_right);
		assertTrue(main.getCurrentFragment() instanceof FragMain);
		// Rows appear in the order the sports were added.
		assertEquals(Arrays.asList("慢跑|45分钟|315大卡", "跳绳|10分钟|110大卡"), rows(page, R.id.frag_record_sport_panel));

		// Tapping a saved row reopens its sheet at the saved 45 minutes for editing.
		tap(row(page, R.id.frag_record_sport_panel, 0));
		LsSportAddDialog edit = dialog(LsSportAddDialog.class);
		assertEquals("45", text(edit.getWindow().getDecorView(), R.id.dialog_sport_time_value));
		((TuneWheel) edit.findViewById(R.id.dialog_sport)).setDefaultValue(60);
		tap(edit.findViewById(R.id.app_left));
		// 60 × 7 = 420; the edited row changes in place and no new row is added.
		assertEquals(Arrays.asList("慢跑|60分钟|420大卡", "跳绳|10分钟|110大卡"), rows(page, R.id.frag_record_sport_panel));
	}

	@Test
	public void sportListsLoadTheirNextPages() throws Exception {
		backend.addCopies(35); // 散步2 ... 散步36
		tapLastMonth15(openTab(false).getView());
		tap(R.id.frag_record_sport);
		View picker = page(Frag_Search_Sport.class).getView();
		// Sports are collected by id; 散步 and its 35 copies make the 36 results.
		listsLoadTheirNextPages(picker, RequestCommand.REQUEST_SPORTS_COLLECT, "id", "跳", "散步");
	}
}
